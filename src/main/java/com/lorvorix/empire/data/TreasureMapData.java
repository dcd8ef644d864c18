/*
 * Holds treasure map ranking data: a global list of TreasureMapRank rows plus the player's own
 * rank, count, refresh time and reward flag. praseRankList turns a SmartFox array into rows,
 * reading position for the global board or level and a red flag otherwise. setGlobalRankList
 * stores the rows in the object's own list.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreasureMapData implements Serializable {
	private static final long serialVersionUID = -1652202671048980626L;
	/**
	 * One ranking row; rank_or_lv holds either a position or a level, depending on the isGlobal
	 * flag used when parsing.
	 */
	public static class TreasureMapRank{
		private int rank_or_lv;
		private String name; 
		private int count; 
		private int id;
		private boolean isRed;
		public int getRank_or_lv() {
			return rank_or_lv;
		}
		public void setRank_or_lv(int rank_or_lv) {
			this.rank_or_lv = rank_or_lv;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public boolean isRed() {
			return isRed;
		} 
		public void setRed(boolean isRed) {
			this.isRed = isRed;
		}
	}
	
	/**
	 * Created once and never replaced; setGlobalRankList refills it in place, so lists obtained
	 * earlier from the getter see the new rows.
	 */
	private List<TreasureMapRank> mGlobalRankList = new ArrayList<TreasureMapData.TreasureMapRank>();
	private int myRank;
	private int myTreasureMapCounts;
	private int refreshCountTime;
	private boolean enableGetReward;
	public List<TreasureMapRank> getGlobalRankList() {
		return mGlobalRankList;
	}
 
	/**
	 * Copies into the owned list, and the getter hands out that same live list. Passing that list
	 * back in keeps its rows, because the input is copied before clear runs.
	 */
	public void setGlobalRankList(List<TreasureMapRank> list) {
		List<TreasureMapRank> copy = new ArrayList<TreasureMapRank>(list);
		this.mGlobalRankList.clear();
		this.mGlobalRankList.addAll(copy);
	} 
	public int getMyRank() {
		return myRank;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	public int getMyTreasureMapCounts() {
		return myTreasureMapCounts;
	}

	public void setMyTreasureMapCounts(int myTreasureMapCounts) {
		this.myTreasureMapCounts = myTreasureMapCounts;
	}

	public long getRefreshCountTime() {
		// Stored as an int and multiplied by 1000L so the product is a long. For example, 30
		// becomes 30000, and large values do not wrap as int arithmetic would.
		return refreshCountTime * 1000L;
	}

	public void setRefreshCountTime(int refreshCountTime) {
		this.refreshCountTime = refreshCountTime;
	}

	public static List<TreasureMapRank> praseRankList(SFSArray listAry,boolean isGlobal){
		List<TreasureMapRank> rankList = new ArrayList<TreasureMapRank>();
		int size = listAry.size();
		for(int i=0;i<size;i++){
			ISFSObject obj = listAry.getSFSObject(i);
			TreasureMapRank item = new TreasureMapRank();
			// Global rows keep isRed at its default of false; other rows store the level in the
			// same field used for position.
			if(isGlobal){
				item.setRank_or_lv(obj.getInt("position"));
			}
			else{
				item.setRank_or_lv(obj.getInt("level"));
				item.setRed(obj.getBool("red"));
			} 
			item.setName(obj.getUtfString("nickname"));
			item.setCount(obj.getInt("treasure_map"));
			item.setId(obj.getInt("user_id"));
			rankList.add(item);
		} 
		return rankList;
	}
 
	public boolean isEnableGetReward() {
		return enableGetReward;
	}
 
	public void setEnableGetReward(boolean enableGetReward) {
		this.enableGetReward = enableGetReward;
	}
	
	
}
