/*
 * Base for large in-game dialogs. The constructor inflates the layout from getLayout and computes
 * scale factors against an 800x480 reference. The first onStart builds the window: the subclass
 * fills the main container, an optional footer is added, a background is picked and the window is
 * sized. viewDidLoad runs about 200 ms after each onStart. The close button, cancel and dismiss
 * all lead to closeSelf, which runs onClose and the registered close listener once per instance.
 * CountDownTimers passed to registerTimer are cancelled in onStop.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.debug.UMLogger;

import java.util.ArrayList;

public abstract class AbsLargeUIDialog extends Dialog implements
        DialogInterface.OnDismissListener {

    // call back interface
    public interface DialogCallBackInterface<T> {
        void onCallBack(T ok);
    }
    
    public interface OnCloseDialogLisener{
    	void onClose();
    }
    
    /**
     * Called from the default onClose, so a subclass that overrides onClose without calling super
     * never reaches this listener.
     */
    private OnCloseDialogLisener mCloseListener;
    
    
    public void setOnCloseDialogLisener(OnCloseDialogLisener listener){
    	mCloseListener = listener;
    }
    
    protected Button mDlgHelpBtn;

    // ///////////////////////////////////////////////////////////////////////////////
    // constants
    // ///////////////////////////////////////////////////////////////////////////////

    public static final String TAG = AbsLargeUIDialog.class.getSimpleName();
    protected static final boolean DBG = true;

    protected View footerLayout;
    protected float scaleWidth;
    protected float scaleHeight;
    protected View dialogLayoutRoot;
    /**
     * True until init first runs. onStart fires on every show, and this flag keeps the window
     * setup to a single pass.
     */
    private boolean isGlobalFirstLayout = true;
    /**
     * Set by closeSelf and never reset, so the close callbacks fire at most once for this dialog
     * object, even if it is shown again.
     */
    private boolean isClose = false;
    /**
     * Footer state last applied by changeBackground; it decides whether a later call may skip the
     * background reload.
     */
    private boolean footerFlag = false;
    /**
     * Read only when isTip returns true. It selects the alternate tip background in
     * loadBgImageOptimzed and the taller tip size in setWinSize.
     */
    private boolean isSimplePopup = false;
    private Button closeBtn;
    private TextView mTitleView;
    /**
     * Created during construction, so it posts to the looper of the thread that built the dialog.
     */
    private Handler mUIHandler = new Handler();

    /**
     * Created lazily by registerTimer; it stays null when no timer was registered, which onStop
     * checks for.
     */
    private ArrayList<CountDownTimer> mTimerList;

    protected Context mContext;

    public AbsLargeUIDialog(Context context) {

        super(context);
        int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
        int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
        mContext = context;
        // getLayout is called from this constructor, so an override runs before the subclass's own
        // fields are initialised and must not depend on them.
        dialogLayoutRoot = LayoutInflater.from(mContext).inflate(getLayout(), null);

        // Scale is relative to an 800x480 baseline. A 1280x720 screen gives scaleWidth 1.6 and
        // scaleHeight 1.5.
        scaleWidth = screenWidth / 800f;
        scaleHeight = screenHeight / 480f;
        
        // A wide screen with low density keeps unscaled sizes. For example, width 1280 at dpi 160
        // forces both factors to 1, while width 1280 at dpi 240 keeps 1.6.
        if(screenWidth > 1000 && AppData.getInstance().getSystemData().getDpi() < 240){
        	scaleWidth = 1;
            scaleHeight = 1;
        }
        
        // shouldDismissNewbie is also called during construction, so an override has the same
        // restriction as getLayout.
        if(shouldDismissNewbie() && Newbie.getInstance().isNewbie()){
        	Newbie.getInstance().dismissNewbie();
        }

    }

    protected boolean shouldDismissNewbie() {
		return true;
	}

	protected int getLayout() {
        return R.layout.common_dialog_bg_large;
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();
        // Runs on every onStart, including later shows, even though init only does its work the
        // first time.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewDidLoad();
            }
        }, 200);
    }

    protected void viewDidLoad() {

    }

    private void init() {
        if (!isGlobalFirstLayout) {
            return;
        }
        isGlobalFirstLayout = false;
        System.gc();
        // Must come before setContentView below; Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout container = (FrameLayout) dialogLayoutRoot.findViewById(R.id.container);
        // The subclass fills the container before the footer and background are decided, so
        // setMainArea cannot rely on the window being configured yet.
        setMainArea(container);

        FrameLayout dialogRoot = (FrameLayout) dialogLayoutRoot.findViewById(R.id.dialog_root);
        FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
                .findViewById(R.id.footer_layout);

        // A null footer hides the footer container. Otherwise the footer gets a 10 px bottom
        // padding and is attached.
        footerLayout = getFooterView();
        if (footerLayout == null) {
            footerContainer.setVisibility(View.GONE);
        } else {
            footerLayout.setPadding(0, 0, 0, 10);
            footerContainer.addView(footerLayout);
        }

        // The background is chosen before the root becomes the content view, and it depends on
        // whether a footer exists.
        changeBackground(footerLayout != null);

        setContentView(dialogLayoutRoot);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // A fully transparent window background leaves only the layout's own drawable visible
        // around the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // Called after setContentView because it reads the root view's background and resizes the
        // attached window.
        setWinSize();

        closeBtn = (Button) dialogLayoutRoot.findViewById(R.id.btn_close);
        // The dismiss triggers onDismiss, which already runs closeSelf. The direct closeSelf call
        // afterwards is ignored by the isClose guard, and it still closes when the dialog is not
        // showing.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AbsLargeUIDialog.this.isShowing())
                {
                    AbsLargeUIDialog.this.dismiss();
                }
                    
                closeSelf();
            }
        });
        if (!isCloseBtnVisibile()) {
            closeBtn.setVisibility(View.GONE);
        }

        // Cancel leads to closeSelf here first. The dismiss that follows a cancel then finds
        // isClose already set and does nothing.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                closeSelf();
            }
        });

        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        closeSelf();

    }

    protected boolean isCloseBtnVisibile() {
        return true;
    }
   

    /**
     * The single entry point for close handling; the flag makes repeated close paths run onClose
     * once.
     */
    private void closeSelf() {
        if (!isClose) {
            isClose = true;
            onClose();
        }
    }

    protected void onClose() {
       if(mCloseListener != null){
    	   mCloseListener.onClose();
       }

    }

    protected void onBackPress() {

    }
    

    /**
     * Empties both the main container and the footer container but leaves the dialog open. Views
     * can be put back, for example through setDialogContentView.
     */
    public void clearAll() {

        FrameLayout container = (FrameLayout) dialogLayoutRoot.findViewById(R.id.container);

        container.removeAllViews();

        FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
                .findViewById(R.id.footer_layout);

        footerContainer.removeAllViews();

    }

    protected abstract void setMainArea(FrameLayout container);

    /**
     * A bitmap background sizes the window to the bitmap's minimum size. Any other background
     * falls back to fixed hdpi sizes: 651x425 normally, 486x280 for a tip, and 486x400 for a
     * simple tip.
     */
    protected void setWinSize() {

        Drawable bgDrawable = dialogLayoutRoot.getBackground();
        if (bgDrawable instanceof BitmapDrawable) {
            this.getWindow().setLayout(bgDrawable.getMinimumWidth(), bgDrawable.getMinimumHeight());
        } else {
            int sw_hdpi = 651;
            int sh_hdpi = 425;
            if (isTip()) {
                if (isSimplePopup) {
                    sw_hdpi = 486;
                    sh_hdpi = 400;
                } else {
                    sw_hdpi = 486;
                    sh_hdpi = 280;
                }
            }
            // The hdpi-based sizes are converted for the current screen by DeviceUtil before being
            // applied.
            int sw1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sw_hdpi);
            int sh1 = DeviceUtil.hdpiPixelsToScreenDpiPixels(sh_hdpi);
            this.getWindow().setLayout(sw1, sh1);
        }
    }

    protected View getFooterView() {
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Falls back to the platform title when no title view is held.
        if (mTitleView != null) {
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    protected TextView getTitleView() {
        return mTitleView;
    }

    protected void registerTimer(CountDownTimer timer) {
        if (mTimerList == null) {
            mTimerList = new ArrayList<CountDownTimer>();
        }

        mTimerList.add(timer);
    }

    @Override
    protected void onStop() {
        // Cancelling here stops registered countdowns from ticking after the dialog is stopped.
        // The list itself is kept.
        super.onStop();
        if (mTimerList != null) {
            for (CountDownTimer timer : mTimerList) {
                timer.cancel();
            }
        }
    }

    /**
     * new interface to split window and footer layout
     */

    protected FrameLayout getFooterLayout() {
        return (FrameLayout) dialogLayoutRoot
                .findViewById(R.id.footer_layout);
    }

    protected FrameLayout getWindowLayout() {
        return (FrameLayout) dialogLayoutRoot.findViewById(R.id.container);
    }

    /**
     * Always replaces the main area. The footer is replaced and shown only when footView is
     * non-null; a null footView leaves any existing footer as it is.
     */
    protected void setDialogContentView(View mainView, View footView) {
        getWindowLayout()
                .removeAllViews();
        getWindowLayout().addView(mainView);

        if (footView != null)
        {
            getFooterLayout()
                    .removeAllViews();
            getFooterLayout().addView(footView);
            getFooterLayout().setVisibility(View.VISIBLE);
        }
    }

    protected void changeBackground(boolean hasFooter) {
        // Reloads unless both the stored flag and hasFooter are true. The first call always runs
        // because footerFlag starts false; a repeated true/true call is skipped, while false/false
        // still reloads.
        if ((footerFlag & hasFooter) == false) {
            footerFlag = hasFooter;
            FrameLayout rootLayout = (FrameLayout) dialogLayoutRoot.findViewById(R.id.dialog_root);
            rootLayout.setBackgroundDrawable(null);
            loadBgImageOptimzed(rootLayout, hasFooter);
            // Keeps footer visibility in step with the chosen background. Without a footer, its
            // children are also dropped.
            getFooterLayout().setVisibility(hasFooter ? View.VISIBLE : View.GONE);
            if (!hasFooter) {
                getFooterLayout().removeAllViews();
            }
        }
    }

    protected int getLayoutBg() {
        return R.drawable.ui_bg_large;
    }

    public void loadBgImageOptimzed(FrameLayout rootLayout, boolean hasFooter) {
        try {
            // Tip dialogs use one of two tip backgrounds and skip footer handling. Other dialogs
            // use getLayoutBg, and the footer's parent gets 0 px bottom padding with a footer and
            // 16 px without one.
            if (isTip()) {
                rootLayout.setBackgroundResource(isSimplePopup ? R.drawable.ui_bg_tip_b
                        : R.drawable.ui_bg_tip);
            } else {
                rootLayout.setBackgroundResource(getLayoutBg());
                FrameLayout footerContainer = (FrameLayout) dialogLayoutRoot
                        .findViewById(R.id.footer_layout);
                if (hasFooter) {
                    footerContainer.setBackgroundResource(R.drawable.ui_bg_footer);
                    ((View) footerContainer.getParent()).setPadding(0, 0, 0, 0);
                } else {
                    ((View) footerContainer.getParent()).setPadding(0, 0, 0, 16);
                }
            }
        } catch (OutOfMemoryError e) {
            // If the background bitmap runs out of memory, the background is cleared, the error is
            // logged with heap information, a collection is requested and a plain black background
            // is used instead.
            rootLayout.setBackgroundDrawable(null);
            UMLogger.logEvent_UM("OutOfMemoryError", "Dialog:" + e.toString()
                    + DeviceUtil.getDevicePerAppHeapMemory(getContext()));
            Runtime.getRuntime().gc();
            rootLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * when isTip return true, the smaller tip background and window size are used.
     */
    protected boolean isTip() {
        return false;
    }

    public void setSimplePopup(boolean isSimplePopup) {
        this.isSimplePopup = isSimplePopup;
    }

    public View getCloseBtn() {
        return closeBtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the dialog itself does not consume the touch, the soft keyboard is hidden.
        // Returning true marks every touch as handled.
        if (!super.onTouchEvent(event)) {
            InputMethodManager mInputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(
                    this.getWindow().getDecorView().getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // While a forced newbie guide is active, the back key asks to exit the game instead of
        // closing the dialog.
        if(CommonUtil.isForceNewBie() && Newbie.getInstance().isNewbie()){
			GameScene.onBackKeyAskExit();
		}else{
        	super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Schedules a redraw of the whole window on each focus change.
        super.getWindow().getDecorView().postInvalidate();
    }

}
