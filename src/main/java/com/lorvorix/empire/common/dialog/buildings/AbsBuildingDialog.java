/*
 * Base dialog for upgradable buildings that shows the next upgrade's costs, an upgrade countdown,
 * and plain and fast-upgrade buttons. A subclass turns this on by overriding canBuildingUpgrade,
 * getBuildingUpgradeItemData, getBuildingUpgrade_MaxLV and getBuildingUpgradeId, and by handing
 * over its info view through bindBuildingUpgradeViews. getFooterView calls setUpgradeHandler,
 * which stores the footer views and registers a tick observer with TickManager under the upgrade
 * id. While an upgrade runs, that observer shows the fast-upgrade button in place of the upgrade
 * button, and when the upgrade ends it refreshes the costs. onClose unregisters the observer, and
 * taps on the buttons send upgrade or paid speed-up requests through TickManager's game data
 * logic.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsBuildingDialog extends AbstractGoeDialog {
	private View buildingInformationView;
	protected TextView countDownTimeText;
	private View upgradeBtn;
	private Button fastUpgradeBtn;

	/**
	 * Created only in setUpgradeHandler, so it stays null when no upgrade footer was built;
	 * onClose checks for that before unregistering.
	 */
	private UpgradeOrProduceTickObserver mTickObserver;
	private FooterButtonClickListener mListener = new FooterButtonClickListener();
	/**
	 * Holds each cost text's original colors, saved the first time it is recoloured, so a cost
	 * that becomes affordable again gets its normal color back after being red.
	 */
	private final Map<TextView, ColorStateList> mNormalTextColors = new HashMap<TextView, ColorStateList>();

	public AbsBuildingDialog(Context context) {
		super(context);
	}

	/**
	 * With the default false, getFooterView falls back to the superclass footer and viewDidLoad
	 * skips the cost refresh.
	 */
	protected boolean canBuildingUpgrade(){
		return false;
	}

	protected Map<Integer, ItemData> getBuildingUpgradeItemData() {
		return new HashMap<Integer, ItemData>();
	}

	/**
	 * With the default -1, the max-level test in refreshInfoViewOnDelay compares the level with
	 * -2, which no real level matches.
	 */
	protected int getBuildingUpgrade_MaxLV(){
		return -1;
	}

	/**
	 * The default -1 falls into the default branch of getBuildingLevel, which gives level 0, and
	 * is also the key used for TickManager registration and for requests.
	 */
	protected int getBuildingUpgradeId(){
		return -1;
	}
	
	/**
	 * For an upgradable building, the upgrade button, countdown text and fast-upgrade button are
	 * taken from the inflated footer and handed to setUpgradeHandler, which also registers the
	 * tick observer.
	 */
	protected View getFooterView() {
		View layout = null;
		if (canBuildingUpgrade()) {
			layout = LayoutInflater.from(mContext).inflate(R.layout.footer_upgrade, null);
	
			View upgrade = layout.findViewById(R.id.footer_upgrade_btn);
			TextView time = (TextView) layout.findViewById(R.id.upgradeTime);
			Button fastUpgrade = (Button) layout.findViewById(R.id.footer_fast_upgrade_btn);
			setUpgradeHandler(time, upgrade, fastUpgrade, null);
		} else {
			layout = super.getFooterView();
		}

		return layout;
	}

	/**
	 * The upgrade view must be non-null because its click listener is set unconditionally, while
	 * fastUpgrade may be null. The listener argument may also be null, because the observer checks
	 * it before each call.
	 */
	protected final void setUpgradeHandler(TextView time, View upgrade, Button fastUpgrade, OnUpgradeStateListener listenr) {
		this.countDownTimeText = time;
		upgradeBtn = upgrade;
		fastUpgradeBtn = fastUpgrade;

		Map<Integer, ItemData> map = getBuildingUpgradeItemData();
		// A null map returns before the observer and the click listeners are set, so the countdown
		// never updates and the buttons do nothing.
		if(map == null){
			Log.e("AbstractGoeDialog","getFooterView() >> getBuildingUpgradeItemData is null");
			return;
		}
		// The current level's entry holds the upgrade duration in seconds, and multiplying by 1000
		// gives milliseconds for display, for example 90 becomes 90000.
		ItemData data = map.get(getBuildingLevel());
		if (data != null) {
			countDownTimeText.setText(DateUtil.changeMillisToTime(data.getTime() * 1000));
		}
		mTickObserver = new UpgradeOrProduceTickObserver(listenr);
		TickManager.getInstance().registerObserver(mTickObserver, getBuildingUpgradeId());

		upgrade.setOnClickListener(mListener);
		if (fastUpgrade != null) {
			fastUpgrade.setOnClickListener(mListener);
		}
	}

	/**
	 * Lets subclasses react in onDataChanged; the tick observer calls this after an upgrade
	 * finishes and the costs have been refreshed.
	 */
	protected final void notifyDataChanged(){
		onDataChanged();
	}

	protected void onDataChanged(){
		// dummy, override this to handle data change.
	}


	protected boolean isFooterHasBackground() {
		return false;
	}

	/**
	 * Returns null when there is no map or no entry at that level, which lets onFinish skip the
	 * countdown reset.
	 */
	protected ItemData getItemData(int index) {
		Map<Integer, ItemData> map = getBuildingUpgradeItemData();
		return (map != null) ? map.get(index) : null;
	}

	/**
	 * Must be called before refreshBuildingInformationView runs, or that method waits 800 ms and
	 * then closes the dialog.
	 */
	protected void bindBuildingUpgradeViews(View view) {
		this.buildingInformationView = view;
	}

	@Override
	protected void viewDidLoad() {
		if (canBuildingUpgrade()) {
			refreshBuildingInformationView();
		}
	}


	/**
	 * Maps the upgrade id to one city-info level: 17 is barracks, 18 warehouse, 0 city hall and 31
	 * city wall. Any other id, including the default -1, gives level 0. The result is used as the
	 * key into the upgrade item map.
	 */
	private int getBuildingLevel(){
		int level = 0;
		switch (getBuildingUpgradeId()) {
		case 17:
			level = AppData.getInstance().getCityInfo().getBarracksLv();
			break;
		case 18:
			level = AppData.getInstance().getCityInfo().getWarehouse();
			break;
		case 0:
			level = AppData.getInstance().getCityInfo().getCityHall();
			break;
		case 31:
			level = AppData.getInstance().getCityInfo().getCitywall();
			break;
		default:
			break;
		}
		return level;
	}

	/**
	 * If buildingInformationView is not bound yet, retries once after a short delay
	 * and closes the dialog if it is still missing.
	 */
	protected void refreshBuildingInformationView() {
		if (buildingInformationView == null) {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (buildingInformationView == null) {
						DialogUtil.showToast(R.string.waiting_tip);
	
						// A failure while cancelling is swallowed so that the error is still
						// logged.
						try {
							cancel();
						} catch (Exception e) {
							// Ignore failures while cancelling the dialog.
						}
						Log.e("AbstractGoeDialog", "buildingInformationView is null");
					} else {
						refreshInfoViewOnDelay();
					}
				}
			}, 800);
		} else {
			refreshInfoViewOnDelay();
		}
	}

	/**
	 * The first call for a view caches its original colors. A lacking cost then turns the text
	 * red, and otherwise the cached colors are put back.
	 */
	private void setCostTextColor(TextView text, boolean lacking) {
		if (!mNormalTextColors.containsKey(text)) {
			mNormalTextColors.put(text, text.getTextColors());
		}
		if (lacking) {
			text.setTextColor(Color.RED);
		} else {
			text.setTextColor(mNormalTextColors.get(text));
		}
	}

	private void refreshInfoViewOnDelay() {
		
		// The current level is the key for this upgrade's costs and is also appended to the title,
		// giving for example "<title> Lv3".
		int progress = getBuildingLevel();
		int maxLevel = getBuildingUpgrade_MaxLV();

		Map<Integer, ItemData> map = getBuildingUpgradeItemData();
		TextView title = getTitleView();
		title.setText(getTitle() + " Lv" + progress);

		// Level maxLevel - 1 counts as the top level. With a max of 10, level 9 hides the cost
		// bar, shows the max-level text and disables both buttons.
		if (map != null && progress == (maxLevel - 1)) {

			if (buildingInformationView.findViewById(R.id.res_buidling_bar_layout) != null)
				buildingInformationView.findViewById(R.id.res_buidling_bar_layout).setVisibility(View.GONE);
			if (buildingInformationView.findViewById(R.id.max_level_text) != null)
				buildingInformationView.findViewById(R.id.max_level_text).setVisibility(View.VISIBLE);

			if(upgradeBtn != null)upgradeBtn.setEnabled(false);
			if(fastUpgradeBtn != null)fastUpgradeBtn.setEnabled(false);
		} else {
			TextView woodText = (TextView) buildingInformationView.findViewById(R.id.wood_text);
			TextView stoneText = (TextView) buildingInformationView.findViewById(R.id.stone_text);
			TextView ironText = (TextView) buildingInformationView.findViewById(R.id.iron_text);
			TextView cropText = (TextView) buildingInformationView.findViewById(R.id.crop_text);
			TextView personText = (TextView) buildingInformationView.findViewById(R.id.person_text);

			// Costs are written only when the map has an entry for the current level; otherwise
			// the cost texts keep what they showed before.
			if (map != null && !map.isEmpty() && map.containsKey(progress)) {
			
				ItemData data = map.get(progress);

				// The population cost is the next level's person count minus the current one, so
				// 40 and 25 give 15. At or above the top level it is 0, and the next entry is not
				// read.
				int person = (progress >= (maxLevel - 1)) ? 0 : (map.get(progress + 1).getPerson() - data.getPerson());

				// set the text color , if not enough.
				setCostTextColor(woodText, data.getWood() > AppData.getInstance().getCityInfo().getWood());

				woodText.setText(String.valueOf(data.getWood()));

				setCostTextColor(stoneText, data.getStone() > AppData.getInstance().getCityInfo().getStone());

				stoneText.setText(String.valueOf(data.getStone()));

				setCostTextColor(ironText, data.getIntiron() > AppData.getInstance().getCityInfo().getIron());

				ironText.setText(String.valueOf(data.getIntiron()));

				setCostTextColor(cropText, data.getCrop() > AppData.getInstance().getCityInfo().getCrop());

				cropText.setText(String.valueOf(data.getCrop()));

				// The population cost is compared with the city's free persons rather than its
				// total population.
				setCostTextColor(personText, person > AppData.getInstance().getCityInfo().getFreePerson());

				personText.setText(String.valueOf(person));
			}
		}
	}

	/**
	 * Unregisters under the same id used at registration so that the closed dialog's views stop
	 * receiving ticks.
	 */
	@Override
	protected void onClose() {
		super.onClose();
		if(mTickObserver != null) {
			TickManager.getInstance().unregisterObserver(getBuildingUpgradeId(), mTickObserver);
		}
	}

	protected View getUpgradeBtnView(){
		return upgradeBtn;
	}
	
	/**
	 * Called when the upgrade button is clicked.
	 * 
	 * Can be overridden.
	 */
	protected void onUpgradeBtnClicked() {
	}
	
	protected View getFastUpgradeBtnView(){
		return fastUpgradeBtn;
	}
	
	/**
	 * Called when the fast upgrade button is clicked.
	 * 
	 * Can be overridden.
	 */
	protected void onFastUpgradeBtnClicked(){
	}

	

	/**
	 * TickManager calls onStart when an upgrade begins, onTick while it counts down and onFinish
	 * at the end. Each call updates the footer buttons and is passed on to the optional listener.
	 */
	private class UpgradeOrProduceTickObserver implements TickManager.TickObserver {
		OnUpgradeStateListener mListenr;

		UpgradeOrProduceTickObserver(OnUpgradeStateListener listenr) {
			this.mListenr = listenr;
		}

		@Override
		public void onFinish() {
			// In forced newbie mode, reports TICK_FINISHED so NewbieAutomata can move to its next
			// tutorial step.
			if (CommonUtil.isForceNewBie()) {
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("TICK_FINISHED");
			}
			if (upgradeBtn != null) {

				upgradeBtn.setVisibility(View.VISIBLE);
				upgradeBtn.setEnabled(true);
			}

			if (fastUpgradeBtn != null) {
				fastUpgradeBtn.setVisibility(View.GONE);
			}

			if (mListenr != null) {
				mListenr.onFinish();
			}

			// Refreshes the costs for the new level first, then notifies subclasses, then resets
			// the countdown text to the next upgrade's full duration.
			refreshBuildingInformationView();
			notifyDataChanged();

			ItemData data = getItemData(getBuildingLevel());
			if (data != null) {
				countDownTimeText.setText(DateUtil.changeMillisToTime(data.getTime() * 1000));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Visibility is changed only when it differs, so repeated ticks do not set it again.
			if (upgradeBtn.getVisibility() != View.GONE) {
				upgradeBtn.setVisibility(View.GONE);
			}
			if (fastUpgradeBtn.getVisibility() != View.VISIBLE) {
				fastUpgradeBtn.setVisibility(View.VISIBLE);
			}

			if (mListenr != null) {
				mListenr.onTick(millisUntilFinished);
			}

			// The remaining time is shown as text, and the whole remaining seconds set the coin
			// price on the fast button, for example 65500 ms becomes 65 seconds, which is passed
			// to FormulaUtil.updatedCoin.
			String time = DateUtil.changeMillisToTime((int) millisUntilFinished);
			int coin = FormulaUtil.updatedCoin((int) (millisUntilFinished / 1000L));
			fastUpgradeBtn.setText(String.valueOf(coin));
			countDownTimeText.setText(time);
		}

		@Override
		public void onStart(int seconds) {
			// Hides the upgrade button as soon as an upgrade starts, and in forced newbie mode
			// reports START_UPGRADE to NewbieAutomata.
			upgradeBtn.setVisibility(View.GONE);
			fastUpgradeBtn.setVisibility(View.VISIBLE);

			if (CommonUtil.isForceNewBie()) {
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_UPGRADE");
			}

			if (mListenr != null) {
				mListenr.onStart(seconds);
			}
		}
	}

	/**
	 * A public callback, so NewbieAutomata can ask for the screen area of the countdown next to
	 * the upgrade button.
	 */
	public GetTickTextRect getTickTextRect = new GetTickTextRect();

	/**
	 * The flag argument is ignored. The rectangle ends at the upgrade button's on-screen left
	 * edge, is five countdown-text heights wide and is as tall as the footer. With the button at
	 * (600,1200), a text height of 30 and a footer of 90, the result is Rect(450,1200,600,1290).
	 */
	private class GetTickTextRect implements NewbieAutomata.GetClickableRectCb {
		@Override
		public Rect getRect(String flag) {
			Rect targetFrame = new Rect();
			Point point = new Point();
			int[] position = new int[2];
			upgradeBtn.getLocationOnScreen(position);
			point.x = position[0];
			point.y = position[1];
			targetFrame.right = point.x;
			targetFrame.top = point.y;
			targetFrame.left = targetFrame.right - (countDownTimeText.getMeasuredHeight() * 5);
			targetFrame.bottom = targetFrame.top + footerLayout.getMeasuredHeight();
			return targetFrame;
		}
	};

	public interface OnUpgradeStateListener {
		public void onFinish();

		public void onTick(long millisUntilFinished);

		public void onStart(int seconds);
	}

	/**
	 * Created with the dialog and used only for the 800 ms retry in
	 * refreshBuildingInformationView.
	 */
	private Handler myHandler = new Handler();

	private class FooterButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A city hall at level 5 that is still under protection asks for confirmation first,
			// and only a confirm sends csUpgrade and calls onUpgradeBtnClicked. Every other
			// upgrade tap sends the request immediately.
			if (v.equals(upgradeBtn)) {
				if(getBuildingUpgradeId()==0 && AppData.getInstance().getCityInfo().getCityHall()==5
						&& AppData.getInstance().getCityInfo().isInProtection()) {
					DialogUtil.showConfrimAlert(R.string.out_of_protection_cityhall, 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									TickManager.getInstance().getGameDataLogic().csUpgrade(getBuildingUpgradeId());
									onUpgradeBtnClicked();
								}
					}, null);
				} else {
					TickManager.getInstance().getGameDataLogic().csUpgrade(getBuildingUpgradeId());
					onUpgradeBtnClicked();
				}
				
			} 
			else if (v.equals(fastUpgradeBtn)){
				// The speed-up price comes from the remaining seconds. With a price of 50 and 30
				// gold, lackGold is 20 and the lack-coin dialog opens; with enough gold,
				// csSpeedUpgrade is sent with that price.
				int second = TickManager.getInstance().getFinishSeconds(getBuildingUpgradeId());
				int coin = FormulaUtil.updatedCoin(second);
				int lackGold = coin - AppData.getInstance().getCityInfo().getGold();
				if (lackGold > 0) {
					DialogUtil.showLackCoinDialog(lackGold, "SpeedUpgradeNot4Basic");
				} else {
					TickManager.getInstance().getGameDataLogic().csSpeedUpgrade(0, getBuildingUpgradeId(), coin);
					onFastUpgradeBtnClicked();
				}
			}
		}
	}

}
