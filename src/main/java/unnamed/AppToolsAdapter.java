/*
 * Backs an expandable list of downloadable tool apps, with one recycled row per Game showing its
 * icon, name, download state, intro, detail text and an optional notice. Tapping a row's expand
 * group reads the adapter position stored in its tag, adds the list's header count and asks the
 * ExpandableLayoutListView to expand that row. The shared expandListener then animates the arrow
 * and fades in the detail and notice views, and collapse hides them again. Until setGames receives
 * a non-null list, the count is zero and no rows appear.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.DownloadStateView;
import com.netease.gamecenter.view.ExpandableLayoutItem;
import com.netease.gamecenter.view.ExpandableLayoutListView;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.List;

public class AppToolsAdapter extends BaseAdapter {
    private BaseActivity activity;
    private List<Game> games;
    private LayoutInflater inflater;
    /**
     * Kept so the click listener can turn adapter positions into list positions and trigger
     * expansion.
     */
    private ExpandableLayoutListView listView;

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position set in getView, but the list counts header views
            // in its own positions; with one header, adapter row 3 is expanded at list position 4.
            int position = (int) v.getTag() + listView.getHeaderViewsCount();
            listView.expandAt(position);
        }
    };

    /**
     * One instance serves every row and finds its views through the item passed in, so it works
     * the same on new and recycled rows.
     */
    private ExpandableLayoutItem.OnExpandableListener expandListener = new ExpandableLayoutItem.OnExpandableListener() {
        @Override
        public void onExpand(ExpandableLayoutItem item) {
            ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
            // The arrow drawable is set again before each rotation so the animation always starts
            // from the same image.
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_up));
            TextView content = (TextView) item.findViewById(R.id.app_tools_item_content);
            content.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            content.setVisibility(View.VISIBLE);
            TextView noticeTitle = (TextView) item.findViewById(R.id.app_tools_item_notice_title);
            TextView notice = (TextView) item.findViewById(R.id.app_tools_item_notice);
            // The notice text was filled from game.advice in getView, so empty advice keeps both
            // notice views GONE even while expanded.
            if (TextUtils.isEmpty(notice.getText().toString())) {
                noticeTitle.setVisibility(View.GONE);
                notice.setVisibility(View.GONE);
            } else {
                noticeTitle.setVisibility(View.VISIBLE);
                noticeTitle.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                notice.setVisibility(View.VISIBLE);
                notice.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            }
        }

        @Override
        public void onCollapse(ExpandableLayoutItem item) {
            ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_down));
            TextView content = (TextView) item.findViewById(R.id.app_tools_item_content);
            // INVISIBLE keeps the detail and a non-empty notice in the layout while hidden; only
            // an empty notice is removed with GONE.
            content.setVisibility(View.INVISIBLE);
            TextView noticeTitle = (TextView) item.findViewById(R.id.app_tools_item_notice_title);
            TextView notice = (TextView) item.findViewById(R.id.app_tools_item_notice);
            if (TextUtils.isEmpty(notice.getText().toString())) {
                noticeTitle.setVisibility(View.GONE);
                notice.setVisibility(View.GONE);
            } else {
                noticeTitle.setVisibility(View.INVISIBLE);
                notice.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onShow(ExpandableLayoutItem item) {
            ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_up));
        }

        @Override
        public void onHide(ExpandableLayoutItem item) {
            ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_down));
        }
    };

    public AppToolsAdapter(BaseActivity activity, ExpandableLayoutListView listView) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.listView = listView;
    }

    /**
     * A null list is ignored and the previous list stays shown; a non-null list is stored as
     * passed and the list is redrawn.
     */
    public void setGames(List<Game> games) {
        if (games != null) {
            this.games = games;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return games != null ? games.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end, and getView then leaves that row's views
        // unbound.
        return (games != null && games.size() > position) ? games.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the new row is not attached to the list here.
            convertView = inflater.inflate(R.layout.app_tools_list_item, null);
            holder = new ItemHolder();
            holder.expandItem = (ExpandableLayoutItem) convertView.findViewById(R.id.app_tools_list_item);
            // Listeners and the icon colour filter are attached only when a row is first created;
            // recycled rows keep them.
            holder.expandItem.setOnExpandableListener(expandListener);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.app_tools_item_icon);
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);
            holder.name = (TextView) convertView.findViewById(R.id.app_tools_item_name);
            holder.note = (TextView) convertView.findViewById(R.id.note);
            holder.downloadButton = (DownloadStateView) convertView.findViewById(R.id.app_tools_item_download_btn);
            holder.intro = (TextView) convertView.findViewById(R.id.app_tools_item_intro);
            holder.expandButton = convertView.findViewById(R.id.app_tools_item_expand_btn);
            holder.expandArrow = (ImageView) convertView.findViewById(R.id.app_tools_item_expand_arrow);
            holder.expandGroup = convertView.findViewById(R.id.app_tools_item_expand_group);
            holder.expandGroup.setOnClickListener(expandClickListener);
            holder.content = (TextView) convertView.findViewById(R.id.app_tools_item_content);
            holder.notice = (TextView) convertView.findViewById(R.id.app_tools_item_notice);
            holder.noticeTitle = (TextView) convertView.findViewById(R.id.app_tools_item_notice_title);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder cached in its tag, so every field below must be
            // reset for the new game.
            holder = (ItemHolder) convertView.getTag();
        }

        Game game = (Game) getItem(position);
        if (game != null) {
            // The note appears only for the game whose id is 990 and only when ApkManager reports
            // hasGoogleServices; every other case hides it, which also clears a note left on a
            // recycled row.
            if (game.id == 990) {
                if (ApkManager.getInstance().hasGoogleServices()) {
                    holder.note.setText("谷歌框架已安装");
                    holder.note.setVisibility(View.VISIBLE);
                }
                else holder.note.setVisibility(View.GONE);
            } else holder.note.setVisibility(View.GONE);
            // The position is stored in the holder and, further down, in the expand group's tag,
            // where expandClickListener reads it.
            holder.position = position;
            FrescoImageLoader.loadImage(holder.icon, game.GetIconURI());
            holder.name.setText(game.getName());
            holder.downloadButton.stateHelper.setGame(game);
            holder.downloadButton.stateHelper.setZone(activity.getZone());
            // Keeps the button's text from taking focus, so it does not take clicks away from the
            // list row.
            holder.downloadButton.getPrimaryText().setFocusable(false);
            holder.intro.setText(game.mShortReview);
            holder.content.setText(game.detail);
            holder.notice.setText(game.advice);
            // Both visibilities are set in both branches, so a recycled row never keeps a notice
            // from its previous game.
            if (TextUtils.isEmpty(game.advice)) {
                holder.noticeTitle.setVisibility(View.GONE);
                holder.notice.setVisibility(View.GONE);
            } else {
                holder.noticeTitle.setVisibility(View.VISIBLE);
                holder.notice.setVisibility(View.VISIBLE);
            }
            holder.expandGroup.setTag(position);
        }

        return convertView;
    }

    /**
     * Caches the row's views once per inflated row so getView avoids repeated findViewById calls.
     */
    class ItemHolder {
        ExpandableLayoutItem expandItem;
        SimpleDraweeView icon;
        TextView name;
        DownloadStateView downloadButton;
        TextView intro;
        View expandButton;
        ImageView expandArrow;
        View expandGroup;
        TextView content;
        TextView notice;
        TextView noticeTitle;
        int position;
        TextView note;
    }
}
