/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), written for this project: the API
 * object (see WXAPIFactory for what the stand-in does).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
