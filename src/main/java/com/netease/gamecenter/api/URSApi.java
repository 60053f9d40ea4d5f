/*
 * Retrofit interface for three GET endpoints. Each takes an id and a params query value and
 * returns the shared Response DTO as an Observable.
 */
package com.netease.gamecenter.api;

import com.netease.ypw.android.business.data.dto.Response;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface URSApi {
    @GET("/interfaces/mobileapp/exchangeTicketByMobToken.do")
    Observable<Response> exchangeTicket(@Query("id") String id, @Query("params") String params);//重新获取登录票据

    /**
     * Same query shape as exchangeTicket; queries the account state.
     */
    @GET("/interfaces/yd/queryYdAccountStateForClient.do")
    Observable<Response> ursQueryAccountState(@Query("id") String id, @Query("params") String params);

    @GET("/interfaces/yd/setPass.do")
    Observable<Response> setPswd(@Query("id") String id, @Query("params") String params);

}
