/*
 * Retrofit declaration of a GET to /api/v2/patch that fetches a plugin's state by name and version
 * as an Observable.
 */
package com.netease.gamecenter.plugin;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

import unnamed.PluginState;

public interface PluginApi {
    @GET("/api/v2/patch")
    Observable<PluginState> getPluginInfo(@Query("name") String name, @Query("version") int version);
}
