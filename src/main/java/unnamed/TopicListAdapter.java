package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.BriefTopicInfoView;

import java.util.List;

/** A ListView of topics: each row is a BriefTopicInfoView, which opens the topic on tap. */
public class TopicListAdapter extends BaseAdapter {
    private final Activity activity;
    private List<Topic> topics;

    public TopicListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return topics.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BriefTopicInfoView row = convertView instanceof BriefTopicInfoView ? (BriefTopicInfoView) convertView : new BriefTopicInfoView(activity);
        row.bind(activity instanceof TraceZoneProvider ? (TraceZoneProvider) activity : null, topics.get(position));
        return row;
    }
}
