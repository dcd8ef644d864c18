package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the gem event ranking. index is the row's position in the page, which selects the
 * design rewards of the top ranks.
 */
public class GemRankItemData {

	private int rank;
	private int count;
	private String name;
	private int index;

	/**
	 * Keys of each element: rank, count, nickname. The index is the element's position. A null
	 * array gives an empty list.
	 */
	public static List<GemRankItemData> fromSFSArray(ISFSArray array) {
		List<GemRankItemData> list = new ArrayList<GemRankItemData>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				ISFSObject obj = array.getSFSObject(i);
				GemRankItemData data = new GemRankItemData();
				data.setRank(obj.getInt("rank"));
				data.setCount(obj.getInt("count"));
				data.setName(obj.getUtfString("nickname"));
				data.setIndex(i);
				list.add(data);
			}
		}
		return list;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
