/*
 * Shares a web page link to the WeChat timeline and reports the outcome to native game code. init
 * must run first: it registers a shared API object that shareToWeixin later uses on the game
 * activity's UI thread. WeChat returns the result by starting this activity, whose onCreate hands
 * the intent to onResp. onResp reports a numeric result, shows a localized toast on the game
 * activity and finishes this activity. getWXAppId supplies the app id for both API objects.
 */
package com.lorvorix.empire.main.wxapi;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cocos2dx.ext.Native;

import com.lorvorix.empire.Main;
import com.lorvorix.empire.sns.FBUtil;
import com.lorvorix.empire.common.manager.GameContext;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxapi;
	
	/**
	 * Codes sent to FBUtil.nativeSetRequestResult: 12 only on success, 13 for cancel, denial and
	 * every other error.
	 */
	public static final int WX_SHARED_SUCESS = 12;	
	public static final int WX_SHARED_FAILED = 13;
	
	BaseResp arg;
	/**
	 * Set in onResp before the runnable is posted, so the toast reads that choice: 1 success, 2
	 * cancelled, 3 denied, 4 anything else.
	 */
	private int status;
	
	public static Main ctx;
	public static IWXAPI wxapi_init;
	public static Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Unlike the registered instance in init, this one skips signature checking;
			// handleIntent dispatches the launching intent's response to onResp.
			wxapi = WXAPIFactory.createWXAPI(this, getWXAppId(), false);
			wxapi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp arg) {
		try {
			this.arg=arg;
			// Without a game activity the response is neither reported nor shown.
			if (GameContext.getActivityInstance()!=null) {
				switch (this.arg.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					FBUtil.nativeSetRequestResult(WX_SHARED_SUCESS);
					status = 1;
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					FBUtil.nativeSetRequestResult(WX_SHARED_FAILED);
					status = 2;
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					FBUtil.nativeSetRequestResult(WX_SHARED_FAILED);
					status = 3;
					break;
				default:
					FBUtil.nativeSetRequestResult(WX_SHARED_FAILED);
					status = 4;
					break;
				}
				// The toast uses the game activity as context and its UI thread, and this activity
				// finishes once it is shown.
				GameContext.getActivityInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (status) {
						case 1:
							Toast.makeText(GameContext.getActivityInstance(), Native.nativeGetMultiLangText("wx_share_success"), Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(GameContext.getActivityInstance(), Native.nativeGetMultiLangText("wx_share_quit"), Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(GameContext.getActivityInstance(), Native.nativeGetMultiLangText("wx_share_denied"), Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(GameContext.getActivityInstance(), Native.nativeGetMultiLangText("wx_share_return"), Toast.LENGTH_SHORT).show();
							break;
						}
						WXEntryActivity.this.finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * shareToWeixin does nothing while ctx is null, so this must run first; the API is created
	 * with signature checking on and registered under the region's app id.
	 */
	public static void init(Main m) {
		/* 
		 * 作为注册
		 * */
		try {
			ctx = m;
			wxapi_init = WXAPIFactory.createWXAPI(GameContext.getActivityInstance(), getWXAppId(), true);
			wxapi_init.registerApp(getWXAppId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts all the work to the UI thread and returns at once; outcomes surface only as toasts and
	 * through onResp.
	 */
	public static void shareToWeixin(final String picStr,final String urlStr,final String titleStr, final String descStr,final int px,final int py,final int pWidth,final int pHeight) {
		if (ctx!=null) {
			GameContext.getActivityInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						String pic = picStr;
						String url = urlStr;
						String title = titleStr;
						String desc = descStr;
						int x = px;
						int y = py;
						int width = pWidth;
						int height = pHeight;
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = desc;
						
						InputStream is = null;
						try {
							is = ctx.getAssets().open(pic);
							Bitmap bmp = BitmapFactory.decodeStream(is);
							
							bmp = Bitmap.createBitmap(bmp, x, y, width, height);
							msg.setThumbImage(bmp);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							
							if(wxapi_init != null&&ctx!=null){
								// Installation is checked before API support, each with its own
								// toast, and neither case sends the request.
								if(!wxapi_init.isWXAppInstalled()){
									Toast.makeText(ctx, Native.nativeGetMultiLangText("wx_share_unInstalled"), Toast.LENGTH_SHORT).show();
								}else if(!wxapi_init.isWXAppSupportAPI()){
									Toast.makeText(ctx,Native.nativeGetMultiLangText("wx_share_unSupport"), Toast.LENGTH_SHORT).show();
								}else{
									try {
										Thread.currentThread().sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									wxapi_init.sendReq(req);
								}
							}else{
								Toast.makeText(ctx, Native.nativeGetMultiLangText("wx_share_failed"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Starts from the global id, switches by publish region, and for anysdk_android by the
	 * PUBLISH_CHANNEL meta value; any unmatched region or channel keeps the global id.
	 */
	public static String getWXAppId(){
		String appID = "YOUR_WX_APP_ID_GLOBAL";
		String channel = GameContext.getGamePublisher().getPublish_Region();
		if(channel.equals("market_global")){
			appID ="YOUR_WX_APP_ID_GLOBAL";
		}else if(channel.equals("AOE_TEST")){
			appID="YOUR_WX_APP_ID_TEST";
		}else if(channel.equals("uc_ad")){
			appID="YOUR_WX_APP_ID_UC_AD";
		}else if (channel.equals("aoe2_gp_uc")) {
			appID="YOUR_WX_APP_ID_GP_UC";
		}else if (channel.equals("anysdk_android")) {
			String publish_channel = Main.getInstance().getChannel_meta("PUBLISH_CHANNEL");
			if (publish_channel.equals("205")) {
				appID="YOUR_WX_APP_ID_CHANNEL_205";
			} else if(publish_channel.equals("803")) {
				appID = "YOUR_WX_APP_ID_CHANNEL_803";
			} else if(publish_channel.equals("603")) {
				appID = "YOUR_WX_APP_ID_CHANNEL_603";
			}
		}
		return appID;
	}
	 
}
