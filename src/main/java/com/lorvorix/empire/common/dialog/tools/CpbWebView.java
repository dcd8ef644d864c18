package com.lorvorix.empire.common.dialog.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.WebServicesUtil;
import com.lorvorix.empire.logic.AdRewardLogic;

import java.util.Locale;

public class CpbWebView extends WebView {
    
    private static final boolean DEBUG = true;
    private static final String TAG    = "CPB";
    
    /**
     * The API key is only ever mixed into MD5 auth strings, never sent on its own. The app id is
     * sent in plain form in the page and install URLs.
     */
    private static final String sApiKey    = "YOUR_CPB_API_KEY";
    private static final String sAppId    = "YOUR_CPB_APP_ID";
    private String uid;
    private String mAuth = "";
    private String actId = "";
    /**
     * The handler is bound to the activity's main looper, so the alert dialogs below are always
     * created on the UI thread even if the reward logic replies from elsewhere.
     */
    private AdRewardLogic       mRewardLogic = new AdRewardLogic(new Handler(GameContext.getActivityInstance().getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                // Success path: the server-side gift log and the page reload only happen after the
                // user confirms the alert.
                case 151010:
                    DialogUtil.showConfrimAlertDlg(R.string.task_get_reward_success, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog , int which) {
                            dialog.dismiss();
                            new SendGiftLogTask().execute();
                        }
                    });
                    break;
                case 151011:
                    DialogUtil.showConfrimAlertDlg(R.string.cpb_has_reward, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog , int which) {
                            dialog.dismiss();
                            requestCpbWeb();
                        }
                    });
                    break;
                case 151012:
                    // msg.obj must be an Integer for this branch; any other type throws
                    // ClassCastException inside the handler.
                    int status = (Integer)msg.obj;
                    DialogUtil.showConfrimAlertDlg(getContext().getString(R.string.STATUS_ERROR_OP_FAILURE) + "[" + status + "]");
                    break;
            }
        };
    });
    
    /**
     * Called by CpbDialog.onClose so the reward logic stops delivering messages to this view after
     * the dialog is gone.
     */
    public void onClose() {
        mRewardLogic.removeEvent();
    }
    
    public CpbWebView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        init();
    }
    
    private void init() {
        uid = CommonUtil.getUidForCpb();
        setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view , String url) {
                
                // Returning true tells the WebView not to load the URL itself. Only the
                // external-viewer branch can return false, which lets the WebView try to load the
                // URL in place.
                boolean handled = true;
                if(url.contains("market://details?id=") || url.contains("http://play.google.com/store/apps/details?id=")) {
                    try {
                        if(url.contains("http://play.google.com/store/apps/details?id=")) {
                            url = url.replaceAll("http://play.google.com/store/apps/" , "market://");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        GameContext.getActivityInstance().startActivity(intent);
                    } catch(android.content.ActivityNotFoundException anfe) {
                        url = url.replaceAll("market://" , "http://play.google.com/store/apps/");
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        GameContext.getActivityInstance().startActivity(intent);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                } else if(url.startsWith("prize://")) {
                    try {
                        //prize://奖励类型:奖品编号or数量:奖励事件ID:外部应用ID
                        String[] tmp = url.replaceAll("prize://" , "").split(":");
                        // A link without exactly four fields is ignored, and a non-numeric type or
                        // amount is caught and logged. Either way the link still counts as
                        // handled.
                        if(tmp.length == 4) {
                            int prizeType = Integer.parseInt(tmp[0]);
                            int prizeAmount = Integer.parseInt(tmp[1]);
                            
                            actId = tmp[2];
                            String otherGameId = tmp[3];
                            mRewardLogic.csExternalEventReward("cpb" , actId , otherGameId , (prizeType == 1 ? prizeAmount : 0) , (prizeType == 2 ? prizeAmount : 0) , uid);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        GameContext.getActivityInstance().startActivity(intent);
                        handled = true;
                    } catch(android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                        handled = false;
                    } catch(Exception e) {
                        handled = false;
                        e.printStackTrace();
                    }
                }
                return handled;
            }
        });
        getSettings().setJavaScriptEnabled(true);
    }
    
    public void requestCpbWeb() {
        String lan = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if(!lan.contains("_")) {
            lan = lan + "_" + country;
        }
        
        // The language tag is built the same way as the support form's, for example "en_US", and
        // the uid is the one read in init.
        loadUrl("http://cpb.game-company.example/mobile.php?appid=" + sAppId + "&uid=" + uid + "&lang=" + lan);
    }
    
    /**
     * Runs the gift-log request off the UI thread. The reload is posted back with runOnUiThread
     * because WebView methods must be called on the UI thread. Auth is the MD5 of actId, uid and
     * the API key joined in that order.
     */
    private class SendGiftLogTask extends AsyncTask {
        
        @Override
        protected Object doInBackground(Object ... params) {
            // DEBUG is a compile-time true, so these log lines always run.
            if(DEBUG)
                Log.d(TAG , "SendGiftLogTask");
            String url = "http://cpb.game-company.example/api/?method=promobile.sendGiftLog&actid=" + actId + "&uid=" + CommonUtil.getUidForCpb() + "&auth=" + AccountStorage.MD5.getMD5Str(actId + CommonUtil.getUidForCpb() + sApiKey);
            String result = WebServicesUtil.httpGetJson(url);
            
            GameContext.getActivityInstance().runOnUiThread(new Runnable() {
                public void run() {
                    requestCpbWeb();
                };
            });
            if(DEBUG)
                Log.d(TAG , "SendGiftLogTask>> method=promobile.sendGiftLog. result=" + result);
            return null;
        }
        
    }
    
    /**
     * Static and reading only static fields and CommonUtil, so it can run without any CpbWebView.
     * Auth here is the MD5 of the app id, uid and API key in that order, and the server result is
     * only logged.
     */
    public static class CheckFirstInstallTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object ... arg0) {
            if(CommonUtil.isNetworkAvailable(GameContext.getActivityInstance()) && !CommonUtil.savedCpbUid()) {
                if(DEBUG)
                    Log.d(TAG , "User first install AOE, post message to CPB server");
                String url = "http://cpb.game-company.example/api/?method=promobile.achieveTaskLog&appid=" + sAppId + "&uid=" + CommonUtil.getUidForCpb() + "&auth=" + AccountStorage.MD5.getMD5Str(sAppId + CommonUtil.getUidForCpb() + sApiKey);
                String result = WebServicesUtil.httpGetJson(url);
                if(DEBUG)
                    Log.d(TAG , "CheckFirstInstallTask>> method=promobile.achieveTaskLog. result=" + result);
            }
            return null;
        }
    }
    
}
