/*
 * Defines the share targets shown to the user, each with a platform key, an icon drawable and a
 * label, plus three fixed orderings for pickers. QQ and QZONE share the key "qq", WEIXIN and
 * WEIXIN_TIMELINE share "weixin", YIXIN and YIXIN_TIMELINE share "yixin", and LINK has an empty
 * key. The key alone therefore cannot tell the two targets of one service apart.
 */
package com.netease.gamecenter.share;

import com.netease.gamecenter.R;

public enum SharePlatform {
  /**
   * Constants that reuse a key differ only in icon and label, so code that must tell them apart
   * has to compare the constant itself.
   */
  SINA_WEIBO("sina", R.drawable.btn_share_weibo, "新浪微博"), QQ("qq", R.drawable.btn_share_qq, "QQ好友"), QZONE(
      "qq", R.drawable.btn_share_qzone, "QQ空间"), WEIXIN("weixin", R.drawable.btn_share_wx, "微信好友"), WEIXIN_TIMELINE(
      "weixin", R.drawable.btn_share_wx_circle, "微信朋友圈"), YIXIN("yixin",
      R.drawable.btn_share_yx, "易信好友"), YIXIN_TIMELINE("yixin", R.drawable.btn_share_yx_circle,
      "易信朋友圈"), LINK("", R.drawable.btn_share_link, "复制链接");

  private String name;
  private int iconResId;
  private String iconText;

  SharePlatform(String name, int iconResId, String iconText) {
    this.name = name;
    this.iconResId = iconResId;
    this.iconText = iconText;
  }

  public String getPlatName() {
    return name;
  }

  public int getIconDrawableId() {
    return iconResId;
  }

  public String getIconText() {
    return iconText;
  }

  /**
   * The list order is the order a caller receives, which differs from declaration order: QQ comes
   * first and SINA_WEIBO third.
   */
  private static SharePlatform[] allPlatforms = {QQ, QZONE, SINA_WEIBO, WEIXIN, WEIXIN_TIMELINE,
      YIXIN, YIXIN_TIMELINE, LINK};

  private static SharePlatform[] noLinkPlatforms = {QQ, QZONE, SINA_WEIBO, WEIXIN, WEIXIN_TIMELINE,
      YIXIN, YIXIN_TIMELINE};

  private static SharePlatform[] noQZoneAndLinkPlatforms = {QQ, SINA_WEIBO, WEIXIN,
      WEIXIN_TIMELINE, YIXIN, YIXIN_TIMELINE};

  /**
   * Each list method returns the shared static array itself rather than a copy, so a caller that
   * writes into it changes what every later call returns.
   */
  public static SharePlatform[] compeleteList() {
    return allPlatforms;
  }

  public static SharePlatform[] noLinkList() {
    return noLinkPlatforms;
  }

  public static SharePlatform[] noQZoneAndLinkList() {
    return noQZoneAndLinkPlatforms;
  }

}
