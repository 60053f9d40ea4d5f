/*
 * Implements a screen for recommending a game, with a name, description, reason, contact and one
 * optional screenshot. As the name is typed, it fetches search suggestions, flags names that are
 * already recommended or iOS-only, and shows up to six matches in a two-column grid. Posting first
 * uploads the chosen screenshot if it has not been uploaded yet, through ImageCropper's callbacks,
 * then submits a RecommendInfo and clears the form. Unsent input is saved as a draft in
 * ConfigCache when leaving and restored on the next visit, unless the intent brings in a name. The
 * submit button and hints depend on the name status and the user's remaining recommend points.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.RecommendInfo;
import unnamed.SearchResult2;
import unnamed.MediaSelector;
import unnamed.TraceManager;
import unnamed.ConfigCache;
import unnamed.ImageCropper;
import unnamed.NotificationPopup;
import unnamed.FileUtils2;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.LogManager;

/**
 * Serves as the GameDataManager listener for user-info reloads (request 102) and as the upload
 * callback for the screenshot (request code 0).
 */
public class RecommendGameActivity extends SecondaryBaseActivity implements GameDataManager.DataListener, ImageCropper.UploadCallback{

    private RecyclerView tipList;
    private TipAdapter tipAdapter;
    private List<SearchResult2.GameItem> suggestions;
    private String uploadedUrl;
    private String imagePath;
    private MediaSelector mediaSelector;

    private EditText nameEdit;
    private EditText descriptionEdit;
    private EditText contactEdit;
    private EditText reasonEdit;

    private KzTextView postButton;
    private View expandView;
    private ImageView expandArrow;
    private TextView expandContent;
    private TextView cautionText;
    private TextView pointCautionText;
    private View tipGroup;
    private ImageView uploadImage;
    private ImageView cancelImage;
    private View scrollContainer;
    /**
     * Upload state of the current image: 1 means not uploaded, 2 means an upload is running, 3
     * means uploaded with uploadedUrl set, and 4 means the last upload failed.
     */
    private int state = 1;


    /**
     * True when the name came from the intent's "text" extra. In that case the saved draft was not
     * loaded, so a successful submit leaves it in place.
     */
    boolean prefilled = false;
    String draftTitle = "";
    String name = "";
    String description = "";
    String reason = "";
    String contact = "";

    private boolean canSubmit = true;
    /**
     * Result of matching the typed name: 0 means free to recommend, 1 means already recommended,
     * and 2 means iOS-only. Only 0 lets updateSubmitButton enable posting.
     */
    private int nameStatus = 0;

    /**
     * When false, the next text change skips the suggestion search and sets this back to true, so
     * at most one change is skipped.
     */
    private boolean suggestEnabled = true;

    /**
     * Analytics fields for the image upload. time_cost first holds the start timestamp and is
     * later overwritten with the elapsed milliseconds before tracing.
     */
    private HashMap<String, String> trackParams = new HashMap<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == appBarIcon) {
                onBackPressed();
            }
            if (view == postButton) {

                // Blocks double posting while an upload or submit is in flight. The upload
                // callbacks and submitRecommend's handlers set this back to true.
                if (!canSubmit) {
                    return;
                }
                // Copies the views into fields because submitRecommend builds its request from
                // these fields, not from the views.
                name = nameEdit.getText().toString();
                description = descriptionEdit.getText().toString();
                reason = reasonEdit.getText().toString();
                contact = contactEdit.getText().toString();

                canSubmit = false;
                showLoadingView(null);
                // With no image, or one already uploaded (state 3, for example after a failed
                // submit), the request goes straight out with the current uploadedUrl.
                if(TextUtils.isEmpty(imagePath) || state == 3) {// no image, or already uploaded
                    submitRecommend();
                } else {// need to upload
                    state = 2;
                    File file = FileUtils2.uriStringToFile(imagePath);
                    NumberFormat format = new DecimalFormat("#0.00");
                    // Size in kilobytes with two decimals, for example 1536 bytes becomes 1.50 and
                    // is stored as "1.50".
                    trackParams.put("file_size", format.format(file.length() / 1024.0));
                    // Records the start time as a string. onUploadSuccess and onUploadFailed parse
                    // it back with Long.parseLong to compute the duration.
                    trackParams.put("time_cost", System.currentTimeMillis() + "");
                    // Request code 0 is the value onUploadSuccess and onUploadFailed compare
                    // against to recognise this upload. This activity is passed as the callback.
                    ImageCropper.getInstance().uploadFile(file, RecommendGameActivity.this, RecommendGameActivity.this, 0);
                }

                // Only the contact is remembered here, under the same key onCreate falls back to.
                // It is not part of the draft that saveDraft stores.
                if (!TextUtils.isEmpty(contact)) {
                    ConfigCache.setConfig("gamefeedback_phone_text", contact);
                }
            }
            if (view == expandView) {
                // Toggles the explanation text and rotates the arrow to match the new visibility.
                if (expandContent.getVisibility() == View.VISIBLE) {
                    expandContent.setVisibility(View.GONE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(RecommendGameActivity.this, R.anim.arrow_rotate_down));
                } else {
                    expandContent.setVisibility(View.VISIBLE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(RecommendGameActivity.this, R.anim.arrow_rotate_up));
                }
            }
            if(view == uploadImage) {
                // Opens a picker for a single item. Its result replaces the current image through
                // the listener below.
                mediaSelector = new MediaSelector.Builder()
                        .setMode(20)
                        .setMaxCount(1)
                        .setHint("选择游戏截图")
                        .setListener(new MediaSelector.MediaSelectListener() {
                            @Override
                            public void onSelected(List<MediaInfo> selectedFileList) {
                                if (selectedFileList == null || selectedFileList.size() == 0) {
                                    return;
                                }
                                // Only the first selection is used. Clearing uploadedUrl and
                                // setting state back to 1 forces the new picture to be uploaded on
                                // the next post.
                                MediaInfo picInfo = selectedFileList.get(0);
                                imagePath = picInfo.uri;
                                uploadedUrl = null;
                                state = 1;
                                uploadImage.setImageURI(Uri.parse(picInfo.uri));
                                cancelImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .build();
                mediaSelector.startLoading(RecommendGameActivity.this);
            }
            if(view == cancelImage) {
                // Restores the placeholder and resets all image state. The empty imagePath makes
                // the next post skip the upload.
                uploadImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                cancelImage.setVisibility(View.GONE);
                uploadedUrl = null;
                state = 1;
                imagePath = "";
            }
            if(view == scrollContainer) {
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // A focused multi-line field keeps its touch stream, so dragging scrolls its text
            // instead of the surrounding container. Returning false still lets the EditText handle
            // the event itself.
            if (view.hasFocus()) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            LogManager.logError("beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            LogManager.logError("onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogManager.logError("afterTextChanged");
            // Any edit invalidates the previous match result until new suggestions arrive, so the
            // caution and button reflect a free name in the meantime.
            nameStatus = 0;
            updateNameStatus();
            // An empty field hides the suggestion grid instead of searching.
            if(!editable.toString().isEmpty() && suggestEnabled) {
                searchGames(editable.toString());
            } else {
                suggestEnabled = true;
                tipGroup.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Text of the latest search request, used for exact-match checks and for sorting when results
     * come back.
     */
    private String lastQuery = "";

    private void searchGames(final String query) {
        // A result counts only if the field still shows the text it was requested for.
        lastQuery = query;
        // Runs the request on an IO thread and delivers the result on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiService.getInstance().api.getSuggest(query, "1,3")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SearchResult2>bindToLifecycle())
                .subscribe(new Action1<SearchResult2>() {
                               @Override
                               public void call(SearchResult2 searchResult2) {
                                   onSuggestions(searchResult2);
                               }

                               public void onSuggestions(SearchResult2 result) {
                                   HashSet<String> names = new HashSet<>();
                                   // A late response for text the user has since changed yields an
                                   // empty list, so stale suggestions are not shown.
                                   if (!query.equals(nameEdit.getEditableText().toString())) {
                                       suggestions = new ArrayList<>();
                                   } else {
                                       suggestions = result.games != null ? result.games : new ArrayList<SearchResult2.GameItem>();
                                       if(suggestions != null) {
                                           for (SearchResult2.GameItem item : suggestions) {
                                               names.add(item.term);
                                               // A game whose term equals the typed name marks it
                                               // as taken, or as iOS-only when that flag is set.
                                               // The last matching item decides.
                                               if (lastQuery.equals(item.term)) {
                                                   if (item.iosOnly) {
                                                       nameStatus = 2;
                                                   } else {
                                                       nameStatus = 1;
                                                   }
                                                   updateNameStatus();
                                               }
                                           }
                                       }
                                       // Merges recs into the list, skipping terms already present
                                       // among games. An exact match here always counts as already
                                       // recommended.
                                       if (result.recs != null) {
                                           for (SearchResult2.GameItem item : result.recs) {
                                               if (!names.contains(item.term)) {
                                                   suggestions.add(item);
                                                   if (lastQuery.equals(item.term)) {
                                                       nameStatus = 1;
                                                       updateNameStatus();
                                                   }
                                               }
                                           }
                                       }
                                       // Games whose term contains the query come first, and
                                       // within each group shorter terms come first.
                                       Collections.sort(suggestions, new Comparator<SearchResult2.GameItem>() {
                                           @Override
                                           public int compare(SearchResult2.GameItem o1, SearchResult2.GameItem o2) {
                                               return compareTerms(o1, o2);
                                           }

                                           public int compareTerms(SearchResult2.GameItem game1, SearchResult2.GameItem game2) {
                                               int index1 = game1.term.indexOf(lastQuery);
                                               int index2 = game2.term.indexOf(lastQuery);
                                               // For query "ab": "zz" against "xab" returns 10000,
                                               // so "zz" sorts after it. "xab" (length 3) against
                                               // "abcd" (length 4) gives 3 - 4 = -1, so "xab" comes
                                               // first.
                                               if (index1 == -1 && index2 != -1) {
                                                   return 10000;
                                               }

                                               if (index1 != -1 && index2 == -1) {
                                                   return -10000;
                                               }

                                               return game1.term.length() - game2.term.length();
                                           }
                                       });
                                   }
                                   // Refreshes the grid for every outcome, including the emptied
                                   // list from a stale response.
                                   tipAdapter.notifyDataSetChanged();
                                   if(suggestions != null && !suggestions.isEmpty()) {
                                       tipGroup.setVisibility(View.VISIBLE);
                                       ViewGroup.LayoutParams params = tipGroup.getLayoutParams();
                                       // Each grid row holds two items, so there are (count + 1) /
                                       // 2 rows of 24dp plus 59dp. For example, 5 items give 3
                                       // rows, or 72 + 59 = 131dp. The result is capped at 220dp.
                                       int dynamicHeight = (tipAdapter.getItemCount() + 1) / 2 * DensityUtil.dpToPx(24) + DensityUtil.dpToPx(59);
                                       int maxHeight = DensityUtil.dpToPx(220);
                                       params.height = dynamicHeight > maxHeight ? maxHeight : dynamicHeight;
                                       tipGroup.setLayoutParams(params);
                                   } else {
                                       tipGroup.setVisibility(View.GONE);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   onError(throwable);
                               }

                               public void onError(Throwable e) {
                                   // A failed suggestion request is only logged, and the grid
                                   // keeps its previous content.
                                   LogManager.logInfo("error:" + e.toString());
                               }
                           }
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_game);
        initAppBar(R.id.activity_recommend_game_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), "游戏推荐", null, null, null, null);
        appBarIcon.setOnClickListener(clickListener);

        nameEdit = (EditText) findViewById(R.id.activity_recommend_game_name);
        descriptionEdit = (EditText) findViewById(R.id.activity_recommend_game_description);
        descriptionEdit.setOnTouchListener(touchListener);
        contactEdit = (EditText) findViewById(R.id.activity_recommend_game_contact);
        expandView = findViewById(R.id.activity_recommend_game_expan);
        expandArrow = (ImageView) findViewById(R.id.activity_recommend_game_expan_arrow);
        expandContent = (TextView) findViewById(R.id.activity_recommend_game_expan_content);
        ((TextView)findViewById(R.id.activity_recommend_game_title)).setText(ConfigCache.getConfig("recommend_game_title"));
        expandContent.setText(ConfigCache.getConfig("recommend_game_content"));
        cautionText = (TextView) findViewById(R.id.activity_recommend_game_caution);
        pointCautionText = (TextView) findViewById(R.id.activity_recommend_point_caution);

        tipGroup = findViewById(R.id.activity_recommend_game_tipgroup);

        tipAdapter = new TipAdapter();
        tipList = (RecyclerView)findViewById(R.id.activity_recommend_game_tiplist);
        // The list must not take focus from the name field, because losing focus there hides the
        // suggestions.
        tipList.setFocusable(false);
        // Two columns, matching the two-items-per-row height computed in searchGames.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        tipList.setLayoutManager(layoutManager);
        tipList.setAdapter(tipAdapter);

        expandView.setOnClickListener(clickListener);

        nameEdit.addTextChangedListener(textWatcher);

        reasonEdit = (EditText) findViewById(R.id.activity_recommend_game_reason);
        reasonEdit.setOnTouchListener(touchListener);

        View uploadGroup = findViewById(R.id.activity_recommend_game_upload);
        uploadImage = (ImageView) uploadGroup.findViewById(R.id.item_upload_img_main);
        uploadImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
        cancelImage = (ImageView) uploadGroup.findViewById(R.id.item_upload_img_cancel);
        postButton = (KzTextView) findViewById(R.id.activity_recommend_game_post_btn);
        scrollContainer = findViewById(R.id.activity_recommend_game_scrollcontainer);

        postButton.setOnClickListener(clickListener);
        uploadImage.setOnClickListener(clickListener);
        cancelImage.setOnClickListener(clickListener);

        final Bundle bundle = getIntent().getExtras();

        cancelImage.setVisibility(View.GONE);

        // Leaving the name field hides the grid and drops the suggestion list, which makes
        // getItemCount return 0.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogManager.logError("onFocusChange");
                if (!b) {
                    LogManager.logError("not hasFocus");
                    tipGroup.setVisibility(View.GONE);
                    suggestions = null;
                    tipAdapter.notifyDataSetChanged();
                } else {
                    LogManager.logError("hasFocus");
                }
            }
        });

        scrollContainer.setOnClickListener(clickListener);

        // A name passed in through the intent takes priority. Otherwise the saved draft fields and
        // image are restored.
        if (bundle != null && bundle.containsKey("text")) {
            prefilled = true;
            this.name = bundle.getString("text", "");
        } else {
            prefilled = false;
            this.name = ConfigCache.getConfig("recommend_name");
            this.description = ConfigCache.getConfig("recommend_description");
            this.reason = ConfigCache.getConfig("recommend_reason");
            this.imagePath = ConfigCache.getConfig("recommend_upload_image");
            restoreImage(uploadImage, cancelImage, this.imagePath);

        }

        // contact starts empty, so the account phone number is tried first, then the contact saved
        // at the last post.
        if (TextUtils.isEmpty(contact) && !TextUtils.isEmpty(AccountManager.getCurrentUser().phone)) {
            this.contact = AccountManager.getCurrentUser().phone;
        }
        if (TextUtils.isEmpty(contact)) {
            this.contact = ConfigCache.getConfig("gamefeedback_phone_text");
        }

        // A reason extra overrides any reason restored from the draft.
        if (bundle != null && bundle.containsKey("reason")) {
            this.reason = bundle.getString("reason", "");
        }

        // 包含带入游戏
        if (!TextUtils.isEmpty(name)) {
            // Setting the name also fires the text watcher, so a restored name starts a suggestion
            // search right away. The cursor is placed at the end.
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        descriptionEdit.setText(description);
        reasonEdit.setText(reason);
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setSelection(reason.length());
        }
        contactEdit.setText(contact);

        // Reloading the user info triggers onResultWithData with 102, which refreshes the
        // remaining-points hint and the button.
        GameDataManager.getInstance().addListener(102, this);
        GameDataManager.getInstance().loadMyUserInfo();
        // Sets the initial caution text and button state before any user info has arrived.
        updateNameStatus();
        updatePointHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 sets the image without resetting state or uploadedUrl, unlike the
        // MediaSelector path.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                imagePath = uri.toString();
                uploadImage.setImageURI(uri);
                cancelImage.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Saves or clears the draft before leaving, based on the current field contents.
        saveDraft();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate so GameDataManager does not call back into a
        // destroyed activity.
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResultWithData(int requestCode, Object result, Bundle param) {
        switch (requestCode) {
            case 102:
                updatePointHint();
                break;
        }
    }

    @Override
    public String getScreenName() {
        return "user_recommend_game";
    }

    @Override
    public void onResult2(int requestCode, Bundle param) {

    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {

        KzTextView tipText;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipText = (KzTextView)itemView.findViewById(R.id.text);
        }
    }

    class TipAdapter extends RecyclerView.Adapter<TipViewHolder> {

        @Override
        public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_tip, parent, false);
            return new TipViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TipViewHolder holder, int position) {
            // Position is always below getItemCount, which is at most the list size. A null entry
            // leaves the row as it was.
            SearchResult2.GameItem item = suggestions.get(position);
            if (item != null) {
                // Passes the typed text together with the term to the text view.
                holder.tipText.setText(item.term, nameEdit.getText().toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, otherwise the list size capped at six. Any further
            // suggestions are never shown.
            int num;
            if(suggestions == null) {
                num = 0;
            } else if(suggestions.size() > 6) {
                num = 6;
            } else {
                num = suggestions.size();
            }
            return num;
        }
    }

    private void submitRecommend() {
        // Uses the fields captured at post time. imgUrl stays null when no image was uploaded.
        RecommendInfo recommend = new RecommendInfo();
        recommend.intro = description;
        recommend.name = name;
        recommend.phoneNumber = contact;
        recommend.shortReview = reason;
        recommend.imgUrl = uploadedUrl;
        recommend.recType = "game";

        ApiService.getInstance().api.submitRecommendGame(recommend)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response>bindToLifecycle())
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response response) {
                                   onSubmitted(response);
                               }

                               // On success, clears the form and image, re-enables posting and
                               // drops the draft, but only for non-prefilled entries.
                               public void onSubmitted(Response response) {
                                   closeLoadingView();
                                   canSubmit = true;
                                   name = "";
                                   description = "";
                                   reason = "";
                                   nameEdit.setText(name);
                                   descriptionEdit.setText(description);
                                   reasonEdit.setText(reason);
                                   contactEdit.setText("");
                                   imagePath = "";
                                   uploadImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                                   if (!prefilled) {
                                       clearDraft();
                                   }
                                   NotificationPopup.showNotification(RecommendGameActivity.this, "感谢您的推荐", new NotificationPopup.OnDismissListener() {
                                       @Override
                                       public void onDismiss() {
                                           // Calls the superclass directly, so this class's
                                           // onBackPressed and its saveDraft are skipped after the
                                           // thank-you popup closes.
                                           RecommendGameActivity.super.onBackPressed();
                                       }
                                   });
                                   // Reloads user info so the remaining-points hint reflects this
                                   // submission.
                                   GameDataManager.getInstance().loadMyUserInfo();
                               }
                           }, new ActivityErrorHandler(this, true) {
                               @Override
                               public void onErrorFinished(int code) {
                                   // Whatever the error, the form is unlocked and the loading view
                                   // closed. The fields stay as entered so the user can retry.
                                   canSubmit = true;
                                   closeLoadingView();
                               }
                           }
                );
    }

    private void saveDraft() {
        name = nameEdit.getText().toString();
        description = descriptionEdit.getText().toString();
        reason = reasonEdit.getText().toString();
        // 所有字段都为空时，不保存草稿
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(description) && TextUtils.isEmpty(reason) && TextUtils.isEmpty(imagePath)) {
            // Removes any older draft so an emptied form is not restored next time.
            clearDraft();
            return;
        }

            // Stores the current text and image path. Contact is not part of the draft.
            ConfigCache.setConfig("recommend_name", name);
            ConfigCache.setConfig("recommend_description", description);
            ConfigCache.setConfig("recommend_reason", reason);
            ConfigCache.setConfig("recommend_upload_image", imagePath);
    }

    private void clearDraft() {
        ConfigCache.removeConfig("recommend_name");
        ConfigCache.removeConfig("recommend_description");
        ConfigCache.removeConfig("recommend_reason");
        ConfigCache.removeConfig("recommend_upload_image");
    }

    private void restoreImage(ImageView uploadImage, ImageView cancelImage, String imagePath) {
        // A saved path whose image can no longer be loaded leaves no drawable. The placeholder
        // then returns and the cancel button stays hidden.
        if(!TextUtils.isEmpty(imagePath)) {
            uploadImage.setImageURI(Uri.parse(imagePath));
            if(uploadImage.getDrawable() == null) {
                uploadImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
            } else {
                cancelImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSubmitButton() {
        // Posting needs a non-empty name, a free name status and a non-zero point count.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) && nameStatus == 0 && AccountManager.getCurrentUser().recommendPoint != 0) {
            postButton.setEnabled(true);
        } else {
            postButton.setEnabled(false);
        }
    }

    private void updateNameStatus() {
        // An empty name shows the required hint regardless of nameStatus. Every branch ends by
        // re-evaluating the submit button.
        if (nameEdit.getText().toString().length() == 0) {
            cautionText.setText("必填");
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
        } else if (nameStatus == 1) {
            cautionText.setText("已有人推荐");
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
        } else if (nameStatus == 2) {
            cautionText.setText("该游戏仅支持IOS");
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
        } else {
            cautionText.setText("欢迎推荐");
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        }
        updateSubmitButton();
    }

    private void updatePointHint() {
        // Zero or fewer points shows the exhausted message. One to three shows the remaining
        // count, for example 2 gives "剩余 2 次". More than three hides the hint.
        if (AccountManager.getCurrentUser().recommendPoint <= 0) {
            pointCautionText.setVisibility(View.VISIBLE);
            pointCautionText.setText("今日推荐游戏次数已经用完，请明天继续。");
        } else if(AccountManager.getCurrentUser().recommendPoint <= 3) {
            pointCautionText.setVisibility(View.VISIBLE);
            pointCautionText.setText("今日推荐游戏次数剩余 " + AccountManager.getCurrentUser().recommendPoint + " 次。");
        } else {
            pointCautionText.setVisibility(View.GONE);
        }
        updateSubmitButton();
    }

    @Override
    public void onUploadSuccess(int resultCode, String fileName) {
        if(resultCode == 0) {//是自己的requestId
            // Marks the image as uploaded and keeps the returned file name as the URL sent with
            // the recommendation.
            state = 3;
            uploadedUrl = fileName;
        }
        // Branches on state rather than resultCode, so a callback with another code acts on
        // whatever state this activity is already in.
        if(state == 3) {//upload ok
            // submit
            submitRecommend();
            // Converts the start timestamp stored at post time into the elapsed milliseconds
            // before tracing.
            long timeCast = System.currentTimeMillis() - Long.parseLong(trackParams.get("time_cost")); //用这个时长上传whole api time
            trackParams.put("time_cost", timeCast + "");
            // Drops any error text left from an earlier failed attempt so the success trace
            // carries no stale error.
            trackParams.remove("error_log");
            TraceManager.getInstance().traceStringMap(trackParams);

        } else if (state == 4){//upload error
            // A stored failure unlocks the form and shows the generic request error.
            canSubmit = true;
            closeLoadingView();
            NotificationPopup.showError(this, getResources().getString(R.string.alert_error_request));
        }
    }

    @Override
    public void onUploadFailed(int requestCode, int errorCode) {
        if(requestCode == 0) {//是自己的requestId
            // Records the failure, clears the URL so nothing stale is submitted, and unlocks the
            // form for another attempt.
            state = 4;
            uploadedUrl = null;
            canSubmit = true;
            closeLoadingView();
            NotificationPopup.showError(this, getResources().getString(R.string.alert_error_request));
            long timeCast = System.currentTimeMillis() - Long.parseLong(trackParams.get("time_cost")); //用这个时长上传whole api time
            trackParams.put("time_cost", timeCast + "");
            trackParams.put("error_log", "Failed to upload recommend game image errorCode = " + errorCode);
            // Sends the same fields as the success trace plus the error code, through the flagged
            // variant with false.
            TraceManager.getInstance().traceStringMapFlagged(trackParams, false);
        }
    }
}
