/*
 * Round status-bar badge that shows the prestige icon, a progress ring whose sweep is prestige
 * progress over total, and a light dot at the ring's end. It also shows the city level as digit
 * bitmaps and a VIP badge, and opens a dialog when tapped. init loads every bitmap once, scaling
 * the icon, dot and digits so the icon matches the map-switch icon's width, and sets mRadius to
 * half that icon's width; onMeasure, onSizeChanged and drawSpeed all build on that radius. The
 * ring geometry exists only after onSizeChanged, and progress, level and VIP values are read from
 * AppData on each draw.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.LordDialog;
import com.lorvorix.empire.common.dialog.tools.Vip2Dialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.data.AppData;

public class PrestigeProgressView extends View {
    private Bitmap prestage;
    private Bitmap lightPoint;
    private Bitmap[] prestigeNums;

    /**
     * Ring angles are Canvas degrees, clockwise from 3 o'clock, so mStart -90 begins the ring at
     * the top; mSweep is recomputed on every draw.
     */
    private float mSweep = 0;
    private float mStart = -90;
    /**
     * init overwrites this with half the scaled icon's width.
     */
    private int   mRadius = 19;
    // 半径因子，这个不能超过1，否则进度条显示有问题
    private float mArcRatio = 0.78f;
    private Paint mArcPaint;
    /**
     * Both rectangles are built in onSizeChanged; drawSpeed draws nothing while mOval is null.
     */
    private RectF mOval;
    private RectF mArcRectOval;

    private Bitmap vipIcon_enable;
    private Bitmap vipIcon_unenable;

    private int mLightWidth;
    private int mLightHeight;

    public PrestigeProgressView(Context context) {
        super(context);
        init();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              	if (AppData.getInstance().isOpenVip2()) {
                    Vip2Dialog dialog = new Vip2Dialog(getContext());
                    dialog.show();
				}
              	else {
                    CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView", "Lord");
                    final LordDialog dialog = new LordDialog(getContext());
                    // Tab 0 is selected 300 ms later through a Handler on the click thread's
                    // looper, posted before show is called.
                    new Handler() {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setCurrentTab(0);
                        }
                    }, 300);
                    dialog.show();
				}
            }
        });
    }

    private void init() {
        Matrix matrix = new Matrix();
        // This screen-ratio matrix is used only for the VIP icons.
        matrix.setScale(AppData.getInstance().getSystemData().getScreenRatio(),
                AppData.getInstance().getSystemData().getScreenRatio());

        Drawable targetIconDrawable = getContext().getResources().getDrawable(R.drawable.gicon_switch_to_map);
        Drawable prestigeDrawable = getContext().getResources().getDrawable(R.drawable.statusbar_icon_prestige);
        Matrix tempMatrix = new Matrix();
        // The scale is the width ratio of the map-switch icon to the prestige icon, e.g. 60 / 80 =
        // 0.75, and it is applied to the icon, the light dot and every digit alike.
        float scale = (float)targetIconDrawable.getMinimumWidth() / prestigeDrawable.getMinimumWidth();
        tempMatrix.setScale(scale, scale);
        prestage = ResourceManager.getInstance().getBitmap(R.drawable.statusbar_icon_prestige, false, tempMatrix);
        mRadius = prestage.getWidth()/2;
        lightPoint = ResourceManager.getInstance().getBitmap(R.drawable.round_progress_point, false, tempMatrix);

        prestigeNums = new Bitmap[10];
        for (int i = 0; i < 10; i++) {
            // Digit bitmaps are looked up by the names num_0 to num_9, so each array index equals
            // the digit it shows.
            int id = CommonUtil.getDrawableId("num_" + i);
            prestigeNums[i] = ResourceManager.getInstance().getBitmap(id, false, tempMatrix);
        }

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3);
        mArcPaint.setColor(0xff3f7e99);

        mLightWidth  = lightPoint.getWidth();
        mLightHeight = lightPoint.getHeight();
        
        loadVipIcon(matrix);
    }
    
    private void loadVipIcon(Matrix matrix) {
        vipIcon_enable = ResourceManager.getInstance().getBitmap(R.drawable.vip_enable, false, matrix);
        vipIcon_unenable = ResourceManager.getInstance().getBitmap(R.drawable.vip_unenable, false, matrix);
    }

    public int getRadius() {
        return mRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the icon's diameter; the extra 18 × screen ratio of height lies under the
        // icon, where the VIP badge is drawn.
        setMeasuredDimension(mRadius * 2, (int)(mRadius * 2 + 18 * AppData.getInstance().getSystemData().getScreenRatio()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Since mRadius is half the icon width, the left edge works out to 0, and the top is 0 too
        // when the icon is square.
        mOval = new RectF(prestage.getWidth() / 2 - mRadius, prestage.getHeight() / 2 - mRadius,
                prestage.getWidth(), prestage.getHeight());

        float middleX = (mOval.right - mOval.left) / 2;
        float middleY = (mOval.bottom - mOval.top) / 2;
        // The ring shares the oval's middle and has radius mRadius × mArcRatio; for a 60 px icon,
        // a middle of 30 and a radius of 23.4 give a ring box from 6.6 to 53.4.
        mArcRectOval = new RectF(middleX - mRadius * mArcRatio, middleY - mRadius * mArcRatio,
                middleX + mRadius * mArcRatio, middleY + mRadius * mArcRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        drawSpeed(canvas);
        canvas.restore();
    }

    private void drawSpeed(Canvas canvas) {
        if (mOval != null) {
            // Max with 1 keeps a zero total from dividing by zero; e.g. progress 30 of 120 gives a
            // 90° sweep.
            mSweep = AppData.getInstance().getCityInfo().getPrestigeProgress() / Math.max(1.0f, AppData.getInstance().getCityInfo().getPrestigeTotal()) * 360;

            // 点移动
            int lightX = (int)(mRadius * mArcRatio * Math.cos((mSweep + 3) * Math.PI / 180 - Math.PI / 2)) - mLightWidth / 2;
            int lightY = (int)(mRadius * mArcRatio * Math.sin((mSweep + 3) * Math.PI / 180 - Math.PI / 2)) - mLightHeight / 2;

            // 底层背景
            canvas.drawBitmap(prestage, prestage.getWidth() / 2 - mRadius, prestage.getHeight() / 2 - mRadius, mArcPaint);
            canvas.drawArc(mArcRectOval, mStart, mSweep, false, mArcPaint);
            // Adding mRadius moves the dot from circle-relative coordinates to the icon's center.
            canvas.drawBitmap(lightPoint, mRadius + lightX, mRadius + lightY, mArcPaint);

            // 画总爵位数
            int prestige = AppData.getInstance().getCityInfo().getLevel(); // 爵位数字
            
            float middleX = (mOval.right - mOval.left) / 2;
            // Digit tops sit 6 px below the middle.
            float middleY = (mOval.bottom - mOval.top) / 2 + 6;
            // A single digit goes 0.2 × radius right of the middle, and two digits are drawn side
            // by side starting 2 px right of it; a level of 100 or more draws no number.
            if (prestige < 10) {
                canvas.drawBitmap(prestigeNums[prestige], mRadius * 0.2f + middleX, middleY, mArcPaint);
            }
            else if (prestige >= 10 && prestige < 100) {
                canvas.drawBitmap(prestigeNums[prestige / 10], 2 + middleX, middleY, mArcPaint);
                canvas.drawBitmap(prestigeNums[prestige % 10], prestigeNums[0].getWidth() + middleX - 2, middleY, mArcPaint);
            }
            
            /**
             * 画VIP图标
             */
            if (isOpenedVip()) {
                // The badge is centered on the middle, and its top is 4 px above the icon's bottom
                // edge, so it overlaps the icon slightly.
                canvas.drawBitmap(vipIcon_enable, middleX - vipIcon_enable.getWidth() / 2, prestage.getHeight() - 4, null);
            }
            else {
                canvas.drawBitmap(vipIcon_unenable, middleX - vipIcon_unenable.getWidth() / 2, prestage.getHeight() - 4, null);
            }
        }
    }
    
    private boolean isOpenedVip() {
        // VIP counts as opened when any one of these three city values is positive.
        return AppData.getInstance().getCityInfo().getVip2_level() > 0
                || AppData.getInstance().getCityInfo().getVipt() > 0
                || AppData.getInstance().getCityInfo().getSubs_validUntilTimestampMsec() > 0;
    }
}
