/*
 * Hosts a CpbWebView that fills the dialog's main area, with a 2-pixel right margin. It starts the
 * page request in viewDidLoad and, on close, removes the web view's reward event listener.
 * mWebView is created only in setMainArea, so viewDidLoad and onClose depend on the base dialog
 * building the main area first.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;

public class CpbDialog extends AbstractGoeDialog {
    
    private CpbWebView mWebView;
    
    public CpbDialog(Context context) {
        super(context);
    }
    
    @Override
    protected void onClose() {
        super.onClose();
        mWebView.onClose();
    }
    
    
    @Override
    protected void setMainArea(FrameLayout container) {
        mWebView = new CpbWebView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 2, 0);
        container.addView(mWebView, params);
    }
    
    @Override
    protected void viewDidLoad() {
        mWebView.requestCpbWeb();
    }
    
    @Override
    protected String getTitle() {
        return mContext.getString(R.string.cpb_title);
    }
    
}
