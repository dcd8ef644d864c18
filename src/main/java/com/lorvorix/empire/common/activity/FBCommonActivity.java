/*
 * Base for dialog-style activities that share one titled frame with a close button. onCreate
 * inflates the shared layout and works out scale factors against an 800x480 reference screen.
 * onStart then calls init, which lets the subclass fill the container through setMainArea, sets
 * the title from getMyTitle, makes the window background transparent and sizes the window to the
 * root background. About 200 ms after each start, viewDidLoad is posted to the subclass.
 */
package com.lorvorix.empire.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;

/**
 * Base class for the Facebook dialog-style activities.
 */
public abstract class FBCommonActivity extends Activity {

    private TextView mTitleView;
    private Button closeBtn;
    private boolean isClose = false;
    /**
     * Set in onCreate and left for subclasses to use when sizing their own content.
     */
    protected float scaleWidth;
    protected float scaleHeight;
    protected View dialogLayoutRoot;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_ui_dialog);

        int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
        int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();

        dialogLayoutRoot = findViewById(R.id.dialog_root);
        // Example: a 1280x720 screen gives scaleWidth 1.6 and scaleHeight 1.5.
        scaleWidth =(float)screenWidth / 800;
        scaleHeight =(float)screenHeight / 480;
        // Screens wider than 1000 px with a density below 240 dpi keep a 1:1 scale instead of
        // being stretched.
        if (screenWidth>1000 && AppData.getInstance().getSystemData().getDpi() < 240) {
            scaleWidth = 1;
            scaleHeight = 1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs on every start, not once per creation, so subclass setMainArea and getMyTitle
        // are called again each time the activity comes back to the foreground.
        init();
        // The Handler is bound to the thread running onStart, so viewDidLoad runs there after the
        // layout work in init has had 200 ms to settle.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				viewDidLoad();
			}
		}, 200);
    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitleView is only found in init, so calling setTitle before the first onStart throws a
        // NullPointerException.
        mTitleView.setText(title);
    }

    protected void setWinSize(){
    	// The window takes the minimum size of the dialog_root background drawable, so that view
    	// must have a background set in the layout.
    	Drawable drawable = this.dialogLayoutRoot.getBackground();
    	getWindow().setLayout(drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }
    
    private void init() {
    	FrameLayout container = (FrameLayout)findViewById(R.id.container);
    	setMainArea(container);
        mTitleView = (TextView) findViewById(R.id.dialog_window_title);
        setTitle(getMyTitle());
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Fully transparent, so only the dialog layout's own background is visible around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        setWinSize();

        closeBtn = (Button) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        // Subclasses hide the button by overriding isCloseBtnVisibile to return false; the click
        // listener is still attached.
        if (!isCloseBtnVisibile()) {
            closeBtn.setVisibility(View.GONE);
        }
        
       
    }

    
    private void closeSelf() {
        finish();
    }
    
   

    protected abstract String getMyTitle();

    protected abstract void setMainArea(FrameLayout container);

    protected boolean isCloseBtnVisibile() {
        return true;
    }

    protected abstract void viewDidLoad();
}
