/*
 * Shows the game's news page in a WebView and decides after login whether to show it at all.
 * checkIsNeedShowNews applies remote config flags, newbie and new-install checks and an optional
 * ad. It then probes the news URL on a background thread and compares the redirect target with the
 * cached page's version. Based on that, it either asks the current scene to open the news dialog
 * or posts the next login popup. Inside the dialog, links go to the store or an external viewer,
 * and news pages are cached to private storage by version; AccountStorage shares the cache name
 * with the probe. Closing either ends the process during server maintenance or continues the login
 * popup chain.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.CpbHelper;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsDialog extends AbstractGoeDialog {
	private final static String HTTP_AOE91_ELEXAPP_NEWS =   "http://news-host.example:8081/news/";
	/**
	 * Suffix added to a page version to form the cache file name; the probe strips it again to
	 * recover the version.
	 */
	private final static String strNewsCacheName = "NewsCache.html";
	private String newsUrl;
	/**
	 * True while a sub page opened from the news is showing, so back returns to the news page.
	 */
	private boolean isSubView;
	/**
	 * Set only by the two-argument constructor; when true, closing continues the login popup
	 * sequence.
	 */
	private boolean isShowAfterLogin;
	
	private WebView mWebView;
	
	public NewsDialog(Context activity) {
		super(activity);
		// Fixed at construction, so the language query reflects the locale at that moment.
		newsUrl = getNewUrl();
		
	}
	

	public NewsDialog(Context context, boolean isShowAfterLogin) {
		this(context);
		this.isShowAfterLogin = isShowAfterLogin;
	}
	
	public static String getNewUrl(){
		String sLanguage = "";
		// The query is lan=0 only when the language is zh and CommonUtil.isGameAOE() holds, and
		// lan=1 otherwise; it is appended to the city info's news URL.
		if ("zh".equals(Locale.getDefault().getLanguage())
				&& CommonUtil.isGameAOE()) {
			sLanguage = "?lan=0";
		} else {
			sLanguage = "?lan=1";				
		}
		String url = AppData.getInstance().getCityInfo().getNewsUrl();
		return url+sLanguage;
	}

	private static void doSend_showNews_msg(){
		// Posted on the main looper after 400 ms, so the scene message is sent from the UI thread
		// even when this is called from the checking thread.
		new Handler(GameContext.getActivityInstance().getMainLooper()){}.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.umengLogLogin("login_rate_step11", "登录完成打开新闻窗口");	
				
				// ask the current scene to show the news dialog
				Message msg = new Message();
				msg.what = 100;
				GameScene.getInstance().getCurrentScene().sendMessage(msg);		
			}
		}, 400);		
	}
    /**
     * 检查是否有新闻信息
     * 规则：
     * 1.是否打开新闻
     * 2.是否已经读取过该版本的新闻
     * 3.是否安装版本
     * 4.是否有打开Cpb
     */
    public static void checkIsNeedShowNews() {
    	Activity  activity = GameContext.getActivityInstance();
    	String newsFlag = MobclickAgent.getConfigParams(activity, "news_flg");	
		String jpNewSFlg = MobclickAgent.getConfigParams(activity,"news_jp_flg");
		String channel = AppData.getInstance().getLoginData().getChannel();
		// A config value must equal "1" to enable news: the market_jp channel reads its own flag
		// and every other channel reads the general one; a missing or different value leaves news
		// off.
		boolean isOpenFlag = false;
		if("market_jp".equals(channel)){
			if("1".equals(jpNewSFlg)){
				isOpenFlag =true;
			}	
		}else{
			if("1".equals(newsFlag)){
				isOpenFlag =true;
			}	
		}
		
		// Newbie新人期间暂且不打开公告
		if (Newbie.getInstance().isNewbie()) {
			isOpenFlag = false;
		}
		if (!isOpenFlag) {//网络设置不打开
			// Each early exit still posts the next login popup after 1000 ms, so the chain goes on
			// without news.
			pushMsgReqestNextDialog(1000);
			return;
		}
		//是刚完成新安装不加载新闻
    	if(CommonUtil.isNewInstallDevice()){
    		pushMsgReqestNextDialog(1000);
    		return;
    	}
    	//是否开启Cpb广告
    	if(AppData.getInstance().getSwitchData().isShowCpb_ExitGame()) {
    		// When the ad is shown, this returns without posting the next popup from here.
    		if(CpbHelper.isShowCpbAD()) {
        		CloudAnalysisUitl.trackClickEvent("UI_Other", "Cpb", "AutoPop");
        		DialogUtil.showCpbPlaballAD(false);
        		return;
        	}
    	}
		// 读取新闻内容
		Thread check = new Thread(new Runnable() {
			@Override
			public void run() {
				// Cache控制
				boolean isNeedShow = true;
				// Showing is the default: with no cached page, a failed probe, or a response that
				// is not a temporary redirect, the news is shown.
				String localVersion = AccountStorage.getInstance().getNewsCacheName();
				int firstIndex = 0;
				if (localVersion != null) {
					HttpURLConnection conn = null;

					try {
						// Strips the cache suffix to recover the version, so '12NewsCache.html'
						// gives '12'; this relies on the stored name ending with that suffix.
						String locVerCode = localVersion.substring(0,
								localVersion.length() - strNewsCacheName.length());
						URL myurl = new URL(getNewUrl());
						conn = (HttpURLConnection) myurl.openConnection();
						// Redirects are not followed, so the 302 and its Location header stay
						// visible for comparison.
						conn.setInstanceFollowRedirects(false);
						conn.setConnectTimeout(3000);
						conn.connect();
						int responseCode = conn.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							Map<String, List<String>> mapHead = conn.getHeaderFields();
							if (mapHead != null && mapHead.containsKey("Location")) {
								List<String> list = mapHead.get("Location");
								String strLocalUrl = list.get(firstIndex);
								// A redirect target that contains the cached version counts as
								// already read, so the news is skipped.
								if (strLocalUrl.contains(locVerCode)) {
									isNeedShow = false;
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				if (isNeedShow) {
					doSend_showNews_msg();
				}else{
					pushMsgReqestNextDialog(1000);
				}
			}
		});

		check.start();
    }
	
	@Override
	protected void setMainArea(FrameLayout container) {
		mWebView = new WebView(mContext);
		mWebView.setBackgroundColor(0xffdac292);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// 调整URL按钮右侧的距离
		params.setMargins(0, 0, 2, 0);

		container.addView(mWebView, params);

		// 自定义WebViewClient, 否则会弹出系统其他浏览器
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView this URL was handled here; false lets the
				// WebView load it itself.
				boolean result = false;
				String token = mContext.getApplicationInfo().packageName;
				String[] newsUrls = AppData.getInstance().getCityInfo().getNewsUrl().split(":");
				String aoe_elex_new_url_pre = newsUrls[0]+":"+newsUrls[1];
				
				// Store links for this app's own package, in either form, open the store app;
				// NO_HISTORY keeps that screen off the back stack.
				if(("market://details?id="+token).equals(url)||("http://play.google.com/store/apps/details?id="+token).equals(url)){
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + token));
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					GameContext.getActivityInstance().startActivity(intent);
					result = true;
				}else if("http://www.oshiete-game.com/i/agecampaign.html".equals(url)){
					isSubView = true;
					getBackButton().setVisibility(View.VISIBLE);
					view.loadUrl(url);
					result = true;
				} else if (url != null && !url.startsWith(aoe_elex_new_url_pre) && (url.startsWith("http://") || url.startsWith("https://"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GameContext.getActivityInstance().startActivity(intent);
					view.reload();
					result = true;
				} else {

					boolean isUrlAnalyticsFail = false;

					if (url != null && url.length() > 0) {
						String strNewsUrl = url.toLowerCase();
						// Reads what follows '.html?version=' (14 characters), so
						// 'news.html?version=12' yields '12'; a non-numeric value loads the URL
						// directly, without caching.
						int nIndex = strNewsUrl.indexOf(".html?version=") + 14;
						if (nIndex > 0 && nIndex < strNewsUrl.length()) {
							strNewsUrl = url.substring(nIndex);
							// the version number names the cached page
							try {
								Integer.parseInt(strNewsUrl);
							} catch (Exception e) {
								isUrlAnalyticsFail = true;
							}
							if (!isUrlAnalyticsFail) {
								// The cache file name is the version plus the suffix, for example
								// '12NewsCache.html'.
								strNewsUrl += strNewsCacheName;
								String strCacheName = AccountStorage.getInstance().getNewsCacheName();
								File file = GameContext.getActivityInstance().getFileStreamPath(strNewsUrl);
								// Cache hit: the stored name matches this version, so the local
								// copy loads instead of the network one.
								if (strCacheName != null && strNewsUrl.endsWith(strCacheName) && file != null) {
									strNewsUrl = file.getAbsolutePath();
									Log.d("load news", strNewsUrl);
									view.loadUrl("file:///" + strNewsUrl);
									result = true;
								} else {
									// Cache miss: the previously stored page is deleted before the
									// new version is downloaded.
									if (null != strCacheName && null != file) {
										try {
											Log.d("delete news cahce", strCacheName);
											GameContext.getActivityInstance().deleteFile(strCacheName);
										} catch (Exception e) {
										}
									}
									final String strSaveName = strNewsUrl;
									final String strRemoteUrl = url;
									final WebView webView = view;
									// The download runs off the UI thread, with a 5000 ms connect
									// timeout.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String strLoadUrl = strRemoteUrl;
											HttpURLConnection conn = null;
											InputStream is = null;
											FileOutputStream os = null;
											try {
												URL myurl = new URL(strRemoteUrl);
												conn = (HttpURLConnection) myurl.openConnection();
												conn.setConnectTimeout(5000);
												conn.connect();

												int size = 0;
												is = conn.getInputStream();
												byte buf[] = new byte[1024];
												os = GameContext.getActivityInstance().openFileOutput(strSaveName, Context.MODE_PRIVATE);
												while ((size = is.read(buf)) != -1) {
													os.write(buf, 0, size);
												}
												os.close();
												is.close();
												File newsFile = GameContext.getActivityInstance().getFileStreamPath(strSaveName);
												Log.d("save news cahce", strSaveName);
												// The name is recorded only after the copy loop
												// finishes, so later checks find a fully written
												// file.
												AccountStorage.getInstance().saveNewsCacheName(strSaveName);
												strLoadUrl = "file:///" + newsFile.getAbsolutePath();
											} catch (Exception e) {
												// On any failure, the remote URL loads directly
												// instead of a cached file.
												strLoadUrl = strRemoteUrl;
											} finally {
												closeQuietly(os);
												closeQuietly(is);
												if (conn != null) {
													conn.disconnect();
												}
											}
											final String strTarget = strLoadUrl;
											// WebView calls must run on the view's own thread, so
											// the load is posted back to the view.
											webView.post(new Runnable() {
												@Override
												public void run() {
													Log.d("load news", strTarget);
													webView.loadUrl(strTarget);
												}
											});
										}
									}).start();
									// Reported as handled now, even though the page loads later
									// from the download thread.
									result = true;
								}
							}
						} else {
							isUrlAnalyticsFail = true;
						}
					}
					if (isUrlAnalyticsFail) {
						Log.d("load news", url);
						view.loadUrl(url);
					}
				}
				return result;
			}
		});
		hideHelpBtn();
	}
	
	@Override
	protected void onBackPress() {
		super.onBackPress();
		// Back from a sub page returns to the news page and hides the back button again; with no
		// sub page, only the base handling runs.
		if(isSubView){
			isSubView = false;
			mWebView.goBack();
			getBackButton().setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected String getTitle() {
		return this.mContext.getString(R.string.news_title);
	}

	@Override
	protected void viewDidLoad() {
		mWebView.loadUrl(newsUrl);
	}

	@Override
	protected void onClose() {
		super.onClose();
		if (AppData.getInstance().isServerMaintain()) {// 如果服务器准备维护，退出游戏
			CommonProgressDialog.clseProgresss();
			// Releases game state and finishes the activity before killing the process.
			GameContext.release();
			GameContext.getActivityInstance().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			if(isShowAfterLogin){
				// Continues the login popup chain after 100 ms, sooner than the 1000 ms used when
				// news is skipped.
				pushMsgReqestNextDialog(100);
				}
		}
	}
	
	/**
	 * Accepts null and swallows IOException, because finally may close streams that were already
	 * closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static  void pushMsgReqestNextDialog(long delay){//delay:推迟的时间
		Handler mhHandler = new Handler(GameContext.getActivityInstance().getMainLooper()){};
		
		mhHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
						Message msg = new Message();
						// Picks one follow-up message, and each choice is logged: 103 when the
						// newbie phase is forced and active, else 106 when
						// CommonUtil.isShowLuckydrawUi() holds, else 102 after the login show flag
						// is set.
						if(CommonUtil.isForceNewBie() && Newbie.getInstance().isNewbie()){
							msg.what = 103;
							CloudAnalysisUitl.trackClickEvent("UI_CityView", "LoginPopDialog", "M_SHOW_NEWBIE");
						} else if(CommonUtil.isShowLuckydrawUi()){
							msg.what = 106;
							CloudAnalysisUitl.trackClickEvent("UI_CityView", "LoginPopDialog", "M_SHOW_LOTTER_DIALOG");
						} else {
							AppData.getInstance().getSystemData().setLoginShow(true);
							msg.what = 102;
							CloudAnalysisUitl.trackClickEvent("UI_CityView", "LoginPopDialog", "M_SHOW_DAILY_GIFT_DIALOG");
						}
						
						GameScene.getInstance().getCurrentScene().sendMessage(msg);
				
			}
		}, delay);
	}
	
	
}
