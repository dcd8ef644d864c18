/*
 * Builds a list of hero rows for a dialog and lets the user pick heroes or assign troops to them.
 * Each row can show basic stats, troop levels or a gem grid, depending on the current mode.
 * refreshHeroList rebuilds every row from AppData's hero list and resyncs selectedHeroList by hero
 * id, and controlHeroListShow then chooses which section of each row is visible. When fromUI is 3
 * the list is single-choice and padded with empty and locked slots; otherwise checking a row adds
 * to a multi-selection capped by maxSelect. Troop assignment goes through a HeroTroopsAssign
 * dialog and a request on the static tempLogic, whose reply updates troop counts and city soldier
 * totals before rebuilding the list.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CheckableLinearLayout;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.HeroInfoData;
import com.lorvorix.empire.data.ICommonItem;
import com.lorvorix.empire.logic.HeroLogic;

import java.util.ArrayList;
import java.util.List;

public class HeroSelectViewV3 extends AbsHeroSelectView implements OnOpenHeroSwitchListener, AbsGridPagerView.OnPageItemClickListener {

	/**
	 * The first three modes pick which row section controlHeroListShow reveals; EMPTY and LOCKED
	 * are only passed to getItemView to build placeholder slot rows. These fields are not final,
	 * so any code can reassign them.
	 */
	public static int HERO_SELECT_INFO = 0;
	public static int HERO_SELECT_SOLDIER = 1;
	public static int HERO_SELECT_JEWEL = 2;
	public static int HERO_SELECT_EMPTY = 3;
	public static int HERO_SELECT_LOCKED = 4;
	
	/**
	 * Holds one row per hero; it is looked up again from rootView on each refresh, or on first use
	 * in changeCurrentMode.
	 */
	ViewGroup heroSelectList;
	Button dialog_btn_switch;
	
	/**
	 * The inflated hero_select_list layout, which initUI adds as this view's only child.
	 */
	private View rootView ;
	/**
	 * Caps the multi-select list: new picks are accepted only while size() < maxSelect, so -1 or 0
	 * blocks every new pick.
	 */
	private int maxSelect = -1;
	/**
	 * Cycles through HERO_SELECT_INFO, SOLDIER and JEWEL via the switch button and decides which
	 * row section is visible.
	 */
	private int currentMode;

	/**
	 * Starts in the info mode.
	 */
	public HeroSelectViewV3(AbstractGoeDialog dlg, Context context, List<HeroData> selectedHero,
			int maxSelect, int fromUI) {
		this(dlg, context, selectedHero, maxSelect, fromUI, HERO_SELECT_INFO);
	}
	
	/**
	 * Rebuilds the whole list, unlike changeCurrentMode, which only toggles visibility on the rows
	 * that already exist.
	 */
	public void setCurrentMode(int mode) {
		this.currentMode = mode;
		refreshHeroList();
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so selection changes made here
	 * are visible to the caller. initUI runs last so that every field is set before any rows are
	 * built.
	 */
	public HeroSelectViewV3(AbstractGoeDialog dlg, Context context, List<HeroData> selectedHero,
			int maxSelect, int fromUI, int currentMode) {
		super(context);
		
		this.setGoeDialog(dlg);
		this.selectedHeroList = selectedHero;
		this.maxSelect = maxSelect;
		this.fromUI = fromUI;
		this.currentMode = currentMode;
		initUI();
	}

	@Override
	public List<HeroData> getSelectedHero() {
		// Returns the live selection list, which refreshHeroList and the listeners mutate in
		// place.
		return selectedHeroList;
	}
	
	@Override
	public void refreshHeroList() {
		//移除之前布局View
		heroSelectList = (ViewGroup) rootView.findViewById(R.id.hero_select_list);
		heroSelectList.removeAllViews();
		
		// With no heroes at all, no rows are added and the selection is emptied.
		if (!AppData.getInstance().getHeroList().isEmpty()) {
			// 添加Views
			List<Integer> idList = new ArrayList<Integer>();
			for (HeroData hero : selectedHeroList) {
				idList.add(hero.getHeroId());
			}
			selectedHeroList.clear();
			selectedHeroList.addAll(AppData.getInstance().getHeroListByIds(idList));

			// Lays out getHeroMaximum() slots: real heroes first, then empty slots up to the
			// city's owned-hero max, then locked slots. For example, 3 heroes, an owned max of 5
			// and a maximum of 8 give 3 hero rows, 2 empty and 3 locked.
			if(fromUI == 3)
			{
				HeroInfoData heroInfoData = AppData.getInstance().getHeroInfoData();
				// Without hero info the slot count is unknown, so the list stays empty and the
				// selection is cleared.
				if(heroInfoData == null)
				{
					selectedHeroList.clear();
					return;
				}
				for(int position = 0; position < heroInfoData.getHeroMaximum(); position++)
				{
					CheckableLinearLayout item;
					if(position < AppData.getInstance().getHeroList().size())
					{
						HeroData heroData = AppData.getInstance().getHeroList().get(position);
						item = (CheckableLinearLayout) getItemView(getContext(), currentMode, fromUI, heroData, heroDispatchListener);
						bindHeroItemView(heroData, item, isHeroSelected(heroData), currentMode, fromUI, this);
					}else if( position < AppData.getInstance().getCityInfo().getOwnedHeroMax())
					{
						// Placeholder rows carry no HeroData tag, so controlHeroListShow shows
						// none of their sections.
						item = (CheckableLinearLayout) getItemView(getContext(), HERO_SELECT_EMPTY, fromUI, null, null);
					}else
					{
						item = (CheckableLinearLayout) getItemView(getContext(), HERO_SELECT_LOCKED, fromUI, null, null);
					}
					// Placeholders also get the checked listener, so tapping an empty or locked
					// slot reaches selectedOneHero_HeroDlg, which reports the slot type read from
					// its tag.
					item.setOnCheckedChangeListener(heroSelectedListener);
					heroSelectList.addView(item);
				}
				
			}else
			{
				// The other entry points show one row per hero, with no placeholders.
				for (HeroData heroData : AppData.getInstance().getHeroList()) {
					CheckableLinearLayout item = (CheckableLinearLayout) getItemView(getContext(), currentMode, fromUI, heroData, heroDispatchListener);
					bindHeroItemView(heroData, item, isHeroSelected(heroData), currentMode, fromUI, this);
					item.setOnCheckedChangeListener(heroSelectedListener);
					heroSelectList.addView(item);
				}
			}
			
			
			// Must run after every row is added, because it walks the container's children.
			controlHeroListShow(heroSelectList, currentMode, fromUI);
			
			// 默认选中第一个
			if(fromUI == 3)
			{
				// In single-choice mode a row is highlighted: the first one when nothing is
				// selected, otherwise the row whose hero id matches the first selected hero.
				if(selectedHeroList.isEmpty())
				{
					// Heroes come before placeholders, so child 0 is the first hero whenever at
					// least one slot was built.
					CheckableLinearLayout item = (CheckableLinearLayout) heroSelectList.getChildAt(0);
					selectedOneHero_HeroDlg(item);
				}else
				{
					HeroData selectedHero = selectedHeroList.get(0);
					for(int i = 0; i < heroSelectList.getChildCount(); i++)
					{
						CheckableLinearLayout item = (CheckableLinearLayout) heroSelectList.getChildAt(i);
						HeroData hero = (HeroData) item.getTag();
						if(selectedHero.getHeroId() == hero.getHeroId())
						{
							selectedOneHero_HeroDlg(item);
							break;
						}
					}
				}
				
			}
		} else {
			selectedHeroList.clear();
		}
	}
	
	/**校验显示模式*/
	public static void controlHeroListShow(ViewGroup viewGroup, int currentMode, int fromUI)
	{
		// Sets all four sections of each row to GONE, then shows only the one that matches the
		// mode. Rows not tagged with HeroData show nothing except the need-config text when fromUI
		// is 7, and an EMPTY or LOCKED mode leaves hero rows blank.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			CheckableLinearLayout itemView = (CheckableLinearLayout) viewGroup.getChildAt(i);
			View infoView = itemView.findViewById(R.id.hero_info_layout);
			View soldierView = itemView.findViewById(R.id.hero_soldier_layout);
			View jewelView = itemView.findViewById(R.id.hero_jewel_layout);
			View needConfigTextView = itemView.findViewById(R.id.need_config_text);
			
			infoView.setVisibility(View.GONE);
			soldierView.setVisibility(View.GONE);
			jewelView.setVisibility(View.GONE);
			needConfigTextView.setVisibility(View.GONE);
			
			if(itemView.getTag() instanceof HeroData)
			{
				if (currentMode == HERO_SELECT_INFO) {
					infoView.setVisibility(View.VISIBLE);
				} else if (currentMode == HERO_SELECT_JEWEL) {
					jewelView.setVisibility(View.VISIBLE);
				} else if (currentMode == HERO_SELECT_SOLDIER) {
					soldierView.setVisibility(View.VISIBLE);
				}
			}else
			{
				if(fromUI == 7)
				{
					needConfigTextView.setVisibility(View.VISIBLE);
				}
			}
			
			//这些入口不显示选择框
			if(fromUI == 3
					|| fromUI == 7
					|| fromUI == 8)
			{
				// For fromUI 3, 7 and 8 the checkbox is hidden on each row; getItemView also wires
				// no section clicks for these entry points.
				View hero_select = itemView.findViewById(R.id.hero_select);
				hero_select.setVisibility(View.GONE);
			}
		}
	}
	
	/**获取单个item Hero View*/
	public static View getItemView(Context context, int currentMode, int fromUI, HeroData heroData, View.OnClickListener onClickListener)
	{
		// Inflates a new row on every call; rows are never reused across refreshes.
		View itemView = View.inflate(context, R.layout.hero_select_list_item_v3, null);
		
		// 头像/装备等级栏
		View heroItemView = itemView.findViewById(R.id.fighter_item);
		// This is the default frame; selectedOneHero_HeroDlg swaps it to the pressed frame for the
		// highlighted row and back again.
		heroItemView.setBackgroundResource(R.drawable.ui_btn_pve_hero);
		// LOCKED and EMPTY build placeholder slots; any other mode builds the slot from heroData.
		if(currentMode == HERO_SELECT_LOCKED)
		{
			HerosConfigView.bindHeroItemView(heroItemView, new HerosConfigView.XHeroSlot(2), 6);
		}else if(currentMode == HERO_SELECT_EMPTY)
		{
			HerosConfigView.bindHeroItemView(heroItemView, new HerosConfigView.XHeroSlot(0), 6);
		}else
		{	
			HerosConfigView.bindHeroItemView(heroItemView, new HerosConfigView.XHeroSlot(heroData), 6);
		}
		
		// 基本信息区
		View infoView = itemView.findViewById(R.id.hero_info_layout);
		// Each section is tagged with the hero so heroDispatchListener and onItemClick can recover
		// it from a tapped view; placeholders get a null tag.
		infoView.setTag(heroData);
		// 军队区域
		View soldierView = itemView.findViewById(R.id.hero_soldier_layout);
		soldierView.setTag(heroData);
		// 宝石镶嵌区
		View jewelView = itemView.findViewById(R.id.hero_jewel_layout);
		jewelView.setTag(heroData);
		
		// 分配军队条件：点击基本信息区、军队区域 和 宝石镶嵌区
		if(fromUI != 3 
				&& fromUI != 7
				&& fromUI != 8)
		{
			infoView.setOnClickListener(onClickListener);
			soldierView.setOnClickListener(onClickListener);
			jewelView.setOnClickListener(onClickListener);
		}
		
		return itemView;
	}
	
	

	private void initUI() {
		// rootView must exist before refreshHeroList runs, because that method finds its container
		// inside rootView.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.hero_select_list, null);
		// Skipping the refresh when there are no heroes leaves the caller's selection as it was
		// passed in; a later refresh would clear it.
		if (!AppData.getInstance().getHeroList().isEmpty()) {
			refreshHeroList();
		}

		// Removes any existing children so this view holds only rootView, full width and wrapped
		// height.
		removeAllViews();
		int MATCH_PARENT = LayoutParams.MATCH_PARENT;
		int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams fwlp = new LinearLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTENT);
		addView(rootView, fwlp);
	}
	
	/**单选*/
	private void selectedOneHero_HeroDlg(CheckableLinearLayout view)
	{
		// hero stays null for placeholder rows, so the selection keeps its previous contents and
		// the reported slot carries no hero.
		HeroData hero = null;
		if(view.getTag() instanceof HeroData)
		{
			hero = (HeroData) view.getTag();
			selectedHeroList.clear();
			selectedHeroList.add(hero);
		}
		
		View heroSlotView = view.findViewById(R.id.fighter_item);
		// type defaults to 1 for a hero slot and becomes 0 for an empty slot or 2 for a locked
		// one, read from the XHeroSlot tag on the fighter_item view.
		int type = 1;
		Object heroTag = heroSlotView.getTag();
		if(heroTag instanceof HerosConfigView.XHeroSlot)
		{
			if(((HerosConfigView.XHeroSlot) heroTag).isEmptySlot())
			{
				type = 0;
			}else if(((HerosConfigView.XHeroSlot) heroTag).isLockedSlot())
			{
				type = 2;
			}
		}
		
		// Only one frame is highlighted at a time: the previous one is reset before this one is
		// marked and remembered.
		if(mLastSelectedItemView != null)
		{
			mLastSelectedItemView.setBackgroundResource(R.drawable.ui_btn_pve_hero);
		}
		heroSlotView.setBackgroundResource(R.drawable.general_frame_pressed);
		mLastSelectedItemView = heroSlotView;
		
		if (mOnHeroSelectListener != null) {
			mOnHeroSelectListener
			.onSelectedHeroSlot(new HerosConfigView.XHeroSlot(hero, type));
		}
	}

	/* 分配军队 */
	private void showDispatchTroopDlg(final HeroData hero) {
		
		// Runs when the assign dialog returns soldierInfo as {troop type, troop count}.
		AbstractGoeDialog.DialogCallBackInterface<Integer[]> callBack = new AbstractGoeDialog.DialogCallBackInterface<Integer[]>() {
			@Override
			public void onCallBack(final Integer[] soldierInfo) {
				// Snapshots the hero's troops before the request so that, on success, the old
				// troops go back to the city's unused pool and the new ones are taken out. For
				// example, with 100 of type 1 replaced by 150 of type 2, type 1 unused gains 100
				// and type 2 unused loses 150.
				final int[] oldSoldierInfo = new int[]{hero.getTrooptype(), hero.getTroopcount()};
				
				// tempLogic is static and shared; this handler releases it before reading the
				// reply, and the dismiss listener releases it too.
				tempLogic = new HeroLogic(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (tempLogic != null) {
                            tempLogic.removeEvent();
							tempLogic = null;
						}
						switch (msg.what) {
						// Only this message id is handled, and its obj must be an Integer status.
						case 3006:
							if (msg.obj != null && msg.obj instanceof Integer) {
								int status = (Integer) msg.obj;
								switch (status) {
								// Status 0 applies the new troops locally; 4 and 18 get specific
								// toasts, and any other status shows its own error text.
								case 0:
									hero.setTrooptype(soldierInfo[0]);
									hero.setTroopcount(soldierInfo[1]);
									AppData.getInstance().getCityInfo().addUnusedSoldierCount(oldSoldierInfo[0], oldSoldierInfo[1]);
									AppData.getInstance().getCityInfo().addUnusedSoldierCount(soldierInfo[0], -soldierInfo[1]);
									
									// Giving troops to an unselected hero auto-selects it, capped
									// at four regardless of maxSelect. Emptying a selected hero
									// removes it, found by id so the exact stored object is
									// removed.
									if (soldierInfo[1] > 0 && !isHeroSelected(hero)) {
										if(selectedHeroList.size() < 4)
										{
											selectedHeroList.add(hero);
										}
									} else if (soldierInfo[1] == 0 && isHeroSelected(hero)) {
										selectedHeroList.remove(
												getSameHeroData_inSelectedHeroList(hero));
									}
									// Rebuilds the rows so the new troop counts show, then
									// refreshes the march time for the selection.
									refreshHeroList();
									refreshSelectedHeroMarchTime();//refresh checked hero
									break;
								case 4:
									DialogUtil.showToast(R.string.STATUS_ERROR_OP_FAILURE);
									break;
								case 18:
									DialogUtil.showToast(R.string.assign_troop_exceed_limit);
									break;
								default:
									DialogUtil.showToastErrMsg(status);
									break;
								}
							}
							break;
						}
					}
				});
				
				// If the dialog returns the hero's current troops, no request is sent and
				// tempLogic is dropped at once.
				if(hero.getTrooptype() == soldierInfo[0] && hero.getTroopcount() == soldierInfo[1])
				{
					tempLogic.removeEvent();
					tempLogic = null;
				}else
				{
					tempLogic.csDispatchTroop(hero.getHeroId(), soldierInfo[0],
							soldierInfo[1]);
				}
		
			}
		};
		HeroTroopsAssign dlg = new HeroTroopsAssign(getContext(), callBack, hero);
		// Closing the dialog releases a pending tempLogic, so it does not outlive the dialog.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (tempLogic != null) {
                    tempLogic.removeEvent();
					tempLogic = null;
				}
			}
		});
		dlg.show();
	}

	/**绑定单个item Hero数据*/
	public static void bindHeroItemView(HeroData data, CheckableLinearLayout item, boolean selected, int currentMode, int fromUI, AbsGridPagerView.OnPageItemClickListener onPageItemClickListener)
	{
		// The row tag becomes the hero (null for placeholders), and later code reads it back.
		// setChecked runs before refreshHeroList attaches heroSelectedListener, so restoring the
		// state does not trigger it.
		item.setTag(data);
		item.setChecked(selected);
		
		if(data != null)
		{
			// 防御/攻击
			int defense = data.getDefense();
			TextView defenseValue = (TextView) item.findViewById(R.id.hero_defense);
			defenseValue.setText(String.valueOf(defense));
			int attack = data.getAttack();
			TextView attackValue = (TextView) item.findViewById(R.id.hero_attack);
			attackValue.setText(String.valueOf(attack));
			
			// 军队
			int troopCount = data.getTroopcount();
			int totalTroopCount = data.getLeadership();
			TextView troopValue = (TextView) item.findViewById(R.id.hero_troop);
			ImageView troopImage = (ImageView) item.findViewById(R.id.hero_troop_image);
			FrameLayout troopLayout = (FrameLayout) item.findViewById(R.id.troop_layout);
			// With no troops the row shows only the troop icon and the leadership value. Otherwise
			// it shows the type's level text and icon with "count/leadership", for example
			// "120/300".
			if(troopCount == 0)
			{
				troopLayout.setVisibility(View.GONE);
				troopImage.setVisibility(View.VISIBLE);
				troopValue.setText(String.valueOf(totalTroopCount));
			}else
			{
				int troopType = data.getTrooptype();
				troopLayout.setVisibility(View.VISIBLE);
				troopImage.setVisibility(View.GONE);
				TextView text = (TextView) troopLayout.findViewById(R.id.text);
				ImageView image = (ImageView) troopLayout.findViewById(R.id.troop_img);
				// The level strings are indexed by troop type, so the troop type must be a valid
				// index into that array.
				text.setText(data.getTroopLevelString()[data.getTrooptype()]);
				image.setImageResource(CommonUtil.getWarTroopIconId(troopType));
				troopValue.setText(troopCount + "/" + totalTroopCount);
			}
			data.getTrooptype();
			
			// 各兵种等级
			LinearLayout heroTroopType = (LinearLayout) item.findViewById(R.id.hero_soldier_layout);
			String[] troopLevel = data.getTroopLevelString();
			// Fills the first four cells of the soldier section from the first four level strings,
			// so both the layout and the array need at least four entries.
			for(int i = 0; i < 4; i++)
			{
				View view = heroTroopType.getChildAt(i);
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(troopLevel[i]);
			}
		}
		
		// 宝石镶嵌区
		LinearLayout gem_grid_layout = (LinearLayout) item.findViewById(R.id.hero_jewel_layout);
		GemBagViewFactory.HeroEquipGemGrids mGemGridView = GemBagViewFactory.createHeroEquipGemGrids(1, 6);
		mGemGridView.setGridSize(CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_width) - 2,
				CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_height) - 2);
		mGemGridView.setHeroData(data);
		mGemGridView.setOnItemClickListener(onPageItemClickListener);
		int FILL_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams lpwwGrid = new LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
		lpwwGrid.topMargin = -2;
		mGemGridView.getMainView().setPadding(4, 0, 4, 0);
		mGemGridView.hideIndicator();
		gem_grid_layout.addView(mGemGridView.getMainView(), lpwwGrid);
	}
	
	/**
	 * Matches by hero id rather than by object, because the selection and AppData may hold
	 * different objects for the same hero.
	 */
	private boolean isHeroSelected(HeroData data) {
		if (selectedHeroList != null && !selectedHeroList.isEmpty()) {
			for (HeroData hero : selectedHeroList) {
				if (hero.getHeroId() == data.getHeroId()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the stored object with the same id, so remove() finds it, or null when the hero is
	 * absent.
	 */
	private HeroData getSameHeroData_inSelectedHeroList(HeroData data) {
		if (selectedHeroList != null && !selectedHeroList.isEmpty()) {
			for (HeroData hero : selectedHeroList) {
				if (hero.getHeroId() == data.getHeroId()) {
					return hero;
				}
			}
		}
		return null;
	}
	
	/**头像选择监听器*/
	private CheckableLinearLayout.OnCheckedChangeListener heroSelectedListener = new CheckableLinearLayout.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CheckableLinearLayout view, boolean isChecked) {
			
			// Each check reports HEROCARD_ON to the tutorial automaton.
			if(isChecked)
			{
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("HEROCARD_ON");
			}
			
			//单选
			if (fromUI == 3) 
			{
				selectedOneHero_HeroDlg(view);
			}
			//多选
			else
			{
				// Multi-select reads the hero from the hero_detail_item tag, and unchecking
				// removes by equals() rather than with the id-based helpers.
				HeroData hero = (HeroData) view.findViewById(R.id.hero_detail_item).getTag();
				if (!isChecked) {
					selectedHeroList.remove(hero);
					refreshSelectedHeroMarchTime();//refresh checked hero
				} else if (hero.isIdle() || 
						(hero.isCityWall() && fromUI == 1)) {
					// Only an idle hero, or a city-wall hero when fromUI is 1, can be added. A
					// hero with troops is added while the selection is under maxSelect; a hero
					// with zero troops is unchecked and the assign dialog opens instead.
					if (hero.getTroopcount() > 0) {
						if (selectedHeroList.size() < maxSelect
								&& !selectedHeroList.contains(hero)) {
							selectedHeroList.add(hero);
							refreshSelectedHeroMarchTime();//refresh checked hero
						} else {
							view.setChecked(false);
						}
					} else {
						view.setChecked(false);
						showDispatchTroopDlg(hero);
					}
				} else {
					view.setChecked(false);
					String t = CommonUtil.getStringName(R.string.can_not_selected_hero_tips, hero.getStatusString());
					DialogUtil.showToast(t);
				}
			}
		}
	}; 
	
	/**
	 * The frame view of the highlighted row in single-choice mode.
	 */
	private View mLastSelectedItemView;
	
	//分配士兵监听器
	private View.OnClickListener heroDispatchListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only sections tagged with a hero react; placeholder sections carry null and
					// are ignored.
					if(v.getTag() instanceof HeroData)
					{
						CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Assign");
						
						HeroData hero = (HeroData) v.getTag();
						// Uses the same eligibility test as onItemClick: assignable heroes, or
						// city-wall heroes when fromUI is 1. Any other hero gets a toast with its
						// status.
						if (hero.canAssignSoldier() || 
								(hero.isCityWall() && fromUI == 1)) {
							showDispatchTroopDlg(hero);
						} else {
							String t = CommonUtil.getStringName(R.string.can_not_selected_hero_tips, hero.getStatusString());
							DialogUtil.showToast(t);
						}
					}
				}
			};

	@Override
	public View getFooterView() {
		// The footer is inflated once and reused, but the button's visibility and listener are set
		// again on each call.
		if (mFooterView == null) {
			mFooterView = View.inflate(getContext(),
					R.layout.pve_select_hero_footer, null);
		}
		
		Button buffBtn = (Button) mFooterView.findViewById(R.id.buff_btn);
		// The button is shown only when the A/B check for this key passes.
		buffBtn.setVisibility(CommonUtil.checkAB("improve_items_use_A")?View.VISIBLE:View.GONE);
		buffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemBoard board = new ItemBoard(GameContext.getActivityInstance());
				board.setText(GameContext.getActivityInstance().getResources().getString(R.string.improve_combat_force));

				// These ids restrict which items the board lists.
				List<Integer> list = new ArrayList<Integer>();
				list.add(16);
				list.add(17);
				list.add(18);
				list.add(19);
				list.add(9);
				board.setFilter(list);
				
				board.show();
				
				CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemBoard", "FromHeroSelectView");
			}
		});
		return mFooterView;
	}
	
	private void changeCurrentMode(int mode)
	{
		// Changes only visibility on the existing rows, and looks the container up if no refresh
		// has run yet.
		currentMode = mode;
		if(heroSelectList == null)
		{
			heroSelectList = (ViewGroup) rootView.findViewById(R.id.hero_select_list);
		}
		controlHeroListShow(heroSelectList, currentMode, fromUI);
	}
	
	private void changeButtonToNextMode()
	{
		// Cycles info to soldier to jewel and back to info. The button takes the icon of the mode
		// just entered, and each step logs one event naming the entry point (fromUI 3, 1 or other)
		// and the new mode.
		if(currentMode == HERO_SELECT_INFO)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_soldier);
			changeCurrentMode(HERO_SELECT_SOLDIER);
			if(fromUI == 3) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_1", "Soldier");
			}else if(fromUI == 1) {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Wall", "Style_1", "Soldier");
			}else {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Style_1", "Soldier");
			}
		}else if(currentMode == HERO_SELECT_SOLDIER)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_gem);
			changeCurrentMode(HERO_SELECT_JEWEL);
			if(fromUI == 3) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_1", "Gem");
			}else if(fromUI == 1) {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Wall", "Style_1", "Gem");
			}else {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Style_1", "Gem");
			}
		}else if(currentMode == HERO_SELECT_JEWEL)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_info);
			changeCurrentMode(HERO_SELECT_INFO);
			if(fromUI == 3) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_1", "Basic");
			}else if(fromUI == 1) {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Wall", "Style_1", "Basic");
			}else {
				CloudAnalysisUitl.trackClickEvent("UI_Other", "HeroSelect", "Style_1", "Basic");
			}
		}
	}
	
	@Override
	public void openHeroSwitchButton() {
		// Needs the host dialog's layout, because the button lives there; closeHeroSwitchButton
		// does nothing if this never ran.
		dialog_btn_switch = (Button) getGoeDialog().getDialogLayoutRoot().findViewById(R.id.hero_switch_btn);

		if(currentMode == HERO_SELECT_INFO)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_info);
		}else if(currentMode == HERO_SELECT_JEWEL)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_gem);
		}else if(currentMode == HERO_SELECT_SOLDIER)
		{
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_soldier);
		}
		dialog_btn_switch.setVisibility(View.VISIBLE);
		dialog_btn_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeButtonToNextMode();
			}
		});
			
	}

	@Override
	public void closeHeroSwitchButton() {
		if(dialog_btn_switch != null)
		{
			dialog_btn_switch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, ICommonItem data) {
		
		// Gem taps are ignored in single-choice mode.
		if (fromUI == 3) {
			return;
		}
		
		// 向上查找包含宝石镶嵌区的item
		View p = parent;
		// Walks up from the grid until a view contains the jewel section, which is the row whose
		// section tag holds the hero; it stops at null if none is found.
		while(p != null && p.findViewById(R.id.hero_jewel_layout) == null)
		{
			p = (View) p.getParent();
		}
		
		if(p != null)
		{
			View hero_jewel_layout = p.findViewById(R.id.hero_jewel_layout);
			HeroData hero = (HeroData) hero_jewel_layout.getTag();
			
			if (hero.canAssignSoldier() || 
					(hero.isCityWall() && fromUI == 1)) {
				showDispatchTroopDlg(hero);
			} else {
				String t = CommonUtil.getStringName(R.string.can_not_selected_hero_tips, hero.getStatusString());
				DialogUtil.showToast(t);
			}
		}
	}

	@Override
	public void onItemSelected(ICommonItem data) {
		//nothing
	}

	@Override
	public void onClearSelectedItem() {
		//nothing
	}
	
	/**
	 * Shared by every instance, so only one troop request is tracked at a time, and starting
	 * another replaces it.
	 */
	static HeroLogic tempLogic;
	
}
