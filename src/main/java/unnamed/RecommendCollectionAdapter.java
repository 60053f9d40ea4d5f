/*
 * Shows games in a RecyclerView behind one leading spacer item. Position 0 is a transparent spacer
 * view, and each later position p shows games[p-1] with an icon, a name and a tag line whose
 * content depends on mode. Tapping a game opens its detail screen with the zone taken from the
 * shared TraceZoneProvider. bindZone can clear that zone and refill it from a GameListResponse.
 * setGames swaps the list and redraws every item.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;

import java.util.ArrayList;
import java.util.List;

public class RecommendCollectionAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the zone that bindZone refills and that each click passes to the detail screen, so
     * it must be non-null for either to work.
     */
    private TraceZoneProvider zoneProvider;

    /**
     * A null needclear throws NullPointerException when the Boolean is unboxed in the if. With
     * true, the zone's list is emptied before the model fills it; with false, the current contents
     * are left for fillZoneGames.
     */
    public void bindZone(GameListResponse model, Boolean needclear){
        if( needclear){
            zoneProvider.getZone().clearList();
        }
        model.fillZoneGames(zoneProvider.getZone());
    }

    /**
     * Wraps only the spacer view at position 0; onBindViewHolder binds nothing to it.
     */
    public static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The three view fields are filled in onCreateViewHolder after construction, not by this
     * constructor.
     */
    public static class CollectionItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView tag;

        public CollectionItemHolder(View itemView) {
            super(itemView);
        }
    }

    Activity activity;
    List<Game> games;
    /**
     * Read on every bind, so after changing it the adapter must be notified before visible rows
     * show the new tag style.
     */
    public int mode = 0; //0普通 1测试 2预约

    public RecommendCollectionAdapter(Activity activity, List<Game> games, TraceZoneProvider provider) {
        this.activity = activity;
        this.games = games;
        this.zoneProvider = provider;
    }

    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    /**
     * Type 0 goes only to position 0, the spacer, and type 1 to every other position;
     * onCreateViewHolder and onBindViewHolder both rely on this split.
     */
    @Override
    public int getItemViewType(int position) {
        if( position == 0 )
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        if( itemType == 1 ) {
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied.
            View view = View.inflate(activity, R.layout.recommand_collection_item, null);
            CollectionItemHolder holder = new CollectionItemHolder(view);
            holder.icon = (SimpleDraweeView)view.findViewById(R.id.collection_item_icon);
            ImageUtils.tintWithMask(holder.icon);
            holder.name = (TextView)view.findViewById(R.id.collection_item_name);
            holder.tag = (TextView) view.findViewById(R.id.collection_item_tag);
            return holder;
        }
        else {
            View view = new View(activity);
            view.setBackgroundColor(Color.TRANSPARENT);
            // The spacer is 12 dp wide after conversion to pixels and one pixel high.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DensityUtil.dpToPx(12), 1);
            view.setLayoutParams(lp);
            return new SpacerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the spacer. Every other position is cast on the assumption that
        // getItemViewType gave it a CollectionItemHolder.
        if(position != 0 ) {
            CollectionItemHolder hh = (CollectionItemHolder) holder;

            // Offset by one for the spacer: position 1 shows games[0], and position 4 shows
            // games[3].
            Game game = games.get(position - 1);
            // A null entry clears every view and removes the click listener, so a recycled holder
            // does not keep the previous game's content.
            if (game == null) {
                hh.icon.setImageURI((Uri) (null));
                hh.name.setText(null);
                hh.tag.setText(null);
                holder.itemView.setOnClickListener(null);
            } else {
                if (game.GetIconURI() != null) {
                    // The icon URL is rebuilt by ImageUrlBuilder before loading. A null URI clears
                    // the image instead, so a reused view does not show an earlier icon.
                    String url = ImageUrlBuilder.buildImageUrl(game.GetIconURI(), 6);
                    FrescoImageLoader.loadImage(hh.icon, url);
                } else {
                    hh.icon.setImageURI((Uri) (null));
                }

                hh.name.setText(game.getName());

                //设置tag
                if(mode == 2){
                    // The reservation state is read from AccountManager at bind time, so later
                    // reservation changes appear only after a rebind.
                    if(AccountManager.isGameReserved(game.id)){
                        TextView tv = hh.tag;
                        tv.setTextColor(activity.getResources().getColor(R.color.ColorTextSub));
                        tv.setText("已预约");
                    }else{
                        TextView tv = hh.tag;
                        tv.setTextColor(activity.getResources().getColor(R.color.ColorTextStrong));
                        tv.setText("预约中");
                    }
                }else if(mode == 1){
                    // In mode 1 only the testing status gets the strong-coloured fixed label;
                    // every other status shows mBetaDescription in the sub colour.
                    if (game.mBetaStatus == Game.BETA_STATUS_TESTING) {
                        TextView tv = hh.tag;
                        tv.setTextColor(activity.getResources().getColor(R.color.ColorTextStrong));
                        tv.setText("内测中");
                    } else {
                        TextView tv = hh.tag;
                        tv.setTextColor(activity.getResources().getColor(R.color.ColorTextSub));
                        tv.setText(game.mBetaDescription);
                    }
                }
                else{
                    // Applies to mode 0 and to any value other than 1 or 2.
                    ArrayList<String> tags = game.GetTags();
                    String tag = (tags != null && !tags.isEmpty()) ? tags.get(0) : ""; //只显示一个tag
                    hh.tag.setText(tag);
                }

                //设置点击游戏item的效果
                holder.itemView.setOnClickListener( new GameClickListener(game.id) );

            }
        }
    }

    @Override
    public int getItemCount() {
        // The spacer is counted too, so a null list still gives 1 item and three games give 4.
        return games == null ? 1 : games.size() + 1;
    }

    /**
     * Holds only the game id; the zone is read from zoneProvider when the click happens, not when
     * the row is bound.
     */
    class GameClickListener implements View.OnClickListener {

        int gameId;

        public GameClickListener(int gameId){
            this.gameId = gameId;
        }

        @Override
        public void onClick(View v) {
            // While AppContext's pendingFlagD is set, one click is consumed: the flag is cleared
            // and nothing opens, and the next click opens the detail screen.
            if (AppContext.getInstance().pendingFlagD) {
                AppContext.getInstance().pendingFlagD = false;
            } else {
                GameDetailActivity.start(activity, this.gameId, false, zoneProvider.getZone());
            }
        }
    }
}
