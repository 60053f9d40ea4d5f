/*
 * Shows the app's QQ group, WeChat and Weibo accounts, lets the user copy the WeChat and Weibo
 * accounts or open the QQ group in the QQ app, and links to JoinUsActivity. All account values
 * come from ConfigCache. onCreate shows what is cached, and when the QQ group is missing it
 * fetches the "social_account" documents. It then maps each config_doc item's rank to a cache key
 * and redraws the labels once the keys are stored. The QQ button opens a chat from the cached
 * group key, while the WeChat and Weibo buttons copy text to the clipboard.
 */
package com.netease.gamecenter.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.ConfigCache;
import unnamed.DrawableUtils;
import unnamed.NotificationPopup;
import unnamed.RankedTextItem;

public class InteractWithYoActivity extends SecondaryBaseActivity {


    /**
     * Does nothing until social_qq_group_key is cached; loadSocialConfig stores that key from the
     * rank 8 item.
     */
    private View.OnClickListener qqCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ConfigCache.get("social_qq_group_key");
            if (!TextUtils.isEmpty(key)) {
                openQqChat(key);
            }
        }
    };
    /**
     * Shared by the WeChat and Weibo buttons. Copying happens only when the account for the
     * pressed button is cached.
     */
    private View.OnClickListener copyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String qq = ConfigCache.get("social_qq_group");
            String wechat = ConfigCache.get("social_wechat");
            String weibo = ConfigCache.get("social_weibo");
            // Picks the value for the clicked view and falls back to the QQ group for any other
            // view. An empty value ends the click with no copy and no popup.
            String pressed = v == wechatCopyButton ? wechat : (v == weiboCopyButton ? weibo : qq);
            if (!TextUtils.isEmpty(pressed)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // copy the account that belongs to the clicked button
                String text = "";
                if (v == qqCopyButton) {
                    text = qq;
                } else if (v == wechatCopyButton) {
                    text = wechat;
                } else if (v == weiboCopyButton) {
                    text = weibo;
                }
                clipboard.setText(text);
                NotificationPopup.showNotification(InteractWithYoActivity.this, "已复制到剪贴板");
            }
        }
    };
    private View.OnClickListener joinUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InteractWithYoActivity.this, JoinUsActivity.class);
            startActivity(intent);
        }
    };
    private TextView qqInfoText;
    private TextView qqCopyButton;
    private TextView wechatInfoText;
    private TextView wechatCopyButton;
    private TextView weiboInfoText;
    private TextView weiboCopyButton;
    private View joinUsButton;
    private ImageView backButton;

    @Override
    public String getScreenName() {
        return "contact_yoplay";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yo_interact);

        initAppBar(
                R.id.activity_yo_interact_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "和Yo仔互动", null
                , null, null, null);

        // appBarIcon is inherited from SecondaryBaseActivity, and back navigation is bound to it
        // here.
        backButton = appBarIcon;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        qqInfoText = (TextView) findViewById(R.id.setting_qq_info);
        qqCopyButton = (TextView) findViewById(R.id.setting_qq_copy);
        qqCopyButton.setOnClickListener(qqCopyListener);

        wechatInfoText = (TextView) findViewById(R.id.setting_wechat_info);
        wechatCopyButton = (TextView) findViewById(R.id.setting_wechat_copy);
        wechatCopyButton.setOnClickListener(copyListener);

        weiboInfoText = (TextView) findViewById(R.id.setting_weibo_info);
        weiboCopyButton = (TextView) findViewById(R.id.setting_weibo_copy);
        weiboCopyButton.setOnClickListener(copyListener);

        joinUsButton = findViewById(R.id.setting_join_us);
        joinUsButton.setOnClickListener(joinUsListener);

        // Only a missing QQ group starts the network fetch. refreshSocialInfo runs right away with
        // whatever is cached and runs again after the fetch stores new values.
        String qq = ConfigCache.get("social_qq_group");
        if (TextUtils.isEmpty(qq)) {
            loadSocialConfig("social_account");
        }
        refreshSocialInfo();
    }


    /**
     * Each label is a fixed prefix followed by the cached value, read again on every call.
     */
    private void refreshSocialInfo() {
        String qq = ConfigCache.get("social_qq_group");
        String wechat = ConfigCache.get("social_wechat");
        String weibo = ConfigCache.get("social_weibo");
        qqInfoText.setText("QQ群 " + qq);
        wechatInfoText.setText("微信公众号 " + wechat);
        weiboInfoText.setText("微博 " + weibo);
    }

    private void loadSocialConfig(String position) {
        Observable<ResponseList<RankedTextItem>> o = ApiService.getInstance().api.getDocumentsByPosition(position);
        if (o != null) {
            // The request runs on the io scheduler and results arrive on the main thread.
            // bindUntilEvent(DESTROY) ends the subscription at onDestroy, so no result is
            // delivered after that. Errors go to ActivityErrorHandler.
            o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseList<RankedTextItem>>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<ResponseList<RankedTextItem>>() {
                        @Override
                        public void call(ResponseList<RankedTextItem> rankedTextItemResponseList) {
                            handleList(rankedTextItemResponseList);
                        }

                        public void handleList(ResponseList<RankedTextItem> rankedTextItemResponseList) {
                            if (rankedTextItemResponseList != null && rankedTextItemResponseList.data != null) {
                                // Only items whose position is "config_doc" are used. Ranks 0 to 8
                                // map to fixed keys, ranks 4 to 6 store both title and content,
                                // and other ranks are skipped. For example, a rank 4 item with
                                // title "A" and content "B" stores recommend_game_title "A" and
                                // recommend_game_content "B". When two items share a rank, the
                                // later one's values win.
                                Map<String, String> m = new HashMap<>();
                                for (RankedTextItem r : rankedTextItemResponseList.data) {
                                    if ("config_doc".equals(r.position)) {
                                        if (r.rank == 0) {
                                            m.put("social_qq_group", r.content);
                                        } else if (r.rank == 1) {
                                            m.put("social_wechat", r.content);
                                        } else if (r.rank == 2) {
                                            m.put("social_weibo", r.content);
                                        } else if (r.rank == 3) {
                                            m.put("recommend_hint", r.content);
                                        } else if (r.rank == 4) {
                                            m.put("recommend_game_title", r.title);
                                            m.put("recommend_game_content", r.content);
                                        } else if (r.rank == 5) {
                                            m.put("recommend_subject_title", r.title);
                                            m.put("recommend_subject_content", r.content);
                                        } else if (r.rank == 6) {
                                            m.put("recommend_suggest_title", r.title);
                                            m.put("recommend_suggest_content", r.content);
                                        } else if (r.rank == 7) {
                                            m.put("invite_template", r.content);
                                        } else if (r.rank == 8) {
                                            m.put("social_qq_group_key", r.content);
                                        }
                                    }
                                }
                                // The whole map is written in one call, and the labels are then
                                // redrawn from the cache.
                                ConfigCache.putAll(m);
                                refreshSocialInfo();
                            }
                        }

                    }, new ActivityErrorHandler(this));
        }
    }

    public boolean openQqChat(String key) {
        final String SCHEMA = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
        Intent intent = new Intent();
        // The group key is appended to a fixed URI prefix, and the result becomes the intent's
        // data.
        intent.setData(Uri.parse(SCHEMA + key));
        // When no installed app handles the URI, startActivity throws. The exception is caught, an
        // error popup is shown and false is returned.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            NotificationPopup.showError(this, "未安装手Q或安装的版本不支持");
            return false;
        }
    }

}
