package unnamed;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
 * ListView adapter for game rows. Rows are recycled, so every bind step sets each view's
 * visibility explicitly rather than relying on the layout's defaults.
 */
public class GameListAdapter extends BaseAdapter {
    private List<Game> games;
    private TraceZoneProvider zoneProvider;

    /**
     * With this constructor the provider stays null, so detail pages and download state get a null
     * trace zone.
     */
    public GameListAdapter() {
    }

    public GameListAdapter(TraceZoneProvider zoneProvider) {
        this.zoneProvider = zoneProvider;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setGames is called.
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a game when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_gamelist, parent, false);
            holder = new GameItemHolder();

            holder.infoGroup = convertView.findViewById(R.id.info_group);
            holder.icon = (SimpleDraweeView) convertView.findViewById(com.facebook.stetho.R.id.icon);
            ImageUtils.applyDefaultHierarchy(holder.icon);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            holder.scoreIcon = convertView.findViewById(R.id.imageView1);
            holder.score = (TextView) convertView.findViewById(R.id.score);

            holder.downloadCount = (TextView) convertView.findViewById(R.id.download_count);

            holder.tagGroup = (LinearLayout) convertView.findViewById(R.id.tag_group);

            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.desc.setTypeface(AppContext.getInstance().defaultFont);

            holder.betaTag = (TextView) convertView.findViewById(R.id.beta_tag);

            TextView tag1 = (TextView) convertView.findViewById(R.id.tag1);
            holder.tagViews.add(tag1);

            TextView tag2 = (TextView) convertView.findViewById(R.id.tag2);
            holder.tagViews.add(tag2);

            TextView tag3 = (TextView) convertView.findViewById(R.id.tag3);
            holder.tagViews.add(tag3);

            holder.downloadState = (DownloadStateView) convertView.findViewById(R.id.downloadstate);

            convertView.setTag(holder);

            // The listener is attached once per inflated row. It reads the holder from the view
            // tag at click time, so it opens whichever game was bound last rather than the one
            // bound when the row was created.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameItemHolder holder = (GameItemHolder) view.getTag();
                    Game game = GameDataManager.getInstance().getOrCreateGame(holder.gameId);
                    if (game.canDetail()) {
                        // The zone is fetched on each click, so a provider whose zone changes is
                        // picked up without rebinding.
                        TraceZone zone = zoneProvider == null ? null : zoneProvider.getZone();
                        GameDetailActivity.start((Activity) view.getContext(), holder.gameId, false, zone);
                    }
                }
            });
        } else {
            holder = (GameItemHolder) convertView.getTag();
        }

        Game game = games.get(position);

        if (game != null) {
            // This must be stored before any click can happen, because the click listener reads
            // gameId from the holder.
            holder.gameId = game.id;

            //名称
            holder.name.setText(game.getName());

            //icon
            FrescoImageLoader.loadImage(holder.icon, game.GetIconURI());

            //绑定数据与trace
            holder.downloadState.stateHelper.bindGame(game);
            TraceZone zone = zoneProvider == null ? null : zoneProvider.getZone();
            // This is set on every bind because a recycled download view may still carry the
            // previous row's zone.
            holder.downloadState.stateHelper.setTraceZone(zone);

            // The status and the beta tag are bound separately. bindBetaTag runs for every game,
            // so a recycled row never keeps a stale tag.
            bindGameStatus(holder, game);

            bindBetaTag(holder, game);
        }

        return convertView;
    }

    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    /**
     * Branch order matters: iOS-only and unpublished games show only the description and hide the
     * download view, even if they are also beta or reservation games.
     */
    private void bindGameStatus(GameItemHolder holder, Game game) {
        if (game.mIsIOS) {
            holder.desc.setText("该游戏暂无安卓正式版");
            holder.tagGroup.setVisibility(View.GONE);
            holder.infoGroup.setVisibility(View.GONE);
            holder.desc.setVisibility(View.VISIBLE);
            holder.downloadState.setVisibility(View.GONE);
        } else if (!game.isPublished) {
            holder.desc.setText("该游戏已通过审核，正在准备上架");
            holder.tagGroup.setVisibility(View.GONE);
            holder.infoGroup.setVisibility(View.GONE);
            holder.desc.setVisibility(View.VISIBLE);
            holder.downloadState.setVisibility(View.GONE);
        } else if (game.isBetaGame()) {
            holder.downloadState.setVisibility(View.VISIBLE);
            bindBetaStatus(holder, game);
        } else if (game.isReservationGame()) {
            holder.downloadState.setVisibility(View.VISIBLE);
            bindReservationStatus(holder, game);
        } else {
            holder.downloadState.setVisibility(View.VISIBLE);
            bindNormalStatus(holder, game);
        }
    }

    /**
     * Builds the description as optional short review, newline, beta description, beta type and
     * quota. Span offsets are counted from that layout.
     */
    private void bindBetaStatus(GameItemHolder holder, Game game) {
        holder.tagGroup.setVisibility(View.GONE);
        holder.infoGroup.setVisibility(View.GONE);
        holder.desc.setVisibility(View.VISIBLE);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int startShortReview = 0;
        if (!TextUtils.isEmpty(game.mShortReview)) {
            sb.append(game.mShortReview);
            sb.append("\n");
            // The +1 accounts for the newline. With a 3-char review the description starts at 4,
            // so a 5-char description is coloured over [4, 9).
            startShortReview = game.mShortReview.length() + 1;
        }
        switch (game.mBetaStatus) {
            case 1:
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int len = game.mBetaDescription.length();
                    sb.append(game.mBetaDescription);
                    sb.setSpan(new ForegroundColorSpan(holder.betaTag.getResources().getColor(R.color.ColorTextStrong)), startShortReview, startShortReview + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int len = game.mBetaDescription.length();
                    sb.append(game.mBetaDescription);
                    sb.setSpan(new ForegroundColorSpan(holder.betaTag.getResources().getColor(R.color.ColorTextStrong)), startShortReview, startShortReview + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            // Status 3 appends the description without the colour span.
            case 3:
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    sb.append(game.mBetaDescription);
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(game.mBetaTypeString)) {
            sb.append(game.mBetaTypeString);
        }
        // A negative quota adds no quota text at all.
        if (game.mQuota == 0) {
            // " 剩余" is three chars (space plus two), so +3 lands on the number. At length 10 the
            // "0" sits at [13, 14).
            int start = sb.length() + 3;
            sb.append(" 剩余0个名额");
            sb.setSpan(new ForegroundColorSpan(holder.betaTag.getResources().getColor(R.color.ColorTextSuperStrong)), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (game.mQuota > 0) {
            String quota = String.valueOf(game.mQuota);
            int len = quota.length();
            // Same offset as above. For quota 12 at length 10, the digits are coloured over [13,
            // 15).
            int start = sb.length() + 3;
            sb.append(" 剩余" + quota + "个名额");
            sb.setSpan(new ForegroundColorSpan(holder.betaTag.getResources().getColor(R.color.ColorTextStrong)), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.desc.setText(sb);
    }

    private void bindReservationStatus(GameItemHolder holder, Game game) {
        holder.tagGroup.setVisibility(View.GONE);
        holder.infoGroup.setVisibility(View.GONE);
        holder.desc.setVisibility(View.VISIBLE);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(game.mShortReview)) {
            sb.append(game.mShortReview);
            sb.append("\n");
        }
        String reservationCount = String.valueOf(game.reservationCount);
        int len = reservationCount.length();
        // "已有" is two chars, so +2 points at the count. With an empty builder and count 345, the
        // span is [2, 5).
        int start = sb.length() + 2;
        sb.append("已有" + reservationCount + "人预约");
        sb.setSpan(new ForegroundColorSpan(holder.desc.getResources().getColor(R.color.ColorTextStrong)), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.desc.setText(sb);
    }

    /**
     * Statuses 1–3 each set text, colour, background and visibility together. Any other status, or
     * a non-beta game, hides the tag.
     */
    private void bindBetaTag(GameItemHolder holder, Game game) {
        if (!game.isBetaGame()) {
            holder.betaTag.setVisibility(View.GONE);
        } else {
            switch (game.mBetaStatus) {
                case 1:
                    holder.betaTag.setText("内测中");
                    holder.betaTag.setTextColor(holder.betaTag.getResources().getColor(R.color.ColorTextLight));
                    holder.betaTag.setBackgroundResource(R.drawable.shape_color_12_radius_2dp);
                    holder.betaTag.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.betaTag.setText("即将开测");
                    holder.betaTag.setTextColor(holder.betaTag.getResources().getColor(R.color.ColorTextStrong));
                    holder.betaTag.setBackgroundResource(R.drawable.shape_empty_color_12_radius_2dp);
                    holder.betaTag.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.betaTag.setText("已结束");
                    holder.betaTag.setTextColor(holder.betaTag.getResources().getColor(R.color.ColorTextLight));
                    holder.betaTag.setBackgroundResource(R.drawable.shape_color_6_radius_2dp);
                    holder.betaTag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.betaTag.setVisibility(View.GONE);
                    break;
            }

        }
    }

    private void bindNormalStatus(GameItemHolder holder, Game game) {
        holder.tagGroup.setVisibility(View.VISIBLE);
        holder.infoGroup.setVisibility(View.VISIBLE);
        holder.desc.setVisibility(View.GONE);

        //评分
        if (game.ratingAvarage <= 0) {
            holder.scoreIcon.setVisibility(View.GONE);
            holder.score.setTextColor(holder.score.getResources().getColor(R.color.ColorWeak));
            holder.score.setText("暂无评分");
        } else {
            holder.scoreIcon.setVisibility(View.VISIBLE);
            holder.score.setTextColor(holder.score.getResources().getColor(R.color.ColorStrong));
            // The "#" after the point drops a trailing zero: 4.0 shows as "4" and 3.76 as "3.8".
            DecimalFormat f = new DecimalFormat("###.#");
            holder.score.setText(f.format(game.ratingAvarage));
        }

        //下载数量
        if (game.getDownloadCount() == 0) {
            holder.downloadCount.setVisibility(View.GONE);
        } else {
            holder.downloadCount.setVisibility(View.VISIBLE);
            holder.downloadCount.setText(game.getDownloadCount() + "人下载");
        }

        //tag
        int size = game.GetTags() == null ? 0 : game.GetTags().size();
        // Only as many tags as there are tag views (three) are shown. Extra tags are ignored and
        // unused views are hidden.
        for (int i = 0; i < holder.tagViews.size(); i++) {
            TextView tv = holder.tagViews.get(i);
            if (i < size) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(game.GetTags().get(i));
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public static class GameItemHolder {
        View infoGroup;
        SimpleDraweeView icon;
        TextView name;
        private View scoreIcon;
        TextView score;
        TextView desc;
        TextView betaTag;
        TextView downloadCount;
        LinearLayout tagGroup;
        /**
         * Filled in the order tag1, tag2, tag3, which is the order tags are shown in.
         */
        List<TextView> tagViews = new ArrayList<>();
        DownloadStateView downloadState;
        int gameId;
    }
}
