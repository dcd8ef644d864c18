/*
 * Shows a full-screen lottery wheel added directly to the window manager: sixteen prize slots sit
 * on a circle, up to three balls spin at its centre, and tabs pick the low, medium or high draw.
 * LotteryLogic replies through UIHandler: message 20007 delivers the board (prize lists, prices,
 * free count) and runs changeTab then refreshItems, while 20008 delivers a draw result, charges
 * gold or uses a free draw, and calls startLottery. When a ball stops, onLotterySuccess copies the
 * won icon into a reward slot, and playFallAni flies it to the bag icon and may request the board
 * again. mIsRotating blocks tab changes, new draws and dismiss while balls turn. Children are
 * found by integer tags, so the tag ranges must not overlap.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.scene.MainScene;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.logic.LotteryLogic;

/**
 * Hand-written ViewGroup: every child is created in the constructor and later found with
 * findViewWithTag using the TAG_ constants. The order of addView calls is the drawing order, with
 * later children drawn over earlier ones.
 */
public class LotteryView extends ViewGroup implements OnClickListener {
	/**
	 * Length of the fast spin in ms; the final spin is posted after this delay, so the spin's
	 * single repeat never begins.
	 */
	private static final int ROTATE_TIME = 4000;
	private static final int TAG_ITEM_BASE = 200;
	/**
	 * Number of wheel slots. refreshItems rejects server arrays of any other size, and 360 / 16 =
	 * 22.5 degrees per slot is used for ball angles.
	 */
	private static final int ITEM_COUNT = 16;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mItemLabelWidth;
	private int mBallWidth;
	private int mBallHeight;
	private int mItemLabelHeight;
	private int mRoundWidth;
	private int mRoundHeight;
	private int mRadius;
	private int mItemBgWidth;
	private int mItemBgHeight;
	private int mItemWidth;
	private int mItemHeight;
	/**
	 * Board data from message 20007; null until the first reply, and changeTab, refreshItems and
	 * the draw button do nothing with it while null.
	 */
	private ISFSObject mSFSData;
	private boolean mIsRotating = false;
	/**
	 * 0 = low, 1 = medium, 2 = high; selects the "low"/"medium"/"high" array and price key and
	 * shows tab + 1 balls and reward slots.
	 */
	private int mCurrentTabIndex = 0;
	private static final int TAG_BG_ROUND = 100;
	private static final int TAG_TAB_BASE = 500;
	private static final int TAG_TAB_BG = TAG_TAB_BASE - 1;
	private static final int TAG_BALL_BASE = 800;
	private static final int TAG_EFFECT_BASE = 900;
	private static final int TAG_PACK = 600;
	private static final int TAG_SHOP = 700;
	private static final int TAG_REWARD_ITEM_BASE = 300;
	private static final int TAG_REWARD_ITEM_BG_BASE = TAG_REWARD_ITEM_BASE + 10;
	private static final int TAG_CLOSE_BTN = 404;
	private static final int TAG_COLOR_BG = 1000;
	private static final int TAG_COUNT_TEXT_BASE = 1100;
	private static final int TAG_SUPPER_LAYOUT = 1200;
	
	public static final int INDEX_LOW = 0;
	public static final int INDEX_ADVANCE = 2;
	private static final int ROTATE_END_TIME = 1000;
	/**
	 * Remaining free low draws. It is read from "free" once (isFreeCountKnown) and afterwards only
	 * decremented locally, so later board reloads do not overwrite it.
	 */
	private int freeCount = 0;
	private boolean isFreeCountKnown = false;
	private boolean isSuperLottery = false;
	/**
	 * Set after a free draw when gold exceeds 400; the next changeTab consumes it and forces tab
	 * 2, and while it is set onLotterySuccess skips refreshSuperLottery.
	 */
	private boolean changeToTab2 = false;
	/**
	 * True after a free draw; playFallAni then calls csOpenNewLottery so the board (and free
	 * state) is fetched again once the reward animation ends.
	 */
	private boolean requestDataAfterLottery = false;
	private static final int TAG_LOTTERY_BTN = 400;
	private static final int TAG_GOLD_IMG = 401;
	private static final int TAG_COST_GOLD_LABEL = 402;
	private Button lotteryBtn;
	private GetLotteryBtn getLotteryBtn = new GetLotteryBtn();
	/**
	 * Gives the tutorial the button's on-screen rect, computed when the tutorial asks so that the
	 * current layout is used.
	 */
	private class GetLotteryBtn implements NewbieAutomata.GetClickableRectCb {
		@Override
		public Rect getRect(String stageName) {
			return FormulaUtil.getRectForView(lotteryBtn);
		}
	}
	 /**
	  * Registers tutorial transitions for stage NB_TOWER only in forced-newbie mode:
	  * ENTER_BUILDING moves 26 to 27 and highlights the draw button, START_DO_LOTTER (draw click)
	  * moves to 28, and QUIT (dismiss) moves to 28_LOTTERY_FINISHED. It runs before ENTER_BUILDING
	  * is consumed in the constructor so the first transition already exists.
	  */
	 void initTutorials() {
	 	if (CommonUtil.isForceNewBie()) {
	 		final NewbieAutomata nba = NewbieAutomata.getInstance();
	 		final String stage = "NB_TOWER";
	 		nba.addFollow(stage, "26_ASK_CLOTTER", "ENTER_BUILDING", getLotteryBtn, null, "27_ASK_DO_LOTTERY");
	 		nba.setStateBringToFront(stage, "27_ASK_DO_LOTTERY", true);
	 		nba.addFollow(stage, "27_ASK_DO_LOTTERY", "START_DO_LOTTER", null, "28_DOING_LOTTERY");
	 		nba.addFollow(stage, "28_DOING_LOTTERY", "QUIT", new Rect(0, 0, 0, 0), "28_LOTTERY_FINISHED");
			nba.bindStateDescription(stage, "28_LOTTERY_FINISHED", R.string.new_newbie_text_lottery_1);
			nba.setStateMessageStyle(stage, "28_LOTTERY_FINISHED", 2);
			nba.addFollow(stage, "28_LOTTERY_FINISHED", "PLAY_CLICK", "FINISH");
	 	}
	 }
	 
	private Button mCloseBtn;
	/**
	 * Field initializers run in order, so mHandler must be declared before mLogic; otherwise
	 * LotteryLogic would receive null as its reply handler.
	 */
	private UIHandler mHandler = new UIHandler();
	private LotteryLogic mLogic = new LotteryLogic(mHandler);
	public LotteryView(Context context) {
		this(context, 0);
	}
	
	/**
	 * Builds all children once; tabindex only sets the starting tab, and isSuperLottery is fixed
	 * here for the view's lifetime, which also moves the wheel left in onLayout.
	 */
	public LotteryView(Context context, int tabindex) {
		super(context);
		mCurrentTabIndex = tabindex;
		if (AppData.getInstance().getSwitchData().isShowBestPrize()) {
			isSuperLottery = true;
		}
		mScreenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		mScreenHeight = AppData.getInstance().getSystemData().getScreenHeight();
		final Drawable bgRoundDrawable = context.getResources().getDrawable(R.drawable.lottery_bg);
		final Drawable itemBgDrawable = context.getResources().getDrawable(R.drawable.lottery_pack);
		final Drawable itemDrawable = context.getResources().getDrawable(R.drawable.lottery_pack);
		final Drawable itemLabelBgDrawable = context.getResources().getDrawable(R.drawable.hero_a_lvbg);
		mItemLabelWidth = itemLabelBgDrawable.getMinimumWidth();
		mItemLabelHeight = itemLabelBgDrawable.getMinimumHeight();
		mRoundWidth = bgRoundDrawable.getMinimumWidth();
		mRoundHeight = bgRoundDrawable.getMinimumHeight();
		// Slot circle radius is 37% of the wheel image width, e.g. a 600 px wide wheel gives 222
		// px.
		mRadius = (int) (mRoundWidth * 0.37f);
		mItemBgWidth = itemBgDrawable.getMinimumWidth();
		mItemBgHeight = itemBgDrawable.getMinimumHeight();
		mItemWidth = itemDrawable.getMinimumWidth();
		mItemHeight = itemDrawable.getMinimumHeight();
		
		// Half-transparent black (alpha 0x80) layer covering the screen behind everything else.
		View bgView = new View(context);
		bgView.setBackgroundColor(0x80000000);
		bgView.setTag(TAG_COLOR_BG);
		addView(bgView);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View superLotteryLayout = inflater.inflate(R.layout.super_lottery_board, null);
		superLotteryLayout.setTag(TAG_SUPPER_LAYOUT);
		superLotteryLayout.setVisibility(isSuperLottery ? VISIBLE : INVISIBLE);
		addView(superLotteryLayout);
		
		View superLabel = superLotteryLayout.findViewById(R.id.super_label);
		// A zero-length rotation with fillAfter keeps the label turned 45 degrees; with no pivot
		// given it turns around the label's top-left corner.
		RotateAnimation ani = new RotateAnimation(0, 45);
		ani.setDuration(0);
		ani.setFillAfter(true);
		superLabel.startAnimation(ani);
		
		ImageView bgRound = new ImageView(context);
		bgRound.setImageDrawable(bgRoundDrawable);
		bgRound.setTag(TAG_BG_ROUND);
		addView(bgRound);
		
		ImageView pack = new ImageView(context);
		pack.setTag(TAG_PACK);
		pack.setBackgroundResource(R.drawable.lottery_pack);
		pack.setOnClickListener(this);
		addView(pack);
		
		ImageView shop = new ImageView(context);
		shop.setTag(TAG_SHOP);
		shop.setOnClickListener(this);
		shop.setBackgroundResource(R.drawable.lottery_shop);
		addView(shop);
		
		// Three highlight images, one per ball, kept hidden until that ball stops in startLottery.
		for (int i = 0; i < 3; i++) {
			ImageView effectImg = new ImageView(context);
			effectImg.setImageResource(R.drawable.lottery_effect);
			effectImg.setTag(TAG_EFFECT_BASE + i);
			effectImg.setVisibility(INVISIBLE);
			addView(effectImg);
		}
		
		// Sixteen slot icons tagged 200..215; index i is the server array position and the slot
		// number a ball lands on.
		for (int i = 0; i < ITEM_COUNT; i++) {
			ImageView item = new ImageView(context);
			item.setBackgroundResource(R.drawable.ui_box);
			item.setTag(TAG_ITEM_BASE + i);
			addView(item);
		}
		
		for (int i = 0; i < ITEM_COUNT; i++) {
			TextView countTextView = new TextView(context);
			countTextView.setTextAppearance(getContext(), R.style.DialogTextH3_white);
			countTextView.setTag(TAG_COUNT_TEXT_BASE + i);
			addView(countTextView);
		}
		
		lotteryBtn = new Button(context, null, R.style.CommonBtnStyle);
		lotteryBtn.setText(R.string.lottery_title);
		lotteryBtn.setBackgroundResource(R.drawable.ui_btn_normal);
		lotteryBtn.setTextColor(Color.WHITE);
		lotteryBtn.setGravity(Gravity.CENTER);
		lotteryBtn.setTag(TAG_LOTTERY_BTN);
		lotteryBtn.setOnClickListener(this);
		addView(lotteryBtn);
		
		// Each reward slot pairs an ItemView background (310 + i) with an ImageView (300 + i); the
		// image is added second so it draws on top.
		for (int i = 0; i < 3; i++) {
			ItemView background = new ItemView(context, R.drawable.lottery_item_bg);
			background.setTag(TAG_REWARD_ITEM_BG_BASE + i);
			addView(background);
			ImageView reward = new ImageView(context);
			reward.setTag(TAG_REWARD_ITEM_BASE + i);
			addView(reward);
		}
		
		ImageView goldImg = new ImageView(context);
		goldImg.setImageResource(R.drawable.res_coin);
		goldImg.setTag(TAG_GOLD_IMG);
		goldImg.setVisibility(INVISIBLE);
		// Coin scale depends on screen width: below 480 gives 0.15, exactly 1024 gives 0.2, any
		// other width gives 0.3.
		Matrix matrix = new Matrix();
		if (AppData.getInstance().getSystemData().getScreenWidth() < 480) {
			matrix.postScale(0.15f, 0.15f);
		} else if (AppData.getInstance().getSystemData().getScreenWidth() == 1024) {
			matrix.postScale(0.2f, 0.2f);
		} else {
			matrix.postScale(0.3f, 0.3f);
		}
		goldImg.setScaleType(ScaleType.MATRIX);
		goldImg.setImageMatrix(matrix);
		addView(goldImg);
		TextView goldLabel = new TextView(context);
		goldLabel.setTextAppearance(context, R.style.DialogText_yellow);
		goldLabel.setTag(TAG_COST_GOLD_LABEL);
		goldLabel.setVisibility(INVISIBLE);
		addView(goldLabel);
		
		ImageView tabBg = new ImageView(context);
		tabBg.setImageResource(R.drawable.lottery_tab_text_bg);
		tabBg.setTag(TAG_TAB_BG);
		addView(tabBg);
		// Three tab labels tagged 500..502; onLayout positions only the low and high tabs, and the
		// medium tab stays invisible.
		TextView tabText1 = new TextView(context);
		tabText1.setText(R.string.lottery_normal);
		tabText1.setTextAppearance(context, R.style.DialogTextH2);
		tabText1.setTextColor(0xFFFFFF00);
		tabText1.setTag(TAG_TAB_BASE);
		tabText1.setGravity(Gravity.CENTER);
		tabText1.setBackgroundResource(R.drawable.lottery_tab_text_bg2);
		tabText1.setOnClickListener(this);
		addView(tabText1);
		TextView tabText2 = new TextView(context);
		tabText2.setText(R.string.lottery_medium);
		tabText2.setTextAppearance(context, R.style.DialogTextH2);
		tabText2.setTextColor(0xFFFFFF00);
		tabText2.setTag(TAG_TAB_BASE + 1);
		tabText2.setGravity(Gravity.CENTER);
		tabText2.setBackgroundResource(R.drawable.lottery_tab_text_bg2);
		tabText2.setOnClickListener(this);
		tabText2.setVisibility(INVISIBLE);
		addView(tabText2);
		TextView tabText3 = new TextView(context);
		tabText3.setText(R.string.lottery_high);
		tabText3.setTextAppearance(context, R.style.DialogTextH2);
		tabText3.setTextColor(0xFFFFFF00);
		tabText3.setTag(TAG_TAB_BASE + 2);
		tabText3.setGravity(Gravity.CENTER);
		tabText3.setBackgroundResource(R.drawable.lottery_tab_text_bg2);
		tabText3.setOnClickListener(this);
		addView(tabText3);
		// Ball drawables are looked up by name lottery_ball1..lottery_ball3.
		for (int i = 0; i < 3; i++) {
			ImageView ballImg = new ImageView(context);
			ballImg.setImageResource(CommonUtil.getDrawableId("lottery_ball" + (i + 1)));
			ballImg.setTag(TAG_BALL_BASE + i);
			addView(ballImg);
		}
		mCloseBtn = new Button(context);
		mCloseBtn.setBackgroundResource(R.drawable.btn_fca_close);
		mCloseBtn.setTag(TAG_CLOSE_BTN);
		mCloseBtn.setOnClickListener(this);
		addView(mCloseBtn);
		
		// All three balls use lottery_ball1's size for measuring and layout.
		final Drawable ballImageDrawable = context.getResources().getDrawable(R.drawable.lottery_ball1);
		mBallWidth = ballImageDrawable.getMinimumWidth();
		mBallHeight = ballImageDrawable.getMinimumHeight();
		// After 300 ms: requests the board, registers tutorial steps, then fires ENTER_BUILDING,
		// in that order so the transition exists when consumed.
		postDelayed(new Runnable() {
			public void run() {
				mLogic.csOpenNewLottery();
				initTutorials();
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("ENTER_BUILDING");
			}
		}, 300);
	}

	/**
	 * Fills the 16 slot icons and counts for the current tab. It returns silently without data,
	 * logs and returns on a missing or wrongly sized array, and throws for a tab index outside
	 * 0..2.
	 */
	private void refreshItems() {
		ISFSArray childArray;
		if (mSFSData != null) {
			if (mCurrentTabIndex == 0) {
				childArray = mSFSData.getSFSArray("low");
			} else if (mCurrentTabIndex == 1) {
				childArray = mSFSData.getSFSArray("medium");
			} else if (mCurrentTabIndex == 2) {
				childArray = mSFSData.getSFSArray("high");
			} else {
				throw new IllegalArgumentException("tab index is wrong");
			}
			if (childArray == null) {
				Log.e("LotteryView", "can not get lottery data, empty array");
				return;
			}
			if (childArray.size() != ITEM_COUNT) {
				Log.e("LotteryView", "Lottery item's count is wrong");
				return;
			}
			for (int i = 0; i < ITEM_COUNT; i++) {
				ImageView currentImg = (ImageView) findViewWithTag(TAG_ITEM_BASE + i);
				TextView countText = (TextView) findViewWithTag(TAG_COUNT_TEXT_BASE + i);
				ISFSObject sfsObject = childArray.getSFSObject(i);
				int type = sfsObject.getInt("type");
				int count = sfsObject.getInt("count");
				// Types 0..4 map to icon_hero_1..icon_hero_5, e.g. type 2 uses icon_hero_3; types
				// 96, 103, 129 and 130 use fixed drawables and any other type asks BagDataHelper.
				if (type >= 0 && type <= 4) {
					currentImg.setImageResource(CommonUtil.getDrawableId("icon_hero_" + (type + 1)));
				} else {
					int iconDrawableID = 0;
					if (type == 96) {
						iconDrawableID = R.drawable.bha108;
					} else if (type == 103) {
						iconDrawableID = R.drawable.bha109;
					} else if (type==129){
						iconDrawableID = R.drawable.bha122;
					} else if (type==130){
						iconDrawableID = R.drawable.bha123;
					}
					else {
						iconDrawableID = BagDataHelper.getBagItemDrawableId(type);
					}
					
					currentImg.setImageResource(iconDrawableID);
				}
				// Count label reads e.g. "X3" for count 3.
				countText.setText("X" + count);
			}
		}
	}
	
	/**
	 * Lays children out in absolute screen pixels from mScreenWidth/Height, ignoring l, t, r, b.
	 * The centre is half the width and 51.5% of the height; with the super board it moves left to
	 * 36% (width < 480), 1/3 (< 800) or 2/5 otherwise, e.g. 800 px wide gives x = 320.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		findViewWithTag(TAG_COLOR_BG).layout(0, 0, mScreenWidth, mScreenHeight);
		Point centerPoint = new Point(mScreenWidth / 2, (int) (mScreenHeight * 0.515f));
		if (isSuperLottery) {
			if (AppData.getInstance().getSystemData().getScreenWidth() < 480) {
				centerPoint.x = (int) (mScreenWidth * 0.36);
			} else if (AppData.getInstance().getSystemData().getScreenWidth() < 800) {
				centerPoint.x = mScreenWidth / 3;
			} else {
				centerPoint.x = mScreenWidth * 2 / 5;
			}
		}
		
		final View bgRound = findViewWithTag(TAG_BG_ROUND);
		// The wheel is centred on the screen height, not on centerPoint.y, which sits 1.5% lower.
		bgRound.layout(centerPoint.x - mRoundWidth / 2, (mScreenHeight - mRoundHeight) / 2, 
				centerPoint.x + mRoundWidth / 2, (mScreenHeight + mRoundHeight) / 2);
		View superLotteryLayout = findViewWithTag(TAG_SUPPER_LAYOUT);
		
		// The super board starts at the centre x, shifted 25 px left below width 480 and 75 px
		// right at exactly 1024, and is centred vertically.
		if (AppData.getInstance().getSystemData().getScreenWidth() < 480) {
			superLotteryLayout.layout(centerPoint.x - 25, mScreenHeight / 2 - superLotteryLayout.getMeasuredHeight() / 2,
					centerPoint.x + superLotteryLayout.getMeasuredWidth() - 25, mScreenHeight / 2 + superLotteryLayout.getMeasuredHeight() / 2);
		} else if (AppData.getInstance().getSystemData().getScreenWidth() == 1024) {
			superLotteryLayout.layout(centerPoint.x + 75, mScreenHeight / 2 - superLotteryLayout.getMeasuredHeight() / 2,
					centerPoint.x + superLotteryLayout.getMeasuredWidth() + 75, mScreenHeight / 2 + superLotteryLayout.getMeasuredHeight() / 2);
		} else {
			superLotteryLayout.layout(centerPoint.x, mScreenHeight / 2 - superLotteryLayout.getMeasuredHeight() / 2,
					centerPoint.x + superLotteryLayout.getMeasuredWidth(), mScreenHeight / 2 + superLotteryLayout.getMeasuredHeight() / 2);
		}
		
		// Effect images are centred on the wheel so their rotation in startLottery turns them
		// around that centre.
		for (int i = 0; i < 3; i++) {
			View effectImg = findViewWithTag(TAG_EFFECT_BASE + i);
			effectImg.layout(centerPoint.x - effectImg.getMeasuredWidth() / 2, 
					centerPoint.y - effectImg.getMeasuredHeight() / 2, 
					centerPoint.x + effectImg.getMeasuredWidth() / 2, 
					centerPoint.y + effectImg.getMeasuredHeight() / 2);
		}
		
		// items are placed on a circle, starting at -7/16 of PI
		double rad = -Math.PI / 16 * 7;
		// Slot i sits at angle 2*pi*i/16 - 7*pi/16; because screen y grows downward this runs
		// clockwise from just right of the top. With radius 222, slot 0 (-78.75 degrees) lands
		// about 43 px right and 217 px above the centre; slots are 22.5 degrees apart.
		for (int i = 0; i < ITEM_COUNT; i++) {
			View currentView = findViewWithTag(TAG_ITEM_BASE + i);
			int radx = (int) (Math.cos(Math.PI * 2 * i / ITEM_COUNT + rad) * mRadius);
			int rady = (int) (Math.sin(Math.PI * 2 * i / ITEM_COUNT + rad) * mRadius);
			Point point = new Point(centerPoint.x + radx, centerPoint.y + rady);
			currentView.layout(point.x - mItemBgWidth / 2, point.y - mItemBgHeight / 2, 
					point.x + mItemBgWidth / 2, point.y + mItemBgHeight / 2);
		}
		// Count labels sit a quarter slot (pi/32) further clockwise and further out than the
		// icons: 1.2 x radius for slots 0..7 and 1.15 x for 8..15. Each label box is 2/3 of the
		// slot width by 1/2 of its height.
		double textRad = rad + Math.PI / ITEM_COUNT / 2;
		for (int i = 0; i < ITEM_COUNT; i++) {
			float scale = 1.15f;
			if (i < 8) {
				scale = 1.2f;
			}
			
			View currentView = findViewWithTag(TAG_COUNT_TEXT_BASE + i);
			int radx = (int) (Math.cos(Math.PI * 2 * i / ITEM_COUNT + textRad) * mRadius * scale);
			int rady = (int) (Math.sin(Math.PI * 2 * i / ITEM_COUNT + textRad) * mRadius * scale);
			Point point = new Point(centerPoint.x + radx, centerPoint.y + rady);
			currentView.layout(point.x - mItemBgWidth / 3, point.y - mItemBgHeight / 4, 
					point.x + mItemBgWidth / 3, point.y + mItemBgHeight / 4);
		}
		// Must run before the button is placed, because the button's top is read from reward slot
		// 0's bottom, and layoutReward lays out slot 0 on every tab.
		layoutReward();
		int xOffSet = 0;
		int yOffSet = 0;
		// Extra offsets for the coin and cost label apply only at a screen width of exactly 1024.
		if (AppData.getInstance().getSystemData().getScreenWidth() == 1024) {
			xOffSet = 10;
			yOffSet = -15;
		}
		View lotteryBtn = findViewWithTag(TAG_LOTTERY_BTN);
		lotteryBtn.layout(centerPoint.x - lotteryBtn.getMeasuredWidth() / 2, 
				(int) (findViewWithTag(TAG_REWARD_ITEM_BASE).getBottom() + 10 * AppData.getInstance().getSystemData().getScaleHeight()), 
				centerPoint.x + lotteryBtn.getMeasuredWidth() / 2, 
				(int) (findViewWithTag(TAG_REWARD_ITEM_BASE).getBottom() + 10 * AppData.getInstance().getSystemData().getScaleHeight() + lotteryBtn.getMeasuredHeight()));
		View goldImg = findViewWithTag(TAG_GOLD_IMG);
		goldImg.layout((int) (centerPoint.x - 40 * AppData.getInstance().getSystemData().getScaleXY() + xOffSet), (int) (centerPoint.y + bgRound.getMeasuredHeight() * 0.09f + (yOffSet + 10) * AppData.getInstance().getSystemData().getScaleXY()), 
				centerPoint.x + xOffSet, (int) (centerPoint.y + bgRound.getMeasuredHeight() * 0.08f + 40 + (yOffSet + 10) * AppData.getInstance().getSystemData().getScaleXY()));
		View goldLabel = findViewWithTag(TAG_COST_GOLD_LABEL);
		goldLabel.layout((int) (centerPoint.x + 10 * AppData.getInstance().getSystemData().getScaleXY()), (int) (centerPoint.y + bgRound.getMeasuredHeight() * 0.08f + (yOffSet + 10) * AppData.getInstance().getSystemData().getScaleXY()), 
				centerPoint.x + 10 + goldLabel.getMeasuredWidth(), (int) (centerPoint.y + bgRound.getMeasuredHeight() * 0.08f + goldLabel.getMeasuredHeight() + (yOffSet + 10) * AppData.getInstance().getSystemData().getScaleXY()));
		Drawable tabBg = getContext().getResources().getDrawable(R.drawable.lottery_tab_text_bg);
		View tabText = findViewWithTag(TAG_TAB_BASE);
		// Low tab spans 1.2 to 0.2 tab widths left of centre, high tab 0.2 to 1.2 right, both 10
		// scaled px below the wheel top.
		tabText.layout((int) (centerPoint.x - 1.2 * tabBg.getMinimumWidth()), (int)(bgRound.getTop() + 10 * AppData.getInstance().getSystemData().getScaleHeight()), 
				(int) (centerPoint.x - 0.2 * tabBg.getMinimumWidth()), (int)(bgRound.getTop() + 10 * AppData.getInstance().getSystemData().getScaleHeight() + tabBg.getMinimumHeight()));
		View tabText3 = findViewWithTag(TAG_TAB_BASE + 2);
		tabText3.layout((int) (centerPoint.x + 0.2 * tabBg.getMinimumWidth()), (int)(bgRound.getTop() + 10 * AppData.getInstance().getSystemData().getScaleHeight()), 
				(int) (centerPoint.x + 1.2 * tabBg.getMinimumWidth()), (int)(bgRound.getTop() + 10 * AppData.getInstance().getSystemData().getScaleHeight() + tabBg.getMinimumHeight()));
		View closeBtn = findViewWithTag(TAG_CLOSE_BTN);
		// Close button straddles the wheel's top-right corner: 40 scaled px inside to 20 px
		// outside.
		closeBtn.layout((int)(bgRound.getRight() - 40 * AppData.getInstance().getSystemData().getScaleWidth()), (int)(bgRound.getTop() + 15 * AppData.getInstance().getSystemData().getScaleWidth()), 
				(int)(bgRound.getRight() + 20 * AppData.getInstance().getSystemData().getScaleWidth()), (int)(bgRound.getTop() + 75 * AppData.getInstance().getSystemData().getScaleWidth()));
		View packView = findViewWithTag(TAG_PACK);
		// Pack sits 10% of the wheel width in from its left edge, and the shop ends at 96% of the
		// wheel's absolute right coordinate; both bottoms are 6% of the wheel height above its
		// bottom.
		packView.layout((int) (bgRound.getLeft() + bgRound.getMeasuredWidth() * 0.1f), (int) (bgRound.getBottom() - bgRound.getMeasuredHeight() * 0.06f - packView.getMeasuredHeight()), 
				(int) (bgRound.getLeft() + bgRound.getMeasuredWidth() * 0.1f + packView.getMeasuredWidth()), (int) (bgRound.getBottom() - bgRound.getMeasuredHeight() * 0.06f));
		View shopView = findViewWithTag(TAG_SHOP);
		shopView.layout((int) (bgRound.getRight() * 0.96f - shopView.getMeasuredWidth()), (int) (bgRound.getBottom() - bgRound.getMeasuredHeight() * 0.06f - shopView.getMeasuredHeight()), 
				(int) (bgRound.getRight() * 0.96f), (int) (bgRound.getBottom() - bgRound.getMeasuredHeight() * 0.06f));
		// All balls are stacked on the centre; only their rotation tells them apart.
		for (int i = 0; i < 3; i++) {
			View ballImg = findViewWithTag(TAG_BALL_BASE + i);
			ballImg.layout(centerPoint.x - mBallWidth / 2, centerPoint.y - mBallHeight / 2, 
					centerPoint.x + mBallWidth / 2, centerPoint.y + mBallHeight / 2);
		}
	}
	
	/**
	 * Places tab + 1 reward slots as a centred row 40 scaled px above the wheel centre and hides
	 * the rest; its centre logic duplicates onLayout's and must stay in sync. xOffSet = (2 - tab)
	 * * (w/2 + 30*scale) / 2, e.g. tab 0 shifts slot 0 from x - w - m to x - w/2 so it is centred,
	 * and tab 2 needs no shift.
	 */
	private void layoutReward() {
		Point point = new Point(mScreenWidth / 2, (int) (mScreenHeight * 0.515f));
		
		if (isSuperLottery) {
			if (AppData.getInstance().getSystemData().getScreenWidth() < 480) {
				point.x = (int) (mScreenWidth * 0.36);
			} else if (AppData.getInstance().getSystemData().getScreenWidth() < 800) {
				point.x = mScreenWidth / 3;
			} else {
				point.x = mScreenWidth * 2 / 5;
			}
		}
		
		final int itemMargin = 30;
		float xOffSet = (2 - mCurrentTabIndex) * (mItemBgWidth / 2 + itemMargin * AppData.getInstance().getSystemData().getScaleWidth()) / 2;
		for (int i = -1; i < 2; i++) {
			View bgView = findViewWithTag(TAG_REWARD_ITEM_BG_BASE + i + 1);
			View rewardView = findViewWithTag(TAG_REWARD_ITEM_BASE + i + 1);
			// Slot k = i + 1 is shown only when k <= tab, so the low tab shows one slot and the
			// high tab three.
			if (i + 1 > mCurrentTabIndex) {
				bgView.setVisibility(INVISIBLE);
				rewardView.setVisibility(INVISIBLE);
			} else {
				bgView.setVisibility(VISIBLE);
				rewardView.setVisibility(VISIBLE);
				bgView.layout((int) (point.x + (i - 1) * mItemBgWidth / 2 + i * itemMargin * AppData.getInstance().getSystemData().getScaleWidth() + xOffSet), 
						(int) (point.y - mItemBgHeight / 2 - AppData.getInstance().getSystemData().getScaleHeight() * 40), 
						(int) (point.x + (i + 1) * mItemBgWidth / 2 + i * itemMargin * AppData.getInstance().getSystemData().getScaleWidth() + xOffSet), 
						(int) (point.y + mItemBgHeight / 2 - AppData.getInstance().getSystemData().getScaleHeight() * 40));
				rewardView.layout(bgView.getLeft(), bgView.getTop(), bgView.getRight(), bgView.getBottom());
			}
		}
	}
	
	/**
	 * Ignored while balls spin. It highlights the tab, hides effects, empties reward icons and
	 * clears ball animations, which also drops the kept final rotation so balls return to zero,
	 * then shows balls 0..tab. With data present it updates free/paid texts, the price and the
	 * super board.
	 */
	private void changeTab(int targetTab) {
		if (mIsRotating) {
			return;
		}
		mCurrentTabIndex = targetTab;
		// A pending changeToTab2 overrides any requested tab once; the 20007 reply after a free
		// draw lands here and switches to the high tab.
		if (changeToTab2) {
			changeToTab2 = false;
			mCurrentTabIndex = 2;
			Log.d("LotteryDebug", "change to " + mCurrentTabIndex);
		}
		layoutReward();
		for (int i = 0; i < 3; i++) {
			View tab = findViewWithTag(TAG_TAB_BASE + i);
			if (i == mCurrentTabIndex) {
				tab.setBackgroundResource(R.drawable.lottery_tab_text_bg);
			} else {
				tab.setBackgroundResource(R.drawable.lottery_tab_text_bg2);
			}
			findViewWithTag(TAG_EFFECT_BASE + i).setVisibility(INVISIBLE);
			((ImageView) findViewWithTag(TAG_REWARD_ITEM_BASE + i)).setImageDrawable(null);
			ImageView ball = (ImageView) findViewWithTag(TAG_BALL_BASE + i);
			ball.clearAnimation();
			if (i > mCurrentTabIndex) {
				ball.setVisibility(INVISIBLE);
			} else {
				ball.setVisibility(VISIBLE);
			}
		}
		if (mSFSData != null) {
			if (!isFreeCountKnown && mSFSData.containsKey("free")) {
				freeCount = mSFSData.getInt("free");
				isFreeCountKnown = true;
			}
			TextView goldLabel = (TextView) findViewWithTag(TAG_COST_GOLD_LABEL);
			// The free state applies to the low tab only: the cost is hidden and the free texts
			// are shown while freeCount > 0.
			if (mCurrentTabIndex == INDEX_LOW && freeCount > 0) {
				goldLabel.setVisibility(INVISIBLE);
				findViewWithTag(TAG_GOLD_IMG).setVisibility(INVISIBLE);
				TextView freeText = (TextView) findViewWithTag(TAG_TAB_BASE);
				freeText.setText(R.string.lottery_free);
				lotteryBtn.setText(R.string.lottery_free_btn_label);
			} else {
				goldLabel.setVisibility(VISIBLE);
				findViewWithTag(TAG_GOLD_IMG).setVisibility(VISIBLE);
				TextView freeText = (TextView) findViewWithTag(TAG_TAB_BASE);
				freeText.setText(R.string.lottery_normal);
				lotteryBtn.setText(R.string.lottery_title);
			}
			switch (mCurrentTabIndex) {
			case 0:
				// A missing price key leaves the cost label empty instead of failing.
				goldLabel.setText(mSFSData.containsKey("low_price") ? String.valueOf(mSFSData.getInt("low_price")) : "");
				break;
			case 1:
				goldLabel.setText(mSFSData.containsKey("medium_price") ? String.valueOf(mSFSData.getInt("medium_price")) : "");
				break;
			case 2:
				goldLabel.setText(mSFSData.containsKey("high_price") ? String.valueOf(mSFSData.getInt("high_price")) : "");
				break;
			}
			refreshSuperLottery();
		}
	}
	
	/**
	 * Fills the side board for the current tab when the super lottery is on. Callers reach it only
	 * after mSFSData is set, which the high tab relies on when reading best_prize_type_high.
	 */
	private void refreshSuperLottery() {
		if (isSuperLottery) {
			View superLotteryLayout = findViewWithTag(TAG_SUPPER_LAYOUT);
			ImageView superImg = (ImageView) superLotteryLayout.findViewById(R.id.super_item);
			ImageView heroStar = (ImageView) superLotteryLayout.findViewById(R.id.hero_star_img);
			TextView itemTitle = (TextView) superLotteryLayout.findViewById(R.id.super_text);
			TextView itemDesc = (TextView) superLotteryLayout.findViewById(R.id.super_lottery_item_desc);
			switch (mCurrentTabIndex) {
			case INDEX_LOW:
				
				// With free draws left the low tab shows the free prize without stars; otherwise a
				// three-star hero.
				superImg.setImageResource(freeCount > 0 ? R.drawable.super_lottery_prize_free : R.drawable.bha6);
				if (freeCount > 0)
					heroStar.setVisibility(INVISIBLE);
				else
				{
					heroStar.setImageResource(R.drawable.star3);
					heroStar.setVisibility(VISIBLE);
				}
				
				itemTitle.setText(freeCount > 0 ? R.string.pack_type_CATAPULT : R.string.super_lottery_hero_3);
				itemDesc.setText(freeCount > 0 ? R.string.super_lottery_desc_free : R.string.super_lottery_desc_low);
				break;
			case 1:
				heroStar.setVisibility(VISIBLE);
				superImg.setImageResource(R.drawable.bha102);
				heroStar.setImageResource(R.drawable.star4);
				itemTitle.setText(R.string.super_lottery_hero_4);
				itemDesc.setText(R.string.super_lottery_desc_mid);
				break;
			case INDEX_ADVANCE:
				heroStar.setVisibility(VISIBLE);
				// The high tab shows the server-chosen best prize when present; types 129 and 130
				// share one title and description, other types get their name and description from
				// BagDataHelper.
				if (mSFSData.containsKey("best_prize_type_high")) {
					int superType = mSFSData.getInt("best_prize_type_high");
					setSuperImage(superImg, superType);
					heroStar.setImageResource(R.drawable.star5);
					if (superType==129||superType==130){
						itemTitle.setText(R.string.super_lottery_214_title);
						itemDesc.setText(R.string.super_lottery_214_desc);
					}else
					{
						itemTitle.setText(BagDataHelper.getPrizeItemName(superType));
						itemDesc.setText(BagDataHelper.getBagItemDesc(superType));
					}
					
					
				} else {
					superImg.setImageResource(R.drawable.bha106);
					heroStar.setImageResource(R.drawable.star5);
					itemTitle.setText(R.string.super_lottery_hero_5);
					itemDesc.setText(R.string.super_lottery_desc_mid);
				}
				break;
			}
		}
	}
	
	/**
	 * Same special-type mapping as refreshItems, except types 129 and 130 both use
	 * super_lottery_214 here.
	 */
	private void setSuperImage(ImageView superImg, int superType) {
		int superDrawable;
		if (superType == 96) {
			superDrawable = R.drawable.bha108;
		} else if (superType == 103) {
			superDrawable = R.drawable.bha109;
		} else if(superType==129||superType==130){
			superDrawable = R.drawable.super_lottery_214;
		}else {
			superDrawable = BagDataHelper.getBagItemDrawableId(superType);
		}
		superImg.setImageResource(superDrawable);
	}
	
	/**
	 * Measures children at fixed drawable sizes. The ints are passed raw as MeasureSpec values, so
	 * their mode bits are zero (UNSPECIFIED) and each child's own onMeasure decides its final
	 * size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		findViewWithTag(TAG_COLOR_BG).measure(mScreenWidth, mScreenHeight);
		findViewWithTag(TAG_BG_ROUND).measure(mRoundWidth, mRoundHeight);
		Drawable superBgDrawable = getContext().getResources().getDrawable(R.drawable.super_luckydraw_bg);
		findViewWithTag(TAG_SUPPER_LAYOUT).measure(superBgDrawable.getMinimumWidth(), superBgDrawable.getMinimumHeight());
		for (int i = 0; i < 3; i++) {
			ImageView effectImg = (ImageView) findViewWithTag(TAG_EFFECT_BASE + i);
			// getDrawable() is non-null here because the constructor set lottery_effect on every
			// effect image.
			effectImg.measure(effectImg.getDrawable().getMinimumWidth(), effectImg.getDrawable().getMinimumHeight());
		}
		for (int i = 0; i < ITEM_COUNT; i++) {
			findViewWithTag(TAG_ITEM_BASE + i).measure(mItemBgWidth, mItemBgHeight);
		}
		for (int i = 0; i < ITEM_COUNT; i++) {
			findViewWithTag(TAG_COUNT_TEXT_BASE + i).measure(mItemBgWidth * 2 / 3, mItemBgHeight * 2 / 3);
		}
		for (int i = 0; i < 3; i++) {
			findViewWithTag(TAG_REWARD_ITEM_BASE + i).measure(mItemBgWidth, mItemBgHeight);
			findViewWithTag(TAG_REWARD_ITEM_BG_BASE + i).measure(mItemBgWidth, mItemBgHeight);
		}
		View lotteryBtn = findViewWithTag(TAG_LOTTERY_BTN);
		Drawable commonBtnDrawable = getContext().getResources().getDrawable(R.drawable.ui_btn_red);
		lotteryBtn.measure(commonBtnDrawable.getMinimumWidth(), commonBtnDrawable.getMinimumHeight());
		((ImageView) findViewWithTag(TAG_GOLD_IMG)).measure(40, 40);
		findViewWithTag(TAG_COST_GOLD_LABEL).measure(80, 40);
		findViewWithTag(TAG_CLOSE_BTN).measure(40, 40);
		Drawable tabDrawable = getContext().getResources().getDrawable(R.drawable.lottery_tab_text_bg);
		for (int i = 0; i < 3; i++) {
			View tabText = findViewWithTag(TAG_TAB_BASE + i);
			tabText.measure(tabDrawable.getMinimumWidth(), tabDrawable.getMinimumHeight());
		}
	    // Pack and shop are both measured with the lottery_shop drawable's size.
	    Drawable packDrawable = getContext().getResources().getDrawable(R.drawable.lottery_shop);
	    findViewWithTag(TAG_PACK).measure(packDrawable.getMinimumWidth(), packDrawable.getMinimumHeight());
	    findViewWithTag(TAG_SHOP).measure(packDrawable.getMinimumWidth(), packDrawable.getMinimumHeight());
		for (int i = 0; i < 3; i++) {
			findViewWithTag(TAG_BALL_BASE + i).measure(mBallWidth, mBallHeight);
		}
	}
	
	/**
	 * Spins one ball per result entry (up to three); entry i is the slot index 0..15 that ball i
	 * lands on. The fast spin lasts ROTATE_TIME, then a decelerating spin of ROTATE_END_TIME stops
	 * on the slot and calls onLotterySuccess.
	 */
	private void startLottery(ISFSArray lotterResult) {
		if (mIsRotating)
			return;
		mIsRotating = true;
		((Button) findViewWithTag(TAG_LOTTERY_BTN)).setEnabled(false);
		for (int i = 0; i < 3; i++) {
			findViewWithTag(TAG_REWARD_ITEM_BASE + i).setVisibility(VISIBLE);
			final ImageView effectView = (ImageView) findViewWithTag(TAG_EFFECT_BASE + i);
			effectView.setVisibility(INVISIBLE);
			final ImageView ball = (ImageView) findViewWithTag(TAG_BALL_BASE + i);
			// Extra balls are hidden, e.g. one result hides balls 1 and 2.
			if (i > lotterResult.size() - 1) {
				ball.setVisibility(INVISIBLE);
			} else {
				ball.setVisibility(VISIBLE);
				// Ball 0 makes 15 turns, ball 1 10 and ball 2 5 in 4000 ms; whole turns end at 0
				// degrees, so the final spin starts with no visible jump.
				int count = (3 - i) * 5;
				RotateAnimation ani = new RotateAnimation(0, count * 360, Animation.RELATIVE_TO_SELF, 
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setRepeatCount(1);
				ani.setDuration(ROTATE_TIME);
				ball.startAnimation(ani);
				final int rewardIndex = i;
				final int rewardItemIndex = lotterResult.getInt(i);
				// Slot angle clockwise from the top: (index + 0.5) * 22.5, matching onLayout, e.g.
				// slot 0 at 11.25 and slot 5 at 123.75 degrees.
				final float finalyRad = (lotterResult.getInt(i) + 0.5f) * 360 / 16;
				// Adds +5, 0 and -5 degrees for balls 0, 1 and 2 so balls on the same slot fan
				// out; fillAfter keeps the ball pointing there.
				final RotateAnimation finalyAni = new RotateAnimation(0, finalyRad + (1 - i) * 5, 
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				finalyAni.setDuration(ROTATE_END_TIME);
				finalyAni.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
				finalyAni.setFillAfter(true);
				finalyAni.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						effectView.setVisibility(VISIBLE);
						Matrix matrix = new Matrix();
						// Rotates the highlight to the slot's starting edge (angle minus half of
						// 22.5), e.g. slot 5 gives 112.5 degrees, turning it around its own
						// centre.
						matrix.setRotate(finalyRad - 22.5f / 2, 
								effectView.getWidth() / 2, effectView.getHeight() / 2);
						effectView.setScaleType(ScaleType.MATRIX);
						effectView.setImageMatrix(matrix);
						onLotterySuccess(rewardIndex, rewardItemIndex);
					}
				});
				// Starting the final spin after ROTATE_TIME replaces the fast spin before its
				// repeat would begin.
				ball.postDelayed(new Runnable() {
					public void run() {
						ball.startAnimation(finalyAni);
					}
				}, ROTATE_TIME);
			}
		}
		// Unlocks after 4000 + 1000 + 500 = 5500 ms, when every final spin has ended.
		postDelayed(new Runnable() {
			public void run() {
				mIsRotating = false;
				((Button) findViewWithTag(TAG_LOTTERY_BTN)).setEnabled(true);
			}
		}, ROTATE_TIME + ROTATE_END_TIME + 500);
	}
	
	/**
	 * Plays the sound, copies slot rewardItemIndex's icon into reward slot rewardIndex and flashes
	 * its animated background; after 1200 ms it restores the background and starts the flight to
	 * the pack.
	 */
	private void onLotterySuccess(int rewardIndex, int rewardItemIndex) {
		GameMusic.getInstance().playLotter();
		final ImageView itemImg = (ImageView) findViewWithTag(TAG_ITEM_BASE + rewardItemIndex);
		final ItemView itembgView = (ItemView) findViewWithTag(TAG_REWARD_ITEM_BG_BASE + rewardIndex);
		final AnimationDrawable drawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.lottery_item_bg_effect);
		itembgView.setBackgroundDrawable(drawable);
		drawable.start();
		final ImageView rewardThumbImg = (ImageView) findViewWithTag(TAG_REWARD_ITEM_BASE + rewardIndex);
		// Reuses the slot's Drawable instance instead of loading the resource again.
		rewardThumbImg.setImageDrawable(itemImg.getDrawable());
		mHandler.postDelayed(new Runnable() {
			public void run() {
				playFallAni(rewardThumbImg);
				itembgView.setBackgroundResource(R.drawable.lottery_item_bg);
				drawable.stop();
			}
		}, 1200);
		// While changeToTab2 is pending, a board reload follows (requestDataAfterLottery is set
		// with it) and its changeTab refreshes the super board.
		if (!changeToTab2) {
			refreshSuperLottery();
		}
	}
	
	/**
	 * Creates a view for the given tab and adds it full-screen to the activity's window manager.
	 * The numeric type 1024 replaces TYPE_APPLICATION while the tutorial overlay is showing.
	 */
	public static void show(int tabIndex) {
		WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		param.height = WindowManager.LayoutParams.FILL_PARENT;
		param.width = WindowManager.LayoutParams.FILL_PARENT;
		if (NewbieAutomata.getInstance().isShowing()) {
			param.type = 1024;
		} else {
			param.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		}
		param.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// A transparent pixel format lets the game show through the half-transparent dimmer.
		param.format = PixelFormat.TRANSPARENT;
		LotteryView lotteryView = new LotteryView(GameContext.getActivityInstance(), tabIndex);
		wm.addView(lotteryView, param);
	}
	
	public static void show() {
		show(0);
	}
	
	/**
	 * Refused while balls spin. A failed removeView is logged, and the scene message 102, logic
	 * cleanup and QUIT tutorial event still run after it.
	 */
	public void dismiss() {
		if (mIsRotating)
			return;
		try {
			WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", "Disimss");
		} catch (Exception e) {
			Log.e(LotteryView.class.getSimpleName(), e.toString());
		}
		Message msg = new Message();
		msg.what = 102;
		GameScene.getInstance().getCurrentScene().sendMessage(msg);
		mLogic.removeEvent();
		NewbieAutomata.getInstance().consumeActionAndTriggerNext("QUIT");
	}

	/**
	 * When no tutorial is showing, a key event of any kind tries to close the view; the event is
	 * still passed on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!NewbieAutomata.getInstance().isShowing()) {
			dismiss();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * On ACTION_UP outside the wheel's rectangle, widened to the super board's right edge when it
	 * is shown and width > 480, the view closes. Touches consumed by clickable children do not
	 * reach here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View bgRound = findViewWithTag(TAG_BG_ROUND);
		int rightLine = bgRound.getRight();
		if (isSuperLottery) {
			if (AppData.getInstance().getSystemData().getScreenWidth() > 480) {
				rightLine = findViewWithTag(TAG_SUPPER_LAYOUT).getRight();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX() > bgRound.getLeft() && event.getX() < rightLine 
					&& event.getY() > bgRound.getTop() && event.getY() < bgRound.getBottom() ) {
				return super.onTouchEvent(event);
			} else {
				dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Dispatches clicks by Integer tag and ignores views without one. Tabs switch and reload
	 * slots; pack opens the bag then closes; shop closes then opens the shop; close button closes.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() == null)
			return;
		if (!(v.getTag() instanceof Integer))
			return;
		int tag = (Integer) v.getTag();
		if (tag >= TAG_TAB_BASE && tag <= TAG_TAB_BASE + 2) {
			changeTab(tag - TAG_TAB_BASE);
			refreshItems();
		} else if (tag == TAG_PACK) {
            BagDialog bagDialog = new BagDialog(this.getContext());
    		bagDialog.show();
    		dismiss();
    		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", "Bag");
        } else if (tag == TAG_SHOP) {
        	dismiss();
    		ShopDialog vCardDialog = new ShopDialog(this.getContext());
    		vCardDialog.setCaller("FromLottery");
    		vCardDialog.show();
    		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", "Shop");
        } else if (tag == TAG_LOTTERY_BTN && !mIsRotating) {
        	NewbieAutomata.getInstance().consumeActionAndTriggerNext("START_DO_LOTTER");
        	String key;
        	switch (mCurrentTabIndex) {
    		case INDEX_LOW:
    			key = "low_price";
    			break;
    		case 1:
    			key = "medium_price";
    			break;
    		case INDEX_ADVANCE:
    			key = "high_price";
    			break;
    		default:
    			key = "low_price";
    			break;
    		}
    		if (mSFSData != null) {
    			int price = 0;
    			if (mSFSData.containsKey(key)) {
    				price = mSFSData.getInt(key);
    				if (mCurrentTabIndex == INDEX_LOW && freeCount > 0) {
    					price = 0;
    				}
    			}
    			
    			// Shortfall = price - gold, e.g. price 200 with 150 gold gives 50, and the
    			// lack-coin dialog is shown instead of drawing.
    			int lackCoinNum = price - AppData.getInstance().getCityInfo().getGold();
    			if (lackCoinNum > 0) {
    				DialogUtil.showLackCoinDialog(lackCoinNum, "Lottery");
    				return;
    			}

    			// price is 0 for a free low draw or a missing key; with the free noon flag set it
    			// requests a low draw with 1 as its second argument, otherwise tab + 1 with 0.
    			if (price == 0 && AppData.getInstance().getCityInfo().hasFreeNoonDraw()) {
    				mLogic.csStartNewLottery(INDEX_LOW + 1, 1);
				} else {
					mLogic.csStartNewLottery(mCurrentTabIndex + 1, 0);
				}

    		}
        } else if (tag == TAG_CLOSE_BTN) {
        	CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", "ClickCloseBtn");
        	dismiss();
        }
	}
	
	/**
	 * Receives LotteryLogic's replies; created with no Looper argument, it runs on the thread that
	 * constructed the view.
	 */
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 20007 carries the board. It is applied through changeTab with the current tab, which
			// also picks up a pending forced switch to tab 2, and the analytics event logs when
			// that tab is not low.
			if (msg.what == 20007) {
				if (msg.obj != null && (msg.obj instanceof ISFSObject)) {
					mSFSData = (ISFSObject) msg.obj;
					if (mCurrentTabIndex != LotteryView.INDEX_LOW) {
						CloudAnalysisUitl.trackClickEvent("UI_CityView", "Draw", "Error", "DifferentIndex");
					}
					changeTab(mCurrentTabIndex);
					refreshItems();
				}
			} else if (msg.what == 20008) {
				int price = 0;
				String key;
				switch (mCurrentTabIndex) {
					case LotteryView.INDEX_LOW:
						key = "low_price";
						break;
					case 1:
						key = "medium_price";
						break;
					case LotteryView.INDEX_ADVANCE:
						key = "high_price";
						break;
					default:
						key = "low_price";
						break;
				}
				if (mSFSData != null) {
					if (mSFSData.containsKey(key)) {
						price = mSFSData.getInt(key);
						// Free low draw: schedules a board reload, queues the high-tab switch when
						// gold > 400, clears the noon flag and uses one free draw. Reaching zero
						// clears the city's free flag, refreshes the main city view and restores
						// the paid texts.
						if (mCurrentTabIndex == LotteryView.INDEX_LOW && freeCount > 0) {
							requestDataAfterLottery = true;
							if (AppData.getInstance().getCityInfo().getGold() > 400) {
								changeToTab2 = true;
							}
							AppData.getInstance().getCityInfo().setFreeNoonDraw(false);
							freeCount--;
							if (freeCount <= 0) {
								AppData.getInstance().getCityInfo().setLotteryFree(false);
								if (GameScene.getInstance().getCurrentScene() instanceof MainScene) {
									((MainScene) GameScene.getInstance().getCurrentScene()).refreshMainCityView();
								}
								TextView freeText = (TextView) findViewWithTag(TAG_TAB_BASE);
								freeText.setText(R.string.lottery_normal);
								findViewWithTag(TAG_GOLD_IMG).setVisibility(VISIBLE);
								findViewWithTag(TAG_COST_GOLD_LABEL).setVisibility(VISIBLE);
								lotteryBtn.setText(R.string.lottery_title);
							}
						} else {
							requestDataAfterLottery = false;
							AppData.getInstance().getCityInfo().decreaseGold(price);
							
						}
					}
					ISFSArray lotterResult = (ISFSArray) msg.obj;
					if (lotterResult.size() == 0) {
						Log.e("LotteryView", "Lottery result is empty");
						return;
					}
					startLottery(lotterResult);
				}
			}
		}
	}
	
	/**
	 * Moves the reward icon from its slot to the pack icon's screen position over 700 ms,
	 * accelerating. At the end it hides and empties the slot, reloads the board if flagged, and
	 * closes the view in forced-newbie mode at state 28_DOING_LOTTERY.
	 */
	private void playFallAni(final ImageView view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int[] packLocation = new int[2];
		findViewWithTag(TAG_PACK).getLocationOnScreen(packLocation);
		TranslateAnimation ani = new TranslateAnimation(0, packLocation[0] - location[0], 
				0, packLocation[1] - location[1]);
		ani.setDuration(700);
		ani.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
		view.startAnimation(ani);
		ani.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(INVISIBLE);
				view.setImageDrawable(null);
				if (requestDataAfterLottery) {
					mLogic.csOpenNewLottery();
				}
				// This runs about 4000 + 1000 + 1200 + 700 = 6900 ms after the draw, after
				// mIsRotating was cleared at 5500 ms, so dismiss is not refused and its QUIT
				// advances the tutorial.
				if (CommonUtil.isForceNewBie()
		        		&& NewbieAutomata.getInstance().isState("NB_TOWER", "28_DOING_LOTTERY")) {
		        	LotteryView.this.dismiss();
		        }
			}
		});
	}
	
	/**
	 * Background view holding one ImageView centred in it; measured as a square of the slot
	 * background width.
	 */
	private class ItemView extends ViewGroup {
		private int mIndex;
		private int mRes;

		public ItemView(Context context, int bgRes) {
			super(context);
			// Only positive resource ids are applied, so 0 leaves no background.
			if (bgRes > 0)
				setBackgroundResource(bgRes);
			ImageView image = new ImageView(context);
			addView(image);
		}
		
		public void setIndex(int index) {
			this.mIndex = index;
		}
		
		/**
		 * Stores the id for getImageRes; a positive id sets the image and any other value clears
		 * it.
		 */
		public void setImage(int res) {
			mRes = res;
			if (getChildCount() > 0) {
				ImageView image = (ImageView) getChildAt(0);
				if (res > 0) {
					image.setImageResource(res);
				} else {
					image.setImageDrawable(null);
				}
			}
		}
		
		public int getImageRes() {
			return mRes;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// Centres the child, e.g. a 60 px child in a 100 px box spans 20..80.
				child.layout((getWidth() - child.getMeasuredWidth()) / 2, (getHeight() - child.getMeasuredHeight()) / 2, 
						(getWidth() + child.getMeasuredWidth()) / 2, (getHeight() + child.getMeasuredHeight()) / 2);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Both dimensions use mItemBgWidth, so the box is square. The child is measured only
			// when it has a drawable; otherwise it keeps its previous measured size, initially
			// zero.
			setMeasuredDimension(mItemBgWidth, mItemBgWidth);
			if (getChildCount() > 0) {
				ImageView childView = (ImageView) getChildAt(0);
				if (childView.getDrawable() != null) {
					childView.measure(mItemBgWidth, mItemBgWidth);
				}
			}
		}
	}
}
