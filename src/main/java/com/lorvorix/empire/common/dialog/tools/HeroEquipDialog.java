/*
 * Lets the player move gems between a hero's equipped-gem grid and the gem bag, and sends the
 * result through HeroEquipLogic. Opening the gem tab asks the logic for the hero list.
 * EquipHandler, which is handed to that logic, reacts to message 3000 by loading heroes from
 * AppData and building the hero selector. Selecting a hero takes a snapshot of its gems into
 * mLastHerosGems, and clicks move gems between gemListView and mGemBagView after checkGemData
 * approves them. On a hero switch or on close, saveEquipGem compares the hero's gem list with the
 * snapshot and sends the gem ids only if they differ.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.logic.HeroEquipLogic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class HeroEquipDialog extends AbsTabDialog implements HerosConfigView.IHeroSelectListener {
	private static final int TAB_INDEX_GEM = 0;
	private static final int TAB_INDEX_SKILL = 1;
	HerosConfigView heroSelectView;
	/**
	 * Hero whose gems the equipped grid shows; it is null until a slot is selected, and
	 * checkGemData, saveEquipGem and updateHeroGemInfo do nothing while it is null.
	 */
	private HeroData mCurrentSelectHero = null;
	
	private View mEquipView;
	private AbsGridPagerView<GemItemData> mGemBagView;
	private List<HeroData> mHeroList;
	/**
	 * Copies of the selected hero's gems taken when it was selected; checkIsChange compares the
	 * hero's current list against these to decide whether a save request is needed.
	 */
	private List<GemItemData> mLastHerosGems = new ArrayList<GemItemData>();
	
	GemBagViewFactory.HeroEquipGemGrids gemListView = null;

	public HeroEquipDialog(Context context) {
		super(context);
	}
	/**
	 * Declared before mLogic because field initializers run in textual order, so HeroEquipLogic
	 * receives an already constructed handler.
	 */
	private final EquipHandler mHandler = new EquipHandler();
	private HeroEquipLogic mLogic = new HeroEquipLogic(mHandler);
	private class EquipHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				// The hero list is re-read from AppData each time; initView skips building the
				// selector if it is null.
				mHeroList = AppData.getInstance().getHeroList();
				initView();
				break;
			case 3100:
				// msg.obj must hold an Integer hero id, or the cast throws.
				int heroId = (Integer)msg.obj;
				updateHeroGemInfo(heroId);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// Saving comes first so unsent edits to the current hero go out before the grids close and
		// the listeners and logic events are removed.
		saveEquipGem();
		
		mGemBagView.onClose();
		gemListView.onClose();
		if (heroSelectView != null) {
			heroSelectView.unregisterListener();
		}
		mLogic.removeEvent();
	}	

	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		// Every tab change reloads: only the gem tab requests heroes and opens both grids, and the
		// skill tab does nothing.
		loadListData();
	}
	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
	}
	

	@Override
	protected void setMainArea(FrameLayout container) {
		super.setMainArea(container);
		
		View view = container.getChildAt(0);
		Button gemExploerBtn = (Button) view.findViewById(R.id.extra_btn);
		if (null != gemExploerBtn) {
			gemExploerBtn.setText(R.string.i_want_gem);
			gemExploerBtn.setVisibility(View.VISIBLE);
			gemExploerBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The explorer opens and this dialog is dismissed only when UnlockManager
					// reports the unlock; otherwise the click has no effect.
					if (UnlockManager.isUnlockByGeneralLv(10, 0)) {
						GemExplorerDialog dlg = new GemExplorerDialog(mContext);
						dlg.show();
						dismiss();
					}
					
				}
			});
		}
	}

	private void loadListData() {
		int index = getCurrentIndex();
		switch (index) {
		case TAB_INDEX_GEM:
			mLogic.csHeroList();
			mGemBagView.onOpen();
			gemListView.onOpen();
			break;
		case TAB_INDEX_SKILL:
			break;

		default:
			break;
		}

	}

	@Override
	protected void addTab(GoeTabHost host) {
		host.addTabSpec(newTabSpec("tag1")
				.setTitle(mContext.getString(R.string.hero_equip))
				.setContent(getEquipView())
		);
		// Both grids are added into mEquipView, so getEquipView must already have inflated it,
		// which the setContent call above does.
		initEquipGemView();
		initGemBagView();
	}

	private View getEquipView() {
		mEquipView = LayoutInflater.from(mContext).inflate(R.layout.hero_equip_gem_view, null);
		return mEquipView;
	}
	
	private void initView() {
		if (mHeroList != null) {
			initHeroListView();
		}
	}
	
	private void initHeroListView() {
		heroSelectView = (HerosConfigView)mEquipView.findViewById(R.id.hero_equip_config_layout);
		heroSelectView.setMode(7);
		heroSelectView.setConfigReadonly(true);
		heroSelectView.setDialog(this);
		heroSelectView.setOnHeroSelectListener(this);
		heroSelectView.setHerosConfig(mHeroList);
		//默认选中第一个英雄
    	if (mHeroList != null && mHeroList.size() != 0) {
    		// The first hero's snapshot is taken before selecting it, so the change check has a
    		// baseline for that hero.
    		preSaveHerosGems(mHeroList.get(0));
    		heroSelectView.setSelected(mHeroList.get(0));
    	}
	}
	
	/**
	 * 检查是否满足装备灵石 条件
	 * @param gemItemdata 待检查灵石
	 * @return 如果满足，返回true；否则，返回false
	 * 满足条件：
	 * 1、已经装备的灵石的类型不一样。
	 * 2、经验灵石不允许装备
	 * 3、灵石的等级不能大于英雄的等级
	 * 4、已装备数量未达到上限
	 */
	private boolean checkGemData(GemItemData gemItemdata) {
		// Checks run in order and stop at the first failure, which shows exactly one alert:
		// duplicate type, then the excluded type, then level, then slot count. For example, a
		// level 12 gem for a level 10 hero using 1 of 3 slots fails on level, while the same gem
		// at level 8 passes.
		boolean result = false;
		if (mCurrentSelectHero == null || gemItemdata == null) {
			return result;
		}
		int gemType = gemItemdata.getType();
		int heroLevel = mCurrentSelectHero.getLevel();
		int limitmax = mCurrentSelectHero.getEquipLimit();
		List<GemItemData> gemList = mCurrentSelectHero.getGemList();
		Iterator<GemItemData> it = gemList.iterator();
        //检查类型是否一样
        while (it.hasNext()) {
        	GemItemData gemData = it.next();
        	if (gemData.getType() == gemType) {
        		DialogUtil.showConfrimAlertDlg(R.string.equip_status_err_3);
        		return result;
        	}
        }
        //经验灵石不允许装备
        if (103 == gemItemdata.getType()) {
        	DialogUtil.showConfrimAlertDlg(R.string.exp_gem_no_equip);
        	return result;
        }
        
		if (gemItemdata.getLevel() > heroLevel) {
			DialogUtil.showConfrimAlertDlg(R.string.equip_status_err_1);
		} else if (limitmax <= gemList.size()) {
			DialogUtil.showConfrimAlertDlg(R.string.equip_status_err_2);
		} else {
			result = true;
		}
		return result;
	}

	private void initEquipGemView() {
		gemListView = GemBagViewFactory.createHeroEquipGemGrids(1, 6);
		gemListView.hideIndicator();
		gemListView.getMainView().setBackgroundDrawable(null);
		LinearLayout equipGemContainer = (LinearLayout)mEquipView.findViewById(R.id.equip_gem_list);
		equipGemContainer.addView(gemListView.getMainView());
		gemListView.setOnItemClickListener(new AbsGridPagerView.OnPageItemClickListener<GemItemData>() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					GemItemData item) {
				// A null item is an empty cell; only a cell whose tag is the string "locked" shows
				// the unlock tip.
				if (item == null) {
					//判断是否已锁灵草
					Object viewTag = view.getTag();
					if (viewTag != null &&
							(viewTag instanceof String) &&
							((String)viewTag).equals("locked")) {
						DialogUtil.showConfrimAlertDlg(R.string.gem_bag_unlock_tips);
					}
				} else {
					// Moves the gem from the equipped grid to the bag and sets its hero id to 0;
					// nothing is sent to the server until saveEquipGem runs.
					gemListView.removeData(item);
					item.setHeroid(0);
					mGemBagView.addData(item);
					//采集事件
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "HeroEquip", "EquipUnload");
				}
			}

			@Override
			public void onItemSelected(GemItemData item) {
				
			}

			@Override
			public void onClearSelectedItem() {
				
			}
		});
	}
	
	private void initGemBagView() {
		mGemBagView = GemBagViewFactory.createGemBagView(
				2, 6, true, GemItemDataHelper.getComparator()
		);

		LinearLayout gemBagContainer = (LinearLayout) mEquipView.findViewById(R.id.gem_bag_container);
		gemBagContainer.addView(mGemBagView.getMainView());
		mGemBagView.setOnItemClickListener(new AbsGridPagerView.OnPageItemClickListener<GemItemData>() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					GemItemData item) {
				// A gem leaves the bag only when checkGemData accepts it; a rejected gem stays in
				// the bag after the alert.
				if (checkGemData(item)) {
					mGemBagView.removeData(item);
					gemListView.addData(item);
				}
			}

			@Override
			public void onItemSelected(GemItemData item) {
				
			}

			@Override
			public void onClearSelectedItem() {
				
			}
		});
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.hero_equip);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	@Override
	public void onSelectedHeroSlot(HerosConfigView.XHeroSlot heroSlot) {
		//先保存上一个武将的灵草信息
		//保存操作，在切换之间完成
		if (mCurrentSelectHero != null) {
			// The previous hero must be saved before mCurrentSelectHero and the snapshot are
			// replaced, because saveEquipGem compares those two; in the reverse order the new hero
			// would be compared with its own snapshot and the edits would not be sent.
			saveEquipGem();
		}
		//把新选择的武将的灵石信息的快照保存到全局变量，用于下次切换武将使用
		if (heroSlot.getHero() != null) {
			// With a null hero the old snapshot stays, but mCurrentSelectHero becomes null, so
			// later saves do nothing until another hero is chosen.
			preSaveHerosGems(heroSlot.getHero());
		}
		mCurrentSelectHero = heroSlot.getHero();
		gemListView.setHeroData(mCurrentSelectHero);
		//采集事件
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "HeroEquip", "EquipHeroSelect");
	}

	private void saveEquipGem() {
		if (mCurrentSelectHero == null) {
			return;
		}
		// The request carries the full list of the hero's gem ids, not a difference; a null list
		// sends nothing even if the snapshot held gems.
		if (true == checkIsChange()) {
			int heroId = mCurrentSelectHero.getHeroId();
			List<GemItemData> list = mCurrentSelectHero.getGemList();
			SFSArray gemAry = new SFSArray();
			if (list != null) {
				for (GemItemData item : list) {
					gemAry.addInt(item.getId());
				}
				//采集事件
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "HeroEquip", "Equip");
				
				mLogic.csHeroEquipGems(heroId, gemAry);
			}
		}
	}
	
	/**
	 * 同步灵石列表数据；同步给hero
	 * @param heroId 英雄id
	 */
	private void updateHeroGemInfo(int heroId) {
		if (mCurrentSelectHero == null) {
			return;
		}
		List<GemItemData> list = mCurrentSelectHero.getGemList();
		if (list == null) {
			return;
		}
		// The heroId from the message goes to the currently selected hero's gems, and only to
		// those with a positive id.
		for (GemItemData gemdata : list) {
			if (gemdata.getId() > 0) {
			gemdata.setHeroid(heroId);//改变属性
			}
		}
	}
	
	/**
	 * 检查数据是与最后所存放的容器数据是否一致
	 * id匹配
	 * @return true不一致，false一致.
	 */
	private boolean checkIsChange() {
		// Needs mCurrentSelectHero to be non-null; its only caller, saveEquipGem, checks that
		// first.
		boolean isChange = false;
		List<GemItemData> currentHerosGems = mCurrentSelectHero.getGemList();
		if (currentHerosGems == null) {
			if (!mLastHerosGems.isEmpty()) {
				isChange = true;
			}
		} else {
			// A different size always counts as a change. Lists of the same size are compared by
			// ids, one way: a snapshot of [5, 7] against a current [7, 5] is unchanged, but
			// against [5, 9] it is changed.
			if (currentHerosGems.size() != mLastHerosGems.size()) {
				isChange = true;
			} else {
				if (currentHerosGems.isEmpty() && mLastHerosGems.isEmpty()) {
				} else {
					Collection<Integer> old = new ArrayList<Integer>();
					Collection<Integer> current = new ArrayList<Integer>();
					for (GemItemData item : mLastHerosGems) {
						old.add(item.getId());
					}
					
					for (GemItemData item : currentHerosGems) {
						current.add(item.getId());
					}
					if (!old.containsAll(current)) {
						isChange = true;
					}
				}
			}
		}
		return isChange;
	}
	
	private void preSaveHerosGems(HeroData hero) {
		// Cleared first so the snapshot never mixes two heroes; clones are stored instead of the
		// hero's own gem objects.
		mLastHerosGems.clear();
		if (hero.getGemList() != null) {
			for (GemItemData item : hero.getGemList()) {
				mLastHerosGems.add((GemItemData)item.clone());
			}
		}
	}
	
	@Override
	protected String getBuildingDesp() {
		//采集事件
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "HeroEquip", "EquipHelp");
		return "equipment";
	}
	
}
