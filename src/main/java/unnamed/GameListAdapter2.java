/*
 * Shows a list of games in a RecyclerView, each as either a present card (view type 1, when the
 * game's id is in the medal map) or a plain game row (type 0). Callers supply the games, the medal
 * list and the present map through setters, and each setter triggers a full refresh. Whether a
 * fragment was given switches behaviour: present counts read `num` instead of `giftNum`, and the
 * rating controls and present button are enabled. `GridItemDecoration` lays out present cards in
 * three columns and paints one background behind them. The `showDivider` flag is shared across
 * binds, so divider visibility follows the order in which RecyclerView binds rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.GameGiftActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment fragment;
    /**
     * Keyed by `gid`. Only membership is used here: it decides the view type, and the values are
     * not otherwise read.
     */
    private Map<Integer, PaidGamesResponse.PermissionGame> medalMap;
    /**
     * Keyed by game id and holds the per-game counts shown on present cards. It may be null, in
     * which case every count is 0.
     */
    private Map<Integer, PaidGamesResponse.PaidGame> presentMap;
    private List<Game> games;
    // only the first game row after a present card shows its divider
    private boolean showDivider = true;

    /**
     * `fragment` may be null. A null fragment hides the rating group, reads `giftNum` instead of
     * `num` for counts, and keeps the present button invisible.
     */
    public GameListAdapter2(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The list is kept by reference, not copied. A null list gives zero items.
     */
    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    /**
     * The map is reused across calls. A later entry with the same `gid` overwrites an earlier one.
     * The list must not be null because it is iterated.
     */
    public void setMedalList(List<PaidGamesResponse.PermissionGame> medalList) {
        if (medalMap == null) {
            medalMap = new HashMap<>();
        } else {
            medalMap.clear();
        }
        for (PaidGamesResponse.PermissionGame m : medalList) {
            medalMap.put(m.gid, m);
        }
        notifyDataSetChanged();
    }

    /**
     * Stored exactly as given, so the caller's map is what bind reads later.
     */
    public void setPresents(Map<Integer, PaidGamesResponse.PaidGame> presents) {
        this.presentMap = presents;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // `getItemViewType` only returns 0 or 1, so one of these branches always runs. The present
        // holder also receives the fragment so its button can open the gift screen.
        if (vt == 0) {
            view = View.inflate(parent.getContext(), R.layout.item_medal_download, null);
            holder = new GameViewHolder(view);
        } else if (vt == 1) {
            view = View.inflate(parent.getContext(), R.layout.item_paidgame_card, null);
            holder = new PresentViewHolder(view);
            ((PresentViewHolder) holder).fragment = fragment;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A list entry may be null. Both holder branches check `g` before using it.
        Game g = games.get(position);
        if (holder instanceof GameViewHolder) {
            GameViewHolder vHolder = (GameViewHolder) holder;
            if (g != null) {
                // The first game row bound after the flag was set shows its divider and clears the
                // flag. Later rows hide theirs until a present card sets the flag again.
                if (showDivider) {
                    vHolder.divider.setVisibility(View.VISIBLE);
                    showDivider = false;
                } else {
                    vHolder.divider.setVisibility(View.GONE);
                }
                vHolder.nameView.setText(g.getName());
                FrescoImageLoader.loadImage(vHolder.imageView, g.GetIconURI());
                vHolder.rowView.setTag(g);

                // Without a fragment the whole rating group is hidden and `bindRate` is skipped.
                if (fragment == null) {
                    vHolder.rateGroup.setVisibility(View.GONE);
                } else {
                    vHolder.rateIcon.setTag(g);
                    vHolder.bindRate(g);
                }


                // At most five tags are shown because there are five tag views. For example, 3
                // tags make tag1–tag3 visible and tag4–tag5 gone, while 7 tags show only the first
                // five.
                int size = g.GetTags() == null ? 0 : g.GetTags().size();


                for (int i = 0; i < 5; i++) {
                    TextView tv = vHolder.tagViews.get(i);
                    if (i < size) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText((CharSequence) g.GetTags().get(i));
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }
            } else {
                // For a null game, only the name and icon are cleared.
                vHolder.nameView.setText(null);
                FrescoImageLoader.loadImage(vHolder.imageView, null);
            }
        } else if (holder instanceof PresentViewHolder) {
            // Re-arms the divider so the next game row bound shows it.
            showDivider = true;
            PresentViewHolder vHolder = (PresentViewHolder) holder;
            if (g != null) {
                vHolder.name.setText(g.getName());
                FrescoImageLoader.loadImage(vHolder.icon, g.GetIconURI());
                FrescoImageLoader.loadImage(vHolder.bgImage, g.BgImgUrl);
                int num = 0;
                // With a fragment the count comes from `num`, otherwise from `giftNum`. A null map
                // or a missing id leaves the count at 0.
                if (presentMap != null && presentMap.containsKey(g.id)) {
                    if (fragment != null) {
                        num = presentMap.get(g.id).num;
                    } else {
                        num = presentMap.get(g.id).giftNum;
                    }
                }

                // The label text also follows the fragment check, so it matches which count was
                // chosen.
                if (fragment != null) {
                    vHolder.desc.setText("可送数量 " + num);
                } else {
                    vHolder.desc.setText("已送数量 " + num);
                }

                // The tag is the `PaidGame` (or null) that the wrapper's click listener reads
                // back.
                vHolder.presentWrapper.setTag(presentMap == null ? null : presentMap.get(g.id));

                // The button is shown only when a fragment exists and the count is positive. For
                // example, a count of 0 gives INVISIBLE, which keeps the button's space so the
                // card layout does not shift.
                if (num > 0 && fragment != null) {
                    vHolder.presentWrapper.setVisibility(View.VISIBLE);
                } else {
                    vHolder.presentWrapper.setVisibility(View.INVISIBLE);
                }

                // Read by the head click listener to open the game detail.
                vHolder.headWrapper.setTag(g);

            } else {
                vHolder.presentButton.setTag(null);
                vHolder.presentWrapper.setTag(null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Game g = games.get(position);
        // Returns 1 when the game's id is a key of `medalMap`, and 0 when there is no map or no
        // match.
        return medalMap != null && medalMap.containsKey(g.id) ? 1 : 0;
    }

    public static class GridItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only present cards get offsets here; game rows keep zero insets.
            if (!(parent.getChildViewHolder(view) instanceof GameViewHolder)) {
                // One dp converted to pixels, so every offset below scales with screen density.
                int unit = DensityUtil.dpToPx(1);
                // Positions 0–2 get a 12dp top. Horizontal offsets always total 14dp (12+2,
                // 7+7, 2+12), so the three columns end up equally wide.
                if (parent.getChildAdapterPosition(view) < 3) {
                    outRect.top = 12 * unit;
                } else {
                    outRect.top = 0;
                }
                outRect.bottom = 12 * unit;
                // The column comes from the adapter position counted over the whole list. For
                // example, position 4 gives 4 % 3 == 1, the middle column with 7dp on each side,
                // and position 5 gives the right column.
                if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = 2 * unit;
                    outRect.right = 12 * unit;
                } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = 12 * unit;
                    outRect.right = 2 * unit;
                } else {
                    outRect.left = 7 * unit;
                    outRect.right = 7 * unit;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The loop keeps overwriting the index, so it ends at the last attached child that is
            // a present card, or stays -1 if there is none.
            int presentIndex = -1;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildViewHolder(parent.getChildAt(i)) instanceof PresentViewHolder) {
                    presentIndex = i;
                }
            }
            // paint the card background behind all present cards
            if (presentIndex > -1) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int top = parent.getPaddingTop();
                // The background runs from the top padding down to 12dp below that last card,
                // matching the 12dp bottom offset each card receives.
                int bottom = parent.getChildAt(presentIndex).getBottom() + DensityUtil.dpToPx(12);

                // A new Paint is created on every draw pass.
                Paint mTmpPaint = new Paint();
                mTmpPaint.setColor(parent.getContext().getResources().getColor(R.color.ColorBgCard));
                mTmpPaint.setStyle(Paint.Style.FILL);
                c.drawRect(new Rect(left, top, right, bottom), mTmpPaint);
            }
        }
    }

    public static class PresentViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView bgImage;
        public SimpleDraweeView icon;
        public TextView desc;
        public TextView name;
        public TextView presentButton;
        /**
         * Assigned by the adapter when the holder is created. It is null when the adapter has no
         * fragment, which disables the present button's click.
         */
        public Fragment fragment;
        View headWrapper;
        View presentWrapper;

        public PresentViewHolder(View itemView) {
            super(itemView);
            bgImage = (SimpleDraweeView) itemView.findViewById(R.id.img_bg);
            ImageUtils.tintBackground(bgImage);
            icon = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.icon);
            ImageUtils.tintBackground(icon);
            headWrapper = itemView.findViewById(R.id.head_wrapper);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
            presentButton = (TextView) itemView.findViewById(R.id.btn_present);
            presentWrapper = itemView.findViewById(R.id.btn_present_wrapper);
            presentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the tag set during bind. The gift screen is started from the
                    // fragment with the game id, the available count and 1.
                    PaidGamesResponse.PaidGame p = (PaidGamesResponse.PaidGame) v.getTag();
                    if (p != null && fragment != null) {
                        GameGiftActivity.start2(fragment, p.gid, p.num, 1);
                    }
                }
            });

            headWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Game g = (Game) v.getTag();
                    if (g != null && g.canDetail()) {
                        // The view's context must be an Activity for this cast to succeed.
                        GameDetailActivity.start((Activity) v.getContext(), g.id, false, null);
                    }
                }
            });
        }
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        View divider;
        SimpleDraweeView imageView;
        KzTextView nameView;
        TextView rateText;
        ImageView rateIcon;
        View rateGroup;
        BaseActivity activity;

        List<TextView> tagViews = new ArrayList<>();

        public GameViewHolder(View itemView) {
            super(itemView);
            // The inflating context must be a `BaseActivity`; the rating flow later starts its
            // screen for a result through it.
            activity = (BaseActivity) itemView.getContext();
            rowView = itemView;
            divider = itemView.findViewById(R.id.view_divider);
            nameView = (KzTextView) itemView.findViewById(R.id.gamemanager_item_name);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.gamemanager_item_img);
            ImageUtils.tintBackground(imageView);
            rateIcon = (ImageView) itemView.findViewById(R.id.gamemanager_item_rate);
            TextView tag = (TextView) itemView.findViewById(R.id.tag1);
            // The order of `tagViews` matches tag indices, so tag i is written to
            // `tagViews.get(i)` during bind.
            tagViews.add(tag);

            tag = (TextView) itemView.findViewById(R.id.tag2);
            tagViews.add(tag);

            tag = (TextView) itemView.findViewById(R.id.tag3);
            tagViews.add(tag);

            tag = (TextView) itemView.findViewById(R.id.tag4);
            tagViews.add(tag);

            tag = (TextView) itemView.findViewById(R.id.tag5);
            tagViews.add(tag);
            rateText = (TextView) itemView.findViewById(R.id.gamemanager_item_rate_text);
            rateGroup = itemView.findViewById(R.id.rate_group);
            // One listener serves both the rate group and the whole row, and `onClick` tells them
            // apart by identity. The field initializer has already run at this point, because Java
            // runs instance initializers right after `super()`.
            rateGroup.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == rateGroup) {
                    // The game is read from the rate icon's tag, which bind sets only when a
                    // fragment exists.
                    Game g = (Game) rateIcon.getTag();
                    if (g != null) {
                        // already rated: nothing to do
                        QualifyResult result = GameDataManager.getInstance().getGameRating(g.id);
                        if (result != null && result.exactRate > 0) {
                            return;
                        }
                        // If the login check fails, nothing is started here.
                        if (LoginGuard.checkLogin((Activity) v.getContext(), 10)) {
                            Intent intent = new Intent(activity, RatingActivity.class);
                            intent.putExtra("gameId", g.id);
                            intent.putExtra("score", 0);
                            intent.putExtra("type", 1);
                            // The rating screen is started from the holder's activity with request
                            // code 2, so the result goes to that activity rather than to the
                            // fragment.
                            activity.startActivityForResult(intent, 2);
                        }
                    }
                } else if (v == rowView) {
                    Game g = (Game) v.getTag();
                    if (g != null && g.canDetail()) {
                        GameDetailActivity.start((Activity) v.getContext(), g.id, false, null);
                    }
                }
            }
        };

        private void bindRate(Game g) {
            // When logged out, the rate icon and text are left as they were.
            if (AccountManager.isLoggedIn()) {
                QualifyResult result = GameDataManager.getInstance().getGameRating(g.id);

                // An `exactRate` above 0 counts as already rated: the icon is hidden and the text
                // shows the rated label in a secondary color.
                if (result != null && result.exactRate > 0) {
                    rateIcon.setVisibility(View.GONE);
                    rateText.setText("已评分");
                    rateText.setTextColor(rateText.getResources().getColor(R.color.ColorButtonTextSub));
                } else {
                    rateIcon.setVisibility(View.VISIBLE);
                    rateText.setText("评分");
                    rateText.setTextColor(rateText.getResources().getColor(R.color.ColorTextStrong));
                }
            }
        }
    }


}
