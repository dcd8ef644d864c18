/*
 * Holds the result of entering a friend invite code: the inviter id, the invitee's registration
 * time, a check status and a server item. It does no parsing or checks; callers fill it through
 * one of three constructors or the setters.
 */
package com.lorvorix.empire.data;

/**
 * 被邀请者输入邀请码数据（一次性，无法再填写)
 * 
 *
 */

public class FrdInviteCodeInfo {
	
	/**
	 * 邀请者id
	 */
	private int inviterId;
	
	
	/**
	 * 被邀请者注册时间
	 */
	private int inviteeRegTime;
	
	/**
	 * 状态：待校验（0），已通过（1），未通过（2）
	 */
	private int status;
	
	/**
	 * 服务器物品数据
	 */
	private ServerItemData serverItemData;
	
	
	public int getInviterId() {
		return inviterId;
	}
	
	public void setInviterId(int inviterId) {
		this.inviterId = inviterId;
	}
	
	public int getInviteeRegTime() {
		return inviteeRegTime;
	}

	public void setInviteeRegTime(int inviteeRegTime) {
		this.inviteeRegTime = inviteeRegTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public ServerItemData getServerItemData() {
		return serverItemData;
	}
	public void setServerItemData(ServerItemData serverItemData) {
		this.serverItemData = serverItemData;
	}
	public FrdInviteCodeInfo(int inviterId, int inviteeRegTime, int status, ServerItemData si){
		this.inviterId = inviterId;
		this.inviteeRegTime = inviteeRegTime;
		this.status = status;
		this.serverItemData = si;
	}
	
	/**
	 * Builds a status-only record; inviter id and time stay 0 and serverItemData stays null.
	 */
	public FrdInviteCodeInfo(int status){
		this.status = status;
	}
	
	/**
	 * Every field keeps its default, 0 for the ints and null for serverItemData, so status is 0,
	 * the pending state named in the status comment.
	 */
	public FrdInviteCodeInfo(){
	}
	
}
