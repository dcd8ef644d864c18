/*
 * One invite reward tier: the friend count that unlocks it, its diamond and star amounts, and
 * whether it has been claimed. FBInviteFrdData.fromSFSArray fills one per server entry.
 */
package com.lorvorix.empire.data;

/**
 * 分享FB奖励，数据模型
 *
 */

public class FBFrdRewardData implements java.io.Serializable {
	
	public int getInviteNum() {
		return inviteNum;
	}
	public void setInviteNum(int inviteNum) {
		this.inviteNum = inviteNum;
	}
	public int getRewardGolds() {
		return rewardGolds;
	}
	public void setRewardGolds(int rewardGolds) {
		this.rewardGolds = rewardGolds;
	}
	public int getRewardStars() {
		return rewardStars;
	}
	public void setRewardStars(int rewardStars) {
		this.rewardStars = rewardStars;
	}
	
	public FBFrdRewardData(int inviteNum, int rewardGolds, int rewardStars){
		this.inviteNum = inviteNum;
		this.rewardGolds = rewardGolds;
		this.rewardStars = rewardStars;
		// Every new tier starts unclaimed.
		this.isGet = false;
	}
	
	public boolean getIsGet() {
		return isGet;
	}
	public void setIsGet(boolean isGet) {
		this.isGet = isGet;
	}
	
	/**
	 * Maps the server's integer flag: 0 is unclaimed, and any other value, negatives included, is
	 * claimed.
	 */
	public void setIsGet(int num) {
		if(num == 0){
			this.isGet = false;
		}else{
			this.isGet = true;
		}
	}
	/**
	 * All amounts start at 0; fromSFSArray sets them through the setters after construction.
	 */
	public FBFrdRewardData(){
		this.inviteNum = 0;
		this.rewardGolds = 0;
		this.rewardStars = 0;
		this.isGet = false;
	}
	
	/**
	 * FB邀请好友人数
	 */
	private int inviteNum;
	
	/**
	 * FB邀请好友的奖励钻石
	 */
	private int rewardGolds;
	
	/**
	 * FB邀请好友的奖励黑将星
	 */
	private int rewardStars;
	
	
	/**
	 * 是否已领
	 */
	private boolean isGet;
	
}
