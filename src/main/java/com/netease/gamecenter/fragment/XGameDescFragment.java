/*
 * Fills a game detail page's description tab: a screenshot and video strip, the recommender block,
 * tag and info grids, an expandable intro, a rating bar graph, gift packs, recommended comments,
 * and sections for related posts, same-developer games, related games and topics. The host hands
 * over a game through setGame and then calls refreshData, which only reports event 102 until
 * onCreateView has built the views and called it itself. Network loads run on the io scheduler,
 * deliver on the main thread and are bound to the fragment lifecycle; each handler rebuilds its
 * own list, drops duplicate ids through a HashSet, and shows or hides its section. clearGame
 * empties all per-game state so the same instance can show another game, while lastShownSection
 * and sectionDividers decide which divider lines appear between loaded sections.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.GameListActivity;
import com.netease.gamecenter.activity.GamePostsActivity;
import com.netease.gamecenter.activity.GameVideoActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.activity.XGameDetailActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.Product;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.FixNestedScrollView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.RatingBarGraph;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.activity.ImagePagerActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AppContext2;
import unnamed.CommentAdapter;
import unnamed.QualifyResult;
import unnamed.DateUtils;
import unnamed.DeviceInfo;
import unnamed.DensityUtils;
import unnamed.DialogUtils;
import unnamed.ErrorAction;
import unnamed.ErrorAction2;
import unnamed.FileSizeFormatter;
import unnamed.GameListResponse;
import unnamed.IconUtils;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.IpUtil;
import unnamed.Logger2;
import unnamed.NestedZone;
import unnamed.LoginGuard;
import unnamed.PostListAdapter;
import unnamed.ProductGiftAdapter;
import unnamed.RecommendCollectionAdapter;
import unnamed.TraceManager;
import unnamed.SubjectRecyclerAdapter;
import unnamed.ToastHelper;
import unnamed.PageTraceZones;

/**
 * Holds one game at a time, keyed by gameId with -1 meaning none; every loader and bindGame return
 * early on that value, and the activity field, set in onAttach or setActivity, is the context for
 * all intents and adapters.
 */
public class XGameDescFragment extends BaseFragment {

    /**
     * Click handler for the single-topic banner: it opens TopicActivity with the topic id, the
     * banner URL and the clicked view's bounds packed as an int array of left, top, measured width
     * and measured height.
     */
    class TopicBannerClickListener implements View.OnClickListener {
        private int topicId;
        private String bannerUrl;

        TopicBannerClickListener(int id, String url) {
            topicId = id;
            bannerUrl = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, TopicActivity.class);
            intent.putExtra("id", topicId);
            // A banner at left 0, top 240, 1080 by 400 px is sent as {0, 240, 1080, 400}; left and
            // top come from View.getLeft and getTop, so they are relative to the view's parent,
            // not the screen.
            int[] ss = {v.getLeft(), v.getTop(), v.getMeasuredWidth(), v.getMeasuredHeight()};
            intent.putExtra("location", ss);
            intent.putExtra("imgurl", bannerUrl);

            //let TraceManager report pending click trace
            if (topicRegion != null) {
                // The pending zone is set before startActivity so it is already recorded when the
                // topic page starts.
                TraceManager.getInstance().setPendingFromZone(topicRegion.getZone());
            }

            activity.startActivity(intent);
        }
    }

    /**
     * One strip cell holds both a horizontal and a vertical cover image; onBindViewHolder sizes
     * and shows only the one matching game.isVertical, and the play button, mask and play-count
     * views are shown only on the playable cell.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView horizontalCoverImage;
        SimpleDraweeView verticalCoverImage;
        ImageView playButton;
        View playMask;
        TextView playCountText;
        View playInfoContainer;

        VideoViewHolder(View view) {
            super(view);
            horizontalCoverImage = (SimpleDraweeView) view.findViewById(R.id.xgame_detail_video_img_h);
            ImageHelper.setupDraweeView(horizontalCoverImage);
            verticalCoverImage = (SimpleDraweeView) view.findViewById(R.id.xgame_detail_video_img_v);
            ImageHelper.setupDraweeView(verticalCoverImage);
            playButton = (ImageView) view.findViewById(R.id.xgame_detail_play_btn);
            playMask = view.findViewById(R.id.video_mask);
            playCountText = (TextView) view.findViewById(R.id.video_play_num);
            playInfoContainer = view.findViewById(R.id.video_play_info_container);
        }
    }

    /**
     * Adapter for the horizontal strip: its items are the screenshots plus, when the first video
     * has a preview image, one leading cover cell. With 4 screenshots and a cover there are 5
     * cells, cell 0 is the cover and cell 3 shows images[2]; without a cover, cell n shows
     * images[n].
     */
    class VideoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ImageFile> images;
        Game game;
        boolean hasVideo = false;
        boolean hasVideoCover = false;

        /**
         * Created once in onCreateView and fed only through bindData.
         */
        private VideoImageAdapter() {
        }

        /**
         * Replaces images and game and notifies a full change. With a game it also resizes the
         * strip to 180dp tall for vertical games or 150dp otherwise, and recomputes both video
         * flags from game.mVideos.
         */
        void bindData(List<ImageFile> imgs, Game game) {
            images = imgs;
            this.game = game;

            if (this.game != null) {
                int height = this.game.isVertical ? DensityUtils.dpToPx(180) : DensityUtils.dpToPx(150);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                videoImgList.setLayoutParams(layoutParams);

                hasVideo = this.game.mVideos != null && this.game.mVideos.size() > 0;
                // hasVideoCover needs both a video and a preview image on video 0; hasVideo alone
                // adds no cell, it only turns cell 0 into the playable one.
                hasVideoCover = hasVideo && this.game.mVideos.get(0).mPreImage != null;
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_game_detail_video_imgs, null);
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof VideoViewHolder)) return;

            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            ImageFile img;
            // Cell 0 is the cover when there is one, else screenshot 0; later cells subtract the
            // cover's slot, so with a cover position 1 reads images[0].
            if (position == 0) {
                if (hasVideoCover) {
                    img = game.mVideos.get(position).mPreImage;
                } else {
                    img = images.get(position);
                }
            } else {
                int index = hasVideoCover ? position - 1 : position;
                img = images.get(index);
            }

            //调整视频和图片的长宽比
            float height = game.isVertical ? 180 : 150;
            // Widths follow from the fixed heights: vertical gives 180 × 9/16 = 101.25dp,
            // horizontal 150 × 16/9 ≈ 266.7dp, each converted to pixels and truncated to int.
            float ratio = game.isVertical ? 9f / 16 : 16f / 9;
            float width = height * ratio;

            // Each branch gives the shown cover and the play mask the same size so the mask lies
            // exactly over the image; the cover view of the other orientation is not touched here.
            if (game.isVertical) {
                viewHolder.verticalCoverImage.getLayoutParams().height = (int) DensityUtils.dpToPxFloat(height);
                viewHolder.verticalCoverImage.getLayoutParams().width = (int) DensityUtils.dpToPxFloat(width);
                viewHolder.verticalCoverImage.setAspectRatio(game.isVertical ? 1 / ratio : ratio);

                viewHolder.playMask.getLayoutParams().height = (int) DensityUtils.dpToPxFloat(height);
                viewHolder.playMask.getLayoutParams().width = (int) DensityUtils.dpToPxFloat(width);

                ImageLoader.loadImage(viewHolder.verticalCoverImage, img.getUrl());
                viewHolder.verticalCoverImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.horizontalCoverImage.getLayoutParams().height = (int) DensityUtils.dpToPxFloat(height);
                viewHolder.horizontalCoverImage.getLayoutParams().width = (int) DensityUtils.dpToPxFloat(width);
                viewHolder.horizontalCoverImage.setAspectRatio(game.isVertical ? 1 / ratio : ratio);

                viewHolder.playMask.getLayoutParams().height = (int) DensityUtils.dpToPxFloat(height);
                viewHolder.playMask.getLayoutParams().width = (int) DensityUtils.dpToPxFloat(width);

                ImageLoader.loadImage(viewHolder.horizontalCoverImage, img.getUrl());
                viewHolder.horizontalCoverImage.setVisibility(View.VISIBLE);
            }

            // Cell 0 is playable whenever any video exists, even without a cover cell; then it
            // shows screenshot 0 under the play overlay with the play count of video 0.
            if (position == 0 && hasVideo) {
                viewHolder.playCountText.setText(String.valueOf(game.mVideos.get(0).mPlayCount));
                viewHolder.playCountText.setVisibility(View.VISIBLE);
                viewHolder.playInfoContainer.setVisibility(View.VISIBLE);
                viewHolder.playMask.setVisibility(View.VISIBLE);
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network only a toast is shown; nothing is counted or started.
                        if (!IpUtil.isNetworkAvailable()) {
                            ToastHelper.showNetworkError(getActivity());
                            return;
                        }
                        // Off Wi-Fi a dialog with the str_play_in_non_wifi text asks first, and
                        // its button runs the same three steps as the Wi-Fi path: count the view
                        // on the server, trace the video, start the player with video 0.
                        if (IpUtil.isWifi() == false) {
                            String msg = getActivity().getResources().getString(R.string.str_play_in_non_wifi);
                            DialogUtils.showButtonDialog(msg, XGameDescFragment.this.getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ApiService.getInstance().addVideoCount(game.mVideos.get(0).getId());

                                    TraceManager.getInstance().traceVideo(gameId, (TraceZone) null);
                                    GameVideoActivity.start(activity, game.mVideos.get(0), game.getName(), gameId,
                                            true, null);
                                }

                            });
                        } else {
                            ApiService.getInstance().addVideoCount(game.mVideos.get(0).getId());

                            TraceManager.getInstance().traceVideo(gameId, (TraceZone) null);

                            GameVideoActivity.start(activity, game.mVideos.get(0), game.getName(), gameId,
                                    true, null);
                        }
                    }
                });
            } else {
                // Every non-playable cell hides the overlay and stores its adapter position as the
                // view tag, which imageClickListener reads to pick the preview page; both cover
                // views get it since either may be the visible one.
                viewHolder.playButton.setVisibility(View.GONE);
                viewHolder.playCountText.setVisibility(View.GONE);
                viewHolder.playInfoContainer.setVisibility(View.GONE);
                viewHolder.playMask.setVisibility(View.GONE);

                viewHolder.horizontalCoverImage.setTag(position);
                viewHolder.horizontalCoverImage.setOnClickListener(imageClickListener);
                viewHolder.verticalCoverImage.setTag(position);
                viewHolder.verticalCoverImage.setOnClickListener(imageClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Null images give 0 plus the cover slot; 4 images with a cover give 5.
            return (images == null ? 0 : images.size()) + (hasVideoCover ? 1 : 0);
        }

        /**
         * Opens the full-screen preview of screenshots only; the playable cell never gets this
         * listener from the else branch above.
         */
        private View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();

                //a pending flag consumes this click instead of opening the preview
                if (AppContext.getInstance().pendingFlagD) {
                    // The flag is cleared here so it swallows exactly one click.
                    AppContext.getInstance().pendingFlagD = false;
                    return;
                }

                ArrayList<ImagePagerActivity.ImageItem> items = new ArrayList<>();
                // When a video has no cover, screenshot 0 sits under the play overlay and is left
                // out of the preview list.
                int firstIndex = (hasVideo && !hasVideoCover) ? 1 : 0;
                for (int i = firstIndex; i < images.size(); ++i) {
                    ImageFile image = images.get(i);
                    ImagePagerActivity.ImageItem item = ImagePagerActivity.createImageItem(image.url, image.width, image.height);
                    items.add(item);
                }

                // The page index removes the video slot. With a cover and 4 screenshots, cell 2
                // gives page 1, which is images[1]; with a video but no cover, cell 2 gives page 1
                // of a list starting at images[1], which is images[2], matching what each cell
                // shows.
                int finalPos = hasVideo ? position - 1 : position;
                ImagePagerActivity.start(activity, "picture_preview", finalPos, items, game.isVertical, false, null);
            }
        };
    }

    /**
     * Tag views are split between leftTagLayout and rightTagLayout by even and odd index in
     * bindTags.
     */
    private LinearLayout rightTagLayout;
    private View expandedIntroView;
    private LinearLayout innerInfoGroup;
    private View expandCollapseArea;
    private KzTextView adviceText;
    private TextView descFullText;
    private LinearLayout leftInfoLayout;
    private LinearLayout rightInfoLayout;
    private View adviceGroup;
    private View awardsGroup;
    private KzTextView awardsText;
    private View giftGroup;
    private RecyclerView giftList;
    private ProductGiftAdapter giftAdapter;
    private RatingBarGraph ratingBarGraph;
    /**
     * Divider views by section index: 0 is related_post_divider, 1 same_dev_divider, 2
     * related_game_divider; onCreateView refills it in that order and updateSectionDividers
     * indexes it by lastShownSection.
     */
    private ArrayList<View> sectionDividers = new ArrayList<>();
    private TextView commentTotalNum;
    private View emptyView;
    private NestedZone developerGameRegion;

    @Override
    public String getTraceName() {
        // Name this page reports to tracing.
        return "game_detail";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    private TextView gameInfoText;

    private View acquireMoreView;
    private ImageView knowMoreImage;
    private KzTextView knowMoreText;
    private View gameAttrsView;
    private LinearLayout leftTagLayout;

    /**
     * -1 until setGame supplies an id; clearGame puts it back.
     */
    private int gameId = -1;
    /**
     * Also written by updateRating, which adds the user's own score into ratingMap so the graph
     * counts it without a reload.
     */
    private Game gameObj;
    private Activity activity;
    private TextView recommendDetailText;
    private TextView recommendHintText;
    private View recommendUserInfoView;
    private View recommendBadgeView;
    private TextView recommendBadgeText;
    private View videoImgView;
    private View videoImgsView;
    private RecyclerView videoImgList;
    private VideoImageAdapter videoImageAdapter;
    private FixNestedScrollView scrollView;
    /**
     * Tracks the expand/collapse toggle; flipped when the click handler starts an animation, not
     * when it ends, and reapplied to the two text views in onResume.
     */
    private boolean isExpanded = false;

    /**
     * The same list instance is handed to giftAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Product> products = new ArrayList<>();

    private View recommendUserView;

    private SimpleDraweeView recommendUserIcon;
    private TextView recommendUserName;
    private UserIdentityView recommendUserIdentity;

    /**
     * isRated means the user's score is already in the graph; ratingAllowed means the server says
     * the user may rate. Together they decide whether the graph gets ratingClickListener and
     * whether a score is added again.
     */
    private boolean isRated = false;
    private boolean ratingAllowed = false;

    private RecyclerView recommendCommentList;
    private CommentAdapter recommendCommentAdapter;
    /**
     * loadComments replaces this reference with the response list, so clearGame clears whichever
     * list the adapter got last.
     */
    private List<CommentInfo> recommendComments = new ArrayList<>();

    private View commentsSection;
    /**
     * Its zone is recorded as the pending trace source before event 101 is dispatched from the
     * graph flag and the click panel.
     */
    NestedZone gameCommentRegion;
    private NestedZone postRegion;
    private LinearLayout relatedPostsLayout;
    private View relatedPostsGroup;
    private RecyclerView relatedPostList;
    private List<UnknowData> relatedPosts;
    /**
     * Id sets used only to drop duplicates within one response; each is cleared with its list on
     * every response and in clearGame.
     */
    private HashSet<Long> uniquePostIds;
    private PostListAdapter relatedPostAdapter;
    private ImageView showMorePostsIcon;
    private View clickToCommentView;
    private RecyclerView sameDevList;
    private List<Game> sameDevGames;
    private HashSet<Integer> sameDevGameIds;
    private RecommendCollectionAdapter sameDevAdapter;
    private ImageView sameDevMoreIcon;
    private NestedZone relatedGameRegion;
    private View relatedGamesGroup;
    private RecyclerView relatedGameList;
    private List<Game> relatedGames;
    private HashSet<Integer> relatedGameIds;
    private RecommendCollectionAdapter relatedGameAdapter;
    private NestedZone topicRegion;
    private View relatedTopicsGroup;
    private RecyclerView relatedTopicList;
    private List<Topic> relatedTopics;
    private HashSet<Integer> relatedTopicIds;
    private SubjectRecyclerAdapter topicAdapter;
    private View singleTopicView;
    private SimpleDraweeView singleTopicImage;
    private TextView singleTopicDate;
    private TextView singleTopicName;
    private View sameDevGroup;

    /**
     * True between onCreateView and onDestroyView; refreshData and bindGame check it so nothing
     * touches views that were never inflated.
     */
    boolean viewCreated = false;

    //已显示区块中最大的索引，没有区块显示时为-1
    private int lastShownSection = -1;

    // 最后显示区块之前的分隔线可见，紧随其后的分隔线隐藏
    private void updateSectionDividers(int lastSection) {
        // With three dividers and lastSection 1, divider 0 is shown, divider 1 hidden and divider
        // 2 untouched; with lastSection 3 all three are shown and none hidden. Callers only raise
        // lastShownSection, so a divider hidden as the last one is shown again when a later
        // section loads.
        if (sectionDividers == null) return;
        int size = sectionDividers.size();
        for (int i = 0; i < lastSection && i < size; ++i) {
            sectionDividers.get(i).setVisibility(View.VISIBLE);
        }
        if (lastSection < size) {
            sectionDividers.get(lastSection).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for intents and adapters; setActivity lets a host supply it before onAttach runs.
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_detail_desc_ext, container, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        recommendUserView = view.findViewById(R.id.xgame_desc_user_recommend);

        scrollView = (FixNestedScrollView) view.findViewById(R.id.scrollView);
        // Reports the scroll delta as event 103 only on the first scroll change after
        // FixNestedScrollView.touchReleased is set, then clears that static flag, so each release
        // yields one event; the delta is positive when scrollY grew.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int scrollOldX, int scrollOldY) {
                if (FixNestedScrollView.touchReleased) {
                    dispatchEvent(103, scrollY - scrollOldY);
                    FixNestedScrollView.touchReleased = false;
                }
            }
        });


        recommendUserInfoView = view.findViewById(R.id.xgame_desc_recommend_user_info);

        recommendUserIcon = (SimpleDraweeView) recommendUserInfoView.findViewById(R.id.xgame_desc_user_icon);
        ImageHelper.setupDraweeView(recommendUserIcon);
        recommendUserName = (TextView) recommendUserInfoView.findViewById(R.id.xgame_desc_user_name);
        recommendUserIdentity = (UserIdentityView) recommendUserInfoView.findViewById(R.id.uiv_xgame_desc_user_identity);
        recommendBadgeView = recommendUserView.findViewById(R.id.xgame_desc_recommend_badge);
        recommendBadgeText = (TextView) recommendBadgeView.findViewById(R.id.xgame_desc_recommend_text);

        recommendDetailText = (TextView) recommendUserView.findViewById(R.id.xgame_desc_recommend_detail);
        recommendHintText = (TextView) recommendUserInfoView.findViewById(R.id.xgame_desc_hint_info);

        videoImgsView = view.findViewById(R.id.xgame_desc_video_imgs);
        videoImgView = view.findViewById(R.id.video_img_view);

        videoImgList = (RecyclerView) videoImgsView.findViewById(R.id.xgame_desc_video_imgs_list);
        videoImgList.setNestedScrollingEnabled(false);
        videoImgList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Same height rule as bindData, 180dp for vertical games and 150dp otherwise, applied here
        // when setGame ran before the view existed.
        if (gameObj != null) {
            int height = gameObj.isVertical ? DensityUtils.dpToPx(180) : DensityUtils.dpToPx(150);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            videoImgList.setLayoutParams(layoutParams);
        }

        videoImgList.setHasFixedSize(true);
        videoImgList.setFocusable(false);

        videoImageAdapter = new VideoImageAdapter();
        videoImgList.setAdapter(videoImageAdapter);

        gameInfoText = (TextView) view.findViewById(R.id.xgame_detail_game_info);
        acquireMoreView = view.findViewById(R.id.xgame_desc_acquire_more_info);
        knowMoreText = (KzTextView) acquireMoreView.findViewById(R.id.expanded_knowmore_text);
        knowMoreImage = (ImageView) acquireMoreView.findViewById(R.id.expanded_knowmore_img);
        gameAttrsView = view.findViewById(R.id.game_attrs_info);

        expandedIntroView = view.findViewById(R.id.expanded_game_intro);
        innerInfoGroup = (LinearLayout) view.findViewById(R.id.inner_info_group);
        expandCollapseArea = view.findViewById(R.id.expand_collpase_area);

        descFullText = (TextView) view.findViewById(R.id.desc_full);
        adviceGroup = view.findViewById(R.id.advice_group);
        adviceText = (KzTextView) adviceGroup.findViewById(R.id.desc_advice);

        awardsGroup = view.findViewById(R.id.awards_group);
        awardsText = (KzTextView) awardsGroup.findViewById(R.id.desc_awards);
        leftInfoLayout = (LinearLayout) view.findViewById(R.id.left_info);
        rightInfoLayout = (LinearLayout) view.findViewById(R.id.right_info);

        // isExpanded flips at once, before the 200ms animation ends, so a second tap during the
        // animation starts the opposite one.
        acquireMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded) {
                    collapseDetail();
                    isExpanded = false;
                } else {
                    expandDetail();
                    isExpanded = true;
                }
            }
        });

        leftTagLayout = (LinearLayout) view.findViewById(R.id.xgame_detail_desc_lefttag);
        rightTagLayout = (LinearLayout) view.findViewById(R.id.xgame_detail_desc_righttag);


        giftGroup = view.findViewById(R.id.xgame_desc_gift_group);
        giftList = (RecyclerView) giftGroup.findViewById(R.id.xgame_desc_gift_list);

        giftList.setLayoutManager(new LinearLayoutManager(activity));
        giftList.setFocusable(false);
        giftAdapter = new ProductGiftAdapter(activity);
        giftList.setAdapter(giftAdapter);
        giftList.setNestedScrollingEnabled(false);

        ratingBarGraph = (RatingBarGraph) view.findViewById(R.id.rating_bar);
        // Both the graph's flag and the click panel record the comment zone as the pending trace
        // source before dispatching event 101.
        ratingBarGraph.setFlagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameCommentRegion != null) {
                    TraceManager.getInstance().setPendingFromZone(gameCommentRegion.getZone());
                }
                dispatchEvent(101);
            }
        });

        emptyView = view.findViewById(R.id.desc_empty);
        clickToCommentView = emptyView.findViewById(R.id.click_to_comment);
        // Requires login through LoginGuard with code 10 and an XGameDetailActivity host; opens
        // RatingActivity with request code 1 and type 0, setting isComment when the host reports
        // rating is not allowed, and onActivityResult reloads comments for that code.
        clickToCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginGuard.checkLogin(activity, 10)) {
                    FragmentActivity parent = getActivity();
                    if (parent instanceof XGameDetailActivity) {
                        XGameDetailActivity fa = (XGameDetailActivity) parent;
                        boolean forbidRating = !fa.isRatingAllowed();

                        Intent intent = new Intent(activity, RatingActivity.class);
                        intent.putExtra("gameId", gameId);
                        intent.putExtra("isComment", forbidRating);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        // Each section gets a NestedZone whose zone is a child of the page zone; adapters keep the
        // NestedZone object, so resetZone can swap the zone inside it.
        gameCommentRegion = new NestedZone(PageTraceZones.createTraceZone("region_game_comment", getZone()));
        commentsSection = view.findViewById(R.id.xgame_detail_comments);
        commentTotalNum = (TextView) view.findViewById(R.id.comment_total_num);
        if (gameObj != null) {
            // The count is shown with a fixed suffix; setGame sets it again when the view already
            // exists.
            commentTotalNum.setText(gameObj.comment_count + "条");
        }

        recommendCommentList = (RecyclerView) view.findViewById(R.id.recommend_comment_recyclerview);
        recommendCommentList.setNestedScrollingEnabled(false);
        recommendCommentList.setFocusable(false);
        recommendCommentList.setLayoutManager(new LinearLayoutManager(getContext()));
        recommendCommentAdapter = new CommentAdapter();
        recommendCommentList.setAdapter(recommendCommentAdapter);

        view.findViewById(R.id.click_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameCommentRegion != null) {
                    TraceManager.getInstance().setPendingFromZone(gameCommentRegion.getZone());
                }
                dispatchEvent(101);
            }
        });

        postRegion = new NestedZone(PageTraceZones.createTraceZone("region_game_post", getZone()));

        relatedPostsGroup = view.findViewById(R.id.xgame_detail_related_post);
        relatedPostsLayout = (LinearLayout) view.findViewById(R.id.ll_xgame_detail_related_post);
        showMorePostsIcon = (ImageView) view.findViewById(R.id.iv_show_more);
        relatedPostList = (RecyclerView) relatedPostsGroup.findViewById(R.id.xgame_detail_posts_list);
        relatedPostList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        relatedPosts = new ArrayList<>();
        uniquePostIds = new HashSet<>();
        relatedPostList.setNestedScrollingEnabled(false);
        relatedPostAdapter = new PostListAdapter(activity, postRegion);
        relatedPostAdapter.setItems(relatedPosts);
        relatedPostList.setAdapter(relatedPostAdapter);
        relatedPostList.setFocusable(false);
        // Clearing first keeps the list at three entries when the view is recreated, and
        // lastShownSection restarts at -1 because the new dividers start in their layout state.
        sectionDividers.clear();
        lastShownSection = -1;
        sectionDividers.add(view.findViewById(R.id.related_post_divider));

        // Opens the full post list for this game, recording the post zone first.
        showMorePostsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postRegion != null) {
                    TraceManager.getInstance().setPendingFromZone(postRegion.getZone());
                }

                Intent intent = new Intent(activity, GamePostsActivity.class);
                intent.putExtra("gameId", gameId);
                activity.startActivity(intent);
            }
        });

        developerGameRegion = new NestedZone(PageTraceZones.createTraceZone("region_developer_game", getZone()));

        sameDevGroup = view.findViewById(R.id.xgame_detail_samedev_games);
        sameDevList = (RecyclerView) sameDevGroup.findViewById(R.id.xgame_detail_samedev_list);
        sameDevList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        sameDevList.setHasFixedSize(true);
        sameDevList.setFocusable(false);
        sameDevList.setNestedScrollingEnabled(false);
        sameDevMoreIcon = (ImageView) sameDevGroup.findViewById(R.id.xgame_detail_samedev_more);

        // Does nothing unless at least 7 same-developer games were loaded, the same threshold that
        // shows sameDevMoreIcon; then opens GameListActivity with type 6, the game id and, when a
        // game is set, the developer name.
        sameDevGroup.findViewById(R.id.same_dev_more_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sameDevGames == null || sameDevGames.size() < 7) return;
                Intent intent = new Intent(activity, GameListActivity.class);
                if (gameObj != null) {
                    intent.putExtra("devName", gameObj.developer);
                }
                intent.putExtra("gameId", gameId);
                intent.putExtra("type", 6);
                activity.startActivity(intent);
            }
        });

        sectionDividers.add(view.findViewById(R.id.same_dev_divider));
        sameDevGames = new ArrayList<>();
        sameDevGameIds = new HashSet<>();
        // The adapter is given sameDevGames itself, which the response handler clears and refills
        // in place.
        sameDevAdapter = new RecommendCollectionAdapter(activity, sameDevGames, developerGameRegion);
        sameDevList.setAdapter(sameDevAdapter);

        relatedGameRegion = new NestedZone(PageTraceZones.createTraceZone("region_game_related", getZone()));

        relatedGamesGroup = view.findViewById(R.id.xgame_detail_related_games);
        relatedGameList = (RecyclerView) relatedGamesGroup.findViewById(R.id.xgame_detail_related_list);
        relatedGameList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        relatedGameList.setHasFixedSize(true);
        relatedGameList.setFocusable(false);
        relatedGameList.setNestedScrollingEnabled(false);

        relatedGames = new ArrayList<>();
        relatedGameIds = new HashSet<>();
        relatedGameAdapter = new RecommendCollectionAdapter(activity, relatedGames, relatedGameRegion);
        relatedGameList.setAdapter(relatedGameAdapter);

        sectionDividers.add(view.findViewById(R.id.related_game_divider));

        topicRegion = new NestedZone(PageTraceZones.createTraceZone("region_related_subject", getZone()));

        relatedTopicsGroup = view.findViewById(R.id.xgame_detail_related_topics);
        relatedTopicList = (RecyclerView) relatedTopicsGroup.findViewById(R.id.xgame_detail_topics_list);
        relatedTopicList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        relatedTopicList.setHasFixedSize(true);
        relatedTopicList.setNestedScrollingEnabled(false);
        relatedTopicList.setFocusable(false);
        relatedTopics = new ArrayList<>();
        relatedTopicIds = new HashSet<>();
        topicAdapter = new SubjectRecyclerAdapter(activity, topicRegion);
        topicAdapter.setSmall(true);
        relatedTopicList.setAdapter(topicAdapter);

        // These banner views replace the topic list when exactly one related topic loads.
        singleTopicView = view.findViewById(R.id.item_single);
        singleTopicImage = (SimpleDraweeView) view.findViewById(R.id.subjectentryimage);
        singleTopicDate = (TextView) view.findViewById(R.id.subject_entry_date);
        singleTopicName = (TextView) view.findViewById(R.id.subject_entry_name);


        // Registered here and unregistered in onDestroyView so onDeleteComment only runs while
        // views exist; viewCreated must be true before refreshData, which checks it.
        RxBus.get().register(this);
        viewCreated = true;

        refreshData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached rating, which loadMyRating fills, is added to the graph once when positive;
        // isRated stops a second add on later resumes.
        QualifyResult extra = AppContext2.getInstance().getGameRating(gameId);
        if (extra != null && extra.exactRate > 0.0f && !isRated) {
            updateRating(extra.exactRate);
            isRated = true;
        }

        // Asks the server only when the cache holds an entry with no score and neither flag is
        // set; with no cache entry at all nothing is requested here.
        if (!ratingAllowed && !isRated && extra != null && extra.exactRate <= 0.0f) {
            loadMyRating();
        }

        // bindGame hides expandedIntroView, so the next two lines restore the pair of views that
        // matches isExpanded.
        bindGame();

        expandedIntroView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        gameInfoText.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Cleared before unregistering so bindGame and refreshData stop touching views that are
        // going away.
        viewCreated = false;
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    /**
     * After a login check, opens RatingActivity for a score with type 1 and initial score 0 under
     * request code 2; attached to the graph only while rating is allowed and the user has not
     * rated.
     */
    private View.OnClickListener ratingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!LoginGuard.checkLogin(activity, 10)) {
                return;
            }

            Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("score", 0);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 2);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent ends handling, whatever the result code.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                //finished comment
                loadComments();
                // Event 2 is dispatched right after the comment reload starts, not after it
                // returns.
                dispatchEvent(2);
                break;

            case 2:
                //finished rating
                int score = data.getIntExtra("score", -1);
                // The default -1 and a 0 skip the update; a score of 8 adds one count to bucket 4
                // through updateRating.
                if (score > 0) {
                    updateRating((float) score);
                    isRated = true;
                }

                // Event 6 is dispatched whether or not a score came back.
                dispatchEvent(6);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches whether the user may rate and the user's score, caches both in AppContext2 for
     * onResume, and updates the graph; event 102 is dispatched on success and on error alike.
     */
    private void loadMyRating() {
        if (gameId == -1) return;

        Observable<QualifyResult> request = ApiService.getInstance().api.acquireMyGameRating(gameId);
        if (request == null) return;

        request.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<QualifyResult>bindToLifecycle())
                .subscribe(new Action1<QualifyResult>() {
                    @Override
                    public void call(QualifyResult response) {

                        AppContext2.getInstance().putGameRating(gameId, new QualifyResult(gameId,
                                response.qualified, response.exactRate));
                        // wasRated keeps a score already added from the cache in onResume from
                        // being counted twice.
                        boolean wasRated = isRated;
                        isRated = response.exactRate > 0.0f;
                        ratingAllowed = response.qualified;

                        if (isRated) {
                            if (!wasRated) {
                                updateRating(response.exactRate);
                            }
                        } else if (ratingAllowed) {
                            // Not rated but allowed: tapping the graph opens the rating screen.
                            ratingBarGraph.setOnClickListener(ratingClickListener);
                        }


                        dispatchEvent(102);
                    }
                }, new ErrorAction2(activity) {
                    @Override
                    public void onError(int code) {

                        dispatchEvent(102);
                    }
                });
    }

    /**
     * Only stores the game; loading waits for refreshData. A null game leaves gameId and the count
     * text as they were.
     */
    public void setGame(Game game) {
        gameObj = game;
        if (gameObj != null) {
            gameId = gameObj.id;

            if (commentTotalNum != null) {
                commentTotalNum.setText(gameObj.comment_count + "条");
            }
        }
    }

    /**
     * Every view and list is null-checked because this can run before onCreateView or after
     * onDestroyView; it resets flags, lists, adapters and visibility but loads nothing.
     */
    public void clearGame() {
        gameId = -1;
        isRated = false;
        ratingAllowed = false;

        if (gameObj != null) {
            gameObj = null;
        }

        if (recommendComments != null) {
            recommendComments.clear();
        }

        if (recommendCommentAdapter != null) {
            recommendCommentAdapter.setComments(recommendComments);
        }

        if (commentsSection != null) {
            commentsSection.setVisibility(View.GONE);
        }

        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }


        // Puts the intro back to collapsed directly, without the animation, restoring the label,
        // the arrow rotation and which text view shows.
        if (isExpanded) {
            if (knowMoreText != null) {
                knowMoreText.setText("了解详情");
            }

            if (knowMoreImage != null) {
                knowMoreImage.setRotation(0);
            }

            if (expandedIntroView != null) {
                expandedIntroView.setVisibility(View.GONE);
            }

            if (gameInfoText != null) {
                gameInfoText.setVisibility(View.VISIBLE);
            }

            isExpanded = false;
        }

        if (videoImageAdapter != null) {
            videoImageAdapter.bindData(null, null);
            if (videoImgList != null) {
                videoImgList.setAdapter(videoImageAdapter);
            }
        }

        if (videoImgsView != null) {
            videoImgsView.setVisibility(View.GONE);
        }

        if (giftGroup != null) {
            giftGroup.setVisibility(View.GONE);
        }

        // Cleared in place and handed back to giftAdapter, which holds the same list.
        if (products != null) {
            products.clear();
        }

        if (giftAdapter != null) {
            giftAdapter.setProducts(products);
        }

        if (ratingBarGraph != null) {
            ratingBarGraph.setVisibility(View.GONE);
        }

        if (sameDevGames != null) {
            sameDevGames.clear();
        }

        if (sameDevGameIds != null) {
            sameDevGameIds.clear();
        }

        if (sameDevAdapter != null) {
            sameDevAdapter.setGames(sameDevGames);
        }

        if (sameDevGroup != null) {
            sameDevGroup.setVisibility(View.GONE);
        }

        if (relatedGamesGroup != null) {
            relatedGamesGroup.setVisibility(View.GONE);
        }

        if (relatedGames != null) {
            relatedGames.clear();
        }

        if (relatedGameIds != null) {
            relatedGameIds.clear();
        }

        if (relatedGameAdapter != null) {
            relatedGameAdapter.setGames(relatedGames);
        }

        if (relatedTopics != null) {
            relatedTopics.clear();
        }

        if (relatedTopicIds != null) {
            relatedTopicIds.clear();
        }

        if (topicAdapter != null) {
            topicAdapter.setTopics(relatedTopics);
        }

        if (relatedTopicsGroup != null) {
            relatedTopicsGroup.setVisibility(View.GONE);
        }

        if (relatedPostsGroup != null) {
            relatedPostsGroup.setVisibility(View.GONE);
        }

        if (relatedPosts != null) {
            relatedPosts.clear();
        }

        if (uniquePostIds != null) {
            uniquePostIds.clear();
        }

        if (relatedPostAdapter != null) {
            relatedPostAdapter.setItems(relatedPosts);
        }
    }

    /**
     * Order: related sections and comments, then the user's rating, then the static game fields.
     * Without a view nothing loads: event 102 has the host show the pager, which creates the view,
     * and onCreateView calls this again.
     */
    public void refreshData() {
        if (!viewCreated) { dispatchEvent(102); return; }
        loadRelatedData();
        loadMyRating();
        bindGame();
    }

    @Override
    public void resetZone() {
        super.resetZone();

        postRegion.setZone(PageTraceZones.createTraceZone("region_game_post", getZone()));
        developerGameRegion.setZone(PageTraceZones.createTraceZone("region_developer_game", getZone()));
        relatedGameRegion.setZone(PageTraceZones.createTraceZone("region_game_related", getZone()));
        gameCommentRegion.setZone(PageTraceZones.createTraceZone("region_game_comment", getZone()));
        topicRegion.setZone(PageTraceZones.createTraceZone("region_related_subject", getZone()));
    }

    /**
     * Adds one rating to gameObj.ratingMap in place and redraws the graph. The bucket is the score
     * halved and truncated, so 8 and 9 both go to 4 and 10 goes to 5; updateRatingGraph reads
     * buckets 1 to 5.
     */
    private void updateRating(float r) {
        if (gameObj == null) return;

        if (gameObj.ratingMap == null) {
            gameObj.ratingMap = new HashMap<>();
        }

        int offsetNumb = (int) (r / 2);

        if (!gameObj.ratingMap.containsKey(offsetNumb)) {
            gameObj.ratingMap.put(offsetNumb, 1);
        } else {
            gameObj.ratingMap.put(offsetNumb, gameObj.ratingMap.get(offsetNumb) + 1);
        }

        updateRatingGraph();
    }

    /**
     * Runs only with a game, a real id and a built view; fills detail info, the recommender, gift
     * visibility from already loaded products, the media strip, the summary text, tags and the
     * graph.
     */
    private void bindGame() {
        if (gameObj == null
                || gameId == -1 || !viewCreated) {
            return;
        }

        bindDetailInfo();

        expandedIntroView.setVisibility(View.GONE);
        bindRecommendUser();

        // Uses products from the last gift response; the gift handler sets this again when its
        // response arrives.
        if (products != null && products.size() > 0) {
            giftGroup.setVisibility(View.VISIBLE);
        } else {
            giftGroup.setVisibility(View.GONE);
        }

        videoImageAdapter.bindData(gameObj.mScreens, gameObj);
        // The strip is only made visible here, when there are screenshots; clearGame is what hides
        // it.
        if (gameObj.mScreens.size() > 0) {
            videoImgsView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(gameObj.detail)) {
            // The summary shows detail as HTML; bindDetailInfo puts the same text in descFullText
            // for the expanded view.
            gameInfoText.setText(Html.fromHtml(gameObj.detail));
            gameInfoText.setVisibility(View.VISIBLE);
        }

        acquireMoreView.setVisibility(View.VISIBLE);

        bindTags();
        // The graph comes last and reads the current isRated and ratingAllowed to decide on the
        // click listener.
        updateRatingGraph();
    }

    /**
     * RxBus delivers the game_comment_change tag here; the payload is ignored and the recommended
     * comments are fetched again.
     */
    @Subscribe(tags = {
            @Tag("game_comment_change")
    })
    public void onDeleteComment(Object o) {
        loadComments();
    }

    /**
     * Starts five independent requests, for gifts, posts, same-developer games, related games and
     * topics, then loadComments; responses arrive in any order, so each section handler only
     * raises lastShownSection and never lowers it.
     */
    private void loadRelatedData() {
        if (gameId == -1) return;

        Observable<ResponseList<Product>> giftsRequest = ApiService.getInstance().api.acquireGameProductList(gameId, null, null);

        if (giftsRequest != null) {
            giftsRequest.
                    subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    compose(this.<ResponseList<Product>>bindToLifecycle()).
                    subscribe(new Action1<ResponseList<Product>>() {
                        @Override
                        public void call(ResponseList<Product> response) {
                            // A null response or data leaves the previous gifts on screen.
                            if (response == null || response.data == null) {
                                return;
                            }

                            products.clear();
                            // Null entries are skipped; the adapter is then given the list and set
                            // on the RecyclerView again.
                            for (Product product : response.data) {
                                if (product == null) {
                                    continue;
                                }
                                products.add(product);
                            }

                            if (products.size() > 0) {
                                giftGroup.setVisibility(View.VISIBLE);
                                giftAdapter.setProducts(products);
                                giftList.setAdapter(giftAdapter);
                            } else {
                                giftGroup.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorAction() {
                        @Override
                        public void onError(int code) {
                            Logger2.logPlain("Failed to retrieve gifts info");
                        }
                    });
        }

        // Asks for 4 posts from offset 0 but keeps at most 3 unique ones; the fourth only tells
        // whether more exist.
        Observable<ResponseList<UnknowData>> relatedPostRequest = ApiService.getInstance().api.acquireGamePosts(gameId, 0, 4);
        if (relatedPostRequest != null) {
            relatedPostRequest.
                    subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    compose(this.<ResponseList<UnknowData>>bindToLifecycle()).
                    subscribe(new Action1<ResponseList<UnknowData>>() {
                        @Override
                        public void call(ResponseList<UnknowData> posts) {
                            if (posts == null || posts.data == null) return;
                            uniquePostIds.clear();
                            relatedPosts.clear();
                            for (UnknowData obj : posts.data) {
                                // A repeated id is skipped and the loop stops once 3 are kept: ids
                                // A, A, B, C give A, B, C.
                                if (!uniquePostIds.contains(obj.getUniqueId())) {
                                    uniquePostIds.add(obj.getUniqueId());
                                    relatedPosts.add(obj);
                                }

                                if (relatedPosts.size() == 3) {
                                    break;
                                }
                            }
                            relatedPostAdapter.setItems(relatedPosts);
                            if (relatedPosts.size() > 0) {
                                // Posts are section 0; raising to 0 hides divider 0 if it is still
                                // the last.
                                if (lastShownSection < 0) {
                                    lastShownSection = 0;
                                    updateSectionDividers(lastShownSection);
                                }

                                relatedPostsGroup.setVisibility(View.VISIBLE);

                                // Uses the raw response size, duplicates included, so A, A, B, C
                                // shows the more icon.
                                if (posts.data.size() > 3) {
                                    showMorePostsIcon.setVisibility(View.VISIBLE);
                                } else {
                                    showMorePostsIcon.setVisibility(View.GONE);
                                }

                                relatedPostsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The whole header acts as a link only while the more icon
                                        // is visible.
                                        if (showMorePostsIcon.getVisibility() == View.VISIBLE) {
                                            Intent intent = new Intent(activity, GamePostsActivity.class);
                                            intent.putExtra("gameId", gameId);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                relatedPostsGroup.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorAction());
        }

        // Asks for up to 7 games by the same developer in brief form.
        Observable<GameListResponse> sameDevRequest = ApiService.getInstance().api.
                acquireSameDevGames(gameId, "brief", 0, 7);
        if (sameDevRequest != null) {
            sameDevRequest.
                    subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    compose(this.<GameListResponse>bindToLifecycle()).
                    subscribe(new Action1<GameListResponse>() {
                        @Override
                        public void call(GameListResponse gamesListSource) {
                            if (gamesListSource == null || gamesListSource.data == null) return;
                            sameDevGameIds.clear();
                            sameDevGames.clear();
                            for (Game g : gamesListSource.data) {
                                if (!sameDevGameIds.contains(g.id)) {
                                    sameDevGameIds.add(g.id);
                                    sameDevGames.add(g);
                                }
                            }
                            // 7 unique games turn on the more icon and let the more container
                            // click set in onCreateView open the full list.
                            boolean showMore = sameDevGames.size() >= 7;
                            sameDevMoreIcon.setVisibility(showMore ? View.VISIBLE : View.GONE);
                            sameDevAdapter.setGames(sameDevGames);

                            if (sameDevGames.size() > 0) {
                                // Same-developer games are section 1; raising to 1 shows divider 0
                                // and hides divider 1.
                                if (lastShownSection < 1) {
                                    lastShownSection = 1;
                                    updateSectionDividers(lastShownSection);
                                }
                                sameDevGroup.setVisibility(View.VISIBLE);
                            } else {
                                sameDevGroup.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorAction());
        }


        // No limit is sent; the loop below keeps at most 7 unique games.
        Observable<GameListResponse> gameRequest = ApiService.getInstance().api.acquireRelatedGames(gameId);
        if (gameRequest != null) {
            gameRequest.
                    subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    compose(this.<GameListResponse>bindToLifecycle()).
                    subscribe(new Action1<GameListResponse>() {
                        @Override
                        public void call(GameListResponse root) {
                            if (root == null || root.data == null) return;
                            relatedGameIds.clear();
                            relatedGames.clear();
                            for (Game g : root.data) {
                                if (!relatedGameIds.contains(g.id)) {
                                    relatedGameIds.add(g.id);
                                    relatedGames.add(g);
                                }

                                if (relatedGames.size() >= 7) {
                                    break;
                                }
                            }
                            relatedGameAdapter.setGames(relatedGames);
                            // The whole response is handed to bindZone along with the trimmed
                            // list.
                            relatedGameAdapter.bindZone(root, true);

                            if (relatedGames.size() > 0) {
                                // Related games are section 2; raising to 2 shows dividers 0 and 1
                                // and hides divider 2.
                                if (lastShownSection < 2) {
                                    lastShownSection = 2;
                                    updateSectionDividers(lastShownSection);
                                }
                                relatedGamesGroup.setVisibility(View.VISIBLE);
                            } else {
                                relatedGamesGroup.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorAction());
        }

        Observable<ResponseList<Topic>> topicRequest = ApiService.getInstance().api.acquireRelatedTopics(gameId);
        if (topicRequest != null) {
            topicRequest.
                    subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    compose(this.<ResponseList<Topic>>bindToLifecycle()).
                    subscribe(new Action1<ResponseList<Topic>>() {
                        @Override
                        public void call(ResponseList<Topic> topics) {
                            if (topics == null || topics.data == null) {
                                return;
                            }

                            relatedTopicIds.clear();
                            relatedTopics.clear();
                            for (Topic topic : topics.data) {
                                if (!relatedTopicIds.contains(topic.id)) {
                                    relatedTopicIds.add(topic.id);
                                    relatedTopics.add(topic);
                                }
                            }

                            if (relatedTopics.size() > 0) {
                                // Topics are section 3, past the three dividers, so raising to 3
                                // shows all of them and hides none.
                                if (lastShownSection < 3) {
                                    lastShownSection = 3;
                                    updateSectionDividers(lastShownSection);
                                }
                                // Exactly one topic uses the banner layout with its own click
                                // listener; two or more use the small list trimmed to the two
                                // newest.
                                if (relatedTopics.size() == 1) {
                                    singleTopicView.setVisibility(View.VISIBLE);
                                    Topic topic = relatedTopics.get(0);
                                    ImageHelper.setupDraweeView(singleTopicImage);
                                    //放置图片
                                    ImageLoader.loadImage(singleTopicImage, topic.getBannerUrl());
                                    //绑定事件
                                    singleTopicView.setOnClickListener(new TopicBannerClickListener(topic.id, topic.getBannerUrl()));
                                    //数据
                                    if (topic.getPublishTimeString() != null) {
                                        // Date and name are only set when present, so a missing
                                        // field keeps whatever text the view held before.
                                        singleTopicDate.setText(topic.getPublishTimeString());
                                    }
                                    if (topic.name != null) {
                                        singleTopicName.setText(topic.name);
                                    }

                                    relatedTopicList.setVisibility(View.GONE);
                                } else {
                                    relatedTopicList.setVisibility(View.VISIBLE);
                                    singleTopicView.setVisibility(View.GONE);
                                    // keepLatestTopics sorts and trims relatedTopics in place
                                    // before the adapter gets it.
                                    keepLatestTopics(2);
                                    topicAdapter.setTopics(relatedTopics);
                                }
                                relatedTopicsGroup.setVisibility(View.VISIBLE);
                            } else {
                                relatedTopicsGroup.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorAction());
        }

        // Comments load last in this pass, and also on their own after commenting and on
        // comment-change events.
        loadComments();
    }

    /**
     * Fetches the recommended comments; an empty list hides the section and shows emptyView with
     * its click-to-comment view, a non-empty list does the reverse. A null response changes
     * nothing.
     */
    private void loadComments() {
        if (gameId == -1) return;

        Observable<ResponseList<CommentInfo>> request = ApiService.getInstance().api.getRecommendComments(gameId);
        if (request != null) {
            request.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                    .subscribe(new Action1<ResponseList<CommentInfo>>() {
                        @Override
                        public void call(ResponseList<CommentInfo> response) {
                            if (response == null || response.data == null) {
                                return;
                            }
                            // The field now refers to the response's list instead of being
                            // refilled.
                            recommendComments = response.data;
                            boolean isCommentEmpty = recommendComments.size() == 0;
                            recommendCommentAdapter.setComments(recommendComments);
                            commentsSection.setVisibility(isCommentEmpty ? View.GONE : View.VISIBLE);
                            emptyView.setVisibility(isCommentEmpty ? View.VISIBLE : View.GONE);
                        }
                    }, new ErrorAction() {
                        @Override
                        public void onError(int code) {
                            Logger2.logPlain("Failed to acquire comments info");
                        }
                    });
        }
    }

    /**
     * Sorts relatedTopics by publish_time, newest first, and keeps the first size entries in
     * place; with fewer than size entries the list is left unsorted and whole. Times 100, 300, 200
     * with size 2 give 300, 200.
     */
    private void keepLatestTopics(int size) {
        if (relatedTopics.size() < size) return;
        Comparator<Topic> comparator = new Comparator<Topic>() {
            @Override
            public int compare(Topic t1, Topic t2) {
                long lhs = t1.publish_time;
                long rhs = t2.publish_time;
                // Compares instead of subtracting, so the int result cannot overflow on large long
                // differences.
                return lhs == rhs ? 0 : (lhs > rhs ? -1 : 1);
            }
        };

        //sort list by publish time, newest first
        Collections.sort(relatedTopics, comparator);
        List<Topic> ss = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            ss.add(relatedTopics.get(i));
        }
        relatedTopics.clear();
        relatedTopics.addAll(ss);
    }



    /**
     * A recommending user wins; otherwise the editor is shown only when there is an editor
     * comment; with neither, the block and videoImgView are hidden. In both shown cases
     * editorComment is the detail text.
     */
    private void bindRecommendUser() {
        if (gameObj == null) return;

        if (gameObj.recommendUser != null) {
            recommendUserView.setVisibility(View.VISIBLE);
            videoImgView.setVisibility(View.VISIBLE);
            recommendBadgeText.setText("用户推荐");
            recommendUserName.setText(this.gameObj.recommendUser.nickname);
            ImageLoader.loadImage(recommendUserIcon, this.gameObj.recommendUser.avatar);

            if (!TextUtils.isEmpty(this.gameObj.editorComment)) {
                recommendDetailText.setText(this.gameObj.editorComment);
                recommendDetailText.setVisibility(View.VISIBLE);
            } else {
                recommendDetailText.setText("");
                recommendDetailText.setVisibility(View.GONE);
            }

            recommendUserInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OtherUserActivity.class);
                    // Opens the user page by intent with the uid extra; the editor branch uses
                    // OtherUserActivity.start instead.
                    intent.putExtra("uid", gameObj.recommendUser.id);
                    activity.startActivity(intent);
                }
            });

            this.recommendUserIdentity.setValue(this.gameObj.recommendUser.level, this.gameObj.recommendUser.identityType);
        } else if (this.gameObj.editor != null && !TextUtils.isEmpty(this.gameObj.editorComment)) {
            recommendUserView.setVisibility(View.VISIBLE);
            videoImgView.setVisibility(View.VISIBLE);

            recommendBadgeText.setText("编辑推荐");
            recommendUserName.setText(this.gameObj.editor.nickname);
            ImageLoader.loadImage(recommendUserIcon, this.gameObj.editor.avatar);

            if (!TextUtils.isEmpty(this.gameObj.editorComment)) {
                recommendDetailText.setText(this.gameObj.editorComment);
                recommendDetailText.setVisibility(View.VISIBLE);
            } else {
                recommendDetailText.setText("");
                recommendDetailText.setVisibility(View.GONE);
            }

            recommendUserInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OtherUserActivity.start(activity, XGameDescFragment.this.gameObj.editor.id);
                }
            });

            this.recommendUserIdentity.setValue(this.gameObj.editor.level, this.gameObj.editor.identityType);
        } else {
            recommendUserView.setVisibility(View.GONE);
            videoImgView.setVisibility(View.GONE);
        }

        // A visible block with no detail text hides both the hint and the detail line, leaving
        // badge, name and icon.
        if (recommendUserView.getVisibility() == View.VISIBLE && recommendDetailText.getText().length() == 0) {
            recommendHintText.setVisibility(View.GONE);
            recommendHintText.setText("推荐了该游戏");
            recommendDetailText.setVisibility(View.GONE);
        }
    }

    /**
     * Decides graph visibility, then feeds it counts for stars 1 to 5 from ratingMap keys 1 to 5
     * and the average; keys 11 to 15 hold expert counts.
     */
    private void updateRatingGraph() {
        if (gameObj == null) {
            return;
        }

        // Hidden for reservation games, games with a zero average, and beta games marked coming
        // soon; otherwise isShowRating decides.
        if (gameObj.isReservationGame() || gameObj.ratingAvarage == 0) {
            ratingBarGraph.setVisibility(View.GONE);
        } else if (gameObj.isBetaGame() && gameObj.mBetaStatus == Game.BETA_STATUS_COMING_SOON) {
            ratingBarGraph.setVisibility(View.GONE);
        } else {
            ratingBarGraph.setVisibility(gameObj.isShowRating ? View.VISIBLE : View.GONE);
        }

        if (gameObj.ratingMap == null) {
            gameObj.ratingMap = new HashMap<>();
        }

        // 1-5星评价数量
        ArrayList<Integer> ratingNumbs = new ArrayList<>();
        // Missing keys count as 0, so an empty map draws five empty bars.
        for (int i = 1; i <= 5; i++) {
            ratingNumbs.add(gameObj.ratingMap.containsKey(i) ? gameObj.ratingMap.get(i) : 0);
        }

        ratingBarGraph.setGameId(gameObj.id);
        ratingBarGraph.setRatingNumbs(ratingNumbs);
        ratingBarGraph.setRating(gameObj.ratingAvarage);
        // 专家评价
        int count = 0;
        for (int i = 1; i <= 5; i++) {
            int key = i + 10;
            count += gameObj.ratingMap.containsKey(key) ? gameObj.ratingMap.get(key) : 0;
        }

        // The expert average is set only when keys 11 to 15 sum to at least 5; 2 at key 11 and 3
        // at key 13 give 5, so it shows.
        if (count >= 5) {
            ratingBarGraph.setExpertRating(gameObj.expertRatingAvarage);
        }

        // Set here as well as in loadMyRating because bindGame may run after the rating response.
        if (ratingAllowed && !isRated) {
            ratingBarGraph.setOnClickListener(ratingClickListener);
        }
    }

    /**
     * Builds the attribute tags in a fixed order, Chinese version, language, network optimization,
     * per-key tags of the default pack, minimum Android version, then deals them alternately into
     * two columns. Needs both the default pack and the pack map.
     */
    private void bindTags() {
        if (gameObj == null || gameObj.m_defaultPack == null
                || gameObj.mPacks == null) {
            return;
        }

        leftTagLayout.removeAllViews();
        rightTagLayout.removeAllViews();
        List<View> views = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());

        String language = gameObj.m_defaultPack.mLanguage;

        boolean hasChineseVer = false;
        // Any pack of the game with the chinese_version tag adds the tag, not only the default
        // pack.
        for (Map.Entry<Integer, GamePack> entry : gameObj.mPacks.entrySet()) {
            GamePack pack = entry.getValue();
            if (pack != null && pack.mTags != null && pack.mTags.contains("chinese_version")) {
                hasChineseVer = true;
                break;
            }
        }

        if (hasChineseVer) {
            View chineseTag = createTagView(inflater, R.drawable.icon_60_chinese, "有汉化版");
            views.add(chineseTag);
        }

        // -1 comes only from a null or empty language; an unrecognized language still gets a tag
        // with the generic icon.
        int languageIcon = getLanguageIconRes(language);
        if (languageIcon != -1) {
            View languageTag = createTagView(inflater, languageIcon, language);
            views.add(languageTag);
        }

        if (gameObj.m_defaultPack.mIsNeedVPN) {
            View speedUpTag = createTagView(inflater, R.drawable.icon_60_speedup, "需要网络优化");
            // This tag carries a key but gets no click listener.
            speedUpTag.setTag("need_vpn");
            views.add(speedUpTag);
        }

        List<String> tagKeys = gameObj.m_defaultPack.mTags;
        if (tagKeys != null) {
            for (String key : tagKeys) {
                // Unknown keys give null and are skipped.
                View keyTag = createTagViewByKey(key);
                if (keyTag != null) {
                    views.add(keyTag);
                }
            }
        }

        if (gameObj.m_defaultPack != null) {
            View minApiLevelTag = createTagView(inflater, R.drawable.icon_60_android, DeviceInfo.getAndroidVersionName(gameObj.m_defaultPack.mMinSdkVersion) + "以及更高");
            views.add(minApiLevelTag);
        }

        int tagCount = views.size();
        // Even indexes go left and odd right, each 40dp tall: five tags put three on the left and
        // two on the right.
        for (int i = 0; i < tagCount; ++i) {
            View tag = views.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = DensityUtils.dpToPx(40);
            tag.setLayoutParams(layoutParams);
            if (i % 2 == 0) {
                //add to group 1
                leftTagLayout.addView(tag);
            } else {
                //add to group 2
                rightTagLayout.addView(tag);
            }
        }

        if (views.size() == 0) {
            gameAttrsView.setVisibility(View.GONE);
        } else {
            gameAttrsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one title/value row for the info grid.
     */
    private View createInfoItem(String titleText, String infoText) {
        View view = View.inflate(activity, R.layout.item_game_more_detail, null);

        KzTextView titleTextView = (KzTextView) view.findViewById(R.id.game_desc_title);
        KzTextView infoTextView = (KzTextView) view.findViewById(R.id.game_desc_info);

        titleTextView.setText(titleText);
        infoTextView.setText(infoText);

        return view;
    }

    /**
     * Fills the expanded intro: full description, advice and awards as HTML, each hidden when
     * empty, then an info grid built from the game and its packs.
     */
    private void bindDetailInfo() {
        if (gameObj == null) {
            return;
        }

        if (TextUtils.isEmpty(gameObj.detail)) {
            descFullText.setVisibility(View.GONE);
        } else {
            descFullText.setText(Html.fromHtml(gameObj.detail));
        }

        if (TextUtils.isEmpty(gameObj.advice)) {
            adviceGroup.setVisibility(View.GONE);
        } else {
            adviceGroup.setVisibility(View.VISIBLE);
            adviceText.setText(Html.fromHtml(gameObj.advice));
        }

        if (TextUtils.isEmpty(gameObj.awards)) {
            awardsGroup.setVisibility(View.GONE);
        } else {
            awardsGroup.setVisibility(View.VISIBLE);
            awardsText.setVisibility(View.VISIBLE);
            awardsText.setText(Html.fromHtml(gameObj.awards));
        }

        List<View> views = new ArrayList<>();

        //version and size
        if (!gameObj.isReservationGame()) {
            // Version is listed for every non-reservation game, with a placeholder when empty.
            String version = gameObj.GetDefaultPackageVersion();
            views.add(createInfoItem("版本", TextUtils.isEmpty(version) ? "未知" : version));
        }

        long size = gameObj.getDefaultPackageSize();
        // Size is listed only when positive and the game is not a reservation.
        if (!gameObj.isReservationGame() && size > 0) {
            String fileSize = FileSizeFormatter.format(size);
            views.add(createInfoItem("大小", fileSize));
        }

        // The developer row is always present, with a placeholder when null.
        String developer = gameObj.developer == null ? "未知" : gameObj.developer;
        views.add(createInfoItem("厂商", developer));

        if (gameObj.m_defaultPack != null && !TextUtils.isEmpty(gameObj.m_defaultPack.mLanguage)) {
            String language = gameObj.m_defaultPack.mLanguage;
            views.add(createInfoItem("语言", language));
        }

        int count = gameObj.getDownloadCount();
        // Downloads are listed only when positive and the game is not a reservation.
        if (!gameObj.isReservationGame() && count > 0) {
            String downloadCount = count + "";
            views.add(createInfoItem("下载量", downloadCount));
        }

        if (gameObj.mPacks != null && gameObj.mPacks.size() > 0) {
            // Takes the first pack in map iteration order with a positive updatedAt; it holds
            // seconds, so ×1000 gives the milliseconds Date expects.
            for (Map.Entry<Integer, GamePack> entry : gameObj.mPacks.entrySet()) {
                GamePack pack = entry.getValue();
                if (pack != null && pack.updatedAt > 0) {
                    Date date = new Date(pack.updatedAt * 1000);
                    String dateString = DateUtils.formatDate(date, "yyyy年MM月dd日");
                    views.add(createInfoItem("更新时间", dateString));
                    break;
                }
            }
        }

        leftInfoLayout.removeAllViews();
        rightInfoLayout.removeAllViews();

        for (int i = 0; i < views.size(); ++i) {
            View infoItem = views.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Same alternating split as the tags, each row with a 20dp top margin: items 0, 2 and
            // 4 go left.
            layoutParams.topMargin = DensityUtils.dpToPx(20);
            if (i % 2 == 0) {
                leftInfoLayout.addView(infoItem, layoutParams);
            } else {
                rightInfoLayout.addView(infoItem, layoutParams);
            }
        }
    }

    /**
     * Shows the full intro, measures it at the area's content width, and animates innerInfoGroup
     * over 200ms from the area's current height to intro height plus the toggle's height, margins
     * and padding. At the final frame the height returns to WRAP_CONTENT and the toggle label and
     * arrow flip.
     */
    private void expandDetail() {
        // 显示详细介绍
        expandedIntroView.setVisibility(View.VISIBLE);
        gameInfoText.setVisibility(View.GONE);

        // 计算详情的高度
        int expandCollapseAreaWidth = expandCollapseArea.getMeasuredWidth() - expandCollapseArea.getPaddingLeft()
                - expandCollapseArea.getPaddingRight();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(expandCollapseAreaWidth, View.MeasureSpec.AT_MOST);
        expandedIntroView.measure(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 展开前后的高度
        final int startHeight = expandCollapseArea.getMeasuredHeight();
        final int endHeight = expandedIntroView.getMeasuredHeight()
                + acquireMoreView.getMeasuredHeight()
                + ((LinearLayout.LayoutParams) acquireMoreView.getLayoutParams()).topMargin
                + ((LinearLayout.LayoutParams) acquireMoreView.getLayoutParams()).bottomMargin
                + acquireMoreView.getPaddingBottom() + acquireMoreView.getPaddingTop();

        // 动画开始前先把infoGroup的高度设为展开前的高度
        innerInfoGroup.getLayoutParams().height = startHeight;
        innerInfoGroup.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float f, Transformation t) {
                if (f >= 1) {
                    // 展开后最后的高度设置为WRAP_CONTENT
                    innerInfoGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Linear interpolation: start 300, end 700 and f 0.5 give 500.
                    int height = (int) (startHeight + (endHeight - startHeight) * f);
                    innerInfoGroup.getLayoutParams().height = height;
                }

                if (f >= 1) {
                    // 以View中点为轴心
                    acquireMoreView.setPivotX(acquireMoreView.getMeasuredWidth() / 2);
                    acquireMoreView.setPivotY(acquireMoreView.getMeasuredHeight() / 2);

                    knowMoreText.setText("收起");
                    knowMoreImage.setRotation(180);
                }
                // requestLayout on every frame makes the new height take effect.
                innerInfoGroup.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        innerInfoGroup.startAnimation(animation);
    }

    /**
     * Animates expandCollapseArea over 200ms down to the summary height plus the toggle's height,
     * margins and padding; the intro stays visible while shrinking and is swapped for the summary
     * only at the final frame.
     */
    private void collapseDetail() {

        // 收起前后的高度
        final int startHeight = expandCollapseArea.getMeasuredHeight();
        final int endHeight = gameInfoText.getMeasuredHeight()
                + acquireMoreView.getMeasuredHeight()
                + ((LinearLayout.LayoutParams) acquireMoreView.getLayoutParams()).topMargin
                + ((LinearLayout.LayoutParams) acquireMoreView.getLayoutParams()).bottomMargin
                + acquireMoreView.getPaddingBottom() + acquireMoreView.getPaddingTop();

        // 动画开始前先把expandCollapseArea的高度设为收起前的高度
        expandCollapseArea.getLayoutParams().height = startHeight;
        expandCollapseArea.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float f, Transformation t) {
                if (f == 1) {
                    // 收起后最后的高度设置为WRAP_CONTENT
                    expandCollapseArea.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Start 700, end 300 and f 0.25 give 600.
                    int height = (int) (startHeight + (endHeight - startHeight) * f);
                    expandCollapseArea.getLayoutParams().height = height;
                }


                if (f >= 1) {
                    // 以View中点为轴心
                    gameInfoText.setVisibility(View.VISIBLE);
                    expandedIntroView.setVisibility(View.GONE);
                    acquireMoreView.setPivotX(acquireMoreView.getMeasuredWidth() / 2);
                    acquireMoreView.setPivotY(acquireMoreView.getMeasuredHeight() / 2);
                    knowMoreText.setText("了解详情");
                    knowMoreImage.setRotation(0);
                }
                expandCollapseArea.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        expandCollapseArea.startAnimation(animation);
    }

    /**
     * Inflates a tag row with the icon tinted ColorIconBlank and the given text.
     */
    private View createTagView(LayoutInflater inflater, int iconId, String tag) {
        View tagItem = inflater.inflate(R.layout.game_desc_tag_item, null);
        ImageView tagIcon = (ImageView) tagItem.findViewById(R.id.desc_tag_icon);
        tagIcon.setImageDrawable(IconUtils.getTintedDrawableById(iconId, R.color.ColorIconBlank));
        TextView tagText = (TextView) tagItem.findViewById(R.id.desc_tag_text);
        tagText.setText(tag);
        return tagItem;
    }

    /**
     * Maps a pack tag key to icon and text; empty or unknown keys give null. need_gp_st,
     * need_gp_account and advertised also get ColorTextStrong text, and every known tag gets its
     * key as the view tag plus tagClickListener.
     */
    private View createTagViewByKey(String key) {
        if (TextUtils.isEmpty(key)) return null;

        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());

        String text = null;
        int iconId = -1;
        int colorId = -1;

        if (key.equals("extra_dl")) {
            iconId = R.drawable.icon_60_download;
            text = "需要额外下载";
        } else if (key.equals("bad_compatibility")) {
            iconId = R.drawable.icon_60_compatible;
            text = "兼容性较差";
        } else if (key.equals("muiltplayer")) {
            iconId = R.drawable.icon_60_manypeople;
            text = "可多人游戏";
        } else if (key.equals("inpad")) {
            iconId = R.drawable.icon_60_ipad;
            text = "建议使用平板";
        } else if (key.equals("need_net")) {
            iconId = R.drawable.icon_60_wifi;
            text = "需要网络";
        } else if (key.equals("no_need_net")) {
            iconId = R.drawable.icon_60_nowifi;
            text = "不需要网络";
        } else if (key.equals("need_gp_st")) {
            iconId = R.drawable.icon_60_needgoogle;
            text = "需要谷歌框架";
            colorId = R.color.ColorTextStrong;
        } else if (key.equals("need_gp_account")) {
            iconId = R.drawable.icon_60_needgoogle;
            text = "需要谷歌帐号";
            colorId = R.color.ColorTextStrong;
        } else if (key.equals("need_vr")) {
            iconId = R.drawable.icon_60_vr;
            text = "需要VR设备";
        } else if (key.equals("need_magnet_vr")) {
            iconId = R.drawable.icon_60_vr;
            text = "需要磁石按钮的VR设备";
        } else if (key.equals("need_controller")) {
            iconId = R.drawable.icon_60_needhandle;
            text = "需要手柄";
        } else if (key.equals("support_controller")) {
            iconId = R.drawable.icon_60_handle;
            text = "支持手柄";
        } else if (key.equals("inapp_bill")) {
            iconId = R.drawable.icon_60_shop;
            text = "有内购";
        } else if (key.equals("gp_prompt")) {
            iconId = R.drawable.icon_60_google;
            text = "有谷歌提示但可以游戏";
        } else if (key.equals("advertised")) {
            iconId = R.drawable.icon_60_ad;
            text = "有广告";
            colorId = R.color.ColorTextStrong;
        }

        if (text != null) {
            View tagItem = createTagView(inflater, iconId, text);

            // -1 keeps the text color from the layout.
            if (colorId != -1) {
                TextView tagText = (TextView) tagItem.findViewById(R.id.desc_tag_text);
                tagText.setTextColor(getResources().getColor(colorId));
            }

            tagItem.setTag(key);
            tagItem.setOnClickListener(tagClickListener);
            return tagItem;
        }

        return null;
    }

    /**
     * Reads the key stored by createTagViewByKey; only the three strong-colored keys open
     * AppToolsActivity, any other key ignores the click.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String key = (String) view.getTag();
            if (key == null) {
                return;
            }

            if (key.equals("need_gp_st") || key.equals("need_gp_account") || key.equals("advertised")) {
                Intent intent = new Intent(activity, AppToolsActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * 根据语言文本获得语言图标
     */
    private int getLanguageIconRes(String language) {
        // Returns -1 for no language, a specific icon for the four recognized names, and the
        // generic other-language icon for anything else.
        if (language == null || language.isEmpty()) {
            return -1;
        }

        // The name is mapped to a small index first, then the index to a drawable; an index left
        // at -1 falls to the default.
        byte iconId = -1;
        int iconRes = -1;
        switch (language) {
            case "中文":
                iconId = 0;
                break;


            case "英文":
                iconId = 1;
                break;

            case "日文":
                iconId = 2;
                break;

            case "韩文":
                iconId = 3;
                break;

            default:
                break;
        }

        switch (iconId) {
            case 0:
                iconRes = R.drawable.icon_60_chinese;
                break;

            case 1:
                iconRes = R.drawable.icon_60_english;
                break;

            case 2:
                iconRes = R.drawable.icon_60_japanese;
                break;

            case 3:
                iconRes = R.drawable.icon_60_korean;
                break;

            default:
                iconRes = R.drawable.icon_60_otherlanguage;
                break;
        }

        return iconRes;
    }
}
