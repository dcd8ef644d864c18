/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), written for this project: the
 * receiver of WeChat's requests and responses.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
