// Stand-in for the Weibo SDK 3.x: receives the Weibo app's reply.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
