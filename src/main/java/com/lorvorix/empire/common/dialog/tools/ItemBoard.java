/*
 * Shows a non-cancelable tip dialog with a description line and a close button, which puts a
 * GrowUpBuffView first in a list container; callers can append further views beneath it. In every
 * mode but MODE_ITEM, show opens the buff view 200 ms later on the main looper, and the close
 * button dismisses and then calls the buff view's onClose. The mode is read in show, so setMode
 * must come before it.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.GrowUpBuffView;
import com.lorvorix.empire.common.manager.GameContext;

import java.util.List;

public class ItemBoard extends Dialog implements DialogInterface.OnDismissListener {
    public static final int MODE_BUFF = 1;
    public static final int MODE_ITEM = 2;
    public static final int MODE_MIXED = 3;
    private GrowUpBuffView mBuffView;
    private TextView mDescText;
    private int mMode = MODE_BUFF;
    private LinearLayout listContainer;

    public ItemBoard(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View entryView = LayoutInflater.from(context).inflate(R.layout.ui_tip_big_layout, null);
        mBuffView = new GrowUpBuffView(context);
        listContainer = (LinearLayout) entryView.findViewById(R.id.list_container);
        listContainer.addView(mBuffView.getMainView());
        // This is the only dismiss path the dialog itself provides, since back is disabled below,
        // and it pairs the dismiss with onClose on the buff view.
        entryView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemBoard.this.dismiss();
                mBuffView.onClose();
            }
        });
        mDescText = (TextView) entryView.findViewById(R.id.desc);
        setContentView(entryView);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        setCancelable(false);
    }

    public void setText(String text) {
        mDescText.setText(text);
    }

    @Override
    public void show() {
        super.show();
        if (mMode != MODE_ITEM) {
            // Handler bound to the activity's main looper, so onOpen runs on the UI thread after
            // the 200 ms delay.
            Handler lHandler = new Handler(GameContext.getActivityInstance().getMainLooper()) {
            };
            lHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBuffView.onOpen();
                }
            }, 200);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public void setFilter(List<Integer> list) {
        mBuffView.setFilterList(list);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Views are added after the buff view, so they appear below it in the container.
     */
    public void appendItem(View item) {
        listContainer.addView(item);
    }
}
