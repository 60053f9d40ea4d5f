/*
 * Retrofit declarations for threads, tags, votes, group applications and thread lifespan, each
 * returning an RxJava Observable that runs its request on subscription. getFeedList and
 * getFeedListNoCache hit the same endpoint and differ only in the Cache-Control header, which
 * forces the second to revalidate. Paged calls always send int offset and limit values. Editing
 * follows a fixed order: getCreateThreadConfig for limits, getEditInfo to prefill an existing
 * thread, then createTagThread or updateThread to save.
 */
package com.netease.gamecenter.data.source;

import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.RequestVoteInfo;
import com.netease.gamecenter.domain.model.ThreadEditInfo;
import com.netease.gamecenter.domain.model.ThreadInfo;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.gamecenter.domain.model.VoteInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import unnamed.CreditInfo;
import unnamed.LifespanInfo;
import unnamed.ItemIdInfo;
import unnamed.PostListResponse;
import unnamed.RecommendedUser;
import unnamed.GroupApplyRequest;

/**
 * 主题数据源
 */
public interface ThreadDataSource {

    //////////ypw//////////

    // 获取版块信息流
    @GET("/api/v2/tags/{tag_id}/threads")
    rx.Observable<ResponseV3<PostListResponse>> getFeedList(
            @Path("tag_id") int tagId,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // 获取版块信息流，不使用缓存
    @GET("/api/v2/tags/{tag_id}/threads")
    @Headers("Cache-Control: public, no-cache")
    rx.Observable<ResponseV3<PostListResponse>> getFeedListNoCache(
            @Path("tag_id") int tagId,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // 获取热门/最新版块列表
    @GET("/api/v2/thread/{tag_type}/tags")
    rx.Observable<ResponseList<RecommendedUser>> getTagList(
            @Path("tag_type") String tagType,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // 发表投票
    @POST("/api/v2/votes")
    rx.Observable<ResponseV3<List<VoteInfo>>> postVote(
            @Body RequestVoteInfo request
    );

    // 顶帖
    @POST("/api/v2/thread/{threadId}/publicity")
    rx.Observable<Response> topThread(
            @Path("threadId") int tid
    );

    // 取消顶帖
    @DELETE("/api/v2/thread/{threadId}/publicity")
    rx.Observable<Response> untopThread(
            @Path("threadId") int tid
    );

    // 获取主题详情
    @GET("api/v2/thread/{tid}")
    rx.Observable<ThreadInfo> getThread(
            @Path("tid") int tid,
            @Query("area") String from
    );

    // 删除主题
    @DELETE("api/v2/thread/{tid}")
    rx.Observable<Response> deleteThread(
            @Path("tid") int tid
    );

    // 申请加入战队
    @POST("/api/v2/groups/{teamId}/applies")
    rx.Observable<Response> addGroup(
            @Path("teamId") int teamId,
            @Body GroupApplyRequest request
    );

    /**
     * 编辑主题 相关接口
     */
    @GET("api/v2/thread/confs")
    rx.Observable<LifespanInfo> getCreateThreadConfig(
            @Query("gid") int gameId
    );

    /**
     * Sends the same ThreadEditInfo that getEditInfo returns, as a PATCH to the existing thread
     * tid. The server replies with an ItemIdInfo.
     */
    @PATCH("api/v2/thread/{tid}")
    rx.Observable<ItemIdInfo> updateThread(
            @Path("tid") int tid,
            @Body ThreadEditInfo threadEditInfo
    );

    /**
     * Creates a thread from a ThreadEditInfo that carries no path id, so the body alone must
     * identify the target tag. It returns an ItemIdInfo like updateThread does.
     */
    @POST("/api/v2/tags/threads")
    rx.Observable<ItemIdInfo> createTagThread(
            @Body ThreadEditInfo threadEditInfo
    );

    // 获取主题base
    @GET("api/v2/thread/{tid}/base")
    rx.Observable<ThreadEditInfo> getEditInfo(
            @Path("tid") int tid
    );

    /**
     * 主题续命 相关接口
     */
    @GET("api/v2/thread/{tid}/life")
    rx.Observable<ThreadLifeInfo> getLife(
            @Path("tid") int tid
    );

    /**
     * Posts a CreditInfo to extend the thread's life and returns a ThreadLifeInfo, the same type
     * getLife yields, so the result can replace the shown state.
     */
    @POST("api/v2/thread/{tid}/life")
    rx.Observable<ThreadLifeInfo> addLife(
            @Path("tid") int tid,
            @Body CreditInfo creditInfo
    );

    /**
     * Returns the thread's life leaderboard as User objects, parsed with User's JSON mapping, so
     * absent fields keep User's defaults.
     */
    @GET("api/v2/thread/{tid}/leaderboard")
    rx.Observable<ResponseList<User>> getLifeBoard(
            @Path("tid") int tid
    );

}
