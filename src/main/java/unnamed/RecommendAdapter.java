/*
 * Feeds a RecyclerView of recommended game cards mixed with promotion banners. setItems copies the
 * caller's list into the adapter's own list. getItemViewType sends type "recommend" to the game
 * card layout and every other type to the promotion layout, and onBindViewHolder fills whichever
 * holder it gets. One TraceZone is shared by the download-state helpers, the game detail launches,
 * and a nested ad zone built by each promotion holder; refreshTraceZone rebuilds it from a given
 * item list. A promotion's close button removes its item from the adapter's list, records the
 * closure through AccountManager and refreshes the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.NewRecommendDownloadStateView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TopActivity topActivity;
    /**
     * This list belongs to the adapter: setItems copies into it, and the close button removes from
     * it directly.
     */
    private List<RecommendItem> items = new ArrayList<>();
    public LayoutInflater inflater;

    private TraceZone zone;

    public RecommendAdapter(Activity list, TraceZone zone) {
        // The activity passed in must be a TopActivity, or this cast throws ClassCastException.
        topActivity = (TopActivity) list;
        inflater = LayoutInflater.from(list);
        this.zone = zone;
    }

    /**
     * Clears the zone, then adds each item that has a game, all with the same startPositions;
     * items without a game, such as promotions, are skipped. It reads the list passed in, not the
     * adapter's own items.
     */
    public void refreshTraceZone(List<RecommendItem> items, int startPositions) {
        zone.clearList();
        for (RecommendItem item : items) {
            if (item.game != null) {
                item.game.addToTraceZone(zone, startPositions);
            }
        }
    }

    public TraceZone getZone() {
        return zone;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for "recommend" and 1 for any other type; these values must match the branches
        // in onCreateViewHolder.
        return items.get(position).type.equals("recommend") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so one of the two branches always sets the holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.recommand_list_item, parent, false);
            holder = new RecommendViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_recom_promotion, parent, false);
            holder = new PromotionViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RecommendViewHolder) {
            RecommendViewHolder vh = (RecommendViewHolder) viewHolder;
            RecommendItem item = items.get(position);
            Game game = item.game;

            // A recycled holder may still carry a Y translation, so the title and icon are moved
            // back to their resting place before binding.
            vh.titleLayout.setTranslationY(0.0f);
            vh.iconView.setTranslationY(0.0f);

            if (game != null) {
                //绑定数据与trace
                vh.downloadState.stateHelper.bindGame(game);
                vh.downloadState.stateHelper.setTraceZone(zone);

                vh.titleText.setText(game.getName());

                // Newlines become semicolons, so "A\nB" is shown as "A;B".
                String feature = game.hotlist_feature == null ? null : game.hotlist_feature.replaceAll("\n", ";");
                vh.descText.setText(feature);

                // The title, the card body and the banner all open the same game detail page.
                vh.titleLayout.setOnClickListener(new ItemClickListener(game.id));
                vh.clickLayout.setOnClickListener(new ItemClickListener(game.id));
                vh.bannerView.setOnClickListener(new ItemClickListener(game.id));

                vh.briefText.setText(game.hotlist_brief);

                // The time is stored in seconds; multiplying by 1000L does the math in long, which
                // avoids int overflow when converting to milliseconds for Date.
                if (game.hotlist_publist_time >= 0) {
                    vh.dateText.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(game.hotlist_publist_time * 1000L)));
                }

                //推介人
                if (game.recommendUser != null) {
                    // The recommending user takes priority over the editor. The user id stored as
                    // the tag is what the introducer click listener reads. INVISIBLE rather than
                    // GONE keeps the row's layout space.
                    vh.introducerGroup.setVisibility(View.VISIBLE);
                    vh.introducerName.setText(game.recommendUser.nickname);
                    FrescoImageLoader.loadImage(vh.introducerPortrait, game.recommendUser.avatar);
                    vh.introducerGroup.setTag(game.recommendUser.id);
                } else if (game.editor != null) {
                    vh.introducerGroup.setVisibility(View.VISIBLE);
                    vh.introducerName.setText(game.editor.nickname);
                    FrescoImageLoader.loadImage(vh.introducerPortrait, game.editor.avatar);
                    vh.introducerGroup.setTag(game.editor.id);
                } else {
                    vh.introducerGroup.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(game.GetIconURI())) {
                    FrescoImageLoader.loadImage(vh.iconView, game.GetIconURI());
                }

                // Only the first hot image is used as the banner, with its URL passed through
                // ImageUrlBuilder.buildImageUrl with argument 1.
                if (game.mHotImageList != null && game.mHotImageList.size() > 0) {
                    if (game.mHotImageList.get(0) != null) {
                        FrescoImageLoader.loadImage(vh.bannerView, ImageUrlBuilder.buildImageUrl(game.mHotImageList.get(0).getUrl(), 1));
                    }
                }

                if (game.hotlist_tagimg != null && game.hotlist_tagimg.length() > 0) {
                    vh.tagImage.setVisibility(View.VISIBLE);
                    FrescoImageLoader.loadImage(vh.tagImage, game.hotlist_tagimg);
                } else {
                    vh.tagImage.setVisibility(View.GONE);
                }

                if (game.isShowRating) {
                    vh.scoreGroup.setVisibility(View.VISIBLE);
                    // The rating is shown with one decimal, so an average of 4.25 is shown as
                    // "4.3".
                    vh.scoreText.setText(String.format("%.1f", game.ratingAvarage));
                } else {
                    vh.scoreGroup.setVisibility(View.GONE);
                }

                // Concatenating with "" turns the count into text; setText with an int would treat
                // it as a string resource id.
                vh.commentNum.setText("" + game.comment_count);
            }
        } else if (viewHolder instanceof PromotionViewHolder) {
            PromotionViewHolder vh = (PromotionViewHolder) viewHolder;
            RecommendItem item = items.get(position);
            PromotionInfo info = item.promotion;

            // The banner tag holds the PromotionInfo and the close button tag holds the whole
            // RecommendItem; the listeners set in PromotionViewHolder read these back on click.
            vh.banner.setTag(info);
            vh.closeButton.setTag(items.get(position));
            vh.closeText.setText(info.getCloseText());

            FrescoImageLoader.loadImage(vh.banner, info.banner.getUrl());
        }
    }

    /**
     * Copies the given items into the adapter's list rather than keeping a reference, then rebinds
     * every row.
     */
    public void setItems(List<RecommendItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class ItemClickListener implements View.OnClickListener {
        private int gameId;

        ItemClickListener(int gameId) {
            this.gameId = gameId;
        }

        @Override
        public void onClick(View view) {
            // While pendingFlagD is set, a click only clears the flag and does not navigate; the
            // next click opens the game detail page with the shared zone.
            if (AppContext.getInstance().pendingFlagD) {
                AppContext.getInstance().pendingFlagD = false;
            } else {
                GameDetailActivity.start(topActivity, gameId, false, zone);
            }
        }
    }

    /**
     * Looks up every view once and applies tintWithMask to each image view when the holder is
     * created.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout clickLayout;
        public KzTextView dateText;
        public RelativeLayout frameLayout;
        public KzTextView titleText;
        public SimpleDraweeView iconView;
        public SimpleDraweeView bannerView;
        public SimpleDraweeView tagImage;
        public KzTextView briefText;
        public KzTextView descText;
        public NewRecommendDownloadStateView downloadState;

        public View introducerGroup;
        public SimpleDraweeView introducerPortrait;
        public TextView introducerName;

        public RelativeLayout titleLayout;

        public View scoreGroup;
        public TextView scoreText;

        public View commentGroup;
        public TextView commentNum;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            clickLayout = (RelativeLayout) itemView.findViewById(R.id.recommand_item_click_layout);
            dateText = (KzTextView) itemView.findViewById(R.id.recommand_item_date);
            frameLayout = (RelativeLayout) itemView.findViewById(R.id.recommand_item_framelayout);
            titleText = (KzTextView) itemView.findViewById(R.id.recommand_item_title);

            iconView = (SimpleDraweeView) itemView.findViewById(R.id.recommand_item_icon);
            ImageUtils.tintWithMask(iconView);

            bannerView = (SimpleDraweeView) itemView.findViewById(R.id.recommand_item_banner);
            ImageUtils.tintWithMask(bannerView);

            tagImage = (SimpleDraweeView) itemView.findViewById(R.id.recommand_item_img_tag);
            ImageUtils.tintWithMask(tagImage);

            briefText = (KzTextView) itemView.findViewById(R.id.recommand_item_brief);
            descText = (KzTextView) itemView.findViewById(R.id.desc);

            introducerGroup = itemView.findViewById(R.id.introducer_group);
            introducerGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the id set during binding; if no id was set, the click does
                    // nothing, and otherwise it opens OtherUserActivity with that id as "uid".
                    Integer uid = (Integer) v.getTag();
                    if (uid == null) {
                        return;
                    }

                    Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                    intent.putExtra("uid", uid.intValue());
                    v.getContext().startActivity(intent);
                }
            });
            introducerPortrait = (SimpleDraweeView) itemView.findViewById(R.id.introducer_portrait);
            ImageUtils.tintWithMask(introducerPortrait);
            introducerName = (TextView) itemView.findViewById(R.id.introducer_name);

            downloadState = (NewRecommendDownloadStateView) itemView.findViewById(R.id.downloadstate);

            titleLayout = (RelativeLayout) itemView.findViewById(R.id.recommand_item_title_layout);

            scoreGroup = itemView.findViewById(R.id.score_group);
            scoreText = (TextView) itemView.findViewById(R.id.score);

            commentGroup = itemView.findViewById(R.id.comment_group);
            commentNum = (TextView) itemView.findViewById(R.id.comment_num);
        }
    }

    class PromotionViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView banner;
        public View closeButton;
        public TextView closeText;
        private NestedZone adTrace;

        PromotionViewHolder(View itemView) {
            super(itemView);
            // Each promotion holder builds its own "region_home_ad" zone nested under the
            // adapter's zone, so getZone() must already work when holders are created.
            adTrace = new NestedZone(PageTraceZones.createTraceZone("region_home_ad", getZone()));
            banner = (SimpleDraweeView) itemView.findViewById(R.id.banner);
            ImageUtils.tintWithMask(banner);
            closeButton = itemView.findViewById(R.id.btn_close);
            closeText = (TextView) itemView.findViewById(R.id.close_text);

            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.logInfo("promotion click");
                    PromotionInfo promotion = (PromotionInfo) v.getTag();
                    if (promotion != null) {
                        // The ad zone is handed to TraceManager as the pending source before
                        // navigating to the promotion's URL.
                        TraceManager.getInstance().setPendingFromZone(adTrace.getZone());
                        Navigator.builder().setUriString(promotion.jsonInfo.url).start(topActivity);
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendItem promotion = (RecommendItem) v.getTag();
                    if (promotion != null) {
                        // Removes the item from the adapter's own list and records its id as
                        // closed. Unless the promotion is marked no-ad, the promotion time is set
                        // to now plus cooldown × 1000, which treats cooldown as seconds; for
                        // example, 600 gives now + 600000 ms.
                        items.remove(promotion);

                        AccountManager.addClosedPromotion(promotion.promotion.promotionId);
                        if (!promotion.promotion.isNoAd()) {
                            AccountManager.setPromotionTime(System.currentTimeMillis() + promotion.promotion.cooldown * 1000);
                        }

                        // The whole list is rebound after the removal, and then the dismissal is
                        // reported to TraceManager.
                        notifyDataSetChanged();
                        TraceManager.getInstance().traceNotInterested(0, 0, promotion.promotion.promotionId, "");
                    }
                }
            });
        }
    }

    /**
     * type selects the layout: "recommend" items are bound from game, and all others are bound
     * from promotion.
     */
    public static class RecommendItem {
        public String type;
        public Game game;
        public PromotionInfo promotion;
        public int order;
    }
}
