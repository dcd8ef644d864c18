/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), written for this project: sending a
 * message (a request and WeChat's response to it).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
