/*
 * Retrofit interface for the WeChat OAuth flow. getToken exchanges an authorization code for an
 * access token, and getUserInfo uses that token with an open id. ApiService binds it to
 * api.weixin.qq.com with a plain client.
 */
package com.netease.gamecenter.api;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface WeixinApi {

    /**
     * Sends the app id, secret, code and grant type as query parameters of a GET request.
     */
    @GET("/sns/oauth2/access_token")
    Observable<CommonResponse> getToken(@Query("appid") String appId,
                                        @Query("secret") String secret,
                                        @Query("code") String code,
                                        @Query("grant_type") String grantType);

    @GET("/sns/userinfo")
    Observable<CommonResponse> getUserInfo(@Query("access_token") String accessToken,
                                           @Query("openid") String openId);
}
