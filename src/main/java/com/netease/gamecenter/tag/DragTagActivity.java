/*
 * Lets the user reorder their tags by dragging and saves the new order for the current account.
 * onCreate fills tagNames and the drag layout from the "drag_tag" string array extra.
 * DragFlowLayout calls createPlaceholder while an item is dragged and onItemMoved when it lands.
 * onItemMoved reorders tagNames and rebuilds all views from it, so tagNames alone holds the order.
 * The save button writes tagNames to ConfigCache and, once the confirmation popup is dismissed,
 * returns them under "new_tag_list".
 */
package com.netease.gamecenter.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.DragFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ConfigCache;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.NotificationPopup;
import unnamed.ScreenUtils;

public class DragTagActivity extends SecondaryBaseActivity implements DragFlowLayout.DragListener {

    private DragFlowLayout dragLayout;
    /**
     * Tag texts in on-screen order; index i matches the i-th child of dragLayout, which
     * onItemMoved relies on.
     */
    private List<String> tagNames = new ArrayList<>();

    @Override
    public String getScreenName() {
        return "label_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_tag);
        initAppBar(R.id.activity_bar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "我的标签", null,
                null, null, "保存");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save stays disabled until onItemMoved sees a move to a different position.
        appBarTextButton.setEnabled(false);
        appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tags nothing is saved and the screen stays open.
                if (tagNames != null && tagNames.size() > 0) {
                    ConfigCache.saveList(AccountManager.getCurrentUserId(), "find_tag_list", tagNames);
                    NotificationPopup.showNotification(DragTagActivity.this, "保存成功", new NotificationPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            intent.putExtra("new_tag_list", tagNames.toArray(new String[0]));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });

        dragLayout = (DragFlowLayout) findViewById(R.id.drag_tag_list);
        dragLayout.setInterceptViewGroup(dragLayout);
        dragLayout.setDragListener(this);
        // Matches the fixed 100dp width given to each tag view in createTagView.
        dragLayout.setDragItemWidth(ScreenUtils.dipToPx(100.0F));

        String[] tags = getIntent().getStringArrayExtra("drag_tag");
        if (tags != null && tags.length > 0) {
            for (String tag : tags) {
                tagNames.add(tag);
                KzTextView tagView = createTagView(tag);
                dragLayout.addView(tagView);
            }
        }
    }

    /**
     * Every tag view gets the same fixed size of 100dp by 36dp with 14dp side padding, so the
     * layout can treat all items as equal-width slots.
     */
    private KzTextView createTagView(String hotTopic) {
        KzTextView tagView = new KzTextView(getBaseContext());
        tagView.setSingleLine();
        tagView.setGravity(Gravity.CENTER);
        tagView.setBackgroundResource(R.drawable.state_bg_hot_tag);
        tagView.setTextColor(getResources().getColorStateList(R.color.ColorBody));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeL));
        int tagPadding = DensityUtil.dipToPx(14);
        tagView.setPadding(tagPadding, 0, tagPadding, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DensityUtil.dipToPx(100), DensityUtil.dipToPx(36));
        tagView.setLayoutParams(params);
        tagView.setText(hotTopic);
        return tagView;
    }

    @Override
    public View createPlaceholder(View draggingItem) {
        KzTextView tagView = new KzTextView(getBaseContext());
        tagView.setSingleLine();
        tagView.setGravity(Gravity.CENTER);
        int tagPadding = DensityUtil.dipToPx(14);
        tagView.setPadding(tagPadding, 0, tagPadding, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DensityUtil.dipToPx(100),DensityUtil.dipToPx(36));
        tagView.setLayoutParams(params);
        tagView.setText("     ");
        return tagView;
    }

    @Override
    public void onDragFinished(View draggedItem) {

    }

    @Override
    public void onItemMoved(int from, int to) {
        TextPaint tp = appBarTextButton.getPaint();
        // A move back to the same slot leaves the button state unchanged; once enabled, the button
        // is not disabled again here.
        if (from != to) {
            appBarTextButton.setEnabled(true);
            tp.setFakeBoldText(true);
            appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
        }
        if (tagNames != null) {
            dragLayout.removeAllViews();
            // Moves the name by removing and reinserting it; for example, moving from 0 to 2 in
            // [a, b, c, d] gives [b, c, d], then [b, c, a, d].
            String tagValue = tagNames.get(from);
            tagNames.remove(from);
            tagNames.add(to, tagValue);
            // Rebuilds all views in the new order so the layout's children again match tagNames
            // index for index.
            for (String tagName : tagNames) {
                KzTextView tagView = createTagView(tagName);
                dragLayout.addView(tagView);
            }
        }
    }

}
