// Stand-in for the NetEase IM SDK: the pending result of a query, answered on the main looper.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<? super T> callback);
}
