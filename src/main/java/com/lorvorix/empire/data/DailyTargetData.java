package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One daily target from the server's template: its type name, the general level that unlocks it,
 * how many times it counts at most, and how many times it is done.
 */
public class DailyTargetData {

	private String type;
	private int generalLevel;
	private int timesLimit;
	private int times;

	/**
	 * Keys of each element: type (Utf), general_level, times_limit. A null array gives an empty
	 * list.
	 */
	public static List<DailyTargetData> fromISFSArray(ISFSArray array) {
		List<DailyTargetData> list = new ArrayList<DailyTargetData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				ISFSObject obj = array.getSFSObject(i);
				DailyTargetData data = new DailyTargetData();
				data.type = obj.getUtfString("type");
				data.generalLevel = obj.getInt("general_level");
				data.timesLimit = obj.getInt("times_limit");
				list.add(data);
			}
		}
		return list;
	}

	public String getType() {
		return type;
	}

	public int getGeneralLevel() {
		return generalLevel;
	}

	public int getTimesLimit() {
		return timesLimit;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
