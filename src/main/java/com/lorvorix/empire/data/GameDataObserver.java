/*
 * Makes sure per-level item data for a building, tech or cast-iron type is in AppData before a
 * screen uses it, asking the server only for what is missing. observerData checks the cache first;
 * if data is complete the observer is called at once, otherwise a progress dialog is shown, a
 * listener for that type is registered on GameDataLogic and a request is sent. "tech_center" and
 * "barrack_center" stand for groups of four and five underlying types. Plain types need their
 * current levels plus a few following levels, while cast-iron types need every level.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.logic.GameDataLogic;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 这个类用于监听item界面，如果没有相关数据，就去要数据
 */
public class GameDataObserver {

	/**
	 * Number of levels above each current level that are also required; with current level 4 and a
	 * loop bound of 10, levels 5, 6 and 7 are checked.
	 */
	private final static int DATA_SIZE_CHECK = 3;

	private static GameDataObserver instance;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static GameDataObserver getInstance() {

		if (instance == null) {
			instance = new GameDataObserver();
		}

		return instance;
	}

	private GameDataObserver() {

	}

	/**
	 * 监听数据
	 */
	public void observerData(final String itemType, final DataLoadObserver observer) {

		// When data is cached the observer runs synchronously inside this call. Otherwise the
		// request is still sent when observer is null; only the dialog and the listener are
		// skipped.
		if (hasNecessaryData(itemType)) {

			if (observer != null) {
				observer.onFinishLoaded();
			}

		} else {

			if (observer != null) {

				CommonProgressDialog.showProgess();

				// The listener matches on the requested name itself, so for "tech_center" it fires
				// only when GameDataLogic reports "tech_center", not one of its four underlying
				// types.
				TickManager.getInstance().getGameDataLogic()
						.addOnReceiveDataListener(new GameDataLogic.OnReceivedDataListener() {

					@Override
					public void onReceivedData(String itemtype) {
						if (itemtype.equals(itemType)) {
							CommonProgressDialog.clseProgresss();
							observer.onFinishLoaded();
						}

					}

					@Override
					public String getListeningDataType() {
						return itemType;
					}
				});
			}

			// The two group types go through their own builders; every other type is sent as a
			// one-type request carrying its missing levels.
			if ("tech_center".equals(itemType)) {
				// 请求科技中心
				requestTechData();
			} else if ("barrack_center".equals(itemType)) {
				// 请求兵营
				requestBarrackCenterData();
			} else {

				TickManager.getInstance().getGameDataLogic()
						.csGetGameData(new String[] { itemType }, getNecessaryData(itemType));
			}

		}
	}

	/**
	 * Asks for every missing level of the four cast-iron types plus the windowed levels of
	 * barracks; the names array and the collections are passed in the same order.
	 */
	private void requestBarrackCenterData() {
		Collection<Integer> infantry_castiron = getAllData_CastIron("ci_infantry");
		Collection<Integer> cavalry_castiron = getAllData_CastIron("ci_cavalry");
		Collection<Integer> archer_castiron = getAllData_CastIron("ci_archer");
		Collection<Integer> catapul_castiron = getAllData_CastIron("ci_catapult");
		Collection<Integer> barrackinfo = getNecessaryData("barracks");

		TickManager.getInstance()
				.getGameDataLogic()
				.csGetGameData(
						new String[] { "ci_infantry", "ci_cavalry", "ci_archer",
								"ci_catapult", "barracks" }, infantry_castiron, cavalry_castiron,
						archer_castiron, catapul_castiron, barrackinfo);
	}

	/**
	 * Asks for the windowed missing levels of the four tech types, names and collections in
	 * matching order.
	 */
	private void requestTechData() {

		Collection<Integer> wood = getNecessaryData("wood_cutting");
		Collection<Integer> smelting = getNecessaryData("smelting");
		Collection<Integer> digging = getNecessaryData("digging");
		Collection<Integer> planting = getNecessaryData("planting");

		TickManager.getInstance()
				.getGameDataLogic()
				.csGetGameData(
						new String[] { "wood_cutting", "smelting", "digging", "planting" },
						wood, smelting, digging, planting);
	}

	/**
	 * 一次全部请求
	 */
	public void requestAllData() {
		// 建筑
		Collection<Integer> barracks = getNecessaryData("barracks");
		// Each collection is built even when nothing is missing, so fully cached types are sent
		// with empty collections.
		Collection<Integer> cityhall = getNecessaryData("main_building");
		Collection<Integer> citywall = getNecessaryData("citywall");
		Collection<Integer> cropland = getNecessaryData("crop_land");
		Collection<Integer> ironmine = getNecessaryData("iron_mine");
		Collection<Integer> lumber = getNecessaryData("lumber_mill");
		Collection<Integer> stonemine = getNecessaryData("stone_mine");
		Collection<Integer> warehouse = getNecessaryData("warehouse");
		// 科技研究
		Collection<Integer> wood = getNecessaryData("wood_cutting");
		Collection<Integer> smelting = getNecessaryData("smelting");
		Collection<Integer> digging = getNecessaryData("digging");
		Collection<Integer> planting = getNecessaryData("planting");
		// 铸铁
		Collection<Integer> infantry_castiron = getAllData_CastIron("ci_infantry");
		Collection<Integer> cavalry_castiron = getAllData_CastIron("ci_cavalry");
		Collection<Integer> archer_castiron = getAllData_CastIron("ci_archer");
		Collection<Integer> catapul_castiron = getAllData_CastIron("ci_catapult");

		TickManager
				.getInstance()
				.getGameDataLogic()
				.csGetGameData(
						new String[] { "barracks", "main_building", "citywall",
								"crop_land", "iron_mine", "lumber_mill", "stone_mine",
								"warehouse", "wood_cutting", "smelting", "digging",
								"planting", "ci_infantry", "ci_cavalry", "ci_archer",
								"ci_catapult" }, barracks, cityhall, citywall, cropland, ironmine, lumber,
						stonemine, warehouse, wood, smelting, digging, planting, infantry_castiron, cavalry_castiron,
						archer_castiron, catapul_castiron);
		// 宝石数值表也在此请求
		ISFSArray array = new SFSArray();
		// Gem tables are requested by name only, through a separate call with no level filtering.
		array.addUtfString("gem");
		array.addUtfString("gem_space");
		array.addUtfString("activity_gems_reward_config");

		TickManager.getInstance().getGameDataLogic().csGetOtherDesignData(array);
	}

	private boolean isCastIronItem(String itemType) {
		return "ci_infantry".equals(itemType) || "ci_cavalry".equals(itemType)
				|| "ci_archer".equals(itemType) || "ci_catapult".equals(itemType);
	}

	// 返回最大等级,铸铁类多加一级
	private int getItemMaxLv(String itemType) {
		// Cast-iron types get one extra level so that loops bounded by i < mxLv reach the
		// configured maximum itself: max 10 gives mxLv 11 and levels 1 to 10. For other types
		// those loops stop below the maximum, for example at 9.
		int mxLv = AppData.getInstance().getCityInfo().getMaxLv(itemType);
		if (isCastIronItem(itemType)) {
			mxLv += 1;
		}
		return mxLv;
	}

	/**
	 * 检查是否有必须的数据
	 * 
	 * @param itemType
	 * @return
	 */
	private boolean hasNecessaryData(final String itemType) {

		// Plain types fail as soon as a current level below mxLv, or one of its next
		// DATA_SIZE_CHECK levels below mxLv, is absent from the map. Example: current level 3 and
		// mxLv 5 check levels 3 and 4. An empty level array yields true.
		boolean hasNecessary = false;

		// 处理科技中心
		if ("tech_center".equals(itemType)) {
			hasNecessary = hasNecessaryData_Tech();
		} else
		// 处理兵营
		if ("barrack_center".equals(itemType)) {
			hasNecessary = hasNecessaryData_TroopsCastIron();
		} else {

			Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getItemDataMap(itemType);

			int[] curLvs = AppData.getInstance().getCityInfo().getCurrentLvs(itemType);

			int mxLv = getItemMaxLv(itemType);
			for (int lv : curLvs) {
				if (lv < mxLv) {

					// 检查当前等级资源
					if (!resMap.containsKey(lv)) {
						return hasNecessary;
					}

					// 检查预加载资源
					for (int i = lv + 1; i < lv + 1 + DATA_SIZE_CHECK && i < mxLv; i++) {
						if (!resMap.containsKey(i)) {
							return hasNecessary;
						}
					}
				}
			}

			hasNecessary = true;
		}

		return hasNecessary;
	}

	// 检测铸铁的所有等级
	private boolean hasAllData_CastIron(final String itemType) {

		// Checks levels 1 through mxLv - 1 and stops at the first gap.
		Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getItemDataMap(itemType);

		int mxLv = getItemMaxLv(itemType);

		for (int i = 1; i < mxLv; i++) {
			if (!resMap.containsKey(i)) {
				return false;
			}
		}
		return true;
	}

	// 收集所有缺少的等级
	private Collection<Integer> getAllData_CastIron(String itemType) {

		Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getItemDataMap(itemType);

		// Keying and valuing the map by level drops duplicates when windows overlap; the returned
		// values view has no defined order.
		Map<Integer, Integer> necessaryData = new HashMap<Integer, Integer>();

		int mxLv = getItemMaxLv(itemType);

		for (int i = 1; i < mxLv; i++) {
			if (!resMap.containsKey(i)) {
				necessaryData.put(i, i);
			}
		}
		return necessaryData.values();
	}

	// 收集当前等级及预加载等级中缺少的数据
	private Collection<Integer> getNecessaryData(String itemType) {

		// Uses the same window as hasNecessaryData but collects every gap instead of stopping
		// early. Example: current levels {2, 3}, mxLv 8, only level 2 cached; level 2 adds 3, 4
		// and 5, level 3 adds 3 through 6, and the result is {3, 4, 5, 6}.
		Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getItemDataMap(itemType);

		// 这个种类的当前等级
		int[] curLvs = AppData.getInstance().getCityInfo().getCurrentLvs(itemType);

		Map<Integer, Integer> necessaryData = new HashMap<Integer, Integer>();

		// 这个种类的最大等级
		int mxLv = getItemMaxLv(itemType);

		for (int lv : curLvs) {
			if (lv < mxLv) {

				// 检查当前等级资源
				if (!resMap.containsKey(lv)) {
					necessaryData.put(lv, lv);
				}

				// 检查预加载资源
				for (int i = lv + 1; i < lv + 1 + DATA_SIZE_CHECK && i < mxLv; i++) {
					if (!resMap.containsKey(i)) {
						necessaryData.put(i, i);
					}
				}
			}
		}
		return necessaryData.values();
	}

	// 科技中心检测
	private boolean hasNecessaryData_Tech() {
		// Stops at the first type lacking data, checked in the order wood_cutting, smelting,
		// digging, planting.
		boolean hasNecessary = false;

		// 逐个检测是否有数据
		hasNecessary = hasNecessaryData("wood_cutting");
		if (hasNecessary) {
			hasNecessary = hasNecessaryData("smelting");
			if (hasNecessary) {
				hasNecessary = hasNecessaryData("digging");
				if (hasNecessary) {
					hasNecessary = hasNecessaryData("planting");
				}
			}
		}

		return hasNecessary;
	}

	// 铸铁检测
	private boolean hasNecessaryData_TroopsCastIron() {
		// Requires every level of all four cast-iron types, checked in the order archer, infantry,
		// cavalry, catapult, stopping at the first gap.
		boolean hasNecessary = false;

		// 检测所有等级
		hasNecessary = hasAllData_CastIron("ci_archer");
		if (hasNecessary) {
			hasNecessary = hasAllData_CastIron("ci_infantry");
			if (hasNecessary) {
				hasNecessary = hasAllData_CastIron("ci_cavalry");
				if (hasNecessary) {
					hasNecessary = hasAllData_CastIron("ci_catapult");
				}
			}
		}

		return hasNecessary;
	}

	/**
	 * Called once the requested data is present, either synchronously inside observerData or later
	 * from the data listener.
	 */
	public interface DataLoadObserver {
		void onFinishLoaded();
	}
}
