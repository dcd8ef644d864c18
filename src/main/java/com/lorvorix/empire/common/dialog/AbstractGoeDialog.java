/*
 * Base full-screen game dialog that inflates a shared frame layout, lets subclasses fill its main
 * area, title and optional footer, and keeps a stack of pages inside its container with slide
 * animations. The constructor inflates the layout and loads the animations. The first onStart runs
 * init, which wires the title, footer, back, close and help buttons and sizes the window, and
 * every onStart then schedules viewDidLoad. flipperNext pushes a page, while flipperBack and
 * flipperBackAll pop one; the newbie guide state turns the animations off and changes window
 * layering. Close, cancel and dismiss all lead to a single close callback.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.DetailedHelpDialog;
import com.lorvorix.empire.common.dialog.tools.HelpDialog;
import com.lorvorix.empire.common.dialog.tools.OnOpenHeroSwitchListener;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.debug.UMLogger;

import java.util.ArrayList;

public abstract class AbstractGoeDialog extends Dialog implements
		DialogInterface.OnDismissListener {
	public static interface DialogCallBackInterface<T> {
		public void onCallBack(T result);
	}

	public static final String TAG = AbstractGoeDialog.class.getSimpleName();

	protected static final boolean DBG = true;

	private boolean isGlobalFirstLayout = true;

	/**
	 * Guard that makes onClose run at most once, however many of the close button, cancel and
	 * dismiss paths fire.
	 */
	private boolean isClose = false;

	public static interface OnCloseDialogLisener {
		public void onClose();
	}

	/**
	 * Notified from onClose, so a subclass that overrides onClose without calling super never
	 * reaches it.
	 */
	private OnCloseDialogLisener mCloseListener;

	public void setOnCloseDialogLisener(OnCloseDialogLisener listener) {
		this.mCloseListener = listener;
	}

	protected Context mContext;

	/**
	 * Timers registered by subclasses; the list is created lazily on the first registerTimer call
	 * and all its timers are cancelled together in onStop.
	 */
	private ArrayList<CountDownTimer> mTimerList;

	/**
	 * Inflated once in the constructor from getLayout(). Every lookup in this class goes through
	 * it and assumes the layout holds the container, title, footer, root, back, close and help
	 * ids.
	 */
	protected View dialogLayoutRoot;

	private TextView mTitleView;

	public View getDialogLayoutRoot() {
		return dialogLayoutRoot;
	}

	protected Button mDlgHelpBtn;

	private Button mBackBtn;

	protected View footerLayout;

	/**
	 * Records whether the footer background is currently applied, so changeBackground can skip a
	 * reload when a footer is requested again.
	 */
	private boolean footerFlag = false;
	/**
	 * Ratio of the screen to an 800 by 480 baseline, e.g. a 1280 by 720 screen gives 1.6 and 1.5.
	 */
	protected float scaleWidth;
	protected float scaleHeight;
	private boolean isSimplePopup = false;
	/**
	 * Bound to the thread that constructs the dialog; viewDidLoad is posted back to that thread.
	 */
	private Handler mUIHandler = new Handler();
	private boolean isInited = false;

	/**
	 * 适配手机分辨率
	 * 
	 * @param context
	 */
	public AbstractGoeDialog(Context context) {
		super(context);
		int screenWidth = AppData.getInstance().getSystemData()
				.getScreenWidth();
		int screenHeight = AppData.getInstance().getSystemData()
				.getScreenHeight();

		this.mContext = context;

		// getLayout runs inside the constructor, before a subclass's own fields are initialised,
		// so overrides must not rely on those fields.
		dialogLayoutRoot = LayoutInflater.from(mContext).inflate(getLayout(),
				null);
		this.scaleWidth = (float) (screenWidth / 800.0f);
		this.scaleHeight = (float) (screenHeight / 480.0f);
		// Screens wider than 1000 pixels with dpi below 240 keep a scale of 1.0 instead, e.g. 1280
		// wide at 160 dpi.
		if (screenWidth > 1000
				&& AppData.getInstance().getSystemData().getDpi() < 240) {
			this.scaleWidth = 1.0F;
			this.scaleHeight = 1.0F;
		}
		leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
		leftOutAnimation = AnimationUtils
				.loadAnimation(context, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.right_out);

		// shouldDismissNewbie is also called from the constructor. Unless a subclass returns
		// false, an active newbie guide is hidden as the dialog is built.
		if (shouldDismissNewbie()) {
			// 开启新手界面，就先隐藏新手界面
			if (Newbie.getInstance().isNewbie()) {
				Newbie.getInstance().dismissNewbie();
			}
		}
	}
	
	protected boolean shouldDismissNewbie() {
		return true;
	}

	/**
	 * 弹框是直接装载主界面布局，但弹框的通用底部布局和关闭按钮还是要的，因此有加R.id....的...
	 */
	protected int getLayout() {
		return R.layout.common_dialog_bg;
	}

	protected abstract String getTitle();

	@Override
	protected void onStart() {
		super.onStart();
		// init() runs only on the first onStart, since the window feature must be requested before
		// the content is set.
		if (!isInited) {
			isInited = true;
			init();
		}
		// Runs 200 ms after every onStart, not just the first, so viewDidLoad fires again each
		// time the dialog is shown again.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewDidLoad();
			}
		}, 200L);

	}
	
	protected void viewDidLoad() {
		
	}

	private void init() {

		System.gc();
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout container = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.container);
		// Subclasses receive the empty container here and add their first page, which becomes the
		// bottom of the page stack used by flipperNext and flipperBack.
		setMainArea(container);
		mTitleView = (TextView) dialogLayoutRoot
				.findViewById(R.id.dialog_window_title);
		setTitle(getTitle());
		LinearLayout dialogRoot = (LinearLayout) dialogLayoutRoot
				.findViewById(R.id.dialog_root);
		// 底部菜单
		FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.footer_layout);
		// A null footer hides the footer strip. changeBackground then picks the matching
		// background and padding for either case.
		footerLayout = getFooterView();
		if (footerLayout == null) {
			footerContainer.setVisibility(View.GONE);

		} else {
			// 使底部按钮之间与框体保持一点距离，并且位置可以根据dialog的大小变化。
			footerLayout.setPadding(0, 0, 0, 10);
			footerContainer.addView(footerLayout);
		}
		changeBackground(footerLayout != null);

		mBackBtn = (Button) dialogLayoutRoot.findViewById(R.id.ui_btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameMusic.getInstance().playColseBack();
				onBackPress();
			}
		});
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(dialogLayoutRoot);
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		// setWinSize sizes the window, but configWindow runs afterwards and sets a MATCH_PARENT
		// layout, so with the default configWindow the window ends up full size.
		setWinSize();
		configWindow(getWindow());

		closeBtn = (Button) dialogLayoutRoot.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameMusic.getInstance().playColseBack();
				if (isShowing()) {
					// dismiss also fires onDismiss, which calls closeSelf first; the closeSelf
					// call after it is then a no-op because isClose is already set.
					dismiss();
				}
				closeSelf();
			}
		});
		if (!isCloseBtnVisibile()) {
			closeBtn.setVisibility(View.GONE);
		}
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closeSelf();
			}
		});
		// Set only during the first onStart, this replaces any dismiss listener put on the dialog
		// before that.
		this.setOnDismissListener(this);
		initHelpBtn();
	}

	protected void configWindow(Window window) {
		// 判断是新手引导时(弹框是在新手界面的下面) 不是最顶部弹框时(在新手界面上面)
		if (!this.isTopPop()) {
			window.setType(1024);
		}
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setFormat(PixelFormat.TRANSPARENT);
	}

	// 判断弹框是否是最上面的
	protected boolean isTopPop() {
		return !Newbie.getInstance().isNewbie();
	}

	protected void initHelpBtn() {
		mDlgHelpBtn = (Button) dialogLayoutRoot
				.findViewById(R.id.dialog_btn_help);
		if (isHelpBtnShow()) {
			mDlgHelpBtn.setVisibility(View.VISIBLE);
		} else {
			mDlgHelpBtn.setVisibility(View.GONE);
		}
		mDlgHelpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
				try {
					// 以弹框的简单类名统计帮助按钮点击
					String dialogName = AbstractGoeDialog.this.getClass().getName();
					String className;
					// Strips the package, e.g. "a.b.FooDialog" becomes "FooDialog", and a nested
					// class keeps its "Outer$Inner" form. Tracking failures are swallowed, and
					// showDialog has already run by then.
					if (dialogName.contains(".")) {
						int idx = dialogName.lastIndexOf(".");
						className = dialogName.substring(idx + 1,
								dialogName.length());
					} else {
						className = dialogName;
					}
					CloudAnalysisUitl.trackClickEvent(
							"UI_Other", "Help",
							className);
				} catch (Exception e) {
				}
			}
		});
	}

	protected boolean isHelpBtnShow() {
		return true;
	}

	protected void showDialog() {
		String buildingDesp = getBuildingDesp();
		// getBuildingDesp must not return null. Non-empty text opens the detailed help with that
		// text; otherwise the generic help opens and the click is tracked.
		if (buildingDesp.length() > 0) {
			DetailedHelpDialog dlg = new DetailedHelpDialog(mContext,
					buildingDesp);
			dlg.show();
		} else {
			HelpDialog dlg = new HelpDialog(mContext);
			dlg.show();
			CloudAnalysisUitl.trackClickEvent(
					"UI_Other", "Help");
		}

	}

	public void onDismiss(DialogInterface dialog) {
		closeSelf();
	}

	protected boolean isCloseBtnVisibile() {
		return true;
	}

	private void closeSelf() {
		if (!isClose) {
			isClose = true;
			onClose();
		}
	}

	protected void onClose() {
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}

	}

	/**
	 * Empties both the page stack and the footer strip but leaves footerFlag as it was.
	 */
	public void clearAll() {
		FrameLayout container = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.container);
		container.removeAllViews();
		FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.footer_layout);
		footerContainer.removeAllViews();
	}

	protected abstract void setMainArea(FrameLayout mainArea);

	protected void onBackPress() {
	}

	protected void setWinSize() {
		Drawable bgDrawable = dialogLayoutRoot.getBackground();
		int scaledWidth, scaledHeight;
		// A bitmap background sizes the window to its image. Otherwise fixed hdpi sizes are
		// converted to screen pixels: tips are 486 wide and 227 tall (simple) or 280 tall, and
		// other dialogs are 651 by 425. setSimplePopup only affects this if it is called before
		// the first show, because setWinSize runs in init.
		if (bgDrawable instanceof BitmapDrawable) {
			getWindow().setLayout(bgDrawable.getMinimumWidth(),
					bgDrawable.getMinimumHeight());
		} else {
			int hdpiWidth;
			int hdpiHeight;
			if (isTip()) { // 提示框
				if (this.isSimplePopup) {
					hdpiWidth = 486;
					hdpiHeight = 227;
				} else {
					hdpiWidth = 486;
					hdpiHeight = 280;
				}

			} else {

				hdpiWidth = 651;
				hdpiHeight = 425;
			}
			scaledWidth = DeviceUtil.hdpiPixelsToScreenDpiPixels(hdpiWidth);
			scaledHeight = DeviceUtil.hdpiPixelsToScreenDpiPixels(hdpiHeight);

			getWindow().setLayout(scaledWidth, scaledHeight);
		}
	}

	protected View getFooterView() {
		return null;
	}

	protected Button getBackButton() {
		return (Button) dialogLayoutRoot.findViewById(R.id.ui_btn_back);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	protected TextView getTitleView() {
		return mTitleView;
	}

	protected void registerTimer(CountDownTimer timer) {
		if (mTimerList == null) {
			mTimerList = new ArrayList<CountDownTimer>();
		}
		this.mTimerList.add(timer);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is not cleared, so registered timers stay in it and are cancelled again on
		// every later stop.
		if (mTimerList != null) {
			for (CountDownTimer timer : mTimerList) {
				timer.cancel();
			}
		}
	}

	private Animation leftInAnimation;

	private Animation leftOutAnimation;

	private Animation rightInAnimation;

	private Animation rightOutAnimation;

	private Button closeBtn;

	public void flipperNext(View view) {

		FrameLayout container = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.container);
		// The container acts as a page stack whose last child is the visible page. The new view is
		// detached from any previous parent and appended on top.
		int count = container.getChildCount();
		final View current = container.getChildAt(count - 1);
		if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		container.addView(view);

		// During the newbie guide the old page is hidden at once with no animation. Otherwise it
		// slides out and is hidden after 500 ms, which leaves time for the animation. Either way
		// it stays in the container so flipperBack can reveal it.
		if (Newbie.getInstance().isNewbie()) {
			current.setVisibility(View.INVISIBLE);
		} else {
			current.startAnimation(leftOutAnimation);
			view.startAnimation(rightInAnimation);
			current.postDelayed(new Runnable() {

				@Override
				public void run() {
					current.setVisibility(View.INVISIBLE);
				}
			}, 500);
		}
		// Any pushed page shows the back button; flipperBack hides it again once only the first
		// page is left.
		getBackButton().setVisibility(View.VISIBLE);

		controlRightTopButton(current, view);
	}

	/**
	 * 获取英雄切换按钮，判断其内是否有英雄切换按钮，是，则响应是否隐藏或显现功能
	 * 
	 * @param currnet
	 *            前一个界面
	 * @param next
	 *            目标界面
	 */
	private void controlRightTopButton(View currnet, View next) {
		// The page leaving closes its hero switch button and the page arriving opens its own,
		// whenever either one implements the listener.
		if (currnet instanceof OnOpenHeroSwitchListener) {
			((OnOpenHeroSwitchListener) currnet).closeHeroSwitchButton();
		}
		if (next instanceof OnOpenHeroSwitchListener) {
			((OnOpenHeroSwitchListener) next).openHeroSwitchButton();
		}
	}

	protected View flipperBack() {
		FrameLayout container = (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.container);
		int count = container.getChildCount();
		// With one page or none there is nothing to go back to, so null is returned and nothing
		// changes. With exactly two, the pop leaves only the first page, so the back button is
		// hidden.
		if (count <= 1) {
			return null;
		}
		if (count == 2) {
			getBackButton().setVisibility(View.INVISIBLE);
		}
		View current = container.getChildAt(count - 1);
		View view = container.getChildAt(count - 2);
		current.startAnimation(rightOutAnimation);
		view.startAnimation(leftInAnimation);
		view.setVisibility(View.VISIBLE);
		// The top page is removed right after its out-animation starts, and the revealed page is
		// made visible at once, unlike the 500 ms delay in flipperNext.
		container.removeView(current);

		onFlipperBack(view);
		controlRightTopButton(current, view);
		return view;
	}

	protected void onFlipperBack(View view) {
	}

	protected FrameLayout getFooterLayout() {
		return (FrameLayout) dialogLayoutRoot
				.findViewById(R.id.footer_layout);
	}

	protected FrameLayout getWindowLayout() {
		return (FrameLayout) dialogLayoutRoot.findViewById(R.id.container);
	}

	/**
	 * Removes every child except mainView and steps i back after each removal, because later
	 * children shift down one index; e.g. [A, M, B] with mainView M ends as [M]. If mainView was
	 * absent it is appended. A null footView leaves the footer unchanged.
	 */
	public void setDialogContentView(View mainView, View footView) {
		FrameLayout layout = getWindowLayout();
		boolean flag = false;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) != mainView) {
				layout.removeViewAt(i);
				i--;
			} else {
				flag = true;// 目前已经是需要的view了
			}
		}
		if (!flag) {
			getWindowLayout().addView(mainView);
		}

		if (footView != null) {
			getFooterLayout().removeAllViews();
			getFooterLayout().addView(footView);
			getFooterLayout().setVisibility(View.VISIBLE);
		}
	}

	public void flipperNext(View windowLayout, View footerLayout) {

		System.gc();

		FrameLayout windContainer = getWindowLayout();
		int count = windContainer.getChildCount();
		final View winCurrent = windContainer.getChildAt(count - 1);
		if (windowLayout.getParent() != null) {
			ViewGroup parent = (ViewGroup) windowLayout.getParent();
			parent.removeView(windowLayout);
		}
		windContainer.addView(windowLayout);

		if (Newbie.getInstance().isNewbie()) {
			winCurrent.setVisibility(View.INVISIBLE);
		} else {
			winCurrent.startAnimation(leftOutAnimation);
			windowLayout.startAnimation(rightInAnimation);
			winCurrent.postDelayed(new Runnable() {

				@Override
				public void run() {
					winCurrent.setVisibility(View.INVISIBLE);
				}
			}, 500);
		}

		FrameLayout footContainer = getFooterLayout();
		// count becomes the index of the top footer, or -1 when none exists yet. In that case
		// changeBackground(true) switches to the footer background before the first footer is
		// added.
		count = footContainer.getChildCount() - 1;
		if (count >= 0) {
			final View footCurrent = footContainer.getChildAt(count);
			if (Newbie.getInstance().isNewbie()) {
				footCurrent.setVisibility(View.INVISIBLE);
			} else {
				footCurrent.startAnimation(leftOutAnimation);
				footerLayout.startAnimation(rightInAnimation);
				footCurrent.postDelayed(new Runnable() {
					@Override
					public void run() {
						footCurrent.setVisibility(View.INVISIBLE);
					}
				}, 500);
			}
		} else {
			changeBackground(true);
		}
		if (footerLayout.getParent() != null) {
			ViewGroup parent = (ViewGroup) footerLayout.getParent();
			parent.removeView(footerLayout);
		}
		footContainer.addView(footerLayout);
		controlRightTopButton(winCurrent, windowLayout);
		getBackButton().setVisibility(View.VISIBLE);
	}

	/**
	 * Pops one page together with its footer, reveals the page and footer beneath, and then runs
	 * the same hero button and onFlipperBack steps as flipperBack.
	 */
	public void flipperBackAll() {
		FrameLayout winContainer = getWindowLayout();
		int count = winContainer.getChildCount();
		if (count > 1) {
			if (count == 2) {
				getBackButton().setVisibility(View.INVISIBLE);
			}
			final View current = winContainer.getChildAt(count - 1);
			View lastView = winContainer.getChildAt(count - 2);
			current.startAnimation(rightOutAnimation);
			lastView.startAnimation(leftInAnimation);
			lastView.setVisibility(View.VISIBLE);
			winContainer.removeView(current);

			FrameLayout footContainer = getFooterLayout();
			// count holds the top footer's index before removal, so afterwards count - 1 is the
			// new top; e.g. with 3 footers, index 2 is removed and index 1 is shown.
			count = footContainer.getChildCount() - 1;

			if (count >= 0) {
				final View currentFooter = footContainer.getChildAt(count);
				currentFooter.startAnimation(rightOutAnimation);
				footContainer.removeView(currentFooter);

			}
			if ((count - 1) >= 0) {
				final View lastFooter = footContainer.getChildAt(count - 1);
				lastFooter.startAnimation(leftInAnimation);
				lastFooter.setVisibility(View.VISIBLE);
			}
			controlRightTopButton(current, lastView);
			onFlipperBack(lastView);
		}
	}

	// 改变背景
	protected void changeBackground(boolean hasFooter) {
		// Returns early only when a footer background is already applied and a footer is still
		// wanted. Switching to no footer also empties the footer strip.
		if (footerFlag & hasFooter) {
			return;
		}
		this.footerFlag = hasFooter;
		LinearLayout rootLayout = (LinearLayout) dialogLayoutRoot
				.findViewById(R.id.dialog_root);
		rootLayout.setBackgroundDrawable(null);
		loadBgImageOptimzed(rootLayout, hasFooter);
		getFooterLayout().setVisibility(hasFooter ? View.VISIBLE : View.GONE);
		if (!hasFooter) {
			getFooterLayout().removeAllViews();
		}
	}

	protected int getLayoutBg() {
		return R.drawable.ui_bg;
	}

	protected boolean isFooterHasBackground() {
		return true;
	}

	public void loadBgImageOptimzed(LinearLayout rootLayout, boolean hasFooter) {
		try {
			// Tips use the tip background (the simple variant when isSimplePopup is set) and
			// always get a tip footer background. Other dialogs use getLayoutBg and get a footer
			// background only when a footer exists and isFooterHasBackground allows it. The
			// footer's parent gets a bottom padding of 0 with a footer and 16 without one.
			if (isTip()) {
				if (this.isSimplePopup) {
					rootLayout.setBackgroundResource(R.drawable.ui_bg_tip_a);
				} else {
					rootLayout.setBackgroundResource(R.drawable.ui_bg_tip);
				}
				FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
						.findViewById(R.id.footer_layout);
				footerContainer.setBackgroundResource(R.drawable.ui_bg_tip_footer);
			} else {
				rootLayout.setBackgroundResource(getLayoutBg());
				FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
						.findViewById(R.id.footer_layout);
				if (hasFooter) {
					if (isFooterHasBackground()) {
						footerContainer
								.setBackgroundResource(R.drawable.ui_bg_footer);
					}
					((View) ((View) footerContainer.getParent()))
							.setPadding(0, 0, 0, 0);
				} else {
					((View) footerContainer.getParent())
							.setPadding(0, 0, 0, 16);
				}
			}
		} catch (OutOfMemoryError e) {
			// If loading the background runs out of memory, the error is logged with heap
			// information, a GC is requested and a plain black background is used, so the dialog
			// still shows.
			rootLayout.setBackgroundDrawable(null);

			UMLogger.logEvent_UM("OutOfMemoryError", "Dialog:"
					+ e.toString()
					+ DeviceUtil.getDevicePerAppHeapMemory(getContext()));

			Runtime.getRuntime().gc();
			rootLayout.setBackgroundColor(0xFF000000);
		}
	}

	// 是否是提示框
	protected boolean isTip() {
		return false;
	}

	/**
	 * 触摸事件未被处理时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always reports the touch as handled; when the dialog itself did not handle it, the soft
		// keyboard is hidden.
		if (!super.onTouchEvent(event)) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
		return true;
	}

	/**
	 * 标识是否简易版提示框
	 * 
	 * @param isSimplePopup
	 */
	public void setSimplePopup(boolean isSimplePopup) {
		this.isSimplePopup = isSimplePopup;
	}

	public View getCloseBtn() {
		return closeBtn;
	}

	protected void hideHelpBtn() {
		mDlgHelpBtn = (Button) dialogLayoutRoot
				.findViewById(R.id.dialog_btn_help);
		// Uses INVISIBLE, so the button keeps its space, unlike the GONE used in initHelpBtn.
		mDlgHelpBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// In forced newbie mode with the guide active, back never dismisses the dialog. Instead it
		// asks about exiting, unless isShowExitDlg reports true.
		if (CommonUtil.isForceNewBie() && Newbie.getInstance().isNewbie()) {
			if (!AppData.getInstance().getSystemData().isShowExitDlg()) {
				GameScene.onBackKeyAskExit();
			}
		} else {
			super.onBackPressed();
		}
	}

	protected String getBuildingDesp() {
		return "";
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forces the decor view to redraw on every focus change.
		super.getWindow().getDecorView().postInvalidate();
	}
}
