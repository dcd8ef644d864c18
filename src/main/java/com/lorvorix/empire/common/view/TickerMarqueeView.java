/*
 * Draws the text itself instead of using normal TextView drawing, and shifts it 3 pixels further
 * left on every frame while isScrolling is set. Each frame queues the next one 100 ms later.
 * setString goes through onStringChanaged to cache the paint, text, width, start x, wrap limit and
 * baseline that onDraw reads, so setString must run before the first draw. SavedState carries the
 * scroll offset and the scrolling flag across view recreation.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvorix.empire.data.AppData;

public class TickerMarqueeView extends TextView {
	public static final String TAG                 = "TickerMarqueeView";
	/**
	 * Message code looked up on the view's handler so that onDraw queues at most one pending
	 * frame.
	 */
	static final int           AttachInfo_INVALIDATE_MSG = 0x1;
	/**
	 * Delay in milliseconds between queued frames.
	 */
	static final long          TICK_RATE           = 100;

	/**
	 * Distance the text has moved left; onDraw draws at mBeginX minus this value.
	 */
	private float              mScrollX;
	private float              mBeginX            = 0;
	/**
	 * Once mScrollX passes this limit it wraps back to messageWidth.
	 */
	private float              mScrollAreaWidth   = 0;

	private float              messageWidth;
	private int                viewWidth;

	public boolean             isScrolling        = false;

	private Paint              paint              = null;
	private String             text               = "";
	private float              y;
	private GradientDrawable mDrawable;

	public TickerMarqueeView(Context context) {
		this(context, null);
	}

	public TickerMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scrolling starts at construction, but positions stay 0 and the text empty until
		// setString runs.
		startScroll();
	}

	public void setString(String string) {
		setText(string);
		onStringChanaged();
	}

	public String getString() {
		return getText().toString();
	}

	void onStringChanaged() {
		this.paint = getPaint();
		this.paint.setColor(0xff180d02);
		this.text = this.getString();
		this.messageWidth = paint.measureText(this.text);
		// Before layout getWidth() is 0, so the screen width from AppData stands in for the view
		// width.
		this.viewWidth = getWidth();
		if (this.viewWidth == 0) {
			this.viewWidth = AppData.getInstance().getSystemData().getScreenWidth();
		}
		// Example: messageWidth 200 and viewWidth 480 give mBeginX 216 and a limit of 880.
		// mScrollX starts at 200, so the first draw is at x 16, and x then falls by 3 each frame
		// to 216 - 880 = -664 before it wraps back to 16.
		this.mBeginX = messageWidth + 16;
		this.mScrollAreaWidth = viewWidth + messageWidth * 2;
		// Baseline is the text size below the top padding.
		this.y = getTextSize() + getPaddingTop();
		this.mScrollX = messageWidth;

	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.step = mScrollX;
		ss.isStarting = isScrolling;

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		mScrollX = ss.step;
		isScrolling = ss.isStarting;

	}

	/**
	 * The flag is written as a one-element boolean array and then the float, and the Parcel
	 * constructor reads them back in that same order, so the two must change together.
	 */
	public static class SavedState extends View.BaseSavedState {
		  public boolean	isStarting 		  = false;
		  public float  	step 			  = 0.0f;	  
		  private SavedState(Parcel in) {
		    super(in);
		    boolean[] flags = in.createBooleanArray();
		    // A missing or empty array leaves isStarting false.
		    if (flags != null && flags.length > 0) {
		      isStarting = flags[0];
		    }
		    step = in.readFloat();
		  }

		  SavedState(Parcelable superState) {
		    super(superState);
		  }

		  @Override
		      public void writeToParcel(Parcel out, int flags) {
		      super.writeToParcel(out, flags);
		      out.writeBooleanArray(new boolean[] {isStarting});
		      out.writeFloat(step);
		      
		  }
		  
		  /**
		   * Android looks up this static CREATOR by reflection to rebuild SavedState from a
		   * Parcel, so it must stay public static and named CREATOR.
		   */
		  @SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
		    @Override
		    public SavedState[] newArray(int size) {
		      return new SavedState[size];
		    }

		    @Override
		    public SavedState createFromParcel(Parcel in) {
		      return new SavedState(in);
		    }
		  };
		}

	public void startScroll() {
		this.isScrolling = true;
		invalidate();
	}

	public void stopScroll() {
		this.isScrolling = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(this.text, this.mBeginX - mScrollX, this.y, paint);
		if (this.isScrolling) {
			// Wraps to messageWidth, not 0, which puts the text back at x = mBeginX - messageWidth
			// = 16.
			mScrollX += 3.0f;
			if (mScrollX > mScrollAreaWidth) {
				mScrollX = this.messageWidth;
			}
			// A new delayed frame is queued only when no message with this code is already
			// pending for this view, so repeated draws do not stack extra frames. When the view
			// is detached there is no handler, and the frame is queued anyway.
			if(getHandler() == null || !getHandler().hasMessages(AttachInfo_INVALIDATE_MSG, this)) {
		        postInvalidateDelayed(TICK_RATE);	
			}
	        
		}
	}

}
