/*
 * Base for the hero-picking panel placed inside a dialog. It holds the selected heroes, the code
 * of the calling screen, the owning dialog and extra arguments from that screen. The static
 * factory is the entry point and always builds a HeroSelectViewV3, while subclasses provide the
 * footer and the list refresh. For the map screen, refreshSelectedHeroMarchTime shows the group's
 * marching time in the owning dialog, so the dialog and the argument map must be set before it is
 * called.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.HeroData;

import java.util.List;
import java.util.Map;

/**
 * 英雄选择界面
 * 
 */
public abstract class AbsHeroSelectView extends LinearLayout {

	
	/**
	 * Codes for the screen that opened the picker, stored in fromUI; only FROM_MAP changes
	 * behavior in this class.
	 */
	public static final int FROM_PVE = 0;//副本(pve)
	public static final int FROM_CITY_WALL = 1;//城墙守备
	public static final int FROM_BOSS = 2;//野怪
	public static final int FROM_HERO_DLG = 3;//英雄列表dialog
	public static final int FROM_MAP = 4;//地图
	public static final int FROM_HERO_CONFIG_VIEW = 5;//驻防设置页
	public static final int FROM_TREASURE_MAP = 6;//宝藏地图
	public static final int FROM_CITY_WALL_ARMY_V2 = 7;//v2城墙守备
	public static final int FROM_TREASURE_MAP_ARMY_V2 = 8;//v2藏宝图
	
	private TextView tipStatusView;
	
	View mFooterView;//选择确定footer按钮

	List<HeroData> selectedHeroList;

	protected HerosConfigView.IHeroSelectListener mOnHeroSelectListener;
	/**
	 * The constructor here does not set this, so it stays 0 (FROM_PVE) unless a subclass assigns
	 * it.
	 */
	protected int fromUI;

	private AbstractGoeDialog goeDialog;
	private Map argsMapFromUI;
	
	public AbsHeroSelectView(Context context) {
		super(context);
	}

	public AbstractGoeDialog getGoeDialog() {
		return goeDialog;
	}

	void setGoeDialog(AbstractGoeDialog goeDialog) {
		this.goeDialog = goeDialog;
	}

	public List<HeroData> getSelectedHero() {
		return selectedHeroList;
	}

	public TextView getTipView() {
		return tipStatusView;
	}
	
	// 返回底部的View
	public abstract View getFooterView();

	// notify the Hero List to refresh
	public abstract void refreshHeroList();

	// 刷新行军时间
	public void refreshSelectedHeroMarchTime() {
		// 地图数据
		if (fromUI == FROM_MAP && goeDialog != null) {
			// 设置行军时间
			goeDialog.findViewById(R.id.march_time_region).setVisibility(VISIBLE);
			// Runs only for the map screen with an owning dialog set; the label lives in the
			// dialog, not in this view.
			TextView marchingTimeLable = (TextView) goeDialog.findViewById(R.id.marching_time_label);
			
			float marchingTime = HeroData.getAvgMarchingTime(selectedHeroList);
			// The map screen must put a Float under "dis" first; a missing key or an unset map
			// fails here. Average time times distance is treated as seconds: for example, 2.5
			// times 4 gives 10, passed on as 10000 ms.
			float dis = (Float) argsMapFromUI.get("dis");
			marchingTimeLable.setText(DateUtil.changeMillisToDayTime((long) (marchingTime * dis * 1000)));			
		}
	}

	// method that you should call in your GoeDialog
	// use the return value as your Main area View
	public static AbsHeroSelectView createHeroSelectView(AbstractGoeDialog dlg, Context context, List<HeroData> selectedHero, int maxSelect,
			int fromUI) {
		return new HeroSelectViewV3(dlg, context, selectedHero, maxSelect, fromUI);
	}
	
	public void setArgsMapFromUI(Map argsMapFromUI) {
		this.argsMapFromUI = argsMapFromUI;
	}

	public void setOnHeroSelectListener(HerosConfigView.IHeroSelectListener mOnHeroSelectListener) {
		this.mOnHeroSelectListener = mOnHeroSelectListener;
	}
}
