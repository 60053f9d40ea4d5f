/*
 * Binds one game card in the feed. The constructor looks up the child views, sizes the banner to
 * 16:9 of the parent's width minus margins, and wires three click listeners that hand the
 * currently bound item to optional callbacks in GameFeedListeners. bind stores the envelope for
 * those listeners, then fills the description, banner, rating text and download state from the
 * Game wrapped in item.data.data.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.feeds.viewholder.FeedFromView;
import com.netease.gamecenter.view.NewRecommendDownloadStateView;

import rx.functions.Action2;

public class GameFeedViewHolder extends FeedItemViewHolder {

    /**
     * May be null; the zone lookup and every click handler check it before use.
     */
    protected GameFeedListeners listeners;
    /**
     * Set on every bind and read by the click handlers, so a click always reports the envelope
     * bound most recently to this recycled holder.
     */
    private DataEnvelope item;

    private FeedFromView fromView;
    private TextView descView;
    private View imageLayout;
    private SimpleDraweeView bannerView;
    private View scoreGroup;
    private TextView scoreView;
    private View optionsButton;
    private NewRecommendDownloadStateView downloadStateView;

    public GameFeedViewHolder(View parent, View itemView, final GameFeedListeners listeners) {
        super(itemView);
        this.listeners = listeners;
        fromView = (FeedFromView) itemView.findViewById(R.id.from);
        descView = (TextView) itemView.findViewById(R.id.desc);
        imageLayout = itemView.findViewById(R.id.imageLayout);
        bannerView = (SimpleDraweeView) itemView.findViewById(R.id.banner);
        ImageUtils.tintWithMask(bannerView);
        scoreGroup = itemView.findViewById(R.id.score_group);
        scoreView = (TextView) itemView.findViewById(R.id.score);
        optionsButton = itemView.findViewById(R.id.btn_options);
        downloadStateView = (NewRecommendDownloadStateView) itemView.findViewById(R.id.downloadstate);
        // With no listeners the download state gets a null zone.
        downloadStateView.stateHelper.setZone(listeners == null ? null : listeners.zoneHolder.getZone());

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
        // Integer arithmetic truncates: a parent 1080 wide with 24 margins on each side gives
        // (1080 - 48) * 9 / 16 = 580.
        lp.height = (parent.getWidth() - lp.leftMargin - lp.rightMargin) * 9 / 16;
        bannerView.setLayoutParams(lp);

        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listeners != null && listeners.onGameClick != null) {
                    // The source view and the whole card both pass the wrapped UnknowData plus the
                    // image layout, while the options button passes the full envelope and the
                    // tapped view.
                    listeners.onGameClick.call(item.data, imageLayout);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listeners != null && listeners.onCardClick != null) {
                    listeners.onCardClick.call(item.data, imageLayout);
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listeners != null && listeners.onOptionsClick != null) {
                    listeners.onOptionsClick.call(item, view);
                }
            }
        });
    }

    @Override
    public void bind(final DataEnvelope item, Object... args) {
        this.item = item;
        // The cast requires the envelope to wrap a Game.
        Game game = (Game) item.data.data;
        fromView.setFromAndSource(item.data, item.source);
        descView.setText(game.hotlist_brief);
        // Only the first hot image is used, requested at the banner size fixed in the constructor;
        // otherwise the image is cleared so a recycled holder does not keep an earlier card's
        // banner.
        if (!CollectionUtils.isEmpty(game.mHotImageList)) {
            FrescoImageLoader.loadImage(bannerView, ImageUrlBuilder.appendSizedImageOp(game.mHotImageList.get(0).getUrl(), bannerView.getLayoutParams()));
        } else {
            bannerView.setImageURI((String) null);
        }
        if (game.isShowRating) {
            // One decimal place, so a rating of 7.46 is shown as 7.5.
            scoreView.setText(String.format("游戏评分:%.1f", Float.valueOf(game.ratingAvarage)));
        } else {
            scoreView.setText("暂无评分");
        }
        downloadStateView.stateHelper.bindGame(game);
    }


    /**
     * Layout whose ids the constructor looks up.
     */
    public static int getLayoutId() {
        return R.layout.item_feed_game;
    }

    /**
     * Optional callbacks; each field may be left null and is checked before it is called.
     */
    public static class GameFeedListeners {
        public TraceZoneProvider zoneHolder;
        public Action2<UnknowData, View> onGameClick;
        public Action2<UnknowData, View> onCardClick;
        public Action2<DataEnvelope, View> onOptionsClick;
    }
}
