/*
 * Builds a column of hero slots for a dialog, one for each position up to length, and fills
 * positions past the end of the hero list with empty slots. HeroSelectViewV3 static helpers create
 * and bind each slot view. They also show or hide per-slot detail according to currentMode. While
 * the view is attached it takes over the host dialog's hero_switch_btn, and each press cycles the
 * mode from info to soldier to jewel and back, updating both the button icon and the slots.
 * refreshWithHeroList rebuilds every slot from a new list while keeping the current mode.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CheckableLinearLayout;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.ICommonItem;

import java.util.List;

/**
 * Class for hero army view UI container.
 * 
 * This class is responsible for showing the different states per fighter in the army.
 * The states are:
 * 
 * 1) Information
 * 2) Soldier
 * 3) Jewel
 * 
 */
@SuppressLint("NewApi")
public class HeroArmyViewV2 extends LinearLayout implements
		OnOpenHeroSwitchListener, AbsGridPagerView.OnPageItemClickListener {

	private View rootView;
	/**
	 * Number of slots to build, which can exceed the hero list size.
	 */
	private int length;
	ViewGroup heroArmyList;
	private List<HeroData> heroList;
	/**
	 * Display mode shared by slot building, the switch button icon and controlHeroListShow; it
	 * survives refreshWithHeroList.
	 */
	private int currentMode = HeroSelectViewV3.HERO_SELECT_INFO;
	private AbstractGoeDialog goeDialog;
	Button dialog_btn_switch;

	// when User clicked on hero.
	private OnClickListener onClickListener;
	
	/**
	 * The origin UI type of this hero list.
	 */
	int fromUI;
	
	public HeroArmyViewV2(Context context, AbstractGoeDialog goeDialog,
			List<HeroData> heroList, int length, int fromUI, OnClickListener onClickListener) {
		super(context);
		this.goeDialog = goeDialog;
		this.heroList = heroList;
		this.length = length;
		this.onClickListener = onClickListener;
		this.fromUI = fromUI;
		initUI();
	}

	private void initUI() {
		// A fresh root is inflated on every call and swapped in with removeAllViews below, so
		// calling this again replaces the old slots rather than adding to them.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.hero_army_list_v2, null);
		heroArmyList = (ViewGroup) rootView.findViewById(R.id.hero_army_list);
		LinearLayout.LayoutParams fwlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With length 5 and 3 heroes, slots 0 to 2 show heroes and slots 3 and 4 are bound with
		// null as empty slots.
		for (int i = 0; i < length; i++) {
			if (i < heroList.size()) {
				CheckableLinearLayout item = (CheckableLinearLayout) HeroSelectViewV3
						.getItemView(getContext(), currentMode, fromUI, heroList.get(i), null);
				bindHeroItemViewV2(heroList.get(i), item);
				heroArmyList.addView(item, fwlp);
			} else {
				CheckableLinearLayout item = (CheckableLinearLayout) HeroSelectViewV3
						.getItemView(getContext(), currentMode, fromUI, null, null);
				bindHeroItemViewV2(null, item);
				heroArmyList.addView(item, fwlp);
			}
		}
		HeroSelectViewV3.controlHeroListShow(heroArmyList, currentMode, fromUI);
		removeAllViews();
		addView(rootView, fwlp);
	}

	private void bindHeroItemViewV2(HeroData hero, CheckableLinearLayout itemView) {
		View heroSlotView = itemView.findViewById(R.id.fighter_item);
		// Every slot, empty or not, forwards clicks on its fighter_item area to the listener given
		// at construction.
		heroSlotView.setOnClickListener(onClickListener);
		HeroSelectViewV3.bindHeroItemView(hero, itemView, false, currentMode, fromUI,this);
	}
	

	public void refreshWithHeroList(List<HeroData> list) {
		heroList = list;
		initUI();
	
	}
	public void changeCurrentMode(int num) {
		currentMode = num;
		// Only reapplies the mode to the slots already built; nothing is re-inflated.
		HeroSelectViewV3.controlHeroListShow(heroArmyList,currentMode,fromUI);
	}
	private void changeButtonToNextMode() {

		// Each branch sets the icon of the mode it switches to, matching the icons
		// openHeroSwitchButton uses for those modes.
		if (currentMode == HeroSelectViewV3.HERO_SELECT_INFO) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_soldier);
			changeCurrentMode(HeroSelectViewV3.HERO_SELECT_SOLDIER);
		} else if (currentMode == HeroSelectViewV3.HERO_SELECT_SOLDIER) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_gem);
			changeCurrentMode(HeroSelectViewV3.HERO_SELECT_JEWEL);
		} else if (currentMode == HeroSelectViewV3.HERO_SELECT_JEWEL) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_info);
			changeCurrentMode(HeroSelectViewV3.HERO_SELECT_INFO);
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, ICommonItem data) {
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Hides the dialog's switch button when this view leaves the window.
		closeHeroSwitchButton();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		openHeroSwitchButton();
		super.onAttachedToWindow();
	}

	@Override
	public void openHeroSwitchButton() {
		// The button lives in the host dialog's layout, so it is looked up again on every attach
		// and its listener replaced.
		dialog_btn_switch = (Button) goeDialog.getDialogLayoutRoot()
				.findViewById(R.id.hero_switch_btn);
		if (currentMode == HeroSelectViewV3.HERO_SELECT_INFO) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_info);
		} else if (currentMode == HeroSelectViewV3.HERO_SELECT_JEWEL) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_gem);
		} else if (currentMode == HeroSelectViewV3.HERO_SELECT_SOLDIER) {
			dialog_btn_switch.setBackgroundResource(R.drawable.btn_icon_soldier);
		}
		dialog_btn_switch.setVisibility(View.VISIBLE);
		dialog_btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeButtonToNextMode();
			}
		});
	}

	@Override
	public void closeHeroSwitchButton() {
		if (null != dialog_btn_switch) {
			dialog_btn_switch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(ICommonItem item) {
		
	}

	@Override
	public void onClearSelectedItem() {
		
	}
	
	

}
