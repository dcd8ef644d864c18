/*
 * Builds and runs the main city screen. The constructor stacks the city view, prestige ring,
 * status bar, control view and a top animation layer. It then starts two periodic jobs on a
 * Handler owned by the scene: a 5-minute server data sync and a 1-minute clock update fed by a
 * Timer thread. Resource notifications repaint the status bar and may float "+N" gains over it.
 * handleMessage runs a fall-through chain of login popups, where each step either ends the chain
 * when its condition holds or passes to the next. onStop tears all of this down and marks the
 * instance stopped, so getInstance builds a fresh one.
 */
package com.lorvorix.empire.common.scene;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.AccountBindTipDialog;
import com.lorvorix.empire.common.dialog.tools.LoginRewardDialog2;
import com.lorvorix.empire.common.dialog.tools.LotteryBlackBoxDialog;
import com.lorvorix.empire.common.dialog.tools.NewsDialog;
import com.lorvorix.empire.common.dialog.tools.RateAppDialog;
import com.lorvorix.empire.common.dialog.tools.WarReportDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.SimpleAnimationMgr;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UpgradeAndProduceCenterHandler;
import com.lorvorix.empire.common.util.AnimationUtil;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.BirdsAndCloudLayer;
import com.lorvorix.empire.common.view.CanGetLeft;
import com.lorvorix.empire.common.view.ControlView;
import com.lorvorix.empire.common.view.LotteryView;
import com.lorvorix.empire.common.view.MainCityView;
import com.lorvorix.empire.common.view.PrestigeProgressView;
import com.lorvorix.empire.common.view.ScrollFrameLayout;
import com.lorvorix.empire.common.view.SimpleAnimationLayout;
import com.lorvorix.empire.common.view.StatusbarView2;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.ReinforceData;
import com.lorvorix.empire.data.WarReportData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.RefreshLogic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainScene extends AbstractScene {
	/**
	 * These codes go to refreshTask (MyHandler), not to the scene's own handleMessage, so 100 here
	 * never reaches the news case there.
	 */
	private static final int MSG_REFRESH = 100;
	private static final int MSG_TIME_REFRESH = 101;
	/**
	 * Set only in onStop; it halts the 5-minute resync loop and tells getInstance to build a new
	 * scene.
	 */
	private boolean stop = false;
	/**
	 * Created with no looper argument, so it uses the looper of the thread running the
	 * constructor; the Timer posts to it from its own thread.
	 */
	private MyHandler refreshTask = new MyHandler();
	
	private View statusBar;
	private MainCityView mMainCityView;
	private PrestigeProgressView prestigeView;
	private ControlView mControlView;
	private Timer timer = null;
	
	private BirdsAndCloudLayer birds;
	
	/**
	 * Ratios of the screen to an 800x480 layout, e.g. a screen 1600 pixels wide gives scaleX 2.0.
	 */
	private float scaleX=AppData.getInstance().getSystemData().getScreenWidth()/(800f);
	private float scaleY=AppData.getInstance().getSystemData().getScreenHeight()/(480f);

	public MainScene(FrameLayout root) {
		super(root);
		Context context = GameContext.getActivityInstance();
		
		AnimationUtil.Highligher.cleanAll();
		mMainCityView = new MainCityView(context);
		// Under the zoom A/B variant the city view is wrapped in a scrollable container; otherwise
		// it is added directly.
		if (CommonUtil.checkAB("main_ui_zoom_A")) {
			ScrollFrameLayout mainContainer = new ScrollFrameLayout(context);
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mainContainer.addView(mMainCityView, lp);
			mainContainer.setScrollLayout(mMainCityView);
			addView(mainContainer);
		}
		else
		{
			addView(mMainCityView);
		}

		// Views are added in order, so later ones draw on top: city, prestige ring, status bar,
		// controls, and last the animation layer.
		prestigeView = new PrestigeProgressView(context);
		
		addView(prestigeView);
		
		
		
		statusBar = new StatusbarView2(context);
		((StatusbarView2) statusBar).setPaddingLeft(prestigeView.getRadius() * 2);
		addView(statusBar);
		

		mControlView = GameContext.getGameFactory().createGoeControlViewClass(context);
		addView(mControlView.getView());


		// The first resync fires after 5 minutes; MyHandler then reschedules it every 5 minutes
		// until stop is set.
		Message message = refreshTask.obtainMessage(MSG_REFRESH);
		refreshTask.sendMessageDelayed(message, 5 * 60000);
		timer = new Timer();
		// Clock ticks start at once and repeat every 60 s; the TimerTask only posts a message, so
		// the view update runs on the handler's thread.
		timer.schedule(new TimerTask() {
			public void run() {
				refreshTask.sendEmptyMessage(MSG_TIME_REFRESH);
			}
		}, 0, 60000); // 1分钟
		// The method-name strings match onResourceChanged and onRefreshResourceInfo below; both
		// registrations are undone in onStop.
		NotificationCenter.sharedNotifCenter().addObserver(this,	"onResourceChanged", "resource_changed", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,	"onRefreshResourceInfo", "msg_refresh_resource_info", null);
		// Harvest info is requested 2 s after construction, posted through the same handler.
		refreshTask.postDelayed(new Runnable() {
			@Override
			public void run() {
				TickManager.getInstance().getGameDataLogic().csGetResourceHarvestInfo();
			}
		}, 2000);
		AppData.getInstance().getSystemData().setLoginQueue(true);
		
		//增加简单动画layout
		SimpleAnimationLayout animationWrap=new SimpleAnimationLayout(context);
		addView(animationWrap);
		
		// SimpleAnimationMgr uses this layer as the container for the floating text in
		// onResourceChanged; onStop clears it.
		SimpleAnimationMgr.getInstance().setContainer(animationWrap);
	}

	private static MainScene sInstance;
	/**
	 * The instance is cached until it is stopped, and root is ignored while it is reused.
	 */
	public synchronized static MainScene getInstance(FrameLayout root) {
		// A stopped instance has torn down its views and handlers, so it is replaced rather than
		// reused.
		if (sInstance == null || sInstance.stop) {
			sInstance = new MainScene(root);
		}
		return sInstance;
	}
	
	/**
	 * Returns false, so the teardown block in onStop always runs.
	 */
	@Override
	public boolean isSingleton() {
		return false;
	}
	@Override
	public void onStop() {
		if (!isSingleton()) {
			stop = true; // refresh
			mControlView.unrigisterAllObservers();
			mControlView.onViewRemoved();
			NotificationCenter.sharedNotifCenter().removeObserver(this, "resource_changed");
			NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_refresh_resource_info");
			// Child backgrounds are set to null before removal, so the detached children no longer
			// hold their drawables.
			int nChildCount = mMainCityView.getChildCount();
			for (int i = 0; i < nChildCount; i++) {
				View view = mMainCityView.getChildAt(i);
				if (view != null)
					view.setBackgroundDrawable(null);
			}
			mMainCityView.clearFocus();
			mMainCityView.removeAllViews();
			mMainCityView.removeNotification();// remove notification
			mMainCityView.removeAllTimers();
			mMainCityView.setBackgroundDrawable(null);

			if (statusBar instanceof StatusbarView2) {
				((StatusbarView2) statusBar).recycle();
			}
			// Cancelling the timer stops new clock ticks; pending messages are then purged from
			// the handler, and removeLogic detaches the sync logic's events.
			if (timer != null)
				timer.cancel();
			if (refreshTask != null) {
				refreshTask.removeLogic();
				refreshTask.removeMessages(MSG_REFRESH);
				refreshTask.removeMessages(MSG_TIME_REFRESH);
			}
			CommonProgressDialog.forceCloseProgress();
			
			UpgradeAndProduceCenterHandler.getInstance().removeAllMessages();
			SimpleAnimationMgr.getInstance().clearContainer();
		}
	}

	/**
	 * Codes 100 to 108 are steps of the login popup chain, which can be entered at any step;
	 * 100000 and above update the mail, task and chat indicators. The method returns false for
	 * every code.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Reached only when 100 is sent to the scene; the chain's final step does not come
			// here.
			case 100:
				showNewsDialog();
				break;
			case 101:
				// Ends the chain when the device is not a fresh install and the rate dialog is
				// due; otherwise it falls into the daily gift step.
				if (!CommonUtil.isNewInstallDevice() && RateAppDialog.checkIsNeedPopRateDlg()) {
					break;
				}
			case 102:
				if (!Newbie.getInstance().isNewbie() && AppData.getInstance().getSystemData().isLoginShow() && isNeedShowDailyGift()) {
					showDailGift();
					break;
				}
			case 103:
				// The first-tutorial flag is reset before every newbie check, even when that check
				// then falls through.
				Newbie.resetIsFirstTutorial();
				if(showNewbie()){
					break;
				}		
			case 104:
				if (showAccountBind()) {
					break;
				}	
			case 108:
				// Under the Facebook A/B variant, with Facebook shown, the chain stops here
				// without a dialog.
				if ("facebook_viral_marketing_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag()) && CommonUtil.isShowFaceBook()) {
					break;
				}		
			case 107:
				if (AppData.getInstance().getSwitchData().isOpenReinForce()) {
					// showReinForceDlg returns false on every path, so the chain continues into
					// 105 even after the war report is shown.
					if (showReinForceDlg())
					{
						break;
					}
				}
			case 105:
				// Removing any pending refresh first keeps a single resync loop; the new message
				// syncs now, and MyHandler schedules the next sync 5 minutes later.
				if (refreshTask.hasMessages(MSG_REFRESH)) {
					refreshTask.removeMessages(MSG_REFRESH);
				}
				Message m = refreshTask.obtainMessage(MSG_REFRESH);
				refreshTask.sendMessage(m);
				break;
			case 106:
				// Step 106 sits outside the chain and ends at once when the lucky-draw UI is off.
				if (!CommonUtil.isShowLuckydrawUi()) {
					break;
				}
				// The flag is set before the lottery checks, so the 102 message sent below already
				// passes the login-show part of the daily gift test.
				AppData.getInstance().getSystemData().setLoginShow(true);				
				if (AppData.getInstance().getCityInfo().isLotteryFree()) {
					// The black-box variant shows its dialog instead of LotteryView and skips the
					// click tracking.
					if("lottery_rule_new_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())){
						LotteryBlackBoxDialog mDialog = new LotteryBlackBoxDialog(GameContext.getActivityInstance());
						mDialog.show();
						break;
					}
					
					CloudAnalysisUitl.trackClickEvent("UI_CityView", "LoginPopDialog", "FreeLotteryShow");
					LotteryView.show();
				} else {
					// When the lottery is not free, the login chain restarts at the daily gift
					// step on whichever scene is current.
					Message lotterMsg = new Message();
					lotterMsg.what = 102;
					GameScene.getInstance().getCurrentScene().sendMessage(lotterMsg);
				}
				break;
			case 100000: {
				// New mail push: "letter" is the unread count, "t" is appended to the toast text,
				// and "alliance_id" is stored when present.
				ISFSObject obj = (ISFSObject) msg.obj;
				mControlView.setMailNumber(obj.getInt("letter"));
				AppData.getInstance().getCityInfo().setNewLetterCount(obj.getInt("letter"));
				String str = new StringBuilder(GameContext.getActivityInstance().getString(R.string.mail_new_come)).append(":").append(obj.getUtfString("t")).toString();
				
				if (FormulaUtil.isAppOnForeground(GameContext.getActivityInstance()))
					Toast.makeText(GameContext.getActivityInstance(), str, 2000).show();
				if (obj.containsKey("alliance_id")) {
					int aliId = obj.getInt("alliance_id");
					AppData.getInstance().getCityInfo().setAllianceId(aliId);
				}
			}
				break;
			// Re-shows the cached unread count without a server object.
			case 100002:
				mControlView.setMailNumber(AppData.getInstance().getCityInfo().getNewLetterCount());
				break;
			case 100003:
				mControlView.updateTaskNumTip();
				break;
			case 100005:
				mControlView.updateNewChatText((String)msg.obj);
				break;
			default:
				break;
		}
		return false;
	}


	@Override
	public boolean onBackKey() {
		return GameScene.onBackKeyAskExit();
	}

	/**
	 * postInvalidate lets the repaint be requested from any thread, while the floating-text work
	 * is moved onto the UI thread.
	 */
	public void onResourceChanged(final Object obj) {


		statusBar.postInvalidate();
		
		prestigeView.postInvalidate();
		
		//对显示增加减少效果进行实验
		if (CommonUtil.checkAB("goods_show_effect_A")) {
			// Only a Bundle carries the gains for each resource; Bundle.getInt gives 0 for a
			// missing key, so absent resources are skipped.
			if (obj instanceof Bundle) {
				final Bundle bundle = (Bundle) obj;
				GameContext.getActivityInstance().runOnUiThread(new Runnable(){
					public void run(){
						// The status bar must implement CanGetLeft for this cast; getLeftPoint
						// with 1 to 4 gives the x position for wood, stone, iron and crop.
						CanGetLeft v=(CanGetLeft) statusBar;
						TextView item;
						TranslateAnimation animation;
						int left;
						// This local scaleY hides the field. Each label rises from 50 to 10 scaled
						// pixels in 1 s; for example, a scale of 1.5 moves it from y 75 to y 15
						// while x stays fixed.
						float scaleY=AppData.getInstance().getSystemData().getScaleHeight();
						if (bundle.getInt("wood") > 0) {
							item=new TextView(GameContext.getActivityInstance());
							item.setTextColor(Color.YELLOW);
							item.setTextSize(TypedValue.COMPLEX_UNIT_PX,v.getTextSize());
							item.setText("+"+bundle.getInt("wood"));
							left=v.getLeftPoint(1);
							animation=new TranslateAnimation(left, left, 50*scaleY, 10*scaleY);
							animation.setDuration(1000);
							SimpleAnimationMgr.getInstance().runAnimation(item, animation);
						}
						if (bundle.getInt("stone") > 0) {
							item=new TextView(GameContext.getActivityInstance());
							item.setTextColor(Color.YELLOW);
							item.setTextSize(TypedValue.COMPLEX_UNIT_PX,v.getTextSize());
							item.setText("+"+bundle.getInt("stone"));
							left=v.getLeftPoint(2);
							animation=new TranslateAnimation(left, left, 50*scaleY, 10*scaleY);
							animation.setDuration(1000);
							SimpleAnimationMgr.getInstance().runAnimation(item, animation);
						}
						if (bundle.getInt("iron") > 0) {
							item=new TextView(GameContext.getActivityInstance());
							item.setTextColor(Color.YELLOW);
							item.setTextSize(TypedValue.COMPLEX_UNIT_PX,v.getTextSize());
							item.setText("+"+bundle.getInt("iron"));
							left=v.getLeftPoint(3);
							animation=new TranslateAnimation(left, left, 50*scaleY, 10*scaleY);
							animation.setDuration(1000);
							SimpleAnimationMgr.getInstance().runAnimation(item, animation);
						}
						if (bundle.getInt("crop") > 0) {
							item=new TextView(GameContext.getActivityInstance());
							item.setTextColor(Color.YELLOW);
							item.setTextSize(TypedValue.COMPLEX_UNIT_PX,v.getTextSize());
							item.setText("+"+bundle.getInt("crop"));
							left=v.getLeftPoint(4);
							animation=new TranslateAnimation(left, left, 50*scaleY, 10*scaleY);
							animation.setDuration(1000);
							SimpleAnimationMgr.getInstance().runAnimation(item, animation);
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * Posts the refresh to the UI thread, where views must be touched.
	 */
	public void onRefreshResourceInfo(final Object obj) {
		GameContext.getActivityInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mMainCityView.refreshResourceInfo();//刷新主城界面资源信息
			}});
	}
	
	
	public void refreshMainCityView() {
		mMainCityView.refreshLotteryFreeTipView();//抽奖
	}
	
	/**
	 * Lets callers on other threads trigger refreshMainCityView.
	 */
	public void refreshMainCityViewInUIThread() {
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			public void run() {
				refreshMainCityView();
			}
		});
	}
	

	
	/**
	 * MSG_REFRESH syncs data and reschedules itself 5 minutes later while stop is false.
	 * MSG_TIME_REFRESH sends the city's UTC time to the control view only once its menu bar
	 * exists.
	 */
	private class MyHandler extends Handler {

		private RefreshLogic logic = new RefreshLogic();

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				logic.csSyncData();
				if (!stop) {
					Message m = obtainMessage(MSG_REFRESH);
					sendMessageDelayed(m, 5 * 60000); // 5 minute
				}
			} else if (msg.what == MSG_TIME_REFRESH && mControlView != null && mControlView.getMenuBarView() != null) {
				mControlView.updateTime(AppData.getInstance().getCityInfo().getUtcTime());
			}
		}

		public void removeLogic() {
			if (logic != null) {
				logic.removeEvent();
			}
		}

	}

	
	/**
	 * 显示新闻
	 */
	private void showNewsDialog(){
		NewsDialog dialog = new NewsDialog(GameContext.getActivityInstance(),true);
		UMLogger.generalEventCountLog("newbie","news");
		dialog.show();
	}	
	
	/**
	 * 判断是否显示登录礼物
	 * @return
	 */
	public static boolean isNeedShowDailyGift(){
		//如果是A，需要判断主城等级是否达到2级以来判断是否达到要求			
		int nLevel = 2;
		// nLevel defaults to 2, so the hall-level test passes by default. Only the
		// "login_disable_pop_dialog_A" variant uses the real city hall level; for example, hall 1
		// gives false even with a gift pending.
		String abTest = AppData.getInstance().getCityInfo().getAbtestFlag();
		if ("login_disable_pop_dialog_A".equals(abTest)) {
			nLevel = AppData.getInstance().getCityInfo().getCityHall();
		}	
		return (AppData.getInstance().getCityInfo().hasLoginGift() && ((nLevel >= 2)));
	}
	
	/**
	 * 显示每日登陆礼品
	 */
	private void showDailGift(){
		Dialog dlg= new LoginRewardDialog2(GameContext.getActivityInstance());
		dlg.show();
	}
	
	/**
	 * 显示战报和援军列表
	 */
	private  boolean showReinForceDlg(){
		// Nothing is shown when both lists are empty. Reinforcements alone open tab 1, and any war
		// report opens tab 0.
		List<ReinforceData> ary= AppData.getInstance().getCityInfo().getReinforcList();
		List<WarReportData> reportList_wr = AppData.getInstance().getCityInfo().getWarReportList();
		if (!(ary.size() == 0 && reportList_wr.size() == 0)) {
			WarReportDialog  dlg =new WarReportDialog(GameContext.getActivityInstance());
			dlg.show();
			if ( ary.size()>0 && reportList_wr.size()==0) {
				dlg.setCurrentTab(1);
			} else if (ary.size()==0 && reportList_wr.size()>0) {
				dlg.setCurrentTab(0);
			} else if (ary.size()>0 && reportList_wr.size()>0) {
				dlg.setCurrentTab(0);
			}			
		}
		return false;
	}
	
	@Override
	public void onResume() {
		mMainCityView.resume();
		mControlView.onResume();
	}
	
	/**
	 * 显示新手引导
	 * @return
	 */
	private boolean showNewbie(){
		// Returns true as soon as a newbie with no task in progress is found, even though the
		// posted runnable may then not start the tutorial.
		boolean showed=false;
		if(Newbie.getInstance().isNewbie() && !Newbie.getInstance().isDoingTask()){
			// The tutorial start is posted to the main looper, so it runs after the current
			// message has finished.
			Handler uiHandler = new Handler(GameContext.getActivityInstance().getMainLooper()) {
			};		
			Runnable runnable = new Runnable() {
				public void run() {
					// A "force_newbie" preference of false (the default is true) or a disabled
					// server switch marks the tutorial as not shown before isForceNewBie is
					// checked.
					if (!PreferenceManager.getDefaultSharedPreferences(GameContext.getActivityInstance()).getBoolean("force_newbie", true)) {
						CommonUtil.setDontShowNewbie();
					}
					if(!AppData.getInstance().getSwitchData().isForceNBTask()){
						CommonUtil.setDontShowNewbie();
					}
					if (CommonUtil.isForceNewBie()) {
                        int curTask = AppData.getInstance().getCityInfo().getCurrentTask();
                        int taskStatus = AppData.getInstance().getCityInfo().getCurrentTaskStatus();
						// Stage and start action are looked up by the current task id; the
						// tutorial starts only when both exist.
						String stage = Newbie.stages.get(curTask);
						String startAction = Newbie.startActions.get(curTask);
						DebugLog.i("cctest", "curTask "+curTask+"stages "+Newbie.stages.toString()+"sas: "+Newbie.startActions.toString());
						if (stage != null && startAction != null) {
							
							mMainCityView.hideResourceInfo();
							
							// The automaton is reset before its entries are loaded. Task status 1
							// loads the finished-task entries and any other status loads the
							// normal ones; the start action then triggers the first step.
							NewbieAutomata.getInstance().reset();
							if(taskStatus == 1){//此任务已完成
                                Newbie.initTutorialEntrysToFinish(stage, startAction);
                            } else {
                                Newbie.initTutorialEntrys(stage, startAction);
                            }
							NewbieAutomata.getInstance().consumeActionAndTriggerNext(startAction);
						}

					}
				}
			};
			uiHandler.post(runnable);		
			
			UMLogger.generalEventCountLog("newbie","show");
			showed=true;
		}	
		
		return showed;
	}
	
	
	/**
	 * 显示账号绑定提示
	 * @return
	 */
	private boolean showAccountBind(){
		// Shows the bind tip to an unregistered player on a second login; setHasShow makes later
		// calls skip it while that flag stays set.
		boolean showed=false;
		if (!AppData.getInstance().getCityInfo().isRegister()
				&& !AccountBindTipDialog.hasShow()
				&& AppData.getInstance().getSystemData()
						.isSecondLogin()) {
			AccountBindTipDialog dlg = new AccountBindTipDialog(
					GameContext.getActivityInstance());
			dlg.show();
			AccountBindTipDialog.setHasShow(true);
			showed=true;
		}
		return showed;
	}
	

}
