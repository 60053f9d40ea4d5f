/*
 * Builds the app's navigation table. Internal links with scheme ypwv2 and authority activity open
 * activities, and those with authority action run handlers. market, ypw, http and https links, and
 * some older portal and download web addresses, are routed or redirected onto these.
 * registerRoutes does all of this registration and starts by clearing the existing routes, so it
 * must run before navigation goes through Navigator. activityLink and actionLink build the
 * internal links, both here and for callers, and isAppPage tells whether a URL belongs to the
 * app's own servers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.account.LoginEmailActivity;
import com.netease.gamecenter.account.LoginPhoneActivity;
import com.netease.gamecenter.account.SetPayPswdActivity;
import com.netease.gamecenter.account.VerifyActivity;
import com.netease.gamecenter.account.VerifyEmailActivity;
import com.netease.gamecenter.account.VerifyPhoneActivity;
import com.netease.gamecenter.activity.AboutUsActivity;
import com.netease.gamecenter.activity.AdjustExploreOrderActivity;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.BuyHistoryActivity;
import com.netease.gamecenter.activity.CooperActivity;
import com.netease.gamecenter.activity.CreditExplainationActivity;
import com.netease.gamecenter.activity.CreditHistoryActivity;
import com.netease.gamecenter.activity.CreditManagerActivity;
import com.netease.gamecenter.activity.DownloadedGameManagerActivity;
import com.netease.gamecenter.activity.EditAddrActivity;
import com.netease.gamecenter.activity.EditAvatarActivity;
import com.netease.gamecenter.activity.EditMyIntroActivity;
import com.netease.gamecenter.activity.EditNameActivity;
import com.netease.gamecenter.activity.ExpertCommentActivity;
import com.netease.gamecenter.activity.FeedbackEntranceActivity;
import com.netease.gamecenter.activity.GameBillActivity;
import com.netease.gamecenter.activity.GameCategoryActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.GameGiftActivity;
import com.netease.gamecenter.activity.GameListActivity;
import com.netease.gamecenter.activity.GamePostsActivity;
import com.netease.gamecenter.activity.GameTagActivity;
import com.netease.gamecenter.activity.GameUpdateActivity;
import com.netease.gamecenter.activity.GameVideoActivity;
import com.netease.gamecenter.activity.InnerSearchActivity;
import com.netease.gamecenter.activity.InteractWithYoActivity;
import com.netease.gamecenter.activity.JoinUsActivity;
import com.netease.gamecenter.activity.LevelDetailActivity;
import com.netease.gamecenter.activity.LikeListActivity;
import com.netease.gamecenter.activity.MallActivity;
import com.netease.gamecenter.activity.MyGamesActivity;
import com.netease.gamecenter.activity.NewGameListActivity;
import com.netease.gamecenter.activity.OrderActivity;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.activity.PackageManagerActivity;
import com.netease.gamecenter.activity.PayBillActivity;
import com.netease.gamecenter.activity.PaymentDetailActivity;
import com.netease.gamecenter.activity.PopupActivity;
import com.netease.gamecenter.activity.ProductDetailActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.activity.RechargeActivity;
import com.netease.gamecenter.activity.RecommendGameActivity;
import com.netease.gamecenter.activity.RecommendHistoryActivity;
import com.netease.gamecenter.activity.RecommendTopicActivity;
import com.netease.gamecenter.activity.ScanActivity;
import com.netease.gamecenter.activity.ScanResultActivity;
import com.netease.gamecenter.activity.ShareToFriendsActivity;
import com.netease.gamecenter.activity.SpecialTopicListActivity;
import com.netease.gamecenter.activity.SwitchAccountActivity;
import com.netease.gamecenter.activity.TestActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.activity.TopicListActivity;
import com.netease.gamecenter.activity.UniformCommentActivity;
import com.netease.gamecenter.activity.UserDeliverActivity;
import com.netease.gamecenter.activity.UserPaymentActivity;
import com.netease.gamecenter.activity.VRGameListActivity;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.album.AlbumActivity;
import com.netease.gamecenter.comment.edit.CommentEditActivity;
import com.netease.gamecenter.follow.FollowActivity;
import com.netease.gamecenter.me.MyMessageActivity;
import com.netease.gamecenter.mediaselect.image.ImageSelectActivity;
import com.netease.gamecenter.mediaselect.video.VideoSelectActivity;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.search.SearchActivity;
import com.netease.gamecenter.setting.SettingActivity;
import com.netease.gamecenter.signin.ShareCalendarActivity;
import com.netease.gamecenter.team.CreateTeamActivity;
import com.netease.gamecenter.team.EditTeamDescActivity;
import com.netease.gamecenter.team.EditTeamNameActivity;
import com.netease.gamecenter.team.EditTeamNameAvatarActivity;
import com.netease.gamecenter.team.TeamAppliedActivity;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.team.TeamInfoActivity;
import com.netease.gamecenter.team.TeamMemberActivity;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.thread.ui.ThreadEditActivity;
import com.netease.gamecenter.thread.ui.ThreadLifeBoardActivity;
import com.netease.gamecenter.usercomments.UserCommentActivity;
import com.netease.gamecenter.userthreads.UserThreadsActivity;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.util.Map;

public class UrlRoutes {

    public static void registerRoutes() {

        Navigator.clearRoutes();

        // getValue reads the current user id on each call instead of capturing it here, so the
        // value reflects whoever is signed in when the replacer asks. String.valueOf turns the
        // numeric id into text.
        Navigator.addInterceptor(new ParamReplacer("{uid}", new ParamReplacer.ValueProvider() {
            @Override
            public String getValue() {
                return String.valueOf(AccountManager.getCurrentUserId());
            }
        }));

        //首页
        registerActivity("home", TopActivity.class);
        // A plain route: the link with path module_reorder opens AdjustExploreOrderActivity with
        // no redirect and no preset parameter.
        registerActivity("module_reorder", AdjustExploreOrderActivity.class);

        //游戏列表
        registerActivityWithIntParam("game_reserve", GameListActivity.class, "type", 5);
        // Several paths share GameListActivity and differ only by the type value their redirect
        // appends. For example, the game_test link is rewritten to carry type 3 before the
        // activity opens.
        registerActivityWithIntParam("game_test", GameListActivity.class, "type", 3);
        registerActivityWithIntParam("game_new", GameListActivity.class, "type", 1);
        registerActivityWithIntParam("game_guess", GameListActivity.class, "type", 4);
        registerActivityWithIntParam("game_paid", GameListActivity.class, "type", 8);
        registerActivityWithIntParam("game_hot", GameListActivity.class, "type", 2);
        registerActivityWithIntParam("developer_game", GameListActivity.class, "type", 6);
        //专题列表页
        registerActivity("game_subject", TopicListActivity.class);
        // game_vr, game_chinesize and game_critic each open their own activity with no preset
        // parameter.
        registerActivity("game_vr", VRGameListActivity.class);
        registerActivity("game_chinesize", SpecialTopicListActivity.class);
        // Each destination also keeps its own path, so type 5 here and game_reserve's type 5
        // produce different links and cannot clash.
        registerActivityWithIntParam("game_independent", NewGameListActivity.class, "type", 5);
        registerActivityWithIntParam("game_boutique", NewGameListActivity.class, "type", 6);
        registerActivity("game_critic", LikeListActivity.class);
        //专题详情页
        registerActivity("subject_detail", TopicActivity.class);
        //游戏分类列表
        registerActivity("game_classification", GameCategoryActivity.class);
        //游戏详情页
        registerActivity("game", GameDetailActivity.class);


        //本地游戏管理
        registerActivity("download_manage", DownloadedGameManagerActivity.class);
        //游戏更新
        registerActivity("update_manage", GameUpdateActivity.class);
        //我的游戏
        registerActivity("mygame", MyGamesActivity.class);

        //问题反馈
        registerActivity("user_suggestion", FeedbackEntranceActivity.class);
        //游戏推荐
        registerActivity("user_recommend_game", RecommendGameActivity.class);
        //专题推荐
        registerActivity("user_recommend_subject", RecommendTopicActivity.class);
        //达人秀
        registerActivity("gameposts", GamePostsActivity.class);
        //达人点评
        registerActivity("expert_comment", ExpertCommentActivity.class);

        //游戏标签列表
        registerActivity("game_tag_list", GameTagActivity.class);
        //推荐历史
        registerActivity("recommend_history", RecommendHistoryActivity.class);
        //评测
        registerActivity("evaluate_comment", RatingActivity.class);

        //合作游戏圈
        registerActivity("chinesize_group_detail", CooperActivity.class);
        //帖子详情
        registerActivity("post_detail", ThreadDetailActivity.class);
        //游戏圈主页
        registerActivity("group_home", TeamIndexActivity.class);
        //发布帖子
        registerActivity("post_edit", ThreadEditActivity.class);
        //游戏圈信息
        registerActivity("group_info", TeamInfoActivity.class);
        //评论
        registerActivity("comment_edit", CommentEditActivity.class);
        //游戏圈成员
        registerActivity("group_member", TeamMemberActivity.class);
        //编辑游戏圈头像和名称
        registerActivity("group_info_edit", EditTeamNameAvatarActivity.class);
        //编辑游戏圈介绍
        registerActivity("group_intro_edit", EditTeamDescActivity.class);
        //游戏圈名字编辑
        registerActivityWithIntParam("group_name_edit", EditTeamNameActivity.class, "type", 1);
        //编辑管理员自定义职称
        registerActivityWithIntParam("admin_title_edit", EditTeamNameActivity.class, "type", 2);
        //编辑团长自定义职称
        registerActivityWithIntParam("owner_title_edit", EditTeamNameActivity.class, "type", 3);
        //搜索好友
        registerActivityWithIntParam("edit_search_user", InnerSearchActivity.class, "type", 2);
        //搜索游戏
        registerActivityWithIntParam("edit_search_game", InnerSearchActivity.class, "type", 1);

        //视频播放
        registerActivity("video_play", GameVideoActivity.class);

        //支持与贡献
        registerActivity("support_contribution", ThreadLifeBoardActivity.class);

        //选择多张图片
        registerActivity("picture_choose", ImageSelectActivity.class);

        //选择一个视频
        registerActivity("video_choose", VideoSelectActivity.class);

        //通用的图片浏览器
        registerActivityWithStringParam("picture_preview", ImagePagerActivity.class, "name", "picture_preview");

        //通用的评论入口
        registerActivity("common_comment", UniformCommentActivity.class);

        //新建游戏圈
        registerActivity("group_create", CreateTeamActivity.class);

        //游戏圈申请管理
        registerActivity("group_apply_manage", TeamAppliedActivity.class);

        //人主页及其他
        registerActivity("personal_homepage", OtherUserActivity.class);

        //我的关注
        registerActivityWithIntParam("my_follow", FollowActivity.class, "type", 1);

        //我的粉丝
        registerActivityWithIntParam("my_fans", FollowActivity.class, "type", 2);

        //我发布的
        registerActivity("my_publish", UserDeliverActivity.class);

        //登录页面
        registerActivity("login", LoginActivity.class);

        //手机号登录页面
        registerActivity("login_phone_captcha", LoginPhoneActivity.class);

        //邮箱登录页面
        registerActivity("login_email", LoginEmailActivity.class);

        //个人相册
        registerActivity("personal_album", AlbumActivity.class);

        //用户帖子
        registerActivity("personal_post", UserThreadsActivity.class);

        //用户评论
        registerActivity("personal_comment", UserCommentActivity.class);

        //个人资料编辑
        registerActivity("personal_info_edit", EditAvatarActivity.class);

        //昵称修改
        registerActivityWithIntParam("nickname_edit", EditNameActivity.class, "type", 0);

        //手机号修改
        registerActivityWithIntParam("phone_edit", EditNameActivity.class, "type", 1);

        //签名修改
        registerActivity("signature_edit", EditMyIntroActivity.class);

        //等级详情
        registerActivity("grade_detail", LevelDetailActivity.class);

        //切换账号
        registerActivity("account_switch", SwitchAccountActivity.class);

        //获取福利
        registerActivity("get_welfare", LevelDetailActivity.class);

        //我的钻石
        registerActivity("my_diamond", UserPaymentActivity.class);

        //商城
        registerActivity("store", MallActivity.class);

        //充值
        registerActivity("recharge", RechargeActivity.class);

        //钻石账单
        registerActivity("diamond_bill", PayBillActivity.class);

        //游戏币账单
        registerActivity("diamond_order", GameBillActivity.class);

        //商品详情
        registerActivity("product_detail", ProductDetailActivity.class);

        //人钱包
        registerActivity("my_coin", CreditManagerActivity.class);

        //订单确认
        registerActivity("order_confirm", OrderActivity.class);

        //购买记录
        registerActivity("store_order", BuyHistoryActivity.class);

        //钻石/积分账单/积分历史
        registerActivity("coin_bill", CreditHistoryActivity.class);

        //收货地址设置
        registerActivity("receive_info", EditAddrActivity.class);

        //游戏币用途说明
        registerActivity("coin_explaination", CreditExplainationActivity.class);

        //设置支付密码
        registerActivity("payment_code", SetPayPswdActivity.class);

        //礼物赠送
        registerActivity("present_choose_user", GameGiftActivity.class);

        //钻石账单详情页
        registerActivity("diamond_bill_detail", PaymentDetailActivity.class);

        //进行验证
        registerActivity("identity_verify", VerifyActivity.class);

        //进行手机验证
        registerActivity("identity_verify_captcha", VerifyPhoneActivity.class);

        //进行邮箱验证
        registerActivity("identity_verify_email", VerifyEmailActivity.class);

        //通知（私信、@）
        registerActivity("message_box", MyMessageActivity.class);

        //私信详情
        registerActivity("message_detail", P2PMessageActivity.class);

        //搜索
        registerActivity("search", SearchActivity.class);

        //小助手
        registerActivity("assist_tool", AppToolsActivity.class);

        //系统设置
        registerActivity("system_setting", SettingActivity.class);

        //二维码扫描
        registerActivity("qrcode_sacn", ScanActivity.class);

        //卸载管理
        registerActivity("uninstall_manage", PackageManagerActivity.class);

        //分享游戏大厅
        registerActivity("share_yoplay", AboutUsActivity.class);

        //联系游戏大厅
        registerActivity("contact_yoplay", InteractWithYoActivity.class);

        //加入游戏大厅
        registerActivity("join_yoplay", JoinUsActivity.class);

        //二维码扫码结果打开
        registerActivity("qrcode_result", ScanResultActivity.class);

        //升级弹框
        registerActivityWithIntParam("yoplay_update", PopupActivity.class, "type", 4);

        //打开网址
        registerActivity("inside_web", WebActivity.class);

        //开启页
        registerActivity("launch", WebActivity.class);

        //测试页面
        registerActivity("_test", TestActivity.class);

        //游戏分享
        registerActivity("game_share", ShareToFriendsActivity.class);

        //游戏日历（签到）
        registerActivity("almanac", ShareCalendarActivity.class);

        //打开App

        RouteHandler<RouteRequest> appLinkHandler = new RouteHandler<RouteRequest>() {
            @Override
            public boolean handle(Context context, int requestCode, RouteRequest request) {
                // UriRouter.openUri needs an Activity, so a null or non-Activity context reports
                // the link as unhandled by returning false.
                if (context == null || !(context instanceof Activity))
                    return false;
                return UriRouter.openUri((Activity) context, request.getCurrentUri().buildUrl(), null);
            }
        };
        // One handler instance serves both schemes, so market and ypw links are treated the same
        // way.
        Navigator.registerHandler("market://*", appLinkHandler);
        Navigator.registerHandler("ypw://*", appLinkHandler);

        //外部网页
        RouteHandler<RouteRequest> webHandler = new RouteHandler<RouteRequest>() {
            @Override
            public boolean handle(Context context, int requestCode, RouteRequest request) {
                // Query parameters are read as a typed map. Only a _web_outside entry whose type
                // is _b_ carries a Boolean that is used here.
                Map<String, RouteParam> params = RouteUtils.toParamMap(request.getCurrentUri());
                RouteParam param = params.get("_web_outside");

                // By default the host decides: portal.example or any subdomain opens inside the
                // app, and any other host opens outside. For example, a page on example.org goes
                // out through an ACTION_VIEW intent.
                boolean outsideWeb = !isPortalHost(request.getCurrentUri().getHost());
                // The explicit flag wins over the host check either way: true sends a portal page
                // outside, and false keeps a foreign page inside.
                if (param != null && "_b_".equals(param.type))
                    outsideWeb = (Boolean) param.value;
                // The flag is removed before the URL is rebuilt below, so the address that gets
                // opened is built without it.
                request.getCurrentUri().removeParam(param);

                if (outsideWeb) {
                    // Outside links go to whatever app handles ACTION_VIEW for the URL, not to
                    // WebActivity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getCurrentUri().buildUrl()));
                    context.startActivity(intent);
                } else {
                    // A request already marked as recursed is not handled again
                    if (isRecursive(request)) {
                        // A false return leaves the request unhandled by this handler, and no
                        // WebActivity is started.
                        return false;
                    }
                    // In-app pages open through WebActivity.startWeb, using the URL rebuilt after
                    // the flag removal above.
                    WebActivity.startWeb(context, request.getCurrentUri().buildUrl(), false);
                }
                // Both the outside branch and a first-pass in-app open count as handled.
                return true;
            }
        };
        // Registered for both schemes, so http and https links take the same path through this
        // handler.
        Navigator.registerHandler("http://*", webHandler);
        Navigator.registerHandler("https://*", webHandler);

        //////////////////////web老的链接方式///////////////////////////

        //游戏详情页
        Navigator.registerRedirect("https://portal.example/w/games/{_i_game_id}", UrlRoutes.activityLink("game").build());
        // Older web addresses of game pages redirect to the internal game link. Each pattern is
        // registered once per scheme because the scheme is part of the pattern string.
        Navigator.registerRedirect("http://portal.example/w/games/{_i_game_id}", UrlRoutes.activityLink("game").build());

        //游戏详情页
        Navigator.registerRedirect("https://portal.example/games/{_i_game_id}", UrlRoutes.activityLink("game").build());
        Navigator.registerRedirect("http://portal.example/games/{_i_game_id}", UrlRoutes.activityLink("game").build());

        //贴子详情页
        Navigator.registerRedirect("https://portal.example/evolution/pages/thread-m.html?pid={_i_thread_id}", UrlRoutes.activityLink("post_detail").build());
        // The thread id is in the pid query parameter, so these patterns include the query string
        // with the placeholder, for both the -m and the plain page names.
        Navigator.registerRedirect("http://portal.example/evolution/pages/thread-m.html?pid={_i_thread_id}", UrlRoutes.activityLink("post_detail").build());

        //贴子详情页
        Navigator.registerRedirect("https://portal.example/evolution/pages/thread.html?pid={_i_thread_id}", UrlRoutes.activityLink("post_detail").build());
        Navigator.registerRedirect("http://portal.example/evolution/pages/thread.html?pid={_i_thread_id}", UrlRoutes.activityLink("post_detail").build());

        //游戏圈首页
        Navigator.registerRedirect("https://portal.example/evolution/pages/square-m.html", UrlRoutes.activityLink("home").build());
        // The square page has no id, so its redirect lands on the home activity with nothing to
        // carry over.
        Navigator.registerRedirect("http://portal.example/evolution/pages/square-m.html", UrlRoutes.activityLink("home").build());

        //游戏下载
        Navigator.registerRedirect("https://download.example/dlresource", UrlRoutes.actionLink("third_party_download").build());
        // Download-page addresses become the third_party_download action, whose handler is
        // registered later in this same method.
        Navigator.registerRedirect("http://download.example/dlresource", UrlRoutes.actionLink("third_party_download").build());

        //通用Action
        registerAction("im_debugmode", new RouteHandler<RouteRequest>() {
            @Override
            public boolean handle(Context context, int requestCode, RouteRequest request) {
                // Only a Boolean-typed enabledebug changes the mode. A missing or differently
                // typed value leaves the mode alone, yet the action still returns true.
                Map<String, RouteParam> params = RouteUtils.toParamMap(request.getCurrentUri());
                RouteParam param = params.get("enabledebug");
                if (param != null && "_b_".equals(param.type)) {
                    ImManager.getInstance().setDebugMode((Boolean) param.value);
                }

                return true;
            }
        });

        registerAction("third_party_download", new RouteHandler<RouteRequest>() {
            @Override
            public boolean handle(Context context, int requestCode, RouteRequest request) {
                Map<String, RouteParam> params = RouteUtils.toParamMap(request.getCurrentUri());
                RouteParam uuidParam = params.get("uuid");
                // Without a uuid nothing is posted and the action returns false.
                if (uuidParam == null) {
                    return false;
                }
                RouteParam resultParam = params.get("result");
                RouteParam contentParam = params.get("content");

                // Counts as success unless result is present and equals the string "false". For
                // example, a missing result or a value of "0" both count as success.
                boolean downloadResult = resultParam == null || !"false".equals(resultParam.value);
                // content stays null when it is absent. A present value is cast to String, so the
                // link must supply it as text.
                String content = contentParam != null? (String)contentParam.value : null;

                // The outcome goes to RxBus subscribers of the third_party tag, as a
                // ThirdPartyResult holding the uuid, the success flag and the optional content.
                RxBus.get().post("third_party", new GameDownloadController.ThirdPartyResult((String)uuidParam.value, downloadResult, content));

                return true;
            }
        });
    }

    /**
     * Case-insensitive match on the portal host or any subdomain of it. "M.Portal.Example" and
     * "cdn.portal.example" match, but "myportal.example" does not, because the suffix test needs
     * the leading dot.
     */
    private static boolean isPortalHost(String host) {
        String portal = "portal.example";
        return host.equalsIgnoreCase(portal)
                || host.toLowerCase(java.util.Locale.ROOT).endsWith("." + portal);
    }

    /** The app's own web pages, on the portal or on the API server: only these get the device token and the page bridge. */
    public static boolean isAppPage(String url) {
        // A null URL, or one with no host, is never an app page. The API server's host is parsed
        // from AppContext's server address on every call, so only host names are compared.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (isPortalHost(host)
                || host.equalsIgnoreCase(Uri.parse(AppContext.getInstance().getServerHost()).getHost()));
    }

    /**
     * Reads _recursion as an Integer. Only a positive value counts, so an absent value or 0 lets
     * the web handler open the page.
     */
    private static boolean isRecursive(RouteRequest request) {
        Integer count = (Integer) request.getParam("_recursion");
        return count != null && count > 0;
    }

    /**
     * Registers two routes. The bare link for the path redirects to the same link plus the int
     * parameter, and that extended link opens the activity. old is built before the parameter is
     * added, so it stays the bare link. For game_hot, the game_hot link is sent to
     * GameListActivity with type 2.
     */
    private static void registerActivityWithIntParam(String path, Class activity, String key, int value) {
        UrlBuilder builder = UrlRoutes.activityLink(path);
        String old = builder.build();
        // destination differs from old only by the added parameter, for example the my_fans link
        // plus type 2.
        String destination = builder.addIntParam(key, value).build();
        Navigator.registerRedirect(old, destination);
        Navigator.registerActivity(destination, activity);
    }

    /**
     * The same pairing as the int variant, but with a string value. picture_preview uses it so
     * that ImagePagerActivity is reached with name set to picture_preview.
     */
    private static void registerActivityWithStringParam(String path, Class activity, String key, String value) {
        UrlBuilder builder = UrlRoutes.activityLink(path);
        String old = builder.build();
        String destination = builder.addParam(key, value).build();
        Navigator.registerRedirect(old, destination);
        Navigator.registerActivity(destination, activity);
    }

    /**
     * A direct route with no redirect: the bare link itself opens the activity and carries no
     * preset parameter.
     */
    private static void registerActivity(String path, Class activity) {
        Navigator.registerActivity(UrlRoutes.activityLink(path).build(), activity);
    }

    /**
     * Actions use the action authority, so they cannot collide with activity routes of the same
     * path.
     */
    private static void registerAction(String path, RouteHandler<RouteRequest> handler) {
        Navigator.registerHandler(UrlRoutes.actionLink(path).build(), handler);
    }

    /**
     * Returns a new builder on each call, so callers may add parameters without affecting other
     * links. Registration and callers build links the same way, so the links match.
     */
    public static UrlBuilder activityLink(String path) {
        return new UrlBuilder().setScheme("ypwv2").setAuthority("activity").addPathSegment(path);
    }

    /**
     * Same as activityLink but with authority action. The download redirect and registerAction
     * both rely on it producing identical links for the same path.
     */
    public static UrlBuilder actionLink(String path) {
        return new UrlBuilder().setScheme("ypwv2").setAuthority("action").addPathSegment(path);
    }
}
