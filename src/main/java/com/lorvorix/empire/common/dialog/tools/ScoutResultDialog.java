/*
 * Dialog that shows a scouting result view, supplied from outside, under the map investigate
 * title.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CommonUtil;

/**
 * 显示“侦查结果”的对话框。<br>
 * 
 */
public class ScoutResultDialog extends AbstractGoeDialog
{

    private View view;

    public ScoutResultDialog(Context pContext)
    {
        super(pContext);
    }

    @Override
    protected void setMainArea(FrameLayout pLayout)
    {
        // Clears the area first so only the supplied view shows; setView has to be called before
        // this, because the stored view is added exactly as it is.
        pLayout.removeAllViews();
        pLayout.addView(view);
    }

    @Override
    protected String getTitle()
    {
        return CommonUtil.getStringName(R.string.map_investigate);
    }

    public void setView(View view)
    {
        this.view = view;
    }

}
