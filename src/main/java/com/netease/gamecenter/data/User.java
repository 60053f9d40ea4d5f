/*
 * Models a user profile that Jackson reads from and writes to JSON. Each field binds to the key
 * named in its @JsonProperty, unknown keys are dropped on read, and null fields are left out on
 * write. The account predicates build on one another: isValidAccount checks the id,
 * isFormalAccount adds a non-empty bindAccount, and the login-type checks add a loginType match.
 * getAccount and getAccountWithPrefix use these predicates to choose between the raw bindAccount
 * and a nickname cached in ConfigCache under the bindAccount key.
 */
package com.netease.gamecenter.data;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import unnamed.ConfigCache;
import unnamed.PayState;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User extends UserBase {
    /**
     * Codes for userType, which stays at USER_TYPE_DEFAULT (0) when the JSON has no user_type key.
     */
    public static final int USER_TYPE_DEFAULT = 0;
    public static final int USER_TYPE_ADMIN = 1;
    public static final int USER_TYPE_SPECIAL = 2;
    public static final int USER_TYPE_VERIFIED = 3;
    public static final int USER_TYPE_COMMENTTATOR = 4;
    public static final int USER_TYPE_MEIZI = 5;
    public static final int USER_TYPE_TESTOR = 6;
    public static final int IDENTITY_TYPE_COMMON = 0;
    /**
     * Codes compared against loginType by the is...Account predicates. LOGIN_TYPE_GUEST is not
     * among them: guest status comes only from an empty bindAccount.
     */
    public static final int LOGIN_TYPE_GUEST = 0;
    public static final int LOGIN_TYPE_PHONE = 7;
    public static final int LOGIN_TYPE_EMAIL = 1;
    public static final int LOGIN_TYPE_WEIXIN = 16;
    public static final int LOGIN_TYPE_QQ = 11;
    public static final int LOGIN_TYPE_WEIBO = 13;

    /**
     * User is Serializable through UserBase, so changing this value makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = -3641767586606619225L;
    /**
     * The JSON key "background" binds to the field backgroud, so renaming the field is safe only
     * if the annotation keeps this key.
     */
    @JsonProperty("background")
    public String backgroud;
    @JsonProperty("avatar")
    public String avatar;
    /**
     * Null or empty means a guest once the id is valid, and getAccount also uses this value as the
     * ConfigCache key.
     */
    @JsonProperty("bind_username")
    public String bindAccount;
    @JsonProperty("cellphone")
    public String cellphone;
    @JsonProperty("telephone")
    public String phone;
    @JsonProperty("recipient")
    public String recipient;
    @JsonProperty("address")
    public String address;
    /**
     * Stays -1 when the key is absent, which keeps it distinct from any value the server sends as
     * 0.
     */
    @JsonProperty("gender")
    public int gender = -1;
    @JsonProperty("total_credits")
    public int cumulateCredits;
    @JsonProperty("credits")
    public int credits;
    @JsonProperty("wealth")
    public int wealth;
    @JsonProperty("level")
    public int level = 0;
    @JsonProperty("next_level_days")
    public int dayToUpgrade = 0;
    @JsonProperty("user_type")
    public int userType = USER_TYPE_DEFAULT;
    @JsonProperty("identity_type")
    public int identityType = IDENTITY_TYPE_COMMON;
    @JsonProperty("recommend_point")
    public int recommendPoint = 0;
    @JsonProperty("recent_like")
    public int recentLike = 0;
    @JsonProperty("total_like")
    public int totalLike = 0;
    @JsonProperty("notify_type")
    public int notifyType = 0;
    @JsonProperty("can_invited")
    public boolean canBeInvited = false;
    // 小米推送的regId
    @JsonProperty("mpush_regid")
    public String miPushRegId = null;
    @JsonProperty("comment_count")
    public int commentCount = 0;
    //经验值
    @JsonProperty("experience_points")
    public int exp = 0;
    @JsonProperty("reputation")
    public int reputation = 0;
    @JsonProperty("download_num")
    public int download_num = 0;
    @JsonProperty("follow_count")
    public int followCount = 0;
    @JsonProperty("fan_count")
    public int fanCount = 0;
    @JsonProperty("is_friend")
    public boolean isFriend = false;
    @JsonProperty("is_followed")
    public boolean isFollow = false;
    @JsonProperty("collect_num")
    public int favouriteCount = 0;
    @JsonProperty("post_count")
    public int postCount = 0;
    /**
     * Bound to has_pay_pswd and false when the key is absent.
     */
    @JsonProperty("has_pay_pswd")
    public boolean HaspayPswd = false;
    /**
     * Ignored by Jackson on both read and write, and clone does not copy it, so it must be set in
     * code after parsing.
     */
    @JsonIgnore
    public PayState payState;
    
    @JsonProperty("title")
    public String title; // 认证信息
    @JsonProperty("intro")
    public String intro; // 个人简介

    // invite
    @JsonProperty("invite_code")
    public String inviteCode;
    @JsonProperty("inviter")
    public String inviter;
    @JsonProperty("invite_rewards")
    public int inviteRewards;

    /**
     * canEnterInviteCode allows entering a code only while this is null or empty.
     */
    @JsonProperty("inviter_code")
    public String inviteCodeInviter;

    // IM
    @JsonProperty("accid")
    public String imAccid;  // IM 用户id
    @JsonProperty("im_token")
    public String imToken;  // IM token
    @JsonProperty("login_type")
    public int loginType;  // 登录类型

    /**
     * Null when the key is absent, and then omitted again on write because of NON_NULL.
     */
    @JsonProperty("album")
    public List<ImageFile> albums; // 相册列表

    /**
     * Builds a new User but copies only id, backgroud, avatar, nickname, cellphone, phone,
     * recipient, address, notifyType, miPushRegId, loginType, gender, intro and identityType.
     * Every other field keeps its default. Because bindAccount is not copied, a copy of a formal
     * user with id 5 reports isFormalAccount false and isGuestAccount true.
     */
    @Override
    public User clone() {
        User user = new User();
        user.id = id;
        user.backgroud = backgroud;
        user.avatar = avatar;
        user.nickname = nickname;
        user.cellphone = cellphone;
        user.phone = phone;
        user.recipient = recipient;
        user.address = address;
        user.notifyType = notifyType;
        user.miPushRegId = miPushRegId;
        user.loginType = loginType;
        user.gender = gender;
        user.intro = intro;
        user.identityType = identityType;
        return user;
    }

    /**
     * Both conditions must hold. For example, a null inviteCodeInviter with canBeInvited true
     * gives true, while any non-empty inviter code gives false.
     */
    public boolean canEnterInviteCode() {
        return TextUtils.isEmpty(inviteCodeInviter) && canBeInvited;
    }

    //计算总登录天数
    public int getTotalLoginDays() {
        // Uses integer division of the exp value, so exp 25 gives 2 days and exp 9 gives 0.
        return exp / 10;
    }

    /**
     * 展示用，第三方登录的时候，显示昵称，否则显示真实账号
     */
    public String getAccount() {
        // For third-party accounts the value is looked up in ConfigCache under bindAccount. When
        // the lookup yields null, the current nickname is stored under that key and returned.
        if (isThirdPartAccount()) {
            String account = ConfigCache.get(bindAccount);
            if (account == null) {
                ConfigCache.put(bindAccount, nickname);
                account = nickname;
            }
            return account;
        } else {
            // Phone, email, guest and invalid accounts all return bindAccount unchanged, which may
            // be null or empty.
            return bindAccount;
        }
    }

    /**
     * 展示用，第三方登录的时候，显示带登录方式前缀的昵称，否则显示真实账号
     */
    public String getAccountWithPrefix() {
        // Only third-party accounts get a platform label in front of the getAccount value. Every
        // other account falls through to bindAccount.
        if (isThirdPartAccount()) {
            String account = getAccount();
            if (isWeixinAccount()) {
                return "微信: " + account;
            } else if (isWeiboAccount()) {
                return "微博: " + account;
            } else if (isQQAccount()) {
                return ("QQ: " + account);
            } else {
                return "未知: " + account;
            }
        } else {
            return bindAccount;
        }
    }

    /**
     * 全部为真实值的account
     */
    public String getTrueAccount() {
        return bindAccount;
    }

    /**
     * 是否是有效的用户账号
     */
    public boolean isValidAccount() {
        // The id keeps UserBase.UNKNOWN_ID (-1) until a real id is parsed or assigned.
        return id != -1;
    }

    /**
     * 是否是游客账号
     */
    public boolean isGuestAccount() {
        // TextUtils.isEmpty treats null and "" alike. For a valid id, exactly one of
        // isGuestAccount and isFormalAccount is true.
        return isValidAccount() && TextUtils.isEmpty(bindAccount);
    }

    /**
     * 是否是正式账号
     */
    public boolean isFormalAccount() {
        return isValidAccount() && !TextUtils.isEmpty(bindAccount);
    }

    /**
     * 是否是手机账号
     */
    public boolean isPhoneAccount() {
        // For example, a non-empty bindAccount with loginType 7 is a phone account, but the same
        // loginType with an empty bindAccount is not.
        return isFormalAccount() && loginType == LOGIN_TYPE_PHONE;
    }

    /**
     * 是否是邮箱账号
     */
    public boolean isEmailAccount() {
        return isFormalAccount() && loginType == LOGIN_TYPE_EMAIL;
    }

    /**
     * 是否是通过第三方登陆的账号
     */
    public boolean isThirdPartAccount() {
        // True only for a formal account whose loginType is 16, 11 or 13. Phone (7) and email (1)
        // accounts are excluded.
        return isFormalAccount() && (isWeixinAccount() || isQQAccount() || isWeiboAccount());
    }

    /**
     * 是否是微信登陆的账号
     */
    public boolean isWeixinAccount() {
        return isFormalAccount() && loginType == LOGIN_TYPE_WEIXIN;
    }

    /**
     * 是否是QQ登陆的账号
     */
    public boolean isQQAccount() {
        return isFormalAccount() && loginType == LOGIN_TYPE_QQ;
    }

    /**
     * 是否是微博登陆的账号
     */
    public boolean isWeiboAccount() {
        return isFormalAccount() && loginType == LOGIN_TYPE_WEIBO;
    }
}
