/*
 * Builds a gem ranking event's reward and schedule data from two server payloads. The ISFSObject
 * supplies up to seven daily tiers under d1 to d7 and five rank tiers under rank1 to rank5, each
 * parsed by a nested class, plus an optional count100 cumulative reward. The array's first element
 * supplies the three timestamps. Absent keys are skipped, so each list holds only the tiers
 * present, in key order. The nested parsers keep at most one gem entry and one totem entry per
 * tier, with the highest-numbered positive key winning.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class GemRankDesignData {

	/**
	 * Filled in d1 to d7 order; a missing key is skipped, so an index may not equal the day number
	 * minus one.
	 */
	public List<GemRankDailyData> mDailyDatas = new ArrayList<GemRankDesignData.GemRankDailyData>();
	/**
	 * Filled in rank1 to rank5 order; missing keys are skipped in the same way.
	 */
	public List<GemRankData> mRankDatas = new ArrayList<GemRankDesignData.GemRankData>();
	public SumRewardData mSumRewardData = new SumRewardData();
	/**
	 * Copied unchanged from the first element of the array argument, as are endTime and
	 * rewardTime.
	 */
	public long startTime;
	public long endTime;
	public long rewardTime;

	public static GemRankDesignData fromSFSObject(ISFSObject obj, ISFSArray array) {
		GemRankDesignData data = new GemRankDesignData();
		if (obj.containsKey("d1")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d1")));
		}
		if (obj.containsKey("d2")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d2")));
		}
		if (obj.containsKey("d3")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d3")));
		}
		if (obj.containsKey("d4")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d4")));
		}
		if (obj.containsKey("d5")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d5")));
		}
		if (obj.containsKey("d6")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d6")));
		}
		if (obj.containsKey("d7")) {
			data.mDailyDatas.add(GemRankDailyData.fromSFSObject(obj.getSFSObject("d7")));
		}
		if (obj.containsKey("rank1")) {
			data.mRankDatas.add(GemRankData.fromSFSObject(obj.getSFSObject("rank1")));
		}
		if (obj.containsKey("rank2")) {
			data.mRankDatas.add(GemRankData.fromSFSObject(obj.getSFSObject("rank2")));
		}
		if (obj.containsKey("rank3")) {
			data.mRankDatas.add(GemRankData.fromSFSObject(obj.getSFSObject("rank3")));
		}
		if (obj.containsKey("rank4")) {
			data.mRankDatas.add(GemRankData.fromSFSObject(obj.getSFSObject("rank4")));
		}
		if (obj.containsKey("rank5")) {
			data.mRankDatas.add(GemRankData.fromSFSObject(obj.getSFSObject("rank5")));
		}
		// The cumulative reward keeps a single totem entry: totem2 overrides totem1 when both are
		// positive, and totemType stays 0 when neither is.
		if (obj.containsKey("count100")) {
			ISFSObject object = obj.getSFSObject("count100");
			data.mSumRewardData.gemExpCount = object.getInt("gem_exp_count");
			if (object.getInt("totem1_count") > 0) {
				data.mSumRewardData.totemCount = object.getInt("totem1_count");
				data.mSumRewardData.totemType = 1;
			}
			if (object.getInt("totem2_count") > 0) {
				data.mSumRewardData.totemCount = object.getInt("totem2_count");
				data.mSumRewardData.totemType = 2;
			}
		}
		
		// Requires a non-empty array, since only its first element is read for the three
		// timestamps.
		ISFSObject sfsObject = array.getSFSObject(0);
		data.startTime = sfsObject.getLong("start_date");
		data.endTime = sfsObject.getLong("end_date");
		data.rewardTime = sfsObject.getLong("reward_end_date");

		return data;
	}

	/**
	 * One day's reward: a money amount plus at most one gem star and count pair and one totem star
	 * and count pair.
	 */
	public static class GemRankDailyData {
		private int gemCount;
		private int gemStar;
		private int money;
		private int totemCount;
		private int totemStar;

		/**
		 * money is read unconditionally. For gems and totems, the highest-numbered key with a
		 * positive count wins, so gem2 = 3 with gem4 = 1 yields star 4 and count 1. A star of 0
		 * means that reward is absent.
		 */
		public static GemRankDailyData fromSFSObject(ISFSObject obj) {
			GemRankDailyData data = new GemRankDailyData();

			data.money = obj.getInt("money");
			if (obj.getInt("gem1") > 0) {
				data.gemStar = 1;
				data.gemCount = obj.getInt("gem1");
			}
			if (obj.getInt("gem2") > 0) {
				data.gemStar = 2;
				data.gemCount = obj.getInt("gem2");
			}
			if (obj.getInt("gem3") > 0) {
				data.gemStar = 3;
				data.gemCount = obj.getInt("gem3");
			}
			if (obj.getInt("gem4") > 0) {
				data.gemStar = 4;
				data.gemCount = obj.getInt("gem4");
			}
			if (obj.getInt("gem5") > 0) {
				data.gemStar = 5;
				data.gemCount = obj.getInt("gem5");
			}
			if (obj.getInt("totem1_count") > 0) {
				data.totemStar = 1;
				data.totemCount = obj.getInt("totem1_count");
			}
			if (obj.getInt("totem2_count") > 0) {
				data.totemStar = 2;
				data.totemCount = obj.getInt("totem2_count");
			}
			if (obj.getInt("totem3_count") > 0) {
				data.totemStar = 3;
				data.totemCount = obj.getInt("totem3_count");
			}
			return data;
		}

		public int getMoney() {
			return money;
		}

		public void setMoney(int money) {
			this.money = money;
		}

		public int getGemStar() {
			return gemStar;
		}

		public void setGemStar(int gemStar) {
			this.gemStar = gemStar;
		}

		public int getGemCount() {
			return gemCount;
		}

		public void setGemCount(int gemCount) {
			this.gemCount = gemCount;
		}

		public int getTotemStar() {
			return totemStar;
		}

		public void setTotemStar(int totemStar) {
			this.totemStar = totemStar;
		}

		public int getTotemCount() {
			return totemCount;
		}

		public void setTotemCount(int totemCount) {
			this.totemCount = totemCount;
		}

	}

	/**
	 * One rank tier's reward: at most one gem entry and one totem entry plus a count of experience
	 * gems.
	 */
	public static class GemRankData {
		private int gemCount;
		private int gemExpCount;
		private int gemStar;
		private int totemCount;
		private int totemStar;

		/**
		 * Same winner-takes-all parsing as the daily tier but without money, plus an
		 * experience-gem count that stays 0 unless the payload value is positive.
		 */
		public static GemRankData fromSFSObject(ISFSObject obj) {
			GemRankData data = new GemRankData();
			if (obj.getInt("gem1") > 0) {
				data.gemStar = 1;
				data.gemCount = obj.getInt("gem1");
			}
			if (obj.getInt("gem2") > 0) {
				data.gemStar = 2;
				data.gemCount = obj.getInt("gem2");
			}
			if (obj.getInt("gem3") > 0) {
				data.gemStar = 3;
				data.gemCount = obj.getInt("gem3");
			}
			if (obj.getInt("gem4") > 0) {
				data.gemStar = 4;
				data.gemCount = obj.getInt("gem4");
			}
			if (obj.getInt("gem5") > 0) {
				data.gemStar = 5;
				data.gemCount = obj.getInt("gem5");
			}
			if (obj.getInt("totem1_count") > 0) {
				data.totemStar = 1;
				data.totemCount = obj.getInt("totem1_count");
			}
			if (obj.getInt("totem2_count") > 0) {
				data.totemStar = 2;
				data.totemCount = obj.getInt("totem2_count");
			}
			if (obj.getInt("totem3_count") > 0) {
				data.totemStar = 3;
				data.totemCount = obj.getInt("totem3_count");
			}
			if (obj.getInt("gem_exp_count") > 0) {
				data.gemExpCount = obj.getInt("gem_exp_count");
			}

			return data;
		}

		public int getGemStar() {
			return gemStar;
		}

		public void setGemStar(int gemStar) {
			this.gemStar = gemStar;
		}

		public int getGemCount() {
			return gemCount;
		}

		public void setGemCount(int gemCount) {
			this.gemCount = gemCount;
		}

		public int getGemExpCount() {
			return gemExpCount;
		}

		public void setGemExpCount(int gemExpCount) {
			this.gemExpCount = gemExpCount;
		}

		public int getTotemStar() {
			return totemStar;
		}

		public void setTotemStar(int totemStar) {
			this.totemStar = totemStar;
		}

		public int getTotemCount() {
			return totemCount;
		}

		public void setTotemCount(int totemCount) {
			this.totemCount = totemCount;
		}
	}
	
	/**
	 * Filled only by the parent's count100 branch; totemType is 1 or 2, or 0 when no totem count
	 * was positive.
	 */
	public static class SumRewardData {
		private int gemExpCount;
		private int totemCount;
		private int totemType;

		public int getGemExpCount() {
			return gemExpCount;
		}

		public void setGemExpCount(int gemExpCount) {
			this.gemExpCount = gemExpCount;
		}

		public int getTotemType() {
			return totemType;
		}

		public void setTotemType(int totemType) {
			this.totemType = totemType;
		}

		public int getTotemCount() {
			return totemCount;
		}

		public void setTotemCount(int totemCount) {
			this.totemCount = totemCount;
		}
	}
}
