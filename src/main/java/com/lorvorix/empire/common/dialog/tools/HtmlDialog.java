/*
 * Shows a dialog with a translated title whose body is a full-size WebView loading the given URL.
 * The WebView is created in setMainArea, so the base class must call that before viewDidLoad loads
 * the page.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvorix.empire.common.dialog.AbstractGoeDialog;

public class HtmlDialog extends AbstractGoeDialog {
    private WebView mWebView;
    private String title;
    private String htmlUrl;
    public HtmlDialog(Context context, int title, String url) {
        super(context);
        // The title resource id is resolved to text once here.
        this.title = context.getString(title);
        this.htmlUrl = url;
    }

    @Override
    protected void setMainArea(FrameLayout container) {
        mWebView = new WebView(mContext);
        mWebView.setBackgroundColor(0xffdac292);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 2, 0);
        container.addView(mWebView, params);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void viewDidLoad() {
        mWebView.loadUrl(htmlUrl);
    }
}
