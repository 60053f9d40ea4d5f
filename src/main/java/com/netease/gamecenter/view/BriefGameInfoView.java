/*
 * Shows a game's icon, name and first tag in a compact row and opens the game's detail page when
 * tapped. The constructor's type picks one of two layouts, and bind fills the views and installs
 * the click handler. The trace zone is requested from the provider at click time, so it reflects
 * the provider's state at that moment.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;

import unnamed.ImageUrlBuilder;
import unnamed.ImageUtils;
import unnamed.TraceZoneProvider;
import unnamed.FrescoImageLoader;

public class BriefGameInfoView extends LinearLayout {

    private SimpleDraweeView icon;
    private TextView name;
    private TextView tag;
    private TraceZoneProvider zoneSource;


    /**
     * Defaults to layout type 1.
     */
    public BriefGameInfoView(Context context) {
        this(context, 1);
    }

    public BriefGameInfoView(Context context, int type) {
        super(context);
        init(context, type);
    }

    public BriefGameInfoView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, 1);
    }

    public BriefGameInfoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context, 1);
    }

    /**
     * Only types 1 and 2 inflate a layout. Any other type returns early and leaves icon, name and
     * tag null, so bind must not be called on such a view.
     */
    private void init(Context context, int type) {
        switch (type) {
            case 1:
                LayoutInflater.from(context).inflate(R.layout.view_brief_game_info, this);
                break;
            case 2:
                LayoutInflater.from(context).inflate(R.layout.view_brief_game_info_2, this);
                break;
            default:
                return;
        }

        icon = (SimpleDraweeView) findViewById(R.id.brief_game_info_icon);
        name = (TextView) findViewById(R.id.brief_game_info_name);
        tag = (TextView) findViewById(R.id.brief_game_info_tag);
        ImageUtils.tintWithMask(icon);
    }

    public void bind(TraceZoneProvider zoneSource, final Game game) {
        this.zoneSource = zoneSource;

        // With no icon URI, no image is loaded and the view is cleared.
        if (game.GetIconURI() != null) {
            String url = ImageUrlBuilder.buildImageUrl(game.GetIconURI(), 6);
            FrescoImageLoader.loadImage(icon, url);
        } else {
            icon.setImageURI((Uri) null);
        }
        name.setText(game.getName());
        ArrayList<String> tags = game.GetTags();
        // A tag shows only when the list has a non-empty first entry. Otherwise the view holds a
        // single-space text and is INVISIBLE, so it keeps the space it takes.
        if (tags != null && !tags.isEmpty() && !tags.get(0).isEmpty()) {
            tag.setText(tags.get(0));
            tag.setVisibility(VISIBLE);
        } else {
            tag.setText(" ");
            tag.setVisibility(INVISIBLE);
        }

        final int gameId = game.id;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When pendingFlagD is set, it swallows this one click and is cleared, so the next
                // tap opens the detail page.
                if (AppContext.getInstance().pendingFlagD) {
                    AppContext.getInstance().pendingFlagD = false;
                    return;
                }

                TraceZone pendingFrom = null;
                if (BriefGameInfoView.this.zoneSource != null) {
                    pendingFrom = BriefGameInfoView.this.zoneSource.getZone();
                }
                // The view's context must be an Activity for this cast.
                GameDetailActivity.start((Activity) v.getContext(), gameId, false, pendingFrom);
            }
        });
    }

}
