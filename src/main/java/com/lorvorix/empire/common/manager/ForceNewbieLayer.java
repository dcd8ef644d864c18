/*
 * Draws a forced tutorial overlay out of separate WindowManager windows placed around one target
 * rectangle. These are four mask windows that tile the screen outside the rectangle, a full-screen
 * holes view, a full-screen rectangle-and-finger animation, a guide layer with text, and a
 * bottom-right skip button when the newbie_skip_A check passes. show computes every layout from
 * the first rectangle, adds the windows on the first call and updates them on later calls, with
 * isShowing telling the two cases apart. mask and black reuse a zero-size rectangle, which turns
 * the overlay into one full-screen cover, and removeViews takes the windows down again.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.view.GirlAndText2;
import com.lorvorix.empire.common.view.NewbieSkipLayer;
import com.lorvorix.empire.common.view.RectAndFinger2;
import com.lorvorix.empire.common.view.RectsAndFingerBase;
import com.lorvorix.empire.common.view.WindowsView;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;

public class ForceNewbieLayer implements View.OnClickListener {

    Context context;
    private View[] maskLayer;
    private WindowManager.LayoutParams[] maskLayerLp;
    private ArrayList<Rect> maskRects;
    private WindowsView holes;
    private WindowManager.LayoutParams holesLp;
    private RectsAndFingerBase rectsAndFingerLayer;
    private WindowManager.LayoutParams rectsAndFingerLayerLp;
    private GirlAndText2 girlLayer;
    private WindowManager.LayoutParams girlLayerLp;

    private boolean isShowing;

    /**
     * Screen size is read once at construction, and all mask and guide-layer geometry is clamped
     * to it.
     */
    private int sw = AppData.getInstance().getSystemData().getScreenWidth();
    private int sh = AppData.getInstance().getSystemData().getScreenHeight();
    private NewbieSkipLayer skipBtnLayer;
    private WindowManager.LayoutParams skipBtnLp;

    public ForceNewbieLayer(Context ct) {
        this.context = ct;

        this.maskLayer = new View[4];
        this.maskLayerLp = new WindowManager.LayoutParams[4];
        for (int i = 0; i < 4; i++) {
            this.maskLayer[i] = new View(ct);
            this.maskLayer[i].setBackgroundColor(0x00000000);
            this.maskLayer[i].setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

            this.maskLayerLp[i] = new WindowManager.LayoutParams();
            this.maskLayerLp[i].type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Mask windows take no focus but stay touchable, so a touch inside a mask lands in
            // that window instead of the game beneath. NOT_TOUCH_MODAL lets touches outside it,
            // such as inside the target rectangle, pass to the windows behind.
            this.maskLayerLp[i].flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.maskLayerLp[i].gravity = Gravity.TOP | Gravity.LEFT;
            this.maskLayerLp[i].format = PixelFormat.TRANSPARENT;
        }
        // A single zero-size rectangle used by mask and black; the in-place clamping in
        // setLayersByRect leaves it unchanged because it already lies on screen.
        this.maskRects = new ArrayList<Rect>();
        this.maskRects.add(new Rect(0, 0, 0, 0));

        this.holes = new WindowsView(ct);
        this.holes.setFullTransparent();
        this.holes.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

        this.rectsAndFingerLayer = new RectAndFinger2(ct);
        this.rectsAndFingerLayerLp = new WindowManager.LayoutParams();
        this.rectsAndFingerLayerLp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.rectsAndFingerLayerLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.rectsAndFingerLayerLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The animation layer is NOT_TOUCHABLE, so it draws across the whole screen without
        // catching any touch.
        this.rectsAndFingerLayerLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.rectsAndFingerLayerLp.format = PixelFormat.TRANSPARENT;

        this.holesLp = new WindowManager.LayoutParams();
        this.holesLp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.holesLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.holesLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Like the animation layer, the holes view is only visual and lets every touch pass
        // through.
        this.holesLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.holesLp.format = PixelFormat.TRANSPARENT;

        this.girlLayer = new GirlAndText2(ct);
        this.girlLayer.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        this.girlLayerLp = new WindowManager.LayoutParams();
        this.girlLayerLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.girlLayerLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.girlLayerLp.gravity = Gravity.TOP | Gravity.LEFT;
        this.girlLayerLp.format = PixelFormat.TRANSPARENT;
        isShowing = false;
        // The skip button exists only when this check passes, and addViews and removeViews repeat
        // the same check, so it must give the same answer on every call.
        if (CommonUtil.checkAB("newbie_skip_A")) {
            this.skipBtnLayer = new NewbieSkipLayer(ct);
            this.skipBtnLp = new WindowManager.LayoutParams();
            this.skipBtnLp.width = this.skipBtnLayer.getSkipBtnWidth();
            this.skipBtnLp.height = this.skipBtnLayer.getSkipBtnHeight();
            Log.d("dev-test", "skip btn layer width=" + skipBtnLp.width + ", height=" + skipBtnLp.height);
            this.skipBtnLp.x = sw - skipBtnLp.width;
            this.skipBtnLp.y = sh - skipBtnLp.height;
            this.skipBtnLp.format = PixelFormat.TRANSPARENT;
            this.skipBtnLp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            this.skipBtnLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    /**
     * Clamps r to the screen in place, which changes the caller's rectangle, then sizes the four
     * masks to tile everything outside it and picks the guide layer's area. With sw 800, sh 480
     * and r (100,50,300,150), the masks are: left 0,0 100x480; top 100,0 700x50; right 300,50
     * 500x430; bottom 100,150 200x330.
     */
    private void setLayersByRect(Rect r) {
        if (r.left < 0) {
            r.left = 0;
        }
        if (r.top < 0) {
            r.top = 0;
        }
        if (r.right > sw) {
            r.right = sw;
        }
        if (r.bottom > sh) {
            r.bottom = sh;
        }
        //left
        this.maskLayerLp[0].x = 0;
        this.maskLayerLp[0].y = 0;
        this.maskLayerLp[0].width = r.left;
        this.maskLayerLp[0].height = sh;
        //top
        this.maskLayerLp[1].x = r.left;
        this.maskLayerLp[1].y = 0;
        this.maskLayerLp[1].width = sw - r.left;
        this.maskLayerLp[1].height = r.top;
        //right
        this.maskLayerLp[2].x = r.right;
        this.maskLayerLp[2].y = r.top;
        this.maskLayerLp[2].width = sw - r.right;
        if (this.maskLayerLp[2].width < 0) {
            this.maskLayerLp[2].width = 0;
        }
        this.maskLayerLp[2].height = sh - r.top;
        //bottom
        this.maskLayerLp[3].x = r.left;
        this.maskLayerLp[3].y = r.bottom;
        // The bottom mask spans only the rectangle's columns, because the left and right masks
        // already cover the columns beside it.
        this.maskLayerLp[3].width = Math.min(sw - r.left, r.width());
        this.maskLayerLp[3].height = sh - r.bottom;
        // place the girl layer in the larger free side: left/right first, then top/bottom if bigger
        int vertical;
        int index;
        // The left and right strips, both full height, are compared by area, and the right one
        // wins a tie. The larger of top and bottom (bottom on a tie) replaces that choice only if
        // its full-width area is strictly bigger. In the example above, right 500*480=240000 loses
        // to bottom 330*800=264000, so index 2 puts the guide layer at (0,150) with size 800x330.
        if (r.left > sw - r.right) {
            vertical = r.left * sh;
            index = 0;
        } else {
            vertical = (sw - r.right) * sh;
            index = 3;
        }
        if (r.top > sh - r.bottom) {
            int horizontal = r.top * sw;
            if (horizontal > vertical) {
                index = 1;
            }
        } else {
            int horizontal = (sh - r.bottom) * sw;
            if (horizontal > vertical) {
                index = 2;
            }
        }
        // These indices differ from the mask indices: here 0 is left, 1 is top, 2 is bottom and 3
        // is right.
        switch (index) {
            case 0:
                this.girlLayerLp.x = 0;
                this.girlLayerLp.y = 0;
                this.girlLayerLp.width = r.left;
                this.girlLayerLp.height = sh;
                break;
            case 1:
                this.girlLayerLp.x = 0;
                this.girlLayerLp.y = 0;
                this.girlLayerLp.width = sw;
                this.girlLayerLp.height = r.top;
                break;
            case 2:
                this.girlLayerLp.x = 0;
                this.girlLayerLp.y = r.bottom;
                this.girlLayerLp.width = sw;
                this.girlLayerLp.height = sh - r.bottom;
                break;
            case 3:
                this.girlLayerLp.x = r.right;
                this.girlLayerLp.y = 0;
                this.girlLayerLp.width = sw - r.right;
                this.girlLayerLp.height = sh;
                break;
        }
        DebugLog.i("cctest3","l "+girlLayerLp.x +" y "+girlLayerLp.y+" w "+girlLayerLp.width+" h "+girlLayerLp.height);
        DebugLog.i("cctest3","sw "+sw +" sh "+sh);
    }

    /**
     * Windows are added in this order, so later ones stack above earlier ones of the same type:
     * the masks, then holes, the guide layer, the finger animation and finally the skip button.
     */
    private void addViews() {
        this.isShowing = true;
        WindowManager wm = (WindowManager)GameContext.getActivityInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        for (int i = 0; i < 4; i++) {
            wm.addView(this.maskLayer[i], this.maskLayerLp[i]);
        }
        wm.addView(this.holes, this.holesLp);
        wm.addView(this.girlLayer, this.girlLayerLp);
        wm.addView(this.rectsAndFingerLayer, this.rectsAndFingerLayerLp);
        if (CommonUtil.checkAB("newbie_skip_A")) {
            wm.addView(this.skipBtnLayer, this.skipBtnLp);
        }
    }

    private void updateViews() {
        WindowManager wm = (WindowManager)GameContext.getActivityInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        for (int i = 0; i < 4; i++) {
            wm.updateViewLayout(this.maskLayer[i], this.maskLayerLp[i]);
        }
        // The guide layer's window is updated only when girlLayer.shouldShown() is true. The skip
        // button is never updated, because its position does not depend on the rectangle.
        if (girlLayer.shouldShown()){
            wm.updateViewLayout(this.girlLayer, this.girlLayerLp);
        }
        wm.updateViewLayout(this.rectsAndFingerLayer, this.rectsAndFingerLayerLp);
        wm.updateViewLayout(this.holes, this.holesLp);
        // holesLp never changes, so requestLayout and postInvalidate are what make the holes view
        // redraw the rectangle set by setHoles.
        this.holes.requestLayout();
        this.holes.postInvalidate();
    }

    public void removeViews() {
        isShowing = false;
        WindowManager wm = (WindowManager)GameContext.getActivityInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        // A first mask with no parent means the windows were never added or were already removed,
        // so a repeated call only clears isShowing.
        if (this.maskLayer[0].getParent() != null) {
            for (int i = 0; i < 4; i++) {
                wm.removeView(this.maskLayer[i]);
            }
            wm.removeView(this.holes);
            wm.removeView(this.girlLayer);
            wm.removeView(this.rectsAndFingerLayer);
            if (CommonUtil.checkAB("newbie_skip_A")) {
                wm.removeView(this.skipBtnLayer);
            }
        }
    }

    /**
     * Only the first rectangle is used: a copy goes through CommonUtil.extendRect and is then
     * shrunk by 4 on each side, which leaves the caller's rectangle untouched.
     */
    private void setHoles(ArrayList<Rect> rects) {
        ArrayList<Rect> x = new ArrayList<Rect>();
        Rect tmp = new Rect(rects.get(0));
        CommonUtil.extendRect(tmp);
        tmp.left += 4;
        tmp.top += 4;
        tmp.right -= 4;
        tmp.bottom -= 4;
        x.add(tmp);
        this.holes.updateRects(x);
    }

    public void show(int fingerType, String text, ArrayList<Rect> rects,
                     boolean bringToFront, int style) {
        // A null or empty list shows and changes nothing; only the log line below runs.
        if ((rects != null) && (rects.size() > 0)) {
            // setHoles must run before setLayersByRect: it copies the unclamped first rectangle,
            // while setLayersByRect clamps that same rectangle in place before it reaches
            // rectsAndFingerLayer.set.
            setHoles(rects);
            setLayersByRect(rects.get(0));
            this.rectsAndFingerLayer.set(fingerType, rects);
            // The guide layer's text area is taken from girlLayerLp, so this call must come after
            // setLayersByRect.
            this.girlLayer.set(text, new Rect(this.girlLayerLp.x, this.girlLayerLp.y,
                    this.girlLayerLp.x + this.girlLayerLp.width, this.girlLayerLp.y
                    + this.girlLayerLp.height), style);
            if (!this.isShowing) {
                addViews();
            } else {
                updateViews();
            }
            this.rectsAndFingerLayer.startAni();
            this.girlLayer.startAni();
        }

        Log.d("dev-test", "girllayer visibility=" + ((girlLayer.getVisibility() == View.VISIBLE) ? "visible" : "not visible") + ", width=" + girlLayerLp.width + ", height=" + girlLayerLp.height);
    }

    public void setMaskAlpha(int a) {
        this.holes.setAlpha(a);
    }

    public void dismiss() {
        removeViews();
    }

    /**
     * With the zero rectangle, the right mask starts at (0,0) and spans sw x sh, covering the
     * whole screen, and the tie rules give the guide layer the full screen as area 3.
     */
    public void mask(String text) {
        show(0, text, this.maskRects, true, 0);
    }

    /**
     * Gives the same full-screen cover as mask, but without guide text.
     */
    public void black(boolean bring2Front) {
        show(0, "", this.maskRects, bring2Front, 0);
    }

    @Override
    public void onClick(View v) {
        // Passes a click on this layer to NewbieAutomata as the NEWBIE_LAYER_CLK action through
        // consumeActionAndTriggerNext.
        NewbieAutomata.getInstance().consumeActionAndTriggerNext(
                "NEWBIE_LAYER_CLK");
    }

    public boolean isShowing() {
        return isShowing;
    }
	
}
