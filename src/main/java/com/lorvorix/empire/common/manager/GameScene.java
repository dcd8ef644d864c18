/*
 * Drives the game's scene switches on top of SceneManager. Each go method sets the activity's
 * content view to a frame layout, then hands SceneManager a new scene built on that frame, mostly
 * inside a Runnable posted to a main-looper handler. registerContext must run first, since every
 * switch uses the stored activity. Two static flags mark a login or an account/server change in
 * progress, and enterGameMainSceneAfterLogin reads and clears them once the main scene is
 * requested. onBackKeyAskExit shows the exit confirmation, adding a tomorrow-reward board when
 * rewards exist, and ends the process on confirm.
 */
package com.lorvorix.empire.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonAlertDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.dialog.tools.AccountBindTipDialog;
import com.lorvorix.empire.common.dialog.tools.NewsDialog;
import com.lorvorix.empire.common.scene.BanneScene;
import com.lorvorix.empire.common.scene.LoginScene;
import com.lorvorix.empire.common.scene.LogoScene;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.scene.MapScene;
import com.lorvorix.empire.common.scene.RegisterScene;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.NewbieCG;
import com.lorvorix.empire.core.manager.SceneManager;
import com.lorvorix.empire.core.scene.AbstractScene;
import com.lorvorix.empire.data.ActivityRewardData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.UMLogger;

import java.util.List;

/**
 * 场景管理器
 *
 */
public final class GameScene {

	static boolean exitDialogShowing = false;
	/**登陆状态，登陆后进入主场景时重置为false*/
	private static boolean _inloginMode = false;
	/**
	 * Set by startChanging and, like the login flag, cleared only in enterGameMainSceneAfterLogin.
	 */
	private static boolean _isChangingAccountOrServer = false;//处于切换帐号，服务器状态
	/**
	 * 获得当前状态是否为登陆状态
	 * @return
	 */
	public static boolean isInLoginMode() {
		return _inloginMode;
	}
	/**
	 * 设置当前为登陆状态，登陆后进入主场景时重置
	 */
	public static void startLogin() {
		_inloginMode = true;
	}
	public static boolean isChangingAccountOrServer(){
		return _isChangingAccountOrServer;
	}
	public static void startChanging(){
		_isChangingAccountOrServer = true;
	}

	private static GameScene instance = null;
	/** 当前activity上下文*/
	private Activity context = null;
	/**
	 * Built when the singleton is first created, so GameContext must already hold the activity by
	 * then. Posting through this handler runs scene changes on the UI thread, whatever thread
	 * calls the go methods.
	 */
	private Handler mUIHandler = new Handler(GameContext.getActivityInstance().getMainLooper());
	/** 私有构造函数*/
	private GameScene() {
	}

	/**
	 * 获得实例
	 * @return GameScene对象
	 */
	public static GameScene getInstance() {
		// Lazily created on first call; later calls return the same object with its registered
		// activity.
		if(instance == null) {
			instance = new GameScene();
		}

		return instance;
	}

	/**
	 * 注册当前activity上下文
	 */
	public void registerContext(Activity context) {
		this.context = context;
		// SceneManager is given the same activity, keeping both singletons bound to one activity.
		SceneManager.getInstance().registerContext(context);
	}

	/**
	 * 转到Logo场景
	 */
	public void goLogoScene() {
		// Only the logo music is posted; the login flag, content view and scene switch below run
		// at once on the calling thread.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				GameMusic.getInstance().playLogoBgMusic(true);
			}
		});

		startLogin();
		context.setContentView(R.layout.goe_main_framelayout);
		// The old scene, if any, is stopped before the logo scene replaces it; the other switches
		// here do not call onStop themselves.
		if(SceneManager.getInstance().getCurrentScene() != null)
			SceneManager.getInstance().getCurrentScene().onStop();
		SceneManager.getInstance().changeScene(new LogoScene(SceneManager.getInstance().getFramelayout(R.id.goe_main_framelayout)));
	}

	/**
	 * Shared by both branches of goMainScene. The change-scene flag in SystemData is true only
	 * while the MainScene is built and swapped in, and the progress dialog is closed after the
	 * switch.
	 */
	private void changeToMainScence() {
		GameMusic.getInstance().playMainCtiyMusic();
		AppData.getInstance().getSystemData().setChangeScene(true);
		context.setContentView(R.layout.goe_main_framelayout);
		SceneManager.getInstance().changeScene(new MainScene(SceneManager.getInstance().getFramelayout(R.id.goe_main_framelayout)));
		AppData.getInstance().getSystemData().setChangeScene(false);
		CommonProgressDialog.clseProgresss();
		CloudAnalysisUitl.tryLogBeforeForceNewbieStart();
	}

	/**
	 * 转到主场景
	 */
	public void goMainScene() {
		EasyTracker.getTracker().sendView("mainScene");

		mUIHandler.post(new Runnable() {
			@Override
			public void run() {

				final AccountStorage as = AccountStorage.getInstance();
				// A newbie's first main-scene entry plays the intro CG before switching; otherwise
				// the flag is set and the switch happens at once. Either way the flag ends true,
				// so the CG plays only while the stored flag is still false.
				if(as.getFlag("is_user_first_login") == false && Newbie.getInstance().isNewbie()) {

					NewbieCG.play(new Runnable() {

						@Override
						public void run() {

							// The switch comes before the message, so getCurrentScene returns the
							// new MainScene and that scene receives the what=103 message.
							changeToMainScence();
							as.putFlag("is_user_first_login", true);

							Message msg = new Message();
							msg.what = 103;

							GameScene.getInstance().getCurrentScene().sendMessage(msg);
						}
					});
				} else {

					as.putFlag("is_user_first_login", true);
					changeToMainScence();
				};
			}
		});

		// Runs on the calling thread, so it can run before the posted main-scene switch has
		// happened.
		CloudAnalysisUitl.checkIsFirstEnterMainScene();
	}

	/**
	 * 转到地图场景
	 */
	public void goMapScene() {

		EasyTracker.getTracker().sendView("mapScene");

		mUIHandler.post(new Runnable() {
			@Override
			public void run() {

				GameMusic.getInstance().playMapMusic();

				// The go-map count is saved on each switch, before the map frame layout replaces
				// the content.
				CommonUtil.doSaveGoMapTimes();
				context.setContentView(R.layout.goe_map_framelayout);
				SceneManager.getInstance().changeScene(new MapScene(SceneManager.getInstance().getFramelayout(R.id.goe_map_framelayout)));
			}
		});

	}

	/**
	 * 转到地图场景
	 * 指定位置
	 * @param x
	 * @param y
	 */
	public void goMapScene(final int x, final int y) {

		// Same switch as goMapScene() but the MapScene is also given x and y; no tracker view is
		// sent and the map music is not restarted here.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {

				CommonUtil.doSaveGoMapTimes();
				context.setContentView(R.layout.goe_map_framelayout);
				SceneManager.getInstance().changeScene(new MapScene(SceneManager.getInstance().getFramelayout(R.id.goe_map_framelayout), x, y));
			}
		});
	}

	/**
	 * 转到登录场景
	 */
	public void goLoginScene() {
		EasyTracker.getTracker().sendView("loginScene");
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				context.setContentView(R.layout.goe_main_framelayout);
				//login_Click
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Login");
				SceneManager.getInstance().changeScene(new LoginScene(SceneManager.getInstance().getFramelayout(R.id.goe_main_framelayout)));
			}
		});
	}

	public void goRegisterScene() {
		EasyTracker.getTracker().sendView("registerScene");
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				context.setContentView(R.layout.goe_main_framelayout);
				//regist_Click
				CloudAnalysisUitl.trackClickEvent("UI_Other", "Regist");
				SceneManager.getInstance().changeScene(new RegisterScene(SceneManager.getInstance().getFramelayout(R.id.goe_main_framelayout)));
			}
		});
	}

	public void goBannedScene (final String userAccount, final int banneType, final int bannedReason, final int time, final String serverName) {
		EasyTracker.getTracker().sendView("banneScene");
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				context.setContentView(R.layout.goe_main_framelayout);
				//bannndeScene_showEvent
				CloudAnalysisUitl.trackClickEvent("UI_Other", "loginBanne");
				SceneManager.getInstance().changeScene(new BanneScene(SceneManager.getInstance().getFramelayout(R.id.goe_main_framelayout), userAccount, banneType, bannedReason, time, serverName));
			}
		});
	}

	/**
	 * 根据layoutid去取layout的view
	 * @param layoutId
	 * @return
	 */
	public View getLayoutView(int layoutId) {
		// Inflates with no parent, so the root's layout_ attributes are not applied until the
		// caller adds the view to a container.
		return ((LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
	}

	/**
	 * 获得当前的场景
	 * @return
	 */
	public AbstractScene getCurrentScene() {
		return SceneManager.getInstance().getCurrentScene();
	}

	public static boolean onBackKeyAskExit() {
		// The exit-dialog flag goes true first; each cancel button sets it back to false, while
		// the exit buttons end the process.
		AppData.getInstance().getSystemData().setShowExitDlg(true);

		final List<ActivityRewardData> tomorrowReward = AppData.getInstance().getCityInfo().getNextRewardList();

		// With rewards for tomorrow, a custom dialog shows the reward board with the exit message
		// on top; with a null or empty list, the plain confirm alert is used instead.
		if (tomorrowReward != null && tomorrowReward.size() > 0) {
			CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(GameContext.getActivityInstance());
			View tmp = DialogUtil.getRewardBoardView(tomorrowReward,
					R.string.loginreward_tomorrow_reward);
			((TextView)tmp.findViewById(R.id.title)).setTextColor(Color.BLACK);

			Context ctx = GameContext.getActivityInstance();
			TextView messageView = new TextView(ctx);
			messageView.setText(R.string.dialog_message_exit_confirm);
			messageView.setTextAppearance(ctx, R.style.AlertDialogText);
			LinearLayout ll = (LinearLayout) tmp;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Index 0 puts the message above the board; the cast above needs the board view to be
			// a LinearLayout.
			ll.addView(messageView, 0, params);
			builder.setContentView(tmp);
	        builder.setPositiveButton(R.string.pve_exit_btn_text, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// The game context is released and the activity finished before the process
	            	// kills itself, so nothing of the game keeps running afterwards.
	            	GameContext.release();
					GameContext.getActivityInstance().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        });

	        // The more-games button appears only when the switch data enables it; it dismisses
	        // this dialog before showing the ad dialog.
	        if (AppData.getInstance().getSwitchData().isShowCpb_ExitGame()) {
	        	builder.setNeutralButton(R.string.cpb_title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//Moregame_Click
						CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "Moregame", "Existgame");
						UMLogger.generalEventCountLog("main", "menu", "moregame");
						arg0.dismiss();
						DialogUtil.showCpbPlaballAD(true);
					}
				});
	        }

	        builder.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                AppData.getInstance().getSystemData().setShowExitDlg(false);
					dialog.dismiss();

					CommonUtil.umengLogLogin("login_rate_step30","用户主动关闭");
	            }
	        });
	        builder.show();
		}
		else {
			DialogUtil.showConfrimAlert(R.string.dialog_message_exit_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	CommonUtil.umengLogLogin("login_rate_step30","用户主动关闭");
                    GameContext.release();
                    GameContext.getActivityInstance().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
                }

            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppData.getInstance().getSystemData().setShowExitDlg(false);
      				arg0.dismiss();
                }
			});

		}

		// Always true, whichever dialog was shown.
		return true;
	}

	public void onResume(){
		// Needs a scene already set in SceneManager.
		SceneManager.getInstance().getCurrentScene().onResume();
	}
	
	public static void enterGameMainSceneAfterLogin(){
		CommonUtil.umengLogLogin("login_rate_step10","加载MainScene并跳转");
		CommonUtil.clearLoginLogInfo();
		GameScene.getInstance().goMainScene();
		// The news check and bind-tip reset happen only for the first call after startLogin or
		// startChanging. Both flags are then cleared, so a second call right after skips them.
		if (_inloginMode || _isChangingAccountOrServer ) {
			//检测运营新闻弹出
			NewsDialog.checkIsNeedShowNews();
			//重置账号绑定提示框
			AccountBindTipDialog.setHasShow(false);
		}
		_inloginMode = false;
		_isChangingAccountOrServer = false;
	}
}
