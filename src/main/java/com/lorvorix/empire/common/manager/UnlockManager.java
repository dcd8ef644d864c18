/*
 * Keeps a static table from feature type codes to the level each feature unlocks at, filled from
 * the server by init_unlock, and uses it to say whether a feature is open, which icon it shows and
 * what tapping its unlock button does. The level checks read AppData's switch data. When
 * unlock-by-general-level is on, isUnlock defers to isUnlockByGeneralLv and the configured table.
 * When it is off, each caller's own limit is compared with the city hall level or the city info
 * level. Before init_unlock runs the table is empty, so lookups report level 0 or an empty list,
 * and with the switch on every feature counts as unlocked.
 */
package com.lorvorix.empire.common.manager;

import android.app.Dialog;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.arena.ArenaDialog;
import com.lorvorix.empire.common.dialog.buildings.BarracksV3Dialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.buildings.WallsDialog;
import com.lorvorix.empire.common.dialog.tools.GemExplorerDialog;
import com.lorvorix.empire.common.dialog.tools.HeroCompoundDialog;
import com.lorvorix.empire.common.dialog.tools.HeroStrengthenDialog;
import com.lorvorix.empire.common.dialog.tools.HeroStrengthenDialogV2;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.DailyTargetDataHelper;
import com.lorvorix.empire.data.GameDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnlockManager {
    public final static int UNLOCK_LOTTERY = 0; // 寻访
    public final static int UNLOCK_TOWER = 1; // 塔
    /**
     * UNLOCK_TECH has no case in either switch below, so it gets the generic icon and a click on
     * it does nothing.
     */
    public final static int UNLOCK_TECH = 2; // 科技

    public final static int UNLOCK_TREASUREMAP = 3; // 宝藏
    public final static int UNLOCK_TROOP_STRENGTHEN = 4; // 士兵强化
    public final static int UNLOCK_OASIS = 5; // 荒野
    public final static int UNLOCK_GEM_EQUIP = 6; // 觉醒宝石精华

    public final static int UNLOCK_ALLIANCE_CREATE = 7; // 创建联盟
    public final static int UNLOCK_TROOP_CRIT = 8; // 部队暴击率及暴击伤害
    public final static int UNLOCK_ARENA = 9; // 竞技场
    public final static int UNLOCK_GEM_QUEST = 10; // 觉醒宝石至尊

    public final static int UNLOCK_MARKET = 11;  // 市集
    public final static int UNLOCK_CITYWALL_REINFORCE = 12; // 城墙以及加固
    public final static int UNLOCK_WORLD_BOSS = 13; // 黑森林世界Boss
    public final static int UNLOCK_FORT = 14;  // 占领世界Boss堡垒

    public final static int UNLOCK_HERO_STRENGTHEN = 15; // 武将强化
    public final static int UNLOCK_GEM_QUEST_BATCH = 16; // 觉醒宝石至尊批量操作
    public final static int UNLOCK_HERO_COMPOUND = 17; // 武将合成
    public final static int UNLOCK_WILDNESS_MINE = 18; // 野矿
    
    /**
     * Shared by all static methods and never cleared, so a second init_unlock merges into the
     * earlier entries instead of replacing them.
     */
    private static Map<Integer, Integer> unlock_map = new HashMap<Integer, Integer>(); // key是功能类型 value是解锁等级
    
    /**
     * Each element must be an object with int fields unlock_type and unlock_level; a type that
     * appears twice keeps the last level read, so entries {9,15} then {9,20} leave arena at 20.
     */
    public static void init_unlock(ISFSArray un_lockAry) {
        for (int i = 0; i < un_lockAry.size(); i++) {
            ISFSObject unlock = un_lockAry.getSFSObject(i);
            int unlock_type = unlock.getInt("unlock_type");
            int unlock_level = unlock.getInt("unlock_level");
            
            unlock_map.put(unlock_type, unlock_level);
        }
    }
    
    /**
     * 得到在lv级解锁的功能列表
     */
    public static List<Integer> getUnlockFunList_ByLv(int lv) {
        // Matches only the exact level, so the list holds the features that newly open at lv. With
        // arena at 20 and market at 12, lv 20 yields [9] and lv 19 yields an empty list. The order
        // follows HashMap iteration, not type order.
        List<Integer> newUnlockList = new ArrayList<Integer>();
        
        Set<Integer> keys = unlock_map.keySet();
        for (int funType : keys) {
            if (unlock_map.get(funType) == lv) {
                newUnlockList.add(funType);
            }
        }
        
        return newUnlockList;
    }

    /**
     * A type missing from the table reports 0, the same value as a feature configured at level 0,
     * so callers can't tell the two apart from this result.
     */
    public static int getUnlockLv(int funType) {
        int level = 0;
        if (unlock_map.containsKey(funType)) {
            level = unlock_map.get(funType);
        }
        return level;
    }
    
    /**
     * Same check, showing the toast whenever the feature is locked.
     */
    public static boolean isUnlock(int funType, int limitCityHallLv){
    	return isUnlock(funType, limitCityHallLv, true);
    }

    /**
     * 开关打开时按将军等级判断，否则按主城等级判断
     * 
     * @return 可解锁返回true 不可解锁false
     */
    public static boolean isUnlock(int funType, int limitCityHallLv, boolean isShowTios) {
        boolean isLimit = true;
        
        // With the switch on, limitCityHallLv is ignored and 0 is passed as the old limit, so the
        // answer comes only from the configured table; a type with no entry counts as unlocked.
        if (AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv()) {
            return isUnlockByGeneralLv(funType, 0, isShowTios);
        }
        
        // Locked only when the city hall level is strictly below the limit. With a limit of 5,
        // level 5 passes; level 4 fails and, if tips are wanted, toasts open_market_cond_tip
        // formatted with 5.
        if (AppData.getInstance().getCityInfo().getCityHall() < limitCityHallLv) {
            isLimit = false;
            
            if (isShowTios) {
            	String tips = CommonUtil.getStringName(R.string.open_market_cond_tip, limitCityHallLv);
            	DialogUtil.showToast(tips);
            }
        }
        
        return isLimit;
    }

    /**
     * 开关打开时按配置的解锁等级判断，否则按oldLimitGenLv判断
     * 
     * @return 可解锁返回true 不可解锁false
     */
    public static boolean isUnlockByGeneralLv(int funType, int oldLimitGenLv, boolean isShowTips) {
        boolean isLimit = true;
        
        // With the switch off, the table is ignored and the city info level is compared with
        // oldLimitGenLv, so a limit of 0 or below always passes.
        if (!AppData.getInstance().getSwitchData().isOpenUnlockByGeneralLv()) {
            isLimit = AppData.getInstance().getCityInfo().getLevel() >= oldLimitGenLv;

            if (!isLimit && isShowTips) {
            	String tips = CommonUtil.getStringName(R.string.STATUS_GENERAL_LEVEL_LIMIT, oldLimitGenLv);
            	DialogUtil.showToast(tips);
            }
            
            return isLimit;
        }
        
        // Only configured types are checked, and a type with no entry keeps isLimit true. For
        // example, arena configured at 20 with a level of 18 returns false and toasts
        // STATUS_GENERAL_LEVEL_LIMIT formatted with 20.
        if (unlock_map.containsKey(funType)) {
            isLimit = AppData.getInstance().getCityInfo().getLevel() >= unlock_map.get(funType);
            
            if (!isLimit && isShowTips) {
            	String tips = CommonUtil.getStringName(R.string.STATUS_GENERAL_LEVEL_LIMIT, unlock_map.get(funType));
            	DialogUtil.showToast(tips);
            }
        }
        return isLimit;
    }

    /**
     * 开关打开时按配置的解锁等级判断，否则按oldLimitGenLv判断
     * 
     * @return 可解锁返回true 不可解锁false
     */
    public static boolean isUnlockByGeneralLv(int funType, int oldLimitGenLv) {
        // Same check, showing the toast whenever the feature is locked.
        return isUnlockByGeneralLv(funType, oldLimitGenLv, true);
    }

    /**
     * 根据解锁功能的类型获取icon的id
     */
    public static int getUnlockIconByType(int funType) {
        // Any type without a case below keeps the generic unlock drawable.
        int defultIcon = R.drawable.unlock;
        
        switch (funType) {
            case UnlockManager.UNLOCK_LOTTERY:
                defultIcon = R.drawable.target_lottery;
                break;
                
            case UnlockManager.UNLOCK_TOWER:
                defultIcon = R.drawable.target_tower;
                break;
                
            case UnlockManager.UNLOCK_TREASUREMAP:
                defultIcon = R.drawable.icon_treasure_map_many;
                break;
                
            case UnlockManager.UNLOCK_TROOP_STRENGTHEN:
                defultIcon = R.drawable.troop2_1_4;
                break;
                
            case UnlockManager.UNLOCK_OASIS:
                defultIcon = R.drawable.target_wild;
                break;
                
            case UnlockManager.UNLOCK_GEM_EQUIP:
                defultIcon = R.drawable.gem_attack_4;
                break;
                
            case UnlockManager.UNLOCK_ALLIANCE_CREATE:
                defultIcon = R.drawable.gicon_alliance_a;
                break;
                
            case UnlockManager.UNLOCK_TROOP_CRIT:
                defultIcon = R.drawable.critical_hit_value;
                break;
                
            case UnlockManager.UNLOCK_ARENA:
                defultIcon = R.drawable.target_arena;
                break;
                
            case UnlockManager.UNLOCK_GEM_QUEST:
                defultIcon = R.drawable.target_gem;
                break;
                
            case UnlockManager.UNLOCK_MARKET:
                defultIcon = R.drawable.target_market;
                break;
                
            case UnlockManager.UNLOCK_CITYWALL_REINFORCE:
                defultIcon = R.drawable.facility4;
                break;
                
            case UnlockManager.UNLOCK_WORLD_BOSS:
                defultIcon = R.drawable.target_dragon;
                break;
                
            case UnlockManager.UNLOCK_FORT:
                defultIcon = R.drawable.target_fort;
                break;
                
            case UnlockManager.UNLOCK_HERO_STRENGTHEN:
                defultIcon = R.drawable.increase;
                break;
                
            case UnlockManager.UNLOCK_GEM_QUEST_BATCH:
                defultIcon = R.drawable.target_gem_batch;
                break;
                
            case UnlockManager.UNLOCK_HERO_COMPOUND:
                defultIcon = R.drawable.target_hero_compound;
                break;
                
            case UnlockManager.UNLOCK_WILDNESS_MINE:
            	defultIcon = R.drawable.icon_digging;
            	break;
        }
        return defultIcon;
    }

    /**
     * Runs the action behind a feature's unlock button. Most cases open that feature's dialog on
     * GameContext's activity, and a few only toast a hint. Lottery, tower, treasure map, troop
     * strengthen, oasis and any id without a case do nothing. It does not call isUnlock itself.
     */
    public static void handleClickUnlockBtn(int id) {
        switch (id) {
            case UnlockManager.UNLOCK_LOTTERY:
                break;
                
            case UnlockManager.UNLOCK_TOWER:
                break;
                
            case UnlockManager.UNLOCK_TREASUREMAP:
                break;
                
            case UnlockManager.UNLOCK_TROOP_STRENGTHEN:
                break;
                
            case UnlockManager.UNLOCK_OASIS:
                break;
                
            case UnlockManager.UNLOCK_ALLIANCE_CREATE: // 创建联盟
                DialogUtil.showToast(R.string.unlock_create_alliance_tips);
                break;
                
            case UnlockManager.UNLOCK_TROOP_CRIT: // 部队强化
            	// The barracks dialog is built only after GameDataObserver reports the
            	// "barrack_center" data loaded, so it opens asynchronously; setCurrentTab is
            	// called only after show().
            	GameMusic.getInstance().playSfxBarrack();
	            GameDataObserver.getInstance().observerData("barrack_center", 
                		new GameDataObserver.DataLoadObserver() {

				        @Override
				        public void onFinishLoaded() {
				            BarracksV3Dialog mDialog = new BarracksV3Dialog(
				            		GameContext.getActivityInstance());
				            mDialog.show();
				            mDialog.setCurrentTab(2); 
				        }
				    });
                break;
                
            case UnlockManager.UNLOCK_ARENA: // 竞技场
                // The variable dialog declared here is reused by the later cases, which share the
                // switch's scope.
                Dialog dialog = new ArenaDialog(GameContext.getActivityInstance());
                dialog.show();
                break;
                
            case UnlockManager.UNLOCK_GEM_QUEST: // 觉醒宝石至尊
                dialog = new GemExplorerDialog(GameContext.getActivityInstance());
                dialog.show();
                break;
                
            case UnlockManager.UNLOCK_MARKET: // 市集
                dialog = new MarketDialog(GameContext.getActivityInstance());
                dialog.show();
                break;
                
            case UnlockManager.UNLOCK_CITYWALL_REINFORCE: // 城墙
                WallsDialog dlg = new WallsDialog(GameContext.getActivityInstance());
                dlg.show();
                // The tab is switched only after show(), in the same order as the barracks case.
                dlg.setCurrentTab(1);
                break;
                
            case UnlockManager.UNLOCK_WORLD_BOSS: // 世界Boss
                // The world boss has no dialog of its own here; it opens through
                // DailyTargetDataHelper's boss challenge entry.
                DailyTargetDataHelper.showDialog(DailyTargetDataHelper.TYPE_BOSS_CHALLENGE);
                break;
                
            case UnlockManager.UNLOCK_FORT:  // 堡垒
                DialogUtil.showToast(R.string.unlock_to_occupy_fort_tips);
                break;
                
            case UnlockManager.UNLOCK_HERO_STRENGTHEN: // 英雄强化
            	// Switch data decides between the two hero strengthen dialogs each time the button
            	// is pressed.
            	dialog = AppData.getInstance().getSwitchData().isUseNewStrengten()?
            			new HeroStrengthenDialogV2(GameContext.getActivityInstance()):
            				new HeroStrengthenDialog(GameContext.getActivityInstance());
            	dialog.show();
                break;
                
            case UnlockManager.UNLOCK_GEM_QUEST_BATCH: // 觉醒宝石至尊批量
                GemExplorerDialog gemDlg = new GemExplorerDialog(GameContext.getActivityInstance());
                gemDlg.show();
                // The batch guidance is shown only after the explorer dialog is on screen.
                gemDlg.showGuidialogdeBatchExp();
                break;
                
            case UnlockManager.UNLOCK_HERO_COMPOUND:
                Dialog heroDlg = new HeroCompoundDialog(GameContext.getActivityInstance());
                heroDlg.show();
                break;
                
            case UnlockManager.UNLOCK_WILDNESS_MINE:  // 野矿
                DialogUtil.showToast(R.string.unlock_to_dig_tips);
                break;
        }
    }
}
