/*
 * Shows an info panel in a separate window when the image is long-pressed, holding the view set by
 * setmItemView, and removes it two seconds later. init sizes the window once per instance.
 * showItemInfoBoard builds a framed layout, picks a horizontal offset from the image's position
 * and adds the layout through the activity's WindowManager, and dismissLayout removes it. The
 * static isShowing flag is shared by every instance, so one panel is shown at a time.
 */
package com.lorvorix.empire.common.view.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.data.AppData;

public class ItemImageView extends ImageView {

	protected FrameLayout mLayout;
	private View mItemView=null;
	/**
	 * Because the flag is static, a panel open from any instance blocks all others until
	 * dismissLayout on that instance clears it.
	 */
	protected static boolean isShowing = false;
	protected WindowManager.LayoutParams layoutParams;
	protected int mType;
	protected String mBelong;
	
	
	public ItemImageView(Context context) {
		super(context);
		init();
	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init(){
		layoutParams = new WindowManager.LayoutParams();
    	// Height is 0.8 of half the screen after integer division, so 720 gives 360 * 0.8 = 288;
    	// width is a fifth of the screen, so 1280 gives 256.
    	layoutParams.height = (int)(AppData.getInstance().getSystemData().getScreenHeight() / 2 * 0.8);
		layoutParams.width = (int)(AppData.getInstance().getSystemData().getScreenWidth() / 5.0F);
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// The panel is neither focusable nor touchable, so input passes to the windows below while
		// it is up.
		layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.format=PixelFormat.TRANSLUCENT;
	}
	public void setItemType(int type){
		mType=type;
	}
	public void setBelong(String value){
		mBelong=value;
	}
	@Override
	public boolean performLongClick() {
		showItemInfoBoard();
		// Returns false whether or not the panel appears.
		return false;
	}
	protected void showItemInfoBoard(){
		View view=getmItemView();
		if(isShowing || view==null){
			return;
		}
		int[] location = new int[2];
		getLocationInWindow(location);
		boolean isLeft = false;
		// Images right of the screen middle get x set to two thirds of the width, for example 853
		// on a 1280 screen; all others get x 0.
		if (location[0] > AppData.getInstance().getSystemData().getScreenWidth() / 2) {
			isLeft = true;
		}
		CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemInfoBoard",TextUtils.isEmpty(mBelong) ? "" : mBelong);
		WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Context.WINDOW_SERVICE);
		mLayout = new FrameLayout(GameContext.getActivityInstance());
		
		if(isLeft){
	    	layoutParams.x=(int) (2*((float)AppData.getInstance().getSystemData().getScreenWidth())/3);
		}
		else{
			layoutParams.x=0;
		}
		View bgView = new View(GameContext.getActivityInstance());
		FrameLayout.LayoutParams bgParam=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		bgParam.leftMargin = 5;
		bgParam.rightMargin = 5;
		bgParam.topMargin = 5;
		bgParam.bottomMargin = 5;
    	mLayout.addView(bgView, bgParam);
		mLayout.setBackgroundResource(R.drawable.toast_bg);
    	FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    	param.leftMargin = 10;
		param.rightMargin = 10;
    	// The item view becomes a child of the panel here. dismissLayout detaches it again, since
    	// a view that still has a parent cannot be added to a new layout on the next show.
    	mLayout.addView(view, param);
		layoutParams.y=0;
		
		wm.addView(mLayout,layoutParams);
		isShowing = true;
		// The dismiss is posted on this image view, so it runs on the UI thread after 2000 ms.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLayout();
			}
		}, 2000);
	}
	public void dismissLayout(){
		// Removes the panel only while it has a parent, that is, after addView has attached it to
		// a window.
		if(null != mLayout && null != mLayout.getParent()){
			WindowManager wm = (WindowManager) GameContext.getActivityInstance().getSystemService(Activity.WINDOW_SERVICE);
			wm.removeView(mLayout);
			mLayout.removeAllViews();
			isShowing = false;
		}
	}
	public void setmItemView(View mItemView) {
		this.mItemView = mItemView;
	}
	public View getmItemView() {
		return mItemView;
	}
}
