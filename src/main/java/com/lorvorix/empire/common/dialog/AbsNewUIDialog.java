/*
 * Lighter base dialog. Its constructor immediately sets a title-less content view from
 * getContentView and computes the same 800x480-relative scale factors. On each onStart, init lets
 * the subclass fill the container, binds the title view to getTitle, makes the window background
 * transparent, sizes the window to the dialog_root background and wires the close button.
 * viewDidLoad follows 200 ms later. The close button, cancel and dismiss all reach closeSelf,
 * which calls onClose once.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.data.AppData;

public abstract class AbsNewUIDialog extends Dialog  implements
DialogInterface.OnDismissListener{
    
    protected float scaleWidth;
    protected float scaleHeight;
    protected View dialogLayoutRoot;
    
    private boolean isGlobalFirstLayout = true;
    private boolean isClose = false;
    private Button closeBtn;
    private TextView mTitleView;
    protected Context mContext;
    
    public AbsNewUIDialog(Context context) {

        super(context);
        
        // The feature request has to come before setContentView. getContentView is called during
        // construction, so an override must not rely on subclass fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        
        int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
        int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
        mContext = context;
        // The lookup only works because the content view was set above.
        dialogLayoutRoot = this.findViewById(R.id.dialog_root);

        scaleWidth = screenWidth / 800f;
        scaleHeight = screenHeight / 480f;
        
        // A screen wider than 1000 px with dpi below 240 keeps unscaled sizes; for example, 1280
        // at dpi 160 gives factors of 1 instead of 1.6 and 1.5.
        if(screenWidth > 1000 && AppData.getInstance().getSystemData().getDpi() < 240){
        	scaleWidth = 1;
            scaleHeight = 1;
        }

    }
    
    protected int getContentView(){
    	return R.layout.new_ui_dialog;
    }

    @Override
	protected void onStart() {
		super.onStart();
		init();
		// A new Handler is created on each start, bound to the calling thread's looper, and
		// viewDidLoad runs 200 ms after every onStart.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	viewDidLoad();
            }
        }, 200);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes directly into the title view, which init assigns before its own setTitle call.
		mTitleView.setText(title);
	}
	
	protected void setWinSize() {

        Drawable bgDrawable = dialogLayoutRoot.getBackground();
        // The window takes the minimum size of dialog_root's background, so the layout must give
        // that view a background drawable.
        this.getWindow().setLayout(bgDrawable.getMinimumWidth(),bgDrawable.getMinimumHeight());
    }
    

    private void init() {

        // There is no first-run guard here, so setMainArea, the title and the listeners are
        // applied again each time the dialog starts.
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
            setMainArea(container);
            
            mTitleView = (TextView)this.findViewById(R.id.dialog_window_title);
            setTitle(getTitle());
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        setWinSize();
        
        closeBtn = (Button) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AbsNewUIDialog.this.isShowing())
                {
                    // The dismiss already reaches closeSelf through onDismiss; the following call
                    // is absorbed by the isClose flag.
                    AbsNewUIDialog.this.dismiss();
                }
                    
                closeSelf();
            }
        });
        if (!isCloseBtnVisibile()) {
            closeBtn.setVisibility(View.GONE);
        }

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                closeSelf();
            }
        });

        setOnDismissListener(this);
    }

    
    /**
     * Runs onClose once per dialog object, because isClose is never cleared.
     */
    private void closeSelf() {
        if (!isClose) {
            isClose = true;
            onClose();
        }
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		closeSelf();
		
	}
    
    protected void onClose() {
       
       
    }
    
    protected boolean isCloseBtnVisibile() {
        return true;
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        super.getWindow().getDecorView().postInvalidate();
    }
	
	
	

	protected abstract void setMainArea(FrameLayout container) ;
	protected abstract String getTitle();
	protected abstract void viewDidLoad();
	
}
