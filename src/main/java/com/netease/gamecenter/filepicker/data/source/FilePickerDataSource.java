/*
 * Retrofit interface whose one GET call emits the configuration for creating a thread.
 */
package com.netease.gamecenter.filepicker.data.source;

import retrofit.http.GET;

import rx.Observable;

import unnamed.LifespanInfo;

public interface FilePickerDataSource {


    @GET("api/v2/thread/confs")
    Observable<LifespanInfo> getCreateThreadConfig();
}
