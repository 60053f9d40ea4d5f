/*
 * Shows the recruiting text stored under the "recruit" document position. onCreate sets up the app
 * bar, makes links in the content text respond to taps and starts loadContent. loadContent fetches
 * the documents on an io thread and stores any config_doc items in ConfigCache, using the same
 * rank mapping as InteractWithYoActivity. It then renders the first item's content as HTML along
 * with its title.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.ConfigCache;
import unnamed.DrawableUtils;
import unnamed.RankedTextItem;

public class JoinUsActivity extends SecondaryBaseActivity {

    private TextView contentText;
    private TextView titleText;
    @Override
    public String getScreenName() {
        return "join_yoplay";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_us);

        initAppBar(
                R.id.activity_setting_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "加入我们", null
                , null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentText = (TextView) findViewById(R.id.join_us_text);
        contentText.setTypeface(AppContext.getInstance().defaultFont);
        // LinkMovementMethod makes links inside the HTML that loadContent sets respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText = (TextView) findViewById(R.id.join_us_title);
        loadContent("recruit");
    }


    private void loadContent(String position) {
        Observable<ResponseList<RankedTextItem>> o = ApiService.getInstance().api.getDocumentsByPosition(position);
        if (o != null) {
            // The request runs on io and the result is handled on the main thread; errors go to
            // ActivityErrorHandler.
            o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<RankedTextItem>>() {
                        @Override
                        public void call(ResponseList<RankedTextItem> rankedTextItemResponseList) {
                            handleList(rankedTextItemResponseList);
                        }

                        public void handleList(ResponseList<RankedTextItem> rankedTextItemResponseList) {
                            // A null response or a null list leaves both the screen and the cache
                            // untouched.
                            if (rankedTextItemResponseList == null || rankedTextItemResponseList.data == null) {
                                return;
                            }
                            // Uses the same mapping as loadSocialConfig in InteractWithYoActivity:
                            // only config_doc items count, ranks 0 to 8 go to fixed keys, other
                            // ranks are skipped, and a later duplicate rank overwrites an earlier
                            // one.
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
                            // Runs even when nothing matched, writing an empty map.
                            ConfigCache.putAll(m);
                            // The first item is shown whatever its position, and an empty list
                            // leaves the views as laid out. Its content is parsed as HTML into a
                            // spannable buffer. Its title is shown when non-empty; otherwise the
                            // title view is set to GONE.
                            if (rankedTextItemResponseList.data.size() > 0) {
                                RankedTextItem r = rankedTextItemResponseList.data.get(0);
                                contentText.setText(Html.fromHtml(r.content), TextView.BufferType.SPANNABLE);
                                if (!TextUtils.isEmpty(r.title)) {
                                    titleText.setText(r.title);
                                    titleText.setVisibility(View.VISIBLE);
                                } else {
                                    titleText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new ActivityErrorHandler(this));
        }
    }
}
