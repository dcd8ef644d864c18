/*
 * Plays back a precomputed battle on screen. The constructor builds soldier views, leader
 * portraits, two mirrored grid images and top-bar labels from the battle's begin data, and
 * onMeasure and onLayout place them in absolute pixels taken from the screen size in AppData. A
 * background FightThread walks the step list with fixed sleeps and sends messages to UIHandler,
 * which drives the begin animation, the attack and defense animations for each step, grid
 * highlights, the remaining-step counter and the troop counts. The thread and the handler share
 * mBattleData and the running flag. Nothing plays until startBattle or replay starts a thread;
 * when the steps run out, battleEnd shows a result dialog.
 */
package com.lorvorix.empire.common.view.battle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.activity.FightActivity;
import com.lorvorix.empire.common.dialog.tools.BattleResultDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.data.BattleData.BattleStep;
import com.lorvorix.empire.data.BattleData.Troops;
import com.lorvorix.empire.data.BattleData.TroopsLeader;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.debug.UMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are added in construction order and FrameLayout draws them in that order, so the top
 * bar and its labels, added last, sit above the grids and soldiers.
 */
public class BattleView extends FrameLayout
{
	private final static String TAG = "BattleView";

	/**
	 * Holds the begin data and the step list; the UI thread and FightThread both read it.
	 */
	private BattleData mBattleData;

	/**
	 * Both grids share one drawable, so onMeasure sizes them from the attack grid alone.
	 */
	private X9GridImageView attack_9GridImgView;
	private X9GridImageView defense_9GridImgView;
	/**
	 * Portrait views kept in the same order as the leader lists in the begin data; setCurrentHero
	 * relies on this to map a leader's position to its view.
	 */
	private List<View> attackHeroListView;
	private List<View> defenseHeroListView;
	/**
	 * The selection flag shown last; each new flag shown by setCurrentHero hides this one.
	 */
	private ImageView prevHeroImgView;

	/**
	 * The attack list holds only troops with count > 0, while the defense list holds every troop.
	 */
	private List<BattleSoldierView> attackSoldiers;
	private List<BattleSoldierView> defenseSoldiers;
	private ImageView topBar;//顶部条
	private ImageView battleStartImage;
	private TextView attackerNameText;
	private TextView attackerTroopCountText;
	private TextView attackerAllianceNameText;

	private TextView defenseNameText;
	private TextView defenseTroopCountText;
	private TextView defenseAllianceNameText;
	
	private TextView stepTextView;
	/**
	 * Screen scale factor from system data, used for label heights, portrait sizes and the step
	 * label width.
	 */
	private float ratio;
	private int screenWidth;
	private int screenHeight;
	/**
	 * A Thread can be started only once, so startBattle and replay replace this with a fresh
	 * FightThread each time.
	 */
	private FightThread mThread;
	private UIHandler mHandler;


	/**
	 * Slot widths for the header labels, used both as their measure widths and in onLayout to
	 * center each text inside its slot.
	 */
	private int head_heroName_width;
	private int head_allianceName_width;
	private int head_troopCountText_width;


	public BattleView(Context context, BattleData data)
	{
		super(context);
		mBattleData = data;
		screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
		ratio = AppData.getInstance().getSystemData().getScreenRatio();

		float density = DeviceUtil.getScreenDensity();
		// Density 0.75, or density 1.0 with ratio 0.6, scales by ratio; any other screen scales by
		// density. For example density 2.0 gives a name slot of 160 px, while ratio 0.6 at density
		// 1.0 gives 72 px.
		if(density == 0.75f || (density == 1.0f && ratio == 0.6f) )
		{
			//低密度屏幕按缩放比计算
			head_heroName_width = (int) (120 *ratio);
			head_allianceName_width = (int) (96*ratio);
			head_troopCountText_width = (int) (55*ratio);
		}
		else
		{
			//其他屏幕按密度计算
			head_heroName_width = (int) (80 *density);
			head_allianceName_width = (int) (64*density);
			head_troopCountText_width = (int) (37*density);
		}

		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// the messages are handled on that thread.
		mHandler = new UIHandler();
		// Created but not started; startBattle or replay starts a new one.
		mThread = new FightThread();
		
		// Action
		battleStartImage = new ImageView(context);
		// Added before everything else, so the start animation is the bottom child.
		loadOptimized();
		addView(battleStartImage);

		loadOptimized9Grid(context); 

		attackSoldiers = new ArrayList<BattleSoldierView>();
		List<Troops> attackHeroList = data.getBeginData().getAttackTroops();
		int i = 0;
		// The loop position i becomes the soldier's index, with side 0 for attackers; skipping
		// troops with no soldiers can leave gaps in these indexes.
		for (i = 0; i < attackHeroList.size(); i++)
		{
			if (attackHeroList.get(i).count > 0)
			{
				BattleSoldierView soldierView = new BattleSoldierView(context, attackHeroList.get(i), i, 0);
				attackSoldiers.add(soldierView);
				addView(soldierView);
			}
		}

		attackHeroListView = new ArrayList<View>();
		// One portrait per leader, inflated from the same layout and appended in list order.
		for (TroopsLeader leader : data.getBeginData().getAtkTroopsLeaders())
		{
			View leaderView = View.inflate(context, R.layout.hero_head_in_battle, null);
			attackHeroListView.add(leaderView);
			bindLeaderView(leaderView, leader);
			addView(leaderView);
		}

		defenseSoldiers = new ArrayList<BattleSoldierView>();
		List<Troops> defenseHeroList = data.getBeginData().getDefenseTroops();
		// Defense troops are added without the count filter, with side 1.
		for (i = 0; i < defenseHeroList.size(); i++)
		{
			BattleSoldierView soldierView = new BattleSoldierView(context, defenseHeroList.get(i), i, 1);
			defenseSoldiers.add(soldierView);
			addView(soldierView);
		}

		defenseHeroListView = new ArrayList<View>();
		for (TroopsLeader leader : data.getBeginData().getDefenseTroopsLeaders())
		{
			View leaderView = View.inflate(context, R.layout.hero_head_in_battle, null);
			defenseHeroListView.add(leaderView);
			bindLeaderView(leaderView, leader);
			addView(leaderView);
		}

		topBar = new ImageView(context);
		topBar.setImageResource(R.drawable.battle_ui_top);
		addView(topBar);

		attackerNameText = new TextView(context);
		attackerNameText.setTextAppearance(context, R.style.DialogTextH2_white);
		attackerNameText.setText(mBattleData.getBeginData().getAttackName());
		addView(attackerNameText);

		attackerTroopCountText = new TextView(context);
		attackerTroopCountText.setTextAppearance(context, R.style.DialogTextH3_white);
		attackerTroopCountText.setText(String.valueOf(mBattleData.getBeginData().getAttackTroopsCount()));
		addView(attackerTroopCountText);

		defenseNameText = new TextView(context);
		defenseNameText.setTextAppearance(context, R.style.DialogTextH2_white);
		defenseNameText.setText(mBattleData.getBeginData().getDefenseName());
		addView(defenseNameText);

		defenseTroopCountText = new TextView(context);
		defenseTroopCountText.setTextAppearance(context, R.style.DialogTextH3_white);
		defenseTroopCountText.setText(String.valueOf(mBattleData.getBeginData().getDefenseTroopsCount()));
		addView(defenseTroopCountText);

		attackerAllianceNameText = new TextView(context);
		attackerAllianceNameText.setTextAppearance(context, R.style.DialogTextH3_white);
		attackerAllianceNameText.setText(mBattleData.getBeginData().getAttackAllianceName());
		addView(attackerAllianceNameText);

		defenseAllianceNameText = new TextView(context);
		defenseAllianceNameText.setTextAppearance(context, R.style.DialogTextH3_white);
		defenseAllianceNameText.setText(mBattleData.getBeginData().getDefenseAllianceName());
		addView(defenseAllianceNameText);

		stepTextView = new TextView(context);
		stepTextView.setTextAppearance(context, R.style.DialogTextH2_white);
		// Starts by showing the total number of steps; FightThread overwrites it with the
		// remaining count as the steps play.
		stepTextView.setText(String.valueOf(mBattleData.getStep().size()));
		addView(stepTextView);

		// BG
		loadSceneBgOptimzed();
	}

	/**
	 * Loads the grid drawable into both views. On OutOfMemoryError it runs gc, decodes one bitmap
	 * at 1/4 resolution, shares it between both views and records the sample size, so onMeasure
	 * can scale the intrinsic size back up. For example, a subsampled bitmap 100 px wide is
	 * measured as 400 px.
	 */
	private void loadOptimized9Grid(Context context)
	{
		attack_9GridImgView = new X9GridImageView(context);
		addView(attack_9GridImgView);
		defense_9GridImgView = new X9GridImageView(context);
		addView(defense_9GridImgView);
		// Mirrored so the defense grid faces the attack grid.
		defense_9GridImgView.setMirror(true); // 镜像
		try
		{
			attack_9GridImgView.setImageResource(R.drawable.battle_9grid);
			defense_9GridImgView.setImageResource(R.drawable.battle_9grid);
		}
		catch (OutOfMemoryError e)
		{
			Runtime.getRuntime().gc();
			int inSampleSize = 4; //内存不足时缩小采样加载
			Bitmap img9Grid = CommonUtil.loadBitmapByOptimzed(this.getResources(), R.drawable.battle_9grid, inSampleSize);
			attack_9GridImgView.setImageBitmap(img9Grid);
			defense_9GridImgView.setImageBitmap(img9Grid);
			attack_9GridImgView.setInSampleSize(inSampleSize);
			defense_9GridImgView.setInSampleSize(inSampleSize);
		}
		
	}
	/**
	 * On OutOfMemoryError this only logs, leaving the start image without a drawable; onMeasure
	 * and battleBegin both check for that null.
	 */
	private void loadOptimized()
	{
		try
		{
			battleStartImage.setImageResource(R.drawable.battle_begin_animation);
		}
		catch (OutOfMemoryError e)
		{
			UMLogger.logEvent_UM("OutOfMemoryError", TAG+":"+e.toString() +DeviceUtil.getDevicePerAppHeapMemory(getContext()));
		}		 
	}
	/**
	 * On OutOfMemoryError the error is logged and the view stays without a background.
	 */
	private void loadSceneBgOptimzed()
	{
		try
		{
			setBackgroundResource(R.drawable.scene_battlebg);
		}
		catch (OutOfMemoryError e)
		{
			UMLogger.logEvent_UM("OutOfMemoryError", TAG+":"+e.toString() +DeviceUtil.getDevicePerAppHeapMemory(getContext()));
		}
	}

	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Children get fixed sizes here: the top bar from its drawable, the labels from the slot
		// widths chosen in the constructor, and the grids from the drawable size times the sample
		// size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int v_width = MeasureSpec.getSize(widthMeasureSpec);
		int v_height = MeasureSpec.getSize(heightMeasureSpec);
		// Only when the parent offers more than the screen width is the spec size set explicitly;
		// otherwise the size set by super stands.
		if (v_width > screenWidth)
		{
			setMeasuredDimension(v_width, v_height);
		}

		int topBarWidth = topBar.getDrawable().getMinimumWidth();
		int topBarHeight = topBar.getDrawable().getMinimumHeight();
		// A top bar wider than the screen is shrunk to the screen width and keeps its aspect
		// ratio. For example, a 1000x100 drawable on an 800 px screen becomes 800x80.
		if (topBarWidth > screenWidth)
		{
			topBarHeight = (int) (topBarHeight * (float) screenWidth / topBarWidth);
			topBarWidth = screenWidth;
			FrameLayout.LayoutParams layoutParams = new LayoutParams(screenWidth, topBarHeight);
			topBar.setLayoutParams(layoutParams); //设置成窗口宽度，高度按照纵横比缩放。
			topBar.setMaxWidth(screenWidth);
		}
		else
		{
			topBar.measure(topBarWidth, topBarHeight);
		}
		 
		if (battleStartImage.getDrawable() != null)
		{
			battleStartImage.measure(battleStartImage.getDrawable().getMinimumWidth(), battleStartImage.getDrawable().getMinimumHeight());
		}

		attackerNameText.measure(head_heroName_width, (int) (ratio*20));
		defenseNameText.measure(head_heroName_width, (int) (ratio*20));
		attackerAllianceNameText.measure(head_allianceName_width, (int) (ratio*20));
		defenseAllianceNameText.measure(head_allianceName_width, (int) (ratio*20));
		attackerTroopCountText.measure(head_troopCountText_width, (int) (ratio*20));
		defenseTroopCountText.measure(head_troopCountText_width, (int) (ratio*20));
		stepTextView.measure((int) (30*ratio), (int) (ratio*20));
		// The attack grid's size is also used for the defense grid, since both show the same
		// image.
		int w = attack_9GridImgView.getDrawable().getIntrinsicWidth() * attack_9GridImgView.getInSampleSize();
		int h = attack_9GridImgView.getDrawable().getIntrinsicHeight() * attack_9GridImgView.getInSampleSize();
		attack_9GridImgView.measure(w, h);
		defense_9GridImgView.measure(w, h);
	}

	/**
	 * Places every child by absolute pixels from screenWidth and screenHeight rather than from l,
	 * t, r and b. The top bar goes first because the labels read its position, and the grids go
	 * before the soldiers because the soldiers read the grids' left and top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		//顶部
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;

		left = screenWidth / 2 - topBar.getMeasuredWidth() / 2;
		right = screenWidth / 2 + topBar.getMeasuredWidth() / 2;
		top = 0;
		bottom = topBar.getMeasuredHeight();
		topBar.layout(left, top, right, bottom);

		int startImageWidth = battleStartImage.getMeasuredWidth();
		int startImageHeight = battleStartImage.getMeasuredHeight();

		// The start image is centered in this view's own size, not the screen size.
		battleStartImage.layout(getWidth() / 2 - startImageWidth / 2, getHeight() / 2 - startImageHeight / 2, getWidth() / 2 + startImageWidth / 2, getHeight() / 2 + startImageHeight / 2);

		// 攻击玩家名字
		left = (int) (topBar.getLeft() + 0.02f * topBar.getMeasuredWidth() );
		// Fixed fractions of the top bar's size put each label on its spot in the bar's artwork.
		top = (int) (topBar.getTop() + 0.23f * topBar.getMeasuredHeight());
		// h_x centers the text in its slot. For example, a 160 px slot with 100 px of text shifts
		// it by 30; text wider than the slot gives a negative shift.
		int h_x = (head_heroName_width - attackerNameText.getMeasuredWidth())/2;
		left = left + h_x;
		attackerNameText.layout(left, top, left + attackerNameText.getMeasuredWidth(), top + attackerNameText.getMeasuredHeight());

		//攻击玩家同盟名称
		left = (int) (topBar.getLeft() + 0.057f * topBar.getMeasuredWidth());
		top = (int) (topBar.getTop() + 0.51f * topBar.getMeasuredHeight());
		h_x = (head_allianceName_width - attackerAllianceNameText.getMeasuredWidth())/2;
		left = left + h_x;
		attackerAllianceNameText.layout(left, top, left + attackerAllianceNameText.getMeasuredWidth(), top + attackerAllianceNameText.getMeasuredHeight());

		//防守玩家名字
		right = (int) (topBar.getRight() - 0.02f * topBar.getMeasuredWidth());
		// Defense labels mirror the attack ones, measured inward from the top bar's right edge.
		top = (int) (topBar.getTop() + 0.23f * topBar.getMeasuredHeight());
		h_x = (head_heroName_width - defenseNameText.getMeasuredWidth())/2;
		right = right - h_x;
		defenseNameText.layout(right - defenseNameText.getMeasuredWidth(), top, right, top + defenseNameText.getMeasuredHeight());

		//防守玩家同盟名称
		right = (int) (topBar.getRight() - 0.057f * topBar.getMeasuredWidth());
		top = (int) (topBar.getTop() + 0.51f * topBar.getMeasuredHeight());
		h_x = (head_allianceName_width - defenseAllianceNameText.getMeasuredWidth())/2;
		right = right - h_x;
		defenseAllianceNameText.layout(right - defenseAllianceNameText.getMeasuredWidth(), top, right, top + defenseAllianceNameText.getMeasuredHeight());
		
		//两边代表人物
		final int heroMargin = 2; //头像距屏幕左右边缘
		final int heroWidth = (int)(66*ratio); //头像宽度
		final int heroItemHeight = (int) (81*ratio); //头像高度
		final int heroItemY  = 10; //相邻头像间距

		//9格子
		final int margin = 15;
		// Must run before the soldier loops, which read the grids' getLeft and getTop.
		layout9GridPosition(heroMargin, heroWidth);
		//攻击方
		top = (screenHeight - (heroItemHeight + heroItemY) * 4 - topBar.getMeasuredHeight()) / 2;
		if (top < 0)
		{
			top = 0;
		}
		top += topBar.getMeasuredHeight();
		for (int i = 0, count = attackHeroListView.size(); i < count; i++)
		{
			View battleHeroView = attackHeroListView.get(i);
			battleHeroView.layout(heroMargin, top, heroMargin + heroWidth, top + heroItemHeight);
			// Each portrait moves down by its height plus half of heroItemY, which is 5 px.
			top += heroItemHeight + heroItemY / 2;
		}

		int base9GridLeft = attack_9GridImgView.getLeft();
		int base9GridTop = attack_9GridImgView.getTop();
		for (BattleSoldierView soldier : attackSoldiers)
		{
			// Each soldier stands on the point for its cell given by get9GridXY, shifted left by a
			// third of its width and forward by 15% of its width. Its bottom sits margin px below
			// that point, and its own offsets are added. For example, grid left 100, cell x 50 and
			// width 90 give 100+50-30 = 120, plus 13 = 133.
			int gridIndex = soldier.get9GridIndex_Fighter();
			int[] gridXY = attack_9GridImgView.get9GridXY(gridIndex);
			int diff = soldier.getWidth() / 3;//这里需要往格子的中间移动
			left = base9GridLeft + gridXY[0] - diff;
			final int PLAYER_MOVE_PLACE = (int) (0.150f * soldier.getWidth());//玩家往前移动
			bottom = base9GridTop + gridXY[1] + margin;
			soldier.layout(left + PLAYER_MOVE_PLACE + soldier.soldierOffsetX(), bottom - soldier.getHeight() + soldier.soldierOffsetY(), left + soldier.getWidth() + PLAYER_MOVE_PLACE + soldier.soldierOffsetX(), bottom
					+ soldier.soldierOffsetY());
		}
		// 防守方 
		top = (screenHeight - (heroItemHeight + heroItemY) * 4 - topBar.getMeasuredHeight()) / 2;
		if (top < 0)
		{
			top = 0;
		}
		top = top + topBar.getMeasuredHeight();
		for (int i = 0, count = defenseHeroListView.size(); i < count; i++)
		{
			View battleHeroView = defenseHeroListView.get(i);
			battleHeroView.layout(screenWidth - heroMargin - heroWidth, top, screenWidth - heroMargin, top + heroItemHeight);
			top += heroItemHeight + heroItemY / 2;
		}

		base9GridLeft = defense_9GridImgView.getLeft();
		base9GridTop = defense_9GridImgView.getTop();
		for (BattleSoldierView soldier : defenseSoldiers)
		{
			int gridIndex = soldier.get9GridIndex_Fighter();
			int[] gridXY = defense_9GridImgView.get9GridXY(gridIndex);
			int diff = soldier.getWidth() / 3;//这里需要往格子的中间移动
			// On the mirrored side the shift is doubled and the forward move is 20% to the left.
			// For example, width 90 gives a 60 px shift and an 18 px move.
			diff += diff; //镜像一侧再多往左偏移一些
			left = base9GridLeft + gridXY[0] - diff;
			bottom = base9GridTop + gridXY[1] + margin;
			final int PLAYER_MOVE_PLACE = (int) (0.200f * soldier.getWidth());//玩家往前移动
			soldier.layout(left - PLAYER_MOVE_PLACE + soldier.soldierOffsetX(), bottom - soldier.getHeight() + soldier.soldierOffsetY(), left + soldier.getWidth() - PLAYER_MOVE_PLACE + soldier.soldierOffsetX(), bottom
					+ soldier.soldierOffsetY());
		}

		// 剩余步数，放在顶部条中间
		left = screenWidth / 2 - stepTextView.getMeasuredWidth() / 2;
		// The step counter is centered on the screen; its top is reused for both troop counts
		// below.
		top = (int) (topBar.getTop() + 0.4f * topBar.getMeasuredHeight());
		stepTextView.layout(left, top, left + stepTextView.getMeasuredWidth(), top + stepTextView.getMeasuredHeight());

		//双方兵力数
		left = (int) (screenWidth / 2 - 0.172f * topBar.getMeasuredWidth());
		// The troop counts sit 17.2% of the bar width on each side of the center, each centered in
		// its slot like the other labels.
		h_x = (head_troopCountText_width - attackerTroopCountText.getMeasuredWidth())/2;
		left = left + h_x;
		attackerTroopCountText.layout(left, top, left + attackerTroopCountText.getMeasuredWidth(), top + attackerTroopCountText.getMeasuredHeight());

		right = (int) (screenWidth / 2 + 0.172f * topBar.getMeasuredWidth());
		h_x = (head_troopCountText_width - defenseTroopCountText.getMeasuredWidth())/2;
		right = right - h_x;
		defenseTroopCountText.layout(right - defenseTroopCountText.getMeasuredWidth(), top, right, top + defenseTroopCountText.getMeasuredHeight());
	}

	/**
	 * Centers the grids vertically below the top bar and lowers them by 20 px; if that runs past
	 * the bottom, they are pinned 8 px above it. The attack grid overlaps the portrait column by
	 * del_W but is pulled back if it would cross the screen's midline. The defense grid mirrors it
	 * from the right edge without that check. For example, on an 800 px screen with left 2,
	 * heroWidth 66 and a 300 px grid, the attack grid starts at 48 and the defense grid spans 452
	 * to 752.
	 */
	private void layout9GridPosition(int left, int heroWidth)
	{
		int _9GridWidth = attack_9GridImgView.getGridWidth();
		int _9GridHeight = attack_9GridImgView.getGridHeight();
		int top;

		//相对手机屏幕，居中。 
		//将九宫格移动点距离
		int del_W = 20;
		top = (screenHeight  - topBar.getMeasuredHeight() - _9GridHeight)/2;

		top = topBar.getMeasuredHeight() + top + 20; //顶部条可能遮住格子，下移动一点
		if(top + _9GridHeight > screenHeight)
		{
			top = screenHeight - _9GridHeight - 8; //底部留白
		}
		int gridLeft = left + heroWidth - del_W;
		if (gridLeft + _9GridWidth > screenWidth/2)
		{
			gridLeft = screenWidth/2 - _9GridWidth - del_W;
		}
		attack_9GridImgView.layout(gridLeft, top, gridLeft + _9GridWidth, top + _9GridHeight);
		int gridRight = screenWidth - left - heroWidth + del_W;
		defense_9GridImgView.layout(gridRight - _9GridWidth, top, gridRight, top + _9GridHeight);
	}

	/**
	 * Starts a fresh thread only when the current one is not alive, because a finished Thread
	 * cannot be restarted.
	 */
	public void startBattle()
	{
		if (!mThread.isAlive())
		{
			mThread = new FightThread();
			mThread.start();
		}
	}

	/**
	 * Only clears the flag. The thread sees it at the next step check, so the current tick's
	 * sleeps still run, and the end message is then skipped.
	 */
	public void stopBattle()
	{
		if (mThread != null && mThread.isRuning())
		{
			mThread.setRunning(false);
		}
	}

	/**
	 * Every message's obj is cast to BattleStep. The begin, end and step-count messages carry
	 * none, and their cases don't read it.
	 */
	private class UIHandler extends Handler
	{
		public static final int MESSAGE_BATTLE_BEGIN = 105;
		public static final int MESSAGE_BATTLE_END = 106;
		public static final int MESSAGE_STEP_COUNT = 99;
		public static final int MESSAGE_ATTACK_ANI = 100;
		public static final int MESSAGE_DEFENSE_ANI = 101;
		public static final int MESSAGE_HP_LOST = 102;
		public static final int MESSAGE_TROOP_DECREASE = 104;

		@Override
		public void handleMessage(Message msg)
		{
			BattleStep data = (BattleStep) msg.obj;
			switch (msg.what)
			{
			case MESSAGE_BATTLE_BEGIN:
				battleBegin();
				break;
			case MESSAGE_BATTLE_END:
				battleEnd();
				break;
			case MESSAGE_ATTACK_ANI:
				attack(data);
				break;
			case MESSAGE_DEFENSE_ANI:
				defense(data);
				break;
			case MESSAGE_HP_LOST:
				hpLost(data);
				break;
			case MESSAGE_TROOP_DECREASE:
				troopDecrease(data);
				break;
			case MESSAGE_STEP_COUNT:
				// arg1 carries the number of steps remaining.
				stepTextView.setText(String.valueOf(msg.arg1));
				break;
			}
		}
	}

	/**
	 * Timeline: an optional tip toast and a 5 s wait, the begin message, 1.8 s, then for each step
	 * the remaining-count message and a tick of about 1.9 s, then 1 s and the end message. For
	 * example, 10 steps take about 1.8 + 19 + 1 = 21.8 s, plus 5 s when there is a tip.
	 */
	private class FightThread extends Thread
	{
		/**
		 * Set true only when the step loop begins, so isRuning reports false during the tip and
		 * begin phases and after the thread ends.
		 */
		private boolean running;

		public boolean isRuning()
		{
			return running;
		}

		public void setRunning(boolean value)
		{
			running = value;
		}

		public void run()
		{
			try
			{

				final String tip = mBattleData.getBeginData().getTip();
				// Only the attacking side with a tip sees the toast. It is posted to the handler
				// because a Toast must be shown from a thread with a Looper, here the UI thread.
				if (mBattleData.getBeginData().isAttack() && tip != null)
				{
					// 建筑造成损失的提示
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							String str = GameContext.getActivityInstance().getString(R.string.facility_caused_lost, tip);
							Toast.makeText(GameContext.getActivityInstance(), str, Toast.LENGTH_LONG).show();
						}
					});
					Thread.sleep(5000);
				}
				Message msg = mHandler.obtainMessage(UIHandler.MESSAGE_BATTLE_BEGIN);
				mHandler.sendMessage(msg);
				Thread.sleep(1800);

				List<BattleStep> list = mBattleData.getStep();
				// A null or empty step list goes straight to the end message, and running is never
				// set.
				if (list == null || list.isEmpty())
				{
					msg = mHandler.obtainMessage(UIHandler.MESSAGE_BATTLE_END);
					mHandler.sendMessage(msg);
					return;
				}

				running = true;
				int stepCount = list.size();
				int i;
				for (i = 0; i < stepCount; i++)
				{
					msg = mHandler.obtainMessage(UIHandler.MESSAGE_STEP_COUNT);
					// Counts down: with 10 steps the counter shows 10, 9, ..., 1.
					msg.arg1 = stepCount - i;
					mHandler.sendMessage(msg);

					// Checked after the count is sent, so a stop leaves the counter on the step
					// that didn't play and skips the end message.
					if (!running)
						return;
					tick(list.get(i));
				}
				Thread.sleep(1000);
				msg = mHandler.obtainMessage(UIHandler.MESSAGE_BATTLE_END);
				mHandler.sendMessage(msg);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			running = false;
		}

		/**
		 * Sends the attack message, waits 0.9 s for the attack animation, then sends the defense,
		 * hp and troop messages together and waits 1 s. An interrupted sleep is only printed, and
		 * the step loop goes on.
		 */
		private void tick(BattleData.BattleStep data)
		{
			try
			{
				Message msg;
				msg = mHandler.obtainMessage(UIHandler.MESSAGE_ATTACK_ANI);
				msg.obj = data;
				mHandler.sendMessage(msg);

				Thread.sleep(900);

				msg = mHandler.obtainMessage(UIHandler.MESSAGE_DEFENSE_ANI);
				msg.obj = data;
				mHandler.sendMessage(msg);

				msg = mHandler.obtainMessage(UIHandler.MESSAGE_HP_LOST);
				msg.obj = data;
				mHandler.sendMessage(msg);

				msg = mHandler.obtainMessage(UIHandler.MESSAGE_TROOP_DECREASE);
				msg.obj = data;
				mHandler.sendMessage(msg);

				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts every soldier, then plays the start animation for 600 ms before hiding it. Without a
	 * drawable the image is hidden at once. The cast requires the drawable to be an
	 * AnimationDrawable.
	 */
	private void battleBegin()
	{
		for (int i = 0; i < attackSoldiers.size(); i++)
		{
			BattleSoldierView view = attackSoldiers.get(i);
			view.start();
		}

		for (int i = 0; i < defenseSoldiers.size(); i++)
		{
			BattleSoldierView view = defenseSoldiers.get(i);
			view.start();
		}

		final AnimationDrawable drawable = (AnimationDrawable) battleStartImage.getDrawable();
		if (drawable == null)
		{
			battleStartImage.setVisibility(View.GONE);
			return;
		}
		drawable.start();
		this.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				drawable.stop();
				battleStartImage.setVisibility(View.GONE);
			}
		}, 600);
	}

	/**
	 * Closes the screen when there is no current activity and does nothing when the FightActivity
	 * has already finished. Otherwise it clears both grid highlights with -1 and shows the result
	 * dialog, passing it this view.
	 */
	private void battleEnd()
	{
		//弹出战斗结果对话框
		if (GameContext.getActivityInstance() == null)
		{
			close();
			return;
		}

		//战斗界面已经结束时不再弹框
		Context context = getContext();
		if (context instanceof FightActivity)
		{
			if (((FightActivity) context).isFinish() == true)
			{
				return;
			}
		}

		attack_9GridImgView.setHightLightGridIndex(-1);
		defense_9GridImgView.setHightLightGridIndex(-1);
		BattleResultDialog dialog = new BattleResultDialog(getContext(), mBattleData, this);
		dialog.show();
	}
	/**
	 * Finishes the host only when it is a FightActivity; any other context is left open.
	 */
	public void close()
	{
		Context context = getContext();
		if (context instanceof FightActivity)
		{
			( (Activity) context).finish();
		}
	}

	/**
	 * isAttackerAction_Left picks the list: true means the step's attacker stands in the attack
	 * list and its target in the defense list, false swaps them. Each call also moves the portrait
	 * flag through setCurrentHero. The chosen list is then searched by the soldiers' 4-index,
	 * matching attackerIndex for the acting soldier and defenseIndex for the target. It returns
	 * null when no soldier matches, for example a troop skipped for having no soldiers.
	 */
	private BattleSoldierView findViewByStepInfoData(BattleStep data, boolean isAttacknder)
	{
		List<BattleSoldierView> sv;
		int aIndex = data.attackerIndex;
		int dIndex = data.defenseIndex;		

		if (data.isAttackerAction_Left)
		{
			if (isAttacknder)
			{
				sv = attackSoldiers;
				setCurrentHero(true, aIndex);
			}
			else
			{
				sv = defenseSoldiers;
				setCurrentHero(false, dIndex);
			}
		}
		
		else 
		{
			if (isAttacknder)
			{
				sv = defenseSoldiers;
				// In the swapped case the flag goes to the defense portraits, using the attacker's
				// index.
				setCurrentHero(false, aIndex);
			}
			else
			{
				sv = attackSoldiers;
				setCurrentHero(true, dIndex);
			}
		}

	    //无论是攻击还是防守在自己的队列中先获取index
		if (sv != null)
		{
			for(BattleSoldierView s : sv)
			{		
				int soldier_index =s.get4Index_Fighter();
				if(isAttacknder && (soldier_index == aIndex)) 
				{
					return s;
				}
				else if(!isAttacknder && (soldier_index == dIndex)) 
				{
					return s;
				}
			}
		}

		return null;
	}

	private void attack(BattleStep data)
	{
		// Each lookup moves the selection flag, and the attacker is looked up second, so the
		// attacker's portrait ends up flagged during the attack.
		BattleSoldierView defenseView = findViewByStepInfoData(data, false);
		BattleSoldierView attackView = findViewByStepInfoData(data, true);
		if (defenseView == null || attackView == null)
		{
			return;
		}

		updateHightLight_9Grid(data, attackView, defenseView);

		int XDIFF = data.isAttackerAction_Left ? -40 : 40;
		// The move is the gap between the two soldiers' left edges plus 40 px back toward the
		// attacker's side. For example, a target at 600 and an attacker at 200 acting from the
		// left give 600 - 200 - 40 = 360.
		int xoffset = defenseView.getLeft() - attackView.getLeft() + XDIFF;
		int yoffset = defenseView.getTop() - attackView.getTop();
		// The vertical offset aligns the tops, or the bottoms when either leader has type 10000.
		if(defenseView.mTroops.getLeader().heroType == 10000
		  || attackView.mTroops.getLeader().heroType == 10000)
		{//有一方是建筑时按底边对齐
			yoffset = defenseView.getBottom() - attackView.getBottom();
		}

		attackView.attack(data.defenseIndex, xoffset, yoffset);
	}

	/**
	 * When the step's attacker is on the left, each grid highlights its own soldier's cell;
	 * otherwise the two grids swap roles.
	 */
	private void updateHightLight_9Grid(BattleStep data, BattleSoldierView attackView,BattleSoldierView deffenseView )
	{
		if (data.isAttackerAction_Left)
		{
			attack_9GridImgView.setHightLightGridIndex(attackView.get9GridIndex_Fighter());
			defense_9GridImgView.setHightLightGridIndex(deffenseView.get9GridIndex_Fighter());
			}
		else
		{
			defense_9GridImgView.setHightLightGridIndex(attackView.get9GridIndex_Fighter());
			attack_9GridImgView.setHightLightGridIndex(deffenseView.get9GridIndex_Fighter());
		}
	}

	/**
	 * Here the defender is looked up last, so its portrait carries the flag after the hit.
	 */
	private void defense(BattleStep data)
	{
		BattleSoldierView attackV = findViewByStepInfoData(data, true);
		BattleSoldierView defenseV = findViewByStepInfoData(data, false);
		if (attackV == null || defenseV == null)
		{
			return;
		}
		// The target plays its defense using the attacker's troop type, and the target side's
		// count label is set to hurtTotalTroopsCount.
		defenseV.defense(data,attackV.getTroopsType());
		if (data.isAttackerAction_Left)
		{
			defenseTroopCountText.setText(String.valueOf(data.hurtTotalTroopsCount));
		}
		else
		{			
			attackerTroopCountText.setText(String.valueOf(data.hurtTotalTroopsCount));
		}

		updateHightLight_9Grid(data, attackV, defenseV);
	}

	/**
	 * Walks the leader list in order and uses the loop position to pick the matching portrait. If
	 * several leaders match, the last one wins. If none matches, the current flag is left
	 * unchanged.
	 */
	private void setCurrentHero(boolean isAttacker, int index)
	{
		ImageView flag = null;
		int curIndex = 0;
		if (isAttacker)
		{
			for (TroopsLeader leader : mBattleData.getBeginData().getAtkTroopsLeaders())
			{
				
				if (leader.getTroops().i4Index == index)
				{
					if (curIndex < attackHeroListView.size())
						flag = (ImageView) attackHeroListView.get(curIndex).findViewById(R.id.hero_selected_flag_view);
				}				
				curIndex++;

			}
		}
		else
		{
			for (TroopsLeader leader : mBattleData.getBeginData().getDefenseTroopsLeaders())
			{
				if (leader.getTroops().i4Index == index)
				{
					if (curIndex < defenseHeroListView.size())
						flag = (ImageView) defenseHeroListView.get(curIndex).findViewById(R.id.hero_selected_flag_view);
				}

				curIndex++;
			}
		}
		if (flag != null)
		{
			flag.setVisibility(View.VISIBLE);
			if (prevHeroImgView != null)
			{
				prevHeroImgView.setVisibility(View.GONE);
			}
			prevHeroImgView = flag;
		}
	}

	private void hpLost(BattleStep data)
	{
	}

	private void troopDecrease(BattleStep data)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		// An unmeasured view forces a measurement here before the sizes are read.
		if (width == 0)
		{
			requestLayout();
			measure(0, 0);
			width = this.getMeasuredWidth();
			height = this.getMeasuredHeight();
		}
		float sx = AppData.getInstance().getSystemData().getScreenWidth() / width;
		float sy = AppData.getInstance().getSystemData().getScreenHeight() / height;
		canvas.save();
		canvas.scale(0.8f, sy);

		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * Acts only when no thread is in its step loop. It resets every soldier in both lists and then
	 * starts a fresh thread from the begin phase.
	 */
	public void replay()
	{
		//if this battle is runing just return
		if(mThread == null || !mThread.isRuning())
		{
			for (int i = 0; i < attackSoldiers.size(); i++)
			{
				BattleSoldierView view = attackSoldiers.get(i);
				view.reset();
			}
			for (int i = 0; i < defenseSoldiers.size(); i++)
			{
				BattleSoldierView view = defenseSoldiers.get(i);
				view.reset();
			}
			mThread = new FightThread();
			mThread.start();
		}
	}
	
	/**
	 * Leaders of type 10000 get an invisible portrait that still takes its slot in the column. For
	 * other leaders, the level and star views are hidden when their value is 0 or less.
	 */
	private void bindLeaderView(View leaderView, TroopsLeader leader)
	{		
		ImageView heroHeadImage = (ImageView) leaderView.findViewById(R.id.hero_head_big);
		//heroType 10000 为建筑，不显示头像
		if(leader.heroType == 10000)
		{
			leaderView.setVisibility(View.INVISIBLE);
		}
		else  
		{
			heroHeadImage.setImageResource(CommonUtil.getHeroHeadIconId_Context(this.getContext(), leader.heroType)); 
			TextView heroLevelText = (TextView) leaderView.findViewById(R.id.hero_level_big);
			if(leader.level > 0)
			{
				heroLevelText.setText(String.valueOf(leader.level));
			}
			else
			{
				heroLevelText.setVisibility(View.INVISIBLE);
			}
			
			TextView heroNameText = (TextView) leaderView.findViewById(R.id.hero_name);
			heroNameText.setText(leader.name);

			ImageView heroStarImage = (ImageView) leaderView.findViewById(R.id.hero_star_big);
			if(leader.star > 0)
			{
				heroStarImage.setImageResource(CommonUtil.getMStarDrawableId(leader.star));
			}
			else
			{
				heroStarImage.setVisibility(View.INVISIBLE);
			}

		}

	}
}
