/*
 * Shows one forum post as a coloured card with its title and a read/comment count line, and opens
 * the post's detail screen when tapped. bind supplies the colour, the post data and a
 * TraceZoneProvider. The provider is kept in a field and asked for its zone only at click time, so
 * the most recently bound provider is the one used.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.Locale;

import unnamed.ThreadInfo2;
import unnamed.TraceZoneProvider;

public class GamePostView extends FrameLayout {
    private RoundCornerColoredView coloredView;
    private TextView titleView;
    private TextView infoView;
    private TraceZoneProvider source;

    public GamePostView(Context context) {
        super(context);
        initViews(context);
    }

    public GamePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_game_post, this);

        coloredView = (RoundCornerColoredView) findViewById(R.id.game_post_colored_view);
        titleView = (TextView) findViewById(R.id.game_post_title);
        infoView = (TextView) findViewById(R.id.game_post_some_stuff);
    }

    public void bind(int color, TraceZoneProvider source, ThreadInfo2 info) {
        // The source is stored before the null check, so a bind with null info still replaces the
        // provider. The other views keep whatever they showed before.
        this.source = source;
        if (info == null) {
            return;
        }

        coloredView.setBgColor(color);
        titleView.setText(info.title);
        // With 120 reads and 8 comments this yields "120阅读 · 8评论".
        infoView.setText(String.format(Locale.CHINA, "%d阅读 · %d评论", info.browseCount, info.commentCount));

        final int postId = info.id;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceZone traceZone = null;
                if (GamePostView.this.source != null) {
                    traceZone = GamePostView.this.source.getZone();
                }
                // The view's context must be an Activity, or this cast throws when the card is
                // tapped.
                ThreadDetailActivity.launch((Activity) getContext(), postId, traceZone);
            }
        });
    }
}
