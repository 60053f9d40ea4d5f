/*
 * Shows the user's messages in a pull-to-refresh list and lets them enter an edit mode, select
 * messages and delete the selected ones after a confirmation dialog. Loading goes through
 * GameDataManager: onCreate, onRefresh and onLoadMore request pages of 20, and onResultWithData
 * replaces or appends to the list depending on the offset returned in args. Selection state lives
 * in the adapter's id-to-boolean map. refreshAppBarState reads that map to set the right button's
 * label and to slide the bottom delete bar in or out. Edit mode ends on the back key, or when a
 * deletion empties the list.
 */
package com.netease.gamecenter.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DrawableUtils;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.GameDataManager;
import unnamed.DimenUtil;
import unnamed.MessageListAdapter;
import unnamed.MessagePage;
import unnamed.ToastBuilder;

/**
 * Message list with an edit mode for selecting and batch-deleting messages. It registers with
 * GameDataManager in onCreate and unregisters in onDestroy, so results stop arriving once the activity
 * is destroyed.
 */
public class MessageListActivity extends SecondaryBaseActivity implements AdapterView.OnItemLongClickListener, XListView.XListViewListener, GameDataManager.DataListener{

    private XListView listView;
    private MessageListAdapter adapter;
    private List<GAMessage> messages;
    private SoftReference<KzBlankView> blankViewRef;
    /**
     * True while the list shows selection controls; apart from the reset in onCreate it changes
     * only through setEditMode, which keeps the adapter, selection and app bar in step.
     */
    private boolean editMode = false;

    private TextView deleteAllView; // 批量删除View。
    private View bottomBar; // 底部删除的按钮栏
    /**
     * Guards setBottomBarVisible so repeated calls with the same value start no new animation.
     */
    private boolean bottomBarVisible = false; // BottomBar是否显示
    private View leftButton;
    private TextView rightButton;

    @Override
    protected String getPageName() {
        return "Message";
    }

    /**
     * Shows the blank placeholder when the list is null or empty and hides it otherwise; does
     * nothing if the soft reference is unset or has been cleared.
     */
    private void updateBlankView() {
        if(blankViewRef != null && blankViewRef.get() != null) {
            if(messages != null && messages.size() > 0) {
                blankViewRef.get().setVisibility(View.INVISIBLE);
            } else {
                blankViewRef.get().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackPage(getPageName());

        setContentView(R.layout.activity_message_list);

        editMode = false;

        String titleText = getResources().getString(R.string.my_msg_title);
        // The last argument puts the '编辑' (edit) label on the app bar's text button, which later
        // also serves as the select-all toggle.
        initAppBar(R.id.activity_messagelist_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41), titleText, null, null, null, "编辑");
        leftButton = appBarIcon;
        rightButton = appBarTextBtn;
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.onBackPressed();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the button toggles between selecting every loaded message and
                // clearing the selection; outside edit mode it only enters edit mode.
                if (editMode) {
                    Map<Integer, Boolean> selection = adapter.getSelection();
                    if (isAllSelected()) {
                        selection.clear();
                    } else {
                        for(GAMessage msg: messages) {
                            selection.put(msg.id, true);
                        }
                    }

                    setBottomBarVisible(!isNoneSelected());
                    adapter.notifyDataSetChanged();
                    updateBlankView();
                    refreshAppBarState();
                } else {
                    setEditMode(true);
                }

            }
        });
        // messages is still null here because it is created further down in onCreate, so the
        // button starts hidden until a load result sets its visibility.
        rightButton.setVisibility(messages != null && messages.size() > 0 ? View.VISIBLE : View.GONE);

        deleteAllView = (TextView) findViewById(R.id.message_delete_all);
        bottomBar = findViewById(R.id.bottom_bar);
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showButtonDialog("要删除所选内容吗？", MessageListActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 获取选择的消息。

                        Map<Integer, Boolean> selection = adapter.getSelection();

                        ArrayList<Integer> selectIds = new ArrayList<Integer>();

                        // For each id marked true, the first message with that id is removed from
                        // the in-memory list and the id is collected for deleteMessages.
                        for (Map.Entry<Integer, Boolean> e: selection.entrySet()) {
                            if (e.getValue()) {
                                selectIds.add(e.getKey());

                                Iterator<GAMessage> it = messages.iterator();
                                while (it.hasNext()) {
                                    GAMessage msg = it.next();
                                    if (msg.id == e.getKey()) {
                                        it.remove();
                                        break;
                                    }
                                }
                            }
                        }
                        // 执行删除操作。
                        adapter.setData(messages);
                        // Leaving edit mode when nothing remains also clears the selection;
                        // selectIds was built beforehand, so the ids passed to deleteMessages are
                        // unaffected.
                        if (messages.size() == 0) {
                            setEditMode(false);
                        }

                        deleteMessages(selectIds);

                        // Clearing after deletion stops removed ids from counting toward
                        // isNoneSelected and keeping the bottom bar open.
                        adapter.getSelection().clear();
                        refreshAppBarState();
                        // 设置“编辑”
                        rightButton.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });

        listView = (XListView) findViewById(R.id.message_listview);
        adapter = new MessageListAdapter(this, listView, handler);
        // The list starts empty before the first load so that result callbacks and onLoadMore can
        // read messages.size().
        messages = new ArrayList<GAMessage>();
        adapter.setData(messages);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        int imageWidth = DimenUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.message_item_delete_width);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemLongClickListener(this);

        blankViewRef = new SoftReference<KzBlankView>((KzBlankView) findViewById(R.id.message_list_bg));

        // Registers for result kinds 15, 28 and 37, which onResultWithData and onResult2 handle,
        // then requests the first page of 20 from offset 0.
        GameDataManager.getInstance().addListener(15, this);
        GameDataManager.getInstance().addListener(28, this);
        GameDataManager.getInstance().addListener(37, this);
        GameDataManager.getInstance().loadMessages(20, 0, "all");
        listView.startRefresh(); // 第一次进入页面的时候
    }

    /**
     * Returns true only when every loaded message id maps to true. For example, messages with ids
     * 1 and 2 and selection {1=true} return false at id 2. Selected ids that are not in the list
     * do not matter.
     */
    private boolean isAllSelected() {
        Map<Integer, Boolean> selection = adapter.getSelection();

        // An empty list counts as not all selected
        boolean hasMessages = false;
        for(GAMessage msg: messages) {
            if (selection.containsKey(msg.id) && selection.get(msg.id)) {
                hasMessages = true;
                continue;
            } else {
                return false;
            }
        }

        return hasMessages;
    }

    /**
     * Returns true when the map is empty or every entry holds false, so entries left at false
     * never count as a selection.
     */
    private boolean isNoneSelected() {
        Map<Integer, Boolean> selection = adapter.getSelection();

        if (selection.isEmpty()) {
            return true;
        }

        for (Map.Entry<Integer, Boolean> e : selection.entrySet()) {
            if (e.getValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drives a 1 to 100 integer animator and maps each value to a fraction of the height range.
     * For 0 to 40dp, an animated value of 50 gives fraction 0.5 and a height of 20dp. The duration
     * is in milliseconds.
     */
    private void animateHeight(final View view, final int startHeight, final int endHeight, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) ((Integer)animation.getAnimatedValue()) / 100;
                int height = evaluator.evaluate(fraction, startHeight, endHeight);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = height;
                view.requestLayout();
            }
        });

        animator.setDuration(duration).start();
    }

    private static final Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Slides the bar between 0 and 40dp over 200 ms; the early return avoids restarting an
     * animation when the state is unchanged.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBarVisible == visible) {
            return;
        }

        bottomBarVisible = visible;

        if (bottomBarVisible) {
            animateHeight(bottomBar, 0, DimenUtil.dp(40), 200);
        } else {
            animateHeight(bottomBar, DimenUtil.dp(40), 0, 200);
        }
    }

    /**
     * In edit mode the button reads '取消全选' (deselect all) when everything is selected and '全选'
     * (select all) otherwise; outside edit mode it reads '编辑'. The bottom bar is shown whenever at
     * least one entry is selected.
     */
    private void refreshAppBarState() {
        boolean allSelected = false;
        if (editMode) {
            allSelected = isAllSelected();

            if (allSelected) {
                rightButton.setText("取消全选");
            } else {
                rightButton.setText("全选");
            }
        } else {
            rightButton.setText("编辑");
        }

        boolean noneSelected = isNoneSelected();
        setBottomBarVisible(noneSelected == false);
    }

    /**
     * On leaving edit mode the selection is cleared before refreshAppBarState, so the bottom bar
     * collapses and the label returns to '编辑'.
     */
    private void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;
        adapter.setEditMode(this.editMode);
        adapter.notifyDataSetChanged();
        updateBlankView();
        if (!this.editMode) {
            adapter.getSelection().clear();
        }
        refreshAppBarState();
    }

    /**
     * Sends one GameDataManager delete request per id; a null list is ignored.
     */
    private void deleteMessages(ArrayList<Integer> selectIds) {
        if (selectIds != null) {
            for (Integer mid: selectIds) {
                GameDataManager.getInstance().deleteMessage(mid);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode; a press outside edit mode closes the
        // activity.
        if (editMode) {
            setEditMode(false);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        GameDataManager.getInstance().loadMessages(20, 0, "all");
    }

    @Override
    public void onLoadMore() {
        // Uses the current list length as the offset, so with 20 messages loaded the next request
        // starts at 20.
        GameDataManager.getInstance().loadMessages(20, messages.size(), "all");
    }

    @Override
    public void onResultWithData(int kid, Object data, Bundle args) {
        // The offset in args decides the mode: a value above 0 appends as load-more, while 0 or a
        // missing value replaces the list as a refresh. The matching pull indicator is stopped
        // even when the page is null.
        if(kid == 15){
            MessagePage result = (MessagePage) data;
            List<GAMessage> newMessages = null;
            if (result != null) {
                newMessages = result.messages;
            }
            int offset = 0;
            if(args != null) {
                offset = args.getInt("offset");
            }
            if(offset > 0) {
                listView.stopLoadMore();
            } else {
                listView.stopRefresh();
            }
            if(newMessages != null) {
                if(offset > 0) {
                    //load more
                    messages.addAll(newMessages);
                } else {
                    // A refresh adopts the returned list object itself, so later appends and
                    // deletions modify it directly.
                    messages = newMessages;
                }

                adapter.setData(messages);

            }
            // Load-more stays enabled while fewer messages are held than the reported total. For
            // example, 20 loaded of 35 enables it and 35 of 35 disables it.
            if(result != null && messages.size() < result.total) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }

            refreshAppBarState();
            rightButton.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
            updateBlankView();
        } else if(kid == 28){
            updateBlankView();
        } else if(kid == 37){
            // Marks every loaded message whose id matches the returned message as read, then
            // rebinds the adapter.
            GAMessage message = (GAMessage) data;
            if(message != null) {
                for(GAMessage msg: messages) {
                    if(msg.id == message.id) {
                        if(!msg.isRead) {
                        }
                        msg.isRead = true;
                    }
                }
                adapter.setData(messages);
            }
        }
    }

    @Override
    public void onResult2(int kid, Bundle args) {
        if(kid == 28){
            String msg = getResources().getString(R.string.alert_error_request);
            ToastBuilder.make(this).setText(msg)
                    .setType(1)
                    .setDuration(1500)
                    .show();
        }
        // Any failed request stops the refresh and load-more indicators. Only kid 28 also shows a toast.
        listView.stopRefresh();
        listView.stopLoadMore();
        updateBlankView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果非已编辑状态，见了消息后进入编辑状态，
        boolean handled = false;

        // A long press only acts outside edit mode: it preselects the pressed message, enters edit
        // mode and returns true to consume the event.
        if (!editMode) {
            // The list position counts header views, so subtracting them gives the adapter index;
            // with one header, position 3 maps to item 2.
            position = position - listView.getHeaderViewsCount();
            GAMessage m = (GAMessage) adapter.getItem(position);
            // 选中该消息
            adapter.select(m);

            setEditMode(true);

            handled = true;
        }

        return handled;
    }

    /**
     * Receives messages from the adapter. A what of 0 recomputes the app bar and bottom bar from
     * the current selection. A what of 1 passes arg1 as a single id to deleteMessages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int position = msg.arg1;
                    boolean selected = (Boolean) msg.obj;

                    refreshAppBarState();
                    break;
                case 1: {
                    position = msg.arg1;
                    GAMessage message = (GAMessage) msg.obj;
                    ArrayList<Integer> mids = new ArrayList<Integer>();
                    mids.add(position);

                    deleteMessages(mids);
                }
                    break;

            }
        }
    };
}
