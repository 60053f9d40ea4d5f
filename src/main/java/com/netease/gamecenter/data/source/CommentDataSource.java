/*
 * Retrofit declarations for comment endpoints. Each method returns an RxJava Observable that
 * performs its HTTP call on subscription, and the configured converter maps the response body to
 * the declared type. {comment_type} and {gid} together select which item's comment collection is
 * read or written, while {id} addresses a single comment. getComment sends Cache-Control: no-cache
 * so cached copies are revalidated. getComments takes boxed Integer paging and order values, which
 * Retrofit leaves out of the query when they are null.
 */
package com.netease.gamecenter.data.source;

import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import unnamed.GroupInfo;
import unnamed.ReplyRequest;

/**
 * 评论数据源
 */
public interface CommentDataSource {

    //////////ypw//////////

    @GET("/api/v2/comments/{id}")
    @Headers("Cache-Control: no-cache")
    public rx.Observable<CommentInfo> getComment(
            @Path("id") int idx
    );

    // 获取评论的回复
    @GET("/api/v2/comments/{id}/replies")
    public rx.Observable<ResponseList<CommentInfo>> getReplys(
            @Path("id") int id,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("reverse") int reverse
    );

    // 回复某条评论
    @POST("/api/v2/comments/{id}/replies")
    public rx.Observable<CommentInfo> createReply(
            @Path("id") int id,
            @Body ReplyRequest request
    );

    // 删除评论
    @DELETE("/api/v2/comments/{id}")
    public rx.Observable<CommentInfo> commentDelete(
            @Path("id") int id
    );

    //更多评论

    @GET("api/v2/{comment_type}/{gid}/comments")
    public rx.Observable<ResponseList<CommentInfo>> getComments(
            @Path("comment_type") String type,
            @Path("gid") int gid,
            @Query("offset") Integer start,
            @Query("limit") Integer limit,
            @Query("order") Integer order

    );

    // 热门评论
    @GET("api/v2/{comment_type}/{gid}/hot_comments")
    public rx.Observable<ResponseList<CommentInfo>> getHotComments(
            @Path("comment_type") String type,
            @Path("gid") int gid
    );

    //举报评论
    @POST("/api/v2/comments/{id}/reports")
    Observable<CommentInfo> commentReport(@Path("id") int id);


    // 评论
    @GET("api/v2/comments_extra")
    rx.Observable<GroupInfo> getCommentExtra(
            @Query("gid") Integer gid,
            @Query("pid") Integer pid
    );

    /**
     * Posts the CommentEditInfo as the request body to the same collection path that getComments
     * reads. It yields a generic Response rather than the created CommentInfo, so callers must
     * reload the list to see the new comment.
     */
    @POST("api/v2/{comment_type}/{gid}/comments")
    Observable<Response> createComment(
            @Path("comment_type") String type,
            @Path("gid") int gid,
            @Body CommentEditInfo info
    );
}
