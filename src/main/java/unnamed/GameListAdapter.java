/*
 * Binds Game objects to rows of item_new_gamelist, serving both as a RecyclerView adapter and as a
 * ListView ListAdapter, and fires its own DataSetObservable alongside notifyDataSetChanged
 * whenever the games or the zone change. Each bind fills the name and icon and attaches the game
 * and the current zone to the row's DownloadStateView helper. It then picks one of three
 * description layouts: a fixed notice for iOS-only or unpublished games, spannable text for beta
 * or reservation games, or rating, download count and up to three tags for released games. Beta
 * games also get a status tag that is moved to the row's right edge after layout if it would
 * overflow. fillList hands a response's games to the current zone, not to this adapter's list.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.DownloadStateView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a game list where every row uses item_new_gamelist, for a RecyclerView or a ListView.
 * All rows share the TraceZone given here (or the provider's current one), which is also passed to
 * each row's download state and to the detail screen.
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapter {

    /**
     * Held by reference, with null meaning no rows; getItem, getView and onBindViewHolder index it
     * directly.
     */
    private List<Game> games;
	/**
	 * Read only when zoneProvider is null.
	 */
	private TraceZone traceZone;
    private TraceZoneProvider zoneProvider;
    /**
     * ListView observers are kept apart from the RecyclerView's own observers, so every change
     * here fires notifyDataSetChanged and listObservers.notifyChanged together.
     */
    private final DataSetObservable listObservers = new DataSetObservable();

    public GameListAdapter(TraceZone zone){
        traceZone=zone;
    }

    /**
     * With this constructor the zone stays null, so detail pages and download state get a null
     * trace zone.
     */
    public GameListAdapter() {
    }

    /**
     * A provider takes precedence: zone() checks it first, so the zone stored by setTraceZone is
     * never read while a provider is set.
     */
    public GameListAdapter(TraceZoneProvider zoneProvider) {
        this.zoneProvider = zoneProvider;
    }

    /**
     * Both notifications make bound rows rebind, which passes the new zone to their download
     * state.
     */
    public void setTraceZone(TraceZone zone) {
        traceZone = zone;
        notifyDataSetChanged();
        listObservers.notifyChanged();
    }

    private TraceZone zone() {
        // The provider's zone is fetched on each use, so a provider whose zone changes is picked
        // up without rebinding.
        return zoneProvider != null ? zoneProvider.getZone() : traceZone;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_gamelist, parent, false);
        return new GameViewHolder(view);
    }

    /**
     * Only GameViewHolder rows are bound, and position indexes games directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GameViewHolder) {
            ((GameViewHolder) holder).bind(games.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
        listObservers.notifyChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    /**
     * The id is the position, so a game gets a new id once rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView rows reuse the RecyclerView holder, kept in the row's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are created with view type 0, the only type; setting the tag on every call keeps
        // the holder in place for the next reuse.
        GameViewHolder holder = convertView == null ? (GameViewHolder) onCreateViewHolder(parent, 0) : (GameViewHolder) convertView.getTag();
        holder.itemView.setTag(holder);
        holder.bind(games.get(position));
        return holder.itemView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers.unregisterObserver(observer);
    }


    /**
     * With isRefresh true the zone's list is cleared before the response fills it, and a null
     * isRefresh throws NullPointerException on unboxing; this adapter's own list is untouched.
     */
    public void fillList(GameListResponse p, Boolean isRefresh) {
        if (isRefresh) {
            zone().clearList();
        }
        p.fillZoneGames(zone());
    }


    public class GameViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so the click listener looks the game up through GameDataManager by id at click time
         * instead of holding the bound object.
         */
        int gameId;
		
		private View ratingIcon;
        SimpleDraweeView icon;
        TextView nameText;
        TextView scoreText;
        TextView downloadCountText;
        LinearLayout tagGroup;
        View infoGroup;
        /**
         * Filled in the order tag1, tag2, tag3; bindReleasedInfo shows at most this many tags.
         */
        List<TextView> tagViews = new ArrayList<TextView>();
        TextView descText;
        TextView betaTagText;
        DownloadStateView downloadState;
        GameViewHolder(View itemView) {
            super(itemView);
            infoGroup = itemView.findViewById(R.id.info_group);
            icon = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.icon);
            ImageUtils.tintWithMask(icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
			ratingIcon=itemView.findViewById(R.id.imageView1);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            downloadCountText = (TextView) itemView.findViewById(R.id.download_count);
            tagGroup = (LinearLayout) itemView.findViewById(R.id.tag_group);
            descText = (TextView) itemView.findViewById(R.id.desc);
            descText.setTypeface(AppContext.getInstance().defaultFont);

            betaTagText = (TextView) itemView.findViewById(R.id.beta_tag);

            tagViews.add((TextView) itemView.findViewById(R.id.tag1));
            tagViews.add((TextView) itemView.findViewById(R.id.tag2));
            tagViews.add((TextView) itemView.findViewById(R.id.tag3));

            downloadState = (DownloadStateView) itemView.findViewById(R.id.downloadstate);
        }

        /**
         * A null game returns early and leaves the row showing whatever it last held.
         */
        private void bind(final Game game) {
            if (game == null) {
                return;
            }

            gameId = game.id;
            nameText.setText(game.getName());
            FrescoImageLoader.loadImage(icon, game.GetIconURI());

            downloadState.stateHelper.bindGame(game);
            // The zone is read when the row is bound, so a later zone change reaches the download
            // state only through a rebind.
            downloadState.stateHelper.setTraceZone(zone());
            
            bindIosStatus(game);

            // bindBetaTag sets the tag's visibility, so it must run before the visibility check
            // below.
            bindBetaTag(game);
            if (betaTagText.getVisibility() == View.VISIBLE) {
                final RelativeLayout.LayoutParams betaTagLayoutParam = (RelativeLayout.LayoutParams) betaTagText.getLayoutParams();
                // This runs when the tag is pinned to the parent's right edge by an earlier bind, or
                // does not yet sit right of the name. The tag then sits right after the name, and
                // the name loses its left-of limit.
                if (betaTagLayoutParam.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0
                        || betaTagLayoutParam.getRule(RelativeLayout.RIGHT_OF) != nameText.getId()) {

                    betaTagLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    betaTagLayoutParam.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
                    final RelativeLayout.LayoutParams nameLayoutParam = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                    nameLayoutParam.removeRule(RelativeLayout.LEFT_OF);
                }
                // One-shot listener: it removes itself first, then checks the tag after layout.
                // Example: a parent width of 300, with the tag's left at 260 and width 60, gives a
                // right edge of 320, so the tag is pinned right. Returning false skips this frame
                // so the new layout is drawn instead.
                betaTagText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        betaTagText.getViewTreeObserver().removeOnPreDrawListener(this);
                        int visibleRight = betaTagText.getLeft() + betaTagText.getWidth();
                        // tag overflows the row: pin it to the right and keep the name left of it
                        if (visibleRight > ((View)betaTagText.getParent()).getWidth()) {
                            RelativeLayout.LayoutParams tagLayoutParam = (RelativeLayout.LayoutParams) betaTagText.getLayoutParams();
                            tagLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            tagLayoutParam.removeRule(RelativeLayout.RIGHT_OF);
                            final RelativeLayout.LayoutParams nameLayoutParam = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                            nameLayoutParam.addRule(RelativeLayout.LEFT_OF, betaTagText.getId());
                            betaTagText.requestLayout();
                            nameText.requestLayout();
                            return false;
                        }
                        return true;
                    }
                });
            }

            // A new listener per bind; the item view's context must be an Activity for the cast,
            // and the zone is read again at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(GameDataManager.getInstance().getOrCreateGame(gameId).canDetail())
                        GameDetailActivity.start((Activity) v.getContext(), gameId, false, zone());
                }
            });
        }

        /**
         * Checks run in order: iOS first, then unpublished, then beta, reservation and released.
         * Example: a game that is both iOS-only and beta gets the iOS notice and no download
         * state.
         */
        private void bindIosStatus(Game game) {
            if (game.mIsIOS) {
                descText.setText("该游戏暂无安卓正式版");
                tagGroup.setVisibility(View.GONE);
                infoGroup.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
                downloadState.setVisibility(View.GONE);
            } else if (!game.isPublished) {
                descText.setText("该游戏已通过审核，正在准备上架");
                tagGroup.setVisibility(View.GONE);
                infoGroup.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
                downloadState.setVisibility(View.GONE);
            } else {
                if (game.isBetaGame()) {
                    downloadState.setVisibility(View.VISIBLE);
                    bindBetaInfo(game);
                } else if (game.isReservationGame()) {
                    downloadState.setVisibility(View.VISIBLE);
                    bindReservationInfo(game);
                } else {
                    downloadState.setVisibility(View.VISIBLE);
                    bindReleasedInfo(game);
                }
            }
        }

        /**
         * The text is the short review and a newline, then the beta description, the beta type
         * string and a quota line. startPos skips the review and newline: a 3-character review
         * gives 4, so a 5-character description is coloured over 4 to 9. Finished betas append the
         * description without colour, and other statuses append none.
         */
        private void bindBetaInfo(Game game) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);

            int startPos = 0;

            SpannableStringBuilder text = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(game.mShortReview)) {
                text.append(game.mShortReview);
                text.append("\n");
                startPos = game.mShortReview.length() + 1;
            }
            switch (game.mBetaStatus) {
                case Game.BETA_STATUS_TESTING:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        int length = game.mBetaDescription.length();
                        text.append(game.mBetaDescription);
                        text.setSpan(new ForegroundColorSpan(descText.getResources().getColor(R.color.ColorTextStrong)),
                                startPos, startPos + length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    break;
                case Game.BETA_STATUS_COMING_SOON:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        int length = game.mBetaDescription.length();
                        text.append(game.mBetaDescription);
                        text.setSpan(new ForegroundColorSpan(descText.getResources().getColor(R.color.ColorTextStrong)),
                                startPos, startPos + length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    break;
                case Game.BETA_STATUS_FINISHED:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        text.append(game.mBetaDescription);
                    }
                    break;
            }

            if (!TextUtils.isEmpty(game.mBetaTypeString)) {
                text.append(game.mBetaTypeString);
            }
            if (game.mQuota == 0) {
                // Adding 3 skips the space and the two characters before the digit, so only "0" is
                // coloured, in ColorTextSuperStrong. Example: a text length of 10 gives a span of
                // 13 to 14. Negative quotas append nothing.
                int start = text.length() + 3;
                text.append(" 剩余0个名额");
                text.setSpan(new ForegroundColorSpan(betaTagText.getResources().getColor(R.color.ColorTextSuperStrong)), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (game.mQuota > 0) {
                String quotaStr = String.valueOf(game.mQuota);
                int length = quotaStr.length();

                // Same offset, with the span covering every digit: a quota of 25 colours 2
                // characters.
                int start = text.length() + 3;
                text.append(" 剩余" + quotaStr + "个名额");
                text.setSpan(new ForegroundColorSpan(betaTagText.getResources().getColor(R.color.ColorTextStrong)), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            descText.setText(text);
        }

        private void bindReservationInfo(Game game) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);

            SpannableStringBuilder text = new SpannableStringBuilder();

            if (!TextUtils.isEmpty(game.mShortReview)) {
                text.append(game.mShortReview);
                text.append("\n");
            }
            String reservationCount = String.valueOf(game.reservationCount);
            int length = reservationCount.length();
            // Adding 2 skips the two characters before the number. Example: no review and 120
            // reservations give a span of 2 to 5 over "120".
            int start = text.length() + 2;
            text.append("已有" + reservationCount + "人预约");
            text.setSpan(new ForegroundColorSpan(descText.getResources().getColor(R.color.ColorTextStrong)), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descText.setText(text);
        }

        /**
         * Only the three known beta statuses show the tag, each with its own label, text colour
         * and background; non-beta games and any other status hide it.
         */
        private void bindBetaTag(Game game) {
            if (!game.isBetaGame()) {
                betaTagText.setVisibility(View.GONE);
            } else {
                switch (game.mBetaStatus) {
                    case Game.BETA_STATUS_TESTING:
                        betaTagText.setText("内测中");
                        betaTagText.setTextColor(betaTagText.getResources().getColor(R.color.ColorTextLight));
                        betaTagText.setBackgroundResource(R.drawable.shape_color_12_radius_2dp);
                        betaTagText.setVisibility(View.VISIBLE);
                        break;
                    case Game.BETA_STATUS_COMING_SOON:
                        betaTagText.setText("即将开测");
                        betaTagText.setTextColor(betaTagText.getResources().getColor(R.color.ColorTextStrong));
                        betaTagText.setBackgroundResource(R.drawable.shape_empty_color_12_radius_2dp);
                        betaTagText.setVisibility(View.VISIBLE);
                        break;
                    case Game.BETA_STATUS_FINISHED:
                        betaTagText.setText("已结束");
                        betaTagText.setTextColor(betaTagText.getResources().getColor(R.color.ColorTextLight));
                        betaTagText.setBackgroundResource(R.drawable.shape_color_6_radius_2dp);
                        betaTagText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        betaTagText.setVisibility(View.GONE);
                }
            }
        }

        private void bindReleasedInfo(Game game) {
            tagGroup.setVisibility(View.VISIBLE);
            infoGroup.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);

            // Zero or negative averages show the placeholder in ColorWeak and hide the rating
            // icon.
            if (game.ratingAvarage <= 0) {
				ratingIcon.setVisibility(View.GONE);
                scoreText.setTextColor(scoreText.getResources().getColor(R.color.ColorWeak));
                scoreText.setText("暂无评分");
            } else {
				ratingIcon.setVisibility(View.VISIBLE);
                scoreText.setTextColor(scoreText.getResources().getColor(R.color.ColorStrong));
                // "###.#" keeps at most one decimal and drops a trailing zero: 7.56 shows as "7.6"
                // and 8.0 as "8".
                DecimalFormat df = new DecimalFormat("###.#");
                scoreText.setText(df.format(game.ratingAvarage));
            }

            // A count of 0 hides the view rather than showing zero.
            if (game.getDownloadCount() == 0) {
                downloadCountText.setVisibility(View.GONE);
            } else {
                downloadCountText.setVisibility(View.VISIBLE);
                downloadCountText.setText(game.getDownloadCount() + "人下载");
            }

            // Tags beyond three are not shown, and with two tags tag3 is hidden; each tag element
            // must be a CharSequence for the cast below.
            int tagCount = game.GetTags() == null ?  0 : game.GetTags().size();
            for (int i = 0; i < tagViews.size(); ++i) {
                TextView tagView = tagViews.get(i);
                if (i < tagCount) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText((CharSequence) game.GetTags().get(i));
                } else {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }
}
