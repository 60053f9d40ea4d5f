/*
 * Builds two fixed lookup tables keyed by page or module identifier and uses them to create
 * TraceZone objects. One table maps each key to a Chinese display title; the other maps a few keys
 * to a shared short name. Both tables are filled once, by static initializers that run in textual
 * order when the class is first loaded, and are only read afterwards. createTraceZone looks the
 * given key up in both tables and passes the key, the parent zone and whatever values it found to
 * TraceZone.create.
 */
package unnamed;

import com.netease.ypw.android.business.trace.TraceZone;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so callers use it through the class and never need an instance; every
 * table lookup hits the same shared maps.
 */
public class PageTraceZones {

    //region 维护页面信息和短名

    private static final Map<String, String> pageTitles = new HashMap<>(200);

    static {
        //<editor-fold desc="title">
        pageTitles.put("home", "主页");
        // The initial capacity of 200 becomes a 256-slot table with a resize threshold of 192
        // under the default load factor of 0.75. The 182 titles added across this block therefore
        // fit without rehashing; growing the list past 192 entries would trigger a resize during
        // class loading.
        pageTitles.put("first_page", "首页");
        pageTitles.put("game_recommend", "游戏推荐页");
        pageTitles.put("game_library", "游戏库");
        pageTitles.put("module_reorder", "模块调整页");
        pageTitles.put("game_reserve", "预约游戏页");
        pageTitles.put("game_test", "内测游戏页");
        pageTitles.put("game_new", "最新入库页");
        pageTitles.put("game_guess", "猜你喜欢页");
        pageTitles.put("game_subject", "专题列表页");
        pageTitles.put("game_hot", "近期热门页");
        pageTitles.put("game_independent", "独立游戏页");
        pageTitles.put("game_boutique", "大厂精品页");
        pageTitles.put("game_vr", "VR游戏页");
        pageTitles.put("game_chinesize", "汉化游戏页");
        pageTitles.put("game_critic", "评论家列表页");
        pageTitles.put("game_paid", "付费游戏页");
        pageTitles.put("subject_detail", "专题详情页");
        pageTitles.put("game_classification", "分类页");
        pageTitles.put("game_filter1", "分类内容筛选");
        pageTitles.put("game_filter2", "分类其它筛选");
        // Lookups are exact, case-sensitive key matches with no prefix logic. "game" and
        // "game_detail" are unrelated entries, and a key missing from this list gets no title.
        pageTitles.put("game", "游戏详情主页");
        pageTitles.put("game_detail", "游戏详情页");
        pageTitles.put("game_comment", "游戏评论页");
        pageTitles.put("developer_game", "开发者作品页");
        pageTitles.put("download_manage", "下载管理页");
        pageTitles.put("update_manage", "更新管理页");
        pageTitles.put("mygame", "我的游戏");
        pageTitles.put("mygame_played", "已玩游戏列表页");
        pageTitles.put("mygame_collect", "收藏游戏列表页");
        pageTitles.put("mygame_reserve", "预约游戏列表页");
        pageTitles.put("user_suggestion", "推荐与建议页");
        pageTitles.put("user_recommend_game", "用户推荐游戏页");
        pageTitles.put("user_recommend_subject", "用户推荐专题页");
        pageTitles.put("recommend_game_history", "推荐游戏记录");
        pageTitles.put("recommend_subject_history", "专题推荐记录");
        pageTitles.put("gameposts", "游戏挂靠帖列表页");
        pageTitles.put("expert_comment", "先锋测评详情页");
        pageTitles.put("game_tag_list", "标签游戏列表页");
        pageTitles.put("recommend_history", "推荐历史记录");
        pageTitles.put("evaluate_comment", "评价页面");
        pageTitles.put("chinesize_group_detail", "汉化组详情页");
        pageTitles.put("game_share", "游戏分享页");
        pageTitles.put("almanac", "黄历分享页");
        pageTitles.put("game_recommend_history", "往期游戏");
        pageTitles.put("post_flow", "关注流");
        pageTitles.put("post_hot", "热门贴");
        pageTitles.put("discover", "发现页");
        pageTitles.put("my_group", "我的小组");
        pageTitles.put("hot_group", "热门小组");
        pageTitles.put("new_group", "最新小组");
        pageTitles.put("post_detail", "帖子详情页");
        pageTitles.put("post_collect", "帖子收藏");
        pageTitles.put("group_home", "小组首页");
        pageTitles.put("post_edit", "发帖编辑页");
        pageTitles.put("comment_detail", "评论详情页");
        pageTitles.put("group_info", "小组信息页");
        pageTitles.put("group_name_edit", "小组名称修改页");
        pageTitles.put("comment_edit", "评论编辑页");
        pageTitles.put("group_member", "小组成员页");
        pageTitles.put("group_info_edit", "小组信息编辑页");
        pageTitles.put("group_intro_edit", "小组简介编辑页");
        pageTitles.put("admin_title_edit", "管理员称号编辑页");
        pageTitles.put("owner_title_edit", "组长称号编辑页");
        pageTitles.put("edit_search_user", "关联用户搜索页");
        pageTitles.put("edit_search_game", "关联游戏搜索页");
        pageTitles.put("video_play", "视频播放页");
        pageTitles.put("support_contribution", "支持贡献榜");
        pageTitles.put("picture_choose", "选择图片页");
        pageTitles.put("video_choose", "视频选择页");
        pageTitles.put("picture_preview", "图片预览页");
        pageTitles.put("common_comment", "通用评论页");
        pageTitles.put("group_create", "创建小组页");
        // Each numbered variant is a key of its own. Code that builds keys by appending a step
        // number only finds a title for the steps listed here.
        pageTitles.put("group_create1", "创建小组页1");
        pageTitles.put("group_create2", "创建小组页2");
        pageTitles.put("group_apply_manage", "成员申请处理页");
        pageTitles.put("recommend", "推荐页");
        pageTitles.put("post_type_choose", "选择帖子类型");
        pageTitles.put("label_edit", "标签编辑页");
        pageTitles.put("label_choose", "标签选择页");
        pageTitles.put("found_tag_fragment", "发现页标签帖子分组");
        pageTitles.put("my_home", "我的");
        pageTitles.put("personal_homepage", "个人主页");
        pageTitles.put("my_follow", "关注列表页");
        pageTitles.put("my_fans", "粉丝列表页");
        pageTitles.put("my_publish", "我的发表");
        pageTitles.put("my_comment", "已发表评论");
        pageTitles.put("my_post", "已发表帖子");
        pageTitles.put("login", "登录");
        pageTitles.put("login_phone_captcha", "登录-手机验证码");
        pageTitles.put("login_phone", "登录-手机");
        pageTitles.put("login_email", "登录-邮箱");
        pageTitles.put("personal_album", "相册页面");
        pageTitles.put("personal_post", "个人帖子列表");
        pageTitles.put("personal_comment", "个人评论列表");
        pageTitles.put("personal_info_edit", "个人信息编辑页");
        pageTitles.put("register", "注册页面");
        pageTitles.put("nickname_edit", "昵称编辑");
        pageTitles.put("signature_edit", "签名编辑");
        pageTitles.put("portrait_edit", "头像更换");
        pageTitles.put("cover_edit", "封面更换");
        pageTitles.put("gender_edit", "性别更换");
        pageTitles.put("grade_detail", "等级详情页");
        pageTitles.put("phone_edit", "手机编辑页");
        pageTitles.put("account_switch", "切换账号页");
        pageTitles.put("identity_explanation", "特殊身份说明页");
        pageTitles.put("get_welfare", "福利领取");
        pageTitles.put("my_diamond", "我的Yo钻");
        pageTitles.put("store", "商城");
        pageTitles.put("recharge", "Yo钻充值");
        pageTitles.put("diamond_bill", "Yo钻交易记录");
        pageTitles.put("diamond_order", "Yo钻订单记录");
        pageTitles.put("product_detail", "商品详情");
        pageTitles.put("my_coin", "我的Yo币");
        pageTitles.put("order_confirm", "订单确认页");
        pageTitles.put("store_order", "商城订单");
        pageTitles.put("coin_bill", "Yo币交易记录");
        pageTitles.put("receive_info", "收货信息");
        pageTitles.put("coin_explaination", "Yo币说明");
        pageTitles.put("payment_code", "支付密码设置");
        pageTitles.put("present_choose_user", "赠送用户页");
        pageTitles.put("diamond_bill_detail", "Yo钻交易详情");
        pageTitles.put("identity_verify", "身份验证-手机");
        pageTitles.put("identity_verify_captcha", "身份验证-手机验证");
        pageTitles.put("identity_verify_email", "身份验证-邮箱");
        pageTitles.put("message_box", "收件箱");
        pageTitles.put("system_message", "系统通知页");
        pageTitles.put("comment_message", "评论提示页");
        pageTitles.put("support_message", "支持提示页");
        pageTitles.put("message_detail", "消息详情页");
        pageTitles.put("role_name_binding", "昵称绑定");
        pageTitles.put("binding_query_result", "查询结果");
        pageTitles.put("edit_game_card", "编辑游戏名片");
        pageTitles.put("search", "搜索页");
        pageTitles.put("assist_tool", "辅助工具");
        pageTitles.put("system_setting", "设置页");
        pageTitles.put("game_search", "游戏搜索结果页");
        pageTitles.put("group_search", "小组搜索结果页");
        pageTitles.put("user_search", "用户搜索结果页");
        pageTitles.put("qrcode_sacn", "二维码扫码页");
        pageTitles.put("uninstall_manage", "卸载管理");
        pageTitles.put("share_yoplay", "分享游品位");
        pageTitles.put("contact_yoplay", "Yo仔互动");
        pageTitles.put("network_test", "网络信息查询");
        pageTitles.put("join_yoplay", "加入我们");
        pageTitles.put("invite_friend", "邀请好友页");
        pageTitles.put("qrcode_result", "二维码扫描结果页");
        pageTitles.put("yoplay_update", "自更新提醒");
        pageTitles.put("inside_web", "内置web页");
        pageTitles.put("launch", "启动页");
        pageTitles.put("_test", "内部debug测试页");

        //模块及banner
        pageTitles.put("region_home_ad", "游戏广告");
        // Module and banner keys share the same map as page keys. One namespace covers both, so a
        // module key must not reuse a page key, or it would silently take that title.
        pageTitles.put("region_recomend_user", "关注流推荐用户");
        pageTitles.put("region_recomend_group", "关注流推荐小组");
        pageTitles.put("banner_hot", "热门banner");
        pageTitles.put("banner_game", "游戏banner");
        pageTitles.put("banner_store", "商城banner");
        pageTitles.put("region_search_guess", "搜索页猜你喜欢");
        pageTitles.put("region_game_reserve", "预约游戏模块");
        pageTitles.put("region_game_test", "内测游戏模块");
        pageTitles.put("region_game_new", "最新游戏模块");
        pageTitles.put("region_game_guess", "游戏猜你喜欢");
        pageTitles.put("region_subject_new", "最新专题模块");
        pageTitles.put("region_game_subject", "专题模块");
        pageTitles.put("region_game_hot", "近期热门模块");
        pageTitles.put("region_division", "专区模块");
        pageTitles.put("region_game_critic", "评论家模块");
        pageTitles.put("region_game_paid", "付费模块");
        pageTitles.put("region_interested_group", "感兴趣小组");
        pageTitles.put("region_post_gamecard", "帖子游戏卡片");
        pageTitles.put("region_related_post", "帖子相关帖");
        pageTitles.put("region_game_post", "游戏相关帖");
        pageTitles.put("region_developer_game", "开发者作品模块");
        pageTitles.put("region_game_related", "相关游戏模块");
        pageTitles.put("region_game_comment", "游戏评论模块");
        pageTitles.put("region_update_all", "全部更新");
        pageTitles.put("region_related_subject", "相关专题模块");
        pageTitles.put("region_today_game", "今日游戏");
        pageTitles.put("banner_vice", "广场副banner");
        pageTitles.put("banner_discover", "发现页banner");
        //</editor-fold>
        placeholder = null;

        // These two are ordinary entries in the same map, added after the blank final placeholder
        // is given its only value, null. HashMap.put replaces an existing mapping, so repeating a
        // key anywhere in this block keeps only the last title written.
        pageTitles.put("back", "返回");
        pageTitles.put("wifishare", "快传");
    }

    /**
     * A requested capacity of 20 gives a 32-slot table with a threshold of 24, well above the six
     * entries added below. This field initializer runs after the title block, so the two maps are
     * built one after the other during class initialisation.
     */
    private static final Map<String, String> shortNames = new HashMap<>(20);

    static {
        //<editor-fold desc="shortName">
        shortNames.put("banner_game", "banner");

        // The mapping is many-to-one: all four banner keys collapse to "banner". A short name
        // therefore cannot be turned back into the key that produced it, and the full key is still
        // passed alongside it.
        shortNames.put("banner_hot", "banner");

        shortNames.put("banner_store", "banner");

        shortNames.put("banner_vice", "banner");

        // The game and search "guess" modules share the short name "region_guess". Keys absent
        // from this map, such as "home", produce a null short name.
        shortNames.put("region_game_guess", "region_guess");

        shortNames.put("region_search_guess", "region_guess");
        //</editor-fold>
    }
    //endregion

    public static final String placeholder;

    // 按页面名生成埋点区域，名称为 null 时返回 null
    public static TraceZone createTraceZone(String zone,TraceZone traceZone){
        // HashMap accepts a null key, so the lookups below would not throw on null. The early
        // return is what makes the method yield null instead of calling TraceZone.create with a
        // null zone name.
        if(zone == null){
            return null;
        }
        // A key absent from the table yields a null title, and creation still goes ahead. For
        // example, an unknown key such as "foo" reaches TraceZone.create with both the short name
        // and the title null.
        String pageTitle = pageTitles.get(zone);
        // For example, zone "banner_hot" with parent p becomes TraceZone.create("banner_hot", p,
        // "banner", "热门banner"). Zone "home" becomes TraceZone.create("home", p, null, "主页"),
        // because it has a title but no short name.
        return TraceZone.create(zone, traceZone, shortNames.get(zone), pageTitle);
    }

}
