/*
 * Shows a help page from the app's bundled assets in a WebView inside the shared dialog frame,
 * with a footer button that swaps it for the tabbed HelpDialog. The constructor records the
 * requested item and logs the click. setMainArea then builds the WebView and calls loadCatalog,
 * which picks the first existing HTML file from a fallback chain. When the footer button is
 * pressed, catalog2HelpTab turns the shown item into a HelpDialog tab index.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;

import java.util.HashMap;
import java.util.Map;

public class DetailedHelpDialog extends AbstractGoeDialog {
	private WebView webView;
	private Context context;
	private String catalog;
	private String showing;
	private View footer;
	private View moreBtn;
	/**
	 * Maps an item name to the HelpDialog tab opened from the footer; any item not listed falls
	 * back to tab 0.
	 */
	private Map<String, Integer> catalog2HelpTab = new HashMap<String, Integer>();

	/**
	 * Last URL handed to the WebView, so a repeat call that resolves to the same file does not
	 * reload the page.
	 */
	String lastUrl = null;

	public DetailedHelpDialog(Context context, String item) {
		super(context);
		this.context = context;
		this.catalog = item;

		catalog2HelpTab.put("shop", 1);

		showing = item;

		CloudAnalysisUitl.trackClickEvent("UI_Other", "InnerHelpDialog", item);
	}

	/**
	 * Tries paths in order. With design data version 3 it tries the localized _v3 file, then the
	 * English _v3 file, then the localized plain file, then the English plain file; otherwise it
	 * tries only the last two. The final English path is used without checking that it exists. For
	 * example, basedir "dir" and item "shop" under version 3 tries dir/shop_v3.html first.
	 */
	private void loadCatalog(String basedir, String item) {
		String url = null;

		if (AppData.getInstance().getSwitchData().getDesign_data_version() == 3) {
			// 优先打开ver3专用的文件
			url = basedir + "/" + item + "_v3.html";
			if (!CommonUtil.isFileExist(url)) {
				url = "help-en/" + item + "_v3.html";
				if (!CommonUtil.isFileExist(url)) {
					// 打开其他语言的文件
					url = basedir + "/" + item + ".html";
					if (!CommonUtil.isFileExist(url)) {
						url = "help-en/" + item + ".html";
					}
				}
			}
		} else {
			// 打开其他语言的文件
			url = basedir + "/" + item + ".html";
			if (!CommonUtil.isFileExist(url)) {
				url = "help-en/" + item + ".html";
			}
		}

		// isFileExist is given the asset-relative path, so the asset URL prefix is added only
		// after the choice is made.
		url = "file:///android_asset/" + url;

		if (!url.equals(lastUrl)) {
			lastUrl = url;
			webView.loadUrl(url);
		}
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		webView = new WebView(context);

		String dir = mContext.getString(R.string.dont_translate_help_dir);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// loadCatalog calls webView.loadUrl, so it must run after the WebView is created above.
		loadCatalog(dir, catalog);
		webView.setBackgroundColor(0);

		container.addView(webView);
	}

	@Override
	protected void viewDidLoad() {
		this.mDlgHelpBtn.setVisibility(View.GONE);
	}

	@Override
	protected String getTitle() {
		return CommonUtil.getStringName(R.string.help_title);
	}

	@Override
	protected View getFooterView() {
		footer = View.inflate(context, R.layout.detailed_help_footer, null);
		moreBtn = footer.findViewById(R.id.more_question);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer tabIndex = catalog2HelpTab.get(showing);
				if (tabIndex == null) {
					tabIndex = 0;
				}

				HelpDialog hd = new HelpDialog(context, tabIndex);
				hd.show();
				dismiss();
			}
		});
		return footer;
	}
}
