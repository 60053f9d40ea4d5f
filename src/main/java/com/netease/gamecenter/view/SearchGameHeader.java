/*
 * Header for an `XListView` that shows hot search tags as tappable chips in a flow layout, and
 * whose height the list can change. After the first layout pass it records its measured height as
 * both the base and the current height. `setCustomHeight` then resizes the header while
 * `getCustomHeight` and `getCustomBaseHeight` report back. Tapping a chip opens the tag activity
 * for that chip's text.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameTagActivity;
import com.netease.gamecenter.data.Tag;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.Logger2;

public class SearchGameHeader extends LinearLayout implements XListView.CustomHeaderView {

    private View headerView;
    private KzFlowLayout tagLayout;
    private int initialHeight;
    private int currentHeight;

    public SearchGameHeader(Context context) {
        super(context);
        initViews();
    }

    public SearchGameHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With this view as the root, `inflate` attaches the layout and returns this view itself,
        // so `headerView` resizes the whole header.
        headerView = inflate(getContext(), R.layout.view_searchgame_header, this);
        tagLayout = (KzFlowLayout) findViewById(R.id.searchtags);

        // 界面layout之后初始化下header高度
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                currentHeight = getMeasuredHeight();
                initialHeight = currentHeight;
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Builds one single-line chip, 32 dp tall with 10 dp padding on each side, using the tag color
     * state list and the medium text size.
     */
    private KzTextView createTagView(String tag) {
        KzTextView view = new KzTextView(getContext());
        view.setSingleLine();
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.btn_round_hot);
        view.setTextColor(getResources().getColorStateList(R.color.ColorLightTagM));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeM));
        int padH = DensityUtil.dpToPx(10);
        view.setPadding(padH, 0, padH, 0);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(32)));
        view.setText(tag);
        return view;
    }

    /**
     * Replaces all existing chips; the list must not be null. Each click handler reads the tag
     * from the tapped chip's text rather than capturing the loop variable.
     */
    public void setTags(List<Tag> hotTags) {
        tagLayout.removeAllViews();
        for (Tag tag : hotTags) {
            KzTextView view = createTagView(tag.tag);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = ((TextView)v).getText().toString();
                    Intent intent = new Intent(getContext(), GameTagActivity.class);
                    intent.putExtra("tag", tag);
                    getContext().startActivity(intent);
                }
            });
            tagLayout.addView(view);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public int getCustomBaseHeight() {
        return initialHeight;
    }

    @Override
    public int getCustomHeight() {
        return currentHeight;
    }

    /**
     * Stores the new height for `getCustomHeight` and applies it to the layout params, so this
     * view must already have params from a parent before it is called.
     */
    @Override
    public void setCustomHeight(int height) {
        Logger2.log("header=" + height);
        int deltaH = height - currentHeight;
        currentHeight = height;
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }
}
