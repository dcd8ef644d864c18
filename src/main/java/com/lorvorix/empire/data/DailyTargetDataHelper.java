/*
 * Maps daily target type strings to their icon drawable, their text resource and the screen a
 * player is sent to in order to complete that target. The type constants are the shared keys.
 * getDrawbleResourceId uses a static map filled once when the class loads, while getStringId and
 * showDialog compare the string through chains of equals checks. getMaxTimes adds up the
 * per-target limits of a list. showDialog takes the activity from GameContext, and the delayed
 * boss check needs a thread with a Looper.
 */
package com.lorvorix.empire.data;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.arena.ArenaDialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.buildings.PVETowerDialog;
import com.lorvorix.empire.common.dialog.tools.DailyPromotionsDialog;
import com.lorvorix.empire.common.dialog.tools.GemExplorerDialog;
import com.lorvorix.empire.common.dialog.tools.LoginRewardDialog2;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.LotteryView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyTargetDataHelper {
	/**
	 * Keys are compared by value with equals, so any string with the same text matches.
	 */
	public static String TYPE_LOTTERY = "lottery";
	public static String TYPE_LOGIN = "login";
	public static String TYPE_GROUPON = "groupon";
	public static String TYPE_BUILD_UPGRADE = "build_upgrade";
	public static String TYPE_BUY_RES = "buy_res";
	public static String TYPE_TOWER_WIN = "tower_win";
	public static String TYPE_PVP_MAINCITY = "pvp_maincity";
	public static String TYPE_PVP_OASES = "pvp_oases";
	public static String TYPE_AREANA = "arena";
	public static String TYPE_GEM_QUEST = "gem_quest";
	public static String TYPE_TRADE = "trade";
	public static String TYPE_BOSS_CHALLENGE = "boss_challenge";
	public static String TYPE_FIRST_PURCHASE = "first_purchase";

	/**
	 * Filled once in the static block below and looked up by type string.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();

	static {
		map.put(TYPE_LOTTERY, R.drawable.target_lottery);
		map.put(TYPE_LOGIN, R.drawable.target_login);
		map.put(TYPE_GROUPON, R.drawable.target_groupon);
		map.put(TYPE_BUILD_UPGRADE, R.drawable.target_build);
		map.put(TYPE_BUY_RES, R.drawable.target_coin);
		map.put(TYPE_TOWER_WIN, R.drawable.target_tower);
		map.put(TYPE_PVP_MAINCITY, R.drawable.target_city);
		map.put(TYPE_PVP_OASES, R.drawable.target_wild);
		map.put(TYPE_AREANA, R.drawable.target_arena);
		map.put(TYPE_GEM_QUEST, R.drawable.target_gem);
		map.put(TYPE_TRADE, R.drawable.target_market);
		map.put(TYPE_BOSS_CHALLENGE, R.drawable.target_dragon);
		map.put(TYPE_FIRST_PURCHASE, R.drawable.target_charge);
	}

	public static int getDrawbleResourceId(String type) {
		// Unknown types give -1 rather than a resource id; checking containsKey first keeps a
		// missing key from unboxing a null.
		return map.containsKey(type) ? map.get(type) : -1;
	}

	public static int getStringId(String type) {

		// Stays 0 for any type not in the chain, including TYPE_FIRST_PURCHASE, which has an icon
		// in the map but no text here.
		int resid = 0;
		// equals is called on the argument, so a null type throws NullPointerException here and in
		// showDialog.
		if (type.equals(TYPE_LOTTERY)) {
			resid = R.string.target_lottery;
		} else if (type.equals(TYPE_LOGIN)) {
			resid = R.string.target_login;
		} else if (type.equals(TYPE_GROUPON)) {
			resid = R.string.target_groupon;
		} else if (type.equals(TYPE_BUILD_UPGRADE)) {
			resid = R.string.target_build_upgrade;
		} else if (type.equals(TYPE_BUY_RES)) {
			resid = R.string.target_buy_res;
		} else if (type.equals(TYPE_TOWER_WIN)) {
			resid = R.string.target_tower;
		} else if (type.equals(TYPE_PVP_MAINCITY)) {
			resid = R.string.target_attack_city;
		} else if (type.equals(TYPE_PVP_OASES)) {
			resid = R.string.target_attack_wild;
		} else if (type.equals(TYPE_AREANA)) {
			resid = R.string.target_arena;
		} else if (type.equals(TYPE_GEM_QUEST)) {
			resid = R.string.target_gem;
		} else if (type.equals(TYPE_TRADE)) {
			resid = R.string.target_market;
		} else if (type.equals(TYPE_BOSS_CHALLENGE)) {
			resid = R.string.target_boss;
		}

		return resid;
	}

	public static int getMaxTimes(List<DailyTargetData> list) {
		// Sums getTimesLimit over the list: limits 1, 3 and 2 give 6, and an empty list gives 0.
		int max = 0;
		for (DailyTargetData data : list) {
			max += data.getTimesLimit();
		}
		return max;
	}

	public static void showDialog(final String type) {
		// Fetched once before the branches and used only by the dialog constructors.
		final Context mContext = GameContext.getActivityInstance();
		if (type.equals(TYPE_LOTTERY)) {
			LotteryView.show();
		} else if (type.equals(TYPE_LOGIN)) {
			LoginRewardDialog2 dlg = new LoginRewardDialog2(mContext);
			dlg.show();
		} else if (type.equals(TYPE_GROUPON)) {
			DailyPromotionsDialog dlg = new DailyPromotionsDialog(mContext);
			dlg.show();
		} else if (type.equals(TYPE_BUILD_UPGRADE)) {
			// 建筑升级目标不打开任何界面
		} else if (type.equals(TYPE_BUY_RES)) {
			ShopDialog dlg = new ShopDialog(mContext);
			dlg.show();
			// Selects tab index 1 after the dialog has been shown.
			dlg.setCurrentTab(1);
		} else if (type.equals(TYPE_TOWER_WIN)) {
			PVETowerDialog dlg = new PVETowerDialog(mContext);
			dlg.show();
		} else if (type.equals(TYPE_PVP_MAINCITY)) {
			// The switch to the map scene runs only inside the listener passed here, so the scene
			// stays unchanged until that listener is invoked.
			DialogUtil.showConfrimAlert(R.string.target_pvp_city_tips,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							GameScene.getInstance().goMapScene();

						}
					}, null);

		} else if (type.equals(TYPE_PVP_OASES)) {
			DialogUtil.showConfrimAlert(R.string.target_pvp_wild_tips,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							GameScene.getInstance().goMapScene();
						}
					}, null);
		} else if (type.equals(TYPE_AREANA)) {
			// Here and in the next two branches the dialog opens only when UnlockManager reports
			// the feature unlocked; otherwise the call does nothing and shows no message.
			if (UnlockManager.isUnlock(9, 4)) {
				ArenaDialog dlg = new ArenaDialog(mContext);
				dlg.show();
			}
		} else if (type.equals(TYPE_GEM_QUEST)) {
			if (UnlockManager.isUnlockByGeneralLv(10, 0)) {
				GemExplorerDialog dlg = new GemExplorerDialog(mContext);
				dlg.show();
			}
		} else if (type.equals(TYPE_TRADE)) {
			if (UnlockManager.isUnlock(11, 5)) {
				MarketDialog dlg = new MarketDialog(mContext);
				dlg.show();
			}
		} else if (type.equals(TYPE_BOSS_CHALLENGE)) {
			if (UnlockManager.isUnlockByGeneralLv(13, 0)) {
				// The scene change is skipped when the map is already showing, but the delayed
				// check below runs in either case.
				if (!(GameScene.getInstance().getCurrentScene() instanceof MapScene)) {
					GameScene.getInstance().goMapScene();
				}
				// 等待切换到地图场景后再打开Boss界面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!AppData.getInstance().getBossData().canAttack())
							NotificationCenter.sharedNotifCenter().postNotification("boss_dialog_open", null);
					}
				}, 500l);
			}
		}

	}
}
