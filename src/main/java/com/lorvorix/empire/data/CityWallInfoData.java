package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The city wall: the ids of the heroes guarding it, the number of unlocked reinforce slots and
 * the reinforcements in them.
 */
public class CityWallInfoData {

	private List<Integer> troopsIdList = new ArrayList<Integer>();
	private int slot;
	private List<ReinforceData> reinforceList = new ArrayList<ReinforceData>();

	/**
	 * The guarding heroes, looked up by id in the shared hero list.
	 */
	public List<HeroData> getTroopsList() {
		return AppData.getInstance().getHeroListByIds(troopsIdList);
	}

	public void setTroopsIdList(List<Integer> troopsIdList) {
		this.troopsIdList = troopsIdList;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public List<ReinforceData> getReinforceList() {
		return reinforceList;
	}

	public void setReinforceList(List<ReinforceData> reinforceList) {
		this.reinforceList = reinforceList;
	}

	/**
	 * One reinforcement in a wall slot.
	 */
	public static class ReinforceData {
		private int id;
		private int head;
		private String name;
		private int addition;

		/**
		 * Keys of each element: id, head, nickname, addition (percent). A null array gives an
		 * empty list.
		 */
		public static List<ReinforceData> fromSFSArray(ISFSArray array) {
			List<ReinforceData> list = new ArrayList<ReinforceData>();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					ISFSObject obj = array.getSFSObject(i);
					ReinforceData data = new ReinforceData();
					data.id = obj.getInt("id");
					data.head = obj.getInt("head");
					data.name = obj.getUtfString("nickname");
					data.addition = obj.getInt("addition");
					list.add(data);
				}
			}
			return list;
		}

		public int getId() {
			return id;
		}

		public int getHead() {
			return head;
		}

		public String getName() {
			return name;
		}

		public int getAddition() {
			return addition;
		}
	}
}
