/*
 * Shows a paged, pull-to-refresh list of topic banners fetched from the API by offset, and tapping
 * a banner opens CooperActivity for that topic. onRefresh resets the offset to 0, and onLoadMore
 * reuses the offset saved from the last response. Both go through loadTopics, and appendTopics
 * merges each result into topics, skipping ids already held in topicIds. The adapter is handed the
 * activity's own list and draws each row as a single 160 dp banner image.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DefaultDrawables;
import unnamed.ImageUtils;
import unnamed.FrescoImageLoader;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;

public class SpecialTopicListActivity extends SecondaryBaseActivity implements XListView.XListViewListener {

    @Override
    public String getScreenName() {
        return "game_chinesize";
    }

    private XListView listView;
    private TopicAdapter adapter;
    /**
     * topics keeps display order, and topicIds holds the same ids for duplicate checks. The two
     * are always cleared together. offset is the paging position sent with the next request and is
     * 0 for a refresh.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private HashSet<Integer> topicIds = new HashSet<Integer>();
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic_list);


        // The app bar gets a tinted back icon and a fixed title, and the click listener below
        // makes that icon act as back.
        initAppBar(R.id.activity_special_topic_list_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "汉化屋",
                null,null,
                null, null);



        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialTopicListActivity.this.onBackPressed();
            }
        });

        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);

        listView.startRefresh();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        loadTopics();
    }

    /**
     * Requests one page on an IO thread and handles the result on the main thread. On error only
     * the indicators stop and offset is left unchanged, so the next load asks for the same page
     * again.
     */
    private void loadTopics() {
        ApiService.getInstance().
                api.
                getChinesizationTopicList(offset).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                unsubscribeOn(Schedulers.io()).
                subscribe(new Action1<ResponseList<Topic>>() {
                    @Override
                    public void call(ResponseList<Topic> data) {
                        appendTopics(data);
                    }
                }, new ActivityErrorHandler(this) {

                    @Override
                    public void onErrorFinished(int httpCode) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }

    protected void appendTopics(ResponseList<Topic> data) {

        // A null response or null list changes nothing except stopping the refresh and
        // load-more indicators.
        if (data == null || data.data == null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        // offset is still 0 only for a refresh or the first page, so the old list is replaced
        // rather than extended.
        if (offset == 0) {
            topics.clear();
            topicIds.clear();
        }

        List<Topic> list = data.data;
        // A topic whose id has already been seen is skipped, so overlapping pages keep the first
        // copy in its first position.
        for (Topic topic : list) {
            if (!topicIds.contains(topic.id)) {
                topics.add(topic);
                topicIds.add(topic.id);
            }
        }

        // The same ArrayList is passed every time, so this call mainly triggers
        // notifyDataSetChanged.
        if (adapter != null) {
            adapter.setTopics(topics);
        }

        // The load-more footer is hidden for five topics or fewer. With 5 topics there is no
        // footer. With 6 the footer shows, and the response's finish flag decides whether more can
        // load.
        if (topics.size() <= 5) {
            listView.setFooterEnabled(false);
        } else {
            listView.setFooterEnabled(true);
            listView.setFinish(data.isFinish());
        }

        listView.stopRefresh();
        listView.stopLoadMore();

        // The next request starts at the offset the server reports. Without paging data the old
        // offset stays, so a later load-more fetches the same page again and the id check drops
        // its repeats.
        if (data.meta != null && data.meta.paging != null) {
            offset = data.meta.paging.offset;
        }
    }

    /**
     * Opens CooperActivity with the topic's id as the "id" extra. A null topic makes the click do
     * nothing.
     */
    static class TopicClickListener implements View.OnClickListener {
        Topic topic;

        public TopicClickListener(Topic topic) {
            this.topic = topic;
        }

        @Override
        public void onClick(View v) {
            if (topic != null) {
                Intent intent = new Intent(v.getContext(), CooperActivity.class);
                intent.putExtra("id", topic.id);
                v.getContext().startActivity(intent);
            }
        }
    }

    public static class TopicAdapter extends BaseAdapter {

        public List<Topic> topics;

        public void setTopics(List<Topic> topic) {
            this.topics = topic;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, which is the state before the first setTopics, shows as empty.
            return topics == null ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so an item's id changes when the rows before it change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This adapter only ever returns SimpleDraweeViews, so convertView is cast directly. A
            // new view is built only when there is none to reuse.
            SimpleDraweeView covertImage = (SimpleDraweeView)convertView;

            if (covertImage == null) {

                covertImage = new SimpleDraweeView(parent.getContext());
                ImageUtils.tintBackground(covertImage);
                // Fade transition
                final GenericDraweeHierarchyBuilder hierarchyBuilder =
                        new GenericDraweeHierarchyBuilder(parent.getContext().getResources());
                // Images fade in over 300 ms. The banner-loading drawable, center-cropped, is
                // shown while loading and also on failure. Each row is full width and 160 dp tall.
                GenericDraweeHierarchy hierarchy = hierarchyBuilder
                        .setFadeDuration(300)
                        .setPlaceholderImage(DefaultDrawables.getInstance().getBannerLoading(), ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImage(DefaultDrawables.getInstance().getBannerLoading(), ScalingUtils.ScaleType.CENTER_CROP)
                        .build();

                covertImage.setHierarchy(hierarchy);
                covertImage.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(160)));
            }

            Topic topic = topics.get(position);

            // With no banner URL, a recycled view drops the image and click target of the topic it
            // showed before.
            if (topic != null && topic.getBannerUrl() != null) {
                FrescoImageLoader.loadImage(covertImage, topic.getBannerUrl());
                covertImage.setOnClickListener(new TopicClickListener(topic));
            } else {
                covertImage.setImageURI((Uri) null);
                covertImage.setOnClickListener(null);
            }

            return covertImage;
        }
    }
}
