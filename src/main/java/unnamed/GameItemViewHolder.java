/*
 * Shows one game card inside a rich-text list, starting as a loading placeholder and filling in
 * once the game's details are known. When the bound item has no game yet, bind calls loadGame,
 * which requests the details on an IO thread, stores the result or error on the item and rebinds
 * on the main thread. bind switches between three states using item.game, item.selected and
 * item.text: loading, failure (with a retry tap or a server message) and loaded. In the loaded
 * state, bindGame picks one of five layouts, and bindBetaTag sets the beta badge. The gameItem
 * field holds the currently bound item, and the async callbacks compare against it so a reused
 * holder is not overwritten with another item's result.
 */
package unnamed;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.DownloadStateView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameItemViewHolder extends BaseViewHolder {
    View contentView;

    View loadingView;
    ImageView retryIcon;
    TextView statusText;

    View infoGroup;
    DownloadStateView downloadStateView;
    SimpleDraweeView iconView;
    TextView nameView;
    TextView scoreView;
    TextView downloadCountView;
    LinearLayout tagGroup;
    TextView descView;
    TextView betaTagView;

    /**
     * Holds the five tag views in order tag1 to tag5; bindReleasedGame indexes positions 0 to 4,
     * so the constructor must add exactly five.
     */
    List<TextView> tagViews = new ArrayList<>();

    /**
     * The item this holder currently shows; loadGame callbacks rebind only while this still refers
     * to the item they loaded.
     */
    private RichItemTypes.GameItem gameItem;

    public GameItemViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener) {
        super(itemView, richBuilder, listener);

        // The long press is consumed only when a listener exists; without one, onLongClick returns
        // false and the event is not handled here.
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (GameItemViewHolder.this.listener != null) {
                    GameItemViewHolder.this.listener.onItemLongClick();
                }
                return GameItemViewHolder.this.listener != null;
            }
        });

        contentView = itemView.findViewById(R.id.game);
        // The holder starts in the loading state; only bind's loaded branch hides loadingView and
        // shows the content.
        contentView.setVisibility(View.INVISIBLE);
        loadingView = itemView.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);

        retryIcon = (ImageView)itemView.findViewById(R.id.retry_icon);
        // The retry icon stays hidden until a load fails without a server message.
        retryIcon.setVisibility(View.GONE);
        statusText = (TextView)itemView.findViewById(com.netease.gamecenter.R.id.text);

        infoGroup = itemView.findViewById(R.id.info_group);

        downloadStateView = (DownloadStateView)itemView.findViewById(R.id.downloadstate);
        // bind only hands the game to this view's stateHelper; nothing in this class makes the
        // view visible.
        downloadStateView.setVisibility(View.GONE);
        iconView = (SimpleDraweeView)itemView.findViewById(com.netease.gamecenter.R.id.icon);
        ImageHelper.tintBackground(iconView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        scoreView = (TextView) itemView.findViewById(R.id.score);
        downloadCountView = (TextView) itemView.findViewById(R.id.download_count);
        tagGroup = (LinearLayout) itemView.findViewById(R.id.tag_group);
        descView = (TextView) itemView.findViewById(R.id.desc);
        descView.setTypeface(AppContext.getInstance().defaultFont);
        betaTagView = (TextView) itemView.findViewById(R.id.beta_tag);

        TextView tag = (TextView) itemView.findViewById(R.id.tag1);
        tagViews.add(tag);
        tag = (TextView) itemView.findViewById(R.id.tag2);
        tagViews.add(tag);
        tag = (TextView) itemView.findViewById(R.id.tag3);
        tagViews.add(tag);
        tag = (TextView) itemView.findViewById(R.id.tag4);
        tagViews.add(tag);
        tag = (TextView) itemView.findViewById(R.id.tag5);
        tagViews.add(tag);
    }

    /**
     * selected works as a load-finished flag. It is false while a request is pending and true
     * after success or error, and every outcome rebinds the holder while it still shows that item.
     */
    void loadGame(final int gameId) {
        // The item is captured locally so the callbacks update the item that was requested, even
        // if the holder has since been bound to a different one.
        final RichItemTypes.GameItem item = gameItem;
        item.selected = false;
        // The request carries the device model and manufacturer; it runs on the IO scheduler, and
        // results are observed on the main thread so the callbacks can touch views.
        ApiService.getInstance().api.acquireGameDetail(gameId, DeviceInfo.getModel(), DeviceInfo.getManufacturer())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Game>() {
                    @Override
                    public void call(Game game) {
                        onGameLoaded(game);
                    }

                    public void onGameLoaded(Game game) {
                        item.game = game;
                        item.selected = true;
                        // This identity check skips the rebind when the holder has been recycled
                        // for another item, though the loaded game is still stored on the old
                        // item.
                        if (gameItem == item) {
                            GameItemViewHolder.this.bind(item, 0);
                        }
                    }
                }, new BaseErrorHandler() {
                    @Override
                    public void showError(int errorId, int code) {
                        // An error without a message leaves item.text unchanged, so when text is
                        // empty the next bind shows the retry prompt.
                        item.selected = true;
                        if (gameItem == item) {
                            GameItemViewHolder.this.bind(item, 0);
                        }
                    }

                    @Override
                    public void showErrorMessage(int errorId, String message) {
                        // The server message is stored so bind shows it in place of the retry
                        // prompt; an empty message falls back to the retry prompt.
                        item.text = message;
                        item.selected = true;
                        if (gameItem == item) {
                            GameItemViewHolder.this.bind(item, 0);
                        }
                    }
                });
    }


    @Override
    public void bind(RichItemTypes.TypedItem item, final int localImagesCount) {
        // The cast assumes only GameItem instances reach this holder.
        gameItem = (RichItemTypes.GameItem) item;

        if (gameItem.game == null) {
            loadingView.setVisibility(View.VISIBLE);

            // Each bind while selected is false starts a loadGame request, so a first bind
            // triggers the fetch for an item that has no game.
            if (!gameItem.selected) {
                statusText.setText("游戏加载中...");
                loadGame(gameItem.gameInfo.id);
            } else {
                if (TextUtils.isEmpty(gameItem.text)) {
                    retryIcon.setVisibility(View.VISIBLE);
                    statusText.setText("加载失败，点击重试");
                    // loadGame clears selected before the bind call below runs, so the tap
                    // switches the card back to the loading branch.
                    loadingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadGame(gameItem.gameInfo.id);
                            bind(gameItem, 0);
                        }
                    });
                } else {
                    // A failure that carries a message shows only that message, with no retry
                    // icon.
                    retryIcon.setVisibility(View.GONE);
                    statusText.setText(gameItem.text);
                }
            }
        } else {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            nameView.setText(gameItem.game.getName());
            ImageLoader.loadImage(this.iconView, gameItem.game.GetIconURI());
            this.downloadStateView.stateHelper.setGame(this.gameItem.game);
            bindGame(gameItem.game);
            bindBetaTag(gameItem.game);
            // The click opens the detail screen only when the game allows it; the cast requires
            // the item view's context to be an Activity.
            itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext2.getInstance().getOrCreateGame(gameItem.game.id).canDetail()) {
                        GameDetailActivity.start((Activity) v.getContext(), gameItem.game.id, false, null);
                    }
                }
            });
        }
    }

    /**
     * The checks run in a fixed order, so an iOS-only game shows the iOS text even if it is also
     * beta, and beta wins over reservation. Each branch sets the visibility of tagGroup, infoGroup
     * and descView, because a reused holder may carry another layout.
     */
    private void bindGame(Game game) {
        if (game.mIsIOS) {
            descView.setText("该游戏暂无安卓正式版");
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
        } else if (!game.isPublished) {
            descView.setText("该游戏已通过审核，正在准备上架");
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
        } else if (game.isBetaGame()) {
            bindBetaGame(game);
        } else if (game.isReservationGame()) {
            bindReservationGame(game);
        } else {
            bindReleasedGame(game);
        }
    }

    /**
     * Builds the description from an optional short-review line, the beta description, the beta
     * type string and a quota suffix, then shows it in place of the tag and info groups.
     */
    private void bindBetaGame(Game game) {
        tagGroup.setVisibility(View.GONE);
        infoGroup.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);

        SpannableStringBuilder text = new SpannableStringBuilder();
        int start = 0;

        if (!TextUtils.isEmpty(game.mShortReview)) {
            text.append(game.mShortReview);
            text.append("\n");
            // start is the offset just after the review and its newline; for example, a review
            // "abc" gives start 4, so the color span covers only the description.
            start = game.mShortReview.length() + 1;
        }
        switch (game.mBetaStatus) {
            case Game.BETA_STATUS_TESTING :
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int len = game.mBetaDescription.length();
                    text.append(game.mBetaDescription);
                    // The span covers exactly the appended description, from start to start plus
                    // its length.
                    text.setSpan(new ForegroundColorSpan(betaTagView.getResources().getColor(R.color.ColorTextStrong)), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;

            case Game.BETA_STATUS_COMING_SOON :
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int len = game.mBetaDescription.length();
                    text.append(game.mBetaDescription);
                    text.setSpan(new ForegroundColorSpan(betaTagView.getResources().getColor(R.color.ColorTextStrong)), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;

            // Finished betas append the description without a highlight color.
            case Game.BETA_STATUS_FINISHED :
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    text.append(game.mBetaDescription);
                }
                break;

            default :
                break;
        }

        if (!TextUtils.isEmpty(game.mBetaTypeString)) {
            text.append(game.mBetaTypeString);
        }

        // The prefix " 剩余" is three characters long, so start2 points at the digit, and the
        // one-character span colors the "0". For example, text of length 10 gives a span from 13
        // to 14.
        if (game.mQuota == 0) {
            int start2 = text.length() + 3;
            text.append(" 剩余0个名额");
            text.setSpan(new ForegroundColorSpan(betaTagView.getResources().getColor(R.color.ColorTextSuperStrong)), start2, start2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (game.mQuota > 0) {
            String quota = String.valueOf(game.mQuota);
            int len = quota.length();
            int start2 = text.length() + 3;
            text.append(" 剩余" + quota + "个名额");
            text.setSpan(new ForegroundColorSpan(betaTagView.getResources().getColor(R.color.ColorTextStrong)), start2, start2 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        descView.setText(text);
    }

    /**
     * Shows an optional short-review line followed by the reservation count, with the count's
     * digits highlighted.
     */
    private void bindReservationGame(Game game) {
        tagGroup.setVisibility(View.GONE);
        infoGroup.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);

        SpannableStringBuilder text = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(game.mShortReview)) {
            text.append(game.mShortReview);
            text.append("\n");
        }
        String count = String.valueOf(game.reservationCount);
        int len = count.length();
        // "已有" is two characters long, so start lands on the first digit; with no review and a
        // count of 123, the span runs from 2 to 5.
        int start = text.length() + 2;
        text.append("已有" + count + "人预约");
        text.setSpan(new ForegroundColorSpan(descView.getResources().getColor(R.color.ColorTextStrong)), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(text);
    }

    /**
     * Hides the badge for non-beta games and for unknown statuses; the three known statuses each
     * set the text, text color and background.
     */
    private void bindBetaTag(Game game) {
        if (!game.isBetaGame()) {
            betaTagView.setVisibility(View.GONE);
        } else {
            switch (game.mBetaStatus) {
                case Game.BETA_STATUS_TESTING :
                    betaTagView.setText("内测中");
                    betaTagView.setTextColor(betaTagView.getResources().getColor(R.color.ColorTextLight));
                    betaTagView.setBackgroundResource(R.drawable.shape_color_12_radius_2dp);
                    betaTagView.setVisibility(View.VISIBLE);
                    break;

                case Game.BETA_STATUS_COMING_SOON :
                    betaTagView.setText("即将开测");
                    betaTagView.setTextColor(betaTagView.getResources().getColor(R.color.ColorTextStrong));
                    betaTagView.setBackgroundResource(R.drawable.shape_empty_color_12_radius_2dp);
                    betaTagView.setVisibility(View.VISIBLE);
                    break;

                case Game.BETA_STATUS_FINISHED :
                    betaTagView.setText("已结束");
                    betaTagView.setTextColor(betaTagView.getResources().getColor(R.color.ColorTextLight));
                    betaTagView.setBackgroundResource(R.drawable.shape_color_6_radius_2dp);
                    betaTagView.setVisibility(View.VISIBLE);
                    break;

                default :
                    betaTagView.setVisibility(View.GONE);
                    break;
            }

            // A layout pass is requested after the text and background change.
            betaTagView.requestLayout();
        }
    }

    /**
     * Shows the score, download count and tags, and hides the description text used by the other
     * layouts.
     */
    private void bindReleasedGame(Game game) {
        tagGroup.setVisibility(View.VISIBLE);
        infoGroup.setVisibility(View.VISIBLE);
        descView.setVisibility(View.GONE);

        // The "###.#" pattern prints at most one decimal digit and drops a trailing zero; for
        // example, 8.0 prints as "8" and 7.56 as "7.6".
        DecimalFormat scoreDF = new DecimalFormat("###.#");
        this.scoreView.setText(scoreDF.format(game.ratingAvarage) + "分");

        // A download count of zero hides the count view instead of showing "0人下载".
        if (game.getDownloadCount() == 0) {
            this.downloadCountView.setVisibility(View.GONE);
        } else {
            this.downloadCountView.setVisibility(View.VISIBLE);
            this.downloadCountView.setText(game.getDownloadCount() + "人下载");
        }

        // Null tags count as none. Only the first five tags are shown, and any unused tag views
        // are hidden so a reused holder shows no stale tags.
        int count = game.GetTags() == null? 0 : game.GetTags().size();
        for (int i = 0; i < 5; ++i) {
            TextView view = tagViews.get(i);
            if (i < count) {
                view.setVisibility(View.VISIBLE);
                view.setText((CharSequence) game.GetTags().get(i));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
