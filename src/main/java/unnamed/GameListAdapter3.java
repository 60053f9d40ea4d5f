/*
 * Lists Game rows in a RecyclerView. Each bind fills the name, the hot/new/2x/3x badges, the icon,
 * the download count, the package size and a download-state view, and attaches a click listener
 * that opens GameDetailActivity for that row's game. The trace zone from zoneProvider is given to
 * the download-state helper at bind time and read again when a row is clicked. setGames replaces
 * the whole list and refreshes every row.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.GamelistDownloadStateView;
import com.netease.gamecenter.view.KzTextView;

import java.util.List;

public class GameListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created anew on each bind, so it carries the game id of the row's current data even though
     * holders are recycled.
     */
    class GameItemClickListener implements View.OnClickListener {
        private GameViewHolder holder;
        private int gameId;

        private TraceZoneProvider zoneProvider;

        GameItemClickListener(int gameId, TraceZoneProvider zoneProvider, GameViewHolder holder) {
            this.gameId = gameId;
            this.zoneProvider = zoneProvider;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // A set pendingFlagD swallows exactly one click and is cleared here, so the
            // following click goes through.
            if (AppContext.getInstance().pendingFlagD) {
                AppContext.getInstance().pendingFlagD = false;
                return;
            }

            // Guards against a missing holder or name view so that the click still opens the
            // detail screen.
            int[] locations = new int[2];
            if (this.holder != null && this.holder.gameName != null) {
                this.holder.gameName.getLocationInWindow(locations);
                this.holder.gameName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }

            // The zone is read from the provider at click time, not bind time, so a zone change
            // after binding applies to the launch.
            GameDetailActivity.start(activity, this.gameId, false, this.zoneProvider.getZone());
        }
    }

    /**
     * Looks up every row view once, gives the two count texts the app's default font and applies
     * ImageUtils.tintWithMask to the icon and badge images.
     */
    class GameViewHolder extends RecyclerView.ViewHolder {
        View container;
        SimpleDraweeView gameImage;
        KzTextView gameName;
        ImageView hotBadge;
        ImageView newBadge;
        ImageView badge2x;
        ImageView badge3x;
        TextView packageSizeText;
        TextView downloadCountText;
        GamelistDownloadStateView downloadStateView;

        public GameViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            gameImage = (SimpleDraweeView) itemView.findViewById(R.id.game_img);
            gameName = (KzTextView) itemView.findViewById(R.id.game_name);
            hotBadge = (ImageView) itemView.findViewById(R.id.game_hot);
            newBadge = (ImageView) itemView.findViewById(R.id.game_new);
            badge2x = (ImageView) itemView.findViewById(R.id.game_2x);
            badge3x = (ImageView) itemView.findViewById(R.id.game_3x);
            packageSizeText = (TextView) itemView.findViewById(R.id.game_package_size);
            packageSizeText.setTypeface(AppContext.getInstance().defaultFont);
            downloadCountText = (TextView) itemView.findViewById(R.id.game_download);
            downloadCountText.setTypeface(AppContext.getInstance().defaultFont);
            downloadStateView = (GamelistDownloadStateView) itemView.findViewById(R.id.game_downloadstate);

            ImageUtils.tintWithMask(gameImage);
            ImageUtils.tintWithMask(hotBadge);
            ImageUtils.tintWithMask(newBadge);
            ImageUtils.tintWithMask(badge2x);
            ImageUtils.tintWithMask(badge3x);
        }
    }

    private Activity activity;
    private LayoutInflater inflater;
    private List<Game> games;
    private TraceZoneProvider zoneProvider;

    /**
     * Keeps a reference to the caller's list without copying it and redraws all rows; later
     * changes to that list need another notify call to appear.
     */
    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    public GameListAdapter3(Activity activity, TraceZoneProvider zoneProvider) {
        this.activity = activity;
        this.zoneProvider = zoneProvider;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_* attributes on the item layout's root are
        // not applied.
        View itemView = this.inflater.inflate(R.layout.gamelist_item, null);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GameViewHolder) {
            GameViewHolder viewHolder = (GameViewHolder) holder;
            // position must be within games; getItemCount reports 0 for a null list, so binding
            // never runs then.
            Game game = games.get(position);

            // Visibility and the listener are reset on every bind because a recycled holder may
            // still carry state from another game.
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.container.setOnClickListener(new GameItemClickListener(game.id, this.zoneProvider, viewHolder));

            // 游戏名称
            viewHolder.gameName.setText(game.getName());
            viewHolder.hotBadge.setVisibility(game.isHot ? View.VISIBLE : View.GONE);
            viewHolder.newBadge.setVisibility(game.isNew ? View.VISIBLE : View.GONE);
            viewHolder.badge2x.setVisibility(game.is2x ? View.VISIBLE : View.GONE);
            viewHolder.badge3x.setVisibility(game.is3x ? View.VISIBLE : View.GONE);

            // 游戏图标
            String currentUrl = viewHolder.gameImage.getTag() != null ? (String) viewHolder.gameImage.getTag() : "";
            // The tag remembers the URI last loaded into this view, so rebinding a holder to the
            // same URI skips restarting the image load.
            if (!currentUrl.equals(game.GetCategoryURI())) {
                viewHolder.gameImage.setTag(game.GetCategoryURI());
                FrescoImageLoader.loadImage(viewHolder.gameImage, ImageUrlBuilder.buildImageUrl(game.GetCategoryURI(), 5));
            }

            // 游戏下载量
            viewHolder.downloadCountText.setText(CountFormatter.formatCount(game.getDownloadCount()) + "下载");
            // The text is always set, but it shows only for a positive count on a non-reservation
            // game; e.g. a count of 0, or any reservation game, hides it.
            boolean showDownloadCount = game.getDownloadCount() > 0 && !game.isReservationGame();
            viewHolder.downloadCountText.setVisibility(showDownloadCount ? View.VISIBLE : View.GONE);

            // 游戏大小
            viewHolder.packageSizeText.setText(AppVersion.formatSize(game.getDefaultPackageSize()));
            // Reservation games hide the size as well, matching the download-count rule above.
            viewHolder.packageSizeText.setVisibility(game.isReservationGame() ? View.GONE : View.VISIBLE);

            viewHolder.downloadStateView.stateHelper.setTraceZone(this.zoneProvider.getZone());
            viewHolder.downloadStateView.stateHelper.bindGame(game);
        }
    }

    @Override
    public int getItemCount() {
        return this.games == null ? 0 : this.games.size();
    }
}
