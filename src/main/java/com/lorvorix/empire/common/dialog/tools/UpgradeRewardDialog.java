/*
 * Shows the rewards for reaching a level: amounts from a LevelRewardData plus one icon button for
 * each function that UnlockManager reports for the city's current level. Every click comes to one
 * handler. The footer's get-reward button dismisses the dialog, and any other click comes from an
 * unlock icon whose view id was set to its function type, so that id is forwarded to
 * UnlockManager. The static show method builds and shows the dialog on the UI thread, so it can be
 * called from any thread. The title appends the current city level.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.LevelRewardData;
import com.lorvorix.empire.debug.UMLogger;

import java.util.List;

public class UpgradeRewardDialog extends AbsNewUIDialog implements
		View.OnClickListener {

	Button mGetRewardButton;
	/**
	 * Supplied at construction and read once in setMainArea.
	 */
	LevelRewardData currentData;

	TextView mWildTextView;
	TextView mHoldTextView;

	TextView mStoneTextView;
	TextView mWoodTextView;
	TextView mIronTextView;
	TextView mCropTextView;
	TextView mMoneyTextView;

	public UpgradeRewardDialog(Context context, LevelRewardData data) {
		super(context);
		currentData = data;
	}

	@Override
	public void onClick(View v) {
		// Only the footer button dismisses; every other clicked view is an unlock icon.
		if (R.id.upgrade_getreward == v.getId()) {
			this.dismiss();
		} else {
			// The view id here is the function type, because each icon's id is set to its type in
			// setMainArea.
			handleClickUnlockBtn(v.getId());
		}
	}

	@Override
	protected void setMainArea(FrameLayout mainArea) {
		View mainView = LayoutInflater.from(mContext).inflate(
				R.layout.upgrade_reward_dlg, null);
		mainArea.addView(mainView);
		// initFooter searches the whole dialog, not mainView, so the footer button is found
		// wherever the base layout puts it.
		initFooter();
		mWildTextView = (TextView) mainView.findViewById(R.id.upgrade_wild_text);
		mHoldTextView = (TextView) mainView.findViewById(R.id.upgrade_hold_text);
		mStoneTextView = (TextView) mainView.findViewById(R.id.upgrade_stone);
		mWoodTextView = (TextView) mainView.findViewById(R.id.upgrade_wood);
		mIronTextView = (TextView) mainView.findViewById(R.id.upgrade_iron);
		mCropTextView = (TextView) mainView.findViewById(R.id.upgrade_crop);
		mMoneyTextView = (TextView) mainView.findViewById(R.id.upgrade_money);
		
		// Only the oasis and fort values get a " : " prefix; the other values are shown bare.
		mWildTextView.setText(" : "
				+ CommonUtil.getAsString(currentData.getOasis()));
		mHoldTextView.setText(" : "
				+ CommonUtil.getAsString(currentData.getForts()));
		mStoneTextView.setText(CommonUtil.getAsString(currentData.getStone()));
		mWoodTextView.setText(CommonUtil.getAsString(currentData.getWood()));
		mIronTextView.setText(CommonUtil.getAsString(currentData.getIron()));
		mCropTextView.setText(CommonUtil.getAsString(currentData.getCrop()));
		mMoneyTextView.setText(CommonUtil.getAsString(currentData.getMoney()));
		
		
		TextView level_up_unlock_label = (TextView) mainView.findViewById(R.id.level_up_unlock_label);
		LinearLayout unlockLayout = (LinearLayout) mainView.findViewById(R.id.unlock_layout);
		// The unlock list comes from the city's current level, not from currentData.
		List<Integer> newUnlockList = UnlockManager.getUnlockFunList_ByLv(AppData.getInstance().getCityInfo().getLevel());
		// With no unlocks, both the label and the container holding the icon row are hidden.
		if(newUnlockList.isEmpty()){
			level_up_unlock_label.setVisibility(View.GONE);
			((View)unlockLayout.getParent()).setVisibility(View.GONE);
		}else{
			// All icons share one LayoutParams of 72 by 72 pixels with 24-pixel side margins;
			// these values are raw pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(72,72);
			lp.leftMargin = 24;
			lp.rightMargin = 24;
			for(final int funType :newUnlockList){
				ImageButton funImg = new ImageButton(getContext());
				funImg.setBackgroundResource(R.drawable.ui_box);
				funImg.setImageResource(UnlockManager.getUnlockIconByType(funType));
				funImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The function type is reused as the view id so that onClick can route the tap to
				// UnlockManager.
				funImg.setId(funType);
				funImg.setOnClickListener(this);
				unlockLayout.addView(funImg,lp);
			}
		}
	}

	

	private void handleClickUnlockBtn(int id) {
		UnlockManager.handleClickUnlockBtn(id);
		
	}

	@Override
	protected void viewDidLoad() {

	}

	@Override
	protected boolean isCloseBtnVisibile() {
		return false;
	}

	@Override
	protected String getTitle() {
		// The level is appended directly to the title string; for example, level 5 gives the title
		// text followed by "5".
		return mContext.getString(R.string.upgrade_reward_title)+ AppData.getInstance().getCityInfo().getLevel();
	}

	@Override
	protected void onClose() {
		super.onClose();
	}

	private void initFooter() {
		mGetRewardButton = (Button) this.findViewById(R.id.upgrade_getreward);
		mGetRewardButton.setOnClickListener(this);
	}

	public static void show(final LevelRewardData lvData) {
		// The dialog is created and shown on the UI thread, so callers on other threads can use
		// this method.
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final UpgradeRewardDialog dialog = new UpgradeRewardDialog(
						GameContext.getActivityInstance(), lvData);
				UMLogger.generalEventCountLog("level up", "upgrade");
				dialog.show();
			}
		});
	}

	/**
	 * Uses an empty LevelRewardData and calls show directly, without runOnUiThread, so it must be
	 * called on the UI thread.
	 */
	public static void showTestUpgrade() {
		final LevelRewardData lvData = new LevelRewardData();
		final UpgradeRewardDialog dialog = new UpgradeRewardDialog(
				GameContext.getActivityInstance(), lvData);
		dialog.show();
	}

}
