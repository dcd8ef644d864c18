/*
 * Skip button for the tutorial: a styled image fills the layer, and any touch opens a confirmation
 * dialog. Confirming ends the tutorial through NewbieAutomata and records an analytics click
 * tagged with the current step index.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;

public class NewbieSkipLayer extends ViewGroup {
    private ImageView mSkipImage;

    private TextView mTextView;

    public NewbieSkipLayer(Context context) {
        super(context);

        // the style is a style resource, so it goes in as defStyleRes (as defStyleAttr it set no background)
        mSkipImage = new ImageView(context, null, 0, R.style.CommonBtnStyle);
        mSkipImage.setImageResource(R.drawable.skip_button);
        addView(mSkipImage);
    }

    public int getSkipBtnWidth() {
        // Sizes come from the background the style supplies, not from the skip_button image.
        Drawable d = mSkipImage.getBackground();
        return d.getMinimumWidth();
    }

    public int getSkipBtnHeight() {
        Drawable d = mSkipImage.getBackground();
        return d.getMinimumHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The image is stretched over the layer's whole area in local coordinates.
        mSkipImage.layout(0, 0, r - l, b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true below claims the gesture at its first event, so the dialog opens on touch
        // down and the image never receives the touch; the null negative listener makes cancelling
        // do nothing here.
        DialogUtil.showConfrimAlert(R.string.newbie_skip_ask_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewbieAutomata.getInstance().skipNewbie();
                // The step index is read after skipNewbie has run.
                CloudAnalysisUitl.trackClickEvent("UI_Other", "Newbie", "SkipBtnClick", "Step_" + NewbieAutomata.getInstance().getCurStateIndex());
            }
        }, null);

        return true;
    }

}
