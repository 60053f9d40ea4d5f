/*
 * Declares the client's HTTP endpoints as a Retrofit interface; a Retrofit instance turns it into
 * a proxy that maps each method call to a request on the server's /api/v2, /pay and /log paths.
 * Most methods return an RxJava Observable, so a request goes out only once something subscribes.
 * A few return a Retrofit Call, which the caller must execute or enqueue itself. Path
 * placeholders, query values, headers and bodies come straight from the annotated parameters;
 * boxed parameters left null are dropped from the query string, while primitives are always sent.
 * Several paths are declared more than once with different response types, cache headers or query
 * sets, so the method chosen decides how the same endpoint's reply is parsed.
 */
package com.netease.gamecenter.api;

import com.netease.gamecenter.data.CreditRecord;
import com.netease.gamecenter.data.ExploreSelfDefineLayout;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GameComment;
import com.netease.gamecenter.data.GameFilter;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.OnlineConfig;
import com.netease.gamecenter.data.Order;
import com.netease.gamecenter.data.Product;
import com.netease.gamecenter.data.RecommendRecord;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.TagGroup;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.data.UrsLog;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.team.bean.ResponseCheckTeamName;
import com.netease.gamecenter.team.bean.ResponseCreateTeam;
import com.netease.gamecenter.team.bean.ResponseModifyTeam;
import com.netease.gamecenter.usergames.bean.BindRoleInfo;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.data.dto.ResponseV3;
import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.HTTP;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.http.Url;

import rx.Observable;

import unnamed.PaidUrlResponse;
import unnamed.MessageListResponse;
import unnamed.AppListResponse;
import unnamed.PayTokenRequest;
import unnamed.ReportRequest;
import unnamed.VpnProfile;
import unnamed.PayPasswordRequest;
import unnamed.LoginRequest;
import unnamed.AppHashListResponse;
import unnamed.UserIdsRequest;
import unnamed.LoginResponse;
import unnamed.GameListResponse;
import unnamed.OrderResponse;
import unnamed.PaidGamesResponse;
import unnamed.CommentRating;
import unnamed.Badge;
import unnamed.RankedTextItem;
import unnamed.QuestionnaireItem;
import unnamed.CardInfo;
import unnamed.GidTimestamp;
import unnamed.DataEnvelope;
import unnamed.FlashSaleResponse;
import unnamed.QualifyResult;
import unnamed.InteractionRecord;
import unnamed.PromotionInfo;
import unnamed.RecommendInfo;
import unnamed.EmptyModel;
import unnamed.GameResponse;
import unnamed.SplashInfo;
import unnamed.SearchResult2;
import unnamed.UserTask;
import unnamed.UploadRequest;
import unnamed.UploadConfig;
import unnamed.UserActivity;
import unnamed.Post;
import unnamed.RatingInfo;
import unnamed.ThemeConfig;
import unnamed.PurchaseRecord;
import unnamed.LastCommentResponse;
import unnamed.AlbumInfo;
import unnamed.NamedItem;
import unnamed.ShareCalendarResponse;
import unnamed.ClickedResponse;
import unnamed.TypedData;
import unnamed.ThreadInfo2;
import unnamed.FeedItem;
import unnamed.GroupInfo2;
import unnamed.GroupMember;
import unnamed.TeamSetting;
import unnamed.BindRoleResult;
import unnamed.GameCardList;
import unnamed.GameRole;
import unnamed.RoleListResponse;
import unnamed.RechargeRecord;
import unnamed.PayState;
import unnamed.CommentRequest;
import unnamed.CommentRequestBody;
import unnamed.ReplyRequest;
import unnamed.BindRequest;
import unnamed.AccountRequest;
import unnamed.IdsRequest;
import unnamed.TopicFavouriteRequest;
import unnamed.TaskFinishRequest;
import unnamed.FeedbackRequest;
import unnamed.GiftRequest;
import unnamed.LogoutRequest;
import unnamed.MessageReadRequest;
import unnamed.MineTagIds;
import unnamed.FeedPage;

/**
 * Holds no state or logic of its own: each member is abstract, and its annotations alone describe
 * the request Retrofit builds for it.
 */
public interface Api {

    // region Mine Game By Username
    @GET("/api/v2/box/wilder/bind_roles")
    Observable<ResponseList<BindRoleInfo>> getBindedGameRole(@Query("uid") int jtsUid);

    /**
     * Looks up server information for the service id sent as the sid query value; a null serviceId
     * leaves sid out of the URL entirely.
     */
    @GET("/api/v2/box/wilder/service_info")
    Observable<RoleListResponse> getBoxServerInfo(@Query("sid") String serviceId);

    /**
     * Binding POSTs to the same roles path that queryGameRoles reads, unbindRole deletes from and
     * setMainRole patches, so only the HTTP method picks the operation on that resource.
     */
    @POST("/api/v2/box/wilder/roles")
    Observable<BindRoleResult> bindGameRole(@Body Request request);

    /**
     * Sends a POST to the same game_cards path as addGameCard, but parses the reply as a list of
     * GameRole rather than a plain Response; pick by the response shape the caller needs.
     */
    @POST("/api/v2/users/mine/game_cards")
    Observable<ResponseList<GameRole>> getWilderRoles(@Body Request request);

    /**
     * version is a primitive int, so it is always sent as the v query value, even as zero, while a
     * null role_name is omitted.
     */
    @GET("/api/v2/box/wilder/roles")
    Observable<ResponseList<GameRole>> queryGameRoles(@Query("role_name") String query,
            @Query("v") int version);

    @HTTP(method = "DELETE", path = "/api/v2/box/wilder/roles", hasBody = true)
    Observable<Response> unbindRole(@Body Request request);

    /**
     * Patches the roles collection rather than one role's path, so the role to make main has to be
     * identified inside the request body.
     */
    @PATCH("/api/v2/box/wilder/roles")
    Observable<Response> setMainRole(@Body Request request);

    /**
     * Shares its path and POST method with getWilderRoles; this variant only checks the generic
     * Response.
     */
    @POST("/api/v2/users/mine/game_cards")
    Observable<Response> addGameCard(@Body Request request);

    @PATCH("/api/v2/users/mine/game_cards")
    Observable<Response> changeGameCard(@Body Request request);

    /**
     * Same body-carrying DELETE form as unbindRole, applied to the card collection.
     */
    @HTTP(method = "DELETE", path = "/api/v2/users/mine/game_cards", hasBody = true)
    Observable<Response> deleteGameCard(@Body Request request);

    @GET("/api/v2/users/mine/game_cards")
    Observable<GameCardList> getGameCardList();

    /**
     * Identical to getGameCardList apart from the Cache-Control header, which makes an HTTP cache
     * revalidate with the server before reusing a stored copy; use it after card edits so the list
     * shows them.
     */
    @GET("/api/v2/users/mine/game_cards")
    @Headers("Cache-Control: public, no-cache")
    Observable<GameCardList> getGameCardListNoCache();

    /**
     * Reads another user's cards with uid in the path, while the methods above use the mine path
     * of the signed-in user.
     */
    @GET("/api/v2/users/{uid}/game_cards")
    Observable<GameCardList> getOthersGameCardList(@Path("uid") int uid);
    // endregion

    // region Recommend
    @GET("/api/v2/startpage/latest")
    Observable<SplashInfo> getStartPage();

    /**
     * Takes no paging values; the whole list comes in one reply.
     */
    @GET("/api/v2/official-recommend-posts")
    Observable<ResponseList<ThreadInfo2>> getHotPosts();

    @GET("/api/v2/fp_tokens")
    Observable<UploadConfig> getFpToken();

    @GET("/api/v2/tags")
    Observable<ResponseList<TagGroup>> getTags();

    /**
     * 标签/性能
     */
    @GET("/api/v2/games/mytags")
    Observable<ResponseList<Game>> getMyTagsGames(@Query("limit") int limit,
            @Query("offset") int offset,
            @Query("size_lt") Integer size_lt,
            @Query("size_gt") Integer size_gt,
            @Query("no_vpn") Boolean no_vpn,
            @Query("no_need_net") Boolean no_need_net,
            @Query("no_google_account") Boolean no_google_account,
            @Query("no_google_frame") Boolean no_google_frame,
            @Query("is_chinese") Boolean is_chinese,
            @Query("controller") Boolean is_controller_only,
            @Query("sort") String sort,
            @Query("mode") String mode,
            @Query("model") String model,
            @Query("manufacture") String manufacture);

    /**
     * 游戏库-筛选
     */
    @GET("/api/v2/games/filters")
    Observable<ResponseList<GameFilter>> getFilters();

    /**
     * Both paging values are boxed Integers, so passing null drops that value from the query.
     */
    @GET("/api/v2/recommends")
    Observable<ResponseList<Game>> getRecommendGames(@Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Recommendations for one game, whose id fills the path; unlike getRecommendGames no paging is
     * sent.
     */
    @GET("/api/v2/recommends/game/{id}")
    Observable<ResponseList<Game>> getRecommendGamesWithId(@Path("id") int id);
    // endregion

    // region Expert
    @GET("/api/v2/introductions")
    Observable<ResponseList<RankedTextItem>> getDocumentsByPosition(@Query("position") String position);

    @GET("/api/v2/introductions")
    Observable<ResponseList<RankedTextItem>> getInntroductions(@Query("position") String position);

    /**
     * The caller's version number goes out as a query value, and the reply is only parsed as a
     * generic Response.
     */
    @GET("/api/v2/releases/latest")
    Observable<Response> getLatestRelease(@Query("version") int version);

    @GET("/api/v2/maintenance/latest")
    Observable<Response> getMaintenanceInfo();

    // endregion

    // region Activity Events
    @POST("/api/v2/events/choice")
    Observable<CardInfo> submitEventChoice(@Body Request request);

    /**
     * Reads the signed-in user's spring-festival-cards list under events; with limit 20 and offset
     * 40 it asks for the third page of 20.
     */
    @GET("/api/v2/users/mine/events/spring-festival-cards")
    Observable<ResponseList<QuestionnaireItem>> getMyEvents(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Filters events by the type query value; a null type leaves the filter out.
     */
    @GET("/api/v2/events")
    Observable<ResponseList<QuestionnaireItem>> getEvents(@Query("type") String type);

    /**
     * Posts the share through the generic Request body and returns the generic Response.
     */
    @POST("/api/v2/users/mine/events/share")
    Observable<Response> postShare(@Body Request request);

    // endregion

    // region Activity User
    @GET("/api/v2/users/mine/activities")
    Observable<ResponseList<UserActivity>> getMyActivities(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Per-user counterpart of getMyActivities: uid fills the path, paging goes into limit and
     * offset.
     */
    @GET("/api/v2/users/{uid}/activities")
    Observable<ResponseList<UserActivity>> getUserActivities(@Path("uid") int uid, @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Pages the signed-in user's credit records with limit and offset.
     */
    @GET("/api/v2/users/mine/credits")
    Observable<ResponseList<CreditRecord>> getCreditRecord(@Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2/users/mine/tasks")
    Observable<ResponseList<UserTask>> getMyTasks();

    /**
     * PATCHes the task collection with a TaskFinishRequest, and the reply parses as the single
     * updated UserTask rather than the list getMyTasks returns.
     */
    @PATCH("/api/v2/users/mine/tasks")
    Observable<UserTask> submitFinishMyTask(@Body TaskFinishRequest request);

    @GET("/api/v2/badge_rules")
    Observable<ResponseList<Badge>> getBadgeRules();

    /**
     * Takes no parameters and parses the reply as a ClickedResponse.
     */
    @GET("/api/v2/users/mine/daily_click")
    Observable<ClickedResponse> getDailyClick();
    // endregion

    // region Interface
    @POST("/api/v2/login")
    Observable<LoginResponse> login(@Body AccountRequest request);

    /**
     * Registration and postDevices below both parse their reply as a RequestHeaderToken, unlike
     * login and logout, which use LoginResponse.
     */
    @POST("/api/v2/registeration")
    Observable<RequestHeaderToken> register(@Body Request request);

    @POST("/api/v2/devices")
    Observable<RequestHeaderToken> postDevices(@Body Request request);

    /**
     * Logout carries its data in a LogoutRequest body and reuses the LoginResponse type for the
     * reply.
     */
    @POST("/api/v2/logout")
    Observable<LoginResponse> logout(@Body LogoutRequest body);

    /**
     * Fetches all online configuration entries in one list, with no paging.
     */
    @GET("/api/v2/app_confs")
    Observable<ResponseList<OnlineConfig>> getAppConfigs();

    /**
     * Reads the same users/mine resource as getMyUserInfo but also sends a notHandleTokenErr
     * header whose value is the boolean written as text; the header goes out on every call, so
     * passing false still sends it.
     */
    @GET("/api/v2/users/mine")
    Observable<User> checkToken(@Header("notHandleTokenErr") boolean notHandleTokenErr);
    // endregion

    // region social
    @GET("/api/v2/users/{id}")
    Observable<User> getUserInfo(@Path("id") int id);

    @GET("/api/v2/users/mine")
    Observable<User> getMyUserInfo();

    /**
     * Follows and fans of any user take the uid in the path; the mine variants below need no id.
     */
    @GET("/api/v2/users/{uid}/follows")
    Observable<ResponseList<User>> getFollows(
            @Path("uid") int userId,
            @Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2/users/{uid}/fans")
    Observable<ResponseList<User>> getFans(
            @Path("uid") int userId,
            @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Friends exist only as a mine list here; no per-user friends path is declared.
     */
    @GET("/api/v2/users/mine/friends")
    Observable<ResponseList<User>> getMyFriends(@Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2/users/mine/fans")
    Observable<ResponseList<User>> getMyFans(@Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2/users/mine/follows")
    Observable<ResponseList<User>> getMyFollows(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Following and unfollowing share one path, with the target carried in the Request body both
     * ways.
     */
    @POST("/api/v2/users/mine/follows")
    Observable<Response> addFollow(@Body Request request);

    @HTTP(method = "DELETE", path = "/api/v2/users/mine/follows", hasBody = true)
    Observable<Response> removeFollow(@Body Request request);

    /**
     * Posts to the same illegal-report path as report near the end of the interface; both send a
     * RequestReportInfo.
     */
    @POST("/api/v2/reports/illegal")
    Observable<Response> reportUser(@Body RequestReportInfo info);

    /**
     * Looks up one hot_config entry by key; the reply is requested as a String, so the Retrofit
     * instance needs a converter able to produce one.
     */
    @GET("/api/v2/hot_config")
    Observable<String> getFeatureConfig(@Query("key") String key);

    /**
     * Top and hot commentators use separate paths with identical limit and offset paging.
     */
    @GET("/api/v2/users/top_commentators")
    Observable<ResponseList<User>> getTopCommentators(
            @Query("limit") int limit,
            @Query("offset") int offset);

    @GET("/api/v2/users/hot_commentators")
    Observable<ResponseList<User>> getHotCommentators(
            @Query("limit") int limit,
            @Query("offset") int offset);
    // endregion

    // region App Game Ranking List
    @GET("/api/v2/games")
    Observable<ResponseList<Game>> getGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("size_lt") Integer size_lt,
            @Query("size_gt") Integer size_gt,
            @Query("no_vpn") Boolean no_vpn,
            @Query("no_need_net") Boolean no_need_net,
            @Query("no_google_account") Boolean no_google_account,
            @Query("no_google_frame") Boolean no_google_frame,
            @Query("is_chinese") Boolean is_chinese,
            @Query("controller") Boolean is_controller_only,
            @Query("tag") String tag,
            @Query("sort") String sort,
            @Query("mode") String mode,
            @Query("model") String model,
            @Query("manufacture") String manufacture);

    /**
     * The hot, reservation, guess, beta, new and pay lists share one query shape of paging plus
     * manufacture, model and mode, and each parses into GameListResponse instead of ResponseList.
     */
    @GET("/api/v2/games/hot")
    Observable<GameListResponse> getHotGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    @GET("/api/v2/games/reservation")
    Observable<GameListResponse> getReservationGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    /**
     * Only this list adds refresh, a primitive int that is sent on every call.
     */
    @GET("/api/v2/games/guess")
    Observable<GameListResponse> getGuessGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("refresh") int refresh,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    @GET("/api/v2/games/beta")
    Observable<GameListResponse> getBetaGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    @GET("/api/v2/games/new")
    Observable<GameListResponse> getLatestGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    @GET("/api/v2/games/pay")
    Observable<GameListResponse> getPayGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model,
            @Query("mode") String mode);

    /**
     * Boxed offset and limit may be null to leave paging out; getSameDevGames near the end sends
     * the same request but returns a Call of ListResponse.
     */
    @GET("/api/v2/games/{id}/same_developer")
    Observable<GameListResponse> acquireSameDevGames(
            @Path("id") int gid,
            @Query("mode") String mode,
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Takes only the game id; no paging or device values are sent.
     */
    @GET("/api/v2/games/{id}/similar_games")
    Observable<GameListResponse> acquireRelatedGames(@Path("id") int gid);

    /**
     * The batch fills a single path segment as one String, so the caller must join the ids into
     * that text before calling.
     */
    @GET("/api/v2/games/{ids}")
    Observable<ResponseList<Game>> getGamesByIds(
            @Path("ids") String batchId,
            @Query("limit") int limit, @Query("offset") int offset,
            @Query("manufacture") String manufacture,
            @Query("model") String model, @Query("mode") String mode);

    /**
     * Same path shape as getGamesByIds, but with one int id and only model and manufacture as
     * query values.
     */
    @GET("/api/v2/games/{id}")
    Observable<Game> acquireGameDetail(@Path("id") int gameId,
            @Query("model") String model,
            @Query("manufacture") String manufacture);
    // endregion

    // region Packs
    @GET("/api/v2/collections")
    Observable<ResponseList<Topic>> getTopicList(@Query("limit") int limit, @Query("offset") int offset,
            @Query("coll_type") String collType);

    /**
     * Fetches one collection by numeric id; the fixed vr, indie and big_cp paths below are
     * separate methods that take no id.
     */
    @GET("/api/v2/collections/{id}")
    Observable<Topic> getTopic(@Path("id") int topicId);

    @GET("/api/v2/collections/vr")
    Observable<Topic> getVRTopic();

    @GET("/api/v2/collections/indie")
    Observable<Topic> getIndependentTopic();

    @GET("/api/v2/collections/big_cp")
    Observable<Topic> getBigCpTopic();

    /**
     * Pages by offset alone; no limit is sent, so page size is left to the server.
     */
    @GET("/api/v2/collections/han")
    Observable<ResponseList<Topic>> getChinesizationTopicList(@Query("offset") int offset);

    /**
     * Collections that contain a given game; getRelatedTopics near the end is the Call form of the
     * same request.
     */
    @GET("/api/v2/games/{id}/collections")
    Observable<ResponseList<Topic>> acquireRelatedTopics(@Path("id") int gid);

    /**
     * count and startOffset map to the limit and offset query names.
     */
    @GET("/api/v2/collections/{id}/games")
    Observable<ResponseList<Game>> getTopicGames(@Path("id") int topicId,
            @Query("limit") int count, @Query("offset") int startOffset);

    /**
     * Takes offset before limit, the reverse of getTopicGames, so swapped arguments would silently
     * swap page start and size.
     */
    @GET("/api/v2/collections/{id}/comments")
    Observable<ResponseList<CommentInfo>> getTopicCommentList(
            @Path("id") int topicId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Posts a CommentRequest to a collection; postTopicComment sends a CommentRequestBody to the
     * same path instead.
     */
    @POST("/api/v2/collections/{id}/comments")
    Observable<CommentInfo> submitTopicComment(
            @Path("id") int topicId, @Body CommentRequest commentRequest);

    /**
     * The id goes into the comments path, so this fetches one comment by comment id, whatever the
     * parameter's name.
     */
    @GET("/api/v2/comments/{id}")
    Observable<CommentInfo> getGameCommentsExt(@Path("id") int topicId);

    /**
     * Boxed offset and limit can be null to leave paging out of the request.
     */
    @GET("/api/v2/users/{id}/favorite_collections")
    Observable<ResponseList<Topic>> getUserFavouriteTopics(
            @Path("id") int uid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("/api/v2/users/mine/favorite_collections")
    Observable<ResponseList<Topic>> getMyFavouriteTopics(
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Adding and removing a favourite collection send the same TopicFavouriteRequest body and both
     * parse a Topic back.
     */
    @POST("/api/v2/users/mine/favorite_collections")
    Observable<Topic> addMyFavouriteTopic(@Body TopicFavouriteRequest topicFavouriteRequest);

    /**
     * Body-carrying DELETE so the collection to remove can travel in the request body.
     */
    @HTTP(method = "DELETE", path = "/api/v2/users/mine/favorite_collections", hasBody = true)
    Observable<Topic> deleteMyFavouriteTopic(@Body TopicFavouriteRequest topicFavouriteRequest);
    // endregion

    // region Comment
    @GET("/api/v2/games/{gid}/pro_comments")
    Observable<ResponseList<CommentInfo>> getExpertComments(
            @Path("gid") int gid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Recommended and hot comments take only the game id, with no paging.
     */
    @GET("/api/v2/games/{gid}/rec_comments")
    Observable<ResponseList<CommentInfo>> getRecommendComments(@Path("gid") int gameId);

    @GET("/api/v2/games/{gid}/hot_comments")
    Observable<ResponseList<CommentInfo>> getHotComments(@Path("gid") int gameId);

    /**
     * Posts a CommentRequest for the game in the path and returns the created CommentInfo.
     */
    @POST("/api/v2/games/{gid}/comments")
    Observable<CommentInfo> submitGameComment(
            @Path("gid") int gid, @Body CommentRequest commentRequest);

    /**
     * Pages a game's comments; boxed offset and limit may be null.
     */
    @GET("/api/v2/games/{gid}/comments")
    Observable<ResponseList<CommentInfo>> getGameComments(
            @Path("gid") int gid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Same request as getGameComments with a Cache-Control header forcing revalidation, so a
     * freshly posted comment is not hidden by a cached page.
     */
    @GET("/api/v2/games/{gid}/comments")
    @Headers("Cache-Control: public, no-cache")
    Observable<ResponseList<CommentInfo>> getGameCommentsWithNoCache(
            @Path("gid") int gid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("/api/v2/users/{uid}/comments")
    Observable<ResponseList<CommentInfo>> getUserComments(
            @Path("uid") int uid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Returns the signed-in user's latest comment on the game in the path.
     */
    @GET("/api/v2/users/mine/game_last_comment/{gid}")
    Observable<LastCommentResponse> acquireMyGameComment(@Path("gid") int gid);

    /**
     * Reads the signed-in user's rating for one game; getGameRating near the end is the Call form
     * with a RatingInfo reply.
     */
    @GET("/api/v2/users/mine/game_ratings/{gid}")
    Observable<QualifyResult> acquireMyGameRating(@Path("gid") int gid);

    /**
     * Posts a CommentRating to the same path acquireMyGameRating reads; postGameRating sends the
     * same request as a Call.
     */
    @POST("/api/v2/users/mine/game_ratings/{gid}")
    Observable<QualifyResult> addGameRating(@Path("gid") int gid, @Body CommentRating rating);

    /**
     * Pages all of the user's game ratings; boxed paging values may be null.
     */
    @GET("/api/v2/users/mine/game_ratings")
    Observable<ResponseList<QualifyResult>> getGameRatingsAll(
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Feedback goes in a FeedbackRequest body for the game id in the path.
     */
    @POST("/api/v2/games/{id}/feedbacks")
    Observable<Response> submitGameFeedback(@Path("id") int gid, @Body FeedbackRequest request);

    /**
     * Pack details are requested with the device manufacture and model as query values.
     */
    @GET("/api/v2/packs/{id}")
    Observable<GamePack> getPack(
            @Path("id") int packId,
            @Query("manufacture") String manufacture,
            @Query("model") String model);

    /**
     * Observable form of deleteGameComment; both DELETE the same comment path, but this one parses
     * the reply as CommentInfo rather than GameComment.
     */
    @DELETE("/api/v2/comments/{id}")
    Observable<CommentInfo> deleteGameCommentRx(@Path("id") int id);

    /**
     * reverse is a primitive int, so it is sent on every call, even as zero.
     */
    @GET("/api/v2/comments/{id}/replies")
    Observable<ResponseList<CommentInfo>> getReplyComments(
            @Path("id") int commentId,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("reverse") int reverse);

    /**
     * The reply to a comment goes in a ReplyRequest body, and the created reply comes back as
     * CommentInfo.
     */
    @POST("/api/v2/comments/{id}/replies")
    Observable<CommentInfo> postReplyComment(@Path("id") int id, @Body ReplyRequest replyRequest);

    /**
     * Liking and unliking differ only by HTTP method on the same likes path, and neither sends a
     * body.
     */
    @POST("/api/v2/comments/{id}/likes")
    Observable<CommentInfo> addLikeGameComment(@Path("id") int commentId);

    @DELETE("/api/v2/comments/{id}/likes")
    Observable<CommentInfo> deleteLikeGameComment(@Path("id") int commentId);

    /**
     * Reports with no body, so the comment id in the path is the whole request.
     */
    @POST("/api/v2/comments/{id}/reports")
    Observable<CommentInfo> reportGameComment(@Path("id") int commentId);
    // endregion

    // region Products
    @GET("/api/v2/products")
    Observable<ResponseList<Product>> getProductList(@Query("gid") Integer gid,
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Single product by id in the path.
     */
    @GET("/api/v2/products/{id}")
    Observable<Product> getProductDetail(@Path("id") int productId);

    /**
     * count and startOffset map to the limit and offset query names.
     */
    @GET("/api/v2/orders")
    Observable<ResponseList<Order>> getOrders(
            @Query("limit") int count, @Query("offset") int startOffset);

    /**
     * Sends an Order as the body and parses an Order back, so one model type serves both request
     * and reply.
     */
    @POST("/api/v2/orders")
    Observable<Order> submitOrder(@Body Order requestOrder);

    @POST("/api/v2/reports")
    Observable<Response> submitReport(@Body ReportRequest model);
    // endregion

    // region Message
    @GET("/api/v2/messages")
    Observable<MessageListResponse> getMessageList(
            @Query("mtype") String mType, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * One message by id, parsed as GAMessage.
     */
    @GET("/api/v2/messages/{id}")
    Observable<GAMessage> getMessageDetail(@Path("id") int messageId);

    /**
     * Marks one message read by PATCHing its path with a MessageReadRequest; submitMessageReadAll
     * sends the same body type to the collection path instead.
     */
    @PATCH("/api/v2/messages/{id}")
    Observable<GAMessage> submitMessageRead(
            @Path("id") int messageId, @Body MessageReadRequest body);

    @PATCH("/api/v2/messages")
    Observable<Response> submitMessageReadAll(@Body MessageReadRequest body);

    /**
     * The ids to delete travel in an IdsRequest body, which needs the body-carrying DELETE form.
     */
    @HTTP(method = "DELETE", path = "/api/v2/messages", hasBody = true)
    Observable<GAMessage> deleteMessages(@Body IdsRequest request);
    // endregion

    // region Pay
    @GET("/pay/products")
    Observable<PaidGamesResponse> getPayProductes();

    /**
     * Paid products of the user whose uid fills the path.
     */
    @GET("/pay/{uid}/products")
    Observable<PaidGamesResponse> getUserPayProducts(@Path("uid") int uid);

    /**
     * Reads the user's payment state from the /pay prefix, with no parameters.
     */
    @GET("/pay/state")
    Observable<PayState> getUserPayState();

    @GET("/pay/paid_download")
    Observable<Response> getPaidGames();

    /**
     * A POST rather than a GET because the user ids travel in a UserIdsRequest body.
     */
    @POST("/pay/paid_download/check")
    Observable<Response> getUsersGamePermission(@Body UserIdsRequest request);

    /**
     * Both gid and pack_id are primitives and always sent.
     */
    @GET("/pay/paid_download_url")
    Observable<PaidUrlResponse> getPaidGameUrl(@Query("gid") int gid, @Query("pack_id") int packId);

    /**
     * POSTs a PayPasswordRequest to the token path; the reply is only checked as a generic
     * Response.
     */
    @POST("/pay/token")
    Observable<Response> getPayToken(@Body PayPasswordRequest request);

    /**
     * Password reset reuses the LoginRequest body type.
     */
    @POST("/pay/reset_password")
    Observable<Response> setPayPswd(@Body LoginRequest request);

    /**
     * Sits under /api/v2 rather than /pay, unlike the neighbouring payment calls.
     */
    @GET("/api/v2/games/{gid}/paid_download")
    Observable<FlashSaleResponse> getGamePaidInfo(@Path("gid") int gid);

    /**
     * Looks up the paid-download entry of one game by gid in the path.
     */
    @GET("/pay/paid_download/{gid}")
    Observable<Response> getGamePayOrder(@Path("gid") int gid);

    /**
     * Pays with a PayTokenRequest body and parses the result as OrderResponse.
     */
    @POST("/pay/pay_download")
    Observable<OrderResponse> gamePaid(@Body PayTokenRequest request);

    /**
     * Sends a GiftRequest body to the present path.
     */
    @POST("/pay/present")
    Observable<Response> gamegift(@Body GiftRequest request);

    @GET("/pay/query_recharges")
    Observable<ResponseList<RechargeRecord>> getRecharges(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Overload on the same path that adds start and end; a null start or end is left out, so
     * passing both as null makes the request match the shorter overload.
     */
    @GET("/pay/query_recharges")
    Observable<ResponseList<RechargeRecord>> getRecharges(@Query("start") String start, @Query("end") String end,
            @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Same paging as getRecharges, applied to the order list.
     */
    @GET("/pay/orders")
    Observable<ResponseList<PurchaseRecord>> getYoPayOrders(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Adds start and end to the order query; null values are omitted just as in the recharge
     * overload.
     */
    @GET("/pay/orders")
    Observable<ResponseList<PurchaseRecord>> getYoPayOrders(@Query("start") String start,
            @Query("end") String end, @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Exchange and present histories both page with limit and offset.
     */
    @GET("/pay/exchanges")
    Observable<ResponseList<GidTimestamp>> getExchangeHistory(@Query("limit") int limit,
            @Query("offset") int offset);

    @GET("/pay/presents")
    Observable<ResponseList<InteractionRecord>> getPresentsHistory(@Query("limit") int limit,
            @Query("offset") int offset);
    // endregion

    // region Mine
    @POST("/api/v2/users/mine/update")
    Observable<ResponseList<Game>> getMyUpdateGames(@Body AppHashListResponse appHashListResponse);

    /**
     * Uploads the installed-app list in an AppListResponse body.
     */
    @POST("/api/v2/users/mine/apps")
    Observable<Response> uploadAppInfo(@Body AppListResponse appListResponse);

    /**
     * Patches the same users/mine resource as updateUserInfoRx but with an AlbumInfo body; both
     * replies parse as the updated User.
     */
    @PATCH("/api/v2/users/mine")
    Observable<User> updateMineAlbum(@Body AlbumInfo info);

    @PATCH("/api/v2/users/mine")
    Observable<User> updateUserInfoRx(@Body User info);

    /**
     * Filters records by rec_type and pages with limit and offset.
     */
    @GET("/api/v2/users/mine/recommends")
    Observable<ResponseList<RecommendRecord>> getRecommendRecord(
            @Query("rec_type") String recType, @Query("limit") int limit,
            @Query("offset") int offset);

    @POST("/api/v2/users/mine/recommends")
    Observable<Response> submitRecommendGame(@Body RecommendInfo info);

    /**
     * Adding and removing downloads share one path, the removal using the body-carrying DELETE
     * form.
     */
    @POST("/api/v2/users/mine/downloads")
    Observable<Response> addMyDownload(@Body Request request);

    @HTTP(method = "DELETE", path = "/api/v2/users/mine/downloads", hasBody = true)
    Observable<Response> deleteMyDownload(@Body Request request);

    /**
     * Removes games from the user's game list, named in the Request body.
     */
    @HTTP(method = "DELETE", path = "/api/v2/users/mine/games", hasBody = true)
    Observable<Response> deleteMyGame(@Body Request request);

    @GET("/api/v2/magic_game")
    Observable<Game> getMagicGame();

    /**
     * Skips the game whose id is in the path; the POST sends no body.
     */
    @POST("/api/v2/magic_game/{gid}/skip")
    Observable<Response> skipMagicGame(@Path("gid") int gid);

    /**
     * Parses the medal list with a fully qualified element type.
     */
    @GET("/api/v2/medals")
    Observable<ResponseList<unnamed.MedalInfo>> getMedals();

    /**
     * remain is a boxed Integer, so null leaves it out of the query.
     */
    @GET("/api/v2/users/mine/downloads")
    Observable<ResponseList<Game>> getMyDownloads(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("remain") Integer remain);

    /**
     * Another user's downloads take only uid and paging, with no remain value.
     */
    @GET("/api/v2/users/{uid}/downloads")
    Observable<ResponseList<Game>> getUserDownloads(
            @Path("uid") int uid,
            @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Same query shape as getMyDownloads, including the nullable remain.
     */
    @GET("/api/v2/users/mine/games")
    Observable<ResponseList<Game>> getMyGames(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("remain") Integer remain);

    @GET("/api/v2/users/mine/posts")
    Observable<ResponseList<ThreadInfo2>> getMyPosts(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Reservations follow the same add, delete and list pattern as downloads.
     */
    @POST("/api/v2/users/mine/reservations")
    Observable<Response> addMyReservationGames(@Body Request request);

    @HTTP(method = "DELETE", path = "/api/v2/users/mine/reservations", hasBody = true)
    Observable<Response> deleteMyReservationGames(@Body Request request);

    @GET("/api/v2/users/mine/reservations")
    Observable<ResponseList<Game>> getMyReservationGames(
            @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Favourite games are added by POST and removed by body-carrying DELETE on one mine path.
     */
    @POST("/api/v2/users/mine/favorites")
    Observable<Response> submitFavoriteGame(@Body Request request);

    @HTTP(method = "DELETE", path = "/api/v2/users/mine/favorites", hasBody = true)
    Observable<Response> deleteFavoriteGames(@Body Request request);

    /**
     * Favourites of any user by id in the path; no cache header is set here.
     */
    @GET("/api/v2/users/{id}/favorites")
    Observable<ResponseList<Game>> getFavoriteGames(
            @Path("id") int userId, @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Sends Cache-Control: no-cache so a cached copy is revalidated first, letting the list
     * reflect recent submitFavoriteGame or deleteFavoriteGames calls.
     */
    @GET("/api/v2/users/mine/favorites")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseList<Game>> getMyFavoriteGames(@Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Uses the singular game path and parses each thread as UnknowData; getGamePosts near the end
     * sends the same request as a Call of Post.
     */
    @GET("/api/v2/game/{gid}/threads")
    Observable<ResponseList<UnknowData>> acquireGamePosts(
            @Path("gid") int gid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Sends the same request as getProductList.
     */
    @GET("/api/v2/products")
    Observable<ResponseList<Product>> acquireGameProductList(
            @Query("gid") Integer gid, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * stype here is a boxed Integer, while getSuggest sends stype as a String.
     */
    @GET("/api/v2/search")
    Observable<SearchResult> search(
            @Query("query") String keyword, @Query("stype") Integer stype,
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Suggestions need only the keyword and stype; no paging is sent.
     */
    @GET("/api/v2/search/suggest")
    Observable<SearchResult2> getSuggest(
            @Query("query") String keyword, @Query("stype") String stype);
    // endregion

    // region Mine Explore
    @GET("/api/v2/users/mine/layout")
    Observable<ExploreSelfDefineLayout> getMyExploreLayout();

    /**
     * Posts back the same ExploreSelfDefineLayout type that getMyExploreLayout reads.
     */
    @POST("/api/v2/users/mine/layout")
    Observable<Response> addMyExploreLayout(@Body ExploreSelfDefineLayout selfDefineLayout);
    // endregion

    // region Others
    @GET("/api/v2/search/hot_query")
    Observable<ResponseList<String>> getHotlist(@Query("stype") Integer stype);

    /**
     * Overload without stype; it sends the same request as getHotlist(null).
     */
    @GET("/api/v2/search/hot_query")
    Observable<ResponseList<String>> getHotlist();

    /**
     * Looks up a market entry by package name.
     */
    @GET("/api/v2/search/market")
    Observable<Response> marketSearch(@Query("package_name") String packageName);

    /**
     * Passes a whole URL as the url query value; Retrofit percent-encodes query values by default,
     * so the caller passes it unencoded.
     */
    @GET("/api/v2/search/match")
    Observable<GameResponse> scan(@Query("url") String url);

    @GET("/api/v2/shovel_event")
    Observable<TypedData> shovel(@Query("type") String type);

    /**
     * Sends the same request as shovel; only the method name differs.
     */
    @GET("/api/v2/shovel_event")
    Observable<TypedData> shovelSpecial(@Query("type") String type);

    @GET("/api/v2/client-check")
    Observable<Response> clientCheck();

    /**
     * Boxed offset and limit may be null to leave paging out.
     */
    @GET("/api/v2/tools")
    Observable<ResponseList<Game>> getAppTools(@Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * PATCHes the video whose id is in the path, with any extra data in the Request body.
     */
    @PATCH("/api/v2/videos/{vid}")
    Observable<Response> addVideoCount(@Path("vid") int videoId, @Body Request request);
    // endregion

    // region Group
    @GET("/api/v2/groups/hot_list")
    Observable<ResponseList<GroupInfo2>> getHotGroups(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("recent") int recent);

    @GET("/api/v2/groups/official-maintained")
    Observable<ResponseList<GroupInfo2>> getOfficialTeamList();

    /**
     * vip is a primitive int and always sent alongside paging.
     */
    @GET("/api/v2/users/mine/groups")
    Observable<ResponseList<GroupInfo2>> getMyTeamList(@Query("vip") int vip, @Query("offset") int offset, @Query(
            "limit") int limit);

    @GET("/api/v2/groups")
    Observable<ResponseList<GroupInfo2>> getAllTeamList(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Leaving a group is a body-carrying DELETE on the user's own group list, parsed as
     * CommonResponse.
     */
    @HTTP(method = "DELETE", path = "/api/v2/users/mine/groups", hasBody = true)
    Observable<CommonResponse> quitTeam(@Body Request request);

    @GET("/api/v2/groups/{teamId}")
    Observable<GroupInfo2> getTeamInfo(@Path("teamId") int teamId);

    /**
     * Applies to the group in the path, with the application details in the Request body.
     */
    @POST("/api/v2/groups/{teamId}/applies")
    Observable<Response> applyTeam(@Path("teamId") int teamId, @Body Request request);

    /**
     * Pages pending applications of one group; dealTeamApplied PATCHes the same path to act on
     * them.
     */
    @GET("/api/v2/groups/{gid}/applies")
    Observable<ResponseList<GroupMember>> getTeamApplied(@Path("gid") int gid, @Query("offset") int offset, @Query
            ("limit") int limit);

    @PATCH("/api/v2/groups/{gid}/applies")
    Observable<CommonResponse> dealTeamApplied(@Path("gid") int gid, @Body Request request);

    /**
     * Member roles change by HTTP method on one members path: PATCH here, POST in
     * setTeamMemberToAdmin and a body-carrying DELETE in setTeamMemberToVisitor, each naming
     * members in the Request body.
     */
    @PATCH("/api/v2/groups/{gid}/members")
    Observable<CommonResponse> setTeamMemberToNormal(@Path("gid") int gid, @Body Request request);

    @POST("/api/v2/groups/{gid}/members")
    Observable<CommonResponse> setTeamMemberToAdmin(@Path("gid") int gid, @Body Request request);

    @HTTP(method = "DELETE", path = "/api/v2/groups/{gid}/members", hasBody = true)
    Observable<CommonResponse> setTeamMemberToVisitor(@Path("gid") int gid, @Body Request request);

    /**
     * POSTs to the same users/mine/groups path that quitTeam DELETEs from.
     */
    @POST("/api/v2/users/mine/groups")
    Observable<CommonResponse> bringTeamToTop(@Body Request request);

    /**
     * Pages a group's members with offset before limit.
     */
    @GET("/api/v2/groups/{gid}/members")
    Observable<ResponseList<GroupMember>> getTeamMembers(@Path("gid") int gid, @Query("offset") int offset, @Query(
            "limit") int limit);

    /**
     * Checks a proposed name passed as a query value before createTeam is called.
     */
    @GET("/api/v2/groups/check-exists")
    Observable<ResponseCheckTeamName> checkTeamName(@Query("name") String name);

    /**
     * Posts to a path with a fixed literal segment instead of a placeholder; the new group's
     * details come from the Request body.
     */
    @POST("/api/v2/groups/0")
    Observable<ResponseCreateTeam> createTeam(@Body Request request);

    /**
     * Updates the group whose id fills the path and parses the reply as ResponseModifyTeam.
     */
    @PATCH("/api/v2/groups/{id}")
    Observable<ResponseModifyTeam> modifyTeamInfo(@Path("id") int id, @Body Request request);

    /**
     * Reads the signed-in user's settings for one group.
     */
    @GET("/api/v2/groups/{teamId}/settings")
    Observable<TeamSetting> getMyTeamSetting(@Path("teamId") int teamId);
    // endregion

    // region Feeds
    @HTTP(method = "DELETE", path = "/api/v2/users/mine/feeds", hasBody = true)
    Observable<Response> deleteFeed(@Body Request request);

    /**
     * Pages by a timestamp instead of an offset; the long value is sent on every call, even as
     * zero.
     */
    @GET("/api/v2/users/mine/feeds")
    Observable<ResponseList<FeedItem>> getFeeds(
            @Query("limit") int limit,
            @Query("timestamp") long timestamp);

    /**
     * Group threads page by limit and offset, unlike the timestamp paging of getFeeds.
     */
    @GET("/api/v2/groups/{teamId}/thread_list")
    Observable<ResponseList<FeedItem>> getTeamFeeds(@Path("teamId") int teamId,
            @Query("limit") int limit,
            @Query("offset") int offset);

    /**
     * Recommended feed pages by limit and offset and parses into FeedPage of DataEnvelope rather
     * than ResponseList.
     */
    @GET("/api/v2/recommend_feed")
    Observable<FeedPage<DataEnvelope>> getRecommendFeeds(
            @Query("limit") int limit,
            @Query("offset") int offset, @Query("feed_type") String feedType);

    /**
     * The banner list is wrapped in ResponseV3 holding a List, a different envelope from
     * getPromotions.
     */
    @GET("/api/v2/recommend_feed_banner_list")
    Observable<ResponseV3<List<PromotionInfo>>> getRecommendPromotions();

    /**
     * begin and msectionkey map to the offset and position query names.
     */
    @GET("/api/v2/promotions")
    Observable<ResponseList<PromotionInfo>> getPromotions(
            @Query("limit") int limit,
            @Query("offset") int begin,
            @Query("position") String msectionkey);

    @GET("/api/v2/recommend_feed_today_game")
    Observable<FeedPage<DataEnvelope>> getTodayGames();

    /**
     * Reads and posts the same MineTagIds type, so a read value can be edited and sent back
     * unchanged in shape.
     */
    @GET("/api/v2/users/mine/tags")
    Observable<MineTagIds> getMineTags();

    @POST("/api/v2/users/mine/tags")
    Observable<Response> postMineTags(@Body MineTagIds ids);
    // endregion

    // region ThirdPlatform
    @POST("/api/v2/bind")
    Observable<LoginResponse> bindAccount(@Body BindRequest request);

    /**
     * Uses the AccountRequest body type of login rather than the BindRequest of bindAccount.
     */
    @POST("/api/v2/binding")
    Observable<LoginResponse> bindAccountNew(@Body AccountRequest request);

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);
    // endregion

    // region Hot Search V2

    @GET("/api/v2/search/hot_query_config")
    Observable<FeedPage<NamedItem>> getHotSearch();

    // endregion

    // region Friends
    @POST("/api/v2/im/friends")
    Observable<Response> friendOption(@Body Request request);
    // endregion

    // region user info share
    @GET("/api/v2/almanac")
    Observable<ShareCalendarResponse> getShareCalendarInfo();
    // endregion

    @POST("/log/list/v2")
    Observable<Response> trace(@Body UploadRequest request);

    /**
     * Returns the full VPN server list with no parameters.
     */
    @GET("/api/v2/vpn/servers")
    Observable<ResponseList<VpnProfile>> getVpnServers();

    // region floor feed
    @GET("/api/v2/thread/{PostID}/relatives")
    Observable<ResponseList<ThreadInfo2>> getThreadRelatives(@Path("PostID") int postId);

    /**
     * Another user's threads by uid in the path, paged with limit and offset.
     */
    @GET("/api/v2/users/{uid}/posts")
    Observable<ResponseList<ThreadInfo2>> getUserPosts(@Path("uid") int uid, @Query("limit") int limit, @Query(
            "offset") int offset);

    /**
     * Takes offset before limit, unlike getHotThreads.
     */
    @GET("/api/v2/thread/collections")
    Observable<ResponseList<FeedItem>> getFavoriteThread(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Favouriting and unfavouriting a thread differ only by method on one path, and neither sends
     * a body.
     */
    @POST("/api/v2/thread/{id}/collections")
    Observable<Response> submitFavoriteThread(@Path("id") int id);

    @DELETE("/api/v2/thread/{id}/collections")
    Observable<Response> deleteFavoriteThread(@Path("id") int id);

    /**
     * Pages hot threads with limit before offset.
     */
    @GET("/api/v2/thread/hot_list")
    Observable<ResponseList<FeedItem>> getHotThreads(@Query("limit") int limit, @Query("offset") int offset);
    // endregion

    // region Unknow

    @GET("/api/v2/users/user_type")
    Observable<ResponseV3<List<ThemeConfig>>> getUserType(@Query("pid") long postId, @Query
            ("limit") int limit, @Query("offset") int offset);

    /**
     * Overload picked by argument types: one long sends tid and expects a single ThemeConfig,
     * while the three-argument form sends pid with paging and expects a list.
     */
    @GET("/api/v2/users/user_type")
    Observable<ResponseV3<ThemeConfig>> getUserType(@Query("tid") long topicId);
    // endregion

    // region feed 相关

    @GET("/api/v2/users/mine/at_list")
    Observable<ResponseList<User>> getMyAtList(@Query("stype") Integer stype);

    // endregion
    // region ursLog

    @POST("/api/v2/statistics")
    Observable<Response> ursLog(@Body UrsLog ursLog);

    // endregion

    @POST("/api/v2/reports/illegal")
    Observable<Response> report(@Body RequestReportInfo requestReportInfo);

    /**
     * Parses the reply loosely as UnknowData, filtered by the type query value.
     */
    @GET("/api/v2/feeds/follow-recommend")
    Observable<UnknowData> getSquareRecommend(@Query("type") String type);

    /**
     * Pages by timestamp like getFeeds but parses into FeedPage of DataEnvelope.
     */
    @GET("/api/v2/users/mine/focus_feeds")
    Observable<FeedPage<DataEnvelope>> getFollowFeeds(@Query("limit") int limit, @Query("timestamp") long timestamp);

    // region Call-based requests of the older screens
    @GET("/api/v2/games/{id}/same_developer")
    Call<ListResponse<Game>> getSameDevGames(@Path("id") int gid, @Query("mode") String mode,
            @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Call form of acquireRelatedGames, parsed into ListResponse rather than GameListResponse.
     */
    @GET("/api/v2/games/{id}/similar_games")
    Call<ListResponse<Game>> getRelatedGames(@Path("id") int gid);

    /**
     * Call form of acquireRelatedTopics.
     */
    @GET("/api/v2/games/{id}/collections")
    Call<ListResponse<Topic>> getRelatedTopics(@Path("id") int gid);

    /**
     * Same request as acquireGamePosts, but with primitive paging and each item parsed as Post.
     */
    @GET("/api/v2/game/{gid}/threads")
    Call<ListResponse<Post>> getGamePosts(@Path("gid") int gid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Call form of acquireMyGameRating, with the reply parsed as RatingInfo.
     */
    @GET("/api/v2/users/mine/game_ratings/{gid}")
    Call<RatingInfo> getGameRating(@Path("gid") int gid);

    /**
     * Same request as addLikeGameComment, returned as a Call of GameComment.
     */
    @POST("/api/v2/comments/{id}/likes")
    Call<GameComment> likeGameComment(@Path("id") int commentId);

    /**
     * Same request as deleteGameCommentRx, returned as a Call.
     */
    @DELETE("/api/v2/comments/{id}")
    Call<GameComment> deleteGameComment(@Path("id") int id);

    /**
     * Same request as reportGameComment, returned as a Call.
     */
    @POST("/api/v2/comments/{id}/reports")
    Call<GameComment> reportComment(@Path("id") int id);

    /**
     * Observable form of getHotComments, parsed into ListResponse of GameComment.
     */
    @GET("/api/v2/games/{gid}/hot_comments")
    Observable<ListResponse<GameComment>> getHotGameComments(@Path("gid") int gid);

    /**
     * Observable form of getRecommendComments with the GameComment model.
     */
    @GET("/api/v2/games/{gid}/rec_comments")
    Observable<ListResponse<GameComment>> getRecommendGameComments(@Path("gid") int gid);

    /**
     * Same request as getGameComments but with primitive paging, so offset and limit are always
     * sent.
     */
    @GET("/api/v2/games/{gid}/comments")
    Observable<ListResponse<GameComment>> getGameCommentList(@Path("gid") int gid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Posts a CommentRequestBody rather than the CommentRequest of submitGameComment, to the same
     * path.
     */
    @POST("/api/v2/games/{gid}/comments")
    Observable<GameComment> postGameComment(@Path("gid") int gid, @Body CommentRequestBody body);

    /**
     * Posts a CommentRequestBody to the collection comment path used by submitTopicComment.
     */
    @POST("/api/v2/collections/{id}/comments")
    Observable<GameComment> postTopicComment(@Path("id") int topicId, @Body CommentRequestBody body);

    /**
     * Call form of addGameRating, parsing the reply as RatingInfo.
     */
    @POST("/api/v2/users/mine/game_ratings/{gid}")
    Call<RatingInfo> postGameRating(@Path("gid") int gid, @Body CommentRating rating);
    // endregion
}
