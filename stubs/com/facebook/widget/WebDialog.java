/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project (no network): the requests
 * dialog. Instead of Facebook's web page it shows the request's message with Send and Cancel.
 * Send completes with a locally made request id under "request" (and the "to" parameter); Cancel,
 * Back or touching outside completes with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private static long lastRequestId;

    private final OnCompleteListener onCompleteListener;
    private boolean completed;

    private WebDialog(Context context, final Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.onCompleteListener = listener;
        setTitle("Facebook");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(parameters == null ? "" : parameters.getString("message"));
        layout.addView(message);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("request", newRequestId());
                if (parameters != null && parameters.getString("to") != null) {
                    values.putString("to", parameters.getString("to"));
                }
                complete(values, null);
                dismiss();
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
    }

    private static synchronized String newRequestId() {
        lastRequestId = Math.max(lastRequestId + 1, System.currentTimeMillis());
        return String.valueOf(lastRequestId);
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed) {
            completed = true;
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(values, error);
            }
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored in this stub, so a null or closed one still builds a dialog. The
         * SDK's builder rejects a session that is not open and takes the app id and access token
         * from it.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
