/*
 * Opens a customer-support ticket form in an embedded WebView. The query string is built from the
 * player's city info, publisher settings, device model, OS release, locale and an optional ticket
 * type. setMainArea sets up the WebView with a transparent background, JavaScript on, links kept
 * inside the view and the progress dialog closed at 100%, then loads the form at once. Pressing
 * contact_us_btn rebuilds and reloads the same URL. setTicket_type must be called before the main
 * area is built to affect the first load.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;

import java.util.Locale;

public class ContactUsDialog extends AbstractGoeDialog implements View.OnClickListener {
	
	
	/**
	 * These are the ticket_type values; OP_DEFAULT means no ticket_type parameter is appended at
	 * all.
	 */
	public static final String OP_DEFAULT = "default";
	public static final String OP_COMPLAINT = "complaint_problem";
	public static final String OP_PASSWORD = "code_problem";
	public static final String OP_OTHER = "other_problem";
	public static final String OP_PAYMENT = "payment_problem";
	public static final String OP_FEEDBACK_BUG = "bug_feedback";
	public static final String OP_SUGGESTIONS = "suggestions_problem";

	/**
	 * Field initializers run after super(context) returns, so this WebView uses whatever mContext
	 * the AbstractGoeDialog constructor set.
	 */
	private WebView mWebView = new WebView(mContext);
	private String mTicket_type = OP_DEFAULT;
	
	public ContactUsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contact_us_btn) {
			loadCustomerServiceWebView();
		}
	}
	
	private void loadCustomerServiceWebView() {
		
		String url = "https://gamer.game-company.example/support/form_mobile/newticket.php?sig_user=";
		
		String lan = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// Builds a language_country tag, for example language "en" and country "US" give "en_US";
		// an empty country gives "en_".
		if (!lan.contains("_")) {
			lan = lan + "_" + country;
		}
		
		url = url + CommonUtil.getUidForCpb();

		url += "&name=";
		// Only the nickname is percent-encoded, so spaces or '&' in it cannot break the query. The
		// other values are appended as they are.
		url += Uri.encode(AppData.getInstance().getCityInfo().getNickName());
		
		url += "&lang=";
		url += lan;
		
		url += "&gKey=";
		url += GameContext.getGamePublisher().getPublish_XingCould_AppId();
		
		// The tag parameter is one space-separated list, for example "game_aoe gameversion:V
		// uuid:U paylevel:P channel:C servername:S". The trailing spaces in the literals separate
		// the entries.
		url += "&tag=";
		if (CommonUtil.isGameAOE()) {
			url += "game_aoe ";
		} else {
			url += "game_aow ";
		}
		url += "gameversion:";
		url += CommonUtil.getVersionNo();
		
		url += " ";
		url += "uuid:";
		url += CommonUtil.generateUUID(GameContext.getActivityInstance());
		
		url += " ";
		url += "paylevel:";
		url += String.valueOf(AppData.getInstance().getCityInfo().getUserMark());
		
		url += " ";
		url += "channel:";
		url += GameContext.getGamePublisher().getPublish_Region();
		
		url += " ";
		url += "servername:";
		url += AppData.getInstance().getCityInfo().getServerName();
		
		url += "&mobile_name=";
		url += android.os.Build.MODEL;
		url += "&mobile_system=android ";
		url += Build.VERSION.RELEASE;
		
		url += "&pay_level=";
		url += String.valueOf(AppData.getInstance().getCityInfo().getUserMark());
		
		url += "&game_server=";
		url += AppData.getInstance().getCityInfo().getServerName();
		
		url += "&gamer_uid=";
		url += AppData.getInstance().getCityInfo().getUserName();
		
		// Example: a recently registered user on server "S1" with user id 42 and A/B flag "B"
		// gives "New-S1-42-B". A null flag drops the last part, giving "New-S1-42".
		url += "&title_des=";
		if (AppData.getInstance().isRecent_register_user()) {
			url += "New-";
		}
		url += AppData.getInstance().getCityInfo().getServerName();
		url += "-";
		url += AppData.getInstance().getCityInfo().getUserId();
		url += (AppData.getInstance().getCityInfo().getAbtestFlag() == null ? "": ("-" + AppData.getInstance().getCityInfo().getAbtestFlag()));
		
		if (!getTicket_type().equals(ContactUsDialog.OP_DEFAULT)) {
			url += "&ticket_type=" + getTicket_type();
		}
		
		// The progress dialog is shown right after the load starts and is closed by the chrome
		// client once progress reaches 100.
		mWebView.loadUrl(url);
		
		//可以设个progress等待
		CommonProgressDialog.showContactProgress();
	}

	@Override
	protected void setMainArea(FrameLayout container) {
		
		mWebView.requestFocus();
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Loading the URL in the same view and returning true keeps every link inside this dialog
		// instead of handing it to an external browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					//进度条消失
					CommonProgressDialog.forceCloseProgress();
				}
			}
		});
		
		container.addView(mWebView);
		// The form is loaded while the main area is being built, so the dialog opens straight onto
		// it.
		loadCustomerServiceWebView();
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.btn_email_us);
	}

	public String getTicket_type() {
		return mTicket_type;
	}

	public void setTicket_type(String mTicket_type) {
		this.mTicket_type = mTicket_type;
	}
	
	
}
