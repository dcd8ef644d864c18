/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project (no network): the game
 * request dialog. It shows the stand-in requests dialog (com.facebook.widget.WebDialog): Send
 * answers onSuccess with the locally made request id, Cancel answers onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.share.model.GameRequestContent;
import com.facebook.widget.WebDialog;

public class GameRequestDialog {
    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The CallbackManager is ignored: this stub calls the callback straight from the dialog. The
     * SDK delivers the result only when the activity passes onActivityResult to that
     * CallbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        Bundle params = new Bundle();
        params.putString("message", content.getMessage());
        params.putString("to", content.getTo());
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
                            callback.onSuccess(new Result(values.getString("request")));
                        }
                    }
                }).build().show();
    }

    public static final class Result {
        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
