/*
 * Holds one gem part's numbers: id, part type, attack, defense, exp and leadership, with growth
 * values for attack, defense and leadership. fromSFSArray builds these from a SmartFoxServer array
 * of objects and returns them in a map keyed by id. It reads six keys on every element and sets
 * the other three only when present, so those fields keep their default of 0 when absent. Each
 * built entry is also written to the debug log.
 */
package com.lorvorix.empire.data.xml;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 晶石零件数据
 */
public class GemDesignData implements Serializable {

	private static final long serialVersionUID = -16111106815244914L;

	// id
	private int id;
	// 部件类型
	private int ptype;
	// 攻击
	private int attack;
	// 攻击成长
	private int attackGrowth;
	// 防御
	private int defense;
	// 防御成长
	private int defenseGrowth;
	// 经验
	private int exp;
	// 统率
	private int leadership;
    // 统率成长
	private int leadershipGrowth;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public int getAttack() {
		return attack;
	}

	public void setAttack(int attack) {
		this.attack = attack;
	}

	public int getAttackGrowth() {
		return attackGrowth;
	}

	public void setAttackGrowth(int attackGrowth) {
		this.attackGrowth = attackGrowth;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public int getDefenseGrowth() {
		return defenseGrowth;
	}

	public void setDefenseGrowth(int defenseGrowth) {
		this.defenseGrowth = defenseGrowth;
	}

	@Override
	public String toString() {
		// Only id and ptype are printed, so the per-entry debug line in fromSFSArray shows just
		// those two values, for example "id:5, ptype:2".
		return "id:" + id + ", ptype:" + ptype;
	}

	/**
	 * A null array yields null rather than an empty map, so callers must check for null; an empty
	 * array yields an empty map.
	 */
	public static Map<Integer, GemDesignData> fromSFSArray(ISFSArray sfsArray) {
		if (sfsArray == null)
			return null;

		Map<Integer, GemDesignData> result = new HashMap<Integer, GemDesignData>();
		int count = sfsArray.size();
		for (int i = 0; i < count; i++) {
			ISFSObject sfsObject = sfsArray.getSFSObject(i);
			GemDesignData designData = new GemDesignData();
			// These six keys are read on every element without a containsKey check, unlike exp and
			// the leadership pair below.
			designData.setId(sfsObject.getInt("id"));
			designData.setPtype(sfsObject.getInt("ptype"));
			designData.setAttack(sfsObject.getInt("attack"));
			designData.setAttackGrowth(sfsObject.getInt("attack_growth"));
			designData.setDefense(sfsObject.getInt("defense"));
			designData.setDefenseGrowth(sfsObject.getInt("defense_growth"));
			// When exp, leadership or leadership_growth is missing, the setter is skipped and the
			// field stays at the int default of 0.
			if(sfsObject.containsKey("exp")){
				designData.setExp(sfsObject.getInt("exp"));
			}
			if(sfsObject.containsKey("leadership"))
				designData.setLeadership(sfsObject.getInt("leadership"));
			if(sfsObject.containsKey("leadership_growth"))
				designData.setLeadershipGrowth(sfsObject.getInt("leadership_growth"));
			// The map key is read again from the element and equals the id set above; a repeated
			// id replaces the earlier entry, so two elements with id 5 leave only the second in
			// the map.
			result.put(sfsObject.getInt("id"), designData);
			Log.d("gemlog", designData.toString());
		}

		return result;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getLeadership() {
		return leadership;
	}

	public void setLeadership(int leadership) {
		this.leadership = leadership;
	}

	public int getLeadershipGrowth() {
		return leadershipGrowth;
	}

	public void setLeadershipGrowth(int leadershipGrowth) {
		this.leadershipGrowth = leadershipGrowth;
	}

}
