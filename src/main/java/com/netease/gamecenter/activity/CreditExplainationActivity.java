/*
 * Loads the documents for the "credit_rules" position and shows each one's title and content as a
 * row in a ListView. In the same response handler, items whose position is "config_doc" are mapped
 * by rank to fixed keys and passed to ConfigCache.save before the list is refreshed. The adapter
 * reads the documents field directly, so it shows zero rows until a response with data arrives.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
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

/**
 * Yo币说明页
 */
public class CreditExplainationActivity extends SecondaryBaseActivity {
    private View backButton;
    private ListView listView;
    private DocumentAdapter adapter;
    /**
     * Null until the first usable response. It is then replaced by the whole response list,
     * including any config_doc items, which are shown as rows too.
     */
    private ArrayList<RankedTextItem> documents;

    @Override
    public String getScreenName() {
        return "coin_explaination";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_explaination);

        // init bar
        initAppBar(R.id.activity_credit_explaination_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "Yo币说明", null, null, null, null);
        backButton = appBarIcon;
        // The listener compares the clicked view with backButton, so only the app bar icon
        // triggers back navigation.
        backButton.setOnClickListener(backClickListener);

        // init list view
        listView = (ListView) findViewById(R.id.activity_credit_explaination_listview);
        adapter = new DocumentAdapter();
        listView.setAdapter(adapter);

        loadDocuments("credit_rules");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadDocuments(String position) {
        Observable<ResponseList<RankedTextItem>> op = ApiService.getInstance().api.getDocumentsByPosition(position);
        // A null observable from the API skips the request entirely, leaving the list empty.
        if(op != null) {
            op.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<RankedTextItem>>() {
                        @Override
                        public void call(ResponseList<RankedTextItem> docItemListResponseList) {
                            handleDocuments(docItemListResponseList);
                        }

                        // 处理已经下载好的数据
                        public void handleDocuments(ResponseList<RankedTextItem> data) {
                            // A null response or null data list changes nothing: no config is
                            // saved and the list keeps its rows.
                            if (data != null && data.data != null) {
                                // config documents are keyed by their rank
                                Map<String, String> docs = new HashMap<>();
                                for (RankedTextItem item : data.data) {
                                    // Only config_doc items feed the cache, and ranks outside 0 to
                                    // 8 are ignored. Ranks 4, 5 and 6 store both title and
                                    // content; e.g. a rank-5 item puts its title under
                                    // recommend_subject_title and its content under
                                    // recommend_subject_content. If two items share a rank, the
                                    // later one overwrites the earlier in the map.
                                    if ("config_doc".equals(item.position)) {
                                        if (item.rank == 0) {
                                            docs.put("social_qq_group", item.content);
                                        } else if (item.rank == 1) {
                                            docs.put("social_wechat", item.content);
                                        } else if (item.rank == 2) {
                                            docs.put("social_weibo", item.content);
                                        } else if (item.rank == 3) {
                                            docs.put("recommend_hint", item.content);
                                        } else if (item.rank == 4) {
                                            docs.put("recommend_game_title", item.title);
                                            docs.put("recommend_game_content", item.content);
                                        } else if (item.rank == 5) {
                                            docs.put("recommend_subject_title", item.title);
                                            docs.put("recommend_subject_content", item.content);
                                        } else if (item.rank == 6) {
                                            docs.put("recommend_suggest_title", item.title);
                                            docs.put("recommend_suggest_content", item.content);
                                        } else if (item.rank == 7) {
                                            docs.put("invite_template", item.content);
                                        }else if (item.rank == 8) {
                                            docs.put("social_qq_group_key", item.content);
                                        }
                                    }
                                }

                                // Saved even when no config_doc item is present, in which case the
                                // map is empty.
                                ConfigCache.save(docs);

                                // The cast requires the response's list to be an ArrayList.
                                documents = (ArrayList<RankedTextItem>) data.data;
                                if (adapter != null) {
                                    // Makes the ListView call getCount again, which now reads the
                                    // new list's size.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new ActivityErrorHandler(this));
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackPressed();
            }
        }
    };

    /**
     * Caches a row's two TextViews in the row's tag so findViewById runs only when a row is
     * inflated, not on each reuse.
     */
    class DocumentHolder {
        public TextView titleView;
        public TextView contentView;
    }

    class DocumentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero while documents is null, so getView is never asked for a row before data
            // exists.
            return documents == null ? 0 : documents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DocumentHolder holder;
            // A null convertView means there is no row to reuse; a reused row already carries its
            // holder as its tag.
            if (convertView == null) {
                convertView = View.inflate(CreditExplainationActivity.this, R.layout.item_credit_explaination, null);
                holder = new DocumentHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_credit_explaination_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_credit_explaination_content);
                convertView.setTag(holder);
            } else {
                holder = (DocumentHolder) convertView.getTag();
            }

            RankedTextItem item = documents.get(position);
            // A null entry leaves a reused row showing whatever texts it held before.
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.contentView.setText(item.content);
            }
            return convertView;
        }
    }

}
