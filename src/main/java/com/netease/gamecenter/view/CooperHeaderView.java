/*
 * Builds a list header with a tinted logo, an intro text and a comment-area button, and reports
 * its heights to a list through XListView.CustomHeaderView. The first global layout records the
 * measured height as both the fixed layout height and the mutable base height. After that,
 * setCustomHeight grows or shrinks only the logo by the change from the base height. The comment
 * button starts an activity only after setCommentBtn has stored an id.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.UniformCommentActivity;

import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;

public class CooperHeaderView extends LinearLayout implements XListView.CustomHeaderView {

    private SimpleDraweeView logoImage;

    private KzTextView introText;

    private TextView commentText;
    private View commentButton;

    /**
     * -1 means no id has been supplied yet, and the click handler ignores taps in that state.
     */
    private int commentId = -1;
    private String commentTitle = "";
    /**
     * This is the base height that setCustomHeight measures each change from, so it follows every
     * resize.
     */
    private int measuredHeight;
    /**
     * Stays at the first measured height, so getCustomHeight keeps returning the original size
     * after resizes.
     */
    private int layoutHeight;

    public CooperHeaderView(final Activity activity) {
        super(activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.cooper_listview_header, this);

        logoImage = (SimpleDraweeView) findViewById(R.id.cooper_logo_img);
        ImageUtils.tintWithMask(logoImage);

        introText = (KzTextView) findViewById(R.id.cooper_header_intro);

        commentText = (KzTextView) findViewById(R.id.textview_comment);
        commentButton = findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentId != -1) {
                    Intent intent = new Intent(activity, UniformCommentActivity.class);
                    intent.putExtra("title", commentTitle);
                    intent.putExtra("id", commentId);
                    intent.putExtra("type", 3);
                    activity.startActivityForResult(intent, 3);
                }
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measuredHeight = getMeasuredHeight();
                layoutHeight = measuredHeight;
                // The listener removes itself so both heights are captured only once, from the
                // first layout pass.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        setVisibility(INVISIBLE);
    }

    public void setIntro(String intro) {
        introText.setText(intro);
    }

    public void setCommentBtn(String title, int comment, int id) {
        commentId = id;
        // Example: title "A" with comment 12 gives "A讨论区 12". A comment count of 0 or less shows
        // no number.
        String text = title + "讨论区";
        if (comment > 0) {
            text += " " + comment;
        }
        commentTitle = title;
        commentText.setText(text);
    }


    // Image
    public void setImage(String uri) {
        FrescoImageLoader.loadImage(logoImage, uri);
    }

    @Override
    public int getCustomHeight() {
        return layoutHeight;
    }

    @Override
    public int getCustomBaseHeight() {
        return measuredHeight;
    }

    @Override
    public void setCustomHeight(int height) {
        // Example: base 300 and setCustomHeight(350) add 50 px to the logo. A later call with 320
        // removes 30 px, because the base is now 350.
        int delta = height - measuredHeight;
        measuredHeight = height;
        // Change Logo Image Height
        ViewGroup.LayoutParams param = logoImage.getLayoutParams();
        param.height += delta;
        logoImage.requestLayout();
    }
}
