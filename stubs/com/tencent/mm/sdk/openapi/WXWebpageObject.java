/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), written for this project: a web
 * page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
