/*
 * Feeds a RecyclerView with a fixed transparent spacer at position 0 followed by one entry per
 * topic, so topic i sits at position i+1. onCreateViewHolder builds the spacer or an entry view
 * depending on the type from getItemViewType, and onBindViewHolder fills entries while resetting
 * every field that a recycled holder might still show. Clicking an entry records the current zone
 * from the TraceZoneProvider with TraceManager and then opens TopicActivity with the topic id, the
 * item's bounds and its banner URL.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.KzTextView;

import java.util.List;

public class SubjectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TraceZoneProvider zoneSource;

    public Activity activity;
    public LayoutInflater inflater;
    public List<Topic> topics;
    /**
     * Read only when a holder is created, and setSmall does not notify, so a change affects only
     * entry views inflated afterwards.
     */
    private boolean small = false;

    public SubjectRecyclerAdapter(Activity act, TraceZoneProvider zoneSource) {
        this.zoneSource = zoneSource;
        activity = act;
        inflater = LayoutInflater.from(activity);
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setTopics(List<Topic> t) {
        topics = t;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View spacer = new View(activity);
            spacer.setBackgroundColor(Color.TRANSPARENT);
            // The spacer is 12dp wide and 1px tall.
            spacer.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(12), 1));
            holder = new SpacerHolder(spacer);
        } else {
            View view;
            if (small) {
                view = inflater.inflate(R.layout.subject_entry_small, null);
            } else {
                view = inflater.inflate(R.layout.subject_entry, null);
            }
            RecyclerEntryHolder entry = new RecyclerEntryHolder(view);
            entry.imageView = (SimpleDraweeView) view.findViewById(R.id.subjectentryimage);
            // The mask tint is applied once per holder and stays through rebinding.
            ImageUtils.tintWithMask(entry.imageView);
            entry.dateView = (TextView) view.findViewById(R.id.subject_entry_date);
            entry.nameView = (KzTextView) view.findViewById(R.id.subject_entry_name);
            entry.dateView.setTypeface(AppContext.getInstance().defaultFont);
            holder = entry;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Position 0 is the leading spacer; topics start at position 1
        if (i != 0) {
            RecyclerEntryHolder entry = (RecyclerEntryHolder) holder;
            // Position 1 maps to topics.get(0), position 5 to topics.get(4).
            Topic t = topics.get(i-1);
            // The click listener is only set when a banner URL exists; otherwise any listener
            // already on a reused view is cleared.
            if  (t != null && t.getBannerUrl() != null) {
                FrescoImageLoader.loadImage(entry.imageView, t.getBannerUrl());
                entry.itemView.setOnClickListener(new RecyclerEntryClickListener(t.id, t.getBannerUrl()));
            } else {
                // A holder with no banner URL drops the image left by its previous topic instead
                // of showing it.
                entry.imageView.setImageURI((Uri) null);
                entry.itemView.setOnClickListener(null);
            }
            if (t != null && t.getPublishTimeString() != null) {
                entry.dateView.setText(t.getPublishTimeString());
            } else {
                // Empty text keeps a recycled holder from showing the previous topic's date; the
                // name below is reset the same way.
                entry.dateView.setText("");
            }
            if (t != null && t.name != null)  {
                entry.nameView.setText(t.name);
            } else {
                entry.nameView.setText("");
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the spacer even when topics is null or empty, matching getItemCount, which
        // never returns less than 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }


    class RecyclerEntryClickListener implements View.OnClickListener {
        private int topicId;
        private String imageUrl;
        /**
         * The URL is captured at bind time, so the click sends the banner that was loaded for this
         * topic.
         */
        public RecyclerEntryClickListener(int tid, String imageUrl) {
            topicId = tid;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, TopicActivity.class);
            intent.putExtra("id", topicId);
            intent.putExtra("location", new int[]{view.getLeft(), view.getTop(), view.getMeasuredWidth(), view.getMeasuredHeight()});
            intent.putExtra("imgurl", imageUrl);
            // The zone is read at click time, not bind time, and is set as pending before the new
            // activity starts.
            TraceManager.getInstance().setPendingFromZone(zoneSource.getZone());
            activity.startActivity(intent);

        }
    }

    public static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    public static class RecyclerEntryHolder extends RecyclerView.ViewHolder {


        public RecyclerEntryHolder(View itemView) {
            super(itemView);
        }

        SimpleDraweeView imageView;
        TextView dateView;
        KzTextView nameView;
    }

    @Override
    public int getItemCount() {
        // A null topic list still counts 1 row for the spacer; 4 topics give 5 rows.
        return topics == null ? 1 : topics.size() + 1;
    }
}
