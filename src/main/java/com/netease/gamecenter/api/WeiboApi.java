/*
 * Retrofit interface that fetches a user profile by access token and numeric uid; ApiService binds
 * it to api.weibo.com.
 */
package com.netease.gamecenter.api;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface WeiboApi {

    @GET("/2/users/show.json")
    Observable<CommonResponse> getUserInfo(@Query("access_token") String accessToken,
                                           @Query("uid") long uid);
}
