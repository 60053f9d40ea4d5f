/*
 * Lets the user pick up to five post tags from a list loaded through TagListPresenter and returns
 * the chosen ids to the caller. onCreate sets up the app bar and starts the presenter, which
 * delivers the tags to showTags, where each tag becomes a clickable view in the flow layout. Every
 * click rebuilds all tag views from tagResponse, toggles the clicked tag's id in selectedTagIds,
 * and refreshes the title counter and the publish button. The publish button puts the ids into the
 * result intent under "tag_ids" and finishes.
 */
package com.netease.gamecenter.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.NotificationPopup;
import unnamed.Presenter;
import unnamed.RecommendedUser;
import unnamed.TagContract;
import unnamed.TagListPresenter;

public class ChooseTagActivity extends SecondaryBaseActivity implements TagContract.TagView {
    private TagListPresenter presenter;
    private ResponseList<RecommendedUser> tagResponse;
    private KzFlowLayout tagLayout;
    private KzTextView tagView;
    /**
     * Ids taken from the userId field of the chosen RecommendedUser entries, in click order; it
     * must stay an ArrayList because the publish handler casts it to one for the intent extra.
     */
    private List<Integer> selectedTagIds = new ArrayList<>();

    @Override
    public void setPresenter(TagContract.TagPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public String getScreenName() {
        return "label_choose";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag);
        initAppBar(R.id.activity_bar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "选择帖子标签", null,
                null, null, "发表");
        tagLayout = (KzFlowLayout) findViewById(R.id.tag_list);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The publish button starts disabled and grey; updateConfirmButton enables it once at
        // least one tag is chosen.
        appBarTextButton.setEnabled(false);
        appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cast holds because selectedTagIds is created as an ArrayList and never
                // reassigned.
                intent.putIntegerArrayListExtra("tag_ids", (ArrayList<Integer>) selectedTagIds);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        presenter = new TagListPresenter(this);
        presenter.onStart();
        // Requests the first 20 tags of the "can_choose" list, starting at offset 0; the result
        // arrives in showTags.
        presenter.loadTags("can_choose", 0, 20);
    }

    private void updateConfirmButton() {
        // The 5 here matches the limit enforced in tagClickListener.
        String str = String.format("选择帖子标签(%d/%d)", selectedTagIds.size(), 5);
        SpannableString ss = new SpannableString(str);
        // Index 6 is the length of the six-character title prefix, so only the counter part, such
        // as "(2/5)", is drawn at SizeM.
        ss.setSpan(new AbsoluteSizeSpan(
                        getResources().getDimensionPixelSize(R.dimen.SizeM),
                        false),
                6, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        appBarTitle.setText(ss);
        TextPaint tp = appBarTextButton.getPaint();
        if (selectedTagIds != null && selectedTagIds.size() > 0) {
            appBarTextButton.setEnabled(true);
            tp.setFakeBoldText(true);
            appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
        } else {
            appBarTextButton.setEnabled(false);
            tp.setFakeBoldText(false);
            appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        }
    }

    /**
     * Builds one single-line tag view, 36dp high with 20dp side padding; isTag true gives the
     * selected style and false the unselected style, and both use SizeL text.
     */
    private KzTextView createTagView(String hotTopic, boolean isTag) {
        KzTextView tagView = new KzTextView(getBaseContext());
        tagView.setSingleLine();
        tagView.setGravity(Gravity.CENTER);
        if (isTag) {
            tagView.setBackgroundResource(R.drawable.shape_color_5_radius_20dp_stroke_8);
            tagView.setTextColor(getResources().getColorStateList(R.color.ColorStrongBody));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeL));
        } else {
            tagView.setBackgroundResource(R.drawable.state_bg_hot_tag);
            tagView.setTextColor(getResources().getColorStateList(R.color.text_tag));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeL));
        }
        int tagPadding = DensityUtil.dipToPx(20);
        tagView.setPadding(tagPadding, 0, tagPadding, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(36));
        tagView.setLayoutParams(params);
        tagView.setText(hotTopic);
        return tagView;
    }

    @Override
    public void showTags(ResponseList<RecommendedUser> tags) {
        // Only a non-empty response is shown and stored; an empty or null one leaves tagResponse
        // null, but then there are no tag views to click.
        if (tags != null && tags.data.size() > 0) {
            for (int i = 0; i < tags.data.size(); i++) {
                tagView = createTagView(tags.data.get(i).name, false);
                tagView.setOnClickListener(tagClickListener);
                tagLayout.addView(tagView);
            }
            // Kept so the click handler can rebuild the full list and map a clicked name back to
            // its id.
            tagResponse = tags;
        }
    }

    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole layout is rebuilt on each click, redrawing every tag from tagResponse in
            // its current selected or unselected style.
            tagLayout.removeAllViews();
            String strTag = ((TextView) v).getText().toString();
            for (int i = 0; i < tagResponse.data.size(); i++) {
                tagView = createTagView(tagResponse.data.get(i).name, false);
                // The clicked tag is matched by its displayed text, so tags with the same name
                // toggle together.
                if (strTag.equals(tagResponse.data.get(i).name)) {
                    int finalTag = tagResponse.data.get(i).userId;
                    if (selectedTagIds.contains(finalTag)) {
                        selectedTagIds.remove((Integer) finalTag);
                    } else {
                        // A size above 4 means five ids are already held, so a sixth is refused
                        // with an error popup and the list stays unchanged.
                        if (selectedTagIds.size() > 4) {
                            NotificationPopup.showError(ChooseTagActivity.this, "最多只能选择5个标签");
                        } else {
                            selectedTagIds.add(finalTag);
                        }
                    }
                }
                // After any toggle, a tag whose id is in selectedTagIds is recreated in the
                // selected style; otherwise the unselected view built above is kept.
                for (int j = 0; j < selectedTagIds.size(); j++) {
                    if (selectedTagIds.get(j).equals(tagResponse.data.get(i).userId)) {
                        tagView = createTagView(tagResponse.data.get(i).name, true);
                    }
                }
                tagView.setOnClickListener(tagClickListener);
                tagLayout.addView(tagView);
            }
            updateConfirmButton();
        }
    };

    @Override
    public void showError(Throwable error) {

    }

    public void bindPresenter(TagContract.TagPresenter presenter) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter started in onCreate.
        presenter.onStop();
    }
}
