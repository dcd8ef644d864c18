package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The vitality screen: the player's vitality, today's vitality and rank, the first rank page and
 * today's vitality per source.
 */
public class VitalityData {

	private int myRank;
	private int myVitality;
	private int myDailyVitality;
	private List<VitalityRank> rankList = new ArrayList<VitalityRank>();
	private List<DailyVitalityData> dailyVitalityList = new ArrayList<DailyVitalityData>();

	/**
	 * Keys: my_rank, my_vitality, my_daily_vitality, rank_array (see VitalityRank), daily_array
	 * (see DailyVitalityData).
	 */
	public static VitalityData fromSFSObject(ISFSObject obj) {
		VitalityData data = new VitalityData();
		data.myRank = obj.getInt("my_rank");
		data.myVitality = obj.getInt("my_vitality");
		data.myDailyVitality = obj.getInt("my_daily_vitality");
		data.rankList = VitalityRank.fromSFSArray(obj.getSFSArray("rank_array"));
		data.dailyVitalityList = DailyVitalityData.fromSFSArray(obj.getSFSArray("daily_array"));
		return data;
	}

	public int getMyRank() {
		return myRank;
	}

	public int getMyVitality() {
		return myVitality;
	}

	public int getMyDailyVitality() {
		return myDailyVitality;
	}

	public List<VitalityRank> getRankList() {
		return rankList;
	}

	public List<DailyVitalityData> getDailyVitalityList() {
		return dailyVitalityList;
	}

	/**
	 * Today's vitality from one source (type 1 to 11, see DailyVitalityDataHelper): current of
	 * total, with up to three extra values for the text.
	 */
	public static class DailyVitalityData {
		private int type;
		private int current;
		private int total;
		private int extra1;
		private int extra2;
		private int extra3;

		/**
		 * Keys of each element: type, current, total, extra1; optional extra2, extra3. A null
		 * array gives an empty list.
		 */
		public static List<DailyVitalityData> fromSFSArray(ISFSArray array) {
			List<DailyVitalityData> list = new ArrayList<DailyVitalityData>();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					ISFSObject obj = array.getSFSObject(i);
					DailyVitalityData data = new DailyVitalityData();
					data.type = obj.getInt("type");
					data.current = obj.getInt("current");
					data.total = obj.getInt("total");
					data.extra1 = obj.getInt("extra1");
					if (obj.containsKey("extra2")) {
						data.extra2 = obj.getInt("extra2");
					}
					if (obj.containsKey("extra3")) {
						data.extra3 = obj.getInt("extra3");
					}
					list.add(data);
				}
			}
			return list;
		}

		public int getType() {
			return type;
		}

		public int getCurrent() {
			return current;
		}

		public int getTotal() {
			return total;
		}

		public int getExtra1() {
			return extra1;
		}

		public int getExtra2() {
			return extra2;
		}

		public int getExtra3() {
			return extra3;
		}
	}

	/**
	 * One row of the vitality ranking.
	 */
	public static class VitalityRank {
		private int rank;
		private String name;
		private int vitality;

		/**
		 * Keys of each element: rank, nickname, vitality. A null array gives an empty list.
		 */
		public static List<VitalityRank> fromSFSArray(ISFSArray array) {
			List<VitalityRank> list = new ArrayList<VitalityRank>();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					ISFSObject obj = array.getSFSObject(i);
					VitalityRank data = new VitalityRank();
					data.rank = obj.getInt("rank");
					data.name = obj.getUtfString("nickname");
					data.vitality = obj.getInt("vitality");
					list.add(data);
				}
			}
			return list;
		}

		public int getRank() {
			return rank;
		}

		public String getName() {
			return name;
		}

		public int getVitality() {
			return vitality;
		}
	}
}
