// Stand-in for the Weibo SDK 3.x: the content of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
