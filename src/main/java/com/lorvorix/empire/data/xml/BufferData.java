package com.lorvorix.empire.data.xml;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One buff: its type, gold price and discount (a multiplier, 0 for none), how many are in the
 * pack, whether it is active with its countdown, and its cool-down. Times are in seconds.
 */
public class BufferData {

	private int type;
	private int price;
	private float discount;
	private int inpack;
	private boolean active;
	private int countdownTime;
	private int coldTime;
	private String buffDesc;

	/**
	 * Keys of each element: type, price, discount (Double), inpack, left_time (active while above
	 * 0), cold_time, desc (Utf). A null array gives an empty list.
	 */
	public static List<BufferData> fromSFSArray(ISFSArray array) {
		List<BufferData> list = new ArrayList<BufferData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				ISFSObject obj = array.getSFSObject(i);
				BufferData data = new BufferData();
				data.type = obj.getInt("type");
				data.price = obj.getInt("price");
				data.discount = obj.getDouble("discount").floatValue();
				data.inpack = obj.getInt("inpack");
				data.countdownTime = obj.getInt("left_time");
				data.active = data.countdownTime > 0;
				data.coldTime = obj.getInt("cold_time");
				data.buffDesc = obj.getUtfString("desc");
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Marks the buff active for the given seconds.
	 */
	public void activeBuff(int time) {
		active = true;
		countdownTime = time;
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public float getDiscount() {
		return discount;
	}

	public int getInpack() {
		return inpack;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getCountdownTime() {
		return countdownTime;
	}

	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}

	public int getColdTime() {
		return coldTime;
	}

	public void setColdTime(int coldTime) {
		this.coldTime = coldTime;
	}

	public String getBuffDesc() {
		return buffDesc;
	}

	public String getLanguageDesc() {
		return buffDesc;
	}
}
