/*
 * Shows search results as a game list, optionally led by one header row of tag chips. When tags
 * are non-null every position shifts by one: getItemCount adds one, getItemViewType gives type 1
 * for position 0, and onBindViewHolder subtracts one before handing game rows to GameListAdapter.
 * Tapping a chip opens GameTagActivity for that tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameTagActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.view.KzFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class SearchGameAdapter extends GameListAdapter {

    /**
     * Null means no header row; a non-null but empty list still adds a header that shows no chips.
     */
    private List<Tag> tags;

    public SearchGameAdapter(TraceZone zone) {
        super(zone);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 comes only from getItemViewType's header case; the game type is left to
        // GameListAdapter.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_searchgame_header,
                    parent, false);
            holder = new TagHeaderHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TagHeaderHolder) {
            ((TagHeaderHolder)holder).bindTags(this.tags);
        } else if(holder instanceof GameViewHolder) {
            // Example: with tags set and three games, getItemCount is 4 and position 2 binds game
            // index 1.
            super.onBindViewHolder(holder, position - (tags == null ? 0 : 1));
        }
    }

    @Override
    public int getItemCount() {
        return (tags == null ? 0 : 1) + super.getItemCount();
    }

    // The tag header (type 1) takes the first position when tags are set; games are type 2.
    @Override
    public int getItemViewType(int position) {
        return position >= (tags == null ? 0 : 1) ? 2 : 1;
    }

    public void setData(List<Tag> tags, List<Game> games) {
        // Pass null tags to show only games.
        this.tags = tags;
        super.setGames(games);
    }

    public class TagHeaderHolder extends RecyclerView.ViewHolder {

        private KzFlowLayout tagLayout;

        TagHeaderHolder(View itemView) {
            super(itemView);
            tagLayout = (KzFlowLayout) itemView.findViewById(R.id.searchtags);

        }

        public void bindTags(List<Tag> tags) {
            // Cleared first because the holder may be rebound, which would otherwise append a
            // second set of chips.
            tagLayout.removeAllViews();
            for (Tag tag : tags) {
                KzTextView tagView = createTagView(tagLayout.getContext(), tag.tag);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read back from the clicked view's text, which createTagView
                        // set to tag.tag.
                        String tag = ((TextView)v).getText().toString();
                        Intent intent = new Intent(v.getContext(), GameTagActivity.class);
                        intent.putExtra("tag", tag);
                        v.getContext().startActivity(intent);
                    }
                });
                tagLayout.addView(tagView);
            }
        }

        private KzTextView createTagView(Context context, String text) {
            KzTextView tagView = new KzTextView(context);
            tagView.setSingleLine();
            tagView.setGravity(Gravity.CENTER);
            tagView.setBackgroundResource(R.drawable.state_btn_round_hot_2);
            tagView.setTextColor(context.getResources().getColor(R.color.ColorLight));
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.SizeB));
            int padding = DensityUtil.dpToPx(10);
            tagView.setPadding(padding, 0, padding, 0);
            // Chips are 32dp tall and as wide as their text plus the 10dp padding on each side.
            tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(32)));
            tagView.setText(text);
            return tagView;
        }

    }

}
