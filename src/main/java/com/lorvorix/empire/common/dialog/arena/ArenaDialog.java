/*
 * Runs the arena screen. On load it asks the server for the arena state. It then redraws ranks,
 * the challenge and reward countdowns, up to five opponents, the saved hero formation and the rank
 * rewards whenever ArenaLogic posts a reply to the inner Handler. Clicks pass a 500 ms
 * double-click guard and become ArenaLogic requests, whose answers return as Handler messages
 * keyed by NotificationConst codes. mArenaData is set only by the open-arena reply, and
 * refreshView and the click paths read it. Reports and rankings open as pages pushed onto the
 * dialog's flipper. onClose cancels both countdowns and detaches listeners.
 */
package com.lorvorix.empire.common.dialog.arena;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.tools.AbsHeroSelectView;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ArenaData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.RankData;
import com.lorvorix.empire.data.RewardData;
import com.lorvorix.empire.logic.ArenaLogic;

import java.util.ArrayList;
import java.util.List;

public class ArenaDialog extends AbstractGoeDialog implements View.OnClickListener {
	private static final String TAG = "ArenaDialog";
	/**
	 * Head view i gets id 10000 + i. refreshView uses this base to find each view and onClick uses
	 * it to decode the index, so id 10003 means opponent index 3.
	 */
	private static final int HERO_HEAD_ID_BASE = 10000;
	/**
	 * Gold price of a speed-up, shown on its button and in its confirmation. The shortfall is this
	 * minus current gold, so with 7 gold the player lacks 3.
	 */
	private static final int CHALLENGE_SPEEDFAST = 10;

	private ArenaHandler mHandler;
	private ArenaLogic mLogic;
	private ArenaData mArenaData;
	/**
	 * True while the formation is editable and the button saves it. False once a formation is
	 * saved, when the button clears it and the config view is read-only. refreshView derives it
	 * from the troop list and saveHerosClicked flips it.
	 */
	private boolean isSaveStatus = true;
	/**
	 * Cleared when fight() sends a request and set again only by N_ARENA_FIGHT_STATUS_READY.
	 */
	private boolean isFightStatusReady = true; // 是否可以发下一场战斗指令 防止快速点击
	private CountDownTimer mNextChallengeTimer;
	private CountDownTimer mNextRewardTimer;
	/**
	 * Epoch time of the last click that isFastDoubleClick let through.
	 */
	private long lastClickTime = 0;

	public ArenaDialog(Context paramContext) {
		super(paramContext);
		mHandler = new ArenaHandler();
		// ArenaLogic posts its replies to this Handler, which runs handleMessage on the looper of
		// the thread that built the dialog.
		mLogic = new ArenaLogic(mHandler);
	}

	@Override
	protected void onClose() {
		super.onClose();
		Log.d(TAG, "onClose called");
		// Stops arena events so no further replies reach the handler after closing.
		mLogic.removeEvent();
		HerosConfigView configView = (HerosConfigView) dialogLayoutRoot.findViewById(R.id.hero_config_layout);
		configView.unregisterListener();
		// 删除计时器
		if (mNextChallengeTimer != null) {
			// Cancelling keeps onTick and onFinish from writing into views of a closed dialog.
			mNextChallengeTimer.cancel();
		}
		if (mNextRewardTimer != null) {
			mNextRewardTimer.cancel();
		}
	}

	@Override
	protected void onBackPress() {
		super.onBackPress();
		// Back unwinds every flipped page at once, returning to the main arena page.
		flipperBackAll();
	}

	@Override
	protected void onFlipperBack(View lastView) {
		super.onFlipperBack(lastView);
		// Leaving a report or rank page back to the main content restores the normal background
		// and the arena title those pages replaced. A hero-select page instead reloads its hero
		// list.
		if (lastView.getId() == R.id.arena_content_layout) {
			changeBackground(false);
			setTitle(getTitle());
		} else if (lastView instanceof AbsHeroSelectView) {
			((AbsHeroSelectView) lastView).refreshHeroList();
		}
	}

	@Override
	protected void setMainArea(FrameLayout paramFrameLayout) {
		LayoutInflater.from(mContext).inflate(R.layout.arena_content, paramFrameLayout);
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.arena_text);
	}

	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		/* 前五名的头像初始化 */
		LinearLayout.LayoutParams wwlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout1 = (LinearLayout) dialogLayoutRoot.findViewById(R.id.challenge_five_heros_layout);
		// Exactly five head views are built up front. refreshView fills only those matching
		// returned opponents, so with fewer than five the rest keep their inflated defaults.
		for (int i = 0; i < 5; i++) {
			View heroHeadView = getLayoutInflater().inflate(R.layout.arena_hero_head, null);
			heroHeadView.setId(HERO_HEAD_ID_BASE + i);
			heroHeadView.setOnClickListener(this);
			// One params object is shared by all five heads, so each gets the same 5-pixel right
			// margin.
			wwlp.rightMargin = 5;
			layout1.addView(heroHeadView, wwlp);
		}

		/* 英雄配置 */
		HerosConfigView configView = (HerosConfigView) dialogLayoutRoot.findViewById(R.id.hero_config_layout);
		configView.setMode(4);
		configView.setDialog(this);
		dialogLayoutRoot.findViewById(R.id.save_hero_config).setOnClickListener(this);
		dialogLayoutRoot.findViewById(R.id.fight_report_btn).setOnClickListener(this);
		dialogLayoutRoot.findViewById(R.id.rank_btn).setOnClickListener(this);
		Button speedFastChallenge = (Button) dialogLayoutRoot.findViewById(R.id.challenge_speedup);
		speedFastChallenge.setOnClickListener(this);
		speedFastChallenge.setText(String.valueOf(CHALLENGE_SPEEDFAST));
		dialogLayoutRoot.findViewById(R.id.get_reward).setOnClickListener(this);
		dialogLayoutRoot.findViewById(R.id.challenge_plus_btn).setOnClickListener(this);
		// 请求打开竞技场
		mLogic.csOpenArena();
	}

	/**
	 * Redraws the whole main page from mArenaData and dereferences it without a check, so it runs
	 * only after N_OPEN_ARENA has stored it. Times from ArenaData are seconds and are multiplied
	 * by 1000 for the timers.
	 */
	private void refreshView() {
		TextView myrankView = (TextView) dialogLayoutRoot.findViewById(R.id.my_rank_text);
		TextView todayChallengeView = (TextView) dialogLayoutRoot.findViewById(R.id.today_challenge_count);
		final TextView nextChallengeTime = (TextView) dialogLayoutRoot.findViewById(R.id.arena_next_challenge_time);
		final TextView nextRewardTime = (TextView) dialogLayoutRoot.findViewById(R.id.arena_reward_time);
		final Button getRewardButton = (Button) dialogLayoutRoot.findViewById(R.id.get_reward);
		// The reward button and the reward countdown exclude each other. A positive wait shows the
		// countdown, and zero or less shows the button.
		getRewardButton.setVisibility(mArenaData.getNextRewardTime() > 0 ? View.GONE : View.VISIBLE);
		nextRewardTime.setVisibility(mArenaData.getNextRewardTime() > 0 ? View.VISIBLE : View.GONE);

		/* 基本信息 */
		myrankView.setText(getContext().getString(R.string.arena_my_rank, mArenaData.getMyRank()));
		todayChallengeView.setText(getContext().getString(R.string.arena_today_challenge_count,
				mArenaData.getChallengeCount()));
		// The wait is shown only while challenges remain. With a count of 0 the layout is hidden
		// even if a wait is pending, and INVISIBLE keeps its space in the layout.
		boolean isShowNextChallenge = mArenaData.getNextChallengeTime() > 0 && mArenaData.getChallengeCount() > 0;
		dialogLayoutRoot.findViewById(R.id.next_challenge_layout).setVisibility(
				isShowNextChallenge ? View.VISIBLE : View.INVISIBLE);

		// The old timer is cancelled before a new one may replace it, otherwise both would keep
		// writing into the same TextView.
		if (mNextChallengeTimer != null) {
			mNextChallengeTimer.cancel();
		}
		if (isShowNextChallenge) {
			// A wait of 90 gives a 90000 ms timer ticking each second. onFinish zeroes the stored
			// wait so fight() accepts a challenge again without asking the server.
			mNextChallengeTimer = new CountDownTimer(mArenaData.getNextChallengeTime() * 1000, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					nextChallengeTime.setText(DateUtil.changeMillisToTime(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					dialogLayoutRoot.findViewById(R.id.next_challenge_layout).setVisibility(View.INVISIBLE);
					mArenaData.setNextChallengeTime(0);
				}
			};
			mNextChallengeTimer.start();
		}

		if (mNextRewardTimer != null) {
			mNextRewardTimer.cancel();
		}
		if (mArenaData.getNextRewardTime() > 0) {
			// Same pattern for the reward wait. onFinish zeroes it and reapplies the visibility
			// rule, which swaps the countdown for the reward button.
			mNextRewardTimer = new CountDownTimer(mArenaData.getNextRewardTime() * 1000, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					nextRewardTime.setText(DateUtil.changeMillisToTime(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					mArenaData.setNextRewardTime(0);
					getRewardButton.setVisibility(mArenaData.getNextRewardTime() > 0 ? View.GONE : View.VISIBLE);
					nextRewardTime.setVisibility(mArenaData.getNextRewardTime() > 0 ? View.VISIBLE : View.GONE);
				}
			};
			mNextRewardTimer.start();
		}

		/* 所能挑战的5个用户信息 */
		LinearLayout challengeHerosLayoutView = (LinearLayout) dialogLayoutRoot
				.findViewById(R.id.challenge_five_heros_layout);
		// Any opponent beyond the five built heads finds no view with its id and is skipped by the
		// null check.
		int size = mArenaData.getPreFiveHerosArray().size();
		for (int i = 0; i < size; i++) {
			ArenaData.ArenaUser user = mArenaData.getPreFiveHerosArray().get(i);
			View view = challengeHerosLayoutView.findViewById(HERO_HEAD_ID_BASE + i);
			if (view != null) {
				ImageView icon = (ImageView) view.findViewById(R.id.hero_icon);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView level = (TextView) view.findViewById(R.id.level);
				TextView rank = (TextView) view.findViewById(R.id.rank);
				name.setText(user.getName());
				level.setText("Lv " + user.getLevel());
				icon.setImageResource(CommonUtil.getHeroHeadIconId(user.getHead()));
				rank.setText(String.valueOf(user.getRank()));
			}
		}

		/* 英雄配置 */
		HerosConfigView configView = (HerosConfigView) dialogLayoutRoot.findViewById(R.id.hero_config_layout);
		configView.setHerosConfig(mArenaData.getTroops());
		Button saveConfigBtn = (Button) dialogLayoutRoot.findViewById(R.id.save_hero_config);
		// A non-empty troop list means a formation is saved. The button then offers clearing and
		// the config view is locked.
		if (!mArenaData.getTroops().isEmpty()) {
			saveConfigBtn.setText(R.string.arena_clear_hero_config);
			isSaveStatus = false;
		} else {
			saveConfigBtn.setText(R.string.arena_save_hero_config);
			isSaveStatus = true;
		}
		configView.setConfigReadonly(!isSaveStatus);

		/* 领取排名奖励按钮 */
		Button getRewardBtn = (Button) dialogLayoutRoot.findViewById(R.id.get_reward);
		Button reportBtn = (Button) dialogLayoutRoot.findViewById(R.id.fight_report_btn);
		Button rankBtn = (Button) dialogLayoutRoot.findViewById(R.id.rank_btn);
		// During the isFirst state the reward, report and rank buttons are disabled, and the
		// reward block below is skipped.
		getRewardBtn.setEnabled(!mArenaData.isFirst());
		reportBtn.setEnabled(!mArenaData.isFirst());
		rankBtn.setEnabled(!mArenaData.isFirst());

		/* 排名奖励 */
		if (!mArenaData.isFirst()) {
			// A hero card reward takes precedence over a hero star reward. The star image is the
			// drawable named "star" plus the value, so 3 gives star3. The gold and coin rows each
			// show only when their amount is positive.
			if (mArenaData.getRewardHeroCard() > 0) {
				dialogLayoutRoot.findViewById(R.id.arena_reward_hero_layout).setVisibility(View.VISIBLE);
				dialogLayoutRoot.findViewById(R.id.hero_star_img).setVisibility(View.INVISIBLE);
				ImageView heroImage = (ImageView) dialogLayoutRoot.findViewById(R.id.reward_hero_icon);
				heroImage.setImageResource(BagDataHelper.getBagItemDrawableId(mArenaData.getRewardHeroCard()));
			} else if (mArenaData.getRewardHero() > 0) {
				dialogLayoutRoot.findViewById(R.id.arena_reward_hero_layout).setVisibility(View.VISIBLE);
				ImageView starImage = (ImageView) dialogLayoutRoot.findViewById(R.id.hero_star_img);
				starImage.setVisibility(View.VISIBLE);
				starImage.setImageResource(CommonUtil.getDrawableId("star" + mArenaData.getRewardHero()));
			} else {
				dialogLayoutRoot.findViewById(R.id.arena_reward_hero_layout).setVisibility(View.GONE);
			}
			if (mArenaData.getRewardGold() > 0) {
				dialogLayoutRoot.findViewById(R.id.arena_reward_gold_layout).setVisibility(View.VISIBLE);
				TextView goldText = (TextView) dialogLayoutRoot.findViewById(R.id.arena_reward_gold_text);
				goldText.setText(String.valueOf(mArenaData.getRewardGold()));
			} else {
				dialogLayoutRoot.findViewById(R.id.arena_reward_gold_layout).setVisibility(View.GONE);
			}
			if (mArenaData.getRewardCoin() > 0) {
				dialogLayoutRoot.findViewById(R.id.arena_reward_money_layout).setVisibility(View.VISIBLE);
				TextView moneyText = (TextView) dialogLayoutRoot.findViewById(R.id.arena_reward_money_text);
				moneyText.setText(String.valueOf(mArenaData.getRewardCoin()));
			} else {
				dialogLayoutRoot.findViewById(R.id.arena_reward_money_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pushes the report page. onFlipperBack restores the arena title when the page is popped.
	 */
	private void gotoReportView(List<ArenaData.Report> data) {
		ReportView reportView = new ReportView(data);
		flipperNext(reportView.getContent(), reportView.getFooter());
		setTitle(reportView.getTitle());
	}

	/**
	 * The power passed in comes from mArenaData and is shown in the rank page's footer.
	 */
	private void gotoRankView(RankData data, int power) {
		RankView rankView = new RankView(data, power);
		flipperNext(rankView.getContentView(), rankView.getFooter());
		setTitle(rankView.getTitle());
	}

	/**
	 * Dispatches ArenaLogic replies by msg.what. Each branch casts msg.obj to the type that
	 * message carries.
	 */
	private class ArenaHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NotificationConst.N_OPEN_ARENA) {
				mArenaData = (ArenaData) msg.obj;
				refreshView();
			} else if (msg.what == NotificationConst.N_FIGHT_ARENA) {
				ISFSArray params = (ISFSArray) msg.obj;
				// A five-element fight result holds prestige at position 0, which shifts wood,
				// stone, iron and crop to positions 1 to 4. With four elements they sit at 0 to 3
				// and prestige stays unset.
				int index = params.size() == 5 ? 1 : 0;
				RewardData reward = new RewardData();
				reward.setWood(params.getInt(0 + index));
				reward.setStone(params.getInt(1 + index));
				reward.setIron(params.getInt(2 + index));
				reward.setCrop(params.getInt(3 + index));
				if (params.size() == 5) {
					reward.setPrestige(params.getInt(0));
				}
				// The runnable handed to the reward board reopens the arena, whose reply redraws
				// ranks and opponents.
				DialogUtil.showRewardBoard(reward, new Runnable() {

					@Override
					public void run() {
						mLogic.csOpenArena();
					}
				});
			} else if (msg.what == NotificationConst.N_ARENA_REPORT) {
				List<ArenaData.Report> reportData = (List<ArenaData.Report>) msg.obj;
				gotoReportView(reportData);
			} else if (msg.what == NotificationConst.N_SPEEDUP_ARENA_SUCCESS) {
				// A speed-up success clears the wait locally and redraws, which cancels the
				// countdown and hides its layout.
				mArenaData.setNextChallengeTime(0);
				refreshView();
			} else if (msg.what == NotificationConst.N_ARENA_RANK) {
				RankData data = (RankData) msg.obj;
				gotoRankView(data, mArenaData.getPower());
			} else if (msg.what == NotificationConst.N_ARENA_GET_REWARD_SUCCESS) {
				// The reply carries the new reward wait in seconds. refreshView restarts the
				// reward countdown from it.
				mArenaData.setNextRewardTime((Integer) msg.obj);
				Toast.makeText(getContext(), R.string.task_get_reward_success, 2000).show();
				refreshView();
			} else if (msg.what == NotificationConst.N_ARENA_SAVE_SUCCESS) {
				// Only the stored power changes, which is later passed to the rank page. The main
				// view is not redrawn.
				int power = (Integer) msg.obj;
				if (mArenaData != null)
					mArenaData.setPower(power);
			} else if (msg.what == NotificationConst.N_ARENA_FIGHT_STATUS_READY) { // 战斗指令已处理，可以再次发起挑战
				isFightStatusReady = true;
			}
		}

	}

	/**
	 * Every click first passes isFastDoubleClick. Any two clicks under 500 ms apart, even on
	 * different buttons, drop the second.
	 */
	public void onClick(View v) {
		if (!isFastDoubleClick()) {
			if (v.getId() == R.id.save_hero_config) {
				saveHerosClicked();
				CloudAnalysisUitl.trackClickEvent("UI_CityView", "Arena", "Save");
			} else if (v.getId() >= HERO_HEAD_ID_BASE && v.getId() <= HERO_HEAD_ID_BASE + 4) {
				fight(v.getId() - HERO_HEAD_ID_BASE);
			} else if (v.getId() == R.id.fight_report_btn) {
				mLogic.csGetArenaRecode();
			} else if (v.getId() == R.id.rank_btn) {
				mLogic.csArenaRank(1);
			} else if (v.getId() == R.id.challenge_speedup) {
				DialogUtil.showConfrimAlert(getContext().getString(R.string.arena_speedup_confirm, CHALLENGE_SPEEDFAST),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Gold is checked locally. A shortfall opens the lack-coin dialog
								// with the missing amount, otherwise the reset request is sent.
								int lackCoinNum = CHALLENGE_SPEEDFAST - AppData.getInstance().getCityInfo().getGold();
								if (lackCoinNum > 0) {
									DialogUtil.showLackCoinDialog(lackCoinNum, "ArenaSpeedup");
								} else {
									mLogic.csResetArenaTime();
								}
							}
						}, null);
			} else if (v.getId() == R.id.get_reward) {
				mLogic.csGetArenaReward();
			} else if (v.getId() == R.id.challenge_plus_btn) {
				// Extra challenges are offered only after the arena data has loaded and outside
				// the isFirst state. The 5 is formatted into the confirmation text.
				if (mArenaData != null && !mArenaData.isFirst()) {
					DialogUtil.showConfrimAlert(getContext().getString(R.string.arena_add_challenge_time_confirm, 5),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mLogic.csAddArenaCount();
								}
							}, null);
				}
			}
		}
	}

	/**
	 * Sends a fight only when no wait remains, the index is in range, the target is not the
	 * player's own user id and no earlier fight is pending. With three opponents, index 3 fails
	 * because 3 > 2.
	 */
	private void fight(int index) {
		if (mArenaData != null && mArenaData.getNextChallengeTime() <= 0 && mArenaData.getPreFiveHerosArray() != null
				&& index <= mArenaData.getPreFiveHerosArray().size() - 1
				&& mArenaData.getPreFiveHerosArray().get(index).getId() != AppData.getInstance().getCityInfo()
						.getUserId() && isFightStatusReady) {
			// The flag is cleared before sending, so repeated taps cannot queue more fights.
			isFightStatusReady = false;
			mLogic.csArenaFight(mArenaData.getPreFiveHerosArray().get(index).getId());
		}
	}

	/**
	 * Toggles between saving and clearing the formation. An empty config only shows a warning and
	 * changes no state.
	 */
	private void saveHerosClicked() {
		HerosConfigView configView = (HerosConfigView) dialogLayoutRoot.findViewById(R.id.hero_config_layout);
		if (configView.getHerosConfig().isEmpty()) {
			Toast.makeText(mContext, R.string.arena_save_hero_config_alarm, 3000).show();
		} else {
			Button saveConfigBtn = (Button) dialogLayoutRoot.findViewById(R.id.save_hero_config);
			if (isSaveStatus) {
				SFSArray heroArray = new SFSArray();
				SFSArray indexArray = new SFSArray();
				int heroId = 0;
				for (int i = 0; i < configView.getHerosConfig().size(); i++) {
					heroId = configView.getHerosConfig().get(i).getHeroId();
					// A repeated hero id returns early: nothing is sent and the save/clear state
					// does not flip.
					if (heroArray.contains(heroId)) {
						// 如果 头像框中有相同的 英雄 则不让发包
						return;
					}
					heroArray.addInt(configView.getHerosConfig().get(i).getHeroId());
					indexArray.addInt(configView.getHerosConfig().get(i).getFormationIndex());
				}
				// Both arrays are padded with zeros to four slots, so two heroes give [h1, h2, 0,
				// 0] and [i1, i2, 0, 0].
				int s = 4 - heroArray.size();
				for (int i = 0; i < s; i++) {
					heroArray.addInt(0);
					indexArray.addInt(0);
				}
				CommonUtil.checkSendXingCloudForFormation(configView.getOriginalArray(),
						configView.getHerosConfig());
				mLogic.csSaveArenaHero(heroArray, indexArray);
				saveConfigBtn.setText(R.string.arena_clear_hero_config);
			} else {
				// Clearing sends four zero hero ids through the one-argument call. It then empties
				// the local troops and the config view so the screen matches.
				int s = 4;
				SFSArray heroArray = new SFSArray();
				for (int i = 0; i < s; i++) {
					heroArray.addInt(0);
				}
				mLogic.csSaveArenaHero(heroArray);
				mArenaData.getTroops().clear();
				saveConfigBtn.setText(R.string.arena_save_hero_config);
				configView.setHerosConfig(new ArrayList<HeroData>());
			}
			// The state flips right away without waiting for N_ARENA_SAVE_SUCCESS. Read-only
			// follows it: locked after a save, editable after a clear.
			isSaveStatus = !isSaveStatus;
			configView.setConfigReadonly(!isSaveStatus);
		}

	}

	@Override
	protected String getBuildingDesp() {
		return "arena";
	}

	/**
	 * Returns true for a click less than 500 ms after the last accepted one, and leaves
	 * lastClickTime unchanged, so the window counts from the last accepted click. A difference of
	 * zero or less, such as the same millisecond or a clock moved back, counts as a normal click.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
