package com.lorvorix.empire.data;

/**
 * The reply to a login reward claim: the reward's id and the status.
 */
public class LoginRewardFinishedData {

	private int id;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
