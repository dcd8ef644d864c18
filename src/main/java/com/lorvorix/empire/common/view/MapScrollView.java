/*
 * Shows a scrollable world map of diamond tiles using a fixed pool of 9 × 15 tile frames, which
 * are rebound to new data as the view scrolls. Each drag scrolls the view, and onScrollChanged
 * calls refreshView. refreshView turns the scroll offset into a tile row and column, picks each
 * frame's image and fire or troop animation from a 13 × 27 window of GoeMapData centred on
 * curDataCenterX_/Y_, and stores the frame's rectangle for onLayout. When a drag ends far enough
 * from the last load point, the centre tile is sent to MapLogic.getMapData; onLoad later copies
 * the reply into the window and recentres it. A short tap is converted to a tile by a diamond hit
 * test and opens a MapResourceDialog, and the onReceive methods forward server replies to that
 * dialog.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.MapResourceDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GoeMapData;
import com.lorvorix.empire.logic.MapLogic;

import java.util.ArrayList;

public class MapScrollView extends ViewGroup {

	/**
	 * Lets a host follow the map: the begin and end callbacks fire on touch down and up, and
	 * onChangedMapXY fires on every refreshView call with the tile column and row under the scroll
	 * origin.
	 */
	public static interface OnChangedMapXYListener {
		public void onBeginDraggingMap();

		public void onChangedMapXY(int x, int y);

		public void onEndDraggingMap();
	}

	private TouchUpHandler touchUpHandler;

	/**
	 * World tile coordinates of the focused tile. It starts at the player's city and is changed by
	 * setFocusPoint.
	 */
	private Point lastFocusPoint;

	/**
	 * Runs on the Looper of the thread that built the view. The message fires 200 ms after a
	 * finger lifts from a real drag, and it requests data only if no move has set isDragging again
	 * by then.
	 */
	private class TouchUpHandler extends Handler {

		public static final int MSG_ID = 0x100;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ID) {
				if (!isDragging) {
					scrollViewDidEndDragging();
				}
			}
		}
	}

	private static final String TAG = "MapScrollView";

	/**
	 * Screen size is read once when the class loads. All tile positions are offset by half a
	 * screen, so at scroll (0, 0) tile (0, 0) sits at the screen's horizontal centre.
	 */
	private static final int GOE_SCREEN_WIDTH = AppData.getInstance()
			.getSystemData().getScreenWidth();
	private static final int GOE_SCREEN_HEIGHT = AppData.getInstance()
			.getSystemData().getScreenHeight();
	/**
	 * These sizes are static and are overwritten by init from the scaled mu_01_01 drawable, so
	 * every instance and getAbsolutePosition share the values of the most recently built view. The
	 * literals apply only until then.
	 */
	private static int GOE_MAP_TILE_WIDTH = 240;
	private static int GOE_MAP_TILE_HEIGHT = 140;

	private static int GOE_MAP_TILE_WIDTH_HALF = GOE_MAP_TILE_WIDTH / 2;
	private static int GOE_MAP_TILE_HEIGHT_HALF = 64;

	/**
	 * The visible frame pool is 9 columns by 15 rows, 135 frames in row-major child order.
	 */
	private static final int GOE_MAP_TILE_COUNT_X = 9;
	private static final int GOE_MAP_TILE_COUNT_Y = 15;

	private static final int GOE_MAP_TILE_MAX_X = 15;
	private static final int GOE_MAP_TILE_MAX_Y = 30;

	/**
	 * The data window is 13 × 27, which leaves 2 loaded columns and 6 loaded rows on each side of
	 * a pool centred on it.
	 */
	private static final int GOE_MAP_DATA_COUNT_X = GOE_MAP_TILE_COUNT_X + 4;
	private static final int GOE_MAP_DATA_COUNT_Y = GOE_MAP_TILE_COUNT_Y + 12;

	private static final int GOE_MAP_TYPE_COUNT = 9;

	private static final int GOE_MAP_LABEL_WIDTH = 40;
	private static final int GOE_MAP_LABEL_HEIGHT = 20;
	private static final int GOE_MAP_LABEL_OFFSET = 55;

	private static final int gmut_empty = 0;
	private static final int gmut_city = 1;
	private static final int gmut_tower = 3;
	private static final int gmut_wood = 4;
	private static final int gmut_stone = 5;
	private static final int gmut_iron = 6;
	private static final int gmut_crop = 7;
	private static final int gmut_dragon = 7;

	/**
	 * Target tile width (screen width / 4.5, or / 3.5 on screens 320 px wide or less) divided by
	 * the mu_01_01 image width. It scales every image matrix and size.
	 */
	public static float sTileScaleRate = 1.0f;

	/**
	 * Drawable ids per map type. The outer index is the GoeMapData map type and the inner index is
	 * the visual level chosen in refreshView.
	 */
	private ArrayList<ArrayList<Integer>> mapUnits_;
	/**
	 * Loaded data window indexed [row][column]. Entry (column 6, row 13) holds world tile
	 * curDataCenterX_, curDataCenterY_, and onLoad and clearData reuse the entries in place.
	 */
	private ArrayList<ArrayList<GoeMapData>> mapCurData_;
	private ArrayList<ArrayList<Integer>> mapCityDecorations_;

	private int curDataCenterX_;
	private int curDataCenterY_;
	/**
	 * Tile column and row under the scroll origin at the last rebinding. refreshView rebinds
	 * frames only when these change or a refresh is forced.
	 */
	private int curPosX_;
	private int curPosY_;

	private float mLastTouchEventX;
	private float mLastTouchEventY;

	private float mClickEventX;
	private float mClickEventY;

	private MapLogic mLogic;

	private boolean isDragging = false;

	private Context mContext;
	private MapResourceDialog mTileOpenDialog;

	private OnChangedMapXYListener mMapXYListener;

	private int aniDrawableFile = R.drawable.ani_city_fire; // 动画的文件
	private int aniTroopOccupyS = R.drawable.ani_occupy_s;
	private int aniTroopOccupyO = R.drawable.ani_occupy_o;
	private int mFireWidth;
	private int mFireHeight;
	private int mTroopOccupyWidth;
	private int mTroopOccupyHeight;

	/**
	 * Scroll offset at the last data request, or at init. A touch-up more than 10 px away from it
	 * schedules a new request instead of counting as a tap.
	 */
	private int mLoadedOffsetX;
	private int mLoadedOffsetY;

	/**
	 * Animated marker over the tile at lastFocusPoint. It is the last child, so onLayout skips it
	 * and refreshView lays it out itself.
	 */
	private ImageView mFocusImage;

	public MapScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public MapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MapScrollView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setOnChangedMapXYListener(OnChangedMapXYListener listener) {
		mMapXYListener = listener;
	}

	/**
	 * Runs in a fixed order. The scale rate and tile sizes come first, because the frame matrices
	 * and the scroll target depend on them. Then come the drawable table, the blank data window
	 * and the 135 frames, and the marker is added last so each frame's child index matches its
	 * grid position. Example: a 720 px screen and a 160 px mu_01_01 give sTileScaleRate = 720 /
	 * 4.5 / 160 = 1.0.
	 */
	private void init() {
		touchUpHandler = new TouchUpHandler();
		Drawable d = mContext.getResources().getDrawable(R.drawable.mu_01_01);

		float xTileCount;
		if (AppData.getInstance().getSystemData().getScreenWidth() > 320) {
			xTileCount = 4.5f;
		} else {
			xTileCount = 3.5f;
		}

		sTileScaleRate = AppData.getInstance().getSystemData().getScreenWidth()
				/ xTileCount / d.getIntrinsicWidth();

		// Tile size comes from getMinimumWidth/Height times the rate, and the half height is
		// recomputed here, replacing the default 64.
		GOE_MAP_TILE_WIDTH = (int) (d.getMinimumWidth() * sTileScaleRate);
		GOE_MAP_TILE_HEIGHT = (int) (d.getMinimumHeight() * sTileScaleRate);
		GOE_MAP_TILE_WIDTH_HALF = GOE_MAP_TILE_WIDTH / 2;
		GOE_MAP_TILE_HEIGHT_HALF = GOE_MAP_TILE_HEIGHT / 2;

		mapUnits_ = new ArrayList<ArrayList<Integer>>();
		Drawable fireDrawable = mContext.getResources().getDrawable(
				R.drawable.ani_city_fire);
		mFireWidth = fireDrawable.getMinimumWidth();
		mFireHeight = fireDrawable.getMinimumHeight();
		String template = "mu_%02d_%02d";
		// Type 1 gets six images, mu_02_01..06, one per city level used in refreshView. Type 2
		// gets only mu_01_01, and every other type i gets mu_(i+1)_01..03; for example, i = 4
		// loads mu_05_01 to mu_05_03.
		for (int i = 0; i < GOE_MAP_TYPE_COUNT; i++) {
			ArrayList<Integer> drawableArray = new ArrayList<Integer>();
			if (i == 1) {
				for (int j = 0; j < 6; j++) {
					drawableArray.add(CommonUtil.getMapUnitDrawable(String
							.format(template, 2, j + 1)));
				}
			} else if (i == 2) {
				drawableArray.add(CommonUtil.getMapUnitDrawable(String.format(
						template, 1, 1)));
			} else {
				for (int j = 0; j < 3; j++) {
					drawableArray.add(CommonUtil.getMapUnitDrawable(String
							.format(template, i + 1, j + 1)));
				}
			}
			mapUnits_.add(drawableArray);
		}

		// Fills the window with blank entries, so lookups find an object even before the first
		// load.
		mapCurData_ = new ArrayList<ArrayList<GoeMapData>>();
		for (int y = 0; y < GOE_MAP_DATA_COUNT_Y; y++) {
			ArrayList<GoeMapData> array = new ArrayList<GoeMapData>();
			for (int x = 0; x < GOE_MAP_DATA_COUNT_X; x++) {
				GoeMapData info = new GoeMapData();
				info.setMapType(0);
				info.setLevle(0);
				info.setOccupied(0);
				info.setColor(0);
				info.setGuard(0);
				info.setProtect(0);
				array.add(info);
			}
			mapCurData_.add(array);
		}

		// Placeholder centre until onLoad sets the real one. With every entry blank, the first
		// refresh shows only empty-tile images.
		curDataCenterX_ = 100;
		curDataCenterY_ = 100;
		for (int y = 0; y < GOE_MAP_TILE_COUNT_Y; y++) {
			for (int x = 0; x < GOE_MAP_TILE_COUNT_X; x++) {
				// Each frame holds three children at fixed indices that onLayout and refreshView
				// rely on: 0 is the tile image, 1 the fire animation and 2 the troop animation.
				FrameLayout layout = new FrameLayout(mContext);
				TileImageView iv = new TileImageView(mContext);

				Matrix matrix = new Matrix();
				matrix.setScale(sTileScaleRate, sTileScaleRate);
				iv.setScaleType(ImageView.ScaleType.MATRIX);
				iv.setImageMatrix(matrix);
				iv.setImageResource(mapUnits_.get(0).get(0));
				// Above 400 dpi the tile image gets an explicit size, and refreshView later sets
				// its height to the bound rectangle.
				if (AppData.getInstance().getSystemData().getDpi() > 400) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							GOE_MAP_TILE_WIDTH, GOE_MAP_TILE_HEIGHT);
					layout.addView(iv, lp);
				} else {
					layout.addView(iv);
				}

				ImageView fire = new ImageView(mContext);
				fire.setVisibility(View.INVISIBLE);
				fire.setImageMatrix(matrix);
				fire.setScaleType(ImageView.ScaleType.MATRIX);
				layout.addView(fire);
				ImageView troop = new ImageView(mContext);
				troop.setVisibility(View.INVISIBLE);
				troop.setImageMatrix(matrix);
				troop.setScaleType(ImageView.ScaleType.MATRIX);
				layout.addView(troop);
				addView(layout);
			}
		}
		Point player = new Point(AppData.getInstance().getCityInfo().getX(),
				(AppData.getInstance().getCityInfo().getY()));
		lastFocusPoint = player;
		mFocusImage = new ImageView(mContext);
		mFocusImage.setImageResource(R.drawable.ani_map_focus);
		addView(mFocusImage);
		mFocusImage.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The cast requires ani_map_focus to inflate to an AnimationDrawable. The
				// animation is started one second after construction.
				AnimationDrawable drawable=(AnimationDrawable) mFocusImage.getDrawable();
				drawable.start();
			}
		}, 1000);
		
		curPosX_ = 0;
		curPosY_ = 0;
		int playerX = AppData.getInstance().getCityInfo().getX() * 1;
		int playerY = AppData.getInstance().getCityInfo().getY() * 1;
		// Scrolls so the player's city tile is centred. scrollTo may already call refreshView
		// through onScrollChanged, and the forced refresh below rebinds even if the scroll offset
		// did not change.
		Point point = mapIndexToContent(playerX, playerY);
		scrollTo(point.x, point.y);

		mLoadedOffsetX = getScrollX();
		mLoadedOffsetY = getScrollY();

		refreshView(true);
		
		Drawable occupyDrawable = mContext.getResources().getDrawable(
				aniTroopOccupyS);
		// Only onLayout reads these sizes, so setting them after the first refresh is enough.
		mTroopOccupyWidth = occupyDrawable.getMinimumWidth();
		mTroopOccupyHeight = occupyDrawable.getMinimumHeight();
	}

	/**
	 * Takes the full size offered by the parent. Each tile frame is measured at the tile size
	 * times sTileScaleRate, with 1.5 times that height, and its fire child at the fire image's own
	 * size. The marker is measured from mui_f_u.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mFocusImage.measure(
				getResources().getDrawable(R.drawable.mui_f_u)
						.getMinimumWidth(),
				getResources().getDrawable(R.drawable.mui_f_u)
						.getMinimumHeight());
		setMeasuredDimension(width, height);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof FrameLayout) {
				child.measure((int) (GOE_MAP_TILE_WIDTH * sTileScaleRate),
						(int) (GOE_MAP_TILE_HEIGHT * sTileScaleRate * 1.5f));
				View fireChild = ((FrameLayout) child).getChildAt(1);
				fireChild.measure(mFireWidth, mFireHeight);
			}

		}
	}

	/**
	 * Places every child except the last one, the marker, at the rectangle refreshView stored in
	 * its TileImageView, so refreshView must run before layout. Fire and troop images share a
	 * centred left edge and a bottom of fire height minus half tile height × rate. Example: fire
	 * height 100, half height 64 and rate 1 make the fire span -64..36 within the frame.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int i = 0;
		int count = getChildCount() - 1;
		for (i = 0; i < count; i++) {
			FrameLayout layout = (FrameLayout) getChildAt(i);
			TileImageView view = (TileImageView) layout.getChildAt(0);
			Rect rect = view.getRect();
			layout.layout(rect.left, rect.top, rect.right, rect.bottom);

			ImageView fire = (ImageView) layout.getChildAt(1);
			int w = (int) (mFireWidth * sTileScaleRate);
			int h = (int) (mFireHeight * sTileScaleRate);
			int x = (int) ((view.getWidth() * sTileScaleRate - w) / 2);
			int y = 0;
			int bottom = (int) (y + h - GOE_MAP_TILE_HEIGHT_HALF
					* sTileScaleRate);
			fire.layout(x, bottom - h, x + w, bottom);

			ImageView occupy = (ImageView) layout.getChildAt(2);
			w = (int) (mTroopOccupyWidth * sTileScaleRate);
			h = (int) (mTroopOccupyHeight * sTileScaleRate);
			occupy.layout(x, bottom - h, x + w, bottom);
		}
	}

	/**
	 * Takes every touch, so no frame receives events and all hit testing goes through
	 * onTileClicked.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Drag and tap are handled by hand. A move scrolls by the finger delta. A lift counts as a tap
	 * only if the finger stayed within 10 px of the down point and the view is within 10 px of the
	 * last loaded offset; otherwise a delayed reload is scheduled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchEventX = x;
			mLastTouchEventY = y;

			mClickEventX = x;
			mClickEventY = y;

			if (mMapXYListener != null) {
				mMapXYListener.onBeginDraggingMap();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mMapXYListener != null) {
				mMapXYListener.onEndDraggingMap();
			}

			isDragging = false;

			// Removing pending messages first keeps at most one reload queued.
			if (Math.abs(getScrollX() - mLoadedOffsetX) > 10
					|| Math.abs(getScrollY() - mLoadedOffsetY) > 10) {
				touchUpHandler.removeMessages(TouchUpHandler.MSG_ID);
				Message msg = new Message();
				msg.what = TouchUpHandler.MSG_ID;
				touchUpHandler.sendMessageDelayed(msg, 200);

			} else {
				if (Math.abs(x - mClickEventX) < 10
						&& Math.abs(y - mClickEventY) < 10) {
					onTileClicked();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			isDragging = true;

			// The delta is last position minus current position, so the content follows the
			// finger: moving right by 30 px gives scrollBy(-30, 0).
			int offsetX = (int) (mLastTouchEventX - x);
			int offsetY = (int) (mLastTouchEventY - y);
			scrollBy(offsetX, offsetY);

			mLastTouchEventX = x;
			mLastTouchEventY = y;

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Finds the tile at the screen centre and asks MapLogic for data around it. The half screen
	 * added here is subtracted again in mapContentToIndex, so the lookup is effectively for the
	 * scroll offset plus half a tile.
	 */
	private void scrollViewDidEndDragging() {
		Point pos = new Point();
		pos.x = getScrollX() + GOE_SCREEN_WIDTH / 2;
		pos.y = getScrollY() + GOE_SCREEN_HEIGHT / 2;

		pos = mapContentToIndex(pos);

		// The load offset is updated when the request is sent, not when its data arrives.
		mLoadedOffsetX = getScrollX();
		mLoadedOffsetY = getScrollY();
		mLogic.getMapData(pos.x, pos.y);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Blanks every window entry in place and sets the dig cooldown to -1. It does not refresh, so
	 * the change shows only after the next refreshView.
	 */
	public void clearData() {
		for (int y = 0; y < GOE_MAP_DATA_COUNT_Y; y++) {
			for (int x = 0; x < GOE_MAP_DATA_COUNT_X; x++) {
				GoeMapData info = mapCurData_.get(y).get(x);
				info.setMapType(0);
				info.setLevle(0);
				info.setOccupied(0);
				info.setColor(0);
				info.setGuard(0);
				info.setProtect(0);
				info.setDig_mine_cd(-1);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		refreshView(false);
	}

	/**
	 * Turns the scroll offset into a tile row (scrollY / half tile height) and column (shifted
	 * half a tile on odd rows). Only if that changed, or forceRefresh is set, it rebinds all 135
	 * frames; each frame shows the window entry at its offset, or the blank tile outside the
	 * window. Example: when tileX equals curDataCenterX_, offsetX is 6, so pool columns -4..4 read
	 * data columns 2..10.
	 */
	public void refreshView(boolean forceRefresh) {
		Point point = new Point();

		int tileY = getScrollY() / GOE_MAP_TILE_HEIGHT_HALF;
		int tileX;
		if (tileY % 2 == 1) {
			tileX = (getScrollX() - GOE_MAP_TILE_WIDTH_HALF)
					/ GOE_MAP_TILE_WIDTH;
		} else {
			tileX = getScrollX() / GOE_MAP_TILE_WIDTH;
		}

		// forceRefresh rebinds even when the tile under the scroll has not changed, which onLoad
		// and taps use after data or focus changes.
		boolean tilesRebound = curPosX_ != tileX || curPosY_ != tileY || forceRefresh;
		if (tilesRebound) {
			curPosX_ = tileX;
			curPosY_ = tileY;

			// Data index of the pool's centre frame. The window centre sits at index 6 across and
			// 13 down.
			int offsetX = tileX - curDataCenterX_ + (GOE_MAP_DATA_COUNT_X >> 1);
			int offsetY = tileY - curDataCenterY_ + (GOE_MAP_DATA_COUNT_Y >> 1);

			int index = 0;
			// Loops y from -7 to 7 and x from -4 to 4 in the same row-major order the children
			// were added in, so index picks the matching frame.
			for (int y = -(GOE_MAP_TILE_COUNT_Y >> 1); y < (GOE_MAP_TILE_COUNT_Y >> 1) + 1; y++) {
				int yIdx = offsetY + y;
				for (int x = -(GOE_MAP_TILE_COUNT_X >> 1); x < (GOE_MAP_TILE_COUNT_X >> 1) + 1; x++) {
					boolean findMatchPoint=false;
					int xIdx = offsetX + x;

					FrameLayout layout = (FrameLayout) getChildAt(index);
					TileImageView view = (TileImageView) layout.getChildAt(0);

					ImageView fireImage = (ImageView) layout.getChildAt(1);
					ImageView occupyImage = (ImageView) layout.getChildAt(2);
					AnimationDrawable aniDrawable = (AnimationDrawable) fireImage
							.getDrawable();
					AnimationDrawable occupyAni = (AnimationDrawable) occupyImage
							.getDrawable();
					if (xIdx >= 0 && yIdx >= 0 && xIdx < GOE_MAP_DATA_COUNT_X
							&& yIdx < GOE_MAP_DATA_COUNT_Y) {
						GoeMapData tile = mapCurData_.get(yIdx).get(xIdx);

						int level;
						// City levels 0-6, 7-13, 14-19, 20-26, 27-33 and 34+ select the six city
						// images. City status 1 shows the fire animation, and a city never shows
						// the troop image.
						if (tile.getMapType() == gmut_city) {
							if (tile.getLevle() < 7) {
								level = 0;
							} else if (tile.getLevle() < 14) {
								level = 1;
							} else if (tile.getLevle() < 20) {
								level = 2;
							} else if (tile.getLevle() < 27) {
								level = 3;
							} else if (tile.getLevle() < 34) {
								level = 4;
							} else {
								level = 5;
							}

							if (tile.getCityStatus() == 1) {
								fireImage.setVisibility(View.VISIBLE);
								// A new animation is loaded only when the image holds none; an
								// existing one is just restarted.
								if (aniDrawable == null) {
									fireImage.setImageResource(aniDrawableFile);
									aniDrawable = (AnimationDrawable) fireImage
											.getDrawable();
									aniDrawable.start();
								} else if (!aniDrawable.isRunning()) {
									aniDrawable.start();
								}
							} else {
								fireImage.setVisibility(View.INVISIBLE);
								if (aniDrawable != null) {
									if (aniDrawable.isRunning()) {
										aniDrawable.stop();
										fireImage.clearAnimation();
									}
									fireImage.setImageDrawable(null);
								}
							}
							occupyImage.setVisibility(View.INVISIBLE);
							if (occupyAni != null) {
								if (occupyAni.isRunning()) {
									occupyAni.stop();
									occupyImage.clearAnimation();
								}
								occupyImage.setImageDrawable(null);
							}
						} else {
							fireImage.setVisibility(View.INVISIBLE);
							if (aniDrawable != null) {
								if (aniDrawable.isRunning()) {
									aniDrawable.stop();
									fireImage.clearAnimation();
								}
								fireImage.setImageDrawable(null);
							}

							// Empty tiles cycle through three looks by (column + row) mod 3. A
							// negative sum gives a negative remainder, which the clamp below turns
							// into 0. Example: column 2, row 5 gives 7 % 3 = 1.
							if (tile.getMapType() == 0) {
								level = (tileX + x + tileY + y) % 3;
								occupyImage.setVisibility(View.INVISIBLE);
								if (occupyAni != null) {
									if (occupyAni.isRunning()) {
										occupyAni.stop();
										occupyImage.clearAnimation();
									}
									occupyImage.setImageDrawable(null);
								}
							} else {
								// Other types use levels 0-3, 4-6 and 7+ as images 0, 1 and 2. A
								// guarded tile shows ani_occupy_s for colour 1 or 2, ani_occupy_o
								// for colour 3, and no troop image otherwise.
								if (tile.getLevle() < 4) {
									level = 0;
								} else if (tile.getLevle() < 7) {
									level = 1;
								} else {
									level = 2;
								}

								if (tile.isGuard() && (tile.getColor() == 1
										|| tile.getColor() == 2)) {
									occupyImage.setVisibility(View.VISIBLE);
									if (occupyAni == null) {
										occupyImage.setImageResource(aniTroopOccupyS);
										occupyAni = (AnimationDrawable) occupyImage
												.getDrawable();
										occupyAni.start();
									} else if (!occupyAni.isRunning()) {
										occupyAni.start();
									}
								} else if (tile.isGuard()
										&& tile.getColor() == 3) {
									occupyImage.setVisibility(View.VISIBLE);
									if (occupyAni == null) {
										occupyImage.setImageResource(aniTroopOccupyO);
										occupyAni = (AnimationDrawable) occupyImage
												.getDrawable();
										occupyAni.start();
									} else if (!occupyAni.isRunning()) {
										occupyAni.start();
									}
								} else {
									occupyImage.setVisibility(View.INVISIBLE);
									if (occupyAni != null) {
										if (occupyAni.isRunning()) {
											occupyAni.stop();
											occupyImage.clearAnimation();
										}
										occupyImage.setImageDrawable(null);
									}
								}
							}
						}
						if (level < 0) {
							level = 0;
						}
						view.setImageResource(mapUnits_.get(tile.getMapType())
								.get(level));
						view.setTileData(tile);
						// Compares the world coordinates stored in the data, not frame positions,
						// so the marker follows the focused tile as frames are rebound.
						if (tile.getX()==lastFocusPoint.x&&tile.getY() ==lastFocusPoint.y) {
							findMatchPoint=true;
						}
					} else {
						// Outside the window only the tile image is reset; the fire and troop
						// children keep their previous state.
						view.setImageResource(mapUnits_.get(0).get(0));
					}

					int viewLeft = view.getLeft();
					int viewTop = view.getTop();
					int right = view.getRight();
					int bottom = view.getBottom();
					int left;
					// Odd rows start at column × width, and even rows start half a tile further
					// left; both are offset by half a screen. Example: width 240, screen width
					// 720, row 3 and column 2 give left = 840.
					if (Math.abs(tileY + y) % 2 == 1) {
						left = (tileX + x) * GOE_MAP_TILE_WIDTH
								+ GOE_SCREEN_WIDTH / 2;
					} else {
						left = (tileX + x) * GOE_MAP_TILE_WIDTH
								- GOE_MAP_TILE_WIDTH_HALF + GOE_SCREEN_WIDTH
								/ 2;
					}

					// The tile's bottom lies on the row line, (row + 1) × half height plus half a
					// screen, and the scaled drawable height extends upward from it, so taller
					// images overlap the row above.
					int top = (int) ((tileY + y + 1) * GOE_MAP_TILE_HEIGHT_HALF
							- view.getDrawable().getMinimumHeight()
							* sTileScaleRate + GOE_SCREEN_HEIGHT / 2);

					right = left + GOE_MAP_TILE_WIDTH;
					bottom = (int) (top + view.getDrawable().getMinimumHeight()
							* sTileScaleRate);

					Rect rc = new Rect(left, top, right, bottom);
					view.setRect(rc);

					if (AppData.getInstance().getSystemData().getDpi() > 400) {

						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = rc.bottom - rc.top;
					}

					index++;

					if (findMatchPoint) {
						point.x=(left+right)/2;
						point.y=(top+bottom)/2;;
						
					}
				}

			}
		}
		
		// Puts the marker's bottom centre at the focused tile's centre. If no frame matched, point
		// is still (0, 0) and the marker goes there.
		if (tilesRebound) {
			mFocusImage.layout(point.x-mFocusImage.getMeasuredWidth()/2, point.y-mFocusImage.getMeasuredHeight(),
					point.x+mFocusImage.getMeasuredWidth()/2, point.y);
		}

		if (null != mMapXYListener) {
			mMapXYListener.onChangedMapXY(curPosX_, curPosY_);
		}
	}

	/**
	 * Looks up a world tile in the window using the same offset as refreshView. Returns null
	 * outside the 13 × 27 window, for example for a tile more than 6 columns from curDataCenterX_.
	 */
	private GoeMapData getMapData(Point tilePos) {
		GoeMapData rtnVal = null;
		int xIdx = tilePos.x - curDataCenterX_ + (GOE_MAP_DATA_COUNT_X >> 1);
		int yIdx = tilePos.y - curDataCenterY_ + (GOE_MAP_DATA_COUNT_Y >> 1);
		if (xIdx >= 0 && yIdx >= 0 && xIdx < GOE_MAP_DATA_COUNT_X
				&& yIdx < GOE_MAP_DATA_COUNT_Y) {
			rtnVal = mapCurData_.get(yIdx).get(xIdx);
		}
		return rtnVal;
	}

	/**
	 * Maps a world tile to its frame by turning the data index into an offset from the window
	 * centre and then into a pool position. Example: the centre tile gives data index (6, 13),
	 * offset (0, 0), pool (4, 7) and child 7 × 9 + 4 = 67.
	 */
	private TileImageView getTileImageView(Point tilePos) {
		TileImageView rtnVal = null;
		int xIdx = tilePos.x - curDataCenterX_ + (GOE_MAP_DATA_COUNT_X >> 1);
		int yIdx = tilePos.y - curDataCenterY_ + (GOE_MAP_DATA_COUNT_Y >> 1);
		if (xIdx >= 0 && yIdx >= 0 && xIdx < GOE_MAP_DATA_COUNT_X
				&& yIdx < GOE_MAP_DATA_COUNT_Y) {
			int offsetX = xIdx - (GOE_MAP_DATA_COUNT_X >> 1);
			int offsetY = yIdx - (GOE_MAP_DATA_COUNT_Y >> 1);
			int viewXIdx = offsetX + (GOE_MAP_TILE_COUNT_X >> 1);
			int viewYIdx = offsetY + (GOE_MAP_TILE_COUNT_Y >> 1);
			int index = viewYIdx * GOE_MAP_TILE_COUNT_X + viewXIdx;
			FrameLayout childAt = (FrameLayout) getChildAt(index);
			rtnVal = (TileImageView) childAt.getChildAt(0);
		}
		return rtnVal;
	}

	/**
	 * Gives the scroll offset that centres tile (x, y) under refreshView's layout. Odd rows shift
	 * half a tile right, and each row steps half a tile height. Example: width 240, half height 64
	 * and tile (2, 3) give (600, 192).
	 */
	public Point mapIndexToContent(int x, int y) {
		Point rtnPos = new Point();
		if (y % 2 == 1) {
			rtnPos.x = GOE_MAP_TILE_WIDTH * x + GOE_MAP_TILE_WIDTH_HALF;
		} else {
			rtnPos.x = GOE_MAP_TILE_WIDTH * x;
		}
		rtnPos.y = GOE_MAP_TILE_HEIGHT_HALF * y;
		return rtnPos;
	}

	/**
	 * Divides before doubling, so the row is always even. Example: y = 300 with height 140 gives 2
	 * × 2 = 4.
	 */
	private Point getCenterIndex(Point pos) {
		int tileX = pos.x / GOE_MAP_TILE_WIDTH;
		int tileY = pos.y / GOE_MAP_TILE_HEIGHT * 2;
		return new Point(tileX, tileY);
	}

	/**
	 * Undoes the half-screen placement offset and adds half a tile, then picks the row and column
	 * the way refreshView does. _checkInDataIJ moves to a neighbour for corner points. The passed
	 * Point is modified in place and then reused as the corner-test input.
	 */
	private Point mapContentToIndex(Point contentPos) {
		int tileX = 0;
		int tileY = 0;

		contentPos.x = contentPos.x - GOE_SCREEN_WIDTH / 2
				+ GOE_MAP_TILE_WIDTH_HALF;
		contentPos.y = contentPos.y - GOE_SCREEN_HEIGHT / 2
				+ GOE_MAP_TILE_HEIGHT_HALF;

		tileY = contentPos.y / GOE_MAP_TILE_HEIGHT_HALF;
		if (tileY % 2 == 1) {
			tileX = (contentPos.x - GOE_MAP_TILE_WIDTH_HALF)
					/ GOE_MAP_TILE_WIDTH;
		} else {
			tileX = contentPos.x / GOE_MAP_TILE_WIDTH;
		}
		return _checkInDataIJ(contentPos, new Point(tileX, tileY));
	}

	// Corrects the tile index when the point falls in one of the corner
	// triangles outside the tile's diamond
	private Point _checkInDataIJ(Point oriPos, Point tilePos) {
		// cx and cy give the point relative to the top-left of the tile's cell; odd-row cells
		// start half a tile further right.
		int x = tilePos.x;
		int y = tilePos.y;
		int cx = oriPos.x
				- (x * GOE_MAP_TILE_WIDTH + (y % 2 == 0 ? 0
						: GOE_MAP_TILE_WIDTH_HALF));
		int cy = oriPos.y - y * GOE_MAP_TILE_HEIGHT_HALF;
		// Top-left corner triangle (0,0), (W/2,0), (0,H/2): the point belongs to the row above,
		// and on even rows also to the column to the left.
		if (this._isInsideTriangle(cx, cy, 0,
				GOE_MAP_TILE_WIDTH_HALF, 0, 0, 0, GOE_MAP_TILE_HEIGHT_HALF)) {
			if (y % 2 == 0) {
				x = x - 1;
			}
			y = y - 1;
		} else if (this._isInsideTriangle(cx, cy,
				GOE_MAP_TILE_WIDTH_HALF, GOE_MAP_TILE_WIDTH,
				GOE_MAP_TILE_WIDTH, 0, 0, GOE_MAP_TILE_HEIGHT_HALF)) {
			// Top-right corner triangle (W/2,0), (W,0), (W,H/2): the row above, one column right
			// on odd rows.
			if (y % 2 == 1) {
				x = x + 1;
			}

			y = y - 1;
		} else if (this._isInsideTriangle(
				cx,
				cy,
				GOE_MAP_TILE_WIDTH,
				GOE_MAP_TILE_WIDTH,
				GOE_MAP_TILE_WIDTH_HALF,
				GOE_MAP_TILE_HEIGHT_HALF,
				GOE_MAP_TILE_HEIGHT,
				GOE_MAP_TILE_HEIGHT)) {
			// Bottom-right corner triangle (W,H/2), (W,H), (W/2,H): the row below, one column
			// right on odd rows.
			if (y % 2 == 1) {
				x = x + 1;
			}
			y = y + 1;
		} else if (this._isInsideTriangle(cx, cy, 0, 0,
				GOE_MAP_TILE_WIDTH_HALF, GOE_MAP_TILE_HEIGHT_HALF,
				GOE_MAP_TILE_HEIGHT, GOE_MAP_TILE_HEIGHT)) {
			// Bottom-left corner triangle (0,H/2), (0,H), (W/2,H): the row below, one column left
			// on even rows.
			if (y % 2 == 0) {
				x = x - 1;
			}
			y = y + 1;
		}

		return new Point(x, y);
	}

	/**
	 * Barycentric test for the vertices (x0, y0), (x1, y1), (x2, y2); all x values come before the
	 * y values in the parameter list. The strict comparisons exclude points on an edge. A
	 * degenerate triangle makes invDenom infinite, and the checks then return false.
	 */
	private boolean _isInsideTriangle(int cx, int cy, int x0, int x1, int x2,
			int y0, int y1, int y2) {
		float vx2 = ((float) cx - (float) x0);
		float vy2 = ((float) cy - (float) y0);
		float vx1 = ((float) x1 - (float) x0);
		float vy1 = ((float) y1 - (float) y0);
		float vx0 = ((float) x2 - (float) x0);
		float vy0 = ((float) y2 - (float) y0);

		float dot00 = vx0 * vx0 + vy0 * vy0;
		float dot01 = vx0 * vx1 + vy0 * vy1;
		float dot02 = vx0 * vx2 + vy0 * vy2;
		float dot11 = vx1 * vx1 + vy1 * vy1;
		float dot12 = vx1 * vx2 + vy1 * vy2;

		float invDenom = 1 / (dot00 * dot11 - dot01 * dot01);
		float u = (dot11 * dot02 - dot01 * dot12) * invDenom;
		float v = (dot00 * dot12 - dot01 * dot02) * invDenom;

		return (u > 0 && v > 0 && u + v < 1);
	}

	/**
	 * Must be set before any drag, tap or city move, because those paths call mLogic directly.
	 */
	public void setMapLogic(MapLogic mMapLogic) {
		this.mLogic = mMapLogic;
	}

	/**
	 * Copies a reply indexed [column][row] into the [row][column] window, so mMapArray needs at
	 * least 13 columns of 27 entries. Then it recentres on the map centre stored in city info and
	 * forces a rebind.
	 */
	public void onLoad(Object[][] mMapArray) {
		for (int i = 0; i < GOE_MAP_DATA_COUNT_X; i++) {
			for (int j = 0; j < GOE_MAP_DATA_COUNT_Y; j++) {
				GoeMapData data = mapCurData_.get(j).get(i);
				GoeMapData responseData = (GoeMapData) mMapArray[i][j];
				copyData(responseData, data);
			}
		}
		curDataCenterX_ = AppData.getInstance().getCityInfo().getMapCenterX();
		curDataCenterY_ = AppData.getInstance().getCityInfo().getMapCenterY();

		refreshView(true);
	}

	/**
	 * This and the following callbacks forward a server reply to the tile dialog and drop the
	 * reply if no dialog has been created.
	 */
	public void onReceiveOasesEnemy(SFSObject result) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.showOasesEnemy(result);
		}
	}

	public void onReceivePointInfo(SFSObject result) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.showPointInfo(result);
		}
	}

	public void onReceiveTreasureInfo(SFSObject result) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.showTreasureInfo(result);
		}
	}

	public void onReceiveDigInfo(SFSObject result) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.onReceiveDigData(result);
		}
	}

	public void onReceiveMapScout(ISFSObject result) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.showMapScout(result);
		}
	}

	public void onReceiveBuyPvpAttack(int times) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.refreshPvpAttackTimes(times);
		}
	}

	/**
	 * Moves the player's city to the dialog's tile, deducts 50 gold locally and closes the dialog.
	 * The map reload runs even when no dialog exists.
	 */
	public void onMoveMainCitySuccess() {
		if (mTileOpenDialog != null) {
			GoeMapData data = mTileOpenDialog.getMapData();
			AppData.getInstance().getCityInfo().setX(data.getX());
			AppData.getInstance().getCityInfo().setY(data.getY());
			int gold = AppData.getInstance().getCityInfo().getGold();
			gold -= 50;
			AppData.getInstance().getCityInfo().setGold(gold);
			DialogUtil.showConfrimAlertDlg(R.string.map_move_city_success);
			mTileOpenDialog.dismiss();
		}
		mLogic.getMapData();// 刷新
	}

	public void onCallbackSuccess() {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.dismiss();
		}
	}

	/**
	 * Copies field by field into the existing window entry. A map id of 0 is replaced by one
	 * derived from the tile's x and y.
	 */
	private void copyData(GoeMapData origData, GoeMapData dest) {

		if (origData.getMapid() == 0) {
			dest.setMapid(CommonUtil
					.mapPointToId(origData.getX(), origData.getY()));
		} else {
			dest.setMapid(origData.getMapid());
		}

		dest.setCountry(origData.getCountry());
		dest.setOccupied(origData.getOccupied());
		dest.setLevle(origData.getLevle());
		dest.setMapType(origData.getMapType());
		dest.setCityStatus(origData.getCityStatus());
		dest.setUpdateTime(origData.getUpdateTime());
		dest.setX(origData.getX());
		dest.setY(origData.getY());
		dest.setColor(origData.getColor());
		dest.setGuard(origData.isGuard());
		dest.setProtect(origData.getProtect());
		dest.setDecorationType(origData.getDecorationType());
		dest.setTreasuremapFlag(origData.getTreasuremapFlag());
		dest.setDig_mine_cd(origData.getDig_mine_cd());
		if (origData.getMapType() == 8) {
			DebugLog.d("Debug-bz", "x:" + dest.getX() + ",y:" + dest.getY());
		}

	}

	/**
	 * Adds the scroll offset to the touch-down point and converts the result to a tile. Indexes
	 * below zero or above 15 × 40 and 30 × 20 are ignored, as are tiles outside the window and
	 * taps while a dialog shows. Focus moves before the tower unlock check, so a locked tower is
	 * highlighted but opens no dialog.
	 */
	private void onTileClicked() {
		int realPosX = getScrollX() + (int) mClickEventX;
		int realPosY = getScrollY() + (int) mClickEventY;

		Point ptr = mapContentToIndex(new Point(realPosX, realPosY));
		if (ptr.x < 0 || ptr.y < 0 || ptr.x > (GOE_MAP_TILE_MAX_X * 40)
				|| ptr.y > (GOE_MAP_TILE_MAX_Y * 20)) {
			return;
		}
		GoeMapData data = getMapData(ptr);
		if (data == null) {
			Log.e(TAG, "getMapData return null");
			return;
		}

		if (mTileOpenDialog != null && mTileOpenDialog.isShowing()) {
			return;
		}
		setFocusPoint(data.getX(), data.getY());
		refreshView(true);
		if (data.getMapType() == gmut_tower
				&& !UnlockManager.isUnlockByGeneralLv(14, 0)) {
			return;
		}
		mTileOpenDialog = new MapResourceDialog(GameContext
				.getActivityInstance(), data, mLogic);
		mTileOpenDialog.show();
	}

	/**
	 * Clears the dialog reference after dismissing, so later replies are dropped until another
	 * tile is tapped.
	 */
	public void onAttackStart() {
		if (mTileOpenDialog != null && mTileOpenDialog.isShowing()) {
			mTileOpenDialog.dismiss();
			mTileOpenDialog=null;
			Toast.makeText(getContext(), R.string.attack_success, 3000).show();
		}
	}

	/**
	 * Takes world tile coordinates. The marker moves only on the next refreshView that rebinds the
	 * frames.
	 */
	public void setFocusPoint(int x,int y) {
		lastFocusPoint= new Point(x, y);
	}

	/**
	 * Acts only while the dialog is showing, unlike the reply callbacks, which need only a created
	 * dialog.
	 */
	public void onReinforceSuccess() {
		if (mTileOpenDialog!=null&&mTileOpenDialog.isShowing()) {
			mTileOpenDialog.flipperBackAll();
		}
	}

	/**
	 * Static version of refreshView's placement for tile (x, y). It returns the horizontal centre
	 * and a top 80 × sTileScaleRate above the row line, in content coordinates. It reads the
	 * static sizes, so scaled values appear only after some view's init has run.
	 */
	public static int[] getAbsolutePosition(int x, int y) {

		int left;
		if (y % 2 == 1) {
			left = GOE_MAP_TILE_WIDTH * x + GOE_SCREEN_WIDTH / 2;
		} else {
			left = GOE_MAP_TILE_WIDTH * x - GOE_MAP_TILE_WIDTH_HALF
					+ GOE_SCREEN_WIDTH / 2;
		}
		int bottom = (int) ((y + 1) * GOE_MAP_TILE_HEIGHT_HALF + GOE_SCREEN_HEIGHT / 2);

		int right = left + GOE_MAP_TILE_WIDTH;

		int top = bottom - (int) (80 * sTileScaleRate);

		int[] center = { (left + right) / 2, top };
		return center;
	}

	public void onRecievePvpDeclareWar(int time) {
		if (mTileOpenDialog != null) {
			mTileOpenDialog.refreshPvpDeclareStatus(time);
		}
	}
}
