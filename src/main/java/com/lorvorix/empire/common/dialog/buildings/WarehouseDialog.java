/*
 * Shows the warehouse building's dialog: the current level, its capacity and the next level's
 * capacity, plus the upgrade controls supplied by the base dialog. setMainArea inflates the
 * layout, binds the header and detail views, fills them through onDataChanged, then binds the
 * upgrade views, and later data changes go back through onDataChanged. Upgrade data comes from the
 * warehouse item table, and the cap comes from the city's warehouse maximum level. For a player
 * still in the newbie phase, viewDidLoad either builds a scripted tutorial chain in the shared
 * automaton or shows a single pointer at the upgrade button, and onClose and onUpgradeBtnClicked
 * advance or move that guidance.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.Map;

public class WarehouseDialog extends AbsBuildingDialog {
	/**
	 * Detail views bound in initDetailView; refreshDetailView writes into them, so they must be
	 * bound before the first refresh.
	 */
	private TextView mTxLevel = null;
	private ImageView mIvIcon = null;
	private TextView mTxFromResText = null;
	private TextView mTxToResText = null;

	private View main_data_layout;

	private View max_level_text;

	public WarehouseDialog(Context context) {
		super(context);
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.warehouse_dialog_content, null);
		getHeaderView(view);
		initDetailView(view);
		// Must follow initDetailView, because refreshDetailView writes into the views it binds and
		// would fail on null.
		onDataChanged();
		bindBuildingUpgradeViews(view);
		container.addView(view);
	}
	
	private void initDetailView(View view) {
		mTxLevel = (TextView) view.findViewById(R.id.number);
		mIvIcon = (ImageView) view.findViewById(R.id.from_res_item);
		mIvIcon.setBackgroundResource(R.drawable.warhose_box_icon);
		mTxFromResText = (TextView) view.findViewById(R.id.from_res_text);
		mTxToResText = (TextView) view.findViewById(R.id.to_res_text);
		main_data_layout = view.findViewById(R.id.main_data_layout);
		max_level_text = view.findViewById(R.id.max_level_text);
	}
	
	protected void getHeaderView( View view )
	{
		// The header shows the description text; tapping it opens the same text as a pop-up
		// anchored to the header inside the dialog root.
		final View discriptionHeader = view.findViewById( R.id.top_layout );
		discriptionHeader.setBackgroundDrawable( null );
		TextView discription = (TextView) discriptionHeader.findViewById( R.id.discription );
		discription.setText( getDiscription() );
		
		discriptionHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showBuildingPopTextInfo(discriptionHeader,
						dialogLayoutRoot,
						getDiscription());
			}
		});
	}

	private int getDiscription() {
		return R.string.warehouse_information;
	}

	private void refreshDetailView() {
		int level = AppData.getInstance().getCityInfo().getWarehouse();
		int maxLevel = AppData.getInstance().getCityInfo().getWarehouse_MaxLv();
		
		// At or past the last upgradable step there is no next level to compare, so the level is
		// clamped and the next-capacity text is hidden. For example, with max 10, levels 9 and 10
		// both show LV.9 and level 9's capacity, while level 4 shows the capacities of levels 4
		// and 5.
		if (level >= maxLevel - 1) {
			level = maxLevel - 1;
			ItemData data = getItemData(level);
			mTxLevel.setText("LV." + String.valueOf(level));
			mTxFromResText.setText(String.valueOf(data.getCapacity()));
			mTxToResText.setVisibility(View.INVISIBLE);
			
		} else {
			ItemData data = getItemData(level);
			ItemData nextLevelData = getItemData(level + 1);
			mTxLevel.setText("LV." + String.valueOf(level));
			mTxFromResText.setText(String.valueOf(data.getCapacity()));
			mTxToResText.setText(String.valueOf(nextLevelData.getCapacity()));
		}
	}

	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		refreshDetailView();
	}

	@Override
	protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
		// Level-keyed item table that the base class uses for upgrade data.
		return AppData.getInstance().getItemList().getWarehouses();
	}

	@Override
	protected int getBuildingUpgradeId() {
		return 18;
	}
	
	@Override
	protected int getBuildingUpgrade_MaxLV() {
		return AppData.getInstance().getCityInfo().getWarehouse_MaxLv();
	}
	
	@Override
	protected String getTitle() {		
		return mContext.getString(R.string.warehouse_text);
	}
	
	@Override
	protected boolean canBuildingUpgrade() {
		return true;
	}
	@Override
	protected String getBuildingDesp()
	{
		return "warehouse";
	}
	/** 新手相关部分 */
	private void initTutorials() {
		// Runs only in forced tutorial mode. It registers a chain of states under one tutorial
		// name: entering the building asks for the upgrade tap, starting the upgrade moves to the
		// upgrading state, either finish event leads to the close-button step, and quitting leads
		// to the task step.
		if (CommonUtil.isForceNewBie()) {
			NewbieAutomata nba = NewbieAutomata.getInstance();
			String newbieName = "NB_WAREHOUSE";
			// Highlight rectangles are measured from the views at this moment, which is why this
			// runs from viewDidLoad after the base setup.
			nba.addFollow(newbieName, "09_ASK_CLICK_BUILDING", "ENTER_BUILDING", FormulaUtil.getRectForView(getUpgradeBtnView()), "10_ASK_UPGRADE");
			nba.setStateBringToFront(newbieName, "10_ASK_UPGRADE", true);
			// The title area is widened by 30 on each side, and this same rectangle is added to
			// both the upgrade-ask step and the close-button step.
			Rect r = FormulaUtil.getExtendedRectForView(findViewById(R.id.dialog_window_title));
			r.left = r.left-30; r.right = r.right+30;
			nba.addStateMoreRects(newbieName, "10_ASK_UPGRADE", r);
			nba.addFollow(newbieName, "10_ASK_UPGRADE", "START_UPGRADE", getTickTextRect, "null", "11_UPGRADING");
			nba.setStateFinger(newbieName, "11_UPGRADING", false);
			nba.setFingerType(newbieName, "11_UPGRADING", 0);
			nba.addFollow(newbieName, "11_UPGRADING", "UPGRADE_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");
			nba.addStateMoreRects(newbieName, "18_BEFORE_LB", r);
			
			// A second edge into the same state, so either finish event advances the tutorial.
			nba.addFollow(newbieName, "11_UPGRADING", "TICK_FINISHED", FormulaUtil.getRectForView(getCloseBtn()), "18_BEFORE_LB");
			
			nba.addFollow(newbieName, "18_BEFORE_LB", "QUIT_CLICK", Newbie.getInstance(), "TASK", "20_ASK_REE_T");
			nba.setSpecialFinger(newbieName, "20_ASK_REE_T", true);
			
			Newbie.setTaskFinger(nba, newbieName, "20_ASK_REE_T");
			
			nba.setMaskAlpha(newbieName, "20_ASK_REE_T", 160);
			// Fires the entry action, moving the automaton into the upgrade-ask step at once.
			nba.consumeActionAndTriggerNext("ENTER_BUILDING");
		}
	}
	
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// A forced tutorial uses the automaton; otherwise guide 6003 points at the upgrade button.
		if (Newbie.getInstance().isNewbie()) {
			if (CommonUtil.isForceNewBie()) {
				initTutorials();
			} else {				
				Newbie.getInstance().triggerNewbie(6003, FormulaUtil.getPositionForView(getUpgradeBtnView()), getUpgradeBtnView(), null);
			}
		}
	}
	@Override
	protected void onClose() {
		super.onClose();
		// The non-forced pointer closes with the dialog, while QUIT_CLICK is sent in every case so
		// a forced tutorial waiting on it moves on.
		if (Newbie.getInstance().isNewbie() && !CommonUtil.isForceNewBie()) {
			Newbie.getInstance().dismissNewbie();
		}
		NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT_CLICK");
	}
	@Override
	protected void onUpgradeBtnClicked() {
		super.onUpgradeBtnClicked();
		if (Newbie.getInstance().isNewbie()) {
			// Moves the same guide to point at the close button once the upgrade starts.
			Newbie.getInstance().triggerNewbie(6003, FormulaUtil.getPositionForView(getCloseBtn()), getCloseBtn(), null);
		}
	}
}
