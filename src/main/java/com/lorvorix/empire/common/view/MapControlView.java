/*
 * Shows the world map screen and its world boss panel. A MapScrollView is wired to a MapLogic, and
 * MapLogic reports its results as Messages to the inner MapHandler, which hands them to the map
 * view or to the boss widgets. Every jump to a point goes through _mapLocate, which clamps the
 * target, scrolls, and requests data around it. It is reached from the constructor, the locate and
 * own-city buttons, and the map location notification. Boss state is read from the shared BossData
 * in AppData: a Timer polls it every 10 s, and onBossStatusUpdate draws it on the UI thread. Each
 * countdown keeps its own CountDownTimer field, which is cancelled before it is replaced and again
 * in unrigisterAllObservers.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.tools.BossInfoDialog;
import com.lorvorix.empire.common.dialog.tools.MapFavoriteDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BossData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.logic.MapLogic;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the map view, the map logic, and the boss widgets, and also listens for the map's scroll
 * position to keep the coordinate fields and march lines in step.
 */
public class MapControlView extends AbsTickShowView implements View.OnClickListener, MapScrollView.OnChangedMapXYListener {

	private static final String TAG = "GoeMapControlView";
	
	private MapScrollView	 mapView;
	/**
	 * Holds the last map grid taken from AppData's city info when an N_GETMAPDATA message arrives.
	 */
	private Object[][]		 mMapArray;				//——地图数据数组
	
	private MapLogic		 mMapLogic;
	/**
	 * Receives the results of every MapLogic request, so each UI change that follows a server
	 * reply runs through its handleMessage.
	 */
	private MapHandler		 mMapHandler;
	private MenuBarView		 menuBarView;
	
	public MenuBarView getMenuBarView(){
		return this.menuBarView;
	}
	
	private MapMarchView	 mMapMarchView;			//——地图行军线控件
	
	private EditText 		 mETMapLocateX;
	private EditText 		 mETMapLocateY;
	
	/**
	 * Stays null unless the boss switch is on, which is why every cancel of it checks for null
	 * first.
	 */
	private Timer			 mBossStatusRefreshTimer;
	private CountDownTimer   mTreasureTimer;
	private CountDownTimer	 mBossEndTimer;
	
	private CountDownTimer   mBossComingTimer;//——距离下次大BOSS刷新剩余时间
	
	private LinearLayout     mLayoutBroadcast;
	private View			 mLayoutBossInfo;
	private ImageView		 mBossHead;
	private TextView		 mBossLifeDesc;
	private TextView 		 mBroadcastDesc;
	private TextView		 mActiveColdDownText;
	/**
	 * Records which boss life thresholds (10, 20, 50) have already been broadcast, so each is
	 * announced only once.
	 */
	private Set<Integer>	 mBossLifeBroadcastSet;
	private Button			 mGetRewardBtn;
	
	/**
	 * Opens the map centred on the given point. The point is clamped in _mapLocate, so
	 * out-of-range values still work.
	 */
	public MapControlView(Context context, int locateX, int locateY) {
		super(context);
		this.init(locateX, locateY);
	}
	
	public MapControlView(Context context) {
		super(context);

		// Passing -1 for both coordinates makes init load the default map data instead of jumping
		// to a point.
		this.init(-1, -1);
	}
	
	/**
	 * Relies on mapView having already been set by parseUI, because its first steps call methods
	 * on it.
	 */
	private void init(int locateX, int locateY){
		this.mMapHandler = new MapHandler();
		this.mMapLogic = new MapLogic(mMapHandler);
		// Gives the map a fixed layout size of 10000 by 10000 pixels, so the scroll view has
		// content to scroll across.
		this.mapView.setLayoutParams(new FrameLayout.LayoutParams(
				10000,
				10000));
		this.mapView.setMapLogic(mMapLogic);
		this.mapView.setOnChangedMapXYListener(this);
		
		// The method names given here match the public callbacks onBossStatusUpdate,
		// onMapLocationUpdate and onOpenBossDialog. unrigisterAllObservers removes all three.
		NotificationCenter.sharedNotifCenter().addObserver(this, "onBossStatusUpdate", "boss_info_update", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onMapLocationUpdate", "map_location_update", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onOpenBossDialog", "boss_dialog_open", null);
		
		this.mBossLifeBroadcastSet = new HashSet<Integer>();
		
		// Only the pair (-1, -1) selects the default load. A single -1, as in (-1, 40), goes to
		// _mapLocate and x is clamped to 2.
		if(locateX == -1 && locateY == -1) {
			this.mMapLogic.getMapData();
		} else {
			_mapLocate(locateX, locateY);
		}
		
		// Runs on the Timer's background thread. The reply comes back through the boss_info_update
		// notification, and onBossStatusUpdate moves it onto the UI thread.
		TimerTask bossTimerTask = new TimerTask() {

			@Override
			public void run() {
				mMapLogic.csGetWorldBossStatus();
			}
		};
		
		if (AppData.getInstance().getSwitchData().isOpenBoss()) {
			mBossStatusRefreshTimer = new Timer();
			// A delay of 0 polls at once, then every 10000 ms until the timer is cancelled.
			mBossStatusRefreshTimer.schedule(bossTimerTask, 0, 
					10000L); //refresh boss status at specific interval
		}
	}
	
	@Override
	protected int getWidgetId() {
		return R.layout.map_control_layout;
	}
	@Override
	protected void parseUI() {
		super.parseUI();
		View view =  this.getView();
		// Fades the whole screen in from fully transparent to opaque over one second.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1000);
		view.startAnimation(animation);
		
		this.mapView = (MapScrollView)findViewById(R.id.mapview);
		this.menuBarView = (MenuBarView)findViewById(R.id.menu_bar);
		this.menuBarView.setInMainCity(false);
		
		findViewById(R.id.menu_favorite).setOnClickListener(this);
		findViewById(R.id.menu_locate).setOnClickListener(this);
		findViewById(R.id.menu_mine_city).setOnClickListener(this);
		
		this.mETMapLocateX = (EditText)findViewById(R.id.locate_x);
		this.mETMapLocateY = (EditText)findViewById(R.id.locate_y);
		
		/**避免用户点击到底下的mapview,导致地图拖动**/
		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		
		View toolbar_input = findViewById(R.id.toolbar_input);
		toolbar_input.setOnTouchListener(touch);
		
		//--boss info--//
		mLayoutBossInfo = findViewById(R.id.layout_boss_info);
		View progress_boss_bar = findViewById(R.id.progress_boss_bar);
		progress_boss_bar.setOnClickListener(this);
		
		mBossLifeDesc = (TextView)findViewById(R.id.boss_life_desc);
		mLayoutBroadcast = (LinearLayout)findViewById(R.id.boss_coming_broadcast);
		mBroadcastDesc = (TextView)mLayoutBroadcast.findViewById(R.id.boss_coming_broadcast_desc);
		
		mBossHead = (ImageView)findViewById(R.id.boss_head);
		mBossHead.setOnClickListener(this);
		
		mActiveColdDownText = (TextView)findViewById(R.id.boss_active_time);
		
		mLayoutBroadcast = (LinearLayout)findViewById(R.id.boss_coming_broadcast);
		mBroadcastDesc = (TextView)mLayoutBroadcast.findViewById(R.id.boss_coming_broadcast_desc);
		
		TextView treasureTimeTick = (TextView)findViewById(R.id.robber_update_tick);
		// Starts the treasure countdown as soon as the widgets exist, using the robber update
		// value from the city info.
		this.startCountDown_Treasure(treasureTimeTick);
		
		//--领取奖励按钮
		mGetRewardBtn = (Button)findViewById(R.id.boss_reward);
		// Only sends the reward request. The button's later visibility is set by the N_BOSS_*
		// messages in MapHandler.
		mGetRewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapLogic.csGetWorldBossReward();
				Log.d("boss", "csGetWorldBossReward");
			}
		});
		
		// With the boss switch off, the boss widgets are hidden with GONE. onBossStatusUpdate only
		// reverses INVISIBLE, so they stay hidden.
		if (!(AppData.getInstance().getSwitchData().isOpenBoss())) {
			mLayoutBossInfo.setVisibility(View.GONE);
			mBossLifeDesc.setVisibility(View.GONE);
			mLayoutBroadcast.setVisibility(View.GONE);
			mGetRewardBtn.setVisibility(View.GONE);
		}
		
		//--map march line--
		mMapMarchView = (MapMarchView)findViewById(R.id.map_march_view);
	}
	
	@Override
	public void onClick(View v) {
		// Handles clicks by view id. Every branch except the boss one first logs an analytics
		// click event.
		int id = v.getId();
		if(R.id.menu_favorite == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Map", "map_favorite");
			MapFavoriteDialog fDialog = new MapFavoriteDialog(GameContext.getActivityInstance(),this);
			fDialog.show();
		} else if(R.id.menu_locate == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Map", "map_locate");
			String x = this.mETMapLocateX.getText().toString();
			String y = this.mETMapLocateY.getText().toString();
			// Blank fields show a toast. Text that fails to parse, such as "12a", is only logged,
			// and the map does not move.
			if(TextUtils.isEmpty(x) || TextUtils.isEmpty(y)) {
				Toast.makeText(GameContext.getActivityInstance(),
						R.string.locate_cannot_empty, Toast.LENGTH_SHORT).show();
			} else {
				try {
					int locateX = Integer.parseInt(x);
					int locateY = Integer.parseInt(y);
					_mapLocate(locateX, locateY);
				} catch (NumberFormatException e) {
					Log.w(TAG, "invalid locate input: " + x + ", " + y);
				}
			}
		} else if(R.id.menu_mine_city == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Map", "map_mine_city");
			int locateX = AppData.getInstance().getCityInfo().getX();
			int locateY = AppData.getInstance().getCityInfo().getY();
			_mapLocate(locateX, locateY);
		} else if (R.id.boss_head == id || R.id.progress_boss_bar == id) {
			// The boss head and the boss bar both open the boss dialog, but only when
			// UnlockManager.isUnlockByGeneralLv(13, 0) passes. Otherwise the click does nothing.
			if (UnlockManager.isUnlockByGeneralLv(13, 0)) {
				BossInfoDialog dialog = new BossInfoDialog(GameContext.getActivityInstance(), mMapLogic);
				dialog.show();
			}
		}
	}
	/**
	 * Clears the map's current data before moving, so tiles from the old area are not drawn at the
	 * new spot.
	 */
	public void _mapLocate(int locateX, int locateY) {	
		mapView.clearData();
		
		// clamp the target to the map bounds
		if(locateX > 596){
			// Clamps x to the range 2..596 and y to 6..595. For example, (600, 3) becomes (596,
			// 6).
			locateX = 596;
		}
		else if(locateX < 2){
			locateX = 2;
		}
		
		if(locateY > 595){
			locateY = 595;
		}
		else if(locateY < 6){
			locateY = 6;
		}
		
		// Sets focus, scrolls to the pixel position of the grid index, and redraws, all before
		// asking the logic for data around the point.
		mapView.setFocusPoint(locateX, locateY);
		Point p = mapView.mapIndexToContent(locateX, locateY);
		mapView.scrollTo(p.x, p.y);
		mapView.refreshView(true);
		mMapLogic.getMapData(locateX, locateY);
		// Writes the clamped values back into the fields, so they show the point actually used
		// rather than what was typed.
		this.mETMapLocateX.setText(String.valueOf(locateX));
		this.mETMapLocateY.setText(String.valueOf(locateY));
	}
	
	/**
	 * Cancels every timer so no tick or finish callback touches these widgets after the view is
	 * gone.
	 */
	@Override
	public void unrigisterAllObservers() {
		super.unrigisterAllObservers();
		
		mMapLogic.removeEvent();
		if (mBossStatusRefreshTimer != null) {
			mBossStatusRefreshTimer.cancel();	
		}
		if (mTreasureTimer != null) {
			mTreasureTimer.cancel();
		}
		if (mBossEndTimer != null){
			mBossEndTimer.cancel();
		}
		if(mBossComingTimer != null){
			mBossComingTimer.cancel();
		}
		
		// Clears the shared BossData in AppData, so any other reader of that object sees it empty
		// afterwards.
		AppData.getInstance().getBossData().clear();
		NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_info_update");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "map_location_update");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "boss_dialog_open");
	}
	
	@Override
	protected boolean shouldShowTickList() {
		return true;
	}
	
	private void startCountDown_Treasure(final TextView timeTickText){
		
		// CountDownTimer treats this value as milliseconds. It ticks every second, and onFinish
		// leaves the last shown text in place.
		long timeInFuture = AppData.getInstance().getCityInfo().getRobber_update();
		if (mTreasureTimer != null) {
			mTreasureTimer.cancel();
		}
		
		mTreasureTimer = new CountDownTimer(timeInFuture, 1000L){

			public void onTick(long millisUntilFinished) {
				timeTickText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
			}

			public void onFinish() {
			}
		};

		mTreasureTimer.start();
	}
	
	private void startCountDownBossComing(int leftSeconds){
		// Does nothing for a non-positive wait or while the boss is already active (status 1).
		if(leftSeconds <= 0) return;
		
		// boss already active
		if(AppData.getInstance().getBossData().getStatus() == 1){
			return;
		}
		
		if(mBossComingTimer != null) mBossComingTimer.cancel();
		// Converts seconds to milliseconds; for example, 90 becomes a 90000 ms countdown shown in
		// the boss life text. When it finishes, it polls the boss status and opens the boss
		// dialog.
		mBossComingTimer = new CountDownTimer(leftSeconds * 1000, 1000L){
			public void onTick(long millisUntilFinished) {
				mBossLifeDesc.setText(DateUtil.changeMillisToTime(millisUntilFinished));
			}

			public void onFinish() {
				mMapLogic.csGetWorldBossStatus();
				BossInfoDialog dialog = new BossInfoDialog(GameContext.getActivityInstance(), mMapLogic);
				dialog.show();
			}
			
		};
		
		mBossComingTimer.start();
	}

	/**
	 * Shows the remaining active time in parentheses. Each call cancels and replaces the previous
	 * timer, so every status poll restarts it from the latest server value.
	 */
	private void startActiveCountDown(int leftSeconds) {
		if (leftSeconds <= 0) return;
		mActiveColdDownText.setVisibility(View.VISIBLE);
		if (mBossEndTimer != null) {
			mBossEndTimer.cancel();
		}

		mBossEndTimer = new CountDownTimer(leftSeconds * 1000, 1000L){

			@Override
			public void onTick(long millisUntilFinished) {
				mActiveColdDownText.setText("("
								+ DateUtil.changeMillisToTime(millisUntilFinished)
								+ ")");
			}

			@Override
			public void onFinish() {
				// When time runs out it polls the status again, hides the timer text, and
				// broadcasts that the boss was not killed.
				mMapLogic.csGetWorldBossStatus();
				mActiveColdDownText.setVisibility(View.GONE);
				performBossBroadcastText(R.string.boss_not_killed, "");
			}
		};
		mBossEndTimer.start();
	}

	@Override
	public void onChangedMapXY(int startx, int starty) {
		mETMapLocateX.setText(String.valueOf(startx));
		mETMapLocateY.setText(String.valueOf(starty));
		this.mMapMarchView.setScreenPosition(this.mapView.getScrollX(),
				this.mapView.getScrollY());
		this.mMapMarchView.invalidate();
	}
	
	/**
	 * Uses the same unlock check as a click on the boss head. It posts to the UI thread because
	 * the dialog must be created and shown there.
	 */
	public void onOpenBossDialog(Object obj) {
		if (UnlockManager.isUnlockByGeneralLv(13, 0)) {
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BossInfoDialog dialog = new BossInfoDialog(GameContext.getActivityInstance(), mMapLogic);
					dialog.show();
				}
			});
		}
	}
	
	public void onBossStatusUpdate(Object obj) {
		
		// Everything below touches widgets, so it is posted to the UI thread.
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLayoutBossInfo.getVisibility() == View.INVISIBLE) {
					mLayoutBossInfo.setVisibility(View.VISIBLE);
				}
				
				int status = AppData.getInstance().getBossData().getStatus();
				updateBossHeadGray(status == 1);
				ProgressBar progress = (ProgressBar)mLayoutBossInfo.findViewById(R.id.progress_boss_life);
				float percent = 0;
				long bossLife = AppData.getInstance().getBossData().getHp();
				long bossMaxLife = AppData.getInstance().getBossData().getTotalHp();
				// The percentage is computed only when the total HP is above 1. For example, hp
				// 2500 of 10000 gives 100*2500/10000 = 25.0. The multiplication happens in long
				// before the float division.
				if (bossMaxLife > 1) {
					percent = (float)(100 * bossLife)/bossMaxLife;
				}
				Log.d("boss", "hp:" + bossLife + ", max:" + bossMaxLife);

				// Only an active boss (status 1) moves the bar and checks the life thresholds.
				// Otherwise the bar is set to zero.
				if (status == 1) {
					progress.setProgress((int)percent);
					checkBossLifeProgress((int)percent);
				}else {
					progress.setProgress(0);
				}
				progress.setMax(100);
				
				TextView text = (TextView)mLayoutBossInfo.findViewById(R.id.boss_life_desc);				
				// Rounds to two places half up and then strips a trailing zero fraction. For
				// example, 33.3333 shows as "33.33", and 25.0 turns into "25.0" and then "25".
				String label = String.valueOf(new BigDecimal(percent).setScale(2,  BigDecimal.ROUND_HALF_UP).floatValue());
				if (label.endsWith(".00")) {
					label = label.substring(0, label.length() - 3);
				} 
				if (label.endsWith(".0")) {
					label = label.substring(0, label.length() - 2);
				}
				if (status == 1) {
					text.setText(label + "%");
				}
				
				int bossActiveLeftTime = AppData.getInstance().getBossData().getCurrentBossAliveTime();
				// A new active countdown starts only while the boss is active and has time left.
				// Otherwise the timer text is hidden.
				if(bossActiveLeftTime > 0 && status == 1){
					startActiveCountDown(bossActiveLeftTime);
				}else{
					mActiveColdDownText.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * An update at or below 10, 20 or 50 triggers a broadcast for the lowest threshold reached that
	 * is not yet announced; the thresholds above it then count as announced. The set is never
	 * cleared in this class, so each threshold is announced at most once while this view exists.
	 */
	private void checkBossLifeProgress(int percent) {
		// Traced with an empty set: 15 takes the second branch, adds 20 and 50, and broadcasts
		// "20%". A later 8 still hits the first branch, since 10 is not yet in the set.
		if (percent <= 10 && !mBossLifeBroadcastSet.contains(10)) {
			mBossLifeBroadcastSet.add(10);
			mBossLifeBroadcastSet.add(20);
			mBossLifeBroadcastSet.add(50);
			performBossBroadcastText(R.string.boss_blood_tips_10, "10%");
		}else if (percent <= 20 && !mBossLifeBroadcastSet.contains(20)) {
			mBossLifeBroadcastSet.add(20);
			mBossLifeBroadcastSet.add(50);
			performBossBroadcastText(R.string.boss_blood_tips, "20%");
		}else if (percent <= 50 && !mBossLifeBroadcastSet.contains(50)) {
			mBossLifeBroadcastSet.add(50);
			performBossBroadcastText(R.string.boss_blood_tips, "50%");
		}
	}
	
	private void performBossBroadcastText(int string, Object ... formatArgs){
		mLayoutBroadcast.setVisibility(View.VISIBLE);
		// formatArgs fill the placeholders of the string resource, and the banner is made visible.
		mBroadcastDesc.setText(GameContext.getActivityInstance().getString(string, formatArgs));
		// Hides the banner 30 s later through mMapHandler, so the hide runs on the handler's
		// thread.
		mMapHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLayoutBroadcast.setVisibility(View.INVISIBLE);
			}
		}, 30000L);
	}
	
	/** update boss head image when boss status changed */
	private void updateBossHeadGray(boolean isBossActive){		
		// Turns the bar background and the head image gray while the boss is not active, and
		// restores their colour when it is.
		View progressBarBg = this.findViewById(R.id.progress_boss_bar);
		Drawable d = progressBarBg.getBackground();
		if(d != null){
			setDrawableGray(d, !isBossActive);
			progressBarBg.postInvalidate();
		}
		
		//-2 set boss head grey
		d = mBossHead.getDrawable();
		if(d != null){
			setDrawableGray(d, !isBossActive);
			mBossHead.postInvalidate();
		}
	}
	
	private void setDrawableGray(Drawable d, boolean isGray){
        // mutate() gives this drawable its own state, so the filter does not spread to other views
        // that share the same resource.
        d.mutate();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 turns the colour matrix into a grayscale filter. Clearing the filter
        // with null restores the original colours.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		if(isGray) d.setColorFilter(cf);
		else d.setColorFilter(null);
	}
	
	@Override
	public void onEndDraggingMap() {
		
	}
	@Override
	public void onBeginDraggingMap() {
		
	}
	
	public void updateNewChatText(String newMessage){
		// Passes new chat text straight on to the menu bar.
		this.menuBarView.updateNewChatText(newMessage);
	}
	
	@Override
	public void onViewRemoved() {
		super.onViewRemoved();
		// Lets the menu bar release its own resources when this view is removed.
		this.menuBarView.onRemove();
	}
	
	/**
	 * Created with no Looper argument in init, so it handles messages on the Looper of the thread
	 * that ran the constructor.
	 */
	private class MapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only used in the debug log at the end. It stays "null" for every type except the
			// three it names.
			String messageWhat = "null";
			if(msg.what == NotificationConst.N_MAPGETRESOURCEINFO) messageWhat = "N_MAPGETRESOURCEINFO";
			else if(msg.what == NotificationConst.N_MAPGETUSERINFO) messageWhat = "N_MAPGETUSERINFO";
			else if(msg.what == NotificationConst.N_GETMAPDATA){
				messageWhat = "N_GETMAPDATA";
				// A valid message carries an SFSArray. The map then drawn is the grid stored in
				// AppData's city info.
				if(msg.obj != null && (msg.obj instanceof SFSArray)){
					SFSArray obj = (SFSArray)(msg.obj);
					mMapArray = AppData.getInstance().getCityInfo().getMaps();
					mapView.onLoad(mMapArray);
				}
			} 
			else if(msg.what == NotificationConst.N_ATTACK_SUCCESS){
				
				// The message carries the UpgradeData of the new march. It is added to the
				// TickManager before the map is told the attack started.
				UpgradeData data = (UpgradeData)msg.obj;
				TickManager.getInstance().addNewTick(data);
				
				mapView.onAttackStart();
			}
			else if(msg.what == NotificationConst.N_MARCH_CMP){
				// nothing to do when an attack ends
			}
			else if(msg.what == NotificationConst.N_GET_OASES_ENEMY){
				mapView.onReceiveOasesEnemy((SFSObject)msg.obj);
			}
			else if(msg.what == NotificationConst.N_GET_POINT_INFO){
				mapView.onReceivePointInfo((SFSObject)msg.obj);
			}
			else if(msg.what == NotificationConst.N_DETECT){
				ISFSObject obj = (ISFSObject)msg.obj;
				mapView.onReceiveMapScout(obj);
			}
			else if(msg.what == NotificationConst.N_MOVE_MAIN_CITY){
				mapView.onMoveMainCitySuccess();
			}
			else if(msg.what == NotificationConst.N_CALLBACK_WILD){
				mapView.onCallbackSuccess();
			}
			else if(msg.what == NotificationConst.N_GET_TREASUERE_INFO){
				mapView.onReceiveTreasureInfo((SFSObject)msg.obj);
			}
			else if(msg.what == NotificationConst.N_GET_DIG_INFO){
				mapView.onReceiveDigInfo((SFSObject)msg.obj);
			}
			else if(msg.what == NotificationConst.N_REINFORCE_SUCCESS){
				mapView.onReinforceSuccess();
			} 
			else if (msg.what == NotificationConst.N_BOSS_START_COUNTDOWN) {
				// boss begins: open the boss dialog or count down to its arrival
				int seconds = AppData.getInstance().getBossData().getNextBossTime();
				if (AppData.getInstance().getBossData().canAttack()) {
					BossInfoDialog dialog = new BossInfoDialog(GameContext.getActivityInstance(), mMapLogic);
					dialog.show();
					mGetRewardBtn.setVisibility(View.GONE);
				}else {
					startCountDownBossComing(seconds);
				}
			}else if (msg.what == NotificationConst.N_BOSS_START_NOTICE) {
				// msg.arg1 fills the placeholder in the boss-ready text.
				performBossBroadcastText(R.string.boss_ready, msg.arg1);
			}else if (msg.what == NotificationConst.N_BOSS_DEAD) {
				// boss killed
				mGetRewardBtn.setVisibility(View.VISIBLE);
				BossData boss = AppData.getInstance().getBossData();
				// Broadcasts the killer and the top three contributors, each share multiplied by
				// 100 and followed by "%".
				performBossBroadcastText(R.string.boss_killed_tips, 
						boss.getKillerName(),
						boss.getToperName0(),
						boss.getToperPercent0()*100 + "%",
						boss.getToperName1(),
						boss.getToperPercent1()*100 + "%",
						boss.getToperName2(),
						boss.getToperPercent2()*100 + "%");
				
				// Resets the life bar and text to zero directly, without waiting for the next
				// status poll.
				ProgressBar progress = (ProgressBar)mLayoutBossInfo.findViewById(R.id.progress_boss_life);
				progress.setProgress(0);
				TextView text = (TextView)mLayoutBossInfo.findViewById(R.id.boss_life_desc);
				text.setText("0%");
				mGetRewardBtn.setVisibility(View.VISIBLE);
			}else if (msg.what == NotificationConst.N_BOSS_NOT_JOIN) {
				mGetRewardBtn.setVisibility(View.GONE);
				DialogUtil.showConfrimAlertDlg(R.string.boss_reward_not_join, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Log.d("boss", "N_BOSS_NOT_JOIN");
			}else if (msg.what == NotificationConst.N_BOSS_REWARD_HAS_RECEIVED) {
				mGetRewardBtn.setVisibility(View.GONE);
				DialogUtil.showConfrimAlertDlg(R.string.boss_reward_has_received, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Log.d("boss", "N_BOSS_REWARD_HAS_RECEIVED");
			}else if (msg.what == NotificationConst.N_BOSS_SHOW_REWARD_BTN) {
				mGetRewardBtn.setVisibility(View.VISIBLE);
			}else if (msg.what == NotificationConst.N_BOSS_HIDE_REWARD_BTN) {
				mGetRewardBtn.setVisibility(View.GONE);
			}else if (msg.what == 15008) {
				mGetRewardBtn.setVisibility(View.GONE);
			}
			else if (msg.what == NotificationConst.N_BUY_PVP_ATTACK_TIMES) {
				// msg.obj must hold an Integer. Casting and unboxing it gives the purchased PvP
				// attack count.
				int pvpTimes = (Integer)msg.obj;
				mapView.onReceiveBuyPvpAttack(pvpTimes);
			}
			else if (msg.what == NotificationConst.N_PVP_DECLARE_WAR) {
				mapView.onRecievePvpDeclareWar((Integer)msg.obj);
			}
			else {
				// Message types not listed above are logged as a warning and otherwise ignored.
				Log.w(TAG, "unhandled message : msg.what=" + msg.what);
			}
			

			Log.d(TAG, "handler message called, " + 
					"msg.what=" + msg.what + ", NotificationConst type is " + 
					messageWhat);
		}
	}
	public void onMapLocationUpdate(Object obj) {
		// The notification object must be a Point holding grid indices. It goes through
		// _mapLocate, so it is clamped like any other jump.
		Point p = (Point)obj;
		_mapLocate(p.x, p.y);
	}
}
