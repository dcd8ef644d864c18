/*
 * Darkens the whole screen except for a set of hole rectangles. updateRects starts from one
 * full-screen rect and cuts each hole out of every piece, which leaves pieces that do not overlap.
 * onDraw then fills each piece with translucent black. Both methods lock on this view, so a draw
 * never sees a half-built list. onDraw reads the list that updateRects builds, so updateRects must
 * run before the first draw.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;

public class WindowsView extends View {
	private Context mContext;
	private ArrayList<Rect> drawingRects;
	private int alpha = 128;
	private int sw;
	private int sh;

	public WindowsView(Context context) {
		super(context);
		mContext = context;
		sw = AppData.getInstance().getSystemData().getScreenWidth();
		sh = AppData.getInstance().getSystemData().getScreenHeight();
	}


	public void updateRects(ArrayList<Rect> rects) {
		synchronized(this) {
			ArrayList<Rect> tmp = new ArrayList<Rect>();
			drawingRects = new ArrayList<Rect>();
			Rect r = new Rect(0,0,sw,sh);
			drawingRects.add(r);
			for (int i = 0; i < rects.size(); i++) {
				
				// tmp is reused for every hole, so it is copied into a new list before the next
				// hole clears it.
				tmp.clear();
				for (int j = 0; j < drawingRects.size(); j++) {
					tryCutAByB(drawingRects.get(j), rects.get(i), tmp);
				}
				drawingRects = new ArrayList<Rect>(tmp);
				
			}
			DebugLog.i("cctest7", rects.toString());
			DebugLog.i("cctest7", drawingRects.toString());
		}
		postInvalidate();
	}

	/**
	 * Clamps cutRect to area and then adds up to four pieces: a full-height left strip, the top
	 * and bottom middle parts, and a full-height right strip. Empty pieces are dropped. Example:
	 * area (0,0,100,100) cut by (20,30,60,70) gives (0,0,20,100), (20,0,60,30), (20,70,60,100) and
	 * (60,0,100,100).
	 */
	private void tryCutAByB(Rect area, Rect cutRect, ArrayList<Rect> wherePut) {
		Rect cut = new Rect(cutRect);
		
		if(cut.left < area.left)
			cut.left = area.left;
		// A cut that lies wholly outside collapses onto an edge, so one strip covers the whole
		// area and the piece survives uncut.
		if(cut.left > area.right)
			cut.left = cut.right = area.right;

		if(cut.right > area.right)
			cut.right = area.right;
		if(cut.right < area.left)
			cut.right = cut.left = area.left;

		if(cut.top < area.top)
			cut.top = area.top;
		if(cut.top > area.bottom)
			cut.top = cut.bottom = area.bottom;
		if(cut.bottom > area.bottom)
			cut.bottom = area.bottom;
		if(cut.bottom < area.top)
			cut.bottom = cut.top = area.top;

		Rect tmp = new Rect();
		tmp.left = area.left;
		tmp.right = cut.left;
		tmp.top = area.top;
		tmp.bottom = area.bottom;
		if(tmp.height() * tmp.width() > 0)
			wherePut.add(tmp);

		Rect tmp1 = new Rect();
		tmp1.left = cut.left;
		tmp1.right = cut.right;
		tmp1.top = area.top;
		tmp1.bottom = cut.top;
		if(tmp1.height() * tmp1.width() > 0)
			wherePut.add(tmp1);

		Rect tmp2 = new Rect();
		tmp2.left = cut.left;
		tmp2.right = cut.right;
		tmp2.top = cut.bottom;
		tmp2.bottom = area.bottom;
		if(tmp2.height() * tmp2.width() > 0)
			wherePut.add(tmp2);

		Rect tmp3 = new Rect();
		tmp3.left = cut.right;
		tmp3.right = area.right;
		tmp3.top = area.top;
		tmp3.bottom = area.bottom;
		if(tmp3.height() * tmp3.width() > 0)
			wherePut.add(tmp3);
	}

	public void setFullTransparent() {
		alpha = 0;
	}

	public void setAlpha(int value) {
		alpha = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			super.onDraw(canvas);
			canvas.save();
			Paint p = new Paint();
			int aa = alpha;
			// While the first piece is still the whole screen, no hole has been cut, and the
			// dimming uses alpha 0x80 whatever alpha was set.
			if(drawingRects.size() > 0 && drawingRects.get(0).width() == sw && (drawingRects.get(0).height() == sh))
				aa = 0x80;
			p.setARGB(aa, 0, 0, 0);
	
			// An alpha of 0, as from setFullTransparent, skips drawing altogether.
			if (aa > 0) {
				for (int i = 0; i < drawingRects.size(); i++) {
					canvas.drawRect(drawingRects.get(i), p);
				}
			}
	
			canvas.restore();
		}
	}
	
}
