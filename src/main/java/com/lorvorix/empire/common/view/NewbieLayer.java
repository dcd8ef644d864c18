/*
 * Full-screen tutorial overlay that places a girl-and-message panel, a pulsing wave image and a
 * finger image around a point the player must tap. A caller passes text and the target point to
 * updateNewbie. It works out offsets that push the panel off the target, sets the panel's text and
 * visibility, and fills the shared tappable rectangle that getClickableRect returns. It then posts
 * showFinger, which places and starts the two frame animations. offsetX and offsetY are shared
 * between updateNewbie and onLayout: onLayout adds them to the centered panel, and updateNewbie
 * subtracts them back out, so it depends on the panel having been measured and laid out at least
 * once.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

//新手引导
public class NewbieLayer extends ViewGroup {
	/**
	 * One instance serves every target: setOutRect overwrites it in place and getClickableRect
	 * returns this same object, so a reference a caller keeps follows later updates.
	 */
	Rect outRect = new Rect();
	
	private GirlAndTextView mGirlText;
	private ImageView mWaveImageView;
	private ImageView mFingerImageView;
	private AnimationDrawable mWaveAniDrawable;
	private AnimationDrawable mFingerAniDrawable;
	/**
	 * Panel shift from its centered position, written by updateNewbie and applied in onLayout;
	 * both are 0 whenever the panel does not need to move.
	 */
	private int offsetX;
	private int offsetY;
	
	public NewbieLayer(Context context){
		super(context);
		
		mGirlText = new GirlAndTextView(context);
		addView(mGirlText);
		
		// These first drawables only serve until showFinger runs, which loads fresh instances of
		// the same resources and replaces both fields and both image drawables.
		mWaveAniDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ani_newbie_wave);
		mFingerAniDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ani_newbie_finger);
		
		mWaveImageView = new ImageView(context);
		mWaveImageView.setImageDrawable(mWaveAniDrawable);
		addView(mWaveImageView);

		mFingerImageView = new ImageView(context);
		mFingerImageView.setImageDrawable(mFingerAniDrawable);
		addView(mFingerImageView);
	}
	
	public Rect getClickableRect(){
		return outRect;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always takes the full screen size from AppData, ignoring the specs the parent passes in.
		setMeasuredDimension(AppData.getInstance().getSystemData().getScreenWidth(), 
				AppData.getInstance().getSystemData().getScreenHeight());
		
		mGirlText.measure(widthMeasureSpec, heightMeasureSpec);
		
		Drawable dw = getContext().getResources().getDrawable(R.drawable.an_wave3);
		// The minimum sizes go in as raw measure specs; with no mode bits set they read as
		// UNSPECIFIED, so each image is free to report its own content size, which showFinger
		// later uses to place it.
		mWaveImageView.measure(dw.getMinimumWidth(), dw.getMinimumHeight());
		
		Drawable dw2= getContext().getResources().getDrawable(R.drawable.mouse_1);
		mFingerImageView.measure(dw2.getMinimumWidth(), dw2.getMinimumHeight());
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 布局
		int centerX = getMeasuredWidth() / 2 - mGirlText.getMeasuredWidth() / 2; 
		// Centers the panel and lifts it 50 px; e.g. an 800x480 screen with a 400x200 panel gives
		// (200, 90) before the offsets are added.
		int centerY = getMeasuredHeight() / 2 - mGirlText.getMeasuredHeight() / 2 - 50;
		
		// Only the panel is laid out here; the wave and finger keep the bounds showFinger gave
		// them.
		mGirlText.layout(offsetX + centerX, offsetY + centerY, mGirlText.getMeasuredWidth() + centerX + offsetX, mGirlText.getMeasuredHeight() + centerY + offsetY);
	}
	// 更新新手
	public void updateNewbie(String text, Point targetPoint) {
		// 布局
		Point centerPoint = new Point(mGirlText.getRight() / 2 + mGirlText.getLeft() / 2 - offsetX, mGirlText.getBottom() / 2 + mGirlText.getTop() / 2 - offsetY);

		// The panel's centered midpoint is first recovered by averaging its current edges and
		// taking off the last applied offset. offsetX is then the horizontal gap between target
		// and midpoint less half the combined widths of panel and finger, so a negative value
		// means the two boxes overlap on that axis; e.g. target x 500, midpoint 400, panel 400
		// wide, finger 60 wide gives 100 - 230 = -130.
		offsetX = Math.abs(targetPoint.x - centerPoint.x) - (mGirlText.getMeasuredWidth() + mFingerImageView.getMeasuredWidth()) / 2;
		offsetY = Math.abs(targetPoint.y - centerPoint.y) - (mGirlText.getMeasuredHeight() + mFingerImageView.getMeasuredHeight()) / 2;
		// The panel moves only when it overlaps the finger on both axes; if either axis is already
		// clear, both offsets are reset to 0 and the panel stays centered.
		if(offsetX < 0 && offsetY < 0){
			int orderX = 1;
			// The direction points away from the target: a target right of the screen center gives
			// -1 so the panel shifts left, and the same rule below moves it up for a target in the
			// lower half.
			if(AppData.getInstance().getSystemData().getScreenWidth() / 2 < targetPoint.x){
				orderX = -1;
			}

			int orderY = 1;
			if(AppData.getInstance().getSystemData().getScreenHeight() / 2 < targetPoint.y){
				orderY = -1;
			}

			// Only the axis with the smaller overlap is kept, so the panel takes the shorter way
			// out; e.g. offsetX -130 and offsetY -80 zero offsetX and move the panel 80 px
			// vertically. On a tie offsetY is the one zeroed.
			if(Math.abs(offsetX) > Math.abs(offsetY)){
				offsetX = 0;
			}else{
				offsetY = 0;
			}

			// A still-negative offsetY means the vertical move was chosen, which makes layoutA
			// push the panel's children 30 px down; a horizontal move leaves that off.
			if(offsetY < 0)
				mGirlText.setLayoutUp(true);
			else
				mGirlText.setLayoutUp(false);

			// Overlap sizes become signed shifts here, using the directions found above.
			offsetX = Math.abs(offsetX) * orderX;
			offsetY = Math.abs(offsetY) * orderY;
			
			// Downward shifts above 50 lose 50 px, e.g. 80 becomes 30; upward shifts are kept
			// whole.
			if(offsetY>50){
				offsetY = offsetY-50;
			}
		}else{
			offsetX = 0;
			offsetY = 0;
		}

		// Null or empty text hides the panel with INVISIBLE, which keeps its place in layout, and
		// the text is still set.
		mGirlText.setVisibility(TextUtils.isEmpty(text)?View.INVISIBLE:View.VISIBLE);
		mGirlText.setNewbieText(text);

		// 设置新手事件触发的区域
		setOutRect(targetPoint);
		// 显示手
		showFinger(targetPoint);
	}

	/**
	 * Centers the tappable rectangle on p with the wave drawable's minimum size; e.g. p (300, 200)
	 * and a 120x80 drawable give (240, 160, 360, 240). It reads whichever drawable the wave view
	 * holds at that moment, since showFinger swaps it later.
	 */
	void setOutRect(Point p){
		Drawable dw = mWaveImageView.getDrawable();
		int width = dw.getMinimumWidth();
		int height = dw.getMinimumHeight();

		outRect.left = p.x - width / 2;
		outRect.top = p.y - height / 2;
		outRect.right = outRect.left + width;
		outRect.bottom = outRect.top + height;
	}

	// 显示手势
	public void showFinger(final Point centerPoint) {
		// The work is posted to the view's queue, so placing and restarting the animations happens
		// after the current call returns rather than inside updateNewbie.
		post(new Runnable() {
			@Override
			public void run() {
				// A/B 测试组强制显示新手引导
				if ("login_disable_newbie_guide_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag())) {
					// The flag is set again on every showFinger run whose city test flag matches
					// this literal.
					AppData.getInstance().getSystemData().setShowNewBie(true);
				}
				// The wave is centered on the point, while the finger's top-left corner sits on
				// it, so the finger extends right and down from the target.
				int left = centerPoint.x - mWaveImageView.getMeasuredWidth() / 2;
				int top = centerPoint.y - mWaveImageView.getMeasuredHeight() / 2;
				mWaveImageView.layout(left, top, mWaveImageView.getMeasuredWidth() + left, mWaveImageView.getMeasuredHeight() + top);
				mFingerImageView.layout(centerPoint.x, centerPoint.y, centerPoint.x + mFingerImageView.getMeasuredWidth(), centerPoint.y + mFingerImageView.getMeasuredHeight());

				// Fresh drawables are loaded and the fields replaced, so the start calls below act
				// on the instances the views now display.
				mWaveAniDrawable = (AnimationDrawable)NewbieLayer.this.getContext().getResources().getDrawable(R.drawable.ani_newbie_wave);
				mWaveImageView.setImageDrawable(mWaveAniDrawable);
				mFingerAniDrawable = (AnimationDrawable)NewbieLayer.this.getContext().getResources().getDrawable(R.drawable.ani_newbie_finger);
				mFingerImageView.setImageDrawable(mFingerAniDrawable);

				// Starting is posted once more, through a Handler on the activity's main looper,
				// so it runs on a later turn after the new drawables are set.
				new Handler(GameContext.getActivityInstance().getMainLooper()).post(new Runnable() {
		            @Override
		            public void run() {
		            	mWaveAniDrawable.start();
		            	mFingerAniDrawable.start();
		            }
		        });
			}
		});
	}

	/**
	 * Panel made of a dialog background, a girl image and the message text. Its children are
	 * placed by layoutA with per-screen-width pixel nudges, plus an extra 30 px drop after
	 * setLayoutUp(true).
	 */
	private class GirlAndTextView extends ViewGroup {
        private ImageView girlImageView;
        private ImageView newbieBackground;
        private TextView  messageText;
        private boolean isLayoutUp = false;
        /**
         * Read once at construction; every width branch in this class uses this value.
         */
        private int mScreenWidth = AppData.getInstance().getSystemData().getScreenWidth();
        
        public GirlAndTextView(Context context) {
            super(context);

            newbieBackground = new ImageView(context);
            newbieBackground.setImageResource(R.drawable.newbie_dialog_bg_o_a);
            // Screens narrower than 480 px draw the background at 80% width, others at 90%, both
            // at 70% height. MATRIX scaling only changes drawing: the view's bounds still come
            // from the unscaled drawable in onMeasure, and the image is drawn from its top-left
            // corner.
            if (mScreenWidth < 480) {
            	Matrix matrix = new Matrix();
                matrix.setScale(0.8f, 0.7f);
                newbieBackground.setScaleType(ImageView.ScaleType.MATRIX);
                newbieBackground.setImageMatrix(matrix);
			} else {
                Matrix matrix = new Matrix();
                matrix.setScale(0.9f, 0.7f);
                newbieBackground.setScaleType(ImageView.ScaleType.MATRIX);
                newbieBackground.setImageMatrix(matrix);
			}
            addView(newbieBackground);

            girlImageView = new ImageView(context);
            girlImageView.setImageResource(R.drawable.newbie_girl1);
            
            // 做大小变换
            Matrix matrix = new Matrix();
            // The girl is drawn at 70% inside bounds measured from her unscaled drawable.
            matrix.setScale(0.7f, 0.7f);
            girlImageView.setScaleType(ImageView.ScaleType.MATRIX);
            girlImageView.setImageMatrix(matrix);
            
            addView(girlImageView);
            
        	messageText = new TextView(context);
        	// The dimension resource is converted to pixels and truncated to int.
        	messageText.setMaxWidth((int)(context.getResources().getDimension(R.dimen.newbie_text_width)));
            addView(messageText);
        }
        
        @Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
        	// 测量
            newbieBackground.measure(newbieBackground.getDrawable().getMinimumWidth(),newbieBackground.getDrawable().getMinimumHeight());
            girlImageView.measure(girlImageView.getDrawable().getMinimumWidth(),girlImageView.getDrawable().getMinimumHeight());
            // The text's width spec depends on the girl image's right edge from the previous
            // layout pass.
            messageText.measure(girlImageView.getRight()-50, 100);
            
            // The panel's own size is the background's width by the girl's height; the text does
            // not affect it.
            setMeasuredDimension(newbieBackground.getMeasuredWidth(),girlImageView.getMeasuredHeight());
		}
        
        //A是指单手部点击的布局方式，B是双手部点击的布局方式，采用呼吸特效的图片
        private void layoutA(boolean changed, int l, int t, int r, int b) {
        	DebugLog.i("cctest4","IN A");
        	
        	// o_priya is 30 when setLayoutUp(true) was last called, and it is added to every
        	// child's top and bottom, shifting all content down.
        	int o_priya=0;
        	if(isLayoutUp==true)
        		o_priya=30;
        	DebugLog.i("cctest4","downOffset"+o_priya);
        	// girlImage的偏移量，对示意手的针对offSet
        	int GIA_priyax=0;
        	int GIA_priyay=0;
        	// 文字
        	int MT_priyax=0;
        	// MT_priyax and MT_priyay nudge the text per screen width, and GIA_priyax stays 0 in
        	// every branch. The branches are tested in order, so a width of exactly 800 gets its
        	// own values before the under-1280 case; e.g. 720 gives MT_priyay -15 and MT_priyax 0.
        	int MT_priyay=0;
        	// 文字按屏幕大小适配处理
         	if (mScreenWidth < 480) {
         		GIA_priyax=0;
         		MT_priyax=0;
         		MT_priyay=-10;
         	}
         	else if(mScreenWidth < 800){
         		MT_priyay=-15;
         	}
         	else if(mScreenWidth ==800){
         		GIA_priyax=0;
         		MT_priyax=45;
         		MT_priyay=-20;
         	}
         	else if(mScreenWidth < 1280){
         		MT_priyay=-15;
         		MT_priyax=20;
         	}
         	else{
         		MT_priyay=-15;
         		MT_priyax=50;
         	}
        	
         	//	偏移量处理
         	GIA_priyay=girlImageView.getMeasuredHeight()/10+3;
            // The girl is dropped by a tenth of her measured height plus 3, e.g. 33 px for a 300
            // px girl, and her bottom is set one pixel short of that shifted height.
            girlImageView.layout(GIA_priyax,GIA_priyay+0+o_priya,girlImageView.getMeasuredWidth()+GIA_priyax,girlImageView.getMeasuredHeight()+GIA_priyay+o_priya-1);
            // The background is bottom-aligned with the girl's measured height across the panel's
            // full width.
            newbieBackground.layout(0,girlImageView.getMeasuredHeight()-newbieBackground.getMeasuredHeight()+o_priya,getMeasuredWidth(),girlImageView.getMeasuredHeight()+o_priya);
            
            // The text starts 50 px left of the girl's right edge as just laid out, moved further
            // left by MT_priyax.
            int tempXa=girlImageView.getRight()-50-MT_priyax;
            // The text top is centered on the background's midline and raised by a fifteenth of
            // the girl's height; e.g. panel and girl 300, background 160, text 40 give 300 - 80 -
            // 20 - 20 = 180, and with MT_priyay -15 and o_priya 30 the final top is 195.
            int tempYa=getMeasuredHeight()-newbieBackground.getMeasuredHeight()/2-messageText.getMeasuredHeight()/2-girlImageView.getMeasuredHeight()/15;
            messageText.layout(tempXa,tempYa+MT_priyay+o_priya, tempXa+messageText.getMeasuredWidth(),tempYa+messageText.getMeasuredHeight()+MT_priyay+o_priya);
        }
        
        private void layoutB(boolean changed, int l, int t, int r, int b) {
        	int o_priya=0;
        	if(isLayoutUp==true)
        		o_priya=30;
        	
        	int GIA_priyax=0;
        	int GIA_priyay=0;
        	int MT_priyax=0;
        	int MT_priyay=0;
        	
        	// 按屏幕大小适配处理
         	if (mScreenWidth < 480) {
         		GIA_priyay=-8;
         		MT_priyay=-15;
         		MT_priyax=0;
         	}else if(mScreenWidth < 800){
         		GIA_priyay=0;
         		MT_priyay=-15;
         	}
         	else if(mScreenWidth ==800){
         		MT_priyax=30;
         		GIA_priyay=10;
         		MT_priyay=-20;
         	}
         	else if(mScreenWidth < 1280){
         		MT_priyay=-15;
         		MT_priyax=0;
         		GIA_priyay=10;
         	}
         	else{
         		GIA_priyay=10;
         		MT_priyay=-15;
         		MT_priyax=50;
         	}
            girlImageView.layout(GIA_priyax,GIA_priyay+0+o_priya,girlImageView.getMeasuredWidth()+GIA_priyax,girlImageView.getMeasuredHeight()+GIA_priyay+o_priya);
            newbieBackground.layout(0,getMeasuredHeight()-newbieBackground.getMeasuredHeight()+o_priya,getMeasuredWidth(),getMeasuredHeight()+o_priya);
            
            int tempXa=girlImageView.getRight()-50-MT_priyax;
            int tempYa=getMeasuredHeight()-newbieBackground.getMeasuredHeight()/2-messageText.getMeasuredHeight()/2;
            messageText.layout(tempXa,tempYa+MT_priyay+o_priya, tempXa+messageText.getMeasuredWidth(),tempYa+messageText.getMeasuredHeight()+MT_priyay+o_priya);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        	// Only layoutA places the children.
        	layoutA(changed,l,t,r,b);
        }
        
        public void setNewbieText(String text) {
        	messageText.setText(text);
		}

		public void setLayoutUp(boolean flag) {
			// Takes effect at the panel's next layout pass, where layoutA reads it.
			isLayoutUp = flag;
		}
    }
}
