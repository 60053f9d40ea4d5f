/*
 * Backs a list of topics that may be topped by a single banner row of promotions. When the
 * promotion list is non-empty, getCount adds one row, getItemViewType marks position 0 as the
 * banner, and getView shifts every topic index down by one. Topic rows reuse an EntryHolder kept
 * in the row view's tag. The image view's own tag holds the URL last loaded into it, which both
 * skips reloading and is read back by the click listener when it opens TopicActivity. All banner
 * rows share one PromotionAdapter that is re-fed the promotions on every bind.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.adapter.PromotionAdapter;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends BaseAdapter {
    /**
     * One instance is shared by every banner row's ViewPager and is handed the current promotions
     * each time getView binds that row.
     */
    private PromotionAdapter promotionAdapter;
    public Activity activity;
    public LayoutInflater inflater;
    public List<Topic> topics;
    private boolean small = false;
    /**
     * Only when this is non-null and non-empty does the list gain its extra banner row at position
     * 0.
     */
    private ArrayList<PromotionInfo> promotions;

    public SubjectAdapter(Activity act) {
        activity = act;
        inflater = LayoutInflater.from(activity);
        promotionAdapter = new PromotionAdapter(null);
    }

    /**
     * The given list is stored as is, so later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setTopics(List<Topic> t) {
        topics = t;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 5 topics and 2 promotions give 6 rows; 5 topics and an empty promotion list
        // give 5.
        return (topics != null ? topics.size() : 0) + (promotions != null && promotions.size() > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Banner rows are type 0 and topic rows are type 1, so the list only ever hands getView a
        // recycled view of the matching layout and the tag casts below hold.
        return 2;
    }



    @Override
    public int getItemViewType(int position) {
        return  position == 0 && promotions != null && promotions.size() > 0 ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Offset between list position and topic index: 1 while a banner row occupies position 0,
        // otherwise 0.
        int topper = promotions != null && promotions.size() > 0 ? 1 : 0;
        if ( getItemViewType(i) == 1) {
            EntryHolder entry;

            if (view == null) {
                if (small) {
                    view = inflater.inflate(R.layout.subject_entry_small, null);
                }else {
                    view = inflater.inflate(R.layout.subject_entry, null);
                }

                entry = new EntryHolder();

                entry.layout = (LinearLayout) view.findViewById(R.id.subjectentrylayout);
                entry.imageView = (SimpleDraweeView) view.findViewById(R.id.subjectentryimage);
                // The mask color filter is applied once per inflated view and survives recycling.
                entry.imageView.setColorFilter(entry.imageView.getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_OVER);
                entry.dateView = (TextView) view.findViewById(R.id.subject_entry_date);
                entry.nameView = (KzTextView) view.findViewById(R.id.subject_entry_name);
                entry.dateView.setTypeface(AppContext.getInstance().defaultFont);

                view.setTag(entry);
            } else {
                entry = (EntryHolder) view.getTag();
            }
            String url = (String)entry.imageView.getTag();
            // With a banner showing, position 3 reads topics.get(2); without one it reads
            // topics.get(3).
            Topic t = topics.get(i - topper);
            String imgurl = t.getBannerUrl();
            // Only reload the image when the bound URL changed
            if (imgurl != null && !imgurl.equals(entry.imageView.getTag())) {
                FrescoImageLoader.loadImage(entry.imageView, imgurl);
            }
            // Remembers the bound URL so the next bind can skip an identical load and the click
            // listener can pass it on.
            entry.imageView.setTag(imgurl);
            SpannableString dateStr = new SpannableString(t.getPublishTimeString());
            entry.dateView.setText(dateStr);
            if (t.name != null)  entry.nameView.setText(t.name);
            // A fresh listener per bind captures the current topic's id, replacing whatever the
            // recycled view carried.
            view.setOnClickListener(new EntryClickListener(t.id));


        } else {
            PromotionHolder promotion;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_promotion, null);
                promotion = new PromotionHolder();
                promotion.viewPager = (ViewPager) view.findViewById(R.id.item_promotion_banner);
                promotion.indicator = (ViewPagerIndicator) view.findViewById(R.id.item_promotion_indicator);
                promotion.viewPager.setAdapter(promotionAdapter);
                view.setTag(promotion);
            } else {
                promotion = (PromotionHolder) view.getTag();
            }
            // The promotions are pushed again on every bind, so a recycled banner row shows the
            // current list.
            promotionAdapter.setPromotions(promotions, promotion.viewPager);
            promotion.indicator.setViewPager(promotion.viewPager);
            // The indicator is only shown when there is more than one page; INVISIBLE rather than
            // GONE keeps its space in the layout.
            if (promotionAdapter.getCount() >  1) {
                promotion.indicator.setVisibility(View.VISIBLE);
            } else {
                promotion.indicator.setVisibility(View.INVISIBLE);
            }
        }


        return view;
    }

    class PromotionHolder {
        ViewPager viewPager;
        ViewPagerIndicator indicator;
    }

    class EntryHolder {
        LinearLayout layout;
        SimpleDraweeView imageView;

        TextView dateView;
        KzTextView nameView;
    }

    class EntryClickListener implements View.OnClickListener {
        private int topicId;
        public EntryClickListener(int tid) {
            topicId = tid;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, TopicActivity.class);
            intent.putExtra("id", topicId);
            // The row's bounds within its parent and its measured size are passed as "location".
            intent.putExtra("location", new int[]{view.getLeft(), view.getTop(), view.getMeasuredWidth(), view.getMeasuredHeight()});
            EntryHolder entry = (EntryHolder) view.getTag();
            // The clicked view is the row itself, whose tag is its EntryHolder, so this reads the
            // URL last bound to the row's image.
            intent.putExtra("imgurl", (String)entry.imageView.getTag());
            activity.startActivity(intent);

        }
    }
}
