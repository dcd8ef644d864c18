/*
 * Holds one gem record parsed from a server object and builds the gem lists used for equip slots.
 * fromSFSArray maps each element through fromISFSObject, and setEquipGemList always yields six
 * entries: two open slots, filled from the array or left blank, then four locked placeholders.
 * Every field is primitive, so clone gives a fully independent copy.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GemItemData implements Serializable, ICommonItem, Cloneable {
	/**
	 * Open slots come first; EQUIP_GEM_MAX counts these 2 plus the 4 locked slots, 6 in total.
	 */
	public static final int EQUIP_GEM_OPEN_MAX = 2;
	public static final int EQUIP_GEM_MAX = 6;
	private static final long serialVersionUID = -525197537225612160L;

	private int id;
	private int itemid;
	private int type;
	private int count; // 数量
	private int level; // 阶段(等级)
	private int star;
	private int exp; // 经验
	private int heroid;
	private int value; // 数值
	private boolean isLock;

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Returns the same hero id as getHeroid.
	 */
	public int isHeroid() {
		return heroid;
	}

	public void setHeroid(int heroid) {
		this.heroid = heroid;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getCount() {
		return count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getHeroid() {
		return heroid;
	}

	@Override
	public Object clone() {
		GemItemData gem = null;
		try {
			gem = (GemItemData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return gem;
	}

	/**
	 * A null array gives null, not an empty list; an empty array gives an empty list.
	 */
	public static List<GemItemData> fromSFSArray(ISFSArray list) {
		if (list == null) {
			return null;

		} else {
			List<GemItemData> datas = new ArrayList<GemItemData>();

			int length = list.size();

			for (int i = 0; i < length; i++) {
				ISFSObject taskData = list.getSFSObject(i);
				datas.add(GemItemData.fromISFSObject(taskData));
			}
			return datas;
		}
	}

	/**
	 * Count is fixed at 1 for every parsed gem. The server keys "ptype" and "pvalue" fill type and
	 * value, and the lock flag stays false.
	 */
	public static GemItemData fromISFSObject(ISFSObject obj) {
		GemItemData data = new GemItemData();

		// 数量固定为1
		data.setCount(1);

		data.setId(obj.getInt("id"));
		data.setItemid(obj.getInt("itemid"));
		data.setType(obj.getInt("ptype"));
		data.setStar(obj.getInt("star"));
		data.setLevel(obj.getInt("level"));
		data.setHeroid(obj.getInt("heroid"));
		data.setValue(obj.getInt("pvalue"));
		data.setExp(obj.getInt("exp"));

		return data;
	}

	/**
	 * Placeholders are blank gems with all numbers 0 and only the lock flag set; the passed list
	 * is modified in place and returned.
	 */
	private static List<GemItemData> addLockGemItem(List<GemItemData> list, int count) {
		for (int i = 0; i < count; i++) {
			GemItemData gem = new GemItemData();
			gem.setLock(true);
			list.add(gem);
		}
		return list;
	}

	// 只允许最多两个，最后4个是锁住的
	public static List<GemItemData> setEquipGemList(ISFSArray list) {
		// Array entries past the first two are ignored, and a missing entry leaves a blank
		// unlocked gem. Example: a length-1 array yields gem 0, a blank open gem and four locks,
		// six entries in all. list must not be null because size() is called on it.
		List<GemItemData> gemList = new ArrayList<GemItemData>();

		int length = list.size();

		for (int i = 0; i < EQUIP_GEM_OPEN_MAX; i++) {
			GemItemData data = new GemItemData();

			if (i < length) {
				ISFSObject taskData = (SFSObject) list.getSFSObject(i);
				data = GemItemData.fromISFSObject(taskData);
			}
			data.setLock(false);

			gemList.add(data);
		}

		// Four locked slots, the difference between EQUIP_GEM_MAX and EQUIP_GEM_OPEN_MAX.
		int size = 4;
		return addLockGemItem(gemList, size);
	}
}
