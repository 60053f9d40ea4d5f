/*
 * Declares fetching a user by id and reporting a user, each as an RxJava Observable. No HTTP
 * method annotation is present, so no endpoint is bound here.
 */
package com.netease.gamecenter.data.source;

import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import retrofit.http.Body;

import rx.Observable;

public interface UserDataSource {

    // 获取用户信息
    Observable<User> getUser(int id);

    // 举报用户
    Observable<Response> reportUser(@Body RequestReportInfo request);

}
