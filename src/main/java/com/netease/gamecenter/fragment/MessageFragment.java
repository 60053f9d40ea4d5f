/*
 * Shows one tab of the message centre as a pull-to-refresh list; the page index from the arguments
 * picks the type "message", "info" or "notify". The fragment registers with GameDataManager for
 * several operation codes and asks it for pages. It merges the results in onResultWithData.
 * Read-all and delete requests go straight to ApiService on an io thread and report back on the
 * main thread. An edit mode lets the user select messages and delete them through an animated
 * bottom bar. Each state change is sent to a host MessageListTabActivity through postToTab, tagged
 * with this page index.
 */
package com.netease.gamecenter.fragment;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.activity.MessageCommentActivity;
import com.netease.gamecenter.activity.MessageDetailActivity;
import com.netease.gamecenter.activity.MessageFeedbackActivity;
import com.netease.gamecenter.activity.MessageListTabActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GameDataManager;
import unnamed.IdsRequest;
import unnamed.DimenUtil;
import unnamed.DialogUtils;
import unnamed.LogUtils;
import unnamed.MessageListAdapter;
import unnamed.MessagePage;
import unnamed.MessageReadRequest;
import unnamed.RequestErrorAction;
import unnamed.ToastBuilder;
import unnamed.PushAccountManager;

public class MessageFragment extends Fragment implements AdapterView.OnItemLongClickListener, MessageListTabActivity.TabListener, XListView.XListViewListener, GameDataManager.DataListener {
    // Fragment arguments
    private int page;

    private XListView listView;
    private TextView deleteAllButton;
    private KzBlankView blankView;

    private View bottomBar;
    /**
     * Backing list shared with the adapter through setData; the refresh, delete and read paths all
     * change it in place.
     */
    private List<GAMessage> messages;

    private MessageListAdapter messageAdapter;

    /**
     * True while the list is in selection mode; only setEditMode changes it.
     */
    private boolean editMode = false;
    /**
     * Holds the bar's target state so that setBottomBarShown starts an animation only when the
     * state actually changes.
     */
    private boolean bottomBarShown = false;

    /**
     * Stores the page index in the arguments bundle, which onCreate reads back; arguments survive
     * recreation of the fragment.
     */
    public static MessageFragment newInstance(int page) {
        Bundle bundle = new Bundle();

        bundle.putInt("page", page);

        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.log("MessageFragment", "onCreate");
        // Needs the arguments set by newInstance; getArguments returns null otherwise and this
        // line throws.
        page = getArguments().getInt("page");
        if (getActivity() instanceof MessageListTabActivity) {
            ((MessageListTabActivity) getActivity()).registerFragment(page, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log("MessageFragment", "onCreateView, " + page);

        View view = inflater.inflate(R.layout.fragment_message, container, false);

        bottomBar = view.findViewById(R.id.bottom_bar);

        deleteAllButton = (TextView) view.findViewById(R.id.message_delete_all);
        deleteAllButton.setOnClickListener(deleteAllClickListener);

        listView = (XListView) view.findViewById(R.id.message_listview);

        // The adapter receives this fragment's handler, which serves selection changes, single
        // deletes and opens (see handler below).
        messageAdapter = new MessageListAdapter(getActivity(), listView, handler);
        messages = new ArrayList<GAMessage>();
        messageAdapter.setData(messages);
        // Load-more stays off until a result shows there are more messages than the list holds
        // (see onResultWithData).
        listView.setLoadMoreEnabled(false);
        listView.setRefreshEnabled(true);
        listView.setAdapter(messageAdapter);

        listView.setXListViewListener(this);
        listView.setOnItemLongClickListener(this);

        int width = DimenUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.message_item_delete_width);
        blankView = (KzBlankView) view.findViewById(R.id.message_list_bg);

        // register callback methods for DataManager
        GameDataManager.getInstance().addListener(15, this);
        GameDataManager.getInstance().addListener(28, this);
        GameDataManager.getInstance().addListener(37, this);
        GameDataManager.getInstance().addListener(68, this);

        // Asks for the first page, 10 messages at offset 0; the code-15 branch of onResultWithData
        // treats offset 0 as a refresh that replaces the list.
        GameDataManager.getInstance().loadMessages(10, 0, getTypeName());

        // The refresh header stays visible until a result or failure calls stopRefresh.
        listView.startRefresh();

        return view;
    }

    private String getTypeName() {
        // Page 0 and any unknown index map to "message", page 1 to "info" and page 2 to "notify".
        return (page == 0) ? "message" : ((page == 1) ? "info" : ((page == 2) ? "notify" : "message"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener calls in onCreateView so the manager stops calling back a
        // destroyed fragment.
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAppBarClick() {
        LogUtils.log("MessageFragment", "onAppBarClick");
        // The notify tab has no edit mode, so its button marks everything read. On other tabs the
        // first tap enters edit mode, and later taps switch between all selected and none
        // selected.
        if ("notify".equals(getTypeName())) {
            markAllRead("notify");
        } else {
            if (editMode) {
                Map<Integer, Boolean> selection = messageAdapter.getSelection();
                if (isAllSelected()) {
                    selection.clear();
                } else {
                    // Selects by message id, so the selection map's keys match the msg.id values
                    // that deleteAllClickListener compares against.
                    for (int i = 0; i < messages.size(); ++i) {
                        GAMessage msg = messages.get(i);
                        selection.put(msg.id, true);
                    }
                }
                // The bottom bar shows whenever at least one entry is true.
                setBottomBarShown(!isSelectionEmpty());
                messageAdapter.notifyDataSetChanged();
                updateEmptyView();
                updateSelectionUi();
            } else {
                setEditMode(true);
            }
        }
    }

    private void markAllRead(final String type) {
        // Runs the request on an io thread and delivers on the main thread. bindToLifecycle ends
        // the subscription with the activity, and the cast requires the host to be an
        // RxAppCompatActivity. Failures go to RequestErrorAction.
        ApiService.getInstance().api.submitMessageReadAll(MessageReadRequest.create(type, true))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(((RxAppCompatActivity) getActivity()).bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // The count is cleared even when the fragment has since been detached;
                        // only the list update below is skipped in that case.
                        GAMessage.clearUnreadNum(type);
                        if (!isDetached()) {
                            for (int i = 0; i < messages.size(); ++i) {
                                messages.get(i).isRead = true;
                            }
                            messageAdapter.setData(messages);
                            postToTab(4, null);
                        }
                    }
                }, new RequestErrorAction(getActivity()));
    }

    public void openMessage(GAMessage msg) {
        if (msg != null) {
            // Clears the unread state that PushAccountManager holds for this message id.
            PushAccountManager.getInstance().clearUnread(msg.id);
            // Routes by type: "message" and a comment without a body go to the detail screen, a
            // comment with a body goes to the comment screen, and "credit" goes to feedback. Other
            // types open nothing but are still marked read below.
            if ("message".equals(msg.type)) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("message", msg);
                startActivity(intent);
            } else if ("comment".equals(msg.type) && msg.comment != null) {
                Intent intent = new Intent(getActivity(), MessageCommentActivity.class);
                intent.putExtra("comment", msg.comment);
                intent.putExtra("game_name", msg.gameName);
                intent.putExtra("message_id", msg.id);
                intent.putExtra("message", msg);
                startActivity(intent);
            } else if ("comment".equals(msg.type) && msg.comment == null) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("message", msg);
                startActivity(intent);
            } else if ("credit".equals(msg.type)) {
                Intent intent = new Intent(getActivity(), MessageFeedbackActivity.class);
                intent.putExtra("message", msg);
                startActivity(intent);
            }

            // Only a message that was unread lowers the counter, by one, so reopening a message
            // does not count twice.
            if (!msg.isRead) {
                GAMessage.MinuseUnreadNum(getTypeName(), 1);
                postToTab(4, null);
            }

            msg.isRead = true;

            messageAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Removes the given ids on the server and leaves edit mode at once, without waiting for the
     * reply. unread is how many of those messages were unread; it is subtracted from the tab's
     * counter only when the call succeeds.
     */
    private void deleteMessages(ArrayList<Integer> deleteMap, final int unread) {
        if (deleteMap != null) {
            for (Integer id : deleteMap) {
                PushAccountManager.getInstance().clearUnread(id);
            }

            setEditMode(false);

            ApiService.getInstance().api.deleteMessages(IdsRequest.create(deleteMap, false))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .compose(((RxAppCompatActivity) getActivity()).bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object data) {
                            GAMessage msg = (GAMessage) data;
                            OnDeleted(msg);
                        }

                        public void OnDeleted(GAMessage msg) {
                            GAMessage.MinuseUnreadNum(getTypeName(), unread);
                            if (!isDetached()) {
                                updateEmptyView();
                                postToTab(4, null);
                            }
                        }
                    }, new RequestErrorAction(getActivity()));
        }
    }

    /**
     * Asks for confirmation, then removes each selected message from the local list before the
     * server call and counts the unread ones. Example: selecting ids 3 and 7, where only 7 is
     * unread, gives deletedIds [3, 7] and unread 1.
     */
    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.showButtonDialog("要删除所选内容吗？", getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<Integer, Boolean> deleteMap = messageAdapter.getSelection();
                    ArrayList<Integer> deletedIds = new ArrayList<Integer>();
                    int unread = 0;

                    for (Map.Entry<Integer, Boolean> entry : deleteMap.entrySet()) {
                        if (entry.getValue()) {
                            deletedIds.add(entry.getKey());
                            // Only the first message with a matching id is removed; break ends the
                            // scan.
                            for (Iterator<GAMessage> iter = messages.iterator(); iter.hasNext(); ) {
                                GAMessage msg = iter.next();
                                if (msg.id == entry.getKey()) {
                                    if (!msg.isRead) {
                                        unread++;
                                    }

                                    iter.remove();
                                    break;
                                }
                            }
                        }
                    }

                    messageAdapter.setData(messages);
                    // A list left empty leaves edit mode, since nothing remains to select.
                    if (messages.size() == 0) {
                        setEditMode(false);
                    }

                    deleteMessages(deletedIds, unread);
                    messageAdapter.getSelection().clear();
                    updateSelectionUi();
                    boolean enabled = messages.size() > 0;
                    // Code 0 carries a Boolean telling the host whether any messages remain.
                    postToTab(0, enabled);

                }
            });
        }
    };

    /**
     * Receives adapter events: what 0 when a selection changes, 1 to delete one message (arg1 is
     * the id, obj the message), and 2 to open one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int id = msg.arg1;
                boolean checked = (Boolean) msg.obj;
                updateSelectionUi();
            } else if (msg.what == 1) {
                int id = msg.arg1;
                GAMessage gaMessage = (GAMessage) msg.obj;
                // A single delete counts as one unread only if that message was unread.
                int unread = gaMessage.isRead ? 0 : 1;
                ArrayList<Integer> deletedIds = new ArrayList<Integer>();
                deletedIds.add(id);
                deleteMessages(deletedIds, unread);
            } else if (msg.what == 2) {
                GAMessage gaMessage = (GAMessage) msg.obj;
                openMessage(gaMessage);
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
            // List positions include header views, so the adapter index is the position minus the
            // header count.
            int index = position - listView.getHeaderViewsCount();
            GAMessage item = (GAMessage) messageAdapter.getItem(index);
            messageAdapter.select(item);
            setEditMode(true);
            // Returning true consumes the long click; in edit mode it is not consumed, so normal
            // click handling goes on.
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        GameDataManager.getInstance().loadMessages(10, 0, getTypeName());
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of messages already held: with 10 loaded, the next request
        // starts at 10.
        GameDataManager.getInstance().loadMessages(10, messages.size(), getTypeName());
    }

    @Override
    public void onResultWithData(int optype, Object data, Bundle extras) {
        if (optype == 15) {
            MessagePage result = (MessagePage) data;

            List<GAMessage> msgs = null;
            if (result != null) {
                msgs = result.messages;
            }

            String type = extras.getString("type");
            // Every tab's fragment shares the singleton manager, so results for another tab's type
            // are ignored.
            if (getTypeName().equals(type)) {
                int offset = 0;

                if (extras != null) {
                    offset = extras.getInt("offset");
                }

                // A positive offset means a load-more, anything else a refresh, and this picks
                // whether the footer or the header stops.
                if (offset > 0) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                }

                if (msgs != null) {
                    // A refresh replaces the list and a load-more appends to it; a null message
                    // list leaves the held messages untouched.
                    if (offset <= 0) {
                        messages.clear();
                    }

                    messages.addAll(msgs);

                    messageAdapter.setData(messages);
                }

                // Load-more stays on while fewer than the total are held: 20 of 25 enables it, 25
                // of 25 disables it, and a null result disables it.
                if (result != null && messages.size() < result.total) {
                    listView.setLoadMoreEnabled(true);
                } else {
                    listView.setLoadMoreEnabled(false);
                }

                updateSelectionUi();

                postToTab(0, messages.size() > 0);
                postToTab(4, null);

                updateEmptyView();
            }
        } else if (optype == 28) {
            String r = extras.getString("type");
            if (getTypeName().equals(r)) {
                updateEmptyView();
                postToTab(4, null);
            }
        } else if (optype == 37) {
            // Marks the held message with the same id as read, then passes the list back to the
            // adapter.
            GAMessage msg = (GAMessage) data;
            if (msg != null) {
                for (GAMessage item : messages) {
                    if (item.id == msg.id) {
                        if (!item.isRead) {

                        }

                        item.isRead = true;
                    }
                }

                messageAdapter.setData(messages);
            }

            postToTab(4, null);
        } else if (optype == 68) {
            String r = extras.getString("type");
            // When the type matches this tab, marks every held message read, the same update
            // markAllRead makes after its own request.
            if (getTypeName().equals(r)) {
                for (int i = 0; i < messages.size(); ++i) {
                    messages.get(i).isRead = true;
                }
                messageAdapter.setData(messages);
                postToTab(4, null);
            }
        }
    }

    @Override
    public void onResult2(int optype, Bundle extras) {
        // Skip UI updates when the activity is gone or paused
        if (getActivity() == null || getActivity().isFinishing() || (((BaseActivity) getActivity()).isPaused())) {
            return;
        }

        // Only code 28 shows an error toast, lasting 1500 ms; every code that gets past the guard
        // stops the refresh header.
        if (optype == 28) {
            String errMsg = getResources().getString(R.string.alert_error_request);
            ToastBuilder.with(getActivity()).text(errMsg).style(1).duration(1500).show();
        }

        listView.stopRefresh();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (blankView != null) {
            // INVISIBLE rather than GONE, so the blank view keeps its space in the layout.
            if (messages != null && messages.size() > 0) {
                blankView.setVisibility(View.INVISIBLE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only if every held message is selected; an empty list returns false, so the label then
     * offers select-all.
     */
    private boolean isAllSelected() {
        Map<Integer, Boolean> selection = messageAdapter.getSelection();
        boolean allSelected = false;
        for (int i = 0; i < messages.size(); ++i) {
            GAMessage msg = messages.get(i);
            if (selection.containsKey(msg.id) && selection.get(msg.id)) {
                allSelected = true;
            } else {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    /**
     * True when no entry is set to true; entries mapped to false count as unselected.
     */
    private boolean isSelectionEmpty() {
        Map<Integer, Boolean> selection = messageAdapter.getSelection();
        if (!selection.isEmpty()) {
            for (Map.Entry<Integer, Boolean> entry : selection.entrySet()) {
                if (entry.getValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setBottomBarShown(boolean shown) {
        if (bottomBarShown != shown) {
            bottomBarShown = shown;
            if (shown) {
                // Grows the bar from 0 to 40dp over 200 ms; hiding runs the reverse.
                animateBottomBarHeight(bottomBar, 0, DimenUtil.dp2px(40), 200);
            } else {
                animateBottomBarHeight(bottomBar, DimenUtil.dp2px(40), 0, 200);
            }
        }
    }

    private void animateBottomBarHeight(final View view, final int from, final int to, int duration) {
        // Animates from 1 to 100 and maps each step to a fraction of the from-to range: at value
        // 50 with a 0 to 80 px range, the height is 40 px. The first frame is already at 1
        // percent.
        ValueAnimator va = ValueAnimator.ofInt(1, 100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Integer) animation.getAnimatedValue() / 100f;
                view.getLayoutParams().height = evaluator.evaluate(fraction, from, to);
                // Setting the height on the params alone does not trigger a new layout, so
                // requestLayout is needed.
                view.requestLayout();
            }
        });
        va.setDuration(duration).start();
    }

    private void updateSelectionUi() {
        // Label sent as code 1: the notify tab always shows its mark-all-read label; other tabs
        // show edit, or in edit mode select-all or deselect-all depending on isAllSelected.
        String notificationText = "编辑";
        if ("notify".equals(getTypeName())) {
            notificationText = "全部已读";
        } else {
            if (editMode) {
                notificationText = isAllSelected() ? "取消全选" : "全选";
            }
        }
        postToTab(1, notificationText);
        setBottomBarShown(!isSelectionEmpty());
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // On a page change the label resets to the non-edit text even if this page is in edit
        // mode, and code 0 reports whether any messages exist.
        String notificationText = "编辑";
        if ("notify".equals(getTypeName())) {
            notificationText = "全部已读";
        }
        postToTab(1, notificationText);
        postToTab(0, messages.size() > 0);
    }

    private void setEditMode(boolean enabled) {
        // Does nothing when the mode is unchanged. Leaving edit mode clears the selection before
        // updateSelectionUi, so the bar hides and the label resets; code 2 carries true when not
        // editing.
        if (editMode != enabled) {
            editMode = enabled;
            messageAdapter.setEditMode(editMode);
            messageAdapter.notifyDataSetChanged();
            updateEmptyView();
            if (!editMode) {
                messageAdapter.getSelection().clear();
            }
            updateSelectionUi();
            postToTab(2, !editMode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; otherwise code 3 passes the back press to the host.
        if (editMode) {
            setEditMode(false);
        } else {
            postToTab(3, null);
        }
    }

    private void postToTab(int what, Object obj) {
        if (getActivity() instanceof MessageListTabActivity) {
            Handler tabHandler = ((MessageListTabActivity) getActivity()).getHandler();
            // dispatchMessage calls the host handler directly on this thread instead of queueing,
            // so the host has handled each update before postToTab returns. arg1 carries this page
            // index, and nothing is sent when the host is another kind of activity.
            tabHandler.dispatchMessage(tabHandler.obtainMessage(what, this.page, 0, obj));
        }
    }
}
