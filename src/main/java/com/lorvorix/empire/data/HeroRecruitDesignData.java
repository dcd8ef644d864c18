/*
 * Carries hero recruitment design entries (id, hero type and two totem counts) parsed from a
 * SmartFoxServer array.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class HeroRecruitDesignData {

	private int id;
	private int type;
	private int totem1;
	private int totem2;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTotem1() {
		return totem1;
	}
	public void setTotem1(int totem1) {
		this.totem1 = totem1;
	}
	public int getTotem2() {
		return totem2;
	}
	public void setTotem2(int totem2) {
		this.totem2 = totem2;
	}

	/**
	 * Returns null rather than an empty list for a null array. Each element must hold all four
	 * integer keys: "hero_type" is mapped to type, and the totem count keys to totem1 and totem2.
	 */
	public static List<HeroRecruitDesignData> fromSFSArray(ISFSArray array) {
		List<HeroRecruitDesignData> list = null;
		if (array == null) {
			return null;
		}
		list = new ArrayList<HeroRecruitDesignData>();
		int len = array.size();
		for (int i = 0; i < len; i++) {
			HeroRecruitDesignData hero = new HeroRecruitDesignData();
			ISFSObject obj = array.getSFSObject(i);
			hero.id = obj.getInt("id");
			hero.type = obj.getInt("hero_type");
			hero.totem1 = obj.getInt("totem1_count");
			hero.totem2 = obj.getInt("totem2_count");
			
			list.add(hero);
		}
		return list;
	}
}
