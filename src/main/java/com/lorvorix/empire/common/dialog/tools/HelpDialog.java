/*
 * Shows help as three tabs that share a single WebView; choosing a tab loads a bundled HTML page
 * from the app assets, under a folder named by a string resource.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsTabDialog;

/**
 * Class for the Help Dialog.
 */
public class HelpDialog extends AbsTabDialog {
	private Context mContext;
	/**
	 * Parallel to tabUrl: tab i is titled from tabTitleResId[i] and shows page tabUrl[i], so both
	 * arrays must keep the same length and order.
	 */
	static final int[] tabTitleResId = new int[] { R.string.help_tab_faq,
			R.string.help_tab_pay, R.string.help_game_guide };

	static final String[] tabUrl = new String[] { "faq", "pay", "walkthrough" };

	private WebView mWebView;
	
	private void init(Context context) {
		mContext = context;
		mWebView = new WebView(mContext);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the URL in the same view keeps followed links inside the
		// dialog.
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		hideHelpBtn();
	}

	public HelpDialog(Context context) {
		super(context);
		init(context);
	}

	public HelpDialog(Context context, int startTab) {
		super(context, startTab);
		init(context);
	}

	@Override
	protected void addTab(GoeTabHost host) {
		for (int i = 0; i < tabTitleResId.length; i++) {
			host.addTabSpec(newTabSpec("tab" + i)
					.setTitle(mContext.getString(tabTitleResId[i]))
					.setContent(mWebView));
		}

	}

	@Override
	public void setCurrentTab(int index) {
		String dir = mContext.getString(R.string.dont_translate_help_dir);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// For index 1 this loads pay.html from the asset folder named by dont_translate_help_dir.
		mWebView.loadUrl("file:///android_asset/" + dir + "/" + tabUrl[index]
				+ ".html");
		super.setCurrentTab(index);
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.help_title);
	}

	@Override
	protected void viewDidLoad() {
		mDlgHelpBtn.setVisibility(View.GONE);
	}
}
