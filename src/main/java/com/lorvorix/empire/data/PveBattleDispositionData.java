package com.lorvorix.empire.data;

/**
 * The PvE tower state: the current floor, the player's and the floor's power, and the top floor
 * reached.
 */
public class PveBattleDispositionData {

	private int floor;
	private int mypower;
	private int power;
	private boolean top;
	private int topFloor;

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getMypower() {
		return mypower;
	}

	public void setMypower(int mypower) {
		this.mypower = mypower;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public int getTopFloor() {
		return topFloor;
	}

	public void setTopFloor(int topFloor) {
		this.topFloor = topFloor;
	}
}
