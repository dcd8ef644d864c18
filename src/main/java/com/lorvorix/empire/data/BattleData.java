/*
 * Parses a battle report, sent as a JSON array, into begin data, a list of steps, a result and an
 * optional item list. parseJson reads array slots 1 and 2 first, then picks one of two begin-data
 * formats: an object at slot 4, or the positional array at slot 0. It finishes by flagging a boss
 * fight on the result. Troops and TroopsLeader objects point at each other, and the begin-data
 * parsers link them before sorting by grid index. Each parser catches JSONException and returns
 * whatever it filled so far rather than failing.
 */
package com.lorvorix.empire.data;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleData implements Serializable
{

	public static final int BATTLE_ACTION_ATTACK = 2;
	public static final int BATTLE_ACTION_CRITICAL = 3;
	public static final int BATTLE_ACTION_DODGE = 4;
	public static final int BATTLE_ACTION_MISS = 5;

	private static final long serialVersionUID = -6325301679186006291L;

	private BattleBasicData beginData;
	private List<BattleStep> step;
	private BattleResult battleResult;
	private List<ItemData> itemList;

	/**
	 * Throws NullPointerException when no result is set, which happens if parseJson failed before
	 * reading slot 2.
	 */
	public boolean isWin() {
		return this.battleResult.isWin();
	}

	public List<ItemData> getItemList()
	{
		return itemList;
	}

	public void setItemList(List<ItemData> itemList)
	{
		this.itemList = itemList;
	}

	/**
	 * 是否是攻击方
	 * @return true 是
	 */
	public boolean isAttacker()
	{
		return beginData.isAttack();
	}
	
	public BattleBasicData getBeginData()
	{
		return beginData;
	}
	public void setBeginData(BattleBasicData mBeginData)
	{
		this.beginData = mBeginData;
	}
	public BattleResult getBattleResult()
	{
		return battleResult;
	}
	public void setBattleResult(BattleResult battleResult)
	{
		this.battleResult = battleResult;
	}
	
	public List<BattleStep> getStep()
	{
		return step;
	}
	public void setStep(List<BattleStep> step)
	{
		this.step = step;
	}

	/**
	 * An empty or null string yields null. Any other input yields a BattleData, even if parsing
	 * stopped part way: a JSONException skips the remaining steps, so fields not reached stay
	 * null. Slots 1 and 2 are mandatory. Slot 3 is read only when it holds an array, and other
	 * types there are ignored.
	 */
	public static BattleData parseJson(String json){
		
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		
		long t = System.currentTimeMillis();

		BattleData data = new BattleData();
		try
		{
			JSONArray array = new JSONArray(json);

			// 解析道具列表
			if (array.length() >= 4) {
				if (array.get(3)instanceof JSONArray) {
					JSONArray itemArray = (JSONArray)array.get(3);
					data.setItemList(ItemData.fromJsonArray(itemArray));
				}
			}
			//战斗过程
			List<BattleStep> step = BattleStep.fromJsonArray(array.getJSONArray(1));
			data.setStep(step);
			//战斗结果
			BattleResult result = BattleResult.fromJsonArray_2(array.getJSONArray(2));
			data.setBattleResult(result);
			//初始数据,攻防双方的战斗数据
			if (array.length() > 4 && array.get(4) instanceof JSONObject) {
				
				
				if (array.get(4)instanceof JSONObject) {
					JSONObject newBattleData = (JSONObject)array.get(4);
					BattleBasicData beginData = BattleBasicData.fromJsonArray_New(newBattleData);
					// The side flag comes from the first element of slot 0 and overrides the
					// fightType that fromJsonArray_New already set.
					beginData.setAttack(array.getJSONArray(0).getInt(0) == 0);
					
					data.setBeginData(beginData);
				}
				
	
			} else {
				// Otherwise the positional begin data at index 0 is used.
				BattleBasicData beginData = BattleBasicData.fromJsonArray(array.getJSONArray(0));
				data.setBeginData(beginData);
			}
			
			//判断是否为boss战
			{
				// This must run after both the result and the begin data are set, because it reads
				// the defense leaders and writes the flag onto the result object. The flag is set
				// when the first defense leader's heroType equals 10000.
				final List<TroopsLeader> defenseTroopsLeaders = data.getBeginData().getDefenseTroopsLeaders();
				if (null != defenseTroopsLeaders && 
						!defenseTroopsLeaders.isEmpty() && 
						(defenseTroopsLeaders.get(0).heroType == 10000))
				{
					result.setBoss(true);
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


		// The elapsed time in milliseconds is logged under the tag "BattleData".
		t = System.currentTimeMillis() - t;
		Log.d("BattleData", "parse data cost time : " + t + "ms");
		return data;
	}

	/**
	 * Looks up each troop's level under the key "cast_iron_" plus its type; for example, type 3
	 * reads "cast_iron_3". A null or empty list, or a null object, changes nothing. A
	 * JSONException stops the loop, and troops already visited keep their new level.
	 */
	private static void configTroopsCastIronInfo(List<Troops> troopsList,
			JSONObject castIronData)
	{
		if (troopsList != null
				&& !troopsList.isEmpty()
				&& castIronData != null)
		{
			try
			{
				int castIronLevel = 0;
				for (Troops troops : troopsList)
				{
					// A missing key skips that troop, leaving it at its previous level.
					if (!castIronData.has("cast_iron_" + troops.type)) {
						continue;
					}
					castIronLevel = castIronData.getInt("cast_iron_" + troops.type);
					troops.castIronLevel = castIronLevel;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * One attack in the battle. attackerIndex always holds the acting side's index, and
	 * isAttackerAction_Left records which side that is.
	 */
	public static class BattleStep implements Serializable{
		public boolean isAttackerAction_Left;
		public int attackerIndex;
		public int defenseIndex;
		public int hurtType;
		public int hurtHp;
		public int hurtTotalTroopsCount;
		public int hurtCurrentTroopsCount;

		/**
		 * Each step is a seven-element array. When element 0 is 0, elements 1 and 2 are taken as
		 * attacker and defender; otherwise they are swapped. For example, [1,2,5,...] gives
		 * isAttackerAction_Left false, attackerIndex 5 and defenseIndex 2. A bad step ends the
		 * loop, and the steps parsed before it are returned.
		 */
		public static List<BattleStep> fromJsonArray(JSONArray array)
		{
			List<BattleStep> list = new ArrayList<BattleStep>();
			try
			{
				for (int i = 0, size = array.length(); i < size; i++)
				{
					JSONArray oneStepData = array.getJSONArray(i);
					BattleStep st = new BattleStep();
					if (oneStepData.getInt(0) == 0) {
						st.isAttackerAction_Left = true;
						st.attackerIndex = oneStepData.getInt(1);
						st.defenseIndex = oneStepData.getInt(2);
					} else {
						st.isAttackerAction_Left = false;
						st.attackerIndex = oneStepData.getInt(2);
						st.defenseIndex = oneStepData.getInt(1);
					}

					st.hurtType = oneStepData.getInt(3);
					st.hurtHp = oneStepData.getInt(4);
					st.hurtTotalTroopsCount = oneStepData.getInt(5);
					st.hurtCurrentTroopsCount = oneStepData.getInt(6);
					list.add(st);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return list;
		}

		@Override
		public String toString(){
			return "BattleData : [ " + isAttackerAction_Left + "," 
			+ attackerIndex + "," 
			+ defenseIndex 
			+  ",hurtType=" + hurtType + "," 
					+  hurtHp + "," 
					+ hurtTotalTroopsCount + "," 
					+ hurtCurrentTroopsCount + "]";
		}
	}

	/**
	 * Reuses the BattleBasicData fields for the names and the post-battle troops, and adds the win
	 * and boss flags.
	 */
	public static class BattleResult extends BattleBasicData{
		private boolean isWin;
		private boolean isBoss;
		/**
		 * Hides the parent's static parser, so calls through this class read the result format
		 * instead.
		 */
		public static BattleBasicData fromJsonArray(JSONArray array)
		{
			return fromJsonArray_2(array);
		}
		public boolean isWin()
		{
			return isWin;
		}
		public void setWin(boolean isWin)
		{
			this.isWin = isWin;
		}
		
		public boolean isBoss()
		{
			return isBoss;
		}
		
		public void setBoss(boolean isBoss)
		{
			this.isBoss = isBoss;
		}
		
		/**
		 * 解析第2的数据 战斗结果
		 * @param array
		 * @return
		 */
		public static BattleResult fromJsonArray_2(JSONArray array){
			BattleResult result = new BattleResult();

			try
			{
				result.setWin(array.getInt(0) == 0 );  
				result.setAttackName(array.getString(1));
				result.setDefenseName(array.getString(2));

				JSONArray troopsArr = array.getJSONArray(3);
				List<Troops> troopsList = Troops.makeActiveTroopList(troopsArr);
				result.setAttackTroops(troopsList);
				
				troopsArr 	= array.getJSONArray(4);
				troopsList 	= Troops.makeActiveTroopList(troopsArr);
				result.setDefenseTroops(troopsList);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * The four list fields are created in the constructor and never replaced, so getters never
	 * return null. The list setters copy into these lists instead of storing the caller's list.
	 */
	public static class BattleBasicData implements Serializable{
		private boolean isAttack;
		private String attackName;
		private String defenseName;
		private String attackAllianceName;
		private String defenseAllianceName;
		private List<Troops> attackTroops;
		private List<Troops> defenseTroops;
		private List<TroopsLeader> atkTroopsLeaders;
		private List<TroopsLeader> defenseTroopsLeaders;

		private int attackHeroId;
		private int defenseHeroId;

		private String tip;
		
		public String getTip() {
			return tip;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

		public boolean isAttack()
		{
			return isAttack;
		}

		public void setAttack(boolean isAttack)
		{
			this.isAttack = isAttack;
		}

		public String getAttackAllianceName()
		{
			return attackAllianceName;
		}

		public void setAttackAllianceName(String attackAllianceName)
		{
			this.attackAllianceName = attackAllianceName;
		}

		public String getDefenseAllianceName()
		{
			return defenseAllianceName;
		}

		public void setDefenseAllianceName(String defenseAllianceName)
		{
			this.defenseAllianceName = defenseAllianceName;
		}

		public List<Troops> getAttackTroops()
		{
			return attackTroops;
		}
		
		/**
		 * Sums count over the attack troops; an empty list gives 0.
		 */
		public int getAttackTroopsCount(){
			int ret = 0;
			for(Troops t : attackTroops){
				ret += t.count;
			}
			return ret;
		}
		
		/**
		 * A null argument throws NullPointerException after the list has been cleared. Passing the
		 * list returned by getAttackTroops leaves it empty, because clear runs before addAll. The
		 * same holds for the other list setters.
		 */
		public void setAttackTroops(List<Troops> attackTroops)
		{
			this.attackTroops.clear();
			this.attackTroops.addAll(attackTroops);
		}

		public List<Troops> getDefenseTroops()
		{
			return defenseTroops;
		}
		
		public int getDefenseTroopsCount(){
			int ret = 0;
			for(Troops t : defenseTroops){
				ret += t.count;
			}
			return ret;
		}

		public void setDefenseTroops(List<Troops> defenseTroops)
		{
			this.defenseTroops.clear();
			this.defenseTroops.addAll(defenseTroops);
		}

		public String getAttackName()
		{
			return attackName;
		}

		public void setAttackName(String attackName)
		{
			this.attackName = attackName;
		}

		public String getDefenseName()
		{
			return defenseName;
		}

		public void setDefenseName(String defenseName)
		{
			this.defenseName = defenseName;
		}
		public int getAttackHeroId()
		{
			return attackHeroId;
		}
		public void setAttackHeroId(int attackHeroId)
		{
			this.attackHeroId = attackHeroId;
		}
		public int getDefenseHeroId()
		{
			return defenseHeroId;
		}
		public void setDefenseHeroId(int defenseHeroId)
		{
			this.defenseHeroId = defenseHeroId;
		}
		public BattleBasicData(){
			atkTroopsLeaders 		= new ArrayList<BattleData.TroopsLeader>();
			attackTroops 			= new ArrayList<BattleData.Troops>();
			defenseTroopsLeaders 	= new ArrayList<BattleData.TroopsLeader>();
			defenseTroops 			= new ArrayList<BattleData.Troops>();
			tip = null;
		}
		public List<TroopsLeader> getAtkTroopsLeaders()
		{
			return atkTroopsLeaders;
		}
		public void setAtkTroopsLeaders(List<TroopsLeader> atkTroopsLeaders)
		{
			this.atkTroopsLeaders.clear();
			this.atkTroopsLeaders.addAll(atkTroopsLeaders);
		}
		
		/**
		 * Collections.sort is stable, so leaders with equal grid indexes keep their parse order.
		 */
		private  void reSortTroopsLeaderList(List<TroopsLeader> leaderList){
			Collections.sort(leaderList, new Comparator<TroopsLeader>() {
				@Override
				public int compare(TroopsLeader hero1, TroopsLeader hero2) {
					// Sorts ascending by grid index. Leaders are ordered by the troops they are
					// linked to; an unlinked leader is given an empty troops object.
					return hero1.getTroops().i9GridIndex - hero2.getTroops().i9GridIndex;
				}
			});
			}
		private  void reSortTroopsList(List<Troops> TroopsList){
			Collections.sort(TroopsList, new Comparator<Troops>() {
				@Override
				public int compare(Troops hero1, Troops hero2) {
					return hero1.i9GridIndex - hero2.i9GridIndex;
				}
			});
		}
		public List<TroopsLeader> getDefenseTroopsLeaders()
		{
			return defenseTroopsLeaders;
		}
		
		/**
		 * The four lists are sorted independently. Leaders and troops stay linked by reference,
		 * not by matching positions.
		 */
		public void reSortTroopsLeaderList(){
			reSortTroopsLeaderList(atkTroopsLeaders);
			reSortTroopsList(attackTroops);
			
			reSortTroopsLeaderList(defenseTroopsLeaders);
			reSortTroopsList(defenseTroops);
		}
		
		public void setDefenseTroopsLeaders(List<TroopsLeader> defenseTroopsLeaders)
		{
			this.defenseTroopsLeaders.clear();
			this.defenseTroopsLeaders.addAll(defenseTroopsLeaders);
		}

		/**
		 * Gives the row count needed to show both sides; for example, 3 attack and 5 defense
		 * troops give 5.
		 */
		public int size(){
			return Math.max(attackTroops.size(), defenseTroops.size());
		}

		/**
		 * Reads the positional format: [sideFlag, [name, alliance, troops], [name, alliance,
		 * troops], optional [attackHeroId, defenseHeroId], optional [attackLeaders,
		 * defenseLeaders]]. A side flag of 0 marks the attacker.
		 */
		public static BattleBasicData fromJsonArray(JSONArray array)
		{
			BattleBasicData data = new BattleBasicData();
			try
			{
				data.setAttack(array.getInt(0) == 0 ? true : false);
				JSONArray attArr = array.getJSONArray(1);
				JSONArray defArr = array.getJSONArray(2);
				data.setAttackName(attArr.getString(0));
				data.setAttackAllianceName(attArr.getString(1));

				JSONArray troopsArr = attArr.getJSONArray(2);
				List<Troops> troopsList = Troops.makeStandTroopList(troopsArr);
				data.setAttackTroops(troopsList);

				data.setDefenseName(defArr.getString(0));
				data.setDefenseAllianceName(defArr.getString(1));
				troopsArr = defArr.getJSONArray(2);
				troopsList = Troops.makeStandTroopList(troopsArr);
				data.setDefenseTroops(troopsList);

				if (array.length() >= 4) {
					JSONArray heroImgArr = array.getJSONArray(3);
					data.setAttackHeroId(heroImgArr.getInt(0));
					data.setDefenseHeroId(heroImgArr.getInt(1));

					if (array.length() > 4) {
						JSONArray groupTroopsArr = array.getJSONArray(4);
						data.setAtkTroopsLeaders(TroopsLeader.makeTroopsLeaderList(groupTroopsArr.getJSONArray(0)));
						data.setDefenseTroopsLeaders(TroopsLeader.makeTroopsLeaderList(groupTroopsArr.getJSONArray(1)));

						List<TroopsLeader> troopsLeaderList = data.getAtkTroopsLeaders();
						List<Troops> troopsList2 = data.getAttackTroops();
						// Leaders and troops are paired by position up to the shorter list. With 3
						// leaders and 2 troops, the third leader stays unlinked until getTroops
						// creates an empty Troops with grid index 0.
						for (int i = 0; i < troopsLeaderList.size() 
								&& i < troopsList2.size(); i++) {
							troopsLeaderList.get(i).setTroops(troopsList2.get(i));
							troopsList2.get(i).setLeader(troopsLeaderList.get(i));
						}

						troopsLeaderList = data.getDefenseTroopsLeaders();
						troopsList2 = data.getDefenseTroops();
						for (int i = 0; i < troopsLeaderList.size() 
								&& i < troopsList2.size(); i++) {
							troopsLeaderList.get(i).setTroops(troopsList2.get(i));
							troopsList2.get(i).setLeader(troopsLeaderList.get(i));
						}
						
						data.reSortTroopsLeaderList();
					}
				} else {
					// Without a hero-image entry, each side gets a random id from 0 to 19.
					Random r = new Random();
					data.setAttackHeroId(r.nextInt(20));
					data.setDefenseHeroId(r.nextInt(20));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * Reads the attacker_info and defender_info objects. Each must contain allianceName,
		 * nickName, hero_troops and cast_iron_level, or the JSONException skips every later step,
		 * including the sort. Only the attacker side reads fightType and the tip.
		 */
		public static BattleBasicData fromJsonArray_New(JSONObject dataObj) {

			BattleBasicData data = new BattleBasicData(); 

			try {

				JSONObject attacker_info = dataObj.getJSONObject("attacker_info");

				int fightType = attacker_info.getInt("fightType");
				data.setAttack((fightType == 0) ? true : false);

				String allianceName	= attacker_info.getString("allianceName");
				data.setAttackAllianceName(allianceName);

				String nickName		= attacker_info.getString("nickName");
				data.setAttackName(nickName);

				JSONArray hero_troops = attacker_info.getJSONArray("hero_troops");
				praseTroopsInfo(data, hero_troops, true);
				
				JSONObject attackCastIron = attacker_info.getJSONObject("cast_iron_level");
				configTroopsCastIronInfo(data.getAttackTroops(), attackCastIron);
				
				if(attacker_info.has("citywall_facility_data") && attacker_info.getJSONObject("citywall_facility_data").has("att_dead_tip")){
					data.setTip(attacker_info.getJSONObject("citywall_facility_data").getString("att_dead_tip"));
				}
				

				JSONObject defender_info = dataObj.getJSONObject("defender_info");
				allianceName	= defender_info.getString("allianceName");
				data.setDefenseAllianceName(allianceName);

				nickName		= defender_info.getString("nickName");
				data.setDefenseName(nickName);

				hero_troops = defender_info.getJSONArray("hero_troops");
				praseTroopsInfo(data, hero_troops, false);
				
				JSONObject defenderCastIron = defender_info.getJSONObject("cast_iron_level");
				configTroopsCastIronInfo(data.getDefenseTroops(), defenderCastIron);
				
				data.reSortTroopsLeaderList();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data;
		} 
		
		/**
		 * Entries that are JSON null or lack hero_level are skipped, so list positions need not
		 * match array positions. An entry that has hero_level must carry every other key read
		 * here, or the exception propagates to the caller. The side's lists are replaced only
		 * after the whole loop succeeds.
		 */
		public static void praseTroopsInfo(BattleBasicData data, JSONArray hero_troops, boolean isAtk) throws JSONException {

			List<TroopsLeader> leadersList = new ArrayList<BattleData.TroopsLeader>();
			List<Troops> troopsList = new ArrayList<BattleData.Troops>();

			for (int i = 0; i < hero_troops.length(); i++) {

				TroopsLeader leaderObj 		= new TroopsLeader();
				Troops troopObj 			= new Troops();

				leaderObj.setTroops(troopObj);
				troopObj.setLeader(leaderObj);

				if(!hero_troops.isNull(i)){

					JSONObject troop = hero_troops.getJSONObject(i);

					if(troop.has("hero_level"))	{

						int hero_level  = troop.getInt("hero_level");
						String hero_name= troop.getString("hero_name");
						int hero_star   = troop.getInt("hero_star");
						
						int hero_type   = troop.getInt("hero_type");

						int matrix_id = troop.getInt("matrix_id");

						int t_decoration  = troop.getInt("t_decoration"); 
						int troop_num     = troop.getInt("troop_num");

						int troop_type = troop.getInt("troop_type"); 
						int troops_lv  = troop.getInt("troops_lv"); 
						int array_id = troop.getInt("array_id"); 

						troopObj.type = troop_type;
						troopObj.count = troop_num;
						// matrix_id counts from 1 and the grid index from 0, so matrix_id 1
						// becomes grid index 0.
						troopObj.i9GridIndex = matrix_id - 1;
						troopObj.t_decoration = t_decoration;
						troopObj.i4Index = array_id;

						leaderObj.heroType = hero_type;
						leaderObj.name = hero_name;
						leaderObj.level = hero_level;
						leaderObj.star = hero_star;
						leaderObj.troopsLevel = troops_lv;

						leadersList.add(leaderObj);
						troopsList.add(troopObj);

					}	
				}
			}

			if (isAtk) {
				data.setAtkTroopsLeaders(leadersList);
				data.setAttackTroops(troopsList);
			} else {
				data.setDefenseTroopsLeaders(leadersList);
				data.setDefenseTroops(troopsList);
			}
		}
	}

	public static class TroopsLeader implements Serializable{
		public int				heroType;
		public int				level;
		public String			name;
		public int				star;
		public int				troopsLevel;
		Troops 					troops;
		/**
		 * Lazily creates an empty linked Troops, so callers and the sort comparator never receive
		 * null.
		 */
		public Troops getTroops(){
			if (null == troops) {
				troops = new Troops();
				troops.setLeader(this);
			}
			return this.troops;
		}
		public void setTroops(Troops troops)
		{
			this.troops = troops;
		}

		/**
		 * Reads a flat array in groups of four: heroType, level, name and star. Leftover elements
		 * are ignored, so a length of 10 gives 2 leaders. troopsLevel is not set by this format.
		 */
		public static List<TroopsLeader> makeTroopsLeaderList(JSONArray array){
			List<TroopsLeader> list = new ArrayList<BattleData.TroopsLeader>();
			try
			{
				int arrayLen = array.length();
				for (int i = 0; i < arrayLen / 4; i++){
					TroopsLeader troopsLeader = new TroopsLeader();
					troopsLeader.heroType		= array.getInt((i * 4));
					troopsLeader.level				= array.getInt((i * 4) + 1);
					troopsLeader.name				= array.getString((i * 4) + 2);
					troopsLeader.star				= array.getInt((i * 4) + 3);
					list.add(troopsLeader);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}
	}


	public static class Troops implements Serializable{
		public int castIronLevel;
		public int type;
		public int count;
		public int dead;
		public int recovery;
		public int i9GridIndex;
		public int i4Index;
		
		public int t_decoration;
		
		private TroopsLeader 	leader;

		/**
		 * Lazily creates a leader named "" that is linked back to this troop.
		 */
		public TroopsLeader getLeader()	{
			if (null == leader) {
				leader 		= new TroopsLeader();
				leader.name = "";
				leader.troops = this;
			}
			return leader;
		}
		public void setLeader(TroopsLeader leader)
		{
			this.leader = leader;
		}
		/**
		 * 解析默认站位的兵数据
		 * @param array
		 * @return
		 */
		public static List<Troops> makeStandTroopList(JSONArray array){
			List<Troops> list = new ArrayList<BattleData.Troops>();
			try
			{
				int arrayLen = array.length();
				for (int i = 0; i < arrayLen / 2; i++){
					Troops troops = new Troops();
					troops.i9GridIndex = i;
					troops.i4Index = i;
					troops.type				= array.getInt((i * 2));
					troops.count			= array.getInt((i * 2) + 1);

					list.add(troops);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}


		/**
		 * 解析战斗中的兵数据
		 * @param array
		 * @return
		 */
		public static List<Troops> makeActiveTroopList(JSONArray array){
			List<Troops> list = new ArrayList<BattleData.Troops>();
			try
			{
				int arrayLen = array.length();
				for (int i = 0; i < arrayLen / 4; i++){
					Troops troops = new Troops();
					troops.type				= array.getInt((i * 4));
					troops.count			= array.getInt((i * 4) + 1);
					troops.dead				= array.getInt((i * 4) + 2);
					troops.recovery			= array.getInt((i * 4) + 3);
					list.add(troops);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}

		@Override
		public String toString(){
			return "troops : [" 
			+ "type:" + type + ","
			+ "count:" + count + ","
			+ "dead:" + dead + ","
			+ "recovery:" + recovery + "," 
			+ "i9GridIndex:" + i9GridIndex + ","
			+ "i4Index:" + i4Index + "]";
		}
	}


	public static class ItemData implements Serializable{
		private int bagItemType;
		private int count;
		public int getBagItemType()
		{
			return bagItemType;
		}
		public void setBagItemType(int bagItemType)
		{
			this.bagItemType = bagItemType;
		}
		public int getCount()
		{
			return count;
		}
		public void setCount(int count)
		{
			this.count = count;
		}

		/**
		 * Each element is [bagItemType, count], and any further values are ignored. A bad element
		 * ends the loop, and the items parsed before it are returned.
		 */
		public static List<ItemData> fromJsonArray(JSONArray array){
			List<ItemData> list = new ArrayList<BattleData.ItemData>();
			try
			{
				int iLength = array.length();
				for (int i = 0; i < iLength; i++){
					ItemData data = new ItemData();
					JSONArray temp = array.getJSONArray(i);
					data.setBagItemType(temp.getInt(0));
					data.setCount(temp.getInt(1));
					list.add(data);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return list;
		}
	}

}
