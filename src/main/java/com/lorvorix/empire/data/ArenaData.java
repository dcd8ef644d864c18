/*
 * Turns a SmartFoxServer object into a client-side arena snapshot: fromSFSObject picks one of two
 * paths by whether the "first" key exists, then fills the rank, counters, timers, opponents,
 * rewards and troops. The nested ArenaUser and Report types each build a list from an SFS array by
 * reading fixed keys from every element. ArenaUser lists come back sorted by rank, highest number
 * first, through UserRankComparator. Troops are parsed by HeroData.fromSFSArray on every path.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArenaData implements Serializable {
	private static final long serialVersionUID = 3421126779510885020L;
	/**
	 * Set only on the first-entry path of fromSFSObject, where rank, power, counters, timers and
	 * rewards all stay 0.
	 */
	private boolean isFirst;
	private int power;
	private int myRank;
	private int rewardHero;
	private int rewardHeroCard;
	private int rewardGold;
	private int rewardCoin;
	/**
	 * Read from the server's "fight" key.
	 */
	private int challengeCount;
	/**
	 * Read from the server's "wait" key.
	 */
	private int nextChallengeTime;
	/**
	 * Read from the server's "next" key.
	 */
	private int nextRewardTime;
	private boolean refresh;
	
	/**
	 * fromSFSObject never fills this, so it stays null unless setBattles is called.
	 */
	private List<BattleData> battles;
	private List<ArenaUser> preFiveHerosArray; //对手列表
	/**
	 * fromSFSObject sets this on every path, parsing an empty SFSArray when the server sends no
	 * troop list.
	 */
	private List<HeroData> troops;
	
	public boolean isFirst() {
		return isFirst;
	}
	
	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public int getMyRank() {
		return myRank;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	public int getChallengeCount() {
		return challengeCount;
	}

	public void setChallengeCount(int challengeCount) {
		this.challengeCount = challengeCount;
	}

	public int getNextChallengeTime() {
		return nextChallengeTime;
	}

	public void setNextChallengeTime(int nextChallengeTime) {
		this.nextChallengeTime = nextChallengeTime;
	}

	public int getNextRewardTime() {
		return nextRewardTime;
	}

	public void setNextRewardTime(int nextRewardTime) {
		this.nextRewardTime = nextRewardTime;
	}

	public List<ArenaUser> getPreFiveHerosArray() {
		return preFiveHerosArray;
	}

	public void setPreFiveHerosArray(List<ArenaUser> preFiveHerosArray) {
		this.preFiveHerosArray = preFiveHerosArray;
	}

	public int getRewardHero() {
		return rewardHero;
	}

	public void setRewardHero(int rewardHero) {
		this.rewardHero = rewardHero;
	}

	public int getRewardGold() {
		return rewardGold;
	}

	public void setRewardGold(int rewardGold) {
		this.rewardGold = rewardGold;
	}

	public int getRewardCoin() {
		return rewardCoin;
	}

	public void setRewardCoin(int rewardCoin) {
		this.rewardCoin = rewardCoin;
	}

	public List<HeroData> getTroops() {
		return troops;
	}

	public void setTroops(List<HeroData> troops) {
		this.troops = troops;
	}

	public List<BattleData> getBattles() {
		return battles;
	}

	public void setBattles(List<BattleData> battles) {
		this.battles = battles;
	}
	
	
	public int getRewardHeroCard(){
		return rewardHeroCard;
	}
	
	public void setRewardHeroCard(int rewardHeroCard){
		this.rewardHeroCard = rewardHeroCard;
	}
	

	/**
	 * One opponent entry built from the server's id, head, nickname, level and rank keys.
	 */
	public static class ArenaUser {
		private int id;
		private int head;
		private String name;
		private int level;
		private int rank;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getHead() {
			return head;
		}

		public void setHead(int head) {
			this.head = head;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		/**
		 * Expects a non-null array whose every element carries all five keys; the result is then
		 * sorted by UserRankComparator, e.g. ranks 3, 10 and 5 come out as 10, 5, 3.
		 */
		public static List<ArenaUser> fromSFSArray(ISFSArray array) {
			List<ArenaUser> list = new ArrayList<ArenaUser>();
			int size = array.size();
			ISFSObject o = null;
			ArenaUser user = null;
			for (int i = 0; i < size; i++) {
				o = array.getSFSObject(i);

				user = new ArenaUser();
				user.setId(o.getInt("id"));
				user.setHead(o.getInt("head"));
				user.setName(o.getUtfString("nickname"));
				user.setLevel(o.getInt("level"));
				user.setRank(o.getInt("rank"));

				list.add(user);
			}

			Collections.sort(list, new UserRankComparator());
			return list;
		}
	}

	/**
	 * One battle report entry; the nickname key fills name, and time is read as a long.
	 */
	public static class Report {
		private int opponent;
		private int result;
		private String name;
		private String battle;
		private boolean isNew;//是否新
		private int type;//战斗类型
		private long time;//时间
		private int userId;//用户id

		public int getOpponent() {
			return opponent;
		}

		public void setOpponent(int opponent) {
			this.opponent = opponent;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBattle() {
			return battle;
		}

		public void setBattle(String battle) {
			this.battle = battle;
		}

		public boolean isNew() {
			return isNew;
		}

		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		/**
		 * Keeps the server's element order; each element must carry all eight keys, with a boolean
		 * under "new" and a long under "time".
		 */
		public static List<Report> fromSFSArray(ISFSArray array) {
			List<Report> list = new ArrayList<Report>();
			int size = array.size();
			ISFSObject o = null;
			Report report = null;
			for (int i = 0; i < size; i++) {
				o = array.getSFSObject(i);

				report = new Report();
				report.setOpponent(o.getInt("opponent"));
				report.setResult(o.getInt("result"));
				report.setName(o.getUtfString("nickname"));
				report.setBattle(o.getUtfString("battle"));
				report.setNew(o.getBool("new"));
				report.setType(o.getInt("type"));
				report.setTime(o.getLong("time"));
				report.setUserId(o.getInt("user_id"));

				list.add(report);
			}
			return list;
		}
	}

	/**
	 * Orders by rank descending by subtracting ranks; equal ranks compare as 0, and since
	 * Collections.sort is stable they keep their input order.
	 */
	private static class UserRankComparator implements
			Comparator<ArenaData.ArenaUser> {
		@Override
		public int compare(ArenaUser lhs, ArenaUser rhs) {
			return rhs.getRank() - lhs.getRank();
		}
	}
	
	/**
	 * The mere presence of "first" picks the path, so a payload with first=false still skips rank,
	 * opponents, rewards and troops from the server.
	 */
	public static ArenaData fromSFSObject(ISFSObject data) {
		ArenaData arena = new ArenaData();
		if (data.containsKey("first")) {// 第一次进竞技场
			arena.setFirst(data.getBool("first"));

			arena.setPreFiveHerosArray(new ArrayList<ArenaData.ArenaUser>());// 清空

			arena.setTroops(HeroData.fromSFSArray(new SFSArray()));
		} else {
			// On this path rank, power, fight, wait, next and the opponent array are read without
			// key checks, so each must be present.
			arena.setMyRank(data.getInt("rank"));
			arena.setPower(data.getInt("power"));
			arena.setChallengeCount(data.getInt("fight"));
			arena.setNextChallengeTime(data.getInt("wait"));
			arena.setNextRewardTime(data.getInt("next"));

			ISFSArray opponentArray = data.getSFSArray("opponent");// 获取遭遇者数据
			arena.setPreFiveHerosArray(ArenaUser.fromSFSArray(opponentArray));

			// Each reward part is optional; e.g. a reward object holding only gold sets rewardGold
			// and leaves hero, coin and hero_card at 0.
			if (data.containsKey("reward")) {
				ISFSObject rewardObj = data.getSFSObject("reward");
				if (rewardObj.containsKey("hero")) {
					arena.setRewardHero(rewardObj.getInt("hero"));
				}
				if (rewardObj.containsKey("gold")) {
					arena.setRewardGold(rewardObj.getInt("gold"));
				}
				if (rewardObj.containsKey("coin")) {
					arena.setRewardCoin(rewardObj.getInt("coin"));
				}
				if(rewardObj.containsKey("hero_card")){
					arena.setRewardHeroCard(rewardObj.getInt("hero_card"));
				}
			}

			// "troop" is checked before "troops", so it wins when both are present; with neither,
			// troops come from an empty array.
			if (data.containsKey("troop"))// 兵团
			{
				arena.setTroops(HeroData.fromSFSArray(data
						.getSFSArray("troop")));
			} else if (data.containsKey("troops")) {
				arena.setTroops(HeroData.fromSFSArray(data
						.getSFSArray("troops")));
			} else {
				arena.setTroops(HeroData.fromSFSArray(new SFSArray()));
			}
		}

		return arena;
	}
}
