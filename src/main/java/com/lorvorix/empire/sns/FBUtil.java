/*
 * Connects the game's native code to the Facebook SDK for login, fetching the friend list, sending
 * game requests, sharing a link, reading the access token and showing toasts. Results go back to
 * native code through the static native methods, and dialog outcomes arrive as integer codes
 * through nativeSetRequestResult. The login and dialog callbacks are registered on the callback
 * manager from Main, so they only fire when that manager is fed the activity results. SDK and UI
 * work is posted to the UI thread of Main or of the GameContext activity. Friend entries are
 * rewritten into JSON with renamed keys before they are handed to native code.
 */
package com.lorvorix.empire.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorvorix.empire.Main;
import com.lorvorix.empire.common.activity.FBInviteFriendsActivity.FBFriendPoj;
import com.lorvorix.empire.common.manager.GameContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, and the login state comes from the SDK's current AccessToken, so no
 * instance is ever created.
 */
public class FBUtil {

    private static String TAG = "FBUtil";


    /**
     * Outcome codes for the game request dialog, passed to nativeSetRequestResult.
     */
    private static int REQUEST_SUCESS = 1;
    private static int REQUEST_ERROR = 2;
    private static int REQUEST_CANCEl = 3;

    /**
     * Share outcomes go through the same native callback as request outcomes, so these values are
     * kept distinct from 1 to 3.
     */
    private static int SHARED_SUCESS = 10;
    private static int SHARED_FAILED = 11;


    public static native void nativeSetIsFBFan(boolean isFan);

    /**
     * Called only from the login success callback, and this class never passes false.
     */
    public static native void nativeSetIsLogin(boolean isLogin);

    /**
     * Receives a JSON array string of objects with Userid and UserName keys, or "[]" when the
     * Graph result is null or empty.
     */
    public static native void nativeSendFriendsList(String jstr);

    /**
     * Receives one of the REQUEST_ or SHARED_ codes defined above.
     */
    public static native void nativeSetRequestResult(int js);

    
    public static void Login() {
        try {
            // The callback is registered before logInWithReadPermissions starts the flow so the
            // result reaches it. Only success is forwarded, and cancel and error leave the native
            // login flag unchanged.
            LoginManager.getInstance().registerCallback(Main.getInstance().getFbCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    nativeSetIsLogin(true);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(final FacebookException error) {
                }

            });
            // The user_friends permission is what lets the friends request in makeFriendsRequest
            // return data.
            LoginManager.getInstance().logInWithReadPermissions(Main.getInstance(), Arrays.asList("public_profile", "user_friends"));
        } catch (Exception e) {
            // A failure here is only printed, and native code hears nothing.
            e.printStackTrace();
        }
    }


    public static void showFansWall(String card2) {
        // The string is used as a URI for any app that handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(card2));
        Main.getInstance().startActivity(intent);
    }


    public static void getFriendsList() {
        AccessToken session = AccessToken.getCurrentAccessToken();
        // With no token or an expired token nothing is requested, so native code gets no friend
        // list callback at all.
        if (session != null && !session.isExpired()) {
            makeFriendsRequest(session);
        }
    }

    private static void makeFriendsRequest(final AccessToken session) {
        Main.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is built and started from the UI thread, and executeAsync runs it
                // off that thread before calling onCompleted.
                GraphRequest.newMyFriendsRequest(session,
                        new GraphRequest.GraphJSONArrayCallback() {

                            @Override
                            public void onCompleted(JSONArray ja, GraphResponse response) {
                                // If any entry lacks id or name, getString throws, the empty catch
                                // absorbs it, and nativeSendFriendsList is not called for that
                                // response.
                                try {
                                    JSONArray jarr = new JSONArray();
                                    // A null or empty result still sends an empty array, so native
                                    // code can tell "no friends" apart from no reply.
                                    if (ja != null && ja.length() > 0) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jObject = ja.getJSONObject(i);
                                            JSONObject jsobj = new JSONObject();
                                            // Graph keys are renamed for native code, e.g.
                                            // {"id":"12","name":"Ann"} becomes
                                            // {"Userid":"12","UserName":"Ann"}.
                                            jsobj.put("Userid", jObject.getString("id"));
                                            jsobj.put("UserName", jObject.getString("name"));
                                            jarr.put(jsobj);
                                        }
                                    }
                                    nativeSendFriendsList(jarr.toString());
                                } catch (Exception e) {
                                }
                            }

                        }).executeAsync();
            }
        });
    }

    public static void sendFriendRequest(final ArrayList<FBFriendPoj> friendList, final String msg) {
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = new Bundle();
                    params.putString("message", msg);

                    List<String> userIds = new ArrayList<String>();
                    // The friendList must not be null. Each entry supplies one id, in list order.
                    for (int i = 0; i < friendList.size(); i++) {
                        userIds.add(friendList.get(i).getUserid());
                    }
                    // Ids are comma-joined, so friends 12 and 34 give "12,34".
                    params.putString("to", TextUtils.join(",", userIds));

                    showDialogWithoutNotificationBar("apprequests", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private static void showDialogWithoutNotificationBar(String action,
                                                         Bundle params) {
        // A new dialog and a new callback are made on each call, and each outcome maps to one
        // REQUEST_ code.
        GameRequestDialog dialog = new GameRequestDialog(Main.getInstance());
        dialog.registerCallback(Main.getInstance().getFbCallbackManager(),
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        Log.e(TAG, "showDialogWithoutNotificationBar onSuccess");
                        result.getRequestId();
                        nativeSetRequestResult(REQUEST_SUCESS);
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "showDialogWithoutNotificationBar onCancel");
                        nativeSetRequestResult(REQUEST_CANCEl);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "showDialogWithoutNotificationBar onError");
                        nativeSetRequestResult(REQUEST_ERROR);
                    }


                });
        // The message and the comma-joined recipient string are read back out of the params bundle
        // built by sendFriendRequest.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(params.getString("message"))
                .setTo(params.getString("to"))
                .build();
        dialog.show(content);
    }


    public static void shareToFacebook(final String link, final String name, final String description, final String msg, final String picture) {
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The content URL is a fixed store listing, while name, description and
                    // picture come from the caller.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(name)
                            .setContentDescription(description)
                            .setImageUrl(Uri.parse(picture))
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvorix.empire.main"))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(Main.getInstance());
                    // Cancel sends nothing to native code, unlike the game request dialog, which
                    // reports REQUEST_CANCEl.
                    shareDialog.registerCallback(Main.getInstance().getFbCallbackManager(), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(final Sharer.Result success) {
                            nativeSetRequestResult(SHARED_SUCESS);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                            nativeSetRequestResult(SHARED_FAILED);
                        }
                    });
                    // FEED mode is asked for directly instead of letting the dialog pick a mode.
                    shareDialog.show(linkContent, ShareDialog.Mode.FEED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static boolean isLogin() {
        // Being logged in means a current token exists and has not expired. getFriendsList and
        // getActiveToken use the same test.
        AccessToken session = AccessToken.getCurrentAccessToken();
        if (session != null && !session.isExpired()) {
            return true;
        }
        return false;
    }

    public static void checkIsGameFans_FB(String fundId) {
    }

    /**
     * 返回当前登录用户的token
     *
     * @return 字符串
     */
    public static String getActiveToken() {
        // When there is no valid token, this returns an empty string instead of reading the token.
        if (isLogin()) {
            return AccessToken.getCurrentAccessToken().getToken();
        } else {
            return "";
        }
    }

    public static void showToast(final String msg) {
        // The toast is posted on the GameContext activity's thread but uses Main as its context.
        GameContext.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Main.getInstance(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showToast(int idStr) {
        // The resource lookup runs on the calling thread before posting, and only the toast itself
        // runs on Main's UI thread.
        final String msg = Main.getInstance().getString(idStr);
        Main.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Main.getInstance(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
