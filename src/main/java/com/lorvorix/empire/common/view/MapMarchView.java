/*
 * A full-screen view that turns two map positions into a straight line in view coordinates, drawn
 * with a cyan stroke and two march bitmaps. init loads both bitmaps through ResourceManager scaled
 * by the device scale factor, and builds an anti-aliased stroke paint whose width follows the same
 * factor. setScreenPosition stores the current screen offset. calculateRelativePosition subtracts
 * that offset from a start and an end point, and calculatePath joins the two results, so the
 * offset must be set before positions are converted. makePathDash builds a small pointed shape
 * sized by the same scale.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.data.AppData;

public class MapMarchView extends View
{
    private Paint mPaint;

    private int[] mOffsetStart;
    private int[] mOffsetEnd ;
    private int[] mScreenPosition;
    
    private float mPhase;
    
    private PathEffect mEffect;
    
    /**
     * Read once when the class loads and shared by every instance; onMeasure reports this size
     * whatever the parent asks for.
     */
    private static final int mScreenWidth = AppData.getInstance().getSystemData().getScreenWidth();
    private static final int mScreenHeight = AppData.getInstance().getSystemData().getScreenHeight();
    
    /**
     * Static, so each new instance's init reloads these and replaces the bitmaps every other
     * instance sees.
     */
    static Bitmap marchBitmap = null, mirrorBitmap = null;
    private float scale;
    /**
     * Size in pixels of the already scaled march bitmap, taken in init.
     */
    private int w, h;
    
    
    /** Screen offset subtracted from the positions in calculateRelativePosition(int[], int[]).
     * Set it before calculating the relative position. */
    public void setScreenPosition(final int l,final int t)
    {
        mScreenPosition[0] = l;
        mScreenPosition[1] = t;
    }
    
    public MapMarchView(final Context context)
    {
        super(context);
        init();
    }
    
    public MapMarchView(final Context context,final AttributeSet attrs)
    {
        super(context,attrs);
        init();
    }
    
    public MapMarchView(final Context context,final AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        init();
    }
    
    /**
     * All three constructors call this, so the offset arrays exist before setScreenPosition or
     * calculateRelativePosition can index them. With a scale of 1.5 the bitmaps are enlarged by
     * 1.5 and the stroke is 12 px wide.
     */
    private void init()
    {
        // Clears the will-not-draw flag so the view's own drawing pass is not skipped.
        setWillNotDraw(false);
        mScreenPosition = new int[2];
        mOffsetStart = new int[2];
        mOffsetEnd = new int[2];
        scale = AppData.getInstance().getSystemData().getScaleXY();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        marchBitmap = ResourceManager.getInstance().getBitmap(R.drawable.occupy_s_1, false,m);
        mirrorBitmap = ResourceManager.getInstance().getBitmap(R.drawable.occupy_s_mirror, false,m);
        w = marchBitmap.getWidth();
        h = marchBitmap.getHeight();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8*scale);
        mPaint.setColor(Color.CYAN);
    }
    
    /** just fill the screen, don't worry about the measure*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        this.setMeasuredDimension(mScreenWidth,mScreenHeight);
    }
    
    private Path calculatePath()
    {
        // A single segment from the converted start to the converted end; both arrays must already
        // hold screen-relative values.
        Path p = new Path();
        p.moveTo(mOffsetStart[0],  mOffsetStart[1]);
        p.lineTo(mOffsetEnd[0], mOffsetEnd[1]);
        
        return p;
    }
    
    /**
     * Example: s = (500, 300) with the screen at (200, 100) gives a start offset of (300, 200);
     * points left of or above the screen origin come out negative.
     */
    private void calculateRelativePosition(int[] s,int[] e)
    {
        mOffsetStart[0] = s[0]-mScreenPosition[0];
        mOffsetStart[1] = s[1]-mScreenPosition[1];
        
        mOffsetEnd[0] = e[0]-mScreenPosition[0];
        mOffsetEnd[1] = e[1]-mScreenPosition[1];
    }
    
    /**
     * Outlines a pointed shape 12*scale wide and 8*scale tall with its tip at (12*scale, 0),
     * pointing along +x; the path is left open, ending at (0, 4*scale).
     */
    private Path makePathDash()
    {
        Path p = new Path();
        p.moveTo(4*scale, 0);
        p.lineTo(0, -4*scale);
        p.lineTo(8*scale, -4*scale);
        p.lineTo(12*scale, 0);
        p.lineTo(8*scale , 4*scale);
        p.lineTo(0, 4*scale);
        return p;
    }
    
}
