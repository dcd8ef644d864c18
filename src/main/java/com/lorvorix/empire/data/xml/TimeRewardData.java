package com.lorvorix.empire.data.xml;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One newbie countdown reward: its id (from 1), the seconds to wait for it, and what it gives.
 * nowTime is the time left on the running countdown, in ms.
 */
public class TimeRewardData {

	private int id;
	private int time;
	private int wood;
	private int stone;
	private int iron;
	private int crop;
	private int gold;
	private int infantry;
	private long nowTime;

	/**
	 * Keys of each element: id, time, wood, stone, iron, crop, gold, infantry. A null array gives
	 * an empty list.
	 */
	public static List<TimeRewardData> fromSFSArray(ISFSArray array) {
		List<TimeRewardData> list = new ArrayList<TimeRewardData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				ISFSObject obj = array.getSFSObject(i);
				TimeRewardData data = new TimeRewardData();
				data.id = obj.getInt("id");
				data.time = obj.getInt("time");
				data.wood = obj.getInt("wood");
				data.stone = obj.getInt("stone");
				data.iron = obj.getInt("iron");
				data.crop = obj.getInt("crop");
				data.gold = obj.getInt("gold");
				data.infantry = obj.getInt("infantry");
				list.add(data);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public int getTime() {
		return time;
	}

	public int getWood() {
		return wood;
	}

	public int getStone() {
		return stone;
	}

	public int getIron() {
		return iron;
	}

	public int getCrop() {
		return crop;
	}

	public int getGold() {
		return gold;
	}

	public int getInfantry() {
		return infantry;
	}

	public long getNowTime() {
		return nowTime;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}
}
