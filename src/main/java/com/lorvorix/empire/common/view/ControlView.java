/*
 * Runs the main-city control overlay: it loads a button layout, wires each button to a dialog or a
 * request, and drives countdowns and frame animations on several icons. The constructor registers
 * five notification observers by method name and creates a handler that RefreshFirstChargeBtnLogic
 * reports back through. onViewRemoved unregisters those observers, cancels the timers and stops
 * the animations. parseUI sets the starting visibility of each button from switch data and AB
 * checks, starts the super-novice and newbie reward timers, and listens for global layout so icon
 * positions can be handed to the Newbie guide. onResume starts the icon animations and refreshes
 * the task badge, and the newbie reward chain moves through TimeRewardData entries as each reward
 * is claimed.
 */
package com.lorvorix.empire.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.DailyPromotionsDialog;
import com.lorvorix.empire.common.dialog.tools.DailyTargetDialog;
import com.lorvorix.empire.common.dialog.tools.FBTaskDialog;
import com.lorvorix.empire.common.dialog.tools.FirstChargeActivityView;
import com.lorvorix.empire.common.dialog.tools.NewBieRewardPopDialog;
import com.lorvorix.empire.common.dialog.tools.RankingDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.dialog.tools.TaskDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.items.ItemImageView;
import com.lorvorix.empire.common.view.items.ItemInfoLayerHelper;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.TimeRewardData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.RefreshFirstChargeBtnLogic;

import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every button it wires up, and as the global layout listener that
 * passes icon positions and bounds to Newbie.
 */
public class ControlView extends AbsTickShowView implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	protected int screenWidth = AppData.getInstance().getSystemData()
			.getScreenWidth();
	protected int screenHeight = AppData.getInstance().getSystemData()
			.getScreenHeight();
	
	public static final String TAG = "GoeControlView";

	// 更多菜单条
	private View moreBanner;
	// 浮动条显示动画
	private TranslateAnimation moreBannerShowAni;
	// 浮动条隐藏动画
	private TranslateAnimation moreBannerHideAni;
	// 动画效果的时长
	private long duration = 500;

	/**
	 * Shows the formatted world time that updateTime writes.
	 */
	private TextView worldTimeText;

	// 任务按钮
	private ImageView mTaskImage;
	// 任务图标上的提示文本，需要动态修改
	private TextView mTaskNumTipText;

	/**
	 * Time of the last tap on the task button, in milliseconds, used to ignore taps that come less
	 * than 300 ms apart.
	 */
	private long lastTaskClickTime;

	// 菜单条的处理
	private MenuBarView menuBarView;

	/** 商店图标上的金币 */
	private View shopCoin;

	/** 首充活动按钮 */
	private ImageView firstChargeBtn;

	/** 商城按钮 */
	private ImageView shopBtn;

	/**
	 * Context given to the constructor, used to build the dialogs and to load fresh animation
	 * drawables from resources.
	 */
	private Context mContext;

	/**
	 * mLogic is given mHandler, so its replies arrive in MoreBarHandler.handleMessage on the
	 * looper of the thread that built this view.
	 */
	private RefreshFirstChargeBtnLogic mLogic;
	private MoreBarHandler mHandler;

	public MenuBarView getMenuBarView() {
		return menuBarView;
	}

	public View getShopCoin() {
		return shopCoin;
	}

	/**
	 * mHandler is created before mLogic because the logic object takes it as its reply target.
	 */
	public ControlView(Context context) {
		super(context);
		mContext = context;
		mHandler = new MoreBarHandler();
		mLogic = new RefreshFirstChargeBtnLogic(mHandler);

		// Observers are registered with method names as strings, so renaming any of these
		// callbacks must be matched here and in the removeObserver calls of onViewRemoved.
		NotificationCenter.sharedNotifCenter().addObserver(this,"onChangeChargeBtn","first_pay_complete",null);
		NotificationCenter.sharedNotifCenter().addObserver(this,"onForceNewbieFinished","force_newbie_finished",null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onStrenghighLight","msg_change_stren_high", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onFinishedNewbieReward", "msg_newbie_get_reward", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onShowNewbieCountdown", "msg_newbie_reward_show", null);
	}

	@Override
	protected int getWidgetId() {
		return R.layout.main_button_for_a;
	}

	@Override
	protected void parseUI() {
		super.parseUI();
		View bgView = getView();
		// Fades the whole overlay in from fully transparent to opaque over one second.
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(1000);
		bgView.startAnimation(alpha);
		menuBarView = (MenuBarView) findViewById(R.id.menu_bar);
		menuBarView.setInMainCity(true);

		worldTimeText = (TextView) findViewById(R.id.world_time);

		/** 商店 */
		shopBtn = (ImageView) findViewById(R.id.paytask_btn);
		shopBtn.setOnClickListener(this);
		shopBtn.setVisibility(View.VISIBLE);

		/** 首充活动btn */
		firstChargeBtn = (ImageView) findViewById(R.id.first_charge_activity_btn);
		// The first-charge button starts invisible and becomes visible only when MoreBarHandler
		// receives what 16002.
		firstChargeBtn.setVisibility(View.INVISIBLE);
		firstChargeBtn.setOnClickListener(this);
		Handler handler = new Handler(GameContext.getActivityInstance()
				.getMainLooper());
		// The activity info request is posted to the main looper instead of being called inline,
		// so it runs after parseUI returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				mLogic.csGetActivityInfos();
			}
		});

		ViewTreeObserver ob = bgView.getViewTreeObserver();
		// onGlobalLayout can fire on every layout pass, and each pass rewrites the Newbie icon
		// points and bounds.
		ob.addOnGlobalLayoutListener(this);

		if (CommonUtil.checkAB("hero_strengthen_with_daily_free_A")) {// 如果要做这个AB测试
			int cityHall = AppData.getInstance().getCityInfo().getCityHall();
			// Only when the AB check passes and the city hall level is exactly 3 is
			// msg_change_stren_high posted with true after one second. It returns through the
			// observer registered in the constructor to onStrenghighLight.
			if (cityHall == 3) {// 判断建筑是否满足
				// 开启一个delayTime的延时器，回调body
				Runnable body = new Runnable() {

					@Override
					public void run() {
						NotificationCenter.sharedNotifCenter().postNotification("msg_change_stren_high", true);
					}
				};
				long delayTime = 1000;
				// postDelayed on menuBarView runs the body on the UI thread once the delay has
				// passed.
				menuBarView.postDelayed(body, delayTime);
			}
		}

		mTaskImage = (ImageView) findViewById(R.id.game_task_btn);
		mTaskImage.setOnClickListener(this);
		mTaskNumTipText = (TextView) findViewById(R.id.game_task_tips);

		if (AppData.getInstance().getSwitchData().getDailyBehaviorFlag()) {
			// mDailyTargetBtn is assigned only when this flag is set and stays null otherwise.
			// That is why prepareStartSomeAnimation checks it, and the onClick branch for
			// daily_target_btn can only be reached once this listener is attached.
			mDailyTargetBtn = (ImageView) findViewById(R.id.daily_target_btn);
			mDailyTargetBtn.setVisibility(View.VISIBLE);
			mDailyTargetBtn.setOnClickListener(this);
		}

		promotionBtn = (ImageView) findViewById(R.id.promotion_btn);
		promotionBtn.setOnClickListener(this);
		promotionBtn.setVisibility(AppData.getInstance().getSwitchData()
				.isDailyPromotionOpen() ? View.VISIBLE : View.INVISIBLE);

		eventEntryBtn = (ImageView) findViewById(R.id.event_entrance_btn);
		eventEntryBtn.setVisibility(View.VISIBLE);
		eventEntryBtn.setOnClickListener(this);

		superNoviceView = findViewById(R.id.super_novice_layout);
		superNoviceView.setOnClickListener(this);
		// The super-novice time is stored in seconds and converted to milliseconds. For example,
		// 90 becomes 90000, which gives ninety one-second ticks.
		int time = AppData.getInstance().getCityInfo().getSuperNoviceTime() * 1000;
		if (AppData.getInstance().getSwitchData().isOpenSuperNovice()
				&& time > 0) {
			superNoviceView.setVisibility(View.VISIBLE);
			superNoviceCountdown = new CountDownTimer(time, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// The tips view is looked up again on each tick to write the remaining time.
					TextView superNoviceTips = (TextView) findViewById(R.id.super_novice_tips);
					superNoviceTips.setText(DateUtil
							.changeMillisToTime(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					// When the timer finishes, only a toast is shown, and the super-novice view
					// keeps its visibility.
					DialogUtil
							.showToast(R.string.super_novice_finished_text);
				}
			};

			superNoviceCountdown.start();
		} else {
			superNoviceView.setVisibility(View.GONE);
		}

		//新手奖励的倒计时setting start>>>>>>>>>>>>>
		rewardCountDownLayout = findViewById(R.id.countdown_reward_layout);
		rewardCountDownLayout.setOnClickListener(this);

		newbieTimes = (TextView) findViewById(R.id.countdown_reward_time);
		newbieRewardBtn = (ImageView) findViewById(R.id.countdown_reward_img);
		if (CommonUtil.isNewBieCountDownReward()) {
			rewardCountDownLayout.setVisibility(View.VISIBLE);
			
			long time2 = AccountStorage.getInstance().getNewBieRewardTime();
			int rewardId = AccountStorage.getInstance().getNewBieRewardId();

			// The time spent on the map (out minus in) is subtracted from the stored remaining
			// reward time, and both values are clamped at zero. For example, a stored 600000 with
			// in 100000 and out 160000 gives time1 60000 and time2 540000. If out is earlier than
			// in, time1 becomes 0 and nothing is subtracted.
			long time1 = AppData.getInstance().getSystemData()
					.getOutToMapTimes()
					- AppData.getInstance().getSystemData().getInToMapTimes();
			if (time1 < 0) {
				time1 = 0;
			}
			time2 = time2 - time1;
			if (time2 < 0) {
				time2 = 0;
			}

			newbieTimes.setText(DateUtil.changeMillisToTime(time2));
			// Must run before doCountdownTimer, because each tick of that timer calls
			// newbieRewardAnim.stop.
			initNewbieAmin();
			
			doCountdownTimer(time2,rewardId);
		} else {
			rewardCountDownLayout.setVisibility(View.GONE);
		}
		//新手奖励的倒计时setting end<<<<<<<<<<<<<<<<
		//FB任务
		View task_facebook_btn = findViewById(R.id.task_facebook_btn);
		// The Facebook task shortcut gets a click listener only when it is shown; otherwise it is
		// removed from layout.
		if(FBTaskDialog.isShowFBTask_ShortCutIcon()){
			
		task_facebook_btn.setVisibility(View.VISIBLE);
		task_facebook_btn.setOnClickListener(this);
		
		}else{
			
		task_facebook_btn.setVisibility(View.GONE);
			
		}

	}

	/**
	 * 新手倒计时动画
	 */
	private void initNewbieAmin(){
		// If the animation is still running, it is stopped and replaced with a fresh drawable
		// loaded from resources, which is set as the button background. Otherwise the current
		// background is reused, and that background must be an AnimationDrawable or the cast
		// throws.
		if (newbieRewardAnim != null && newbieRewardAnim.isRunning()) {// 其他页面有进来这个页面，需要做个动画
			newbieRewardAnim.stop();
			newbieRewardAnim= (AnimationDrawable) mContext.getResources()// 先动态创建一个Drawable,里面是一个个的Frame
					.getDrawable(R.anim.time_reward_anim);
			newbieRewardBtn.setBackgroundDrawable(newbieRewardAnim);// 动画Drawable设置给btn
		} else {
			newbieRewardAnim = (AnimationDrawable) newbieRewardBtn// 这里是btn的background是动画的Drawable
					.getBackground();
		}
	}
	/** 移除之后停止动画并注销通知 */
	@Override
	public void onViewRemoved() {
		// Teardown counterpart of the constructor and parseUI: it stops the icon animations, drops
		// the observers, cancels both countdowns and detaches the layout listener.
		super.onViewRemoved();
		// 移除后停止商店图标闪烁动画
		if (shopIconAmin != null && shopIconAmin.isRunning()) {
			shopIconAmin.stop();
		}

		// 移除后停止活动入口按钮闪烁动画
		if (eventEntryAmin != null && eventEntryAmin.isRunning()) {
			eventEntryAmin.stop();
		}

		if (mDailyTargetAnim != null && mDailyTargetAnim.isRunning()) {
			mDailyTargetAnim.stop();
		}
		
		NotificationCenter.sharedNotifCenter().removeObserver(this,"first_pay_complete");
        NotificationCenter.sharedNotifCenter().removeObserver(this,"msg_change_stren_high");
        NotificationCenter.sharedNotifCenter().removeObserver(this,"force_newbie_finished");
        NotificationCenter.sharedNotifCenter().removeObserver(this,"msg_newbie_get_reward");
        NotificationCenter.sharedNotifCenter().removeObserver(this,"msg_newbie_reward_show");
		
        NotificationCenter.sharedNotifCenter().removeObserver(this,"msg_newbie_reward_show");
        
		// Only the timer referenced at this moment is cancelled. These fields hold the most recent
		// timer that was started.
		if (rewardCountDown != null) {
			rewardCountDown.cancel();
		}
		if (superNoviceCountdown != null) {
			superNoviceCountdown.cancel();
		}
		// The scene's views are detached by now, so the listener is held by the window's observer.
		GameContext.getActivityInstance().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// The menu bar and mLogic each get their own teardown call after the observers are gone.
		menuBarView.onRemove();
		mLogic.removeEvent();
	}

	private CountDownTimer rewardCountDown;
	private CountDownTimer superNoviceCountdown;

	private View rewardCountDownLayout;
	private TextView newbieTimes;
	private ImageView newbieRewardBtn;
	private AnimationDrawable newbieRewardAnim;
	private ImageView promotionBtn;

	/** 活动入口按钮 */
	private ImageView eventEntryBtn;
	private View superNoviceView;
	private ImageView mDailyTargetBtn;
	private AnimationDrawable mDailyTargetAnim;

	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		//设置了新手引导后，不允许用户点击
		if(id!= R.id.game_task_btn){//任务按钮不受新手约束
			
			if (CommonUtil.isAbNewbieEnabled()) {//直接返回，不做任何操作
				return ;
				
			}
		}
		
		
		//点击时播放音效，放在isAbNewbieEnabled（）判断之后
		GameMusic.getInstance().playButtonClick();
		

		if (R.id.buff_btn == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Buff");
			UMLogger.generalEventCountLog("main", "icon", "buff");// 统计“主场景-菜单-buff”
			BagDialog dlg = new BagDialog(GameContext.getActivityInstance(), 1);
			dlg.show();
		} else if (R.id.rank == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Leaderboard");
			UMLogger.generalEventCountLog("main", "menu", "leaderboard");// 统计“主场景-菜单-排行榜”
			hideMoreBanner();
			Dialog dlg = new RankingDialog(mContext);
			dlg.show();

		} else if (R.id.first_charge_activity_btn == id) {// 首充活动
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "first_pay", "init");
			UMLogger.generalEventCountLog("main", "icon", "first_pay");//统计“主场景-icon-first_pay”
			FirstChargeActivityView.show();
		} else if (R.id.paytask_btn == id) {// 商店图标
			// setCaller is called only after the dialog has been shown.
			Dialog dlg = new ShopDialog(mContext);
			dlg.show();
			((ShopDialog) dlg).setCaller("SHOP");
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Shop");
			UMLogger.generalEventCountLog("main", "menu", "shop");// 统计“主场景-菜单-商店”
		} else if (R.id.game_task_btn == id) {

			// Debounce for the task button. If a tap at 1000 ms opens the dialog, a tap at 1200 ms
			// (200 ≤ 300) is ignored. lastTaskClickTime is still updated on an ignored tap, so a
			// steady run of quick taps keeps being ignored.
			long time = System.currentTimeMillis() - lastTaskClickTime;
			if (time > 300) {
				TaskDialog dlg = new TaskDialog(mContext);
				dlg.show();
				// The clickable mask is added after the task dialog is shown.
				CommonUtil.tryAddUnClickableMask();
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Task");
			}
			lastTaskClickTime = System.currentTimeMillis();
		} else if (R.id.promotion_btn == id) {
			DailyPromotionsDialog dlg = new DailyPromotionsDialog(mContext);
			dlg.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "DailyPromotion");
		} else if (R.id.super_novice_layout == id) {
			// A new ItemImageView is created only to serve as the anchor passed to
			// showSuperNoviceTips.
			ItemImageView parent = new ItemImageView(mContext);
			ItemInfoLayerHelper.showSuperNoviceTips(parent);
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "SuperNovice");
		} else if (R.id.daily_target_btn == id) {
			DailyTargetDialog dlg = new DailyTargetDialog(mContext);
			dlg.show();
			// Opening the daily target dialog stops that icon's frame animation and clears any
			// view animation on it.
			if (mDailyTargetAnim != null && mDailyTargetAnim.isRunning()) {
				mDailyTargetAnim.stop();
				mDailyTargetBtn.clearAnimation();
			}
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "DailyTarget");

		}else if (R.id.countdown_reward_layout == id) {

			// The popup data gets the remaining reward time that rewardCountDown's onTick keeps
			// writing to system data.
			TimeRewardData data = CommonUtil.getNewbieRewardData();
			data.setNowTime(AppData.getInstance().getSystemData()
					.getNewbieRewardTime());

			NewBieRewardPopDialog dlg = new NewBieRewardPopDialog(mContext, data);
			dlg.show();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "OnLineReward");
		}else if(R.id.task_facebook_btn == id){
			
			   FBTaskDialog dlg = new FBTaskDialog(mContext);
		       // When the dialog closes, the shortcut check runs again and the icon is hidden once
		       // it no longer applies.
		       dlg.setOnCloseDialogLisener(new AbstractGoeDialog.OnCloseDialogLisener() {
                   
                   @Override
                   public void onClose() {
                       
                       View task_facebook_btn = findViewById(R.id.task_facebook_btn);
                       
                       if(!FBTaskDialog.isShowFBTask_ShortCutIcon()){
                           
                           task_facebook_btn.setVisibility(View.GONE);
                           
                       }
                       
                   }
               });
			
			
			dlg.show();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "FacebookTask");
		
		}

		else if (R.id.event_entrance_btn == id) {// 活动入口按钮
			// Requests the game config. The reply comes back as N_GAME_CONFIG in MoreBarHandler,
			// which fills and shows the event entry.
			mLogic.csGetGameConfig();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "EventEntry");
		}

	}

	/**
	 * Opens the third-party offers screen only while isOpenAdOffers returns true.
	 */
	private void openOffersAD(){
		if (AppData.getInstance().isOpenAdOffers()) {
			// 广告超市
			DialogUtil.showThridPartyOffersAd();
		}
	}

	/**
	 * 切换更多菜单条的显示状态
	 */
	public void toggleMoreButton() {
		// Any state other than VISIBLE counts as hidden, so the banner is shown.
		if (moreBanner.getVisibility() == View.VISIBLE) {
			hideMoreBanner();
		} else {
			showMoreBanner();
		}
	}

	private void showMoreBanner() {
		moreBanner.setVisibility(View.VISIBLE);
		moreBannerShowAni.setDuration(duration);
		moreBanner.startAnimation(moreBannerShowAni);
		// 10秒后自动隐藏
		mHandler.removeMessages(MoreBarHandler.MSG_HIDE_BAR);
		Message msg = new Message();
		msg.what = MoreBarHandler.MSG_HIDE_BAR;
		mHandler.sendMessageDelayed(msg, 10000);
	}

	private void hideMoreBanner() {
		moreBannerHideAni.setDuration(duration);
		moreBanner.startAnimation(moreBannerHideAni);
		// At the end of the animation the banner becomes INVISIBLE rather than GONE, so it keeps
		// its space in the layout.
		moreBannerHideAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moreBanner.setVisibility(View.INVISIBLE);

			}
		});
	}

	public void setMailNumber(int mailNumber) {
		menuBarView.setMailNumber(mailNumber);

	}

	/**
	 * 逻辑处理：根据任务提交按钮的状态和可以领取的任务数来决定显示什么
	 */
	public void updateTaskNumTip() {


		// A status of 0 shows the ok badge with no text. Any other status shows a number badge, or
		// hides the badge when the count is 0 or less. For example, status 1 with 3 tasks shows
		// "3" on task_no_a.
		int status = AppData.getInstance().getCityInfo().getTaskStatus();
		Log.d(TAG, "updateTaskNumTip status="+status);

		if (status == 0) {
			// 当前任务的提交状态是通过的
			mTaskNumTipText.setBackgroundResource(R.drawable.task_ok_a);
			mTaskNumTipText.setText("");
			mTaskNumTipText.setVisibility(View.VISIBLE);
			AppData.getInstance().getCityInfo().getCurrentTask();
		} else {
			int number = AppData.getInstance().getCityInfo().getTaskNum();
			if (number <= 0) {
				mTaskNumTipText.setVisibility(View.GONE);
			} else {
				mTaskNumTipText.setBackgroundResource(R.drawable.task_no_a);
				mTaskNumTipText.setText(String.valueOf(number));
				mTaskNumTipText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 刷新最新聊天内容
	 * 
	 * @param text
	 */
	public void updateNewChatText(String text) {
		menuBarView.updateNewChatText(text);
	}

	public Point getTaskPosition() {
		// Returns the center in screen coordinates. For example, x 100 and width 80 give 140.
		// Before the first measure pass the measured sizes are 0, so the result is the top-left
		// corner.
		int[] points = new int[2];
		mTaskImage.getLocationOnScreen(points);

		// 返回中心点，而不是左上角
		return new Point(points[0] + mTaskImage.getMeasuredWidth() / 2,
				points[1] + mTaskImage.getMeasuredHeight() / 2);
	}

	public Point getPagePosition() {
		return menuBarView.getPageIconPosition();
	}

	@Override
	public void onGlobalLayout() {
		// Point 1 (the task icon) is recorded only during the newbie phase, while point 6 comes
		// from the menu bar on every layout pass.
		if (Newbie.getInstance().isNewbie()) {
			// 获取任务的位置信息
			Newbie.getInstance().addPointForIcon(1,
					this.getTaskPosition());
		}

		Newbie.getInstance().addPointForIcon(6,
				this.getPagePosition());

		// The task icon bounds are grown by 4 px on each side before being stored. For example,
		// left 100 and right 180 become 96 and 184.
		Rect r = FormulaUtil.getRectForView(mTaskImage);

		r.top -= 4;
		r.bottom += 4;
		r.left -= 4;
		r.right += 4;

		Newbie.getInstance().setIconRect(1, r);
	}

	public void onChangeChargeBtn(Object object){
		// The visibility change is posted through mHandler so it runs on the handler's looper
		// rather than on the thread that sent the notification.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				firstChargeBtn.setVisibility(View.INVISIBLE);				
			}
		});
	}
	
	public void onChangeRewardStatus(Object object){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	public void onForceNewbieFinished(Object object){
		// Marks the second login and sends message 104 to the current scene. It then starts the
		// icon animations that onResume skips while the player is still a newbie.
		AppData.getInstance().getSystemData().setSecondLogin(true);
		
		Message msg = new Message();
		msg.what = 104;
		GameScene.getInstance().getCurrentScene().sendMessage(msg);
		
        prepareStartSomeAnimation();		
	}
	
	public void onStrenghighLight(Object object){
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The notification payload must be a Boolean, or the cast throws.
				menuBarView.changeStrengHighLight((Boolean)object);
			}
		});
		
	}
	
	public void updateTime(long zoneTime) {
		// Formats the zone time, given in milliseconds, as month-day and 24-hour time, for example
		// 03-07 14:05.
		String time = DateUtil.formatDate("MM-dd HH:mm", new Date(zoneTime));
		worldTimeText.setText(time);
	}

	
	/**
	 * Ticks once per second. Each tick stops the reward icon animation, stores the remaining
	 * milliseconds and the reward id in system data, and shows the remaining time. On finish the
	 * time is zeroed and the icon animation starts 300 ms later, so the icon only animates once
	 * the reward is claimable.
	 */
	private void doCountdownTimer(long countTime,final int id){
		rewardCountDownLayout.setVisibility(View.VISIBLE);
		
		rewardCountDown = new CountDownTimer(countTime,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				newbieRewardAnim.stop();
				AppData.getInstance().getSystemData().setNewbieRewardTime(millisUntilFinished);
				AppData.getInstance().getSystemData().setNewbieRewardId(id);
				newbieTimes.setText(DateUtil.changeMillisToTime(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				newbieTimes.setText("00:00:00");
				AppData.getInstance().getSystemData().setNewbieRewardTime(0);
				
				
				newbieRewardBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						newbieRewardAnim.start();
					}
				}, 300);

			}
		};
		rewardCountDown.start();
	}
	
	/**
	 * Restarts the countdown from the remaining time and reward id stored in AccountStorage, after
	 * resetting the icon animation.
	 */
	public void onShowNewbieCountdown(Object object){
		initNewbieAmin();
		rewardCountDownLayout.setVisibility(View.VISIBLE);
		long countTime = AccountStorage.getInstance().getNewBieRewardTime();
		int rewardId  = AccountStorage.getInstance().getNewBieRewardId();
		doCountdownTimer(countTime,rewardId);
	}
	
	public void onFinishedNewbieReward(Object object){
		if(CommonUtil.isNewBieCountDownReward()){
			// The payload must be an Integer reward id starting at 1, used as list index id minus
			// 1. For example, reward 2 reads index 1 and adds that entry's infantry to the city.
			final int rewardId = (Integer)object;
			TimeRewardData data = new TimeRewardData();
			List<TimeRewardData> list = AppData.getInstance().getmTimeRewardList();
			if(list != null)
				data = list.get(rewardId - 1);
			if(1 == rewardId){
				AppData.getInstance().getCityInfo().addWood(0);
				AppData.getInstance().getCityInfo().addStone(0);
				AppData.getInstance().getCityInfo().addIron(0);
				AppData.getInstance().getCityInfo().addCrop(0);
				
			}else if(2 == rewardId){
				int infantry = AppData.getInstance().getCityInfo().getInfantryNum()+ data.getInfantry();
				AppData.getInstance().getCityInfo().setInfantryNum(infantry);
			}else if(3 == rewardId){
				AppData.getInstance().getCityInfo().addGold(0);
				// Reward 3 marks the newbie reward chain as finished, and the UI block below hides
				// the countdown layout for it.
				AccountStorage.getInstance().setNewbieRewardFinished(true);
			}
			
			// The next countdown is built on the UI thread, together with the view changes.
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(3 == rewardId)
						rewardCountDownLayout.setVisibility(View.GONE);
					// The chain moves on only while the id is below the list size. For example,
					// with three entries, reward 2 stores id 3 and starts a countdown of that
					// entry's time in seconds times 1000, while reward 3 starts nothing.
					if(rewardId < AppData.getInstance().getmTimeRewardList().size()){
						int id = rewardId+1;
						AccountStorage.getInstance().setNewBieRewardId(id);
						TimeRewardData data = CommonUtil.getNewbieRewardData();
						long countTime = data.getTime()*1000;
						doCountdownTimer(countTime,data.getId());
					}
				}
			});
		}
	}
	
	/**
	 * Applies the same pattern to the daily target, shop and event icons: reset or reuse the
	 * background AnimationDrawable, then start it after 600 ms.
	 */
	private void prepareStartSomeAnimation(){
		
	      //每日目标图标动画（按钮仅在开关打开时初始化）
        if (mDailyTargetBtn != null) {
        if (mDailyTargetAnim != null && mDailyTargetAnim.isRunning()) {// 其他页面有进来这个页面，需要做个动画
            mDailyTargetAnim.stop();
            mDailyTargetAnim = (AnimationDrawable) mContext.getResources()// 先动态创建一个Drawable,里面是一个个的Frame
                    .getDrawable(R.anim.icon_daily_target_anim);
            mDailyTargetBtn.setBackgroundDrawable(mDailyTargetAnim);// 动画Drawable设置给btn
        } else {
            mDailyTargetAnim = (AnimationDrawable) mDailyTargetBtn// 这里是btn的background是动画的Drawable
                    .getBackground();
        }
        
        mDailyTargetBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDailyTargetAnim != null) {
                    mDailyTargetAnim.start();
                }              
            }
        }, 600);
        }
		
		
		// 商店图标的帧动画
		if (shopIconAmin != null && shopIconAmin.isRunning()) {// 其他页面有进来这个页面，需要做个动画
			shopIconAmin.stop();
			shopIconAmin = (AnimationDrawable) mContext.getResources()// 先动态创建一个Drawable,里面是一个个的Frame
					.getDrawable(R.anim.icon_shop_btn_anim_a);
			shopBtn.setBackgroundDrawable(shopIconAmin);// 动画Drawable设置给btn
		} else {
			shopIconAmin = (AnimationDrawable) shopBtn// 这里是btn的background是动画的Drawable
					.getBackground();
		}
		shopBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (shopIconAmin != null) {
					shopIconAmin.start();
				}else{
					// Logs instead of starting when the shop background gave no animation.
					DebugLog.e("cctest5","shopIconAmin is null!");
				}
			}

		}, 600);

		// 活动入口按钮的帧动画
		if (eventEntryAmin != null && eventEntryAmin.isRunning()) {// 其他页面有进来这个页面，需要做个动画
			eventEntryAmin.stop();
			eventEntryAmin = (AnimationDrawable) mContext.getResources()// 先动态创建一个Drawable,里面是一个个的Frame
					.getDrawable(R.anim.icon_event_btn_anim_a);
			eventEntryBtn.setBackgroundDrawable(eventEntryAmin);// 动画Drawable设置给btn
		} else {
			eventEntryAmin = (AnimationDrawable) eventEntryBtn// 这里是btn的background是动画的Drawable
					.getBackground();
		}

		eventEntryBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (eventEntryAmin != null) {
					eventEntryAmin.start();
				}
			}

		}, 600);
	
	}
	
	private AnimationDrawable shopIconAmin;
	/** 活动入口按钮闪烁动画 */
	private AnimationDrawable eventEntryAmin;

	/**
	 * Inner handler with access to the view's fields. It handles the auto-hide of the banner, the
	 * message that shows the first-charge button, and the game config reply for the event entry.
	 */
	private class MoreBarHandler extends Handler {

		// 隐藏菜单条的消息
		public static final int MSG_HIDE_BAR = 100;

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_HIDE_BAR) {
				if (moreBanner.getVisibility() == View.VISIBLE) {
					hideMoreBanner();
				}
			} else if (msg.what == 16002) {
				// 显示首充活动按钮

				firstChargeBtn.setVisibility(View.VISIBLE);

			} else if (msg.what == NotificationConst.N_GAME_CONFIG) {
				// 活动入口资源准备

				GameContext.getActivityInstance().runOnUiThread(
						new Runnable() {

							@Override
							public void run() {
								ItemInfoLayerHelper.showEventEntry(
										eventEntryBtn, AppData.getInstance()
												.getCityInfo()
												.getEventConfigList(),
										ControlView.this);
							}
						});

				if (eventEntryAmin != null && eventEntryAmin.isRunning()) {
					eventEntryAmin.stop();
					eventEntryBtn.clearAnimation();
				}

			}

		}
	}

	public void onResume() {
		// 非新手时开始图标的帧动画
		if (!Newbie.getInstance().isNewbie()) {
			// During the newbie phase the icon animations are left off until onForceNewbieFinished
			// starts them.
			prepareStartSomeAnimation();
		}

		// 任务数量
		updateTaskNumTip();
	}

}
