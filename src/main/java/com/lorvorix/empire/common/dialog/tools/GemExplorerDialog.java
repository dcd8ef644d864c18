/*
 * Runs the gem exploration screen: five scenes that the server opens one by one, a bag of
 * unequipped gems, paid or free single explores, a coin explore whose results are replayed one at
 * a time, and a batch loop that keeps exploring the highest open scene. viewDidLoad sends the open
 * request, and every server reply comes back through DiamondExplorerHandler on its thread. That
 * handler updates the shared fields (scene open map, free count, costs, bag capacity) and builds
 * the bag view; click handling is ignored until the bag view exists. Explore results from every
 * path go through onNewGemExplored, and the merge page is swapped in by goMergeView.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.xml.GemExploreDesignData;
import com.lorvorix.empire.logic.DiamondExplorerLogic;
import com.lorvorix.empire.logic.HeroLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class GemExplorerDialog extends AbstractGoeDialog implements
		View.OnClickListener,
		AbsGridPagerView.OnPageItemClickListener<GemItemData> {
	public static final int MAX_SCENE_NUM = 5;
	/**
	 * Scene view i (0-based) is given the id SCENE_ID + i, and onClick maps it back to a 1-based
	 * scene number: id 802 gives 802 + 1 - 800 = 3.
	 */
	public static final int SCENE_ID = 800;
	/**
	 * Index 0..4 holds the views for scene numbers 1..5; the same index is used for the design
	 * data list and the scene_N drawables.
	 */
	private View[] mSceneGroup;

	/**
	 * Free explores left. The value 3 holds only until the open reply's "money_free" replaces it,
	 * and each N_GEM_EXPLORER reply decrements it. While it is above zero, scene clicks skip the
	 * money check and the labels show FREE.
	 */
	private int mFreeCounts = 3;

	/**
	 * Taken from "gemlevelmax" in the open reply and handed to each new merge view.
	 */
	private int mGemLevelMax;
	/**
	 * Taken from "max_free_quest"; it is only shown in the countdown text.
	 */
	private int mFreeTotal = 3;

	private TextView mGemFreeTips;

	private AbsGridPagerView<GemItemData> mGemBagView;
	private FrameLayout mGemBagContainer;
	/**
	 * Taken from "usergemspackmax". The bag view gets capacity / 20 rows, so 40 gives 2.
	 */
	private int mBagCapacity = 40;
	private List<GemItemData> unequipGemList;
	private static final int sDefaultBagCapacity = 40;
	/**
	 * Maps scene number strings "1".."5" to 1 when that scene is open. It is replaced by
	 * "maxspace" in the open reply and by "gemSpace" in explore results.
	 */
	private ISFSObject mSceneOpenObj;
	private AutoExplorReplayTask mAutoTask;
	private BatchExploreTast mBatchTask;
	private Button mergeBtn;
	private Button exploreBtn;
	private Button batchExploreStopBtn;
	private Button batchExploreBtn;

	/**
	 * Field initializers run in textual order, so this handler must stay above the two logic
	 * objects that are constructed with it; otherwise they would receive null. The no-argument
	 * Handler binds to the looper of the thread that constructs the dialog.
	 */
	private DiamondExplorerHandler explorerHandler = new DiamondExplorerHandler();
	private DiamondExplorerLogic explorerLogic = new DiamondExplorerLogic(
			explorerHandler);
	private HeroLogic mHeroLogic = new HeroLogic(explorerHandler);

	private GemMergeView mGemMergeView;

	/**
	 * Coin explore price and result count. The constructor sets defaults of 2 and 10, the open
	 * reply keys "batchquestcost" and "batckquestcount" replace them, and both are shown on the
	 * footer.
	 */
	private int mGoldExplorCost;
	private int mGoldExplorCount;
	/**
	 * Results of the last coin explore, which AutoExplorReplayTask replays element by element.
	 */
	private ISFSArray goldExplorResult;

	private ImageView mGuideFinger;
	/**
	 * Keeps the overlay from being added twice or removed when it was never added.
	 */
	private boolean isShowing = false;
	private AnimationContainer mLayout;

	private FreeCountDownTimer mFreeCountDownTimer;

	private TextView exploreTipsText;

	/**
	 * Hero list request goes out at once; the replies for both logic objects are delivered to
	 * explorerHandler.
	 */
	public GemExplorerDialog(Context context) {
		super(context);
		mHeroLogic.csHeroList();
		unequipGemList = new ArrayList<GemItemData>();
		mSceneGroup = new View[5];
		mGoldExplorCost = 2;
		mGoldExplorCount = 10;
	}

	/**
	 * Inflates the content, hooks up the batch buttons with stop hidden, and prepares the five
	 * scenes. Each scene gets its id, its cost from design data entry i, and its scene_1..scene_5
	 * background looked up by name. Every scene starts disabled until refreshScene applies the
	 * server's open map.
	 */
	@Override
	protected void setMainArea(FrameLayout mainLayout) {

		LayoutInflater inflator = LayoutInflater.from(mContext);
		View view = inflator.inflate(R.layout.gem_explorer_content, null);

		mainLayout.addView(view);
		batchExploreBtn = (Button) view.findViewById(R.id.batch_explore);
		batchExploreBtn.setVisibility(View.VISIBLE);
		batchExploreBtn.setOnClickListener(this);

		batchExploreStopBtn = (Button) view
				.findViewById(R.id.batch_explore_stop);
		batchExploreStopBtn.setVisibility(View.GONE);
		batchExploreStopBtn.setOnClickListener(this);

		mGemFreeTips = (TextView) view.findViewById(R.id.gem_free_tips);

		mGemBagContainer = (FrameLayout) view.findViewById(R.id.bag_container);

		mSceneGroup[0] = view.findViewById(R.id.scene_1);
		mSceneGroup[1] = view.findViewById(R.id.scene_2);
		mSceneGroup[2] = view.findViewById(R.id.scene_3);
		mSceneGroup[3] = view.findViewById(R.id.scene_4);
		mSceneGroup[4] = view.findViewById(R.id.scene_5);

		for (int i = 0; i < 5; i++) {
			mSceneGroup[i].setId(SCENE_ID + i);
			mSceneGroup[i].setOnClickListener(this);
			TextView text = (TextView) mSceneGroup[i]
					.findViewById(R.id.scene_cost_text);
			text.setText(""
					+ ((GemExploreDesignData) AppData.getInstance()
							.getGemExploreDesignData().get(i)).getMoneyCost());
			ImageView image = (ImageView) mSceneGroup[i]
					.findViewById(R.id.scene_bg);
			int resId = GameContext.getActivityInstance().getResources()
					.getIdentifier("scene_" + (i + 1),
							"drawable",
							GameContext.getActivityInstance().getPackageName());
			image.setBackgroundResource(resId);
			enableScene(mSceneGroup[i], false);
		}

	}

	/**
	 * Removes the overlay, cancels the countdown so it cannot call into a closed dialog, and stops
	 * the batch loop.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dismissGuide();
		if (mFreeCountDownTimer != null) {
			mFreeCountDownTimer.cancel();
			mFreeCountDownTimer = null;
		}
		if (mBatchTask != null) {
			mBatchTask.stop();
		}
		findViewById(R.id.batch_explor_guide_finger).clearAnimation();
	}

	/**
	 * Adds a full-screen transparent window holding the finger image. FLAG_NOT_TOUCHABLE and
	 * FLAG_NOT_FOCUSABLE let touches and focus pass to the dialog underneath, and
	 * AnimationContainer.onLayout positions the finger over the first scene.
	 */
	private void showGuide() {
		if (!isShowing) {
			WindowManager wm = (WindowManager) GameContext
					.getActivityInstance().getSystemService(
							Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			lp.format = PixelFormat.TRANSPARENT;

			// 将要覆盖的view添加到WindowManager
			mGuideFinger = new ImageView(mContext);
			mGuideFinger.setImageResource(R.drawable.finger_3);
			mLayout = new AnimationContainer(GameContext.getActivityInstance(),
					mGuideFinger);
			FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mLayout.addView(mGuideFinger, itemParams);
			wm.addView(mLayout, lp);

			float scale = AppData.getInstance().getSystemData()
					.getScreenRatio();

			// add an animation for this wrapper
			TranslateAnimation ta = new TranslateAnimation(0, 0, 10 * scale,
					-10 * scale);
			ta.setDuration(1000);
			ta.setRepeatCount(Animation.INFINITE);
			ta.setRepeatMode(Animation.REVERSE);
			ta.setInterpolator(getContext(),
					android.R.anim.decelerate_interpolator);
			mGuideFinger.startAnimation(ta);
			isShowing = true;
		}

	}

	/**
	 * Called after every explore result, before merging and on dismiss; the isShowing guard makes
	 * repeated calls harmless.
	 */
	private void dismissGuide() {
		if (isShowing) {
			WindowManager wm = (WindowManager) GameContext
					.getActivityInstance().getSystemService(
							Context.WINDOW_SERVICE);
			mGuideFinger.clearAnimation();
			wm.removeView(mLayout);
			isShowing = false;
		}
	}

	/**
	 * A scene is enabled only when its key exists and the value is exactly 1; a missing key or any
	 * other value disables it. A null map leaves all scenes as they are.
	 */
	private void refreshScene() {
		if (mSceneOpenObj != null) {
			for (int i = 0; i < 5; i++) {
				if (mSceneOpenObj.containsKey(String.valueOf(i + 1))) {
					int num = mSceneOpenObj.getInt(String.valueOf(i + 1));
					if (num == 1) {
						enableScene(mSceneGroup[i], true);
					} else {
						enableScene(mSceneGroup[i], false);
					}
				} else {
					enableScene(mSceneGroup[i], false);
				}
			}
		}
	}

	/**
	 * Grays both the scene frame and its image. Enabling shows the cost label, and
	 * refreshSceneLabel depends on that: it treats a visible cost label as the sign that the scene
	 * is open. Disabling hides both labels and stops the sparkle animation.
	 */
	private void enableScene(View scene, boolean enable) {
		setGray(scene.getBackground(), !enable);
		ImageView image = (ImageView) scene.findViewById(R.id.scene_bg);
		Drawable drawable = image.getBackground();
		setGray(drawable, !enable);
		if (enable) {
			scene.setFocusable(true);
			scene.setClickable(true);
			scene.findViewById(R.id.scene_cost).setVisibility(View.VISIBLE);
			displaySceneAnimation(scene);
		} else {
			scene.setFocusable(false);
			scene.setClickable(false);
			scene.findViewById(R.id.scene_cost).setVisibility(View.INVISIBLE);
			scene.findViewById(R.id.scene_free).setVisibility(View.INVISIBLE);
			stopSceneAnimation(scene);
		}
	}

	/**
	 * The open reply (N_GEM_OPEN_QUEST) builds the bag view, which onClick requires before it
	 * acts.
	 */
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		explorerLogic.csOpenExplorerRequest();
	}

	/**
	 * Unregisters both logic objects from server events, tears down any merge page and stops a
	 * running replay.
	 */
	@Override
	protected void onClose() {
		super.onClose();
		explorerLogic.removeEvent();
		mHeroLogic.removeEvent();
		if (mGemMergeView != null) {
			mGemMergeView.resetView();
			mGemMergeView.onClose();
			mGemMergeView = null;
		}
		if (mAutoTask != null) {
			mAutoTask.stop();
		}
	}

	@Override
	protected void onFlipperBack(View currentView) {
		super.onFlipperBack(currentView);
		// do the clearing work.
		if (mGemMergeView != null) {
			mGemMergeView.resetView();
			mGemMergeView.onClose();
			mGemMergeView = null;
		}
		setTitle(R.string.gem_explore);
	}

	@Override
	protected String getTitle() {
		return mContext.getResources().getString(R.string.gem_explore);
	}

	/**
	 * Footer text starts with the constructor defaults; the open reply rewrites both texts if it
	 * carries new values.
	 */
	@Override
	protected View getFooterView() {
		LayoutInflater inflator = LayoutInflater.from(mContext);
		View footer = inflator.inflate(R.layout.gem_explorer_footer, null);
		mergeBtn = (Button) footer.findViewById(R.id.merge_btn);
		mergeBtn.setOnClickListener(this);

		exploreBtn = (Button) footer.findViewById(R.id.explorer);
		exploreBtn.setOnClickListener(this);
		exploreBtn.setText(mContext.getResources().getString(
				R.string.gem_explore_use_coin, mGoldExplorCost));
		exploreTipsText = (TextView) footer.findViewById(R.id.tips);
		exploreTipsText.setText(mContext.getResources().getString(
				R.string.gem_explore_use_coin_tips, mGoldExplorCost,
				mGoldExplorCount));
		return footer;
	}

	/**
	 * Returning from the merge page rebuilds the bag list, since merging can change the gem list.
	 */
	@Override
	protected void onBackPress() {
		super.onBackPress();
		flipperBackAll();
		refreshUnequipGemView();
	}

	/**
	 * Rebuilds the list from all gems in AppData that are not on a hero, sorts it and pushes it to
	 * the bag view. mGemBagView must already exist.
	 */
	private void refreshUnequipGemView() {
		if (unequipGemList != null) {
			unequipGemList.clear();
		}
		for (GemItemData gid : AppData.getInstance().getGemList()) {
			if (!isEquiped(gid)) {
				unequipGemList.add(gid);
			}
		}
		Collections.sort(unequipGemList, GemItemDataHelper.getComparator());
		mGemBagView.onReceiveData(unequipGemList);
	}

	/**
	 * Only touches scenes whose cost label is visible, meaning scenes enabled by refreshScene.
	 * With free explores left it swaps to a label such as "FREE*3". Otherwise it shows the cost
	 * and starts one countdown to the end of the server day.
	 */
	private void refreshSceneLabel() {
		for (int i = 0; i < 5; i++) {
			View view = mSceneGroup[i].findViewById(R.id.scene_cost);
			View free = mSceneGroup[i].findViewById(R.id.scene_free);
			if (view.getVisibility() == View.VISIBLE) {
				if (mFreeCounts > 0) {
					view.setVisibility(View.INVISIBLE);
					free.setVisibility(View.VISIBLE);
					TextView freeLabel = (TextView) free
							.findViewById(R.id.scene_free_label);
					freeLabel.setText("FREE" + "*" + mFreeCounts);
					mGemFreeTips
							.setText(CommonUtil.getStringName(
									R.string.gem_free_explore, mFreeCounts));
				} else {
					view.setVisibility(View.VISIBLE);
					free.setVisibility(View.INVISIBLE);
					// count down to the end of the current server day
					if (mFreeCountDownTimer == null) {
						long serverTime = AppData.getInstance().getCityInfo()
								.getWorldTime();
						TimeZone wordTimeZone = TimeZone.getTimeZone(AppData
								.getInstance().getCityInfo().getTimeZone());
						Calendar wordCalendar = Calendar
								.getInstance(wordTimeZone);
						wordCalendar.setTimeInMillis(serverTime);

						Calendar distCalendar = Calendar
								.getInstance(wordTimeZone);
						// Target is 23:59:59 of the server's calendar day in the server time zone.
						// The millisecond field is kept from the current clock, because set()
						// leaves it unchanged.
						distCalendar.set(wordCalendar.get(Calendar.YEAR),
								wordCalendar.get(Calendar.MONTH),
								wordCalendar.get(Calendar.DAY_OF_MONTH), 23,
								59, 59);
						DebugLog.d(
								"Time",
								"serverTimeZone="
										+ AppData
												.getInstance()
												.getCityInfo()
												.getTimeZone());
						DebugLog.d("Time", "wordTime="
								+ wordCalendar.getTimeInMillis()
								+ " "
								+ wordCalendar.getTime().toGMTString()
								+ " wordTimeZone="
								+ wordCalendar.getTimeZone().getDisplayName());
						DebugLog.d("Time", "distTime="
								+ distCalendar.getTimeInMillis()
								+ " "
								+ distCalendar.getTime().toGMTString()
								+ " timeZone="
								+ distCalendar.getTimeZone().getDisplayName());

						// For example, server time 22:00:00 gives 7,199,000 ms, about 1 h 59 m 59
						// s, ticking each second.
						long timeInFuture = distCalendar.getTimeInMillis()
								- serverTime;
						mFreeCountDownTimer = new FreeCountDownTimer(
								timeInFuture, 1000);
						mFreeCountDownTimer.setTextView(mGemFreeTips);
						mFreeCountDownTimer.start();
					}
				}
			}
		}
	}

	/**
	 * Restarts the scene's existing animation if it has one; otherwise it loads ani_gem_scene as a
	 * new background and starts it.
	 */
	private void displaySceneAnimation(View sceneView) {
		View view = sceneView.findViewById(R.id.scene_ani_view);
		view.setVisibility(View.VISIBLE);
		if (view.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) view.getBackground();
			if (!ad.isRunning()) {
				ad.start();
			}
		} else {
			AnimationDrawable ad = (AnimationDrawable) mContext.getResources()
					.getDrawable(R.drawable.ani_gem_scene);
			view.setBackgroundDrawable(ad);
			ad.start();
		}
	}

	/**
	 * Replaces the background with ui_input_bg after stopping it, so the next display loads a
	 * fresh animation.
	 */
	private void stopSceneAnimation(View sceneView) {
		View view = sceneView.findViewById(R.id.scene_ani_view);
		view.setVisibility(View.INVISIBLE);
		if (view.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) view.getBackground();
			if (ad.isRunning()) {
				ad.stop();
			}
		}
		view.setBackgroundResource(R.drawable.ui_input_bg);
	}

	/**
	 * Applies one explore result, where every key is optional. "gemSpace" updates the open scenes,
	 * "cost" deducts money locally, "money" adds a reward and shows a toast, and "gem" appends the
	 * gem to AppData and shows the bag's last page. Manual replies and each replayed coin result
	 * both pass through here.
	 */
	private void onNewGemExplored(ISFSObject result) {

		if (result.containsKey("gemSpace")) {
			mSceneOpenObj = result.getSFSObject("gemSpace");
			refreshScene();
		}
		if (result.containsKey("cost")) {
			int cost = result.getInt("cost");
			AppData.getInstance().getCityInfo()
					.decreaseMoney((double) cost);
		}
		if (result.containsKey("money")) {
			int num = result.getInt("money");
			AppData.getInstance().getCityInfo().addMoney((double) num);
			Resources res = mContext.getResources();
			DialogUtil.showToastWithImage(
					mContext,
					res.getString(R.string.pack_type_MONEY) + ": +" + num,
					R.drawable.res_coin);
		}
		if (result.containsKey("gem")) {
			GemItemData data = GemItemData.fromISFSObject(result
					.getSFSObject("gem"));
			AppData.getInstance().getGemList().add(data);
			refreshUnequipGemView();
			mGemBagView.scrollToLastPage();
		}

		dismissGuide();
	}

	/**
	 * A hero id above zero means the gem is set on a hero; zero or negative means it belongs in
	 * the bag.
	 */
	private boolean isEquiped(GemItemData data) {
		return data.getHeroid() > 0;
	}

	@Override
	public void onClick(View v) {
		// Until the open reply has built the bag, and while a coin-explore replay is running, every
		// click here is ignored.
		if (mGemBagView != null && (mAutoTask == null || !mAutoTask.isRunning())) {
			int vid = v.getId();
			if (vid == R.id.merge_btn) {
				goMergeView();
			} else if (vid >= SCENE_ID && vid < SCENE_ID + 5) {
				final int sceneId = vid + 1 - SCENE_ID;
				// Money is checked only when no free explores are left; free explores go out
				// whatever the balance.
				if (mFreeCounts <= 0) {
					int money = AppData.getInstance().getCityInfo().getMoney()
							.intValue();
					int costMoney = ((GemExploreDesignData) AppData
							.getInstance().getGemExploreDesignData()
							.get(sceneId - 1)).getMoneyCost();
					Resources res = mContext.getResources();
					if (costMoney > money) {
						Toast.makeText(mContext,
								res.getString(R.string.STATUS_ERROR_LACK_MONEY),
								Toast.LENGTH_SHORT).show();

						return;
					}
				}
				// A full bag blocks the request and offers to open the merge page instead.
				if (mGemBagView.isFull()) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goMergeView();
						}
					};
					DialogUtil.showConfrimAlert(R.string.gem_bag_full,
							onClickListener, null);
				} else {
					explorerLogic.csGemStartExplorer(vid + 1 - SCENE_ID);
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "GemExplor",
							"ExplorManual", "scene_" + sceneId);
				}
			} else if (vid == R.id.explorer) {
				// Positive when gold is below the price, for example price 2 with 0 gold gives 2,
				// which the lack-coin dialog receives.
				int lackCoin = mGoldExplorCost
						- AppData.getInstance().getCityInfo().getGold();
				if (lackCoin > 0) {
					DialogUtil.showLackCoinDialog(lackCoin, "GemAutoExplore");
				} else {
					if (mGemBagView.isFull()) {
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goMergeView();
							}
						};
						DialogUtil.showConfrimAlert(R.string.gem_bag_full,
								onClickListener, null);
					} else {
						explorerLogic.csExploreUseCoin();
						CloudAnalysisUitl.trackClickEvent("UI_Menu",
								"GemExplor", "ExplorAuto");
					}
				}
			} else if (vid == R.id.batch_explore) {
				findViewById(R.id.batch_explor_guide_finger).clearAnimation();
				findViewById(R.id.batch_explor_guide_finger).setVisibility(
						View.GONE);
				// When the check fails, the error dialog is shown only if the switch data reports
				// isOpenUnlockByGeneralLv as false; otherwise the click does nothing.
				boolean unlockByGeneralLv = UnlockManager.isUnlockByGeneralLv(
						16, 10);
				if (!unlockByGeneralLv) {

					boolean b = AppData.getInstance().getSwitchData()
							.isOpenUnlockByGeneralLv();
					if (!b) {
						DialogUtil
								.showConfrimAlertDlg(R.string.gem_batch_explore_err1);
					}

				} else {
					final SharedPreferences pref = mContext
							.getSharedPreferences("aoe_gem_explore",
									Context.MODE_PRIVATE);
					// The first batch run needs a confirmation. The preference is cleared only
					// inside the confirm handler, so cancelling keeps asking.
					boolean isFirstTime = pref.getBoolean(
							"aoe_gem_batch_explore", true);
					if (isFirstTime) {

						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mBatchTask = new BatchExploreTast();
								mBatchTask.execute();
								SharedPreferences.Editor edit = pref.edit();
								edit.putBoolean("aoe_gem_batch_explore", false);
								edit.commit();
							}
						};
						DialogUtil.showConfrimAlert(
								R.string.gem_batch_explore_confirm,
								onClickListener, null);
					} else {
						mBatchTask = new BatchExploreTast();
						mBatchTask.execute();
					}
				}

			} else if (vid == R.id.batch_explore_stop) {
				// Stopping only sets a flag; the loop ends at its next check, and onPostExecute
				// restores the buttons again.
				if (mBatchTask != null) {
					mBatchTask.stop();
					batchExploreStopBtn.setVisibility(View.GONE);
					batchExploreBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Refused with a toast while a coin replay runs. Otherwise it stops the batch loop, removes
	 * the overlay and flips to a new merge page limited to mGemLevelMax.
	 */
	private void goMergeView() {
		if (mAutoTask != null && mAutoTask.isRunning()) {
			Toast.makeText(mContext, R.string.gem_explore, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (mBatchTask != null) {
				mBatchTask.stop();
			}
			dismissGuide();
			mGemMergeView = new GemMergeView(mContext, explorerLogic);
			mGemMergeView.setMaxGemLevel(mGemLevelMax);
			flipperNext(mGemMergeView.getMainView(),
					mGemMergeView.getFooterView());
			mGemMergeView.onOpen();
			setTitle(R.string.gem_merge);
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "GemExplor",
					"GoToMergeBtnClick");
		}
	}

	/**
	 * mutate() gives this drawable its own state, so the filter does not spread to other users of
	 * the same resource. Saturation 0 turns the image grayscale, and a null filter restores color.
	 */
	private void setGray(Drawable drawable, boolean isgray) {
		drawable.mutate();
		ColorMatrix cm = new ColorMatrix(); // 创建颜色矩阵对象
		cm.setSaturation(0); // 设置饱和度
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm); // 创建颜色矩阵过滤器
		if (isgray) {
			drawable.setColorFilter(cf); // 通过颜色矩阵过滤器将原图变为黑白从而实现变灰效果。
		} else {
			drawable.setColorFilter(null);
		}
	}

	/**
	 * Bag item clicks and selections have no effect on this page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			GemItemData itemData) {

	}

	@Override
	public void onItemSelected(GemItemData itemData) {

	}

	@Override
	public void onClearSelectedItem() {

	}

	/**
	 * One step of the batch loop. Unlike a manual click it always checks money, ignoring free
	 * explores. It returns false, which ends the loop, after showing the lack-money dialog or the
	 * full-bag prompt; otherwise it sends the request and returns true.
	 */
	private boolean goBatchExplore(int sceneId) {
		int money = AppData.getInstance().getCityInfo().getMoney().intValue();
		int costMoney = ((GemExploreDesignData) AppData.getInstance()
				.getGemExploreDesignData().get(sceneId - 1)).getMoneyCost();
		if (costMoney > money) {
			DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_LACK_MONEY);
			return false;
		}
		if (mGemBagView.isFull()) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					goMergeView();
				}
			};
			DialogUtil.showConfrimAlert(R.string.gem_bag_full, onClickListener,
					null);
			return false;
		} else {
			explorerLogic.csGemStartExplorer(sceneId);
		}
		return true;

	}

	/**
	 * Returns the highest scene whose value is 1, or 1 when none is open or the map is null. For
	 * example {"1":1,"2":1,"3":0} gives 2.
	 */
	private int getCanExploreMaxSceneId() {
		int canExploreMaxSceneId = 1;
		if (mSceneOpenObj != null) {
			for (int i = 0; i < 5; i++) {
				if (mSceneOpenObj.containsKey(String.valueOf(i + 1))) {
					int num = mSceneOpenObj.getInt(String.valueOf(i + 1));
					if (num == 1) {
						canExploreMaxSceneId = i + 1;
					}
				}
			}
		}
		return canExploreMaxSceneId;
	}

	/**
	 * Batch loop that runs until money runs out, the bag fills or stop() is called. onPreExecute
	 * disables the coin explore and swaps in the stop button, and onPostExecute reverses that.
	 */
	private class BatchExploreTast extends AsyncTask<Object, Object, Object> {

		private boolean running;
		private boolean stop = false;

		public void stop() {
			stop = true;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			running = false;
			exploreBtn.setEnabled(true);
			batchExploreBtn.setVisibility(View.VISIBLE);
			batchExploreStopBtn.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
			exploreBtn.setEnabled(false);
			batchExploreBtn.setVisibility(View.GONE);
			batchExploreStopBtn.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The scene is recomputed after each request, so a scene opened by a reply between
			// rounds is used from the next round on.
			int sceneId = getCanExploreMaxSceneId();
			while (goBatchExplore(sceneId)) {
				sceneId = getCanExploreMaxSceneId();
				// The check follows the request, so a stop set during the sleep still lets one
				// more request go out before the loop breaks.
				if (stop) {
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * Replays the coin explore results through onNewGemExplored, one every 500 ms, so 10 results
	 * take about 5 s. While it runs, onClick ignores all clicks and later coin replies are held
	 * back.
	 */
	private class AutoExplorReplayTask extends AsyncTask<Object, Object, Object> {

		private boolean running;
		private boolean stop = false;

		public void stop() {
			stop = true;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			running = false;
			exploreBtn.setEnabled(true);
			batchExploreBtn.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
			exploreBtn.setEnabled(false);
			batchExploreBtn.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (goldExplorResult != null) {
				int size = goldExplorResult.size();
				for (int i = 0; i < size && !stop; i++) {
					// Copied into a final local so the posted Runnable can capture it; each result
					// is applied on the handler's thread.
					final int idx = i;
					explorerHandler.post(new Runnable() {

						@Override
						public void run() {
							onNewGemExplored(goldExplorResult.getSFSObject(idx));
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		public boolean isRunning() {
			return running;
		}

	}

	@Override
	protected String getBuildingDesp() {
		return "diamonds";
	}

	@Override
	protected boolean isFooterHasBackground() {
		return false;
	}

	/**
	 * Dispatches server replies by message type.
	 */
	private class DiamondExplorerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NotificationConst.N_GEM_OPEN_QUEST) {
				ISFSObject result = (ISFSObject) msg.obj;
				// Key order matters here: capacity must be read before the rows are computed.
				// "money_free" relabels only after "maxspace" has set which cost labels are
				// visible. The bag view is rebuilt on every open reply, including the one the
				// countdown's onFinish requests.
				if (result.containsKey("maxspace")) {
					mSceneOpenObj = result.getSFSObject("maxspace");
					refreshScene();
				}
				if (result.containsKey("usergemspackmax")) {
					mBagCapacity = result.getInt("usergemspackmax");
				}
				if (result.containsKey("batchquestcost")) {
					mGoldExplorCost = result.getInt("batchquestcost");
					exploreBtn.setText(mContext.getResources().getString(
							R.string.gem_explore_use_coin, mGoldExplorCost));
				}
				if (result.containsKey("batckquestcount")) {
					mGoldExplorCount = result.getInt("batckquestcount");
					exploreTipsText
							.setText(mContext.getResources().getString(
									R.string.gem_explore_use_coin_tips,
									mGoldExplorCost, mGoldExplorCount));
				}
				if (result.containsKey("gemlevelmax")) {
					mGemLevelMax = result.getInt("gemlevelmax");
				}
				if (result.containsKey("money_free")) {
					mFreeCounts = result.getInt("money_free");
					refreshSceneLabel();
				}
				if (result.containsKey("max_free_quest")) {
					mFreeTotal = result.getInt("max_free_quest");
				}
				if (result.containsKey("show_guide")
						&& result.getBool("show_guide")) {
					showGuide();
				}
				int rows = mBagCapacity / 20;
				mGemBagView = GemBagViewFactory.createWithNoneDataSet(rows, 2,
						10);
				mGemBagView.setAutoScrollEnable(true);
				mGemBagView.setOnItemClickListener(GemExplorerDialog.this);
				mGemBagContainer.removeAllViews();
				mGemBagContainer.addView(mGemBagView.getMainView());
				refreshUnequipGemView();
			} else if (msg.what == NotificationConst.N_GEM_EXPLORER) {
				ISFSObject result = (ISFSObject) msg.obj;
				onNewGemExplored(result);
				// Decremented for every explore reply; any value at or below zero means paid
				// explores.
				mFreeCounts--;
				refreshSceneLabel();
			} else if (msg.what == NotificationConst.N_GEM_EXPLORER_USE_COIN) {
				// Message.obtain copies the message because the original is recycled once handling
				// returns; the copy is checked again after 500 ms.
				if (mAutoTask != null && mAutoTask.isRunning()) {
					// A coin-explore reply that arrives while a replay is still running is queued
					// until that replay has ended.
					sendMessageDelayed(Message.obtain(msg), 500);
				} else {
					ISFSObject result = (ISFSObject) msg.obj;
					// Gold is deducted even when the result array is missing or empty; in that
					// case no replay starts.
					int cost = result.getInt("cost");
					AppData.getInstance().getCityInfo()
							.decreaseGold(cost);
					ISFSArray tempArray = result.getSFSArray("result");
					if (tempArray != null && tempArray.size() != 0) {
						goldExplorResult = tempArray;
						mAutoTask = new GemExplorerDialog.AutoExplorReplayTask();
						mAutoTask.execute();
					}
				}
			} else if (msg.what == NotificationConst.N_GEM_MIXTURE_SUCCESS) {
				// Forwards a merge result to the merge page, which is expected to be open when
				// this arrives.
				ISFSObject result = (ISFSObject) msg.obj;
				mGemMergeView.onMixtureSuccess(GemItemData.fromISFSObject(result
						.getSFSObject("gem")));
			}
		}
	}

	/**
	 * Ticks each second on mGemFreeTips, showing mFreeTotal and the remaining time. When it
	 * finishes it requests the open state again; its text shows mFreeCounts before that reply can
	 * update it.
	 */
	private class FreeCountDownTimer extends CountDownTimer {

		TextView tv;

		public void setTextView(TextView v) {
			tv = v;
		}

		public FreeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv.setText(CommonUtil.getStringName(R.string.gem_free_countdown,
					mFreeTotal, DateUtil.changeMillisToTime(millisUntilFinished)));
		}

		@Override
		public void onFinish() {
			explorerLogic.csOpenExplorerRequest();
			tv.setText(CommonUtil.getStringName(R.string.gem_free_explore,
					mFreeCounts));
		}
	}

	private class AnimationContainer extends FrameLayout {
		public AnimationContainer(Context context, View tv) {
			super(context);
		}

		/**
		 * Lays the finger out in a 50 × 50 box, scaled by the screen ratio, centered on the first
		 * scene and starting 50 units below its top. For example, a scene at (100, 200) with width
		 * 200 and ratio 1 gives (175, 250, 225, 300).
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// place the guide finger over the first scene
			View slider = getChildAt(0);
			if (slider != null) {
				float scale = AppData.getInstance().getSystemData()
						.getScreenRatio();
				int[] leaderPos = new int[2];
				mSceneGroup[0].getLocationOnScreen(leaderPos);
				int width = mSceneGroup[0].getWidth();
				int height = mSceneGroup[0].getHeight();
				slider.layout((int) (leaderPos[0] + width / 2 - 25 * scale),
						(int) (leaderPos[1] + 50 * scale),
						(int) (leaderPos[0] + width / 2 + 25 * scale),
						(int) (leaderPos[1] + 100 * scale));
			}
		}
	}

	/**
	 * Shows the batch explore guide finger with a 10 px sideways nudge every 500 ms, reversing
	 * forever. Clicking the batch button hides it, and dismissing the dialog clears its animation.
	 */
	public void showGuidialogdeBatchExp() {
		ImageView guideFinger = (ImageView) findViewById(R.id.batch_explor_guide_finger);
		guideFinger.setVisibility(View.VISIBLE);
		// add an animation for this wrapper
		TranslateAnimation ta = new TranslateAnimation(0, 10, 0, 0);
		ta.setDuration(500);
		ta.setRepeatCount(Animation.INFINITE);
		ta.setRepeatMode(Animation.REVERSE);
		ta.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		guideFinger.startAnimation(ta);
	}
}
