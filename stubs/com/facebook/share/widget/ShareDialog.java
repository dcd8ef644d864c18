/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project (no network): the share
 * dialog. It shows the link's title in the stand-in dialog (com.facebook.widget.WebDialog): Send
 * answers onSuccess, Cancel answers onCancel. Nothing is posted anywhere.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.widget.WebDialog;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The CallbackManager is ignored here, as in GameRequestDialog. The SDK routes the result
     * through it via onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The mode is ignored in this stub, and only a ShareLinkContent's title is shown.
     */
    public void show(ShareContent content, Mode mode) {
        Bundle params = new Bundle();
        if (content instanceof ShareLinkContent) {
            params.putString("message", ((ShareLinkContent) content).getContentTitle());
        }
        new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (callback == null) {
                            return;
                        }
                        if (error instanceof FacebookOperationCanceledException) {
                            callback.onCancel();
                        } else if (error != null) {
                            callback.onError(error);
                        } else {
                            callback.onSuccess(new Sharer.Result(values.getString("request")));
                        }
                    }
                }).build().show();
    }

    /**
     * The SDK's Mode also has AUTOMATIC, NATIVE and WEB.
     */
    public enum Mode {
        FEED
    }
}
