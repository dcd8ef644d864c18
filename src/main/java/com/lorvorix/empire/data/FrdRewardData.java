/*
 * Holds one row of a reward table (condition text, inviter reward text, invitee reward text, a key
 * and a claim flag) and builds the fixed set of four rows from a server object. fromSFSObject
 * walks four reward keys in order, fills each row's texts from string resources and sets the claim
 * flag from the integer the server stores under that row's key.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FrdRewardData {

	private String reward_condition;
	private String inviter;
	private String invitee;
	// 用于key值
	private String key;
	// 是否可以领取
	private boolean isGet;

	public FrdRewardData(String reward_condition, String inviter, String invitee, String key, boolean isGet) {
		super();
		this.reward_condition = reward_condition;
		this.inviter = inviter;
		this.invitee = invitee;
		this.key = key;
		this.isGet = isGet;
	}

	public FrdRewardData() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getReward_condition() {
		return reward_condition;
	}

	public void setReward_condition(String reward_condition) {
		this.reward_condition = reward_condition;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getInvitee() {
		return invitee;
	}

	public void setInvitee(String invitee) {
		this.invitee = invitee;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	/**
	 * Maps the server's integer to the flag: 0 gives false and any other value, negatives
	 * included, gives true; for example 2 becomes true.
	 */
	public void setIsGet(int isGet) {
		if (isGet == 0) {
			this.isGet = false;
		} else {
			this.isGet = true;
		}
	}

	/**
	 * Always returns four rows in the order create_account, levelup_3, levelup_5, purchase_sucess.
	 * Each row's key is also the name read from obj with getInt, so obj is expected to carry an
	 * integer under all four names.
	 */
	public static List<FrdRewardData> fromSFSObject(ISFSObject obj) {
		List<FrdRewardData> list = new ArrayList<FrdRewardData>();
		/**
		 * 奖励type type==0 创建角色奖励 type==1 达到3级奖励 type==2 达到5级奖励 type==3
		 * 付费事件奖励
		 */
		String[] type = { "create_account", "levelup_3", "levelup_5", "purchase_sucess" };
		// Only the loop index picks the branch; the type array sets just the loop count, and each
		// branch repeats its key as a literal, so the array and the branches must be changed
		// together.
		for (int i = 0; i < type.length; i++) {
			FrdRewardData data = new FrdRewardData();
			if (i == 0) {
				String condition_reward = CommonUtil.getStringName(R.string.sns_reward_label_r0);
				data.setReward_condition(condition_reward);
				String key = "create_account";
				data.setKey(key);
				// Only the first row gives the invitee a reward; the other rows show "-". The
				// number passed to the coin string (1, 3 or 5) is its format argument.
				data.setInviter( CommonUtil.getStringName(R.string.sns_reward_5_coins, 1));
				data.setInvitee(CommonUtil.getStringName(R.string.sns_reward_5_coins, 1));
				data.setIsGet(obj.getInt(key));
			}
			else if (i == 1) {
				String condition_reward = CommonUtil.getStringName(R.string.sns_reward_label_r1);
				data.setReward_condition(condition_reward);
				String key = "levelup_3";
				data.setKey(key);
				data.setInviter( CommonUtil.getStringName(R.string.sns_reward_5_coins, 3));
				data.setInvitee("-");
				data.setIsGet(obj.getInt(key));
			}
			else if (i == 2) {
				String condition_reward = CommonUtil.getStringName(R.string.sns_reward_label_r2);
				data.setReward_condition(condition_reward);
				String key = "levelup_5";
				data.setKey(key);
				data.setInviter(CommonUtil.getStringName(R.string.sns_reward_5_coins, 5));
				data.setInvitee("-");
				data.setIsGet(obj.getInt(key));
			}
			else if (i == 3) {
				String condition_reward = CommonUtil.getStringName(R.string.sns_reward_label_r3);
				data.setReward_condition(condition_reward);
				String key = "purchase_sucess";
				data.setKey(key);
				// The purchase row uses its own label instead of the coin format string.
				data.setInviter(CommonUtil.getStringName(R.string.sns_reward_label_r3_1));
				data.setInvitee("-");
				data.setIsGet(obj.getInt(key));
			}

			list.add(data);
		}

		return list;

	}
}
