/*
 * Shows a dialog where the player picks a hero, rolls new attack and defense strengthen bonuses
 * paid with money or gold, and then saves or discards the rolled values. Opening the dialog asks
 * HeroStrengthenLogic for data, and the logic's replies reach MyHandler under message codes 3000
 * (hero list load), 3009 (a new roll) and 3010 (save done). The handler updates the selected
 * HeroData and redraws through refreshCurrentHeroAttr, refreshFooter and showResult, all of which
 * read mCurrentSelectHero and so need a hero to be selected. When the daily-free A/B flag is on, a
 * free-roll count and a countdown to server midnight are shown in the footer, and the countdown
 * timer is kept in that text view's tag so onClose can cancel it.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.HeroStrengthenLogic;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HeroStrengthenDialogV2 extends AbstractGoeDialog implements
		HerosConfigView.IHeroSelectListener, View.OnClickListener {

	/**
	 * Roll types passed to csStartStrengthenV2 and written into the analytics logs; money matches
	 * the radio_money button and gold matches every other selection.
	 */
	public static final int STRENGTHEN_TYPE_MONEY = 0;
	public static final int STRENGTHEN_TYPE_GOLD = 1;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so
	 * handleMessage runs on the thread that created the dialog.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Declared after mHandler because field initializers run in order, so the handler already
	 * exists when it is handed to the logic.
	 */
	private HeroStrengthenLogic mLogic = new HeroStrengthenLogic(mHandler);

	private HerosConfigView mHeroListView;
	/**
	 * Null until the first 3000 reply or a slot pick, while the click handlers and refresh methods
	 * dereference it without a check.
	 */
	private HeroData mCurrentSelectHero;
	private TextView mStrengthenTimes;
	private List<HeroData> mHeroList;
	private ImageView mAniImage;
	private int moneyCostLow;
	private int goldCostMiddle;
	private int goldCostAddvanced;
	private Button strengthBtn;
	private Button refreshBtn;
	/**
	 * Free money rolls left today: set from the 3000 reply, lowered by one on each money roll in
	 * 3009, and a value of zero switches the footer to the midnight countdown.
	 */
	private int todayFreeCount;

	/**
	 * When the flag is on and the city hall value equals 3, posts the msg_change_stren_high
	 * notification with false.
	 */
	public HeroStrengthenDialogV2(Context context) {
		super(context);

		if (CommonUtil
				.checkAB("hero_strengthen_with_daily_free_A") && AppData.getInstance().getCityInfo().getCityHall() == 3) {
			NotificationCenter.sharedNotifCenter().postNotification(
					"msg_change_stren_high", false);
		}

	}

	/**
	 * Detaches the logic and hero list listeners and cancels any running countdown, so its ticks
	 * and its csOpenHeroStrengthenV2 call stop after close; clearing the tag lets refreshFreeText
	 * start a fresh timer later.
	 */
	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
		mHeroListView.unregisterListener();
		if (mStrengthenTimes.getTag() instanceof CountDownTimer) {
			((CountDownTimer) mStrengthenTimes.getTag()).cancel();
			mStrengthenTimes.setTag(null);
		}
	}

	@Override
	public void onClick(View v) {
		// The refresh button starts a new roll, and its result comes back as message 3009.
		if (v.getId() == R.id.refresh_btn) {

			int type;

			RadioGroup group = (RadioGroup) dialogLayoutRoot
					.findViewById(R.id.radioGroup1);
			// No checked button gives -1, which falls into the gold branch like any id other than
			// radio_money.
			int id = group.getCheckedRadioButtonId();
			if (id == R.id.radio_money) {
				type = STRENGTHEN_TYPE_MONEY;
			} else {
				type = STRENGTHEN_TYPE_GOLD;

				// Gold shortfall is cost minus gold held: a cost of 50 with 30 gold gives 20,
				// which opens the lack-coin dialog and sends nothing. Money rolls get no such
				// check here.
				int gold = mCurrentSelectHero.getStrengthenCostGold()
						- AppData.getInstance().getCityInfo().getGold();
				if (gold > 0) {
					DialogUtil.showLackCoinDialog(gold, "strengthen");
					return;
				}
			}

			mLogic.csStartStrengthenV2(mCurrentSelectHero.getHeroId(), type);

		} else if (v.getId() == R.id.strength_btn) {
			// The save button saves at once only when neither rolled value is lower than the
			// current bonus. For example, attack 10 to 12 with defense 8 to 7 lowers defense, so
			// the player must confirm first.
			if (mCurrentSelectHero.getAttackStrengthCache() >= mCurrentSelectHero
					.getAttackStrength()
					&& mCurrentSelectHero.getDefenceStrengthCache() >= mCurrentSelectHero
							.getDefenseStrength()) {
				doSave();
			} else {
				// 弹出提示
				CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
						mContext);
				builder.setPositiveButton(
						R.string.hero_strengthen_btn_text_v2,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doSave();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(
						R.string.hero_strengthen_btn_text_no_v2,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setMessage(R.string.hero_strengthen_confirm_v2);

				builder.show();
			}

		}

	}

	/**
	 * Sends the save request; on success message 3010 copies the cached roll into the hero's
	 * stats.
	 */
	private void doSave() {
		mLogic.csSaveStrengthenV2(mCurrentSelectHero.getHeroId());
	}

	@Override
	public void onSelectedHeroSlot(HerosConfigView.XHeroSlot herolot) {
		// Empty slots are ignored, so the previously selected hero stays current.
		if (herolot.getHero() != null) {
			mCurrentSelectHero = herolot.getHero();
			refreshCurrentHeroAttr();
			refreshFooter();
			toggleFrameByCurrentHero();
			configCostContent();
		}

	}

	private void configCostContent() {
	}

	private void toggleFrameByCurrentHero() {
	}

	/**
	 * While a roll is unsaved, the save button shows and refresh reads as continue; once saved,
	 * the save button is removed from the layout (GONE). Under the flag, refresh is also disabled
	 * for heroes that disallow strengthening.
	 */
	private void refreshFooter() {
		if (CommonUtil
				.checkAB("hero_strengthen_with_daily_free_A")) {
				refreshFreeText();
		}
		if (!isHerosStrengthenSaved()) {
			strengthBtn.setVisibility(View.VISIBLE);
			refreshBtn.setText(R.string.hero_strengthen_continue_btn_text);
		} else {
			strengthBtn.setVisibility(View.GONE);
			refreshBtn.setText(R.string.hero_strengthen_btn_text);
		}
		if (CommonUtil
				.checkAB("hero_strengthen_with_daily_free_A")) {
			refreshBtn.setEnabled(!mCurrentSelectHero.isDisableStrengthen());
		}
	}

	/**
	 * Shows the free count while it is above zero; at zero it starts a single countdown, guarded
	 * by the empty tag, so repeated refreshes do not stack timers.
	 */
	private void refreshFreeText() {
		if (todayFreeCount > 0) {
			mStrengthenTimes.setText(mContext.getString(
					R.string.hero_strengthen_free_text, todayFreeCount));
		} else {

			if (mStrengthenTimes.getTag() == null) {
				// The world time and the server time zone together set the day boundary, so the
				// reset follows server midnight and not the device's clock.
				long now = AppData.getInstance().getCityInfo().getWorldTime();
				TimeZone serverTimeZone = TimeZone.getTimeZone(AppData
						.getInstance().getCityInfo().getTimeZone());
				Calendar serverCalendar = Calendar
						.getInstance(serverTimeZone);
				serverCalendar.setTimeInMillis(now);
				Calendar tomorrow00 = Calendar
						.getInstance(serverTimeZone);
				// The countdown runs to 00:00:00 of the next day in the server's time zone. For
				// example, at 22:00:00 server time it lasts about 7200 seconds.
				tomorrow00.set(serverCalendar.get(Calendar.YEAR),
						serverCalendar.get(Calendar.MONTH),
						serverCalendar.get(Calendar.DAY_OF_MONTH), 0, 0,
						0);
				// Adding through Calendar rolls over month and year, so December 31 becomes
				// January 1.
				tomorrow00.add(Calendar.DAY_OF_MONTH, 1);
				long timeUntilTomorrow = tomorrow00.getTimeInMillis()
						- now;

				// Ticks once per second, and each tick rewrites the footer with the time
				// remaining.
				CountDownTimer timer = new CountDownTimer(timeUntilTomorrow,
						1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						mStrengthenTimes.setText(mContext.getString(
								R.string.hero_strengthen_free_time,
								DateUtil.changeMillisToTime(millisUntilFinished)));
					}

					@Override
					public void onFinish() {
						// At midnight, asks for fresh open data, whose 3000 reply brings the new
						// free count, and clears the tag so a later refresh may start another
						// timer.
						mLogic.csOpenHeroStrengthenV2();
						mStrengthenTimes.setTag(null);
					}
				};

				timer.start();

				// The tag both marks a running countdown and gives onClose the handle it cancels.
				mStrengthenTimes.setTag(timer);

			}

		}
	}

	/**
	 * Fills the left column with the saved state: the base value is the total minus the bonus, and
	 * the bar is the bonus as an integer percentage of the max. For example, attack 120 with bonus
	 * 20 and max 50 shows 100, +20, 20/50 and a bar at 40.
	 */
	private void refreshCurrentHeroAttr() {
		TextView nameText = (TextView) dialogLayoutRoot.findViewById(R.id.name);
		ImageView star = (ImageView) dialogLayoutRoot.findViewById(R.id.star);

		TextView ori_attack = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_attack);
		TextView ori_attack_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_attack_s);
		TextView ori_defense = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_defense);
		TextView ori_defense_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_defense_s);
		TextView ori_attack_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_attack_progress);
		TextView ori_defense_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.ori_defense_progress);

		ProgressBar progress_attack_left = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_attack_left);
		ProgressBar progress_defense_left = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_defense_left);

		nameText.setText(mCurrentSelectHero.getName());
		star.setImageResource(CommonUtil.getDrawableId("star"
				+ mCurrentSelectHero.getStar()));

		ori_attack.setText(String.valueOf(mCurrentSelectHero.getAttack()
				- mCurrentSelectHero.getAttackStrength()));
		ori_attack_s.setText("+" + mCurrentSelectHero.getAttackStrength());
		ori_defense.setText(String.valueOf(mCurrentSelectHero.getDefense()
				- mCurrentSelectHero.getDefenseStrength()));
		ori_defense_s.setText("+" + mCurrentSelectHero.getDefenseStrength());
		ori_attack_progress
				.setText(new StringBuilder().append(
						mCurrentSelectHero.getAttackStrength()).append("/")
						.append(mCurrentSelectHero.getHeroStrengthenMax())
						.toString());
		ori_defense_progress.setText(new StringBuilder().append(
				mCurrentSelectHero.getDefenseStrength()).append("/")
				.append(mCurrentSelectHero.getHeroStrengthenMax()).toString());

		progress_attack_left.setProgress(mCurrentSelectHero
				.getAttackStrength()
				* 100
				/ mCurrentSelectHero.getHeroStrengthenMax());
		progress_defense_left.setProgress(mCurrentSelectHero
				.getDefenseStrength()
				* 100
				/ mCurrentSelectHero.getHeroStrengthenMax());

		// A pending unsaved roll is drawn in the right column; otherwise that column is blanked.
		if (!isHerosStrengthenSaved()) {
			showResult();
		} else {
			clearResult();
		}

	}

	private boolean isHerosStrengthenSaved() {
		return mCurrentSelectHero.isStrengthenSaved();
	}

	/**
	 * Fills the right column with the pending roll, comparing each cached value with the current
	 * bonus. For example, cache 15 against bonus 20 shows "-5" in red with a decrease arrow.
	 * Math.abs is used because the sign comes from the chosen prefix.
	 */
	private void showResult() {
		// result
		TextView now_attack_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_s);
		ImageView arraw_attack = (ImageView) dialogLayoutRoot
				.findViewById(R.id.arrow_attack);

		TextView now_defense_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_s);
		ImageView arraw_defense = (ImageView) dialogLayoutRoot
				.findViewById(R.id.arrow_defense);

		TextView now_attack_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_progress);
		TextView now_defense_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_progress);

		ProgressBar progress_attack_right = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_attack_right);
		ProgressBar progress_defense_right = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_defense_right);

		arraw_attack.setVisibility(View.VISIBLE);
		arraw_defense.setVisibility(View.VISIBLE);
		now_attack_progress.setVisibility(View.VISIBLE);
		now_defense_progress.setVisibility(View.VISIBLE);

		int green = getContext().getResources().getColor(R.color.green);

		// Equal values count as a gain, so an unchanged roll shows "+0" in green.
		if (mCurrentSelectHero.getAttackStrengthCache() >= mCurrentSelectHero
				.getAttackStrength()) {
			now_attack_s.setText("+"
					+ Math.abs(mCurrentSelectHero.getAttackStrengthCache()
							- mCurrentSelectHero.getAttackStrength()));
			now_attack_s.setTextColor(green);
			arraw_attack.setImageResource(R.drawable.increase);
		} else {

			now_attack_s.setText("-"
					+ Math.abs(mCurrentSelectHero.getAttackStrengthCache()
							- mCurrentSelectHero.getAttackStrength()));
			now_attack_s.setTextColor(Color.RED);
			arraw_attack.setImageResource(R.drawable.decrease);
		}

		if (mCurrentSelectHero.getDefenceStrengthCache() >= mCurrentSelectHero
				.getDefenseStrength()) {
			now_defense_s.setText("+"
					+ Math.abs(mCurrentSelectHero.getDefenceStrengthCache()
							- mCurrentSelectHero.getDefenseStrength()));
			now_defense_s.setTextColor(green);
			arraw_defense.setImageResource(R.drawable.increase);
		} else {

			now_defense_s.setText("-"
					+ Math.abs(mCurrentSelectHero.getDefenceStrengthCache()
							- mCurrentSelectHero.getDefenseStrength()));
			now_defense_s.setTextColor(Color.RED);
			arraw_defense.setImageResource(R.drawable.decrease);
		}

		now_attack_progress.setText(new StringBuilder().append(
				mCurrentSelectHero.getAttackStrengthCache()).append("/")
				.append(mCurrentSelectHero.getHeroStrengthenMax()).toString());
		now_defense_progress.setText(new StringBuilder().append(
				mCurrentSelectHero.getDefenceStrengthCache()).append("/")
				.append(mCurrentSelectHero.getHeroStrengthenMax()).toString());

		// The same integer percentage as the left bars, with the max as divisor: a cache of 25
		// with max 50 gives 50.
		progress_attack_right.setProgress(mCurrentSelectHero
				.getAttackStrengthCache()
				* 100
				/ mCurrentSelectHero.getHeroStrengthenMax());
		progress_defense_right.setProgress(mCurrentSelectHero
				.getDefenceStrengthCache()
				* 100
				/ mCurrentSelectHero.getHeroStrengthenMax());
	}

	/**
	 * Blanks the right column after a save or when no roll is pending. INVISIBLE keeps the views'
	 * space, so the layout does not shift when results reappear.
	 */
	private void clearResult() {
		// result
		TextView now_attack_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_s);
		ImageView arraw_attack = (ImageView) dialogLayoutRoot
				.findViewById(R.id.arrow_attack);
		TextView now_defense_s = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_s);
		ImageView arraw_defense = (ImageView) dialogLayoutRoot
				.findViewById(R.id.arrow_defense);
		TextView now_attack_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_attack_progress);
		TextView now_defense_progress = (TextView) dialogLayoutRoot
				.findViewById(R.id.now_defense_progress);
		ProgressBar progress_attack_right = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_attack_right);
		ProgressBar progress_defense_right = (ProgressBar) dialogLayoutRoot
				.findViewById(R.id.progress_defense_right);

		// result
		now_attack_s.setText("");
		arraw_attack.setVisibility(View.INVISIBLE);
		now_attack_progress.setVisibility(View.INVISIBLE);

		now_defense_s.setText("");
		arraw_defense.setVisibility(View.INVISIBLE);
		now_defense_progress.setVisibility(View.INVISIBLE);

		progress_attack_right.setProgress(0);
		progress_defense_right.setProgress(0);
	}

	/**
	 * Builds the read-only hero picker with this dialog as its selection listener. mAniImage is
	 * added after the content, so it is drawn on top and can hold the save animation.
	 */
	@Override
	protected void setMainArea(FrameLayout container) {
		View content = LayoutInflater.from(mContext).inflate(
				R.layout.hero_strengthen_content_v2, null);

		mHeroListView = (HerosConfigView) content
				.findViewById(R.id.hero_config_layout);
		mHeroListView.setConfigReadonly(true);
		mHeroListView.setOnHeroSelectListener(this);
		mHeroListView.setMode(2);
		container.addView(content);

		mAniImage = new ImageView(mContext);
		container.addView(mAniImage);

	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The opening request, whose reply arrives as message 3000.
		mLogic.csOpenHeroStrengthenV2();
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		flipperBackAll();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.hero_strengthen_title);
	}

	private class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Rebuilds the hero list from hero_data. The free count is overwritten only when its
			// key is present, and otherwise keeps its old value. The first hero becomes selected
			// and is marked in the picker.
			case 3000:
				ISFSObject mRspObj = (ISFSObject) msg.obj;
				mHeroList = HeroData.setHeroList((SFSArray) mRspObj
						.getSFSArray("hero_data"));

				if (mRspObj.containsKey("free_hero_strengthen_times")) {
					todayFreeCount = mRspObj.getInt("free_hero_strengthen_times");
				}

				mHeroListView.setHerosConfig(mHeroList);

				if (mHeroList != null && mHeroList.size() > 0) {
					mCurrentSelectHero = mHeroList.get(0);
					refreshCurrentHeroAttr();
					refreshFooter();
					mHeroListView.setSelected(mCurrentSelectHero);
					toggleFrameByCurrentHero();
				}
				
				configCostContent();
				
				// Cost labels are refreshed only when some hero is selected, which may be a hero
				// from an earlier load if the new list is empty.
				if (mCurrentSelectHero != null) {
					refreshRadioBtnForFree();
				}
				break;
			// Applies the saved roll: new total = total - old bonus + cached bonus, so attack 120
			// with bonus 20 and cache 25 becomes 125 with bonus 25. The totals must be set before
			// the bonuses are overwritten, or the old bonus would be lost.
			case 3010:
				// 保存成功
				mCurrentSelectHero.setAttack(mCurrentSelectHero.getAttack()
						- mCurrentSelectHero.getAttackStrength()
						+ mCurrentSelectHero.getAttackStrengthCache());
				mCurrentSelectHero.setDefense(mCurrentSelectHero.getDefense()
						- mCurrentSelectHero.getDefenseStrength()
						+ mCurrentSelectHero.getDefenceStrengthCache());

				mCurrentSelectHero.setAttackStrength(mCurrentSelectHero
						.getAttackStrengthCache());
				mCurrentSelectHero.setDefenseStrength(mCurrentSelectHero
						.getDefenceStrengthCache());

				mCurrentSelectHero.setStrengthenSaved(true);
				// The remaining strengthen count is lowered locally, without waiting for fresh
				// server data.
				mCurrentSelectHero.setStrengthCount(mCurrentSelectHero
						.getStrengthCount() - 1);
				refreshCurrentHeroAttr();
				refreshFooter();

				// Plays the strengthen animation over the content, then stops it and clears the
				// image after 1000 ms through this handler's postDelayed.
				final AnimationDrawable aniDrawable = (AnimationDrawable) mContext
						.getResources().getDrawable(R.drawable.ani_strengthen);
				mAniImage.setImageDrawable(aniDrawable);
				aniDrawable.start();

				postDelayed(new Runnable() {

					@Override
					public void run() {
						aniDrawable.stop();
						mAniImage.setImageDrawable(null);

					}
				}, 1000);

				// Logs the type stored at the last roll, because a save does not carry its own
				// type.
				UMLogger.generalEventCountLog("strengthen", "save", "type_"
						+ mCurrentSelectHero.getLastStrengthenType(), "LV"
						+ mCurrentSelectHero.getLevel(), "Star"
						+ mCurrentSelectHero
								.getStar());

				break;

			// Stores the rolled bonuses as the hero's cache and marks them unsaved, so the footer
			// shows the save button and the right column shows the deltas.
			case 3009:
				ISFSObject rsp = (ISFSObject) msg.obj;

				final ISFSObject result = (ISFSObject) msg.obj;
				mCurrentSelectHero.setAttackStrengthCache(result
						.getInt("attack_addition"));
				mCurrentSelectHero.setDefenceStrengthCache(result
						.getInt("defence_addition"));

				mCurrentSelectHero.setStrengthenSaved(false);
				int type;

				RadioGroup group = (RadioGroup) dialogLayoutRoot
						.findViewById(R.id.radioGroup1);
				// The type is read from the radio group as it stands when the reply arrives, and
				// it drives both the free-count update and the log.
				int id = group.getCheckedRadioButtonId();
				if (id == R.id.radio_money) {
					type = STRENGTHEN_TYPE_MONEY;
					
					// Money rolls use up the local free count, which never goes below zero, until
					// the next 3000 reply replaces it.
					if (todayFreeCount > 0) {
						todayFreeCount--;
					}
					
				} else {
					type = STRENGTHEN_TYPE_GOLD;
				}

				refreshFooter();
				showResult();
				configCostContent();
				// Kept on the hero so the later 3010 save log can report which currency produced
				// the roll.
				mCurrentSelectHero.setLastStrengthenType(type);
				
				refreshRadioBtnForFree();
				

				UMLogger.generalEventCountLog("strengthen", "refresh", "type_"
						+ type, "LV" + mCurrentSelectHero.getLevel(), "Star"
						+ mCurrentSelectHero
						.getStar());
				break;
			}
		}

	}

	/**
	 * Under the flag, the money label reads as free while free rolls remain, and as the per-roll
	 * money cost once they are used up. The gold label always shows its cost.
	 */
	private void refreshRadioBtnForFree() {
		TextView money = (TextView) dialogLayoutRoot.findViewById(R.id.money_cost);
		TextView gold = (TextView) dialogLayoutRoot.findViewById(R.id.gold_cost);
		
		if (CommonUtil.checkAB("hero_strengthen_with_daily_free_A")) {
			money.setText(todayFreeCount > 0 ? mContext.getString(R.string.lottery_free) : 
				mContext.getString(R.string.hero_strengthen_cost_per_time,
						mCurrentSelectHero.getStrengthenCostMoney()));
			gold.setText(mContext.getString(R.string.hero_strengthen_cost_per_time,
					mCurrentSelectHero.getStrengthenCostGold()));
		} else {
			money.setText(mContext.getString(R.string.hero_strengthen_cost_per_time,
					mCurrentSelectHero.getStrengthenCostMoney()));
			gold.setText(mContext.getString(R.string.hero_strengthen_cost_per_time,
					mCurrentSelectHero.getStrengthenCostGold()));
		}
		
	}

	/**
	 * Builds the footer. The save and refresh buttons and the times text are stored in fields that
	 * refreshFooter and refreshFreeText later update. The times text is removed when the flag is
	 * off, and both buttons send clicks to onClick.
	 */
	@Override
	protected View getFooterView() {

		View content = LayoutInflater.from(mContext).inflate(R.layout.hero_strengthen_footer, null);

		strengthBtn = (Button) content.findViewById(R.id.strength_btn);
         strengthBtn.setText(R.string.hero_strengthen_btn_text_v2);
		strengthBtn.setTextAppearance(mContext, R.style.CommonBtnStyle);

		refreshBtn = (Button) content.findViewById(R.id.refresh_btn);
		refreshBtn.setText(R.string.hero_strengthen_btn_text);
		
		mStrengthenTimes = (TextView) content.findViewById(R.id.hero_strengthen_times);
		
		if (!CommonUtil.checkAB("hero_strengthen_with_daily_free_A")) {
			mStrengthenTimes.setVisibility(View.GONE);
		}

		content.findViewById(R.id.refresh_btn).setOnClickListener(this);
		content.findViewById(R.id.strength_btn).setOnClickListener(this);

		return content;
	}

	@Override
	protected String getBuildingDesp() {
		return "strengthen";
	}

	/**
	 * A secondary dialog holding help text, which keeps its own Context for inflating views and
	 * reading strings.
	 */
	private class StrengthenHelpDialog extends AbstractGoeDialog {

		private Context mContext;

		public StrengthenHelpDialog(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void setMainArea(FrameLayout container) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.empty_content, null);
			TextView textView = (TextView) view.findViewById(R.id.text);

			String str = mContext.getResources().getString(
					R.string.hero_strengthen_help_content_v2);

			// Html.fromHtml renders the markup in the help string resource as styled text.
			textView.setText(Html.fromHtml(str));

			container.addView(view);
		}

		@Override
		protected String getTitle() {
			return mContext.getString(R.string.help_title);
		}

	}
}
