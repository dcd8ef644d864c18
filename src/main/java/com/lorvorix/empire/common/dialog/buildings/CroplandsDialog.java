/*
 * Shows the four croplands as a resource dialog. List index 0 to 3 maps to the cropland 1 to 4
 * levels stored in city info, item data comes from the croplands table, and the level cap comes
 * from city info. Two helpers compare current levels against that table to check for, or list,
 * missing level entries. When a forced newbie is on task 6004, viewDidLoad scrolls the list and
 * registers a tutorial chain. That chain highlights the first item's upgrade button and its text,
 * then the close button, then the task entry, and it starts with a delayed ENTER_BUILDING.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CroplandsDialog extends AbsResourceDialog {

	public CroplandsDialog(Context context) {
		super(context);
		resType = 4;
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.corn_text);
	}

	@Override
	protected int[] getProductIds() {
		return new int[] { 1, 2, 3, 4 };
	}

	@Override
	protected Map<Integer, ItemData> getItemDataList() {
		return AppData.getInstance().getItemList().getCroplands();
	}

	@Override
	protected int getItemIcon(int position) {
		return R.drawable.crop_origin;
	}

	/**
	 * Any index outside 0 to 3 yields level 0.
	 */
	@Override
	protected int getBuildingLevelByIndex(int index) {
		int ret = 0;
		switch (index) {
		case 0:
			ret = AppData.getInstance().getCityInfo().getCropland1Lv();
			break;
		case 1:
			ret = AppData.getInstance().getCityInfo().getCropland2Lv();
			break;
		case 2:
			ret = AppData.getInstance().getCityInfo().getCropland3Lv();
			break;
		case 3:
			ret = AppData.getInstance().getCityInfo().getCropland4Lv();
			break;
		default:
			break;
		}
		return ret;

	}

	/**
	 * Any index outside 0 to 3 changes nothing.
	 */
	@Override
	protected void setBuildingLevelByIndex(int index, int level) {
		switch (index) {
		case 0:
			AppData.getInstance().getCityInfo().setCropland1Lv(level);
			break;
		case 1:
			AppData.getInstance().getCityInfo().setCropland2Lv(level);
			break;
		case 2:
			AppData.getInstance().getCityInfo().setCropland3Lv(level);
			break;
		case 3:
			AppData.getInstance().getCityInfo().setCropland4Lv(level);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only if the table has an entry for every cropland's current level and for up to
	 * needCounts following levels below maxLv. It returns false at the first missing key. Example:
	 * with level 3, needCounts 2 and maxLv 10, it checks 3, 4 and 5; with maxLv 5, it checks only
	 * 3 and 4.
	 */
	private boolean hasNecessaryData(int needCounts) {
		boolean result = false;
		Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getCroplands();
		int[] curLvs = new int[] {
				AppData.getInstance().getCityInfo().getCropland1Lv(),
				AppData.getInstance().getCityInfo().getCropland2Lv(),
				AppData.getInstance().getCityInfo().getCropland3Lv(),
				AppData.getInstance().getCityInfo().getCropland4Lv() };
		int maxLv = getBuildingUpgrade_MaxLV();
		for (int lv : curLvs) {
			if (!resMap.containsKey(lv)) return result;
			int beginLv = lv + 1;
			for (int nextLv = beginLv; nextLv < beginLv + needCounts && nextLv < maxLv; nextLv++) {
				if (!resMap.containsKey(nextLv)) return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Walks the same levels as hasNecessaryData but collects the missing ones. Keying by level
	 * means a level missing for several croplands appears only once, so two croplands at level 2
	 * with 3 absent add 3 once.
	 */
	private Collection<Integer> getNecessaryDatas(int needCounts) {
		Map<Integer, ItemData> resMap = AppData.getInstance().getItemList().getCroplands();
		int[] curLvs = new int[] {
				AppData.getInstance().getCityInfo().getCropland1Lv(),
				AppData.getInstance().getCityInfo().getCropland2Lv(),
				AppData.getInstance().getCityInfo().getCropland3Lv(),
				AppData.getInstance().getCityInfo().getCropland4Lv() };
		int maxLv = getBuildingUpgrade_MaxLV();
		Map<Integer, Integer> necessaryData = new HashMap<Integer, Integer>();
		for (int lv : curLvs) {
			if (!resMap.containsKey(lv)) necessaryData.put(lv, lv);
			int beginLv = lv + 1;
			for (int nextLv = beginLv; nextLv < beginLv + needCounts && nextLv < maxLv; nextLv++) {
				if (!resMap.containsKey(nextLv)) necessaryData.put(nextLv, nextLv);
			}
		}
		return necessaryData.values();
	}

	/**
	 * Resolves highlight rects by key at transition time. UPGRADE_BTN gives the first item's
	 * button rect. UPGRADE_TEXT gives the extended button rect shifted down by its own height and
	 * widened left by a sixth of its width, so a 120x60 rect moves 60 px down and gains 20 px on
	 * the left. Any other key gives an empty rect.
	 */
	class GetItemRect implements NewbieAutomata.GetClickableRectCb {
		@Override
		public Rect getRect(String key) {
			Rect r;
			if ("UPGRADE_BTN".equals(key)) {
				r = FormulaUtil.getRectForView(getFirstItemUpgradeBtn());
			} else if ("UPGRADE_TEXT".equals(key)) {
				Rect tmp = FormulaUtil.getExtendedRectForView(getFirstItemUpgradeBtn());
				r = new Rect(tmp);
				r.top += tmp.height();
				r.bottom += tmp.height();
				r.left -= tmp.width() / 6;
			} else {
				r = new Rect(0, 0, 0, 0);
			}
			return r;
		}
	};

	private GetItemRect getItemRect = new GetItemRect();

	private static final String TUTORIAL_ID = "NB_CROPLAND";

	private void initTutorials() {
		NewbieAutomata nba = NewbieAutomata.getInstance();
		String id = TUTORIAL_ID;

		nba.addFollow(id, "09_ASK_CLICK_BUILDING", "ENTER_BUILDING", getItemRect, "UPGRADE_BTN", "10_ASK_UPGRADE");
		nba.setStateBringToFront(id, "10_ASK_UPGRADE", true);
		nba.setFingerType(id, "11_UPGRADING", 0);

		// Computed now rather than through GetItemRect: the extended button rect moved up by half
		// its height and widened left by a sixth, added as an extra highlight for state 11.
		Rect tmp = FormulaUtil.getExtendedRectForView(getFirstItemUpgradeBtn());
		Rect rUpgradeText = new Rect(tmp);
		rUpgradeText.top -= tmp.height() / 2;
		rUpgradeText.bottom -= tmp.height() / 2;
		rUpgradeText.left -= tmp.width() / 6;

		nba.addStateMoreRects(id, "11_UPGRADING", rUpgradeText);

		nba.addFollow(id, "10_ASK_UPGRADE", "START_UPGRADE", getItemRect, "UPGRADE_TEXT", "11_UPGRADING");

		nba.addFollow(id, "11_UPGRADING", "UPGRADE_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");
        nba.addFollow(id, "11_UPGRADING", "TICK_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");

        nba.addFollow(id, "18_BEFORE_LB", "QUIT_CLICK", Newbie.getInstance(), "TASK", "20_ASK_REE_T");
        nba.setMaskAlpha(id, "20_ASK_REE_T", 160);
        Newbie.setTaskFinger(nba, id, "20_ASK_REE_T");

		final NewbieAutomata automata = nba;
		// ENTER_BUILDING fires on the main looper 200 ms later, not immediately as in the city
		// hall tutorial.
		new Handler(GameContext.getActivityInstance().getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				automata.consumeActionAndTriggerNext("ENTER_BUILDING");
			}
		}, 200);
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		if (Newbie.getInstance().isNewbie()) {
			// Only forced newbies whose task 6004 is in progress get the list scrolled to position
			// 1 and the tutorial registered.
			if (CommonUtil.isForceNewBie() && CommonUtil.isAbNewbieDoingTask(6004)) {
				mList.setSelection(1);
				initTutorials();
			}
		}
	}

	@Override
	protected void onFirstItemUpgradeBtnClicked() {
		super.onFirstItemUpgradeBtnClicked();
		if (Newbie.getInstance().isNewbie()) {
			// For any newbie, clicking the first item's upgrade moves the 6004 hint to the close
			// button.
			Newbie.getInstance().triggerNewbie(6004, FormulaUtil.getPositionForView(getCloseBtn()), getCloseBtn(), null);
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		if (Newbie.getInstance().isNewbie() && !CommonUtil.isForceNewBie()) {
			Newbie.getInstance().dismissNewbie();
		}
		NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
	}

	@Override
	protected int getDiscription() {
		return R.string.land_discription_farm;
	}

	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getCropland_MaxLv();
	}

	/**
	 * Spans from the icon's left, top and right edges down to the bottom of the number view.
	 */
	private Rect getIconAndNumberRect() {
		View v = getFirstItemView();
		Rect r1 = FormulaUtil.getRectForView(v.findViewById(R.id.item_icon));
		Rect r2 = FormulaUtil.getRectForView(v.findViewById(R.id.number));
		return new Rect(r1.left, r1.top, r1.right, r2.bottom);
	}

	private Rect getLvInfoRect() {
		View v = getFirstItemView();
		Rect r = FormulaUtil.getExtendedRectForView(v.findViewById(R.id.item_upgrade_progress));
		r.right = r.left + r.width() / 4;
		r.right = r.left + r.width() * 3 / 4;
		return r;
	}
}
