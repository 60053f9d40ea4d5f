/*
 * Shows one row per game with an icon, a name, up to five tags and a reserve/cancel button. Each
 * ReservationHolder registers with DataControl as a status listener for the game it shows. When a
 * change with the reservation bit arrives, it posts a message to its Handler, which reloads the
 * game by id and redraws the button. bindHolder removes the holder's listener before adding it
 * again, so a recycled row follows only its current game. The button reserves (after a login
 * check) or cancels, and tapping the row opens the game detail screen.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;

import java.util.List;

public class ReservationAdapter extends RecyclerView.Adapter {

    /**
     * gameId holds the id of the game last bound to this holder and starts at -1; it is set only
     * when a non-null game is bound.
     */
    public class ReservationHolder  extends RecyclerView.ViewHolder implements DataControl.StatusListener {
        SimpleDraweeView icon;

        KzTextView name;
        /**
         * Fixed at five slots, so any tags after the fifth are never shown.
         */
        TextView[] tags = new TextView[5];

        //预约按钮
        View reservationGroup;
        ImageView reservationImage;
        TextView reservationText;

        int gameId = -1;

        /**
         * A Handler built without a Looper binds to the constructing thread's looper. Holders are
         * built in onCreateViewHolder on the UI thread, so redraws run there whichever thread
         * calls onStatusChanged.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == 0 ){
                    // Skips holders not yet bound (-1) and any id of zero or below.
                    if( gameId > 0 ){
                        // Looks the game up by id instead of keeping a reference, so the redraw
                        // uses whichever game the holder shows now.
                        updateReservation(GameDataManager.getInstance().getOrCreateGame(gameId));
                    }
                }
            }
        };


        public ReservationHolder(View itemView) {
            super(itemView);

            icon = (SimpleDraweeView)itemView.findViewById(com.netease.gamecenter.R.id.icon);
            ImageUtils.tintWithMask(icon);
            name = (KzTextView)itemView.findViewById(R.id.name);
            tags[0] = (TextView)itemView.findViewById(R.id.tag1);
            tags[1] = (TextView)itemView.findViewById(R.id.tag2);
            tags[2] = (TextView)itemView.findViewById(R.id.tag3);
            tags[3] = (TextView)itemView.findViewById(R.id.tag4);
            tags[4] = (TextView)itemView.findViewById(R.id.tag5);
            reservationImage = (ImageView) itemView.findViewById( R.id.reservation_img);
            reservationGroup = itemView.findViewById( R.id.reservation_group );
            reservationText = (TextView)itemView.findViewById( R.id.reservation_text );
        }

        /**
         * AccountManager is checked on each call. A reserved game gets the label in
         * ColorButtonTextSub with the image hidden; otherwise the label is in ColorTextStrong with
         * the image shown.
         */
        public void updateReservation(Game game){
            if(AccountManager.isGameReserved(game.id)) {
                reservationText.setText("已预约");
                reservationText.setTextColor(reservationText.getResources().getColor(R.color.ColorButtonTextSub));
                reservationImage.setVisibility(View.GONE);
            }
            else {
                reservationText.setText("预约");
                reservationText.setTextColor(reservationText.getResources().getColor(R.color.ColorTextStrong));

                reservationImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStatusChanged(DataControl.DataStatus statusChange) {
             // 0x80: reservation state changed
             if( (statusChange.mStatusChangeFlag & 0x80) != 0 ){
                 // Message.obtain takes a message from the shared pool, and what = 0 is the only
                 // code handleMessage acts on.
                 Message msg = Message.obtain();
                 msg.what = 0;
                 handler.sendMessage(msg);
             }
        }
    }

    private List<Game> games;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a ReservationHolder for every view type.
        this.bindHolder((ReservationAdapter.ReservationHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return this.createHolder(parent, itemType);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return games == null ? 0 :games.size();
    }

    /**
     * viewType is not checked, so every row gets the same layout, inflated with a null parent.
     */
    public ReservationHolder createHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.item_reservation_gamelist, null);
        return new ReservationHolder(root);
    }

    public void bindHolder(ReservationHolder holder, int pos) {

        final Game game = games.get(pos);

        // Removing first stops the holder from receiving updates for the game it showed before.
        // For a null entry the holder stays unregistered and its views and gameId are left
        // unchanged.
        DataControl.getInstance().removeListener(holder);

        if( game != null ) {

            holder.gameId = game.id;

            DataControl.getInstance().addListener(holder, game.mDataStatus);



            holder.updateReservation( game );

            // The state is read when the tap happens. A reserved game is cancelled; otherwise the
            // game is reserved only if LoginGuard.checkLogin returns true. The button text is not
            // changed here, only through updateReservation on a status change or a rebind.
            holder.reservationGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AccountManager.isGameReserved(game.id)) {
                        AccountManager.cancelReservation(game.id);
                    }
                    else {
                        // The cast requires the row's context to be an Activity, since the row was
                        // inflated with the parent's context.
                        if(LoginGuard.checkLogin((Activity) v.getContext(),12)) {
                            AccountManager.reserveGame(game.id);
                        }
                    }
                }
            });

            FrescoImageLoader.loadImage(holder.icon, game.GetIconURI());

            holder.name.setText(game.getName());

            // Three tags, for example, fill slots 0 to 2 and hide slots 3 and 4, while seven tags
            // fill all five slots.
            int tagCount = game.GetTags() == null ? 0 : game.GetTags().size();
            int i = 0;
            for (; i < 5; i++) {
                TextView tv = holder.tags[i];
                if (i < tagCount) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(game.GetTags().get(i));
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // null is passed for the zone argument.
                    GameDetailActivity.start((Activity) v.getContext(), game.id, false, null);
                }
            });
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setGames(List<Game> modes) {
        games = modes;
        notifyDataSetChanged();
    }

}
