/*
 * Shows the messages of one chat session in a list view. It loads up to 100 stored messages older
 * than an anchor, appends sent and incoming ones, and scrolls to the last. Each change goes into
 * the shared items list, which the adapter reads directly, and is followed by
 * notifyDataSetChanged. The view constructor registers a status observer that only onDestroy
 * removes. The other constructor just holds a page of messages with offset and limit.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GAMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

public class MessageList {

    public List<GAMessage> messages = null;
    public int offset = 0;
    public int limit = 0;

    /**
     * Stores only the page fields; the view and session stay unset, so the list methods are not
     * usable on this instance.
     */
    public MessageList(List<GAMessage> list, int offset, int limit) {
        messages = list;
        this.offset = offset;
        this.limit = limit;

    }

    private SessionContext context;
    private IMMessage anchor;
    private ListView listView;
    private final List<IMMessage> items = new ArrayList<>();
    /**
     * The adapter reuses convertView as a TextView; outgoing messages align to the end and all
     * others to the start.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() { return items.size(); }
        public Object getItem(int position) { return items.get(position); }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            IMMessage message = items.get(position);
            view.setText(MessageUtils.getDisplayText(message.getMsgType(), message.getContent()));
            view.setGravity(message.getDirect() == MsgDirectionEnum.Out ? android.view.Gravity.END : android.view.Gravity.START);
            return view;
        }
    };
    /**
     * Any status change of any message redraws the whole list; the message itself is not
     * inspected.
     */
    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        public void onEvent(IMMessage message) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The chat list of one session: its stored messages from the anchor back, then each sent or
     * received one.
     */
    public MessageList(SessionContext context, View rootView, IMMessage anchor, boolean remote, boolean recordOnly) {
        listView = (ListView) rootView.findViewById(R.id.messageListView);
        listView.setAdapter(adapter);
        // This registration must be paired with onDestroy.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        // Loading is asynchronous, so items are empty until the query returns.
        reset(context, anchor);
    }

    public void reset(SessionContext context, IMMessage anchor) {
        this.context = context;
        this.anchor = anchor;
        refreshMessages();
    }

    public void refreshMessages() {
        // Without an anchor, an empty message for this session with a time argument of 0 serves as
        // the start point.
        IMMessage from = anchor != null ? anchor : MessageBuilder.createEmptyMessage(context.sessionId, context.sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // A null result leaves the current items untouched; otherwise they are
                        // replaced, not merged, and the result code is not checked.
                        if (result != null) {
                            items.clear();
                            items.addAll(result);
                            updateView();
                            prepare();
                        }
                    }
                });
    }

    /**
     * Appends only messages of this session that are not already present; contains relies on
     * IMMessage equality. The view refreshes and scrolls even when nothing was added.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if (message.getSessionId().equals(context.sessionId) && message.getSessionType() == context.sessionType && !items.contains(message)) {
                items.add(message);
            }
        }
        updateView();
        prepare();
    }

    /**
     * Appends with no session or duplicate check.
     */
    public void onMsgSend(IMMessage message) {
        items.add(message);
        updateView();
        prepare();
    }

    public void prepare() {
        listView.setSelection(items.size() - 1);
    }

    public void updateView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A non-null uri takes precedence over color; color 0 counts as no color and leaves the
     * background unchanged.
     */
    public void setBackground(String uri, int color) {
        if (uri != null) {
            listView.setBackground(Drawable.createFromPath(uri));
        } else if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    public void onResume() {
        updateView();
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Unregisters the observer added in the constructor.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
