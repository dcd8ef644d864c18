/*
 * Builds the scrollable, zoomable main city screen. It is a ViewGroup that places building views,
 * name labels, resource gather bubbles, a lottery countdown tip, clouds and a bird over a
 * full-width background. Positions come from "x,y" string resources in an 800x480 reference space,
 * scaled to the screen by ratioX/ratioY and then by the pinch factor mGestureScale during measure
 * and layout. Tapping a building waits for GameDataObserver to load its data and then opens that
 * building's dialog in the shared mDialog field. NotificationCenter messages are bound by name to
 * public methods here for tick start and finish, harvest results, the resource decrease buff and
 * city hall upgrades. The host must call removeNotification and removeAllTimers to detach those
 * observers and stop the countdowns.
 */
package com.lorvorix.empire.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.arena.ArenaDialog;
import com.lorvorix.empire.common.dialog.buildings.BarracksV3Dialog;
import com.lorvorix.empire.common.dialog.buildings.CityHallDialog;
import com.lorvorix.empire.common.dialog.buildings.CroplandsDialog;
import com.lorvorix.empire.common.dialog.buildings.IronminesDialog;
import com.lorvorix.empire.common.dialog.buildings.MarketDialog;
import com.lorvorix.empire.common.dialog.buildings.PVETowerDialog;
import com.lorvorix.empire.common.dialog.buildings.ScienceDialog;
import com.lorvorix.empire.common.dialog.buildings.StoneminesDialog;
import com.lorvorix.empire.common.dialog.buildings.WallsDialog;
import com.lorvorix.empire.common.dialog.buildings.WarehouseDialog;
import com.lorvorix.empire.common.dialog.buildings.WoodFieldDialog;
import com.lorvorix.empire.common.dialog.tools.LotteryBlackBoxDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.AnimationUtil;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GameDataObserver;
import com.lorvorix.empire.data.UpgradeData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * 主城界面
 */
public class MainCityView extends ViewGroup implements
		ViewTreeObserver.OnGlobalLayoutListener, IScrollLayoutInterface {

	private static final String TAG = "MainCityView";
	/**
	 * Reference design width; every position string is written in an 800x480 space and multiplied
	 * by ratioX = screenWidth / 800 (for example 1280 / 800 = 1.6).
	 */
	private static final int REF_WIDTH = 800;
	/**
	 * Reference design height; ratioY = screenHeight / 480, so on a 720 px tall screen a reference
	 * y of 300 becomes 450.
	 */
	private static final int REF_HEIGHT = 480;
	private static final int TAG_LABEL = 100;

	private ImageView cloud;
	private ImageView bird;

	/**
	 * Each building view is created once in initMainCityViewA. findBuildView maps server tick
	 * types back to these fields so that tick notifications can start or stop their build
	 * animations.
	 */
	private BuildingView cityHall;
	private BuildingView wood;
	private BarrackBuildingView barracks;
	private BuildingView stone;
	private BuildingView iron;
	private BuildingView crop;
	private BuildingView warehouse;
	private LotteryBuildingView lottery;
	private BuildingView market;
	private BuildingView walls;
	private TechBuildingView tech;
	private BuildingView tower;
	private BuildingView arena;

	/**
	 * Frame animation currently shown by the bird; performBirds stops the running one before
	 * replacing it.
	 */
	private AnimationDrawable birdSelfAni;
	private int birdH;
	private int birdW;
	private Dialog mDialog;
	/**
	 * City hall level put into the market lock message through the open_market_cond_tip format
	 * argument.
	 */
	private static final int TRIGGER_MARKET = 5;

	/**
	 * Pinch zoom factor applied to every position and size in measure and layout; setScale accepts
	 * only values from 1 to 1.5, while onZoom stores whatever it is given and requests a new
	 * layout.
	 */
	private float mGestureScale = 1;
	/**
	 * Ratio of screen width to background image width, set by calculateBuildScale; building
	 * constructors read it, so the background must be loaded before any BuildingView is created,
	 * otherwise it stays 1.
	 */
	private float mBuildScale = 1;

	private int screenWidth;
	private int screenHeight;

	SoldierView soldier;

	/**
	 * Screen-to-reference ratios computed once in the constructor; they convert resource
	 * coordinates and fixed pixel offsets for gather bubbles and pop-ups.
	 */
	private float ratioX;
	private float ratioY;
	/**
	 * Floating tip over the lottery building; its text shows the countdown driven by lotteryTicker
	 * until the next free draw.
	 */
	private View lotteryTipView;
	private CountDownTimer lotteryTicker;

	/**
	 * The three drifting cloud views with the drawable sizes recorded in performClouds; onLayout
	 * parks each cloud just above and left of the origin so that its translate animation carries
	 * it across.
	 */
	private ImageView[] clouds = new ImageView[3];
	private int[] cloudHeights = new int[3];
	private int[] cloudWidths = new int[3];

	/**
	 * Tappable "collect" bubbles for the four resource buildings; addCustomViews gives them ids 1
	 * to 4, which gatherListener and onMeasure rely on.
	 */
	private View woodGatherView;
	private View stoneGatherView;
	private View ironGatherView;
	private View cropGatherView;

	/**
	 * Maps each building name string to the string resource holding its label position;
	 * addLabelView walks it, so the HashMap's iteration order decides the order in which labels
	 * are added.
	 */
	private static Map<Integer, Integer> sLabelPositionMap = new HashMap<Integer, Integer>();// 标签位置对应
	private static Map<Integer, Integer> sUnusedLabelMap = new HashMap<Integer, Integer>();
	/**
	 * Label views kept per resource type; addLabelView assigns them while building the labels.
	 */
	private View mLabelWood;
	private View mLabelStone;
	private View mLabelIron;
	private View mLabelCrop;

	/**
	 * One countdown per resource that fires when the next half-hour harvest period is due; each
	 * update method cancels the previous timer before it creates a new one.
	 */
	private CountDownTimer woodTimer;
	private CountDownTimer stoneTimer;
	private CountDownTimer ironTimer;
	private CountDownTimer cropTimer;

	/**
	 * Gather positions; each is replaced with the tapped bubble's top-left corner only when it
	 * already holds a value.
	 */
	private Point woodPos;
	private Point stonePos;
	private Point ironPos;
	private Point cropPos;

	private Context mContext;

	/**
	 * Floating "+amount" views played after a harvest; ids 4096 to 4099 let
	 * afterGatherPopUpMoveEnd hide the right one when the rise animation ends.
	 */
	private View aniWoodView;
	private View aniStoneView;
	private View aniIronView;
	private View aniCropView;

	/**
	 * Handles taps on the four gather bubbles by their view id: 1 wood, 2 stone, 3 iron, 4 crop.
	 * It sends the same number to csGetResByHand and logs how long the bubble had been visible.
	 */
	private View.OnClickListener gatherListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 1:// 木头
				if (woodPos != null) {
					woodPos = new Point(v.getLeft(), v.getTop());
				}
				TickManager.getInstance().getGameDataLogic()
						.csGetResByHand(1);
				// Elapsed time since updateResGatherView first showed this bubble; the static
				// start time is 0 until then, so an early tap gives the full current time in
				// milliseconds and falls into the "more" bucket.
				long time1 = System.currentTimeMillis() - woodGatherViewFirstTime;
				logByTime("Wood", time1);
				break;
			case 2:// 石头
				if (stonePos != null) {
					stonePos = new Point(v.getLeft(), v.getTop());
				}
				TickManager.getInstance().getGameDataLogic()
						.csGetResByHand(2);
				long time2 = System.currentTimeMillis() - stoneGatherViewFirstTime;
				logByTime("Stone", time2);
				break;
			case 3:// 铁
				if (ironPos != null) {
					ironPos = new Point(v.getLeft(), v.getTop());
				}
				TickManager.getInstance().getGameDataLogic()
						.csGetResByHand(3);
				long time3 = System.currentTimeMillis() - ironGatherViewFirstTime;
				logByTime("Iron", time3);
				break;
			case 4:// 粮食
				if (cropPos != null) {
					cropPos = new Point(v.getLeft(), v.getTop());
				}
				TickManager.getInstance().getGameDataLogic()
						.csGetResByHand(4);
				long time4 = System.currentTimeMillis() - cropGatherViewFirstTime;
				logByTime("Crop", time4);
				break;

			default:
				break;
			}

		}

	};
	private boolean dontPerformBirdsAgain = false;
	/**
	 * Set by hideResourceInfo and cleared by showResourceInfo; while true, refreshResourceInfo
	 * does not rebuild the bubbles or restart the harvest timers.
	 */
	private boolean gatherViewShouldHide = false;
	static {
		// Fills the label table once per class load; every building that should carry a floating
		// name label needs an entry here.
		sLabelPositionMap.put(R.string.city_hall_text,
				R.string.position_cityhall_label_a);
		sLabelPositionMap.put(R.string.wood_field_text,
				R.string.position_wood_label_a);
		sLabelPositionMap.put(R.string.stone_mines_text,
				R.string.position_stone_label_a);
		sLabelPositionMap.put(R.string.iron_mines_text,
				R.string.position_iron_label_a);
		sLabelPositionMap.put(R.string.corn_text,
				R.string.position_crop_label_a);
		sLabelPositionMap.put(R.string.barracks_text,
				R.string.position_barracks_label_a);
		sLabelPositionMap.put(R.string.warehouse_text,
				R.string.position_warehouse_label_a);
		sLabelPositionMap.put(R.string.lottery_title,
				R.string.position_lottery_label_a);
		sLabelPositionMap.put(R.string.building_tower,
				R.string.position_tower_label_a);
		sLabelPositionMap.put(R.string.market_text,
				R.string.position_market_label_a);
		sLabelPositionMap.put(R.string.walls_text,
				R.string.position_wall_label_a);
		sLabelPositionMap.put(R.string.arena_text,
				R.string.position_arena_label_a);
		sLabelPositionMap.put(R.string.science_text,
				R.string.position_tech_label_a);
	}

	// 本地负责建筑特殊效果动画的部分，有新建筑时请添加
	private class BarrackBuildingView extends BuildingView {

		/**
		 * Two copies of the training animation overlap to the left of the barracks image; they run
		 * for barracks tick types other than 17, while type 17 uses the inherited hammer effect.
		 */
		private ImageView effectImageA;
		private ImageView effectImageB;
		private int animWidth;
		private int animHeight;

		/**
		 * Builds both effect images at mBuildScale and sizes the extra left and bottom strip from
		 * the first training frame. It also puts a barracks dialog listener directly on
		 * mBuildImage, because BuildingView.onClick does nothing for barrack_origin.
		 */
		public BarrackBuildingView(Context context, int imageResource,
				int stringResource, int[] typeArray) {
			super(context, imageResource, stringResource, typeArray);
			effectImageA = new ImageView(getContext());
			Matrix matrix = new Matrix();
			matrix.setScale(mBuildScale, mBuildScale);
			effectImageA.setScaleType(ImageView.ScaleType.MATRIX);
			effectImageA.setImageMatrix(matrix);
			effectImageA.setImageResource(R.drawable.ani_trainning);
			effectImageA.setVisibility(View.INVISIBLE);
			addView(effectImageA);

			effectImageB = new ImageView(getContext());
			Matrix matrix2 = new Matrix();
			matrix2.setScale(mBuildScale, mBuildScale);
			effectImageB.setScaleType(ImageView.ScaleType.MATRIX);
			effectImageB.setImageMatrix(matrix2);
			effectImageB.setImageResource(R.drawable.ani_trainning);
			effectImageB.setVisibility(View.INVISIBLE);
			addView(effectImageB);

			Drawable d = context.getResources().getDrawable(
					R.drawable.trainning_1);
			animWidth = (int) (d.getMinimumWidth() * mBuildScale);
			animHeight = (int) (d.getMinimumHeight() * mBuildScale);

			mBuildImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Barrack");
					GameMusic.getInstance().playSfxBarrack();
					GameDataObserver.getInstance().observerData(
							"barrack_center",
							new GameDataObserver.DataLoadObserver() {
								@Override
								public void onFinishLoaded() {
									mDialog = new BarracksV3Dialog(mContext);
									mDialog.show();
									CommonUtil.tryAddUnClickableMask();
								}
							});

				}
			});

			// The superclass constructor already ran this check, but effectImageA was still null
			// then, so this override skipped the training effect; repeating the check here starts
			// it now that the images exist.
			int type = getUpgradeType();
			if (type > 0) {
				startBuildOnUiThread(type);
			}
		}

		@Override
		public void startBuildOnUiThread(int type) {
			// Type 17 shows the hammer and upgrade image; any other type routed here (100 to 103,
			// or 32 to 39 through findBuildView) plays both training animations after a 500 ms
			// delay on the UI thread.
			if (type == 17) {
				super.startBuildOnUiThread(type);
			} else {
				if (effectImageA != null) {
					GameContext.getActivityInstance().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
									effectImageA.postDelayed(new Runnable() {
										@Override
										public void run() {
											effectImageA
													.setVisibility(View.VISIBLE);
											effectImageB
													.setVisibility(View.VISIBLE);
											AnimationDrawable animA = (AnimationDrawable) effectImageA
													.getDrawable();

											AnimationDrawable animB = (AnimationDrawable) effectImageB
													.getDrawable();

											animA.start();

											animB.start();
										}
									}, 500);

								}
							});
				}
			}
		}

		@Override
		public void finishBuildOnUiThread(int type) {
			// Unlike the superclass version, the training branch changes visibility directly
			// instead of posting to the UI thread, so the caller must already be on it.
			if (type == 17) {
				super.finishBuildOnUiThread(type);
			} else {
				if (effectImageA != null) {
					effectImageA.setVisibility(View.INVISIBLE);
					effectImageB.setVisibility(View.INVISIBLE);

					AnimationDrawable animA = (AnimationDrawable) effectImageA
							.getDrawable();
					AnimationDrawable animB = (AnimationDrawable) effectImageB
							.getDrawable();
					animA.stop();
					animB.stop();
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * The barracks image is pushed right by animWidth so that the effects fit in the left
		 * strip. For example, with animWidth 100 and animHeight 80, effect A spans (78,8) to
		 * (178,88) and effect B spans (93,14) to (193,94).
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// 布局特效
			effectImageA.layout((int) (animWidth * 0.78),
					(int) (animHeight * 0.1), (int) (animWidth * 1.78),
					(int) (animHeight * 1.1));
			effectImageB.layout((int) (animWidth * 0.93),
					(int) (animHeight * 0.18), (int) (animWidth * 1.93),
					(int) (animHeight * 1.18));

			mBuildImage.layout(animWidth, 0, animWidth + width, height);

			mHammer.layout((int) (getMeasuredWidth() * 0.2f) + animWidth, 0,
					(int) (mHammer.getMeasuredWidth() * mGestureScale)
							+ (int) (getMeasuredWidth() * 0.2f) + animWidth,
					(int) (mHammer.getMeasuredHeight() * mGestureScale));
		}

		/**
		 * The bounds extend animWidth to the left and animHeight downward beyond the centred
		 * building rectangle; they cover the shifted image in onLayout and the effect strip beside
		 * it.
		 */
		@Override
		public void layoutSelf() {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			layout((int) (mPoint.x * mGestureScale) - width / 2 - animWidth,
					(int) (mPoint.y * mGestureScale) - height / 2,
					(int) (mPoint.x * mGestureScale) + width / 2,
					(int) (mPoint.y * mGestureScale) + height / 2 + animHeight);
		}

	}

	private class BuildingView extends ViewGroup implements OnClickListener {
		/**
		 * Shows the building art, or the build_upgrade art during an upgrade; subclasses lay it
		 * out and may attach their own click listener.
		 */
		protected ImageView mBuildImage;
		private ImageView mBuildEffect;
		protected ImageView mHammer;
		private int mBuildWidth;
		private int mBuildHeight;
		/**
		 * Centre of the building in screen pixels at zoom 1, read from a position resource by
		 * configPosition.
		 */
		protected Point mPoint;

		private boolean isUpgrading = false;
		private float mUpgradeImageScale = 1;
		private float mEffectImageScale = 1;
		private float mHammerScale = 1;
		private int imageResId;
		/**
		 * The name string resource doubles as the building's identity: MainCityView.onLayout uses
		 * it to find the matching gather bubble and buff marker.
		 */
		public int getLabelResId() {
			return mLabelResId;
		}

		private int mLabelResId = 0;
		private boolean grayed = false;
		private ColorStateList oldNameColor = null;
		private int[] mTypeArray = null;

		/**
		 * Sizes the view from the image drawable scaled by mBuildScale. An imageResource of 0
		 * (used for the walls) leaves the image empty and makes the view a square of 120 times the
		 * screen ratio, so only its tap area matters.
		 */
		public BuildingView(Context context, int imageResource,
				int stringResource, int[] typeArray) {
			super(context);
			mLabelResId = stringResource;
			mBuildImage = new ImageView(context);
			addView(mBuildImage);

			if (imageResource != 0) {
				Drawable upgradeDrawable = context.getResources().getDrawable(
						R.drawable.build_upgrade);
				Drawable bgDrawable = context.getResources().getDrawable(
						imageResource);
				mBuildWidth = (int) (bgDrawable.getMinimumWidth() * mBuildScale);
				mBuildHeight = (int) (bgDrawable.getMinimumHeight() * mBuildScale);
				mUpgradeImageScale = (float) (mBuildWidth)
						/ (float) upgradeDrawable.getMinimumHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(mBuildScale, mBuildScale);
				mBuildImage.setImageMatrix(matrix);
				mBuildImage.setScaleType(ImageView.ScaleType.MATRIX);
				mBuildImage.setImageResource(imageResource);
				cleanEffects();
			} else {
				mBuildWidth = (int) (AppData.getInstance().getSystemData()
						.getScreenRatio() * 120);
				mBuildHeight = (int) (AppData.getInstance().getSystemData()
						.getScreenRatio() * 120);
			}
			this.imageResId = imageResource;
			setOnClickListener(this);
			mTypeArray = typeArray;
			// Runs last because it reads imageResId and mTypeArray, and it may start the build
			// animation if a matching tick already exists.
			initHammerAndEffect();
		}



		/**
		 * Returns the first entry of mTypeArray for which TickManager reports a running tick, or
		 * -1 when none runs or the array is null. For example, wood {5,6,7,8} with ticks 7 and 8
		 * running returns 7.
		 */
		public int getUpgradeType() {
			int result = -1;
			if (mTypeArray != null) {
				int length = mTypeArray.length;
				for (int index = 0; index < length; index++) {
					if (TickManager.getInstance().isExistTick(
							mTypeArray[index])) {
						return mTypeArray[index];
					}
				}
				return result;
			}
			return result;
		}

		/**
		 * The hammer is full size over the city hall and 0.6 size elsewhere, multiplied by
		 * mBuildScale; with mBuildScale 1.5, a normal building gets 0.9.
		 */
		private void initHammerAndEffect() {
			AnimationDrawable drawable1 = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.ani_hammer);

			mHammer = new ImageView(getContext());
			if (imageResId == R.drawable.cityhall_origin) {
				mHammerScale = 1;
			} else {
				mHammerScale = 0.6f;

			}
			mHammerScale = mHammerScale * mBuildScale;
			Matrix matrix = new Matrix();
			matrix.setScale(mHammerScale, mHammerScale);
			mHammer.setScaleType(ImageView.ScaleType.MATRIX);
			mHammer.setImageMatrix(matrix);

			mHammer.setVisibility(View.INVISIBLE);
			mHammer.setImageDrawable(drawable1);
			addView(mHammer);

			int type = getUpgradeType();
			if (type > 0) {
				startBuildOnUiThread(type);
			}

		}

		/**
		 * Runs only when the building animation setting is on. It swaps in the upgrade image,
		 * scaled so its width matches mBuildWidth (200 / 160 gives 1.25), shows the hammer, and
		 * starts its frames 500 ms later.
		 */
		public void startBuildOnUiThread(int type) {
			if (AccountStorage.getInstance().getBuildingAniShow()) {
				GameContext.getActivityInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mBuildImage.setImageResource(R.drawable.build_upgrade);
						Matrix matrix = new Matrix();
						Drawable buildDrawable = getContext().getResources()
								.getDrawable(R.drawable.build_upgrade);
						float scale = (float) (mBuildWidth)
								/ (float) buildDrawable.getMinimumWidth();
						matrix.setScale(scale, scale);
						mBuildImage.setImageMatrix(matrix);

						mHammer.setVisibility(View.VISIBLE);
						mHammer.postDelayed(new Runnable() {
							@Override
							public void run() {
								AnimationDrawable drawable = (AnimationDrawable) mHammer
										.getDrawable();
								drawable.start();
								Log.d("devone", "hammer start");
							}
						}, 500);
					}
				});
			}

		}

		/**
		 * Restores the original art and stops the hammer whether or not the animation setting is
		 * on, so finishing is harmless even if starting was skipped.
		 */
		public void finishBuildOnUiThread(int type) {
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBuildImage.setImageResource(imageResId);
					Matrix matrix = new Matrix();
					matrix.setScale(mBuildScale, mBuildScale);
					mBuildImage.setImageMatrix(matrix);

					mHammer.setVisibility(View.INVISIBLE);
					AnimationDrawable drawable = (AnimationDrawable) mHammer
							.getDrawable();
					drawable.stop();
				}
			});

		}

		/**
		 * Must be called before the first measure or layout pass, because layoutSelf, getPosition
		 * and getDisplayRect dereference mPoint; a malformed position string leaves it null.
		 */
		public void configPosition(int posResId) {
			mPoint = getPointFromStringRes(posResId);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The building reports its fixed mBuildWidth x mBuildHeight regardless of the parent's
			// specs; zoom is applied later in layoutSelf by moving the centre, not by resizing.
			Drawable hammer1Drawable = getResources().getDrawable(
					R.drawable.ani_hammer);
			mHammer.measure((int) (hammer1Drawable.getMinimumWidth()
					* mBuildScale * mHammerScale),
					(int) (hammer1Drawable.getMinimumHeight() * mBuildScale * mHammerScale));
			setMeasuredDimension(mBuildWidth, mBuildHeight);
			mBuildImage.measure(mBuildWidth, mBuildHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The image fills the view, and the hammer hangs from the top edge starting at 20% of
			// the width, with its size multiplied by the current zoom.
			mBuildImage.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
			mHammer.layout((int) (getMeasuredWidth() * 0.2f), 0,
					(int) (mHammer.getMeasuredWidth() * mGestureScale)
							+ (int) (getMeasuredWidth() * 0.2f),
					(int) (mHammer.getMeasuredHeight() * mGestureScale));
		}

		/**
		 * Centres the view on mPoint scaled by zoom. For example, with mPoint (400,300), zoom 1.2
		 * and a size of 200x100, the bounds become (380,310) to (580,410).
		 */
		public void layoutSelf() {
			if (imageResId == R.drawable.cityhall_origin) {
				Log.d("devtwo-test", "cityhall layoutSelf");
			}
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			layout((int) (mPoint.x * mGestureScale) - width / 2,
					(int) (mPoint.y * mGestureScale) - height / 2,
					(int) (mPoint.x * mGestureScale) + width / 2,
					(int) (mPoint.y * mGestureScale) + height / 2);
		}

		public Point getPosition() {
			return mPoint;
		}

		/**
		 * Returns the tap area used by the newbie guide, in unzoomed coordinates. The bottom is
		 * clipped at the toolbar top when the building straddles it. The tower keeps the middle
		 * 5/6 of its width and loses a tenth of its height at the bottom; the city hall loses a
		 * sixth on each side and a ninth at the bottom.
		 */
		public Rect getDisplayRect() {
			Rect r = new Rect();

			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// 最下面各个菜单的高度
			Drawable menuBgDrawable = mContext.getResources().getDrawable(
					R.drawable.toolbar_body_bg);
			int menuTop = AppData.getInstance().getSystemData()
					.getScreenHeight() - menuBgDrawable.getMinimumHeight();

			r.left = mPoint.x - width / 2;
			r.top = mPoint.y - height / 2;
			r.right = mPoint.x + width / 2;
			r.bottom = mPoint.y + height / 2;

			// 上面截菜单大小
			if (r.bottom > menuTop && r.top < menuTop) {
				r.bottom = menuTop;
			}

			// Example for the tower at (300,200), 120x100, away from the toolbar: left 240+10=250,
			// right 250+100=350, bottom 250-10=240.
			if (imageResId == R.drawable.tower_origin) {
				r.left += width / 12;
				r.right = r.left + width * 5 / 6;

				r.bottom -= height / 10;
			} else if (imageResId == R.drawable.cityhall_origin) {
				r.left = r.left + width / 6;
				r.right = r.right - width / 6;

				r.bottom -= height / 9;
			}
			return r;
		}

		@Override
		public void onClick(View v) {
			// During a guided newbie task the tap is redirected to the building that the task
			// points at, so any building tapped then opens the guided dialog instead of its own.
			int backgroundId = imageResId;

			if (CommonUtil.isAbNewbieDoingTask(6005)) {
				backgroundId = R.drawable.cityhall_origin;
			} else if (CommonUtil
					.isAbNewbieDoingTask(6003)) {
				backgroundId = R.drawable.warehouse_origin;
			} else if (CommonUtil
					.isAbNewbieDoingTask(6004)) {
				backgroundId = R.drawable.crop_origin;
			} else if (CommonUtil
					.isAbNewbieDoingTask(8000)) {
				backgroundId = R.drawable.tower_origin;
			} else if (CommonUtil
					.isAbNewbieDoingTask(8001)) {
				backgroundId = R.drawable.barrack_origin;
			}

			// mDialog belongs to MainCityView and is shared by every building, so while any
			// building dialog is showing, taps on all buildings are ignored.
			if (mDialog == null || !mDialog.isShowing()) {
				if (backgroundId == R.drawable.cityhall_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Hall");
					GameMusic.getInstance().playSfxCity();
					GameDataObserver.getInstance().observerData(
							"main_building",
							new GameDataObserver.DataLoadObserver() {
								@Override
								public void onFinishLoaded() {
									mDialog = new CityHallDialog(mContext);
									mDialog.show();
									CommonUtil.tryAddUnClickableMask();
								}
							});

				} else if (backgroundId == R.drawable.crop_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Farm");
					GameMusic.getInstance().playSfxCityFarm();
					GameDataObserver.getInstance().observerData(
							"crop_land",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new CroplandsDialog(mContext);
									mDialog.show();
									CommonUtil.tryAddUnClickableMask();
								}
							});

				} else if (backgroundId == R.drawable.wood_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Lumber");
					GameMusic.getInstance().playSfxCityWood();
					GameDataObserver.getInstance().observerData(
							"lumber_mill",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new WoodFieldDialog(mContext);
									mDialog.show();
								}
							});
				} else if (backgroundId == R.drawable.stone_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Stone");
					GameMusic.getInstance().playSfxCityStone();
					GameDataObserver.getInstance().observerData(
							"stone_mine",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new StoneminesDialog(mContext);
									mDialog.show();
								}
							});
				} else if (backgroundId == R.drawable.ironmineral_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Iron");
					GameMusic.getInstance().playSfxCityIron();
					GameDataObserver.getInstance().observerData(
							"iron_mine",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new IronminesDialog(mContext);
									mDialog.show();
								}
							});
				} else if (backgroundId == R.drawable.tech_origin) {
					// 科技中心的点击由子类处理
				} else if (backgroundId == R.drawable.market_origin) {
					// Market: when it is unlocked, the first tap under the level-unlock AB test
					// shows an introduction and records MARKET_CLICKED only once that is
					// confirmed; later taps open the market directly.
					GameMusic.getInstance().playSfxCityMarket();
					if (canUsingMarket()) {
						if (!AccountStorage.getInstance().getFlag(
								"MARKET_CLICKED")
								&& CommonUtil
										.checkAB("main_ui_open_building_by_level_A")) {
							stopHighlight();
							CommonUtil
									.logClickLevel("MARKET_OPENED");
							DialogUtil
									.showConfrimAlertDlg(
											R.string.market_introduction,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AccountStorage
															.getInstance()
															.putFlag(
																	"MARKET_CLICKED",
																	true);
													mDialog = new MarketDialog(
															mContext);
													mDialog.show();
												}
											});
						} else {
							GameMusic.getInstance().playSfxCityMarket();
							mDialog = new MarketDialog(mContext);
							mDialog.show();
						}
					} else {
						// Locked market: the condition message is shown only when unlocking isn't
						// driven by general level, and under the hall_update AB test its confirm
						// button leads to the city hall dialog.
						if (!AppData.getInstance().getSwitchData()
								.isOpenUnlockByGeneralLv()) {
							String msg = MainCityView.this.mContext
									.getString(R.string.open_market_cond_tip,
											TRIGGER_MARKET)
									+ "\n"
									+ MainCityView.this.mContext
											.getString(R.string.market_introduction);
							if (CommonUtil
									.checkAB("hall_update_about_market_arena_A")) {
								DialogUtil
										.showConfrimAlertDlg(
												msg,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														showCityHall();
													}
												});

							} else {
								DialogUtil.showConfrimAlertDlg(msg);
							}
						}
						if (CommonUtil
								.checkAB("main_ui_open_building_by_level_A")) {
							CommonUtil
									.logClickLevel("MARKET_OPENED");
						}
					}
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Market");
				} else if (backgroundId == R.drawable.warehouse_origin) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Warehouse");
					GameMusic.getInstance().playCityWarehouse();
					GameDataObserver.getInstance().observerData(
							"warehouse",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new WarehouseDialog(mContext);
									mDialog.show();
									CommonUtil.tryAddUnClickableMask();
								}
							});
				} else if (backgroundId == R.drawable.barrack_origin) {
					// 兵营的点击由子类处理
				} else if (backgroundId == R.drawable.tower_origin) {
					// The tower opens its dialog at once, without waiting on a GameDataObserver
					// load like most other buildings do.
					GameMusic.getInstance().playSfxCityTower();
					mDialog = new PVETowerDialog(mContext);
					mDialog.show();
					CommonUtil.tryAddUnClickableMask();
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Tower");
				} else if (backgroundId == R.drawable.lottery_origin) {
					GameMusic.getInstance().playCityLottery();
					// The lottery AB flag picks the black-box dialog; any other value opens the
					// shared LotteryView instead, and neither case sets mDialog.
					if ("lottery_rule_new_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())) {
						mDialog = new LotteryBlackBoxDialog(mContext);
						mDialog.show();
					} else {
						LotteryView.show();
					}
					
					CommonUtil.tryAddUnClickableMask();
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Draw");
				} else if (backgroundId == R.drawable.arena_origin) {
					GameMusic.getInstance().playSfxCityArena();
					// The arena mirrors the market flow: a lock message while not unlocked, and a
					// one-time introduction gated on ARENA_CLICKED when unlocked under the
					// level-unlock AB flag.
					if (!UnlockManager.isUnlock(9, 4)) {
						String msg = MainCityView.this.mContext
								.getString(R.string.arena_introduction);
						if (CommonUtil
								.checkAB("hall_update_about_market_arena_A")) {
							DialogUtil
									.showConfrimAlertDlg(
											msg,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													showCityHall();
												}
											});

						} else {
							DialogUtil.showConfrimAlertDlg(msg);
						}

						if (CommonUtil
								.checkAB("main_ui_open_building_by_level_A")) {
							CommonUtil
									.logClickLevel("ARENA_OPENED");
						}
					} else {
						if (!AccountStorage.getInstance().getFlag("ARENA_CLICKED") && "main_ui_open_building_by_level_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())) {
							stopHighlight();
							CommonUtil
								.logClickLevel("ARENA_OPENED");
							
							DialogUtil.showConfrimAlertDlg(R.string.arena_introduction, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AccountStorage.getInstance().putFlag("ARENA_CLICKED", true);
									GameMusic.getInstance().playSfxCityArena();
									mDialog = new ArenaDialog(mContext);
									mDialog.show();
								}
							});
						} else {
							mDialog = new ArenaDialog(mContext);
							mDialog.show();
						}
					}
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Arena");
				} else {
					// Fallback for any image id not matched above, which includes the walls view
					// created with image 0.
					GameMusic.getInstance().playCityWall();
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Wall");
					GameDataObserver.getInstance().observerData(
							"citywall",
							new GameDataObserver.DataLoadObserver() {

								@Override
								public void onFinishLoaded() {
									mDialog = new WallsDialog(mContext);
									mDialog.show();
								}
							});
				}
			}

		}

		

		/**
		 * Opens the city hall dialog after its data loads; used as the confirm action of the
		 * market and arena lock messages.
		 */
		private void showCityHall() {
			GameMusic.getInstance().playSfxCity();
			GameDataObserver.getInstance().observerData(
					"main_building",
					new GameDataObserver.DataLoadObserver() {
						@Override
						public void onFinishLoaded() {
							mDialog = new CityHallDialog(mContext);
							mDialog.show();
						}
					});
		}

		/**
		 * 置灰
		 */
		public void makeGray(){
			// Grays the view's own background rather than mBuildImage; the grayed flag makes
			// repeat calls do nothing until cancelGray runs.
			DebugLog.i("cctest4", "called make gray");
			if (!grayed) {
				DebugLog.i("cctest4", "called make here");
				grayed = true;
				CommonUtil.makeGray(getBackground());
			}
		}

		public void cancelGray(){
			if (grayed) {
				grayed = false;
				CommonUtil.cancelGray(getBackground());
			}
		}
		
		/**
		 * Highlights the current image drawable; tryRefreshBuildingState passes duration 0 and no
		 * callback, and the market and arena taps stop it with stopHighlight.
		 */
		public void startHighlight(int duration, AnimationUtil.Highligher.OnAnimationFinishListener callback){
			if (mBuildImage != null && mBuildImage.getDrawable() != null) {
				Drawable drawable = mBuildImage.getDrawable();
				AnimationUtil.Highligher.startHighlight(drawable, duration, callback);
			}
		}

		public void stopHighlight(){
			if (mBuildImage != null && mBuildImage.getDrawable() != null) {
				Drawable drawable = mBuildImage.getDrawable();
				AnimationUtil.Highligher.stopHighlight(drawable);
			}
		}
		
		/**
		 * Stops any highlight and asks CommonUtil to clear other effects on the image drawable;
		 * the constructor calls it right after setting the art.
		 */
		public void cleanEffects(){
			if (mBuildImage != null && mBuildImage.getDrawable() != null) {
				Drawable drawable = mBuildImage.getDrawable();
				AnimationUtil.Highligher.stopHighlight(drawable);
				CommonUtil.cleanEffects(drawable);
			}
		}
		
	}

	private class TechBuildingView extends BuildingView {

		/**
		 * An animated tech effect drawn above the building at half of mBuildScale; this class
		 * replaces the hammer effect for all tech tick types.
		 */
		private ImageView effectImage;
		private int animWidth;
		private int animHeight;

		public TechBuildingView(Context context, int imageResource,
				int stringResource, int[] typeArray) {
			super(context, imageResource, stringResource, typeArray);
			float mScale = (float) (0.5 * mBuildScale);
			effectImage = new ImageView(getContext());
			Matrix matrix = new Matrix();
			matrix.setScale(mScale, mScale);
			effectImage.setScaleType(ImageView.ScaleType.MATRIX);
			effectImage.setImageMatrix(matrix);
			effectImage.setImageResource(R.drawable.ani_tech);

			effectImage.setVisibility(View.INVISIBLE);
			addView(effectImage);

			Drawable d = context.getResources().getDrawable(R.drawable.tech_1);
			animWidth = (int) (d.getMinimumWidth() * mScale);
			animHeight = (int) (d.getMinimumHeight() * mScale);

			// Tech clicks are handled here on the image, since BuildingView.onClick leaves
			// tech_origin empty.
			mBuildImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"Science");
					GameMusic.getInstance().playSfxCityTech();
					GameDataObserver.getInstance().observerData(
							"tech_center",
							new GameDataObserver.DataLoadObserver() {
								@Override
								public void onFinishLoaded() {
									mDialog = new ScienceDialog(mContext);
									mDialog.show();
								}
							});

				}
			});

			// Same second check as in the barracks: the override called from the superclass
			// constructor found effectImage still null.
			int type = getUpgradeType();
			if (type > 0) {
				startBuildOnUiThread(type);
			}
		}

		@Override
		public void startBuildOnUiThread(int type) {
			if (effectImage != null) {
				GameContext.getActivityInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						effectImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								effectImage.setVisibility(View.VISIBLE);
								AnimationDrawable anim = (AnimationDrawable) effectImage
										.getDrawable();

								anim.start();
							}
						}, 500);

					}
				});
			}
		}

		/**
		 * The effect is centred at 68% of the width in a top strip animHeight tall, and the
		 * building image is pushed down by that strip. For example, width 200, animWidth 60 and
		 * animHeight 40 give an effect at (106,20) to (166,60).
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// 布局特效
			effectImage.layout((int) (width * 0.68 - animWidth / 2),
					(int) (animHeight * 0.5),
					(int) (width * 0.68 + animWidth / 2),
					(int) (animHeight * 1.5));
			mBuildImage.layout(0, animHeight, width, animHeight + height);
		}

		/**
		 * Hides and stops the tech effect directly, without posting to the UI thread.
		 */
		@Override
		public void finishBuildOnUiThread(int type) {
			if (effectImage != null) {
				effectImage.setVisibility(View.INVISIBLE);
				AnimationDrawable anim = (AnimationDrawable) effectImage
						.getDrawable();
				anim.stop();

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * The bounds grow upward by animHeight to make room for the effect strip that onLayout
		 * places above the image.
		 */
		@Override
		public void layoutSelf() {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			layout((int) (mPoint.x * mGestureScale) - width / 2,
					(int) (mPoint.y * mGestureScale) - height / 2 - animHeight,
					(int) (mPoint.x * mGestureScale) + width / 2,
					(int) (mPoint.y * mGestureScale) + height / 2);
		}
	}

	private class LotteryBuildingView extends BuildingView {
		/**
		 * Tag used to find the gold animation child; findViewWithTag compares with equals, so the
		 * boxed Integer 4096 matches.
		 */
		private final static int GOLD_TAG = 4096;
		private int goldWidth;
		private int goldHeight;

		/**
		 * Adds the looping gold coin animation over the lottery building and records the size of
		 * its first frame for measure and layout.
		 */
		public LotteryBuildingView(Context context, int imageResource,
				int stringResource) {
			super(context, imageResource, stringResource, null);
			ImageView goldview = new ImageView(context);
			goldview.setImageResource(R.drawable.ani_lottery_gold);
			goldview.setTag(GOLD_TAG);
			addView(goldview);
			Drawable gold1 = context.getResources().getDrawable(
					R.drawable.lottery_gold_1);
			goldWidth = gold1.getMinimumWidth();
			goldHeight = gold1.getMinimumHeight();
		}
		
		/**
		 * Sets up the gold view exactly as the three-argument constructor does.
		 */
		public LotteryBuildingView(Context context, int imageResource,
				int stringResource, int resTypeImage) {
			super(context, imageResource, stringResource, null);
			ImageView goldview = new ImageView(context);
			goldview.setImageResource(R.drawable.ani_lottery_gold);
			goldview.setTag(GOLD_TAG);
			addView(goldview);
			Drawable gold1 = context.getResources().getDrawable(
					R.drawable.lottery_gold_1);
			goldWidth = gold1.getMinimumWidth();
			goldHeight = gold1.getMinimumHeight();
		}

		/**
		 * Restarts the gold animation 500 ms later. A running animation is stopped and replaced
		 * with a fresh drawable from resources; a stopped one is started again as it is.
		 */
		public void resume() {
			ImageView goldview = (ImageView) findViewWithTag(GOLD_TAG);
			final AnimationDrawable drawable1 = (AnimationDrawable) goldview
					.getDrawable();
			if (drawable1.isRunning()) {
				drawable1.stop();
				final AnimationDrawable resumeDrawable = (AnimationDrawable) MainCityView.this
						.mContext.getResources().getDrawable(
								R.drawable.ani_lottery_gold);
				goldview.setImageDrawable(resumeDrawable);
				goldview.postDelayed(new Runnable() {

					@Override
					public void run() {
						resumeDrawable.start();
					}
				}, 500);
			} else {
				goldview.postDelayed(new Runnable() {

					@Override
					public void run() {
						ImageView goldview = (ImageView) findViewWithTag(GOLD_TAG);
						AnimationDrawable drawable = (AnimationDrawable) goldview
								.getDrawable();

						drawable.start();
					}
				}, 500);

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The gold view is measured at mBuildScale only; zoom is applied in onLayout instead.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			View view = findViewWithTag(GOLD_TAG);
			if (view != null) {
				view.measure(((int) (goldWidth * mBuildScale)),
						(int) (goldHeight * mBuildScale));
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The gold image sits at the top, from three quarters of its width left of the centre
			// to one quarter right of it. With width 200, gold 80 and scales 1, it spans 40 to
			// 120.
			super.onLayout(changed, l, t, r, b);
			View view = findViewWithTag(GOLD_TAG);
			if (view != null) {
				view.layout((int) ((getMeasuredWidth() / 2) - (goldWidth
						* mGestureScale * mBuildScale) * 3 / 4), 0,
						(int) ((getMeasuredWidth() / 2) + (goldWidth
								* mGestureScale * mBuildScale / 4)),
						(int) (goldHeight * mGestureScale * mBuildScale));
			}
		}

		/**
		 * Stops the gold frames only when they are running; removeAllTimers calls this when the
		 * screen is torn down.
		 */
		public void stopAnimation() {
			ImageView goldview = (ImageView) findViewWithTag(GOLD_TAG);
			AnimationDrawable drawable = (AnimationDrawable) goldview
					.getDrawable();
			if (drawable != null && drawable.isRunning()) {
				drawable.stop();
			}
		}
	}

	/**
	 * Reports a 50x50 reference-size box scaled by screen and zoom; on a 1280x720 screen at zoom 1
	 * it measures 80x75.
	 */
	public class SoldierView extends View {
		public SoldierView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			float scaleX = AppData.getInstance().getSystemData()
					.getScreenWidth()
					/ (float) REF_WIDTH;
			float scaleY = AppData.getInstance().getSystemData()
					.getScreenHeight()
					/ (float) REF_HEIGHT;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(
					(int) (50 * scaleX * mGestureScale),
					(int) (50 * scaleY * mGestureScale));
		}
	}

	/**
	 * Order matters here: screen ratios first, then the background (which sets mBuildScale), then
	 * the buildings that read both, and only after that the optional labels and gather bubbles.
	 */
	public MainCityView(Context context) {
		super(context);
		mContext = context;
		screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
		ratioX = screenWidth / (float) REF_WIDTH;
		ratioY = screenHeight / (float) REF_HEIGHT;

		loadBgOptimzed(R.drawable.maincity2);

		initMainCityViewA(context);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"tryRefreshBuildingState",
				"msg_cityhall_upgraded", null);

		// Lets the lottery countdown hide its text while a free noon draw is available.
		this.mFreeNoonDrawFlag = true;
		if (AccountStorage.getInstance().getBuildingLabelShow()) {
			addLabelView();
		}

		// Gather bubbles exist only when hand collection is switched on; hideResourceInfo and
		// showResourceInfo check the same switch before touching them.
		if (AppData.getInstance().getSwitchData().isCollectResourceByHand()) {
			addCustomViews(context);
		}

		// Four markers for the resource decrease buff start hidden; onLayout positions them under
		// the resource buildings, and onResDecreaseBuffChanged toggles them.
		resDecreaseViewWood = new ImageView(mContext);
		resDecreaseViewWood.setBackgroundResource(R.drawable.res_decrease_buff);
		resDecreaseViewWood.setVisibility(View.GONE);
		addView(resDecreaseViewWood);
		resDecreaseViewStone = new ImageView(mContext);
		resDecreaseViewStone
				.setBackgroundResource(R.drawable.res_decrease_buff);
		resDecreaseViewStone.setVisibility(View.GONE);
		addView(resDecreaseViewStone);
		resDecreaseViewIron = new ImageView(mContext);
		resDecreaseViewIron.setBackgroundResource(R.drawable.res_decrease_buff);
		resDecreaseViewIron.setVisibility(View.GONE);
		addView(resDecreaseViewIron);
		resDecreaseViewCrop = new ImageView(mContext);
		resDecreaseViewCrop.setBackgroundResource(R.drawable.res_decrease_buff);
		resDecreaseViewCrop.setVisibility(View.GONE);
		addView(resDecreaseViewCrop);

		// A pending tip of type 163 with time left turns on the decrease buff flag and stores its
		// id; the scan stops at the first match.
		for (UpgradeData up : AppData.getInstance().getCityInfo().getTips()) {
			if (up.getType() == 163 && up.getTime() > 0) {
				AppData.getInstance().getCityInfo()
						.setResDecreaseBuff(true);
				AppData.getInstance().getCityInfo()
						.setResDecreaseBuffId(up.getId());
				break;
			}
		}
		// Handler names must match public methods with one Object parameter below;
		// removeNotification unregisters the same keys.
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onHarvsetResAni",
				"msg_harvest_res_ani", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onResDecreaseBuffChanged",
				"msg_res_decrease_buff", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onTickStart",
				"msg_tick_start", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onTickFinish",
				"tick_finish", null);
		NotificationCenter.sharedNotifCenter().addObserver(this,
				"onForceNewbieFinished",
				"force_newbie_finished", null);
	}

	/**
	 * mBuildScale = screen width / background width; for example, a 1600 px background on a 1280
	 * px screen gives 0.8. Without a background it keeps its previous value.
	 */
	private void calculateBuildScale() {
		Drawable bg = getBackground();
		if (bg != null) {
			int bgWidth = getBackground().getMinimumWidth();
			int screenWidth = AppData.getInstance().getSystemData()
					.getScreenWidth();
			mBuildScale = (float) screenWidth / (float) bgWidth;
		}
	}

	/**
	 * Children are added in this order, so later views draw over earlier ones. Each building needs
	 * configPosition before the first layout pass.
	 */
	private void initMainCityViewA(Context context) {
		cityHall = new BuildingView(context, R.drawable.cityhall_origin,
				R.string.city_hall_text, new int[] { 0 });
		cityHall.configPosition(R.string.position_cityhall_a);
		addView(cityHall);

		wood = new BuildingView(context, R.drawable.wood_origin,
				R.string.wood_field_text, new int[] { 5, 6, 7, 8 });
		wood.configPosition(R.string.position_wood_a);
		addView(wood);

		barracks = new BarrackBuildingView(context, R.drawable.barrack_origin,
				R.string.barracks_text, new int[] { 17, 100, 101, 102, 103 });
		barracks.configPosition(R.string.position_barracks_a);
		addView(barracks);

		stone = new BuildingView(context, R.drawable.stone_origin,
				R.string.stone_mines_text, new int[] { 13, 14, 15, 16 });
		stone.configPosition(R.string.position_stone_a);
		addView(stone);

		iron = new BuildingView(context, R.drawable.ironmineral_origin,
				R.string.iron_mines_text, new int[] { 9, 10, 11, 12 });
		iron.configPosition(R.string.position_iron_a);
		addView(iron);

		crop = new BuildingView(context, R.drawable.crop_origin,
				R.string.corn_text, new int[] { 1, 1, 1, 1 });
		iron.configPosition(R.string.position_iron_a);
		crop.configPosition(R.string.position_crop_a);
		addView(crop);

		warehouse = new BuildingView(context, R.drawable.warehouse_origin,
				R.string.warehouse_text, new int[] { 18 });
		warehouse.configPosition(R.string.position_warehouse_a);
		addView(warehouse);

		lottery = new LotteryBuildingView(context, R.drawable.lottery_origin,
				R.string.lottery_title, 0);
		lottery.configPosition(R.string.position_lottery_a);
		addView(lottery);
		// The lottery tip position is parsed here in reference units; initLotteryFreeTipView
		// applies ratioX and ratioY itself.
		String[] point = context.getString(R.string.position_lottery_tip_a)
				.split(",");
		initLotteryFreeTipView(Integer.parseInt(point[0]),
				Integer.parseInt(point[1]));

		market = new BuildingView(context, R.drawable.market_origin,
				R.string.market_text, null);
		market.configPosition(R.string.position_market_a);
		addView(market);

		walls = new BuildingView(context, 0,
				R.string.walls_text, null);
		walls.configPosition(R.string.position_wall_a);
		addView(walls);

		tech = new TechBuildingView(context, R.drawable.tech_origin,
				R.string.science_text, new int[] { 19, 20, 21, 22, 23, 24,
						25, 26, 27, 28, 29, 30 });
		tech.configPosition(R.string.position_tech_a);
		addView(tech);

		tower = new BuildingView(context, R.drawable.tower_origin,
				R.string.building_tower, null);
		tower.configPosition(R.string.position_tower_a);
		addView(tower);

		arena = new BuildingView(context, R.drawable.arena_origin,
				R.string.arena_text, null);
		arena.configPosition(R.string.position_arena_a);
		addView(arena);

		// The global layout listener feeds the newbie guide with building positions;
		// removeNotification detaches it.
		ViewTreeObserver ob = getViewTreeObserver();
		ob.addOnGlobalLayoutListener(this);
		tryRefreshBuildingState(null);

	}

	/**
	 * Inflates one label per entry in sLabelPositionMap and tags it with its scaled Point, which
	 * onMeasure and onLayout use to recognise labels. Text is 10 sp, or 16 on screens wider than
	 * 1000 px below 240 dpi, such as 1280 px at 160 dpi.
	 */
	private void addLabelView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int txtBg = R.drawable.build_txt_bg2;
		int textSize = 10;
		if (AppData.getInstance().getSystemData().getScreenWidth() > 1000
				&& AppData.getInstance().getSystemData().getDpi() < 240) {
			textSize = 16;
		}
		Set<Integer> set = sLabelPositionMap.keySet();
		Iterator<Integer> it = set.iterator();
		while (it.hasNext()) {
			int resIdText = it.next();
			int resIdPoint = sLabelPositionMap.get(resIdText);
			View view = inflater.inflate(R.layout.building_view_label, null);
			int textColor = Color.WHITE;
			int drawableLeft = 0;

			// Resource and city hall labels use gold text with a left icon, lottery, warehouse and
			// market use cyan text, and the rest stay white without an icon.
			if (resIdText == R.string.corn_text) {
				textColor = 0xFFFED150;
				drawableLeft = R.drawable.res_crop;
				this.mLabelCrop = view;
			} else if (resIdText == R.string.wood_field_text) {
				textColor = 0xFFFED150;
				drawableLeft = R.drawable.res_wood;
				this.mLabelWood = view;
			} else if (resIdText == R.string.iron_mines_text) {
				textColor = 0xFFFED150;
				drawableLeft = R.drawable.res_iron;
				this.mLabelIron = view;
			} else if (resIdText == R.string.stone_mines_text) {
				textColor = 0xFFFED150;
				drawableLeft = R.drawable.res_stone;
				this.mLabelStone = view;
			} else if (resIdText == R.string.lottery_title
					|| resIdText == R.string.warehouse_text
					|| resIdText == R.string.market_text) {
				textColor = 0xFFA4EBE7;
			} else if (resIdText == R.string.city_hall_text) {
				textColor = 0xFFFED150;
				drawableLeft = R.drawable.res_person;
			}

			customizeLabelView(view, resIdText, textColor, textSize,
					drawableLeft, txtBg);

			view.setTag(getPointFromStringRes(resIdPoint));
			addView(view);
		}
	}

	/**
	 * 自定义锚点标签的样式
	 * 
	 * @param view
	 * @param stringResId
	 *            名字
	 * @param color
	 *            颜色
	 * @param textSize
	 *            尺寸
	 * @param drawableLeft
	 *            图标
	 * @param background
	 *            背景
	 */
	private void customizeLabelView(View view, int stringResId, int color,
			int textSize, int drawableLeft, int background) {
		// When an icon is present, four leading spaces push the name right so that the icon
		// overlapping the text's left edge doesn't cover it.
		TextView textView = (TextView) view.findViewById(R.id.building_name);
		ImageView imageLeft = (ImageView) view.findViewById(R.id.building_type);
		String textStr = getContext().getString(stringResId);

		textView.setTextSize(textSize);
		textView.setTextColor(color);
		textView.setBackgroundResource(background);

		if (drawableLeft > 0) {
			imageLeft.setVisibility(View.VISIBLE);
			imageLeft.setImageResource(drawableLeft);
			textView.setText("    " + textStr + " ");
		} else {
			textView.setText(textStr);
		}

	}

	/**
	 * 将坐标字符串资源转换成Point型
	 * 
	 * @param resId
	 *            坐标字符串资源ID
	 * @return 坐标
	 */
	private Point getPointFromStringRes(int resId) {
		// Parses "x,y" and scales it to the screen; "400,300" on a 1280x720 screen gives
		// (640,450). Any other part count returns null, and non-numeric parts make parseInt throw.
		String pos = getContext().getString(resId);
		String[] posArray = pos.split(",");
		if (posArray != null && posArray.length == 2) {
			return new Point((int) (Integer.parseInt(posArray[0]) * ratioX),
					(int) (Integer.parseInt(posArray[1]) * ratioY));
		}
		return null;
	}

	/**
	 * Creates the four tappable bubbles (ids 1 to 4) and the four hidden "+amount" pop-ups (ids
	 * 4096 to 4099). The ids are the only link used by gatherListener, onMeasure and
	 * afterGatherPopUpMoveEnd.
	 */
	private void addCustomViews(Context context) {
		woodGatherView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_tips_view, null);
		woodGatherView.setId(1);
		ImageView imageView = (ImageView) woodGatherView
				.findViewById(R.id.image);
		imageView.setBackgroundResource(R.drawable.res_wood);
		woodGatherView.setOnClickListener(gatherListener);
		addView(woodGatherView);

		stoneGatherView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_tips_view, null);
		stoneGatherView.setId(2);
		ImageView image2 = (ImageView) stoneGatherView
				.findViewById(R.id.image);
		image2.setBackgroundResource(R.drawable.res_stone);
		stoneGatherView.setOnClickListener(gatherListener);
		addView(stoneGatherView);

		ironGatherView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_tips_view, null);
		ironGatherView.setId(3);
		ImageView image3 = (ImageView) ironGatherView.findViewById(R.id.image);
		image3.setBackgroundResource(R.drawable.res_iron);
		ironGatherView.setOnClickListener(gatherListener);
		addView(ironGatherView);

		cropGatherView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_tips_view, null);
		cropGatherView.setId(4);
		ImageView image4 = (ImageView) cropGatherView.findViewById(R.id.image);
		image4.setBackgroundResource(R.drawable.res_crop);
		cropGatherView.setOnClickListener(gatherListener);
		addView(cropGatherView);

		aniWoodView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_result_view, null);
		aniWoodView.setVisibility(View.GONE);
		aniWoodView.setId(4096);
		ImageView aniwood = (ImageView) aniWoodView.findViewById(R.id.image);
		aniwood.setBackgroundResource(R.drawable.res_wood);
		addView(aniWoodView);

		aniStoneView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_result_view, null);
		aniStoneView.setVisibility(View.GONE);
		aniStoneView.setId(4097);
		ImageView anistone = (ImageView) aniStoneView.findViewById(R.id.image);
		anistone.setBackgroundResource(R.drawable.res_stone);
		addView(aniStoneView);

		aniIronView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_result_view, null);
		aniIronView.setVisibility(View.GONE);
		aniIronView.setId(4098);
		ImageView aniiron = (ImageView) aniIronView.findViewById(R.id.image);
		aniiron.setBackgroundResource(R.drawable.res_iron);
		addView(aniIronView);

		aniCropView = LayoutInflater.from(context).inflate(
				R.layout.res_gather_result_view, null);
		aniCropView.setVisibility(View.GONE);
		aniCropView.setId(4099);
		ImageView anicrop = (ImageView) aniCropView.findViewById(R.id.image);
		anicrop.setBackgroundResource(R.drawable.res_crop);
		addView(aniCropView);

	}

	/**
	 * Buckets the time from a bubble's first display to its tap: under 1, 2, 10 or 30 minutes, or
	 * "more"; for example, 150000 ms reports "10_min".
	 */
	private void logByTime(String msg, long time) {
		if (time < 60 * 1000) {
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "ResourceCollect",
					msg, "1_min");
		} else if (time < 2 * 60 * 1000) {
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "ResourceCollect",
					msg, "2_min");
		} else if (time < 10 * 60 * 1000) {
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "ResourceCollect",
					msg, "10_min");
		} else if (time < 30 * 60 * 1000) {
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "ResourceCollect",
					msg, "30_min");
		} else {
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "ResourceCollect",
					msg, "more");
		}

	}

	/**
	 * Makes the pop-up rise from -10 to -100 reference pixels (with ratioY 1.5, from -15 to -150)
	 * over 1.5 s, shifted 20 reference pixels right, then hides it by id when the animation ends.
	 */
	private void performGatherAni(Point p, View view) {
		TranslateAnimation tran = new TranslateAnimation(
				20 * ratioX, 20 * ratioX, -10 * ratioY, -100 * ratioY);
		tran.setDuration(1500);
		tran.setRepeatCount(0);
		final int id = view.getId();
		tran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				afterGatherPopUpMoveEnd(id);
			}
		});
		view.startAnimation(tran);
	}

	/**
	 * Ids outside 4096 to 4099 are ignored.
	 */
	private void afterGatherPopUpMoveEnd(int id) {
		switch (id) {
		case 4096:
			aniWoodView.setVisibility(View.GONE);
			break;
		case 4097:
			aniStoneView.setVisibility(View.GONE);
			break;
		case 4098:
			aniIronView.setVisibility(View.GONE);
			break;
		case 4099:
			aniCropView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Acts only under the level-unlock AB flag. Below city hall level 5 the market is grayed, and
	 * below level 4 the arena is grayed; at or above those levels each is ungrayed and highlighted
	 * until it is first clicked. For example, at level 4 the market stays gray while the arena
	 * glows.
	 */
	public void tryRefreshBuildingState(Object noUsePlaceholder){
		DebugLog.i("cctest4", "tryRefresh called");
		if ("main_ui_open_building_by_level_A".equals(AppData
				.getInstance().getCityInfo().getAbtestFlag())) {
			DebugLog.i("cctest4", "tryRefresh called 2");
			CityInfoData cityInfo = AppData.getInstance().getCityInfo();
			AccountStorage as = AccountStorage.getInstance();

			//市场
			int marketMinLevel = 5;
			if (cityInfo.getCityHall() < marketMinLevel) {
				this.market.makeGray();
			} else {
				if (!as.getFlag("MARKET_CLICKED")) {
					this.market.cancelGray();
					this.market.startHighlight(0, null);
					// Records when the building became available, stored through
					// AccountStorage.tryPutTimestamp under the same key that logClickLevel reports
					// on first open.
					as.tryPutTimestamp("MARKET_OPENED");
				}
			}

			//竞技场
			int arenaMinLevel = 4;
			if (cityInfo.getCityHall() < arenaMinLevel) {
				this.arena.makeGray();
			} else {
				if (!as.getFlag("ARENA_CLICKED")) {
					this.arena.cancelGray();
					this.arena.startHighlight(0, null);
					as.tryPutTimestamp("ARENA_OPENED");
				}
			}
		}
	}

	private boolean mFreeNoonDrawFlag;
	/**
	 * Market access is decided by UnlockManager, not by the fixed level in
	 * tryRefreshBuildingState.
	 */
	private boolean canUsingMarket() {
		return UnlockManager.isUnlock(11, 5);
	}

	/**
	 * If setting the background runs out of memory, it collects garbage and retries through
	 * CommonUtil.loadBitmapByOptimzed with argument 2, then with 4. mBuildScale is recomputed from
	 * whichever background ends up set.
	 */
	private void loadBgOptimzed(int resId) {
		try {
			setBackgroundResource(resId);
		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
			Bitmap bg;
			try {
				bg = CommonUtil.loadBitmapByOptimzed(getResources(), resId,
						2);
			} catch (OutOfMemoryError e1) {
				bg = CommonUtil.loadBitmapByOptimzed(getResources(), resId,
						4);
			}
			setBackgroundDrawable(new BitmapDrawable(bg));
		}
		calculateBuildScale();
	}

	/**
	 * Reuses the three cloud views and restarts their animations. Each one drifts horizontally at
	 * a random height from a quarter to half of the screen (180 to 359 on a 720 px screen), from
	 * three cloud widths off the left edge to five past the right edge, over 300 to 600 seconds,
	 * repeating forever.
	 */
	private void performClouds(Context context) {
		int[] resIds = { R.drawable.cloud1, R.drawable.cloud2, R.drawable.cloud3 };
		for (int i = 0; i < 3; i++) {
			// The three cloud views are added once; a later call reuses them.
			if (clouds[i] == null) {
				clouds[i] = new ImageView(context);
				addView(clouds[i]);
			}
			Drawable tmp = context.getResources().getDrawable(resIds[i]);
			clouds[i].setBackgroundDrawable(tmp);
			cloudHeights[i] = tmp.getMinimumHeight();
			cloudWidths[i] = tmp.getMinimumWidth();
			int Y = new Random().nextInt(screenHeight / 4) + screenHeight / 4;
			float fromXDelta = -cloudWidths[i] * 3;
			float toXDelta = screenWidth + cloudWidths[i] * 5;
			float fromYDelta = Y;
			float toYDelta = Y;
			TranslateAnimation tran = new TranslateAnimation(fromXDelta,
					toXDelta, fromYDelta, toYDelta);
			tran.setDuration(new Random().nextInt(300000) + 300 * 1000);
			tran.setRepeatCount(Animation.INFINITE);
			clouds[i].startAnimation(tran);
		}
	}

	/**
	 * rnd is 0, so aniIds[0] is picked every time; the bird view is created once and its drawable
	 * is replaced on each call before the flight starts 200 ms later.
	 */
	private void performBirds() {
		int rnd = 0;
		int[] aniIds = { R.anim.eagle, R.anim.pigeon };
		if (birdSelfAni != null && birdSelfAni.isRunning()) {
			birdSelfAni.stop();
		}
		birdSelfAni = (AnimationDrawable) mContext.getResources().getDrawable(
				aniIds[rnd]);
		if (bird == null) {
			bird = new ImageView(mContext);
			addView(bird);
		}
		bird.setImageDrawable(birdSelfAni);
		birdH = birdSelfAni.getMinimumHeight();
		birdW = birdSelfAni.getMinimumWidth();

		bird.postDelayed(new Runnable() {

			@Override
			public void run() {
				birdBeginMove();

			}
		}, 200);
	}

	/**
	 * The bird is laid out at the origin, so the deltas are screen positions. It flies from the
	 * right edge to just past the left edge while climbing sw/5; on a 1280x720 screen it starts
	 * between y 180 and 539 and rises 256 px.
	 */
	private void birdBeginMove() {
		int sw = AppData.getInstance().getSystemData().getScreenWidth();
		int sh = AppData.getInstance().getSystemData().getScreenHeight();

		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				bird.setVisibility(View.VISIBLE);
				birdSelfAni.start();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				bird.setVisibility(View.GONE);
			}
		};

		int startH = sh / 4 + new Random().nextInt(sh / 2);
		TranslateAnimation tran = new TranslateAnimation(sw, -birdW, startH,
				startH - sw / 5);
		tran.setAnimationListener(al);
		tran.setInterpolator(new LinearInterpolator());
		// Each pass lasts 30 to 45 seconds, and repeat count 1 plays it twice before
		// onAnimationEnd hides the bird.
		tran.setDuration(new Random().nextInt(15000) + 30 * 1000);
		tran.setRepeatCount(1);
		bird.startAnimation(tran);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The whole city is the screen size times zoom, so zooming to 1.5 makes the content 1.5
		// times the screen, left for the scrolling parent to pan.
		setMeasuredDimension((int) (screenWidth * mGestureScale),
				(int) (screenHeight * mGestureScale));

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			Object tagObj = child.getTag();
			// Children are told apart by id for the gather bubbles, by a Point tag for labels, and
			// by nothing for everything else, including the buildings.
			if (child.getId() >= 1 && child.getId() <= 4) {
				child.measure((int) (child.getWidth() * mGestureScale),
						(int) (child.getHeight() * mGestureScale));
			} else if (tagObj != null && tagObj instanceof Point) {
				// A label is measured to its name background's size times zoom; a label without
				// that background is not measured here.
				View label = child.findViewById(R.id.building_name);
				if (label != null && label.getBackground() != null) {
					child.measure((int) (label.getBackground()
							.getMinimumWidth() * mGestureScale),
							(int) (label.getBackground().getMinimumHeight() * mGestureScale));
				}

			} else {
				child.measure((int) (widthMeasureSpec * mGestureScale),
						(int) (heightMeasureSpec * mGestureScale));
			}
		}
	}

	/**
	 * Buildings position themselves through layoutSelf, and their resource bubbles, pop-ups and
	 * buff markers are placed relative to them. Labels centre on their tag Point, and clouds and
	 * the bird are parked at the origin for their translate animations.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);

			Object obj = getChildAt(i).getTag();
			if (getChildAt(i) instanceof BuildingView) {
				BuildingView child = (BuildingView) view;
				child.layoutSelf();
				Point p = child.getPosition();
				// (x, y) is the top centre of the building at the current zoom; for example, p
				// (400,300) with zoom 1 and a measured height of 100 gives (400,250).
				int x = (int) (p.x * mGestureScale);
				int y = (int) (p.y * mGestureScale - child.getMeasuredHeight()
						/ 2);
				View aniView = null;
				View view1 = null;
				if (child.getLabelResId() == R.string.wood_field_text) {
					view1 = woodGatherView;
					aniView = aniWoodView;
				} else if (child.getLabelResId() == R.string.stone_mines_text) {
					view1 = stoneGatherView;
					aniView = aniStoneView;
				} else if (child.getLabelResId() == R.string.iron_mines_text) {
					view1 = ironGatherView;
					aniView = aniIronView;
				} else if (child.getLabelResId() == R.string.corn_text) {
					view1 = cropGatherView;
					aniView = aniCropView;
				}
				if (view1 != null && aniView != null) {
					float scale = 1.0f;
					
					// Bubbles shrink to 0.6 on xlarge low-dpi screens. Otherwise the box is 64
					// reference pixels each way around the building's top centre; with ratios 1.6
					// and 1.5 at zoom 1 that is 102x96.
					if (CommonUtil.isXlargeAndLowDpi()) {
						scale = 0.6f;
					}
					view1.layout(x - (int) (32 * ratioX * this.mGestureScale * scale),
							y - (int) (32 * ratioY * this.mGestureScale * scale),
							(int) (32 * ratioX * this.mGestureScale * scale) + x,
							(int) (32 * ratioY* this.mGestureScale * scale) + y);
					// The pop-up box starts 50 reference pixels left of the top centre and reaches
					// 200 to the right, leaving room for the "+amount" text.
					aniView.layout(x - (int) (50 * ratioX * mGestureScale), y - (int) (20 * ratioY * mGestureScale),
								(int) (200 * ratioX * mGestureScale) + x, (int) (20 * ratioY * mGestureScale) + y);
					
				}
				
				// The buff markers are positioned only in the new plunder mode, as a 20x30
				// reference box below and left of each resource building; they ignore zoom.
				if (AppData.getInstance().getSwitchData()
						.isNewPlunderMode()) {
					ImageView resDecreaseView = null;
					if (child.getLabelResId() == R.string.wood_field_text) {
						resDecreaseView = resDecreaseViewWood;
					} else if (child.getLabelResId() == R.string.stone_mines_text) {
						resDecreaseView = resDecreaseViewStone;
					} else if (child.getLabelResId() == R.string.iron_mines_text) {
						resDecreaseView = resDecreaseViewIron;
					} else if (child.getLabelResId() == R.string.corn_text) {
						resDecreaseView = resDecreaseViewCrop;
					}
					if (resDecreaseView != null) {
						resDecreaseView.layout(x - (int) (60 * ratioX), (int) (45 * ratioY) + y, 
								x - (int) (40 * ratioX), (int) (75 * ratioY) + y);
					}
				}
			} else if (obj != null && obj instanceof Point) {
				Point point = (Point) obj;
				view.layout((int) (point.x * mGestureScale
						- view.getMeasuredWidth() / 2),
						(int) (point.y * mGestureScale
								- view.getMeasuredHeight() / 2),
						(int) (point.x * mGestureScale
								+ view.getMeasuredWidth() / 2),
						(int) (point.y * mGestureScale
								+ view.getMeasuredHeight() / 2));
			}

		}
		// The single cloud is parked left of the screen at mid height; the clouds array is handled
		// separately below.
		if (cloud != null) {
			int couldWidth = cloud.getDrawable().getMinimumWidth();
			int couldHeight = cloud.getDrawable().getMinimumHeight();
			cloud.layout(-couldWidth, screenHeight / 2 - couldHeight / 2, 0,
					screenHeight / 2 + couldHeight / 2);

		}
		if (bird != null) {
			bird.layout(0, 0, birdW, birdH);
		}
		for (int i = 0; i < 3; i++) {
			if (clouds[i] != null) {
				clouds[i].layout(-cloudWidths[i], -cloudHeights[i], 0, 0);
			}
		}
		// Reapplying the buff visibility on every layout keeps the markers in step after zoom or
		// relayout, not only when the notification fires.
		if (AppData.getInstance().getCityInfo().hasResDecreaseBuff()) {
			onResDecreaseBuffChanged(null);
		}
	}

	/**
	 * 全局布局时为新手引导记录建筑图标的位置和显示区域
	 */
	@Override
	public void onGlobalLayout() {
		// Registers building centres and tap rects with the newbie guide under its numeric icon
		// keys; the rects come from getDisplayRect, which ignores zoom.
		if (Newbie.getInstance().isNewbie()) {
			Newbie.getInstance().addPointForIcon(2,
					cityHall.getPosition());
			Newbie.getInstance().addPointForIcon(4,
					crop.getPosition());
			Newbie.getInstance().addPointForIcon(3,
					barracks.getPosition());
			Newbie.getInstance().addPointForIcon(5,
					warehouse.getPosition());
			Newbie.getInstance().setIconRect(2,
					cityHall.getDisplayRect());
			Newbie.getInstance().setIconRect(4,
					crop.getDisplayRect());
			Newbie.getInstance().setIconRect(3,
					barracks.getDisplayRect());
			Newbie.getInstance().setIconRect(5,
					warehouse.getDisplayRect());
			

			Newbie.getInstance().setIconRect(7,
					tower.getDisplayRect());
			Newbie.getInstance().setIconRect(8,
					lottery.getDisplayRect());
		}

	}

	/**
	 * The tip is measured unconstrained and laid out once here at its scaled point.
	 * MainCityView.onLayout has no branch for it, so this position is the one it keeps,
	 * independent of zoom.
	 */
	private void initLotteryFreeTipView(int x, int y) {
		this.lotteryTipView = View.inflate(this.mContext,
				R.layout.lottery_tip, null);
		if (lotteryTipView.getWidth() == 0) {
			lotteryTipView.requestLayout();
			lotteryTipView.measure(0, 0);
		}
		int width = lotteryTipView.getMeasuredWidth();
		int height = lotteryTipView.getMeasuredHeight();
		addView(lotteryTipView);

		Point mPoint = new Point((int) (x * ratioX), (int) (y * ratioY));
		lotteryTipView.layout(mPoint.x - width / 2, mPoint.y - height / 2,
				mPoint.x + width / 2, mPoint.y + height / 2);

		refreshLotteryFreeTipView();

		// Tapping the tip opens the shared lottery view directly, even in the AB case where the
		// building would open the black-box dialog.
		this.lotteryTipView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LotteryView.show();
			}
		});
	}

	/**
	 * A free lottery hides the countdown text; otherwise a new countdown to the end of the server
	 * day starts.
	 */
	public void refreshLotteryFreeTipView() {
		if (AppData.getInstance().getCityInfo().isLotteryFree()) {
			((TextView) lotteryTipView.findViewById(R.id.lottery_free_tip))
					.setVisibility(View.INVISIBLE);
		} else {
			this.startCountDown_LotteryFree();
		}
	}

	/**
	 * Counts down to 23:59:59 of the current day in the city's time zone, starting from the server
	 * world time. For example, a world time of 22:00:00 gives about 7,199,000 ms.
	 */
	private void startCountDown_LotteryFree() {
		long serverTime = AppData.getInstance().getCityInfo().getWorldTime();
		TimeZone wordTimeZone = TimeZone.getTimeZone(AppData.getInstance()
				.getCityInfo().getTimeZone());
		Calendar wordCalendar = Calendar.getInstance(wordTimeZone);
		wordCalendar.setTimeInMillis(serverTime);
		Calendar distCalendar = Calendar.getInstance(wordTimeZone);
		distCalendar.set(wordCalendar.get(Calendar.YEAR),
				wordCalendar.get(Calendar.MONTH),
				wordCalendar.get(Calendar.DATE), 23, 59, 59);
		DebugLog.d("Time",
				"serverTimeZone="
						+ AppData.getInstance().getCityInfo().getTimeZone());
		DebugLog.d("Time", "wordTime=" + wordCalendar.getTimeInMillis() + " "
				+ wordCalendar.getTime().toGMTString() + " wordTimeZone="
				+ wordCalendar.getTimeZone().getDisplayName());
		DebugLog.d("Time", "distTime=" + distCalendar.getTimeInMillis() + " "
				+ distCalendar.getTime().toGMTString() + " timeZone="
				+ distCalendar.getTimeZone().getDisplayName());
		long timeInFuture = distCalendar.getTimeInMillis() - serverTime;

		TextView lotteryTipText = (TextView) lotteryTipView
				.findViewById(R.id.lottery_free_tip);
		lotteryTipText.setVisibility(View.VISIBLE);
		// Only one ticker runs at a time; the previous one is cancelled before it is replaced.
		if (this.lotteryTicker != null) {
			this.lotteryTicker.cancel();
		}
		this.lotteryTicker = new CountDownTimer(timeInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				TextView tipText = (TextView) lotteryTipView
						.findViewById(R.id.lottery_free_tip);
				tipText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
				// While the noon flag is set, each tick hides the text if a free noon draw is
				// available and shows it again once it isn't.
				if (MainCityView.this.mFreeNoonDrawFlag) {
					if (AppData.getInstance().getCityInfo().hasFreeNoonDraw()) {
						tipText.setVisibility(View.INVISIBLE);
					} else {
						tipText.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFinish() {
			}
		};
		// The ticker is also stored on the text view's tag, where other code holding the view can
		// reach it.
		lotteryTipText.setTag(this.lotteryTicker);
		this.lotteryTicker.start();

	}
	
	private ImageView resDecreaseViewWood;
	private ImageView resDecreaseViewStone;
	private ImageView resDecreaseViewIron;
	private ImageView resDecreaseViewCrop;
	/**
	 * Rebuilds the gather bubbles and restarts the four harvest timers unless hideResourceInfo is
	 * in effect.
	 */
	public void refreshResourceInfo() {
		if (!gatherViewShouldHide) {
			this.updateResGatherView();
			this.updateTimers();
		}
	}
	
	/**
	 * Hides all bubbles and pop-ups and blocks refreshes; it does nothing when hand collection is
	 * off, because those views were never created.
	 */
	public void hideResourceInfo() {
		if (AppData.getInstance().getSwitchData().isCollectResourceByHand()) {
			gatherViewShouldHide = true;
			woodGatherView.setVisibility(View.GONE);
			stoneGatherView.setVisibility(View.GONE);
			ironGatherView.setVisibility(View.GONE);
			cropGatherView.setVisibility(View.GONE);
			aniCropView.setVisibility(View.GONE);
			aniWoodView.setVisibility(View.GONE);
			aniIronView.setVisibility(View.GONE);
			aniStoneView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lifts the hide set by hideResourceInfo and redraws the bubbles straight away.
	 */
	public void showResourceInfo() {
		if (AppData.getInstance().getSwitchData().isCollectResourceByHand()) {
			gatherViewShouldHide = false;
			this.refreshResourceInfo();
		}
	}

	/**
	 * Bound to the force_newbie_finished notification so that bubbles appear once the forced
	 * tutorial ends.
	 */
	public void onForceNewbieFinished(Object obj){
		showResourceInfo();
	}
	// 用于资源采集倒计时更新
	private void updateTimers() {
		// All four resources are rescheduled together, each from its own accumulated time.
		updateWoodTimer();
		updateStoneTimer();
		updateIronTimer();
		updateCropTimer();
	}

	/**
	 * When the next half-hour crop period arrives, requests fresh harvest info from the server;
	 * the wood, stone and iron timers below work the same way with their own times.
	 */
	private void updateCropTimer() {
		float cropHour = AppData.getInstance().getCityInfo()
				.getCropResTime();
		long timeLeft = getLeftTime(cropHour);
		if (this.cropTimer != null) {
			this.cropTimer.cancel();
		}
		this.cropTimer = new CountDownTimer(timeLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				TickManager.getInstance().getGameDataLogic()
						.csGetResourceHarvestInfo();
			}
		};
		this.cropTimer.start();
	}

	private void updateIronTimer() {
		float ironHour = AppData.getInstance().getCityInfo()
				.getIronResTime();
		long timeLeft = getLeftTime(ironHour);
		if (this.ironTimer != null) {
			this.ironTimer.cancel();
		}
		this.ironTimer = new CountDownTimer(timeLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				TickManager.getInstance().getGameDataLogic()
						.csGetResourceHarvestInfo();
			}
		};
		this.ironTimer.start();
	}

	private void updateStoneTimer() {
		float stoneHour = AppData.getInstance().getCityInfo()
				.getStoneResTime();
		long timeLeft = getLeftTime(stoneHour);
		if (this.stoneTimer != null) {
			this.stoneTimer.cancel();
		}
		this.stoneTimer = new CountDownTimer(timeLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				TickManager.getInstance().getGameDataLogic()
						.csGetResourceHarvestInfo();
			}
		};
		this.stoneTimer.start();

	}

	private void updateWoodTimer() {
		float woodHour = AppData.getInstance().getCityInfo()
				.getWoodResTime();
		long timeLeft = getLeftTime(woodHour);
		if (this.woodTimer != null) {
			this.woodTimer.cancel();
		}
		this.woodTimer = new CountDownTimer(timeLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				TickManager.getInstance().getGameDataLogic()
						.csGetResourceHarvestInfo();
			}
		};
		this.woodTimer.start();

	}

	/**
	 * 距下一个半小时采集周期的剩余毫秒数（多加一秒）
	 */
	private long getLeftTime(float hour) {
		// Time left until the next half-hour boundary plus one second. For example, 1.2 hours
		// gives 0.3 h = 1,080,000 ms + 1000; exactly 1.0 hour gives a full half hour, 1,801,000
		// ms.
		float leftHour = 0.5f - (float) (hour % (0.5f));
		long leftTimeInMill = (long) (leftHour * 60 * 60 * 1000);
		return leftTimeInMill + 1000;
	}


	/**
	 * Shown only with hand collection on and outside the newbie phase. Each bubble hides below
	 * half an hour of accumulated time, shows floor(time / 0.5) periods up to 24 hours (3.7 h
	 * shows "x 7"), and caps at "x 48" with the second background. All four share one bobbing
	 * animation.
	 */
	private void updateResGatherView() {
		if (AppData.getInstance().getSwitchData().isCollectResourceByHand() && !Newbie.getInstance().isNewbie() ) {
			CityInfoData cityInfo = AppData.getInstance().getCityInfo();
			TranslateAnimation tran = new TranslateAnimation(0, 0, 0 * ratioY,
					-10 * ratioY);
			tran.setDuration(1000);
			tran.setRepeatCount(TranslateAnimation.INFINITE);
			tran.setRepeatMode(Animation.REVERSE);

			TextView textView = (TextView) woodGatherView.findViewById(R.id.text);
			if (cityInfo.getWoodResTime() < 0.5) {
				woodGatherView.setVisibility(View.GONE);
			} else if (cityInfo.getWoodResTime() < 24) {
				woodGatherView.setVisibility(View.VISIBLE);
				int peroids = (int) Math.floor((cityInfo.getWoodResTime() / 0.5));
				textView.setText("x "+peroids);
				woodGatherView.setBackgroundResource(R.drawable.res_gather_bg1);
				woodGatherView.startAnimation(tran);
				// The first time this view shows the bubble, it records the time used by
				// gatherListener's analytics; the flag keeps later refreshes from resetting it.
				if (woodFlag) {
					woodFlag = false;
					woodGatherViewFirstTime = System.currentTimeMillis();
				}
			} else {
				woodGatherView.setVisibility(View.VISIBLE);
				textView.setText("x 48");
				woodGatherView.setBackgroundResource(R.drawable.res_gather_bg2);
				woodGatherView.startAnimation(tran);
				if (woodFlag) {
					woodFlag = false;
					woodGatherViewFirstTime = System.currentTimeMillis();
				}
			}

			textView = (TextView) stoneGatherView.findViewById(R.id.text);
			if (cityInfo.getStoneResTime() < 0.5) {
				stoneGatherView.setVisibility(View.GONE);
			} else if (cityInfo.getStoneResTime() < 24) {
				stoneGatherView.setVisibility(View.VISIBLE);
				int peroids = (int) Math.floor((cityInfo.getStoneResTime() / 0.5));
				textView.setText("x "+peroids);
				stoneGatherView.setBackgroundResource(R.drawable.res_gather_bg1);
				stoneGatherView.startAnimation(tran);
				if (stoneFlag) {
					stoneFlag = false;
					stoneGatherViewFirstTime = System.currentTimeMillis(); 
				}
			} else {
				stoneGatherView.setVisibility(View.VISIBLE);
				textView.setText("x 48");
				stoneGatherView.setBackgroundResource(R.drawable.res_gather_bg2);
				stoneGatherView.startAnimation(tran);
				if (stoneFlag) {
					stoneFlag = false;
					stoneGatherViewFirstTime = System.currentTimeMillis(); 
				}
			}

			textView = (TextView) ironGatherView.findViewById(R.id.text);
			if (cityInfo.getIronResTime() < 0.5) {
				ironGatherView.setVisibility(View.GONE);
			} else if (cityInfo.getIronResTime() < 24) {
				ironGatherView.setVisibility(View.VISIBLE);
				int peroids = (int) Math.floor((cityInfo.getIronResTime() / 0.5));
				textView.setText("x "+peroids);
				ironGatherView.setBackgroundResource(R.drawable.res_gather_bg1);
				ironGatherView.startAnimation(tran);
				if (ironFlag) {
					ironFlag = false;
					ironGatherViewFirstTime = System.currentTimeMillis(); 
				}
			} else {
				ironGatherView.setVisibility(View.VISIBLE);
				textView.setText("x 48");
				ironGatherView.setBackgroundResource(R.drawable.res_gather_bg2);
				ironGatherView.startAnimation(tran);
				if (ironFlag) {
					ironFlag = false;
					ironGatherViewFirstTime = System.currentTimeMillis(); 
				}
			}

			textView = (TextView) cropGatherView.findViewById(R.id.text);
			if (cityInfo.getCropResTime() < 0.5) {
				cropGatherView.setVisibility(View.GONE);
			} else if (cityInfo.getCropResTime() < 24) {
				cropGatherView.setVisibility(View.VISIBLE);
				int peroids = (int) Math.floor((cityInfo.getCropResTime() / 0.5));
				textView.setText("x "+peroids);
				cropGatherView.setBackgroundResource(R.drawable.res_gather_bg1);
				cropGatherView.startAnimation(tran);
				if (cropFlag) {
					cropFlag = false;
					cropGatherViewFirstTime = System.currentTimeMillis(); 
				}
			} else {
				cropGatherView.setVisibility(View.VISIBLE);
				textView.setText("x 48");
				cropGatherView.setBackgroundResource(R.drawable.res_gather_bg2);
				cropGatherView.startAnimation(tran);
				if (cropFlag) {
					cropFlag = false;
					cropGatherViewFirstTime = System.currentTimeMillis(); 
				}
			}
		}
	}
	/**
	 * Per instance, these allow the first-display time to be recorded once per bubble.
	 */
	private boolean woodFlag = true;
	private boolean stoneFlag = true;
	private boolean ironFlag = true;
	private boolean cropFlag = true;
	
	/**
	 * Static, so the recorded first-display times outlive this view instance.
	 */
	public static long woodGatherViewFirstTime;
	public static long stoneGatherViewFirstTime;
	public static long ironGatherViewFirstTime;
	public static long cropGatherViewFirstTime;
	/**
	 * Unregisters every notification key added in the constructor and the global layout listener;
	 * call it before dropping the view so that the handlers stop being called on it.
	 */
	public void removeNotification(){
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_harvest_res_ani");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_res_decrease_buff");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_tick_start");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"tick_finish");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"msg_cityhall_upgraded");
		NotificationCenter.sharedNotifCenter().removeObserver(this,
				"force_newbie_finished");
		ViewTreeObserver ob = getViewTreeObserver();
		ob.removeGlobalOnLayoutListener(this);
	}
	/**
	 * Shows or hides all four markers together on the UI thread, only in the new plunder mode;
	 * "off" uses INVISIBLE, so their layout slots stay.
	 */
	public void onResDecreaseBuffChanged (Object obj){
		if (AppData.getInstance().getSwitchData().isNewPlunderMode()) {
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				@Override
				public void run(){
					boolean hasDecreaseBuff = AppData.getInstance().getCityInfo().hasResDecreaseBuff();
					resDecreaseViewWood.setVisibility(hasDecreaseBuff ? View.VISIBLE : View.INVISIBLE);
					resDecreaseViewStone.setVisibility(hasDecreaseBuff ? View.VISIBLE : View.INVISIBLE);
					resDecreaseViewIron.setVisibility(hasDecreaseBuff ? View.VISIBLE : View.INVISIBLE);
					resDecreaseViewCrop.setVisibility(hasDecreaseBuff ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * Expects an ISFSObject carrying resource_type 1 to 4 and harvest_amount. It fills the pop-up
	 * text, plays the rise animation and hides that resource's bubble until the next refresh; a
	 * crop amount of zero or less shows "+0".
	 */
	public void onHarvsetResAni(Object obj){
		GameContext.getActivityInstance().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				ISFSObject param = (ISFSObject) obj;
				int type = param.getInt("resource_type");
				float delta = param.getFloat("harvest_amount");
				switch(type){
				case 1:
					TextView text = (TextView) aniWoodView.findViewById(R.id.text);
					text.setText("+" + (int)delta);
					performGatherAni(woodPos, aniWoodView);
					woodGatherView.clearAnimation();
					woodGatherView.setVisibility(View.GONE);
					break;
				case 2:
					TextView text2 = (TextView) aniStoneView.findViewById(R.id.text);
					text2.setText("+" + (int)delta);
					performGatherAni(stonePos, aniStoneView);
					stoneGatherView.clearAnimation();
					stoneGatherView.setVisibility(View.GONE);
					break;
				case 3:
					TextView text3 = (TextView) aniIronView.findViewById(R.id.text);
					text3.setText("+" + (int)delta);
					performGatherAni(ironPos, aniIronView);
					ironGatherView.clearAnimation();
					ironGatherView.setVisibility(View.GONE);
					break;
				case 4:
					TextView text4 = (TextView) aniCropView.findViewById(R.id.text);
					if (delta > 0.0f) {
						text4.setText("+" + (int)delta);
					} else {
						text4.setText("+" + 0);
					}
					performGatherAni(cropPos, aniCropView);
					cropGatherView.clearAnimation();
					cropGatherView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Cancels the four harvest timers and the lottery countdown, and stops the gold, cloud and
	 * bird animations; the lottery view must already exist.
	 */
	public void removeAllTimers() {
		if (this.woodTimer != null) {
			this.woodTimer.cancel();
		}
		if (this.stoneTimer != null) {
			this.stoneTimer.cancel();
		}
		if (this.ironTimer != null) {
			this.ironTimer.cancel();
		}
		if (this.cropTimer != null) {
			this.cropTimer.cancel();
		}
		
		if (this.lotteryTicker != null) {
			this.lotteryTicker.cancel();
		}
		lottery.stopAnimation();
		if (clouds != null) {
			for (int i = 0; i < 3; i++) {
				if (clouds[i] != null) {
					clouds[i].clearAnimation();
				}
			}
		}
		if (bird != null) {
			bird.clearAnimation();
		}
		dontPerformBirdsAgain  = true;
	}
	
	//=====IScrollLayoutInterface implements
	public void setScale(float scale) {
		// Values outside 1 to 1.5 are ignored, leaving the previous zoom in place.
		if (scale < 1 || scale > 1.5f) {
			return;
		}
		this.mGestureScale = scale;
	}

	@Override
	public void onZoom(float scale) {
		// Relayout at the new zoom moves every building and resizes labels and bubbles, because
		// measure and layout multiply by mGestureScale.
		this.mGestureScale = scale;
		this.requestLayout();
	}

	@Override
	public void onZoomEnd() {

	}

	@Override
	public void onZoomStart() {

	}
	
	public void onTickStart(Object obj) {
		// The payload must be an Integer tick type; other payloads and types with no building are
		// ignored.
		if (obj != null && obj instanceof Integer) {
			int type = (Integer) obj;
			BuildingView targetView = findBuildView(type);
			if (targetView != null)
				targetView.startBuildOnUiThread(type);
		}
	}

	public void onTickFinish(Object obj) {
		if (obj != null && obj instanceof Integer) {
			int type = (Integer) obj;
			BuildingView targetView = findBuildView(type);
			if (targetView != null)
				targetView.finishBuildOnUiThread(type);
		}
	}

	/**
	 * Maps a tick type to its building: 0 the city hall, 1 to 4 crop, 5 to 8 wood, 9 to 12 iron,
	 * 13 to 16 stone, 17, 32 to 39 and 100 to 103 barracks, 18 the warehouse, and 19 to 30 tech.
	 * For example, 35 returns barracks, and 31 returns null.
	 */
	private BuildingView findBuildView(int type) {
		BuildingView targetView = null;
		switch (type) {
		case 0:
			targetView = cityHall;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			targetView = wood;
			break;
		case 13:
		case 14:
		case 15:
		case 16:
			targetView = stone;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
			targetView = iron;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			targetView = crop;
			break;
		case 18:
			targetView = warehouse;
			break;
		case 17:
			targetView = barracks;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			targetView = tech;
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 100:
		case 101:
		case 102:
		case 103:
			targetView = barracks;
			break;
		default:
			break;
		}
		return targetView;

	}
	
	/**
	 * Does nothing during the newbie phase; otherwise it restarts the ambient animations and
	 * refreshes the gather bubbles.
	 */
	public void resume() {
		if (!Newbie.getInstance().isNewbie()) {
			performSomeAnimation();
			refreshResourceInfo();
		}
	}
	
	/**
	 * Stops the bird's frames and cancels its flight before performBirds starts a new one, then
	 * restarts the clouds and the lottery gold.
	 */
	private void performSomeAnimation() {
		if (bird != null) {
			Drawable drawable = bird.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				AnimationDrawable ani = (AnimationDrawable) drawable;
				if (ani.isRunning()) {
					ani.stop();
				}
			}
			if (bird.getAnimation() != null) {
				bird.getAnimation().cancel();
			}
		}
		this.performBirds();
		this.performClouds(mContext);
		lottery.resume();
	}

}
