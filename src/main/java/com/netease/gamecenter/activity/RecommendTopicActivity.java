/*
 * Runs a form for recommending a topic: a name, a reason text and a variable list of game rows (at
 * least six). Text watchers keep filledCount and each row's hasText flag in step, and refreshState
 * recomputes label colours and whether the post button is enabled. Typing in a game row queries
 * the suggest API and shows a popup list above that row; picking a suggestion fills the row and
 * stores its icon URI in the "topic_icon" preferences. The draft is saved to ConfigCache on back
 * and restored on create. A successful submit clears the draft and stored icons, then leaves the
 * screen once the thank-you popup is dismissed.
 */
package com.netease.gamecenter.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.ConfigCache;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.GameDataManager;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LogManager;
import unnamed.NotificationPopup;
import unnamed.RecommendInfo;
import unnamed.SearchResult2;

/**
 * 专题推荐界面
 *
 */
public class RecommendTopicActivity extends SecondaryBaseActivity
        implements GameDataManager.DataListener {

    /**
     * Scrolling frame of the form. The container below is its direct child, and tapping it hides
     * the suggestion popup.
     */
    private ScrollView scrollView;
    private LinearLayout scrollContainer;

    private View expandView;
    private ImageView expandArrow;
    private TextView expandContent;
    private TextView nameLabel;
    private TextView descriptionLabel;
    private TextView gameLabel;
    private KzTextView postButton;
    private LinearLayout container;
    private TextView cautionText;
    private View addGameView;
    private EditText nameEdit;
    private EditText descriptionEdit;
    /**
     * Set by each game row's focus listener. The suggestion response check and the suggestion
     * click handler both read it to find the row being edited, so it is the last focused row, not
     * necessarily the one currently focused.
     */
    private EditText currentEdit; //正在操作的游戏输入框

    private TipAdapter tipAdapter;
    private ListView tipList;
    /**
     * Backing list for TipAdapter. It is set to null when a row loses focus, and
     * TipAdapter.getCount treats null as empty.
     */
    private List<SearchResult2.GameItem> suggestions = new ArrayList<>();

    /**
     * One holder per game row, in on-screen order. There are never fewer than six, because
     * onCreate adds six rows and DeleteItemListener only removes a row while more than six exist.
     */
    private ArrayList<ItemHolder> items;

    /**
     * Not read or written anywhere else in this class.
     */
    private int maxItems = 0;
    /**
     * Number of game rows whose hasText flag is true. ItemInputWatcher and DeleteItemListener are
     * the only places that change it, and each change happens only when a row's hasText flips, so
     * a row is never counted twice.
     */
    private int filledCount = 0;
    /**
     * Normally true. It is set to false just before text is put into a row by code (draft restore
     * or suggestion pick). This tells ItemInputWatcher to keep the row's icon and skip a
     * suggestion request for that one edit. The watcher then sets it back to true.
     */
    private boolean suppressImageReset = true;
    /**
     * Guards against double submission. It is cleared when a submit starts and set again only by
     * the success callback or the error handler.
     */
    private boolean canSubmit = true;
    @Override
    public String getScreenName() {
        return "user_recommend_subject";
    }

    /**
     * Shared by the name and reason fields. Any edit to either one re-runs the full validation in
     * refreshState.
     */
    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshState();
        }
    };

    private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only while the view has focus, the parent is asked not to intercept touches, so
            // drags scroll the multi-line reason field instead of the outer ScrollView. Returning
            // false lets the field still handle the event normally.
            if (v.hasFocus()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                RecommendTopicActivity.this.onBackPressed();
            }
            // Toggles the explanation text and plays the matching arrow rotation. The visibility
            // check happens before the change, so the arrow animation always matches the new
            // state.
            if (v == expandView) {
                if (expandContent.getVisibility() == View.VISIBLE) {
                    expandContent.setVisibility(View.GONE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(RecommendTopicActivity.this, R.anim.arrow_rotate_down));
                } else {
                    expandContent.setVisibility(View.VISIBLE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(RecommendTopicActivity.this, R.anim.arrow_rotate_up));
                }
            }

            // The button stays enabled, so canSubmit blocks a second tap until the request
            // finishes. The loading view is shown after the request is started.
            if (v == postButton && canSubmit) {
                canSubmit = false;
                submitTopic();
                showLoadingView(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_topic);
        initAppBar(R.id.activity_recommend_topic_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                        R.color.ColorIconSecondary),
                "专题推荐", null, null, null, null);
        appBarIcon.setOnClickListener(clickListener);
        expandView = findViewById(R.id.activity_recommend_topic_expan);
        expandView.setOnClickListener(clickListener);

        nameEdit = ((EditText) findViewById(R.id.activity_recommend_topic_name));
        descriptionEdit = ((EditText) findViewById(R.id.activity_recommend_topic_description));

        //描述框获得焦点时阻止外层scrollview拦截touch事件
        descriptionEdit.setOnTouchListener(focusTouchListener);
        nameEdit.addTextChangedListener(formWatcher);
        descriptionEdit.addTextChangedListener(formWatcher);

        expandArrow = (ImageView) findViewById(R.id.activity_recommend_topic_expan_arrow);
        expandContent = ((TextView) findViewById(R.id.activity_recommend_topic_expan_content));
        ((TextView) findViewById(R.id.activity_recommend_topic_title)).setText(ConfigCache.getString("recommend_subject_title"));
        expandContent.setText(ConfigCache.getString("recommend_subject_content"));

        nameLabel = ((TextView) findViewById(R.id.activity_recommend_topic_label_need));
        descriptionLabel = ((TextView) findViewById(R.id.activity_recommend_topic_label_need_description));
        gameLabel = ((TextView) findViewById(R.id.activity_recommend_topic_label_need_list));
        postButton = ((KzTextView) findViewById(R.id.activity_recommend_topic_post_btn));

        container = ((LinearLayout) findViewById(R.id.activity_recommend_topic_container));
        tipList = ((ListView) findViewById(R.id.activity_recommend_topic_tiplist));

        addGameView = findViewById(R.id.activity_recommend_topic_addgame);
        addGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemView();
            }
        });

        cautionText = (TextView) findViewById(R.id.activity_recommend_topic_point_caution);

        tipAdapter = new TipAdapter();
        tipList.setAdapter(tipAdapter);

        scrollView = ((ScrollView) findViewById(R.id.activity_recommend_topic_scrollview));
        scrollContainer = ((LinearLayout) findViewById(R.id.activity_recommend_topic_scrollcontainer));
        scrollContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipList.getVisibility() == View.VISIBLE) {
                    tipList.setVisibility(View.GONE);
                }
            }
        });
        // The listener for id 102 is registered before loadMyUserInfo below, so the user info
        // result reaches onResultWithData and refreshState can re-read recommendPoint.
        GameDataManager.getInstance().addListener(102,
                RecommendTopicActivity.this);
        // Six empty rows must exist before restoreDraft, which fills rows by index from 0 and only
        // adds rows for draft entries beyond the sixth.
        items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            addItemView();
        }

        postButton.setOnClickListener(clickListener);

        GameDataManager.getInstance().loadMyUserInfo();
        restoreDraft();
        // Runs after the restore so labels and the button reflect any restored text, even where
        // watchers did not change filledCount.
        refreshState();
    }


    @Override
    protected void onDestroy() {
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saves the draft before finishing, so leaving via the back key or the app bar icon keeps
        // unsent input.
        saveDraft();
        super.onBackPressed();
    }

    /**
     * Only non-empty game rows are sent, in row order. An empty name or reason is sent as an empty
     * string; refreshState is what normally keeps the button disabled in that case.
     */
    private void submitTopic() {
        // 发送消息给服务器
        String name = nameEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        ArrayList<String> list = new ArrayList<>();
        for (ItemHolder holder : items) {
            String item = holder.inputView.getText().toString();
            if (!TextUtils.isEmpty(item)) {
                list.add(item);
            }
        }
        RecommendInfo info = new RecommendInfo();
        info.name = name;
        info.games = list;
        info.description = description;
        // "collection" is the same type string RecommendHistoryActivity uses for its topic history
        // tab.
        info.recType = "collection";
        // The request runs on the io scheduler and results arrive on the main thread.
        // bindToLifecycle drops the callbacks if the activity is destroyed first.
        ApiService.getInstance().api.submitRecommendGame(info)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RecommendTopicActivity.this.<Response>bindToLifecycle())
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response o) {
                                   onSubmitted(o);
                               }

                               public void onSubmitted(Response response) {
                                   closeLoadingView();
                                   canSubmit = true;
                                   // The draft is cleared before the fields are emptied. The row
                                   // watchers then bring filledCount back down as each row becomes
                                   // empty.
                                   clearDraft();
                                   GameDataManager.getInstance().loadMyUserInfo();
                                   NotificationPopup.showNotification(RecommendTopicActivity.this, "感谢您的推荐",
                                           new NotificationPopup.OnDismissListener() {
                                               @Override
                                               public void onDismiss() {
                                                   // Calls the superclass's onBackPressed directly,
                                                   // skipping this class's override so saveDraft does
                                                   // not run when leaving after a successful submit.
                                                   RecommendTopicActivity.super.onBackPressed();
                                               }
                                           });
                                   nameEdit.setText("");
                                   descriptionEdit.setText("");
                                   for (ItemHolder holder : items) {
                                       holder.inputView.setText("");
                                   }
                               }
                           },
                        new ActivityErrorHandler(RecommendTopicActivity.this, true) {
                            @Override
                            public void onErrorFinished(int statusValue) {
                                // Re-enables submission and hides the loading view. This is the
                                // only failure path that resets canSubmit.
                                canSubmit = true;
                                closeLoadingView();
                            }
                        });
    }

    /**
     * Uses append rather than setText so the cursor ends after the restored text. Each append
     * still fires the watchers that update filledCount and refreshState.
     */
    private void restoreDraft() {
        String name = ConfigCache.getString("recommend_topic_name");
        String description = ConfigCache.getString("recommend_topic_description");
        // Games are stored as a string set, so the restore order is whatever order the set's
        // iterator yields, not the original row order.
        Set<String> games = ConfigCache.getStringSet("recommend_topic_games", null);
        if (!TextUtils.isEmpty(name)) {
            nameEdit.append(name);
        }
        if (!TextUtils.isEmpty(description)) {
            descriptionEdit.append(description);
        }

        if (games != null && games.size() > 0) {
            Iterator<String> it = games.iterator();
            int i = 0;
            while (it.hasNext()) {
                String item = it.next();
                if (!TextUtils.isEmpty(item)) {
                    // Rows 0–5 already exist. The seventh non-empty entry (i = 6) adds a row
                    // first, so items.get(i) is always valid because items.size() equals i at that
                    // point.
                    if (i >= 6) {
                        addItemView(); // 如果超过6条需要新增
                    }
                    // Cleared just before the append, so ItemInputWatcher skips its placeholder
                    // icon and suggestion request for this restored text and sets the flag back to
                    // true itself.
                    suppressImageReset = false;
                    items.get(i).inputView.append(item);
                    // Uses the icon URI saved when the suggestion was picked. With no saved URI,
                    // the row shows an image addressed by a fixed numeric resource id in this
                    // package.
                    if (TextUtils.isEmpty(loadIconUri(item))) {
                        Uri uri = Uri.parse("res://" + this.getPackageName() + "/2130837993");
                        items.get(i).iconView.setImageURI(uri);
                    } else {
                        FrescoImageLoader.loadImage(items.get(i).iconView, loadIconUri(item));
                    }
                    i++;
                }
            }
        }
        // Resets the flag even when no game was restored, so normal typing behaviour always
        // applies after a restore.
        suppressImageReset = true;
    }

    //常规填写类的草稿存储
    private void saveDraft() {
        String name = nameEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        // Writes only if at least one of these holds: a name, a reason, or one filled game row. A
        // completely empty form leaves any earlier stored draft unchanged.
        if (!(TextUtils.isEmpty(name) && TextUtils.isEmpty(description) && filledCount <= 0)) {
            ConfigCache.putString("recommend_topic_name", name);
            ConfigCache.putString("recommend_topic_description", description);
            // A HashSet collapses duplicate game names, so two rows with the same text are stored
            // once.
            Set<String> games = new HashSet<>();
            for (ItemHolder holder : items) {
                String item = holder.inputView.getText().toString();
                if (!TextUtils.isEmpty(item)) {
                    games.add(item);
                }
            }
            ConfigCache.putStringSet("recommend_topic_games", games);
        }
    }

    private void clearDraft() {
        ConfigCache.remove("recommend_topic_name");
        ConfigCache.remove("recommend_topic_description");
        ConfigCache.remove("recommend_topic_games");
        // Also wipes every game-name-to-icon mapping, because those exist only to serve the
        // draft's rows.
        SharedPreferences preferences = getSharedPreferences("topic_icon", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Keyed by the suggestion term, so the row's text on restore looks up the icon. A later pick
     * of the same term overwrites it.
     */
    private void saveIconUri(String name, String uri) {
        SharedPreferences sp = getSharedPreferences("topic_icon", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, uri);
        editor.commit();
    }

    private String loadIconUri(String name) {
        SharedPreferences sp = getSharedPreferences("topic_icon", MODE_PRIVATE);
        // Returns an empty string when nothing is stored, which restoreDraft treats as "use the
        // default image".
        return sp.getString(name, "");
    }

    /**
     * Inflates one game row, records it in items and appends it to the container. Each row gets
     * its own text watcher, focus listener and delete listener bound to its holder.
     */
    private void addItemView() {
        View itemView = View.inflate(RecommendTopicActivity.this, R.layout.item_recommend_topic, null);
        SimpleDraweeView icon = (SimpleDraweeView) itemView.findViewById(R.id.item_recommend_topic_icon);
        ImageUtils.tintWithMask(icon);
        EditText input = (EditText) itemView.findViewById(R.id.item_recommend_topic_name);
        ImageView delete = (ImageView) itemView.findViewById(R.id.item_recommend_topic_delete);
        ItemHolder holder = new ItemHolder(itemView, icon, input, delete);
        items.add(holder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(12);
        // The holder is tagged on the EditText so the suggestion click handler can go from
        // currentEdit back to the row's icon.
        input.setTag(holder);

        container.addView(itemView, params);
        input.addTextChangedListener(new ItemInputWatcher(holder));
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus makes this row the target for suggestions. Losing focus hides the
                // popup and drops the list, so suggestions for one row never show on another.
                if (hasFocus) {
                    currentEdit = (EditText) v;
                } else {
                    tipList.setVisibility(View.GONE);
                    suggestions = null;
                    tipAdapter.notifyDataSetChanged();
                }
            }
        });
        delete.setOnClickListener(new DeleteItemListener(holder));
    }

    /**
     * The post button is enabled only when all of these hold: a non-empty name, a reason of 10 to
     * 140 characters inclusive, at least six filled game rows, and a recommendPoint above zero.
     * Each failing field's label turns ColorTextSuperStrong. For example, a 9-character reason
     * fails and a 140-character one passes.
     */
    private void refreshState() {
        boolean flag = true;
        // 标题
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameLabel.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
            flag = false;
        } else {
            nameLabel.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        }
        // 推荐理由
        String content = descriptionEdit.getText().toString();
        if (TextUtils.isEmpty(content)
                || content.length() < 10
                || content.length() > 140) {
            descriptionLabel.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
            flag = false;
        } else {
            descriptionLabel.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        }
        if (filledCount < 6) {
            gameLabel.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
            flag = false;
        } else {
            gameLabel.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        }
        updateCautionText();
        // Depends on AccountManager.getCurrentUser() returning a user, which is why
        // onResultWithData re-runs this after the user info loads.
        boolean point = AccountManager.getCurrentUser().recommendPoint > 0;
        postButton.setEnabled(flag && point);
    }

    private void updateCautionText() {
        // A count of 0 or below reports that today's recommendations are used up, and 1 to 3 shows
        // the remaining count. For example, 2 gives "剩余 2 次". Above 3 hides the notice.
        if (AccountManager.getCurrentUser().recommendPoint <= 0) {
            cautionText.setVisibility(View.VISIBLE);
            cautionText.setText("今日推荐游戏次数已经用完，请明天继续。");
        } else if (AccountManager.getCurrentUser().recommendPoint <= 3) {
            cautionText.setVisibility(View.VISIBLE);
            cautionText.setText("今日推荐游戏次数剩余 " + AccountManager.getCurrentUser().recommendPoint + " 次。");
        } else {
            cautionText.setVisibility(View.GONE);
        }
    }

    class ItemHolder {
        /**
         * True while this row is counted in filledCount. Checking it before every change keeps the
         * count from drifting when the same state is reported twice.
         */
        boolean hasText = false;
        View itemView;
        SimpleDraweeView iconView;
        EditText inputView;
        ImageView deleteButton;

        public ItemHolder(View itemView, SimpleDraweeView iconView, EditText inputView, ImageView deleteButton) {
            this.itemView = itemView;
            this.iconView = iconView;
            this.inputView = inputView;
            this.deleteButton = deleteButton;
        }
    }

    class DeleteItemListener implements View.OnClickListener {
        ItemHolder item;

        public DeleteItemListener(ItemHolder item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // hasText is cleared and the count lowered first. When setText("") below fires the
            // watcher, it then sees hasText false and does not decrement a second time.
            if (item.hasText) {
                item.hasText = false;
                filledCount--;
                refreshState();
            }
            // Beyond six rows the row is removed outright. At six or fewer it is only emptied,
            // which keeps the minimum of six rows.
            if (items.size() > 6) {
                items.remove(item);
                container.removeView(item.itemView);
            } else {
                item.inputView.setText("");
                item.iconView.setImageURI((Uri) null);
            }
        }
    }

    class ItemInputWatcher implements TextWatcher {
        ItemHolder item;

        public ItemInputWatcher(ItemHolder item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying a row clears its icon, except during a programmatic edit. Only a row that
            // was counted is decremented, and the popup is hidden.
            if (s.toString().isEmpty()) {
                if (suppressImageReset) {
                    item.iconView.setImageURI((Uri) null);
                }
                if (item.hasText) {
                    item.hasText = false;
                    filledCount--;
                    refreshState();
                }
                tipList.setVisibility(View.GONE);
            } else {
                // Non-empty text counts the row once. Typing that comes from the user then shows
                // the placeholder icon and asks for suggestions. A programmatic edit instead just
                // resets suppressImageReset so the next edit behaves normally.
                if (!item.hasText) {
                    item.hasText = true;
                    filledCount++;
                    refreshState();
                }
                if (suppressImageReset) {
                    Uri uri = Uri.parse("res://" + RecommendTopicActivity.this.getPackageName() + "/2130837993");
                    item.iconView.setImageURI(uri);
                    requestSuggestions(s.toString());
                } else {
                    suppressImageReset = true;
                }
            }
        }
    }

    /**
     * Records the latest query. Responses are matched against the current field text instead, so a
     * response whose query no longer equals that text shows nothing.
     */
    String lastQuery = "";

    private void requestSuggestions(final String query) {
        lastQuery = query;
        ApiService.getInstance().api.getSuggest(query, "1")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RecommendTopicActivity.this.<SearchResult2>bindToLifecycle())
                .subscribe(
                        new Action1<SearchResult2>() {
                            @Override
                            public void call(SearchResult2 o) {
                                onSuggestions(o);
                            }

                            public void onSuggestions(SearchResult2 result) {
                                // Accepts the response only if the edited row still holds exactly
                                // this query. Otherwise the list is emptied, so a late reply for
                                // an older prefix cannot show outdated suggestions.
                                if (query.equals(currentEdit.getText().toString())) {
                                    suggestions = result.games;
                                    if (suggestions != null)
                                        for (int i = 0; i < suggestions.size(); i++) {
                                            // Removes iOS-only and unpublished games in place. The
                                            // i-- recheck is needed because removal shifts the
                                            // next element into index i.
                                            if (suggestions.get(i).iosOnly
                                                    || !suggestions.get(i).published) {
                                                suggestions.remove(i);
                                                i--;
                                            }
                                        }
                                } else {
                                    suggestions = new ArrayList<SearchResult2.GameItem>();
                                }
                                tipAdapter.notifyDataSetChanged();
                                if (suggestions != null && !suggestions.isEmpty()) {
                                    // Each suggestion row is sized at 51dp. For example, three
                                    // results give dpToPx(153) as the popup height.
                                    int height = DensityUtil.dpToPx(suggestions.size() * 51);
                                    LogManager.logError("listview origin height = " + height);
                                    int location[] = new int[2];
                                    currentEdit.getLocationInWindow(location);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipList.getLayoutParams();
                                    params.leftMargin = location[0];
                                    params.width = currentEdit.getMeasuredWidth();
                                    params.height = height;
                                    int offset = container.getTop();
                                    // Places the popup above the row: the container's top plus the
                                    // row's top within it, minus the popup height and 9 more
                                    // pixels. The left margin and width come from the edit field,
                                    // so the popup lines up with it horizontally.
                                    params.topMargin = offset + ((View) currentEdit.getParent()).getTop() - height - 9;
                                    tipList.setLayoutParams(params);
                                    tipList.setVisibility(View.VISIBLE);
                                    LogManager.logError("show margin = " + ((RelativeLayout.LayoutParams) tipList.getLayoutParams()).bottomMargin);
                                    LogManager.logError("location = ");
                                } else {
                                    tipList.setVisibility(View.GONE);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                onSuggestError(o);
                            }

                            public void onSuggestError(Throwable error) {
                                LogManager.logInfo("error:" + error.toString());
                            }
                        });
    }

    class TipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // suggestions may be null after a focus loss, so the count falls back to zero.
            return suggestions == null ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TipViewHolder holder;
            if (convertView == null) {
                holder = new TipViewHolder();
                convertView = View.inflate(RecommendTopicActivity.this, R.layout.item_tip, null);
                holder.label = ((KzTextView) convertView.findViewById(R.id.text));
                convertView.setTag(holder);
            } else {
                holder = (TipViewHolder) convertView.getTag();
            }
            // A new click listener is bound on every getView call, so recycled rows always act on
            // the term at their current position.
            final String term = suggestions.get(position).term;
            final SearchResult2.GameItem item = suggestions.get(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the target row through the tag set in addItemView. The icon is
                    // shown and remembered only when the suggestion has one.
                    ItemHolder holder1 = (ItemHolder) currentEdit.getTag();
                    if (item.icon != null) {
                        FrescoImageLoader.loadImage(holder1.iconView, item.icon);
                        saveIconUri(term, item.icon);
                    }
                    // setText("") with the flag false keeps the row's icon and uncounts the row.
                    // The flag is set false again because the empty edit does not reset it.
                    // append(term) then recounts the row, skips the suggestion request and
                    // restores the flag to true.
                    suppressImageReset = false;
                    currentEdit.setText("");
                    suppressImageReset = false;
                    currentEdit.append(term);
                    tipList.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(currentEdit);
                }
            });

            // The label receives both the term and the current input text.
            holder.label.setText(term, currentEdit.getText().toString());
            return convertView;
        }

        class TipViewHolder {
            KzTextView label;
        }
    }

    @Override
    public void onResultWithData(int id, Object data, Bundle parameter) {
        // 102 is the id this activity registered with GameDataManager in onCreate, so the user
        // info refresh re-evaluates the post button and the remaining-count notice.
        if (id == 102) {
            refreshState();
        }
    }

    @Override
    public void onResult2(int id, Bundle parameter) {
    }
}
