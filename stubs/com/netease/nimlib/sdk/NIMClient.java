// Stand-in for the NetEase IM SDK entry point: hands out the in-process message services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.LocalMsgService;

public class NIMClient {
    public static <T> T getService(Class<T> service) {
        return service.cast(LocalMsgService.INSTANCE);
    }
}
