/*
 * Shows a topic's banner, name and publish time. On tap it opens TopicActivity with the topic id,
 * the banner URL and the tapped view's bounds. The trace zone from the provider given to bind is
 * read at click time and handed to TraceManager before the activity starts.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.data.Topic;

import unnamed.TraceManager;
import unnamed.ImageUtils;
import unnamed.TraceZoneProvider;
import unnamed.FrescoImageLoader;

public class BriefTopicInfoView extends LinearLayout {

    private SimpleDraweeView image;
    private TextView name;
    private TextView date;
    private TraceZoneProvider zoneSource;

    public BriefTopicInfoView(Context context) {
        super(context);
        init(context);
    }

    public BriefTopicInfoView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public BriefTopicInfoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_brief_topic_info, this);

        image = (SimpleDraweeView) findViewById(R.id.brief_topic_info_image);
        name = (TextView) findViewById(R.id.brief_topic_info_name);
        date = (TextView) findViewById(R.id.brief_topic_info_date);
        ImageUtils.tintWithMask(image);
    }

    public void bind(TraceZoneProvider zoneSource, final Topic topic) {
        this.zoneSource = zoneSource;

        FrescoImageLoader.loadImage(image, topic.getBannerUrl());

        name.setText(topic.name);
        date.setText(topic.getPublishTimeString());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicActivity.class);
                intent.putExtra("id", topic.id);
                // Bounds are left, top, measured width and measured height; left and top are
                // relative to the view's parent, not the screen.
                intent.putExtra("location",
                        new int[]{v.getLeft(), v.getTop(), v.getMeasuredWidth(), v.getMeasuredHeight()});
                intent.putExtra("imgurl", topic.getBannerUrl());
                // Set before startActivity, so the zone is recorded by the time the new activity
                // is launched.
                if(BriefTopicInfoView.this.zoneSource != null){
                    TraceManager.getInstance().setPendingFromZone(BriefTopicInfoView.this.zoneSource.getZone());
                }
                v.getContext().startActivity(intent);
            }
        });
    }

}
