/*
 * A header for a topic list. It inflates a layout holding a title, username, date, logo image and
 * description, and takes part in XListView's stretchable-header protocol by reporting and
 * accepting heights. Its total height is split into `headerHeight` and the logo height.
 * `headerHeight` is the title, date and description heights summed once on the first global
 * layout. The logo height never drops below two thirds of the screen width. `setCustomHeight`
 * resizes only the logo. The view starts INVISIBLE, so callers must reveal it.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.util.ArrayList;

import unnamed.DeviceInfo;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;

public class TopicHeaderView extends LinearLayout implements XListView.CustomHeaderView {
    private KzTextView titleView;
    private TextView usernameView;
    private TextView dateView;
    private SimpleDraweeView logoView;
    private TextView descView;
    /**
     * Stays 0 until the first global layout runs. Height queries made before that count only the
     * logo.
     */
    private int headerHeight = 0;
    private int minHeight;
    private int currentHeight;

    public TopicHeaderView(Activity context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.topicactivity_listview_header, this);

        titleView = (KzTextView) findViewById(R.id.topic_header_title);

        usernameView = (TextView) findViewById(R.id.username);

        dateView = (TextView) findViewById(R.id.topic_header_date);
        dateView.setTypeface(AppContext.getInstance().defaultFont);

        logoView = (SimpleDraweeView) findViewById(R.id.topic_logo_img);
        ImageUtils.tintWithMask(logoView);

        descView = (TextView) findViewById(R.id.topic_logo_text);
        descView.setTypeface(AppContext.getInstance().defaultFont);

        // For example, a screen width of 1080 gives minHeight = 720.
        minHeight = DeviceInfo.getScreenSize().x * 2 / 3;
        currentHeight = minHeight;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The username view is not included in this sum.
                headerHeight = titleView.getHeight() + dateView.getHeight() + descView.getHeight();
                // Removed after the first call, so the text height is measured once. Later text
                // changes do not update `headerHeight`.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // INVISIBLE keeps the header's space in the layout while hiding its content.
        setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public int getTitleTop() {
        return titleView.getTop();
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    /**
     * The preview click listener is attached only when `bigUrl` is non-empty. A listener from an
     * earlier call stays attached if a later call passes an empty `bigUrl`.
     */
    public void setImage(String url, final String bigUrl) {
        FrescoImageLoader.loadImage(logoView, url);

        if (!TextUtils.isEmpty(bigUrl)) {
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ImagePagerActivity.ImageItem> images = new ArrayList<>();
                    ImagePagerActivity.ImageItem imageItem = ImagePagerActivity.createImageItem(bigUrl);
                    images.add(imageItem);
                    // The cast holds because the only constructor takes an Activity. The pager
                    // opens on index 0 of a single-image list.
                    ImagePagerActivity.start((Activity) TopicHeaderView.this.getContext(), "picture_preview", 0, images, false, true, null);
                }
            });
        }
    }

    @Override
    public int getCustomHeight() {
        // The smallest total height: measured text area plus minimum logo height.
        return headerHeight + minHeight;
    }

    @Override
    public int getCustomBaseHeight() {
        // The current total height: measured text area plus current logo height.
        return currentHeight + headerHeight;
    }

    @Override
    public void setCustomHeight(int height) {
        // For example, with headerHeight 200 and minHeight 720, a height of 1000 gives a logo of
        // 800, while a height of 800 gives 600, which is clamped to 720.
        currentHeight = height - headerHeight;
        if (currentHeight < minHeight) {
            currentHeight = minHeight;
        }
        logoView.getLayoutParams().height = currentHeight;
        logoView.requestLayout();
    }

    /**
     * A null user leaves any earlier username text and click listener in place.
     */
    public void setUser(final User user) {
        if (user != null) {
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OtherUserActivity.class);
                    intent.putExtra("uid", user.id);
                    getContext().startActivity(intent);
                }
            };

            // The nickname is substituted into a string resource format before display.
            String format = getResources().getString(R.string.game_recommend);
            String username = String.format(format, user.nickname);
            usernameView.setText(username);

            usernameView.setOnClickListener(listener);
        }
    }
}
