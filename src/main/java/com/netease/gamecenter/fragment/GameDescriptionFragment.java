/*
 * Fills one section of a game page from a Game object. It shows description text that expands and
 * collapses with a height animation, an optional user or editor recommendation, a preview of the
 * first video, feature tags, advice, awards, package facts, and a list of products fetched from
 * the API. setGame stores the game, rebinds every view through bindGameInfo and starts the product
 * request; onCreateView also calls bindGameInfo, so a game set earlier appears once the views
 * exist. The product reply is stored in the products field, and showProducts rebuilds the list
 * from it on the main thread. Lifecycle callbacks forward pause, resume, stop and destroy to the
 * video preview.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.activity.OtherUserActivity;
import com.netease.gamecenter.activity.ProductDetailActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.GameVideo;
import com.netease.gamecenter.data.Product;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.gamecenter.video.KzVideoPreview;
import com.netease.gamecenter.view.LevelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.RequestErrorAction;
import unnamed.ImageLoader;
import unnamed.DimenUtil;
import unnamed.LogUtils;

public class GameDescriptionFragment extends GameInfoBaseFragment {

    /**
     * Clickable container whose height is animated; it holds both the short text and the full text
     * group, and outside an animation only one of the two is visible.
     */
    private View infoGroup;
    private TextView infoText;

    /**
     * Starts GONE; expand shows it before measuring, and collapse hides it only after the last
     * frame.
     */
    private View infoFullGroup;
    private TextView fullText;
    /**
     * Rotated to 180 degrees around its own centre when expanded and back to 0 when collapsed.
     */
    private ImageView readMoreIcon;

    private View adviceTitle;
    private TextView adviceText;
    private View awardsTitle;
    private TextView awardsText;
    private TextView versionText;
    private TextView languageTitle;
    private TextView languageText;
    private TextView downloadText;
    private TextView sizeText;
    private TextView developerText;
    private TextView recommendTypeText;
    private View editorCommentGroup;
    private SimpleDraweeView editorAvatar;
    private TextView editorName;
    private TextView editorCommentText;
    private LevelView editorLevel;

    private View tagsGroup;
    private LinearLayout tagsLeft;
    private LinearLayout tagsRight;

    private View productGroup;
    private LinearLayout productList;
    /**
     * Latest product list from the API; null or empty hides the product section. It is kept
     * between requests, so a failed request redraws the previous list.
     */
    private List<Product> products;

    /**
     * In the code shown it is assigned only by setGame, and only with a non-null value; every bind
     * method does nothing while it is null.
     */
    public Game game;
    /**
     * Host activity saved in onAttach and used as the Context for intents and dp conversions, so
     * those paths assume the fragment is attached.
     */
    Activity activity;

    // video
    private KzVideoPreview videoPreview;
    /**
     * First entry of game.mVideos, chosen by bindVideo.
     */
    private GameVideo video;

    /**
     * True while the full description is shown; the click listener flips it as soon as expand or
     * collapse starts, not when the animation ends.
     */
    private boolean expanded = false;

    /**
     * Releases the video preview before teardown; the null check covers a fragment destroyed
     * before its view was created.
     */
    @Override
    public void onDestroy() {
        if (videoPreview != null) {
            videoPreview.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Looks up every view once, binds any game already held, and installs the expand toggle. The
     * views are stored in fields, so the binding methods called later reuse them instead of
     * searching the layout again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View parent = inflater.inflate(R.layout.game_description, container, false);

        infoGroup = parent.findViewById(R.id.desc_info_group);
        infoText = (TextView)parent.findViewById(R.id.desc_info);
        infoFullGroup = parent.findViewById(R.id.desc_info_full_group);
        // Collapsed is the starting state, which matches expanded = false.
        infoFullGroup.setVisibility(View.GONE);
        fullText = (TextView) parent.findViewById(R.id.desc_full);
        readMoreIcon = (ImageView) parent.findViewById(R.id.desc_read_more);

        adviceTitle = parent.findViewById(R.id.desc_advice_title);
        adviceText = (TextView)parent.findViewById(R.id.desc_advice);
        awardsTitle = parent.findViewById(R.id.desc_awards_title);
        awardsText = (TextView)parent.findViewById(R.id.desc_awards);
        versionText = (TextView)parent.findViewById(R.id.game_desc_version);
        languageTitle = (TextView) parent.findViewById(R.id.game_desc_lang_title);
        languageText = (TextView)parent.findViewById(R.id.game_desc_language);
        downloadText = (TextView)parent.findViewById(R.id.game_desc_download);
        sizeText = (TextView)parent.findViewById(R.id.game_desc_size);
        developerText = (TextView)parent.findViewById(R.id.game_desc_developer);
        recommendTypeText = (TextView)parent.findViewById(R.id.desc_recommend_type);
        editorCommentGroup = parent.findViewById(R.id.desc_editor_comment_group);
        editorAvatar = (SimpleDraweeView)parent.findViewById(R.id.desc_editor_avatar);
        editorCommentText = (TextView)parent.findViewById(R.id.desc_editor_comment);
        editorName = (TextView)parent.findViewById(R.id.desc_editor_name);
        editorLevel = (LevelView)parent.findViewById(R.id.desc_editor_userlevel);
        // video
        videoPreview = (KzVideoPreview) parent.findViewById(R.id.video_preview);
        tagsGroup = parent.findViewById(R.id.desc_tags);
        tagsLeft = (LinearLayout)parent.findViewById(R.id.desc_tags_left);
        tagsRight = (LinearLayout)parent.findViewById(R.id.desc_tags_right);

        productGroup = parent.findViewById(R.id.desc_product_group);
        productList = (LinearLayout) parent.findViewById(R.id.desc_product_list);


        // Covers setGame having run before the view existed; products are requested only in
        // setGame, not here.
        bindGameInfo();

        infoGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a running animation starts the opposite one from the current
                // measured height, because both methods read getMeasuredHeight when they begin.
                if (expanded) {
                    collapse();
                    expanded = false;
                } else {
                    expand();
                    expanded = true;
                }
            }
        });

        return parent;
    }

    /**
     * Swaps in the full text, measures how tall it wants to be, and grows infoGroup from its
     * current height to that height over 200 ms.
     */
    private void expand() {

        infoText.setVisibility(View.GONE);
        infoFullGroup.setVisibility(View.VISIBLE);

        // The group's measured width minus its side padding is the room the full text will wrap
        // in.
        int horizontalPadding = infoGroup.getPaddingLeft() + infoGroup.getPaddingRight();
        int width = infoGroup.getMeasuredWidth() - horizontalPadding;

        // measure height of text
        infoFullGroup.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Read before the layout params change, so the animation starts from the height on screen
        // now rather than from the new content.
        final int startHeight = infoGroup.getMeasuredHeight();

        // The target is the full text plus the icon below it, the icon's top margin and the
        // vertical padding; for example 300 + 24 + 8 + 16 + 16 = 364 pixels. The cast assumes the
        // icon sits in a LinearLayout.
        final int targetHeight = infoFullGroup.getMeasuredHeight() + readMoreIcon.getMeasuredHeight() +
                ((LinearLayout.LayoutParams)readMoreIcon.getLayoutParams()).topMargin +
                infoGroup.getPaddingTop() + infoGroup.getPaddingBottom() ;

        // Pinning the height keeps the group from jumping straight to the full content size on the
        // next layout pass, which the visibility swap above would otherwise cause.
        infoGroup.getLayoutParams().height = startHeight;
        infoGroup.requestLayout();

        LogUtils.debug("GameDescription", "startHeight: " + startHeight);
        LogUtils.debug("GameDescription", "targetHeight: " + targetHeight);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Linear blend of the two heights: with start 120 and target 364, interpolatedTime
                // 0.5 gives 120 + 244 * 0.5 = 242. The last frame switches to WRAP_CONTENT so the
                // group can later follow text or width changes instead of staying at a fixed pixel
                // height.
                infoGroup.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);

                // The icon turns once, after the growth is finished, rather than rotating
                // gradually.
                if (interpolatedTime >= 1) {
                    readMoreIcon.setPivotX(readMoreIcon.getMeasuredWidth() / 2);
                    readMoreIcon.setPivotY(readMoreIcon.getMeasuredHeight() / 2);
                    readMoreIcon.setRotation(180);
                }

                infoGroup.requestLayout();
                LogUtils.debug("GameDescription", "height: " + infoGroup.getLayoutParams().height);

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        infoGroup.startAnimation(a);
    }

    /**
     * Shrinks infoGroup back to the short text height. The full text stays visible while the group
     * shrinks and is swapped for the short text only on the final frame, so the content is clipped
     * rather than replaced mid-animation.
     */
    private void collapse() {
        final int startHeight = infoGroup.getMeasuredHeight();

        // infoText is GONE while expanded, so the height read here is the one from its last
        // measure pass before expanding; the same icon, margin and padding terms as in expand are
        // added.
        final int targetHeight = infoText.getMeasuredHeight() + readMoreIcon.getMeasuredHeight() +
                ((LinearLayout.LayoutParams)readMoreIcon.getLayoutParams()).topMargin +
                infoGroup.getPaddingTop() + infoGroup.getPaddingBottom();

        LogUtils.debug("GameDescription", "startHeight: " + startHeight);
        LogUtils.debug("GameDescription", "targetHeight: " + targetHeight);

        // Replaces the WRAP_CONTENT left by expand with a fixed value, giving the interpolation a
        // numeric starting point.
        infoGroup.getLayoutParams().height = startHeight;
        infoGroup.requestLayout();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                infoGroup.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);

                // On the last frame the short text returns, the full group hides and the icon goes
                // back to 0 degrees; the height is WRAP_CONTENT again, so the short text sets the
                // final size.
                if (interpolatedTime >= 1) {
                    infoText.setVisibility(View.VISIBLE);
                    infoFullGroup.setVisibility(View.GONE);

                    readMoreIcon.setPivotX(readMoreIcon.getMeasuredWidth() / 2);
                    readMoreIcon.setPivotY(readMoreIcon.getMeasuredHeight() / 2);
                    readMoreIcon.setRotation(0);
                }

                infoGroup.requestLayout();
                LogUtils.debug("GameDescription", "height: " + infoGroup.getLayoutParams().height);

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        infoGroup.startAnimation(a);
    }

    /**
     * Forwards stop to the preview's own onPause, while onPause below calls pause; on the way to
     * the background the pause call comes first.
     */
    @Override
    public void onStop() {
        if (videoPreview != null) {
            videoPreview.onPause();
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        if (videoPreview != null) {
            videoPreview.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the preview after the fragment's own resume has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPreview != null) {
            videoPreview.onResume();
        }
    }

    /**
     * A null argument is ignored, leaving any earlier game and its views as they were. Each
     * non-null call rebinds all views and sends a new product request.
     */
    public void setGame(Game game) {
        if (game != null) {
            this.game = game;
            bindGameInfo();
            loadProducts();
        }
    }

    /**
     * Sets every description view from game. A section whose source text is empty is hidden
     * together with its title, and a missing version or developer falls back to a fixed
     * placeholder string.
     */
    private void bindGameInfo() {
        if (game != null) {
            // A recommending user takes priority over an editor. The editor block is shown only
            // when an editor exists and the comment is non-empty; otherwise the whole
            // recommendation group is hidden.
            if (game.recommendUser != null) {
                editorCommentGroup.setVisibility(View.VISIBLE);
                recommendTypeText.setText("用户推荐");
                editorName.setText(game.recommendUser.nickname);
                ImageLoader.loadImage(editorAvatar, game.recommendUser.avatar);

                if (!DimenUtil.isEmpty(game.editorComment)) {
                    editorCommentText.setText(game.editorComment);
                } else {
                    editorCommentText.setText("");
                }

                // The listener reads game.recommendUser when tapped, not when bound, so it uses
                // whatever the game field holds at click time.
                editorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OtherUserActivity.class);
                        intent.putExtra("user", game.recommendUser);
                        activity.startActivity(intent);
                    }
                });

                editorLevel.setLevel(game.recommendUser.level, game.recommendUser.userType, false);

            } else if (game.editor != null && !DimenUtil.isEmpty(game.editorComment)) {
                editorCommentGroup.setVisibility(View.VISIBLE);
                recommendTypeText.setText("编辑推荐");
                editorName.setText(game.editor.nickname);
                ImageLoader.loadImage(editorAvatar, game.editor.avatar);

                if (!DimenUtil.isEmpty(game.editorComment)) {
                    editorCommentText.setText(game.editorComment);
                } else {
                    editorCommentText.setText("");
                }

                editorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OtherUserActivity.class);
                        intent.putExtra("user", game.editor);
                        activity.startActivity(intent);
                    }
                });

                editorLevel.setLevel(game.editor.level, game.editor.userType, false);
            } else {
                editorCommentGroup.setVisibility(View.GONE);
            }
            // When detail is empty, the two description text views keep the text they already
            // held.
            infoGroup.setVisibility(View.VISIBLE);
            if (!DimenUtil.isEmpty(game.detail)) {
                // Both views receive the same parsed HTML; which of them is visible depends on the
                // expanded state.
                infoText.setText(Html.fromHtml(game.detail));
                fullText.setText(Html.fromHtml(game.detail));
            }

            // video
            bindVideo();

            bindTags();

            if (!DimenUtil.isEmpty(game.advice)) {
                adviceText.setText(game.advice);
                adviceText.setVisibility(View.VISIBLE);
                adviceTitle.setVisibility(View.VISIBLE);
            } else {
                adviceText.setVisibility(View.GONE);
                adviceTitle.setVisibility(View.GONE);
            }

            if (!DimenUtil.isEmpty(game.awards)) {
                awardsText.setText(Html.fromHtml(game.awards));
                awardsText.setVisibility(View.VISIBLE);
                awardsTitle.setVisibility(View.VISIBLE);
            } else {
                awardsText.setVisibility(View.GONE);
                awardsTitle.setVisibility(View.GONE);
            }


            // A null version and an empty version both show the placeholder.
            String version = game.GetDefaultPackageVersion();

            if (version == null || version.isEmpty()) {
                version = "未知";
            }

            versionText.setText(version);

            // The language row needs a default package and a non-empty language; otherwise both
            // its title and its value are hidden.
            if (game.m_defaultPack != null && !DimenUtil.isEmpty(game.m_defaultPack.mLanguage)) {
                languageText.setText(game.m_defaultPack.mLanguage);
                languageTitle.setVisibility(View.VISIBLE);
                languageText.setVisibility(View.VISIBLE);
            } else {
                languageTitle.setVisibility(View.GONE);
                languageText.setVisibility(View.GONE);
            }

            // Appending an empty string turns the count into text, with no formatting.
            downloadText.setText(game.downloadTimes + "");
            String sizeString = DimenUtil.formatSize(game.getDefaultPackageSize());

            sizeText.setText(sizeString);

            String developer = "未知";
            if (game.developer != null) {
                developer = game.developer;
            }

            developerText.setText(developer);
        }
    }

    /**
     * Shows only the first video and sizes the box by orientation: a video taller than it is wide
     * gets a fixed 214 by 322 dp box, and any other fills the width at 224 dp high. A null or
     * empty list hides the preview.
     */
    private void bindVideo() {
        if (game != null) {
            ArrayList<GameVideo> videos = game.mVideos;
            if (videos != null && videos.size() > 0) {
                video = videos.get(0);
                // Equal width and height counts as landscape. The cast assumes the preview's
                // parent is a RelativeLayout.
                if (video.mWidth < video.mHeight) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPreview.getLayoutParams();
                    lp.height = DimenUtil.dpToPx(322, activity);
                    lp.width = DimenUtil.dpToPx(214, activity);
                    videoPreview.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPreview.getLayoutParams();
                    lp.height = DimenUtil.dpToPx(224, activity);
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoPreview.setLayoutParams(lp);
                }
                videoPreview.setVideo(video, game.id, false, false);
                videoPreview.setVisibility(View.VISIBLE);
            } else {
                videoPreview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the game's products on an IO thread and handles the reply on the main thread. Both
     * handlers return early when isInvalid() reports true, so after that point no view is touched.
     */
    private void loadProducts() {
        if (game!= null) {
            ApiService.getInstance().api.getProductList(game.id, null, null)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<Product>>() {
                @Override
                public void call(ResponseList<Product> ret) {
                    if (isInvalid()) return;
                    // A reply with no body clears the list, which hides the product section.
                    products = ret == null ? null : ret.data;
                    showProducts();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    // Redraws whatever products the field still holds from an earlier reply. The
                    // failure is reported through RequestErrorAction only when the host activity
                    // exists and is not paused, and the cast assumes the host is a BaseActivity.
                    if (isInvalid()) return;
                    t.printStackTrace();
                    showProducts();
                    if (getActivity() != null && !((BaseActivity)getActivity()).isPaused())
                        new RequestErrorAction(getActivity()).handleFailure(t);
                }
            });
        }
    }

    /**
     * Rebuilds the product section from scratch on each call: old rows are removed, then one row
     * is inflated per product in list order.
     */
    private void showProducts() {
        if (products != null && products.size() > 0) {
            productGroup.setVisibility(View.VISIBLE);

            productList.removeAllViews();
            // Rows are inflated with the application context and a null parent, so their root
            // layout attributes are not applied and addView supplies LinearLayout defaults.
            LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
            for (int i=0; i<products.size(); ++i) {
                Product p = products.get(i);

                View v = inflater.inflate(R.layout.item_game_product, null);
                TextView name = (TextView)v.findViewById(R.id.product_name);
                TextView intro = (TextView)v.findViewById(R.id.product_desc);
                TextView exclusive = (TextView)v.findViewById(R.id.product_tag_exclusive);
                TextView limit = (TextView)v.findViewById(R.id.product_tag_limit);
                View divider = v.findViewById(R.id.product_divider);

                name.setText(p.name);
                intro.setText(Html.fromHtml(p.intro));

                // Each of the two known tag strings reveals its own label and other tags are
                // ignored; if the list is non-empty but matches neither, the labels keep the
                // layout's default visibility.
                if (p.tags != null && p.tags.size() > 0) {
                    for (String s : p.tags) {
                        if (s.equals("独享")) {
                            exclusive.setVisibility(View.VISIBLE);
                        } else if (s.equals("限时")) {
                            limit.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    exclusive.setVisibility(View.GONE);
                    limit.setVisibility(View.GONE);
                }

                // The product is stored as the row's tag so the listener can find which product
                // was tapped; only its id is passed to the detail screen.
                v.setTag(p);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Product product = (Product) v.getTag();

                        Intent i = new Intent(getActivity(), ProductDetailActivity.class);
                        i.putExtra("pid", product.id);
                        getActivity().startActivity(i);
                    }
                });

                // The last row hides its divider; with three products, rows 0 and 1 keep theirs
                // and row 2 does not.
                if (i == products.size() - 1) {
                    divider.setVisibility(View.GONE);
                }

                productList.addView(v);
            }
        } else {
            productGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Builds tag chips in a fixed order: the Chinese-version note, the language, the
     * network-optimisation notice, then the default package's own tags sorted by knownTags. It
     * deals them alternately into two columns. It needs a default package and a pack map; without
     * them the columns keep their old chips.
     */
    private void bindTags() {
        if (game != null && game.m_defaultPack != null && game.mPacks != null) {
            tagsLeft.removeAllViews();
            tagsRight.removeAllViews();

            List<View> tagViews = new ArrayList<View>();

            LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());

            boolean hasChinesePack = false;
            String language = game.m_defaultPack.mLanguage;

            // check all packages for a Chinese version
            for (Map.Entry<Integer, GamePack> e : game.mPacks.entrySet()) {
                // Any pack carrying chinese_version, not only the default one, is enough to add
                // the chip, and the chip is added once.
                GamePack p = e.getValue();
                if (p != null) {
                    List<String> tags = p.mTags;
                    if (tags != null) {
                        if (tags.contains("chinese_version"))
                            hasChinesePack = true;
                    }
                }
            }

            if (hasChinesePack) {
                View item = inflater.inflate(R.layout.game_desc_tag_item, null);
                ((ImageView)item.findViewById(R.id.desc_tag_icon)).setImageResource(R.drawable.icon_chinese_64);
                ((TextView)item.findViewById(R.id.desc_tag_text)).setText("有汉化版");
                tagViews.add(item);
            }

            // -1 means there is no language text and so no language chip; a non-empty language
            // without its own icon gets the generic other-language icon.
            int resId = getLanguageIconRes(language);
            if (resId != -1) {
                View item = inflater.inflate(R.layout.game_desc_tag_item, null);
                ((ImageView)item.findViewById(R.id.desc_tag_icon)).setImageResource(resId);
                ((TextView)item.findViewById(R.id.desc_tag_text)).setText(language);
                tagViews.add(item);
            }

            if (game.m_defaultPack.mIsNeedVPN) {

                View item = inflater.inflate(R.layout.game_desc_tag_item, null);
                ((ImageView)item.findViewById(R.id.desc_tag_icon)).setImageResource(R.drawable.icon_speedup_64);
                ((TextView)item.findViewById(R.id.desc_tag_text)).setText("需要网络优化");
                ((TextView)item.findViewById(R.id.desc_tag_text)).setTextAppearance(AppContext.getInstance(), R.style.StrongBodyL);
                // The string need_vpn is what tagClickListener matches to open the tools screen.
                item.setTag("need_vpn");
                item.setOnClickListener(tagClickListener);
                tagViews.add(item);
            }

            // The sort works in place, so it reorders the default package's own tag list as well.
            List<String> tags = game.m_defaultPack.mTags;
            if (tags != null) {
                // sort tags
                Collections.sort(tags, new TagOrderComparator());
                for (int i=0; i<tags.size(); ++i) {
                    // Empty or unrecognised tags give null and are skipped.
                    View item = getTagItem(tags.get(i));
                    if (item != null)
                        tagViews.add(item);
                }
            }

            for (int i=0;i<tagViews.size(); ++i) {
                View v = tagViews.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each chip wraps its width and gets a fixed height of 40 converted by
                // DimenUtil.toPixels.
                lp.height = DimenUtil.toPixels(40);
                v.setLayoutParams(lp);
                // Even positions go left and odd positions go right: five chips put 0, 2 and 4 on
                // the left and 1 and 3 on the right, filling rows left to right.
                if (i%2 == 0) {
                    tagsLeft.addView(v);
                } else {
                    tagsRight.addView(v);
                }
            }
        }
    }

    /**
     * Shared by every chip that sets it as its listener. Only tags equal to one of four strings
     * open AppToolsActivity; any other tag does nothing.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (tag != null) {
                if (tag.equals("need_gp_st") || tag.equals("need_gp_account") || tag.equals("need_vpn") || tag.equals("advertised")) {
                    Intent i = new Intent(activity, AppToolsActivity.class);
                    startActivity(i);
                }
            }
        }
    };

    /**
     * Display order for tags, with earlier entries sorting first. getTagItem builds chips for
     * exactly these fifteen strings.
     */
    private String[] knownTags = {"need_net", "no_need_net", "need_gp_st", "need_gp_account", "gp_prompt",
            "inapp_bill", "extra_dl", "bad_compatibility", "need_vr", "need_magnet_vr",
            "need_controller", "support_controller", "muiltplayer", "inpad", "advertised"};

    // orders tags by their position in knownTags
    class TagOrderComparator implements Comparator {
        private TagOrderComparator() {}

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTags((String) lhs, (String) rhs);
        }

        /**
         * Walks knownTags once and stops at the first entry equal to either string: it returns -1
         * on a match with o1 and 1 on a match with o2. For example, inapp_bill against need_net
         * meets need_net at index 0 and returns 1, so need_net sorts first. A known string against
         * an unknown one sorts the known one first. Two strings absent from the list give 0, and
         * Collections.sort is stable, so they keep their relative order.
         */
        public int compareTags(String o1, String o2) {
            int result = 0;
            for (int i=0; i<knownTags.length; ++i) {
                if (o1.equals(knownTags[i])) {
                    result = -1;
                    break;
                } else if (o2.equals(knownTags[i])) {
                    result = 1;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Maps the default package's language text to an icon resource.
     */
    private int getLanguageIconRes(String language) {
        if (language != null && !language.isEmpty()) {
            if (language.equals("中文"))
                return R.drawable.icon_chinese_64;
            else if (language.equals("英文"))
                return R.drawable.icon_english_64;
            else if (language.equals("日文"))
                return R.drawable.icon_japanese_64;
            else if (language.equals("韩文"))
                return R.drawable.icon_korean_64;
            else
                return R.drawable.icon_otherlanguage_64;
        }

        return -1;
    }

    //  create TagView by Tag String
    private View getTagItem(String t) {
        // Null or empty input gives no chip.
        if (DimenUtil.isEmpty(t)) return null;

        String name = null;
        int resId = -1;
        // Default text style: most branches switch to BodyL, while the two Google-requirement tags
        // and advertised keep StrongBodyL.
        int style = R.style.StrongBodyL;

        if (t.equals("need_net")) {
            name = "需要网络";
            resId = R.drawable.icon_wifi_64;
            style = R.style.BodyL;
        } else if (t.equals("no_need_net")) {
            name = "不需要网络";
            resId = R.drawable.icon_nowifi_64;
            style = R.style.BodyL;
        } else if (t.equals("need_gp_st")) {
            name = "需要谷歌框架";
            resId = R.drawable.icon_needgoogle_64;
        } else if (t.equals("need_gp_account")) {
            name = "需要谷歌帐号";
            resId = R.drawable.icon_needgoogle_64;
        } else if (t.equals("gp_prompt")) {
            name = "有谷歌提示但可以游戏";
            resId = R.drawable.icon_google_64;
            style = R.style.BodyL;
        } else if (t.equals("inapp_bill")) {
            name = "有内购";
            resId = R.drawable.icon_shop_64;
            style = R.style.BodyL;
        } else if (t.equals("extra_dl")) {
            name = "需要额外下载";
            resId = R.drawable.icon_download_64;
            style = R.style.BodyL;
        } else if (t.equals("bad_compatibility")) {
            name = "兼容性较差";
            resId = R.drawable.icon_compatible_64;
            style = R.style.BodyL;
        } else if (t.equals("need_vr")) {
            name = "需要VR设备";
            resId = R.drawable.icon_vr_64;
            style = R.style.BodyL;
        } else if (t.equals("need_magnet_vr")) {
            name = "需要磁石按钮的VR设备";
            resId = R.drawable.icon_vr_64;
            style = R.style.BodyL;
        } else if (t.equals("need_controller")) {
            name = "需要手柄";
            resId = R.drawable.icon_needhandle_64;
            style = R.style.BodyL;
        } else if (t.equals("support_controller")) {
            name = "支持手柄";
            resId = R.drawable.icon_handle_64;
            style = R.style.BodyL;
        } else if (t.equals("muiltplayer")) {
            name = "可多人游戏";
            resId = R.drawable.icon_manypeople_64;
            style = R.style.BodyL;
        } else if (t.equals("inpad")) {
            name = "建议使用平板";
            resId = R.drawable.icon_ipad_64;
            style = R.style.BodyL;
        } else if (t.equals("advertised")) {
            name = "有广告";
            resId = R.drawable.icon_ad_64;
        }

        // Only the fifteen strings matched above set both a name and an icon; any other tag ends
        // here and returns null.
        if (name != null && resId != -1) {
            View item = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.game_desc_tag_item, null);
            ((ImageView)item.findViewById(R.id.desc_tag_icon)).setImageResource(resId);
            ((TextView)item.findViewById(R.id.desc_tag_text)).setText(name);
            ((TextView)item.findViewById(R.id.desc_tag_text)).setTextAppearance(AppContext.getInstance(), style);
            // The raw tag string becomes the chip's view tag, which tagClickListener compares
            // against.
            item.setTag(t);
            item.setOnClickListener(tagClickListener);

            return item;
        } else {
            return null;
        }
    }
}
