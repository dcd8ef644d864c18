package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One prestige achievement: reach the target prestige to claim the rewards. status 0 not reached,
 * 1 claimable, 2 claimed.
 */
public class PrestigeData {

	private int id;
	private int number;
	private int target;
	private int status;
	private List<ActivityRewardData> rewardList = new ArrayList<ActivityRewardData>();

	/**
	 * Keys of each element: id, number, target, status, reward (array of {prize, count}). A null
	 * array gives an empty list.
	 */
	public static List<PrestigeData> setPrestigeData(SFSArray array) {
		List<PrestigeData> list = new ArrayList<PrestigeData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				SFSObject obj = (SFSObject) array.getSFSObject(i);
				PrestigeData data = new PrestigeData();
				data.id = obj.getInt("id");
				data.number = obj.getInt("number");
				data.target = obj.getInt("target");
				data.status = obj.getInt("status");
				data.rewardList = ActivityRewardData.setRewardData((SFSArray) obj.getSFSArray("reward"));
				list.add(data);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public int getTarget() {
		return target;
	}

	public int getStatus() {
		return status;
	}

	public List<ActivityRewardData> getRewardList() {
		return rewardList;
	}
}
