/*
 * Static helpers that read and update the city state held by the AppData singleton. They build the
 * visible map grid from a server array, work out how many troops or fortifications current stocks
 * allow, deduct costs, apply finished upgrades and training, and turn durations into gold costs.
 * Many of the switches share one integer code space: 0–18 are buildings, 20–23 are resource techs,
 * 31 is the city wall, 32–39 are military techs and 100–107 are soldiers and fortifications.
 * deductResourceFromUpdateOrProduce reads costs at the level currently stored in CityInfoData,
 * while increaseLevel raises that stored level, so a cost read after increaseLevel for the same
 * type uses the next level's row. Smaller helpers map codes to labels and images, measure views on
 * screen, compute gem experience and brighten colors.
 */
package com.lorvorix.empire.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.CpbHelper;
import com.lorvorix.empire.common.dialog.tools.RateAppDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GameDataObserver;
import com.lorvorix.empire.data.GoeMapData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has no fields and every method is static; all state lives in AppData, CityInfoData and
 * the item tables, so each call acts on that shared state at once.
 */
public class FormulaUtil {
	/**
	 * Builds a new 13 by 27 grid of GoeMapData centered on (centerX, centerY), fills the cells
	 * named by the server array, and stores the grid and its center in CityInfoData, replacing the
	 * previous grid.
	 */
	public static void initMap(SFSArray map, int centerX, int centerY){
		// the map grid is 13 x 27 tiles around the center
		GoeMapData maps[][] = new GoeMapData[13][27];
		for(int i=0;i<maps.length;++i){
			for(int j=0;j<maps[i].length;++j){
				maps[i][j] = new GoeMapData();
				// Index 6 in the first dimension and 13 in the second are the center, so every
				// cell starts with the coordinate it stands for; cells with no server entry keep
				// these coordinates and their default fields.
				maps[i][j].setX(i-6+centerX);
				maps[i][j].setY(j-13+centerY);
			}
		}
		// Entries are applied in array order, so if two entries resolve to the same cell, the
		// later one overwrites each field it sets.
		int size = map.size();
		for(int i=0;i<size;++i){
			ISFSObject sfso=map.getSFSObject(i);
			// The entry id is turned into a map point by CommonUtil.mapIdToPoint and shifted into
			// grid indices; with center (100, 200), a point at (103, 195) lands in cell [9][5].
			Point p=CommonUtil.mapIdToPoint(sfso.getInt("id"));
			int offsetX = p.x - centerX + 6;
			int offsetY = p.y - centerY + 13;
			// Entries outside the visible window are logged and skipped rather than throwing; with
			// center x 100, a point at x 107 gives offsetX 13 and is dropped.
			if((offsetX >= 13) || (offsetY >= 27) || (offsetX < 0) || (offsetY < 0)){
				Log.e("", "array index out of bounds: " + "offsetX=" + offsetX + ", offsetY=" + offsetY
						+ ", p.x=" + p.x + ", p.y=" + p.y + ", centerX=" + centerX + ", centerY=" + centerY);
				continue;
			}
			// id, type and level are read for every entry without a presence check.
			maps[offsetX][offsetY].setMapid(sfso.getInt("id"));
			maps[offsetX][offsetY].setMapType(sfso.getInt("type"));
			// Optional keys are copied only when present, so a missing key keeps the GoeMapData
			// default instead of clearing it.
			if(sfso.containsKey("city_be_attacked")){
				maps[offsetX][offsetY].setCityStatus(sfso.getInt("city_be_attacked"));
			}
			maps[offsetX][offsetY].setLevle(sfso.getInt("level"));
			if(sfso.containsKey("occupied")){
				maps[offsetX][offsetY].setOccupied(sfso.getInt("occupied"));
			}
			if(sfso.containsKey("color")){
				maps[offsetX][offsetY].setColor(sfso.getInt("color"));
			}
			if(sfso.containsKey("is_guard")){
				maps[offsetX][offsetY].setGuard(sfso.getInt("is_guard"));
			}
			if(sfso.containsKey("protect"))
				maps[offsetX][offsetY].setProtect(sfso.getInt("protect"));
			if(sfso.containsKey("treasure_map_flag"))
				maps[offsetX][offsetY].setTreasuremapFlag(sfso.getInt("treasure_map_flag"));
			if(sfso.containsKey("mine_cd"))
				maps[offsetX][offsetY].setDig_mine_cd(sfso.getInt("mine_cd"));
			
			// For an in-range entry these coordinates equal the ones set in the first loop,
			// because offsetX + centerX - 6 is p.x again.
			maps[offsetX][offsetY].setX(p.x);
			maps[offsetX][offsetY].setY(p.y);
			
			if (maps[offsetX][offsetY].getMapType() == 8) {
				DebugLog.d("Debug-bz", "initMap--x:" + maps[offsetX][offsetY].getX() + ",y:" + maps[offsetX][offsetY].getY());
			}
			//设置装饰物型号相关数据
			if(sfso.containsKey("decoration_type")){
				maps[offsetX][offsetY].setDecorationType(sfso.getInt("decoration_type"));
			}
		 
		}
		// The grid and its center are stored together; turning a coordinate back into a cell index
		// needs both, with the same offsets of 6 and 13 used above.
		AppData.getInstance().getCityInfo().setMaps(maps);
		AppData.getInstance().getCityInfo().setMapCenterX(centerX);
		AppData.getInstance().getCityInfo().setMapCenterY(centerY);
	} 
	//levle is the current level
	public static int upgradeTime(ArrayList<ItemData> itemList, int levle){
		ItemData currentData = itemList.get(levle);
		return currentData.getTime();
	}
	//get the max soldier count that the user can train
	public static int canDoSoldierCount(int type){
		int canDoSoldier = 0;
		// type is a key into the soldiers table, the 0–7 keys that
		// deductResourceFromUpdateOrProduce uses for codes 100–107, not the 100-based code itself.
		ItemData currentDate1 = (ItemData)AppData.getInstance().getItemList().getSoldiers().get(type) ;
		CityInfoData cityInfo = AppData.getInstance().getCityInfo();
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		// A short resource adds 0, which forces the result to 0. When the unit cost is 0 and the
		// stock positive, the double division gives infinity, which the int cast turns into
		// Integer.MAX_VALUE, so that resource sets no limit.
		if (currentDate1.getWood() <=  cityInfo.getWood()) {
			double dlevel = (cityInfo.getWood() / (double)currentDate1.getWood());
			list.add((int) dlevel);
		} else {
			list.add(0);
		}
		
		if (currentDate1.getIntiron() <=  cityInfo.getIron()) {
			double dlevel = (cityInfo.getIron() / (double) currentDate1.getIntiron());
			list.add((int) dlevel);
		} else {
			list.add(0);
		}
		
		if (currentDate1.getStone() <=  cityInfo.getStone()) {
			double dlevel = (cityInfo.getStone() / (double) currentDate1.getStone());
			list.add((int) dlevel);
		} else {
			list.add(0);
		}
		
		if (currentDate1.getCrop() <=  cityInfo.getCrop()) {
			double dlevel = (cityInfo.getCrop() / (double) currentDate1.getCrop());
			list.add((int) dlevel);
		} else {
			list.add(0);
		}
		
		 
		int remainPerson = currentDate1.getPerson();// 士兵人口数
		// Population is checked only when the unit needs people, which also keeps the integer
		// division away from zero; the list ends with four or five values.
		if (remainPerson != 0) {
			list.add(cityInfo.getFreePerson() / remainPerson);
		}
		// Sorting ascending puts the minimum first; the list holds at least four values, so the
		// size check always passes.
		Collections.sort(list);
		if (list != null && list.size() > 0) {
			canDoSoldier = list.get(0);
		}
		return canDoSoldier;
	}
	/**
	 * Returns the room left in the barracks, capacity at the current barracks level minus current
	 * troops, capped by free population. Example: capacity 500, troops 420 and 50 free give
	 * min(80, 50) = 50. When troops exceed capacity the result is negative.
	 */
	public static int getCanDoSoldierMax() {
		int freePopulation = AppData.getInstance().getCityInfo().getFreePerson();
		// The row is chosen by the stored barracks level, so the cap changes only after
		// increaseLevel raises that level with code 17.
		int level = AppData.getInstance().getCityInfo().getBarracksLv();
		Map<Integer, ItemData> map = new HashMap<Integer, ItemData>();
		// The HashMap created on the line above is discarded; the barracks table keyed by level is
		// used directly.
		map = AppData.getInstance().getItemList().getBarracks();
		ItemData currentDate1 = (ItemData)map.get(level) ;
		int maxCount = currentDate1.getCapacity();
		int troops = AppData.getInstance().getCityInfo().getTroop();
		int canDoTroops = maxCount - troops;
		if (freePopulation >= canDoTroops) {
			return canDoTroops;
		}
		return freePopulation;
	}
	/**
	 * Returns how many more fortifications fit: city wall capacity at the current wall level minus
	 * fortifications already built, with no population cap and no floor at zero.
	 */
	public static int getCanDoWallFortsMax() {
		int level = AppData.getInstance().getCityInfo().getCitywall();
		Map<Integer, ItemData> map = new HashMap<Integer, ItemData>();
		map = AppData.getInstance().getItemList().getCitywalls();
		ItemData currentDate1 = (ItemData)map.get(level) ;
		int maxCount = currentDate1.getCapacity();
		int troops = AppData.getInstance().getCityInfo().getFacilityCount();
		return maxCount - troops;
	}
	public static boolean checkSoldierMax(int count) {
		return true;
	}
	/**
	 * True when held gold covers coin; an exact match counts as enough, so 30 gold against a cost
	 * of 30 gives true.
	 */
	public static boolean isPointsEnough(int coin){
		int playerCoin = AppData.getInstance().getCityInfo().getGold();
		int temp = playerCoin - coin;
		return temp >= 0;
	}
	/**
	 * Maps 0–5 to the letters S, A, B, C, D and E; any other value, negatives included, also gives
	 * E.
	 */
	public static String addVlue(int type){
		String value = "";
		switch (type) {
		case 0:
			value = "S";
			break;
		case 1:
			value = "A";
			break;
		case 2:
			value = "B";
			break;
		case 3:
			value = "C";
			break;
		case 4:
			value = "D";
			break;
		case 5:
			value = "E";
			break;
		default:
			value = "E";
			break;
		}
		return value;
	}
	/**
	 * Turns a status code 0–4 into its localized label; an unknown code falls back to the idle
	 * label because id starts as hs_idle.
	 */
	public static String getHrStatusStr(int hrStatus) {
		int id = R.string.hs_idle;
		switch (hrStatus) {
		case 0:
			id = R.string.hs_idle;
			break;
		case 1:
			id = R.string.hs_citywall;
			break;
		case 2:
			id = R.string.hs_movement;
			break;
		case 3:
			id = R.string.hs_hunt;
			break;
		case 4:
			id = R.string.hs_occupy;
			break;
		default:
			break;
		}
		
		return CommonUtil.getStringName(id);
	}
	/**
	 * Returns a drawable for codes 1–4 and -1 for idle (0) and unknown codes, so a caller gets -1
	 * rather than an image when there is nothing to show.
	 */
	public static int getHrStatusImgId(int hrStatus) {
		int id = -1;
		switch (hrStatus) {
		case 1:
			id = R.drawable.hs_citywall;
			break;
		case 2:
			id = R.drawable.hs_movement;
			break;
		case 3:
			id = R.drawable.hs_hunt;
			break;
		case 4:
			id = R.drawable.hs_occupy;
			break;
		default:
			break;
		}
		
		return id;
	}
	/**
	 * here not consider resource limitation
	 * 
	 * @param type
	 * @param count
	 * 
	 */
	public static void deductResourceFromUpdateOrProduce (int type, int count) {
        // When TickManager already has a tick for this type the method returns before touching any
        // balance; otherwise count is raised to at least 1, so 0 or a negative count is charged as
        // one unit.
        if (!TickManager.getInstance().isExistTick(type)) { // the building's upgrade operation is not happen
            if (count <= 1) {
                count = 1;
            }
        } else {
            // has the upgrade operation
            return;
        }
        // levle and map are overwritten by every case that does not return or throw, so the
        // defaults never reach the cost lookups.
        int levle = 0;
        // Buildings with four slots share one cost table but read their own slot's level; type 6,
        // for example, uses the second lumber mill's level in the lumber mill table.
        Map<Integer, ItemData> map = new HashMap<Integer, ItemData>();
        switch (type) {
        case 0:
            levle = AppData.getInstance().getCityInfo().getCityHall();
            map = AppData.getInstance().getItemList().getCityhalls();
            break;
        case 1:
            levle = AppData.getInstance().getCityInfo().getCropland1Lv();
            map = AppData.getInstance().getItemList().getCroplands();
            break;
        case 2:
            levle = AppData.getInstance().getCityInfo().getCropland2Lv();
            map = AppData.getInstance().getItemList().getCroplands();
            break;
        case 3:
            levle = AppData.getInstance().getCityInfo().getCropland3Lv();
            map = AppData.getInstance().getItemList().getCroplands();
            break;
        case 4:
            levle = AppData.getInstance().getCityInfo().getCropland4Lv();
            map = AppData.getInstance().getItemList().getCroplands();
            break;
        case 5:
            levle = AppData.getInstance().getCityInfo().getLumberMill1Lv();
            map = AppData.getInstance().getItemList().getLumbermills();
            break;
        case 6:
            levle = AppData.getInstance().getCityInfo().getLumberMill2Lv();
            map = AppData.getInstance().getItemList().getLumbermills();
            break;
        case 7:
            levle = AppData.getInstance().getCityInfo().getLumberMill3Lv();
            map = AppData.getInstance().getItemList().getLumbermills();
            break;
        case 8:
            levle = AppData.getInstance().getCityInfo().getLumberMill4Lv();
            map = AppData.getInstance().getItemList().getLumbermills();
            break;
        case 9:
            levle = AppData.getInstance().getCityInfo().getIronMine1Lv();
            map = AppData.getInstance().getItemList().getIronmines();
            break;
        case 10:
            levle = AppData.getInstance().getCityInfo().getIronMine2Lv();
            map = AppData.getInstance().getItemList().getIronmines();
            break;
        case 11:
            levle = AppData.getInstance().getCityInfo().getIronMine3Lv();
            map = AppData.getInstance().getItemList().getIronmines();
            break;
        case 12:
            levle = AppData.getInstance().getCityInfo().getIronMine4Lv();
            map = AppData.getInstance().getItemList().getIronmines();
            break;
        case 13:
            levle = AppData.getInstance().getCityInfo().getStoneMine1Lv();
            map = AppData.getInstance().getItemList().getStonemines();
            break;
        case 14:
            levle = AppData.getInstance().getCityInfo().getStoneMine2Lv();
            map = AppData.getInstance().getItemList().getStonemines();
            break;
        case 15:
            levle = AppData.getInstance().getCityInfo().getStoneMine3Lv();
            map = AppData.getInstance().getItemList().getStonemines();
            break;
        case 16:
            levle = AppData.getInstance().getCityInfo().getStoneMine4Lv();
            map = AppData.getInstance().getItemList().getStonemines();
            break;
        case 17:
            levle = AppData.getInstance().getCityInfo().getBarracksLv();
            map = AppData.getInstance().getItemList().getBarracks();
            break;
        case 18:
            levle = AppData.getInstance().getCityInfo().getWarehouse();
            map = AppData.getInstance().getItemList().getWarehouses();
            break;
        case 20:
            levle = AppData.getInstance().getCityInfo().getWoodCuttingLv();
            // Tech tables come from the tech center map by name and are cast to a level-keyed map.
            map = (Map<Integer, ItemData>) AppData.getInstance().getItemList().getTechCenterMap().get("wood_cutting");
            break;
        case 21:
            levle = AppData.getInstance().getCityInfo().getDiggingLv();
            map = (Map<Integer, ItemData>) AppData.getInstance().getItemList().getTechCenterMap().get("digging");
            break;
        case 22:
            levle = AppData.getInstance().getCityInfo().getSmeltingLv();
            map = (Map<Integer, ItemData>) AppData.getInstance().getItemList().getTechCenterMap().get("smelting");
            break;
        case 23:
            levle = AppData.getInstance().getCityInfo().getPlantingLv();
            map = (Map<Integer, ItemData>) AppData.getInstance().getItemList().getTechCenterMap().get("planting");
            break;
        case 31:
            levle = AppData.getInstance().getCityInfo().getCitywall();
            map = AppData.getInstance().getItemList().getCitywalls();
            break;
            
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            // military techs are not deducted here
            return;
        // Codes 100–107 use a fixed key 0–7 into the soldiers table instead of a stored level, so
        // levle here is a row key.
        case 100:
            levle = 0;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 101:
            levle = 1;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 102:
            levle = 2;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 103:
            levle = 3;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 104:
            levle = 4;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 105:
            levle = 5;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 106:
            levle = 6;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        case 107:
            levle = 7;
            map = AppData.getInstance().getItemList().getSoldiers();
            break;
        // Codes without a case, such as 19 and 24–30, throw IllegalArgumentException.
        default:
            throw new IllegalArgumentException("method deductResourceFromUpdateOrProduce can not deal with type : " + type);
        }

        double wood = 0;
        double iron = 0;
        double crop = 0;
        double money = 0;
        double stone = 0;
        int remainPerson = 0;
        // All balances are read once before any write, so each new value is the old balance minus
        // its cost.
        remainPerson = AppData.getInstance().getCityInfo().getFreePerson();
        wood = AppData.getInstance().getCityInfo().getWood();
        iron = AppData.getInstance().getCityInfo().getIron();
        crop = AppData.getInstance().getCityInfo().getCrop();
        money = AppData.getInstance().getCityInfo().getMoney();
        stone = AppData.getInstance().getCityInfo().getStone();
        // Costs scale linearly with count: a row asking 200 wood with count 5 takes 1000 wood.
        int needWood = map.get(levle).getWood() * count;
        int needIron = map.get(levle).getIntiron() * count;
        int needCrop = map.get(levle).getCrop() * count;
        int needMoney = map.get(levle).getMoney() * count;
        int needStone = map.get(levle).getStone() * count;
        int needPerson = 0;
        // People taken depend on the code: 100–103 take one person per unit, techs 20–23 take
        // none, 104–107 take the row's person value once whatever the count, and buildings take
        // the difference between the next level's person value and the current one, times count.
        if (type == 100 || type == 101 || type == 102 || type == 103) {
            needPerson = count;
        } else if (type >= 20 && type <= 30) {
            needPerson = 0; // researching techs cost no population
        } else {
            if (type == 104 || type == 105 || type == 107 || type == 106) // 城防士兵需要减除的人口
            {
                needPerson = map.get(levle).getPerson();
            } else {
                // Example: a city hall row with 10 people at level 3 and 14 at level 4 takes 4
                // free people; this lookup needs a row for levle + 1 in the table.
                needPerson = (map.get(levle + 1).getPerson() - map.get(levle).getPerson()) * count;
            }
        }

        wood = wood - needWood;
        iron = iron - needIron;
        crop = crop - needCrop;
        // Free population drops and total population rises by the same needPerson, so the people
        // are moved rather than removed.
        remainPerson = remainPerson - needPerson;
        AppData.getInstance().getCityInfo().setWood(wood);
        AppData.getInstance().getCityInfo().setIron(iron);
        AppData.getInstance().getCityInfo().setCrop(crop);
        AppData.getInstance().getCityInfo().setFreePerson(remainPerson);
        double population = AppData.getInstance().getCityInfo().getPopulation();
        AppData.getInstance().getCityInfo().setPopulation(population + needPerson);
        AppData.getInstance().getCityInfo().setStone(stone - needStone);
        AppData.getInstance().getCityInfo().setMoney(money - needMoney);
    }

    /**
     * 用给定数据更新资源
     * 
     * @param data
     */
    public static void doRefreshRes(SFSObject data) {
        double wood = data.getDouble("wood");
        AppData.getInstance().getCityInfo().setWood(wood);
        double stone = data.getDouble("stone");
        AppData.getInstance().getCityInfo().setStone(stone);
        double iron = data.getDouble("iron");
        AppData.getInstance().getCityInfo().setIron(iron);
        double crop = data.getDouble("crop");
        AppData.getInstance().getCityInfo().setCrop(crop);
        int free = data.getDouble("free").intValue();
        AppData.getInstance().getCityInfo().setFreePerson(free);
        double money = data.getDouble("money");
        AppData.getInstance().getCityInfo().setMoney(money);
        int gold = data.getInt("gold");
        AppData.getInstance().getCityInfo().setGold(gold);
    }

    /**
     * 把科技列表转换成按等级索引的表
     * 
     * @param list
     * @return Map<Integer, ItemData>
     */
    private static Map<Integer, ItemData> transferTechList(List<ItemData> list) {
        Map<Integer, ItemData> map = new HashMap<Integer, ItemData>();
        for (ItemData item : list) {
            map.put(item.getLevel(), item);
        }

        return map;
    }

    /**
     * Applies a finished upgrade or training batch for type: optionally charges gold, raises the
     * stored level or unit count, shows a toast and notifies GameDataObserver with the key of the
     * affected building or tech. count is read only by codes 100–107.
     */
    public static void increaseLevel(int type, int gold, int count) {
        CityInfoData cityInfo = AppData.getInstance().getCityInfo();
        // 金币够否
        if(gold > 0){
	        int holdingGold = cityInfo.getGold();
	        int remain = holdingGold - gold;
	        if (remain < 0) {
	            return;
	        } else {
	            cityInfo.setGold(remain);
	        }
        }
        int nexNum;
        int wordsID;
        int argsID;
        switch (type) {
        // City hall: the level rises, the tip and the msg_cityhall_upgraded notification go out,
        // and then the new level's row supplies the population cap and growth rate.
        case 0: {
            nexNum = cityInfo.getCityHall();
            nexNum = nexNum + 1;
            cityInfo.setCityHall(nexNum);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.city_hall_text;
            showUpgradeCompletedTips(cityInfo.getCityHall(), argsID, wordsID);
            NotificationCenter.sharedNotifCenter().postNotification("msg_cityhall_upgraded", null);
            // The row is looked up by nexNum, the level just reached, so the table needs a row for
            // that level.
            ItemData itemData = AppData.getInstance().getItemList().getCityhalls().get(nexNum);
            int pCap = itemData.getCapacity();
            int rate = itemData.getRate();
            // When the A/B flag equals first_play_time_change1_A, the rate gains 10 and at levels
            // 1 and 2 the fixed caps below replace the table's capacity.
            boolean isAbTest = "first_play_time_change1_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag());
            if (isAbTest) {
            	rate += 10;
            	if (nexNum == 1)
            		pCap = 320;
            	else if (nexNum == 2)
            		pCap = 340;
            }
            cityInfo.setMax_population(pCap);
            cityInfo.setRatePerson(rate);
			RateAppDialog.checkIsNeedPopRateDlg();
			// CpbHelper is called with 25 on every city hall upgrade from level 10 upward, not
			// just the first one.
			if (nexNum >= 10) {
				CpbHelper.onCompleted_AchieveTask_CPB(25);
			}
            GameDataObserver.getInstance().observerData("main_building", null);
            break;
        }
        case 1:
            // Resource buildings 1–16 each track their own slot; the four-argument tip adds the
            // slot number to the name, so type 2 shows the corn name followed by .2.
            cityInfo.setCropland1Lv(cityInfo.getCropland1Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.corn_text;
            showUpgradeCompletedTips(cityInfo.getCropland1Lv(), argsID, wordsID, 1);
            GameDataObserver.getInstance().observerData("crop_land", null);
            break;
        case 2:
            cityInfo.setCropland2Lv(cityInfo.getCropland2Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.corn_text;
            showUpgradeCompletedTips(cityInfo.getCropland2Lv(), argsID, wordsID, 2);
            GameDataObserver.getInstance().observerData("crop_land", null);
            break;
        case 3:
            cityInfo.setCropland3Lv(cityInfo.getCropland3Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.corn_text;
            showUpgradeCompletedTips(cityInfo.getCropland3Lv(), argsID, wordsID, 3);
            GameDataObserver.getInstance().observerData("crop_land", null);
            break;
        case 4:
            cityInfo.setCropland4Lv(cityInfo.getCropland4Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.corn_text;
            showUpgradeCompletedTips(cityInfo.getCropland4Lv(), argsID, wordsID, 4);
            GameDataObserver.getInstance().observerData("crop_land", null);
            break;
        case 5:
            cityInfo.setLumberMill1Lv(cityInfo.getLumberMill1Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.wood_field_text;
            showUpgradeCompletedTips(cityInfo.getLumberMill1Lv(), argsID, wordsID, 1);
            GameDataObserver.getInstance().observerData("lumber_mill", null);
            break;
        case 6:
            cityInfo.setLumberMill2Lv(cityInfo.getLumberMill2Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.wood_field_text;
            showUpgradeCompletedTips(cityInfo.getLumberMill2Lv(), argsID, wordsID, 2);
            GameDataObserver.getInstance().observerData("lumber_mill", null);
            break;
        case 7:
            cityInfo.setLumberMill3Lv(cityInfo.getLumberMill3Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.wood_field_text;
            showUpgradeCompletedTips(cityInfo.getLumberMill3Lv(), argsID, wordsID, 3);
            GameDataObserver.getInstance().observerData("lumber_mill", null);
            break;
        case 8:
            cityInfo.setLumberMill4Lv(cityInfo.getLumberMill4Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.wood_field_text;
            showUpgradeCompletedTips(cityInfo.getLumberMill4Lv(), argsID, wordsID, 4);
            GameDataObserver.getInstance().observerData("lumber_mill", null);
            break;
        case 9:
            cityInfo.setIronMine1Lv(cityInfo.getIronMine1Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.iron_mines_text;
            showUpgradeCompletedTips(cityInfo.getIronMine1Lv(), argsID, wordsID, 1);
            GameDataObserver.getInstance().observerData("iron_mine", null);
            break;
        case 10:
            cityInfo.setIronMine2Lv(cityInfo.getIronMine2Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.iron_mines_text;
            showUpgradeCompletedTips(cityInfo.getIronMine2Lv(), argsID, wordsID, 2);
            GameDataObserver.getInstance().observerData("iron_mine", null);
            break;
        case 11:
            cityInfo.setIronMine3Lv(cityInfo.getIronMine3Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.iron_mines_text;
            showUpgradeCompletedTips(cityInfo.getIronMine3Lv(), argsID, wordsID, 3);
            GameDataObserver.getInstance().observerData("iron_mine", null);
            break;
        case 12:
            cityInfo.setIronMine4Lv(cityInfo.getIronMine4Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.iron_mines_text;
            showUpgradeCompletedTips(cityInfo.getIronMine4Lv(), argsID, wordsID, 4);
            GameDataObserver.getInstance().observerData("iron_mine", null);
            break;
        case 13:
            cityInfo.setStoneMine1Lv(cityInfo.getStoneMine1Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.stone_mines_text;
            showUpgradeCompletedTips(cityInfo.getStoneMine1Lv(), argsID, wordsID, 1);
            GameDataObserver.getInstance().observerData("stone_mine", null);
            break;
        case 14:
            cityInfo.setStoneMine2Lv(cityInfo.getStoneMine2Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.stone_mines_text;
            showUpgradeCompletedTips(cityInfo.getStoneMine2Lv(), argsID, wordsID, 2);
            GameDataObserver.getInstance().observerData("stone_mine", null);
            break;
        case 15:
            cityInfo.setStoneMine3Lv(cityInfo.getStoneMine3Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.stone_mines_text;
            showUpgradeCompletedTips(cityInfo.getStoneMine3Lv(), argsID, wordsID, 3);
            GameDataObserver.getInstance().observerData("stone_mine", null);
            break;
        case 16:
            cityInfo.setStoneMine4Lv(cityInfo.getStoneMine4Lv() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.stone_mines_text;
            showUpgradeCompletedTips(cityInfo.getStoneMine4Lv(), argsID, wordsID, 4);
            GameDataObserver.getInstance().observerData("stone_mine", null);
            break;
        case 17:
            nexNum = cityInfo.getBarracksLv();
            nexNum = nexNum + 1;
            AppData.getInstance().getItemList().getBarracks().get(nexNum).getCapacity();
            cityInfo.setBarracksLv(nexNum);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.barracks_text;
            showUpgradeCompletedTips(nexNum, argsID, wordsID);
            GameDataObserver.getInstance().observerData("barracks", null);
            break;
        case 18:
            // Warehouse: the new level's capacity becomes the storage maximum; under the same A/B
            // flag levels 1 and 2 use the fixed caps below.
            nexNum = cityInfo.getWarehouse();
            nexNum = nexNum + 1;
            ItemData itemData = AppData.getInstance().getItemList().getWarehouses().get(nexNum);
            int cap = itemData.getCapacity();
			boolean isAbTest1 = "first_play_time_change1_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag());
			if (isAbTest1) {
				if (nexNum == 1)
					cap = 7900;
				else if (nexNum == 2)
					cap = 8000;
			}
            // The level is stored before the tip reads it back, so the toast shows the new level.
            cityInfo.setWarehouse(nexNum);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.warehouse_text;
            showUpgradeCompletedTips(cityInfo.getWarehouse(), argsID, wordsID);
            cityInfo.setMaxStore(cap);
            GameDataObserver.getInstance().observerData("warehouse", null);
            break;
        case 20:
            // Resource techs notify the observer before showing the tip, the reverse of the
            // building cases.
            cityInfo.setWoodCuttingLv(cityInfo.getWoodCuttingLv() + 1);
            GameDataObserver.getInstance().observerData("wood_cutting", null);

            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.tech_wood_text;
            showUpgradeCompletedTips(cityInfo.getWoodCuttingLv(), argsID, wordsID);
            break;
        case 21:
            cityInfo.setDigging(cityInfo.getDiggingLv() + 1);
            GameDataObserver.getInstance().observerData("digging", null);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.tech_stone_text;
            showUpgradeCompletedTips(cityInfo.getDiggingLv(), argsID, wordsID);
            break;
        case 22:
            cityInfo.setSmeltingLv(cityInfo.getSmeltingLv() + 1);
            GameDataObserver.getInstance().observerData("smelting", null);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.tech_iron_text;
            showUpgradeCompletedTips(cityInfo.getSmeltingLv(), argsID, wordsID);
            break;
        case 23:
            cityInfo.setPlanting(cityInfo.getPlantingLv() + 1);
            GameDataObserver.getInstance().observerData("planting", null);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.tech_crop_text;
            showUpgradeCompletedTips(cityInfo.getPlantingLv(), argsID, wordsID);
            break;
        case 31:
            cityInfo.setCitywall(cityInfo.getCitywall() + 1);
            wordsID = R.string.basic_building_upgrade_completed_tip;
            argsID = R.string.walls_text;
            showUpgradeCompletedTips(cityInfo.getCitywall(), argsID, wordsID);
            GameDataObserver.getInstance().observerData("citywall", null);
            break;

        // Military techs 32–39 change only their level and notify the observer, with no toast;
        // 36–39 reuse the observer keys of 32–35 for the same troop kind.
        case 32:
            cityInfo.setTroopCastIron_InfantryLv(cityInfo.getTroopCastIron_InfantryLv() + 1);
            GameDataObserver.getInstance().observerData("ci_infantry", null);
            break;
        case 33:
            cityInfo.setTroopCastIron_CavalryLv(cityInfo.getTroopCastIron_CavalryLv() + 1);
            GameDataObserver.getInstance().observerData("ci_cavalry", null);
            break;
        case 34:
            cityInfo.setTroopCastIron_Archerlv(cityInfo.getTroopCastIron_ArcherLv() + 1);
            GameDataObserver.getInstance().observerData("ci_archer", null);
            break;
        case 35:
            cityInfo.setTroopCastIron_CatapultLv(cityInfo.getTroopCastIron_CatapultLv() + 1);
            GameDataObserver.getInstance().observerData("ci_catapult", null);
            break;
        case 36:
            cityInfo.setTroopCritHit_InfantryLv(cityInfo.getTroopCritHit_InfantryLv() + 1);
            GameDataObserver.getInstance().observerData("ci_infantry", null);
            break;
        case 37:
            cityInfo.setTroopCritHit_CavalryLv(cityInfo.getTroopCritHit_CavalryLv() + 1);
            GameDataObserver.getInstance().observerData("ci_cavalry", null);
            break;
        case 38:
            cityInfo.setTroopCritHit_Archerlv(cityInfo.getTroopCritHit_ArcherLv() + 1);
            GameDataObserver.getInstance().observerData("ci_archer", null);
            break;
        case 39:
            cityInfo.setTroopCritHit_CatapultLv(cityInfo.getTroopCritHit_CatapultLv() + 1);
            GameDataObserver.getInstance().observerData("ci_catapult", null);
            break;
        // Trained soldiers raise the per-kind count and the troop total by count and take count
        // off the training total, then show a toast ending in +count.
        case 100:
            cityInfo.setInfantryNum(cityInfo.getInfantryNum() + count);
            cityInfo.addTroop(count);
            cityInfo.decreaseTrainingTroops(count);
            wordsID = R.string.barrack_train_completed_tip;
            argsID = R.string.soldier_1;
            showSoldierTrainComplete(count, argsID, wordsID);
            break;
        case 101:
            cityInfo.setCavalryNum(cityInfo.getCavalryNum() + count);
            cityInfo.addTroop(count);
            cityInfo.decreaseTrainingTroops(count);
            wordsID = R.string.barrack_train_completed_tip;
            argsID = R.string.soldier_2;
            showSoldierTrainComplete(count, argsID, wordsID);
            break;
        case 102:
            cityInfo.setArcherNum(cityInfo.getArcherNum() + count);
            cityInfo.addTroop(count);
            cityInfo.decreaseTrainingTroops(count);
            wordsID = R.string.barrack_train_completed_tip;
            argsID = R.string.soldier_3;
            showSoldierTrainComplete(count, argsID, wordsID);
            break;
        case 103:
            cityInfo.setCatapultNum(cityInfo.getCatapultNum() + count);
            cityInfo.addTroop(count);
            cityInfo.decreaseTrainingTroops(count);
            wordsID = R.string.barrack_train_completed_tip;
            argsID = R.string.soldier_4;
            showSoldierTrainComplete(count, argsID, wordsID);
            break;
        // Fortifications raise the per-type facility count, keyed by the 100-based code, by count;
        // their toast names the facility without the count.
        case 104:
            cityInfo.setFacilityByType(104, cityInfo.getFacilityCount(104) + count);
            wordsID = R.string.fortification_train_completed_tip;
            argsID = R.string.facility_1;
            showWallFortsCompletedTips(wordsID, argsID);
            break;
        case 105:
            cityInfo.setFacilityByType(105, cityInfo.getFacilityCount(105) + count);
            wordsID = R.string.fortification_train_completed_tip;
            argsID = R.string.facility_2;
            showWallFortsCompletedTips(wordsID, argsID);
            break;
        case 106:
            cityInfo.setFacilityByType(106, cityInfo.getFacilityCount(106) + count);
            wordsID = R.string.fortification_train_completed_tip;
            argsID = R.string.facility_3;
            showWallFortsCompletedTips(wordsID, argsID);
            break;
        case 107:
            cityInfo.setFacilityByType(107, cityInfo.getFacilityCount(107) + count);
            wordsID = R.string.fortification_train_completed_tip;
            argsID = R.string.facility_4;
            showWallFortsCompletedTips(wordsID, argsID);
            break;
        // Codes without a case, such as 19 and 24–30, reach this branch and only log a warning.
        default:
            Log.w("FormulaUtil", "un catch the case : " + type);
        }
    }

    /**
     * 军队训练完成提示
     * 
     * @param count
     *          - 军队数量
     * @param argsID
     *          - 军队名称参数的资源Id
     * @param wordsID
     *          - 军队训练成功文本的Id
     */
    private static void showSoldierTrainComplete(int count, int argsID, int wordsID) {
        String args = CommonUtil.getStringName(argsID);
        String result = CommonUtil.getStringName(wordsID, args) + "+" + count;
        DialogUtil.showToast(result);
    }

    /**
     * 显示升级完成的提示
     * 
     * @param levle
     *          - grade
     * @param alterStringId
     *          - building string id
     * @param alterTextId
     *          - upgrade tip string id
     */
    private static void showUpgradeCompletedTips(int levle, int alterStringId, int alterTextId) {
        // The level is passed as the first format argument and the building name as the second, so
        // the string resource receives them in that order.
        String name = CommonUtil.getStringName(alterStringId);
        String alert = CommonUtil.getStringName(alterTextId, Integer.valueOf(levle), name);
        DialogUtil.showToast(alert);
    }

    /**
     * Same as the three-argument form, except that the name gets a dot and the slot number, so
     * slot 3 gives the name followed by .3.
     */
    private static void showUpgradeCompletedTips(int levle, int alterStringId, int alterTextId, int no) {
        String name = CommonUtil.getStringName(alterStringId) + "." + no;
        String alert = CommonUtil.getStringName(alterTextId, Integer.valueOf(levle), name);
        DialogUtil.showToast(alert);
    }

    /**
     * 显示城防完成提示
     * 
     * @param wordsID
     *          - 城防训练完成强调语的资源ID
     * @param argsID
     *          - 城防名称的资源ID
     */
    private static void showWallFortsCompletedTips(int wordsID, int argsID) {
        String args = CommonUtil.getStringName(argsID);
        String result = CommonUtil.getStringName(wordsID, args);
        DialogUtil.showToast(result);
    }

    /**
     * 获取兵种个数
     * 
     * @param type
     * @return int
     */
    public static int getSoidlerCount(int type) {
        int count = 0;
        switch (type) {
        case 0:
        case 100:
            count = AppData.getInstance().getCityInfo().getInfantryNum();
            break;
        case 1:
        case 101:
            count = AppData.getInstance().getCityInfo().getCavalryNum();
            break;
        case 2:
        case 102:
            count = AppData.getInstance().getCityInfo().getArcherNum();
            break;
        case 3:
        case 103:
            count = AppData.getInstance().getCityInfo().getCatapultNum();
            break;
        case 104:
        case 105:
        case 106:
        case 107:
        case 4:
        case 5:
        case 6:
        case 7:
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * 获取城防数量
     * 
     * @param type
     * @return int
     */
    public static int getFacilityCount(int type) {
        // Delegates to CityInfoData, which takes the 100-based fortification code as increaseLevel
        // does.
        return AppData.getInstance().getCityInfo().getFacilityCount(type);
    }

    /**
     * 更新兵种个数
     * 
     * @param type
     * @param increaseCount
     *          - 增加的兵种数量
     */
    public static void increateSoldierCount(int type, int increaseCount) {
        // Adds increaseCount to a soldier kind and shows the training toast; unlike increaseLevel
        // with codes 100–103, it leaves the troop total and the training total unchanged. The new
        // total is computed before the switch, so fortification codes compute 0 plus the increase
        // and then change nothing.
        int result = getSoidlerCount(type) + increaseCount;
        int wordsID = R.string.barrack_train_completed_tip;
        int argsID;
        switch (type) {
        case 0:
        case 100:
            argsID = R.string.soldier_1;
            showSoldierTrainComplete(increaseCount, argsID, wordsID);
            AppData.getInstance().getCityInfo().setInfantryNum(result);
            break;
        case 1:
        case 101:
            argsID = R.string.soldier_2;
            showSoldierTrainComplete(increaseCount, argsID, wordsID);
            AppData.getInstance().getCityInfo().setCavalryNum(result);
            break;
        case 2:
        case 102:
            argsID = R.string.soldier_3;
            showSoldierTrainComplete(increaseCount, argsID, wordsID);
            AppData.getInstance().getCityInfo().setArcherNum(result);
            break;
        case 3:
        case 103:
            argsID = R.string.soldier_4;
            showSoldierTrainComplete(increaseCount, argsID, wordsID);
            AppData.getInstance().getCityInfo().setCatapultNum(result);
            break;
        // Fortification codes pair 5 with 106 and 6 with 105 and, like 4/104 and 7/107, do nothing
        // here.
        case 4:
        case 104:
            break;
        case 5:
        case 106:
            break;
        case 6:
        case 105:
            break;
        case 7:
        case 107:
            break;
        default:
            break;
        }
    }

    /**
     * 根据升级时间计算需要的金币数量（时间单位为：秒）
     * 
     * @param time
     * @return int
     */
    public static int updatedCoin(int time) {
        int coin = 0;
        if (AppData.getInstance().getSwitchData().getDesign_data_version() == 3) {
            coin = coinForTime(time);
        } else {
            // Seconds become time / 60 + 1 minutes with integer division, so 0 s counts as 1
            // minute and 600 s as 11; each tier then divides the minutes by 10 with integer
            // division before multiplying.
            time = time / 60 + 1;
            // Examples: 600 s gives 11 minutes and 1 * 3 + 1 = 4 coins, 7200 s gives 121 and 12 *
            // 2.5 + 1 = 31, 18000 s gives 301 and 61, and 60000 s gives 1001 and 101. Minute 30
            // costs 10 but minute 31 costs 8. A time of -60 s or less gives 0 minutes or fewer and
            // 0 coins.
            if (time > 0 && time <= 30) {
                coin = time / 10 * 3 + 1;
            } else if (time > 30 && time <= 240) {
                coin = (int) (time / 10 * 2.5 + 1);
            } else if (time > 240 && time <= 720) {
                coin = time / 10 * 2 + 1;
            } else if (time > 720) {
                coin = time / 10 + 1;
            }
        }
        return coin;
    }

    /**
     * 新金币缩时费用计算公式
     * 
     * @param time
     * @return int
     */
    public static int coinForTime(int time) {
        time = (int) Math.ceil((float) time / 60f);
        int coin = time;
        // Each band divides the minutes past its start by a larger step: 45 minutes give 30 / 3 +
        // 15 = 25, 120 give 60 / 6 + 30 = 40, 300 give 45 + 150 / 7.5 = 65, 600 give (int) (99 +
        // 12.5) = 111, and 1440 give 540 / 12 + 142 = 187. At 479 minutes the result is 88 and at
        // 480 it is 99.
        if (time > 15) {
            if (time < 60) {
                coin = (time - 15) / 3 + 15;
            } else if (time < 150) {
                coin = (time - 60) / 6 + 30;
            } else if (time < 480) {
                coin = (int) (45 + (time - 150) / 7.5);
            } else if (time < 900) {
                coin = (int) (99 + (time - 480) / 9.6);
            } else {
                coin = (time - 900) / 12 + 142;
            }
        }

        return coin;
    }

    /**
     * 两个tile间的距离
     * 
     * @param srcX
     * @param srcY
     * @param desX
     * @param desY
     * @return float
     */
    public static float getTileDistance(int srcX, int srcY, int desX, int desY) {
        return (float) Math.sqrt(Math.pow(srcX - desX, 2) + Math.pow(srcY - desY, 2));
    }

    public static void dispatchTechCenterData() {
    }

    /**
     * 判断app是否在前台
     * 
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isForeground = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn) {
            // 代表手机亮屏
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null) {
                return isForeground;
            }

            // The loop stops at the first matching foreground process; a matching process with any
            // other importance is passed over and the search goes on.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                        break;
                    }
                }
            }
        }

        return isForeground;
    }

    /**
     * 获取通知提示文字
     * 
     * @return String
     */
    public static String getNotificationText(Context context, int type) {
        String text = "";

        switch (type) {
        case 0:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.city_hall_text), "");
            break;
        case 1:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.corn_text), "1");
            break;
        case 2:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.corn_text), "2");
            break;
        case 3:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.corn_text), "3");
            break;
        case 4:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.corn_text), "4");
            break;
        case 5:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.wood_field_text), "1");
            break;
        case 6:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.wood_field_text), "2");
            break;
        case 7:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.wood_field_text), "3");
            break;
        case 8:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.wood_field_text), "4");
            break;
        case 9:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.iron_mines_text), "1");
            break;
        case 10:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.iron_mines_text), "2");
            break;
        case 11:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.iron_mines_text), "3");
            break;
        case 12:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.iron_mines_text), "4");
            break;
        case 13:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.stone_mines_text), "1");
            break;
        case 14:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.stone_mines_text), "2");
            break;
        case 15:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.stone_mines_text), "3");
            break;
        case 16:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.stone_mines_text), "4");
            break;
        case 17:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.barracks_text), "");
            break;
        case 18:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.warehouse_text), "");
            break;
        case 20:
            text = context.getString(R.string.notification_tech_upgrade, context.getString(R.string.tech_wood_text));
            break;
        case 21:
            text = context.getString(R.string.notification_tech_upgrade, context.getString(R.string.tech_stone_text));
            break;
        case 22:
            text = context.getString(R.string.notification_tech_upgrade, context.getString(R.string.tech_iron_text));
            break;
        case 23:
            text = context.getString(R.string.notification_tech_upgrade, context.getString(R.string.tech_crop_text));
            break;
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            text = "";
            break;
        case 31:
            text = context.getString(R.string.notification_building_upgrade, context.getString(R.string.walls_text), "");
            break;
        case 100:
            text = context.getString(R.string.notification_training, context.getString(R.string.soldier_1));
            break;
        case 101:
            text = context.getString(R.string.notification_training, context.getString(R.string.soldier_2));
            break;
        case 102:
            text = context.getString(R.string.notification_training, context.getString(R.string.soldier_3));
            break;
        case 103:
            text = context.getString(R.string.notification_training, context.getString(R.string.soldier_4));
            break;
        default:
            break;
        }

        return text;
    }

    /**
     * 获取afk通知提示文字
     * 
     * @return String
     */
    public static String getAFKText(Context context, int day) {
        String text = "";

        switch (day) {
        case 1:
            text = context.getString(R.string.notification_user_afk_1);
            break;
        case 3:
            text = context.getString(R.string.notification_user_afk_3);
            break;
        case 7:
            text = context.getString(R.string.notification_user_afk_7);
            break;
        case 15:
            text = context.getString(R.string.notification_user_afk_15);
            break;
        case 30:
            text = context.getString(R.string.notification_user_afk_30);
            break;
        default:
            break;
        }

        return text;
    }

    /**
     * 获取下次afkday
     * 
     * @param day
     * @return int
     */
    public static int getNextAFKDay(int day) {
        int nextAfk = 0;
        switch (day) {
        case 1:
            nextAfk = 3;
            break;
        case 3:
            nextAfk = 7;
            break;
        case 7:
            nextAfk = 15;
            break;
        case 15:
            nextAfk = 30;
            break;
        default:
            break;
        }
        return nextAfk;
    }

    /**
     * Returns the on-screen center of v from its location and measured size: location (100, 200)
     * with size 60 by 40 gives (130, 220). Before v is measured its sizes are 0 and the point is
     * its top-left corner.
     */
    public static Point getPositionForView(View v) {
    	int [] location = new int[2];
    	v.getLocationOnScreen(location);
    	return new Point(location[0]+v.getMeasuredWidth()/2,location[1]+v.getMeasuredHeight()/2);
    }

	/**
	 * A null view gives an empty rectangle at the origin after a debug log instead of throwing;
	 * otherwise the rectangle spans the view's on-screen bounds using its measured size.
	 */
	public static Rect getRectForView(View v) {
		Rect rect;
		if (v == null) {
			DebugLog.e("cctest5", "no view!");
			rect = new Rect(0, 0, 0, 0);
		} else {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			rect = new Rect(location[0], location[1], location[0] + v.getMeasuredWidth(), location[1] + v.getMeasuredHeight());
		}
		return rect;
	}
	
	/**
	 * Grows the rectangle by 3 pixels on every side, so a null view yields (-3, -3, 3, 3).
	 */
	public static Rect getExtendedRectForView(View v) {
		Rect r=getRectForView(v);
		r.left-=3;
		r.right+=3;
		r.top-=3;
		r.bottom+=3;
		return r;
	}
	    
    /**
     * 类型的可读名称
     * @param type
     * @return
     */
    public static String getTypeName(int type) {
	       String str = "";
	        switch (type)
	        {
	            case 0: {
	                str = "CityHall";
	                break;
	            }
	            case 1: {
	                str = "Farm_1";
	                break;
	            }
	            case 2: {
	                str = "Farm_2";
	                break;
	            }
	            case 3: {
	                str = "Farm_3";
	                break;
	            }
	            case 4: {
	                str = "Farm_4";
	                break;
	            }
	            case 5: {
	                str = "Lumber_1";
	                break;
	            }
	            case 6: {
	                str = "Lumber_2";
	                break;
	            }
	            case 7: {
	                str = "Lumber_3";
	                break;
	            }
	            case 8: {
	                str = "Lumber_4";
	                break;
	            }
	            case 9: {
	                str = "Iron_1";
	                break;
	            }
	            case 10: {
	                str = "Iron_2";
	                break;
	            }
	            case 11: {
	                str = "Iron_3";
	                break;
	            }
	            case 12: {
	                str = "Iron_4";
	                break;
	            }
	            case 13: {
	                str = "Stone_1";
	                break;
	            }
	            case 14: {
	                str = "Stone_2";
	                break;
	            }
	            case 15: {
	                str = "Stone_3";
	                break;
	            }
	            case 16: {
	                str = "Stone_4";
	                break;
	            }

	            case 17: {
	                str = "Barrack";
	                break;
	            }
	            case 18: {
	                str = "Warehouse";
	                break;
	            }
	            case 19: {
	                str = "Cranny";
	                break;
	            }
	            case 20: {
	                str = "Tech_Logging";
	                break;
	            }
	            case 21: {
	                str = "Tech_Mine";
	                break;
	            }
	            case 22: {
	                str = "Tech_Smelt";
	                break;
	            }
	            case 23: {
	                str = "Tech_Plant";
	                break;
	            }
	            case 24: {
	                str = "Tech_Shoot";
	                break;
	            }
	            case 25: {
	                str = "Tech_Scout";
	                break;
	            }
	            case 26: {
	                str = "Tech_Turret";
	                break;
	            }
	            case 27: {
	                str = "Tech_Trap";
	                break;
	            }
	            case 28: {
	                str = "Tech_March";
	                break;
	            }
	            case 29: {
	                str = "Tech_Attack";
	                break;
	            }
	            case 30: {
	                str = "Tech_Defense";
	                break;
	            }

	            case 31: {
	                str = "CityWall";
	                break;
	            }

	            case 100: {
	                str = "Infantry";
	                break;
	            }
	            case 101: {
	                str = "Cavalry";
	                break;
	            }
	            case 102: {
	                str = "Archer";
	                break;
	            }
	            case 103: {
	                str = "Catapult";
	                break;
	            }
	            case 104: {
	                str = "Barrages";
	                break;
	            }
	            case 105: {
	                str = "Spiked";
	                break;
	            }
	            case 106: {
	                str = "Trap";
	                break;
	            }
	            case 107: {
	                str = "Bowls";
	                break;
	            }
	            default: {
	                break;
	            }
	           

	        }
	        return str;
	    }
    
	/**
	 * 获取队伍图标,详细，无数字
	 * 
	 * @param troopType
	 * @return int
	 */
	public static int getTroopTypeImg(int troopType) {
		int imageId = R.drawable.ui_btn_soldier_type_1_big;
		switch (troopType) {
		case 0:
			imageId = R.drawable.ui_btn_soldier_type_1_big;
			break;
		case 1:
			imageId = R.drawable.ui_btn_soldier_type_2_big;
			break;
		case 2:
			imageId = R.drawable.ui_btn_soldier_type_3_big;
			break;
		case 3:
			imageId = R.drawable.ui_btn_soldier_type_4_big;
			break;
		default:
			break;
		}
		return imageId;
	}
	
	public static String getTroopMarchTime() {
		
		String time ="";
		AppData.getInstance().getHeroList();
		
		
		return time;
	}
	
	/**
	 * Multiplier for star levels 1–5, rising by 0.5 per star; any other star gives 1.
	 */
	public static float getGemStarModulus(int star) {
		float m = 1f;
		switch (star) {
		case 1:
			m = 1;
			break;
		case 2:
			m = 1.5f;
			break;
		case 3:
			m = 2f;
			break;
		case 4:
			m = 2.5f;
			break;
		case 5:
			m = 3f;
			break;

		default:
			break;
		}
		return m;
	}

	/**
	 * Base experience a gem carries for its star level; stars outside 1–5 give 0.
	 */
	public static int getGemSelfExp(int star) {
		int e = 0;
		switch (star) {
		case 1:
			e = 4;
			break;
		case 2:
			e = 8;
			break;
		case 3:
			e = 16;
			break;
		case 4:
			e = 24;
			break;
		case 5:
			e = 72;
			break;

		default:
			break;
		}
		return e;
	}
	
	/**
	 * Total experience in a gem: its star's base value plus what all earlier levels required plus
	 * progress in the current level. Star 2, level 3 and curExp 5 give 8 + 49 = 57.
	 */
	public static int getGemAllExp(int star, int level, int curExp) {
		return getGemSelfExp(star) + getGemExtraExp(star, level, curExp);
	}
	
	/**
	 * Sums the per-level requirement for levels 1 to level - 1 and adds curExp; level 1 or below
	 * adds only curExp. Star 2, level 3, curExp 5 gives 16 + 28 + 5 = 49.
	 */
	public static int getGemExtraExp(int star, int level, int curExp) {

		float m = getGemStarModulus(star);
		int exp = 0;
		// The loop starts at level 1 and stops before level, so the current level's own
		// requirement is represented only by curExp.
		for (int i = 1; i < level; i++) {
			exp += getGemExpOnCurrentLevel(m, i);
		}
		return exp + curExp;
	}
	
	/**
	 * 宝石的某一等级需要的经验
	 * @param m
	 * @param level
	 * @return
	 */
	public static int getGemExpOnCurrentLevel(float m, int level) {
		return level == 0 ? 0 : (int) ((((int)((level + 11) / 10f + 1) * level) + 1)  * m) * 4;
	}
	
	/**
	 * 根据兵种类型返回兵种名字
	 * @param type
	 * @return
	 */
	public static String getSoldierTextByType(int type) {
		String text = "null";
		
		switch (type) {
		case 100:
			text = GameContext.getActivityInstance().getString(R.string.soldier_1);
			break;
		case 101:
			text = GameContext.getActivityInstance().getString(R.string.soldier_2);
			break;
		case 102:
			text = GameContext.getActivityInstance().getString(R.string.soldier_3);
			break;
		case 103:
			text = GameContext.getActivityInstance().getString(R.string.soldier_4);
			break;
		case 104:
		case 105:
		case 106:
		case 107:
		default:
			break;
		}
		return text;
	}
	
	/**提高颜色亮度
	 * @param old
	 * @return
	 */
    public static int getBrighterColor(int old) {
		int ret = 0;
		int bw;
		int mask = 255;
		// bw takes 0, 8 and 16, so the lowest byte is handled first and each result is put back at
		// the same bit position.
		for (bw = 0; bw < 24; bw += 8) {
			int tmp = mask & old;
			// The multiply truncates, so 0 stays 0 and 1 stays 1; a channel needs a value of at
			// least 4 to gain anything.
			tmp = tmp * 13 / 10;
			if (tmp > mask) tmp = mask;
			ret += (tmp << bw);
			// After three arithmetic shifts old holds the top byte with sign bits above it;
			// shifting it left by 24 at the return drops those bits, so an alpha of 0xFF returns
			// as 0xFF.
			old >>= 8;
		}
		return ret + (old << bw);
    }
}
