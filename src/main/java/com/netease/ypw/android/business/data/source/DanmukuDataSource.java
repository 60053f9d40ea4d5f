/*
 * Declares the Retrofit endpoints for a video's danmaku, both keyed by the path id pid and both
 * answered as RxJava Observables. One GET reads a page of entries, and one POST sends a new entry.
 */
package com.netease.ypw.android.business.data.source;

import com.netease.ypw.android.business.data.dto.ResponseDanmakuInfo;
import com.netease.ypw.android.business.data.dto.ResponseList;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import unnamed.DanmakuRequest;

public interface DanmukuDataSource {
    /**
     * limit and offset select the page, and sub_type is passed through as a plain query string.
     */
    @GET("/api/v2/danmaku/{pid}")
    Observable<ResponseList<ResponseDanmakuInfo>> getDanmaku(@Path("pid") int pid, @Query("sub_type") String subType, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * The DanmakuRequest is serialized as the body, and the answer is read as a single
     * ResponseDanmakuInfo.
     */
    @POST("/api/v2/danmaku/{pid}")
    Observable<ResponseDanmakuInfo> addDanmaku(@Path("pid") int pid, @Body DanmakuRequest info);
}
