/*
 * Holds the app ids of the share platforms and says which platforms can be offered. Builder
 * collects the ids and build creates a new config. The shared instance from getInstance comes from
 * the private no-argument constructor, so all its ids are null.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.share.SharePlatform;

public class PlatformConfig {

    private static final PlatformConfig instance = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return instance;
    }

    public static class Builder {
        private String weixinAppId;
        private String yixinAppId;
        private String qqAppId;
        private String weiboAppId;

        public Builder setWeixinAppId(String weixinAppId) {
            this.weixinAppId = weixinAppId;
            return this;
        }

        public Builder setYixinAppId(String yixinAppId) {
            this.yixinAppId = yixinAppId;
            return this;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setWeiboAppId(String weiboAppId) {
            this.weiboAppId = weiboAppId;
            return this;
        }

        /**
         * Each build makes a separate config; it does not change the shared instance.
         */
        public PlatformConfig build() {
            return new PlatformConfig(weixinAppId, yixinAppId, qqAppId, weiboAppId);
        }
    }

    private String weixinAppId;
    private String yixinAppId;
    private String qqAppId;
    private String weiboAppId;

    private PlatformConfig() {

    }

    private PlatformConfig(String weixinAppId, String yixinAppId, String qqAppId, String weiboAppId) {
        this.weixinAppId = weixinAppId;
        this.yixinAppId = yixinAppId;
        this.qqAppId = qqAppId;
        this.weiboAppId = weiboAppId;
    }

    /**
     * Paired platforms share one id, so WEIXIN and WEIXIN_TIMELINE are both enabled by the single
     * weixin id. A null or empty id disables its platforms, LINK needs no id, and any other value
     * gives false. With the default instance only LINK returns true.
     */
    public boolean isPlatformConfigured(SharePlatform platform) {
        switch(platform) {
            case WEIXIN:
            case WEIXIN_TIMELINE:
                return !TextUtils.isEmpty(weixinAppId);

            case YIXIN:
            case YIXIN_TIMELINE:
                return !TextUtils.isEmpty(yixinAppId);

            case QQ:
            case QZONE:
                return !TextUtils.isEmpty(qqAppId);

            case SINA_WEIBO:
                return !TextUtils.isEmpty(weiboAppId);

            case LINK:
                return true;

            default:
                return false;
        }
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public String getYixinAppId() {
        return yixinAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWeiboAppId() {
        return weiboAppId;
    }
}
