/*
 * Declares a Retrofit endpoint interface for danmaku, in which both calls return RxJava
 * Observables that perform the HTTP request.
 */
package com.netease.gamecenter.data.source;

import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.domain.model.DanmakuInfo;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import unnamed.DanmakuEditInfo;

public interface DanmukuDataSource {
    /**
     * Pages the list for item pid, using limit and offset as query parameters.
     */
    @GET("/api/v2/danmaku/{pid}")
    Observable<ListResponse<DanmakuInfo>> getDanmaku(@Path("pid") int pid, @Query("sub_type") String subType, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Uses the same path as the read, but POSTs the serialized edit info.
     */
    @POST("/api/v2/danmaku/{pid}")
    Observable<DanmakuInfo> addDanmaku(@Path("pid") int pid, @Body DanmakuEditInfo info);

}
