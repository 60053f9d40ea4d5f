/*
 * Runs the post editor for a new thread (mode 1) or an existing one (mode 2), with a bottom panel
 * for choosing tags. A stage number picks which fragment is on top: stage 1 is the content
 * fragment, and stages 2 and 3 stack a group fragment or an image fragment over it on the back
 * stack. The activity wires the fragments to ThreadEditPresenter, a RichImagePresenter shared
 * across fragments, and TagListPresenter through the anonymous callback fields. Chosen tag ids
 * live in the static selectedTagIds list, and submitting from stage 1 needs at least one. The
 * submit button's look comes from two flags together: canSubmit, which tracks tags, and
 * isSubmitBold, which the fragment sets.
 */
package com.netease.gamecenter.thread.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.Video;
import com.netease.gamecenter.domain.model.ThreadEditInfo;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.thread.edit.ThreadEditFragmentBase;
import com.netease.gamecenter.thread.edit.ThreadEditFragmentContent;
import com.netease.gamecenter.thread.edit.ThreadEditFragmentGroup;
import com.netease.gamecenter.thread.edit.ThreadEditFragmentImage;
import com.netease.gamecenter.view.KzFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.BitFlags;
import unnamed.BaseErrorHandler;
import unnamed.DensityUtils;
import unnamed.ErrorReporter;
import unnamed.IconUtils;
import unnamed.Presenter;
import unnamed.RecommendedUser;
import unnamed.RichImageContract;
import unnamed.RichImagePresenter;
import unnamed.TagContract;
import unnamed.TagListPresenter;
import unnamed.EditThreadContract;
import unnamed.TeamListContract;
import unnamed.TeamListPresenterImpl;
import unnamed.ThreadEditPresenter;
import unnamed.BoldSizeSpan;
import unnamed.ToastHelper;
import unnamed.PageTraceZones;

public class ThreadEditActivity extends SecondaryBaseActivity implements TagContract.TagView, ThreadEditFragmentContent.ButtonStateListener, ThreadEditFragmentContent.TagSelectListener, ThreadEditFragmentContent.KeyboardListener {
    /**
     * Being static, this list outlives each activity instance and is shared by all of them. It is
     * cleared only in onThreadPosted, in showEditInfoWithCover, and by onTagsSelected when that
     * gets an empty list.
     */
    public static List<Integer> selectedTagIds = new ArrayList<>();
    /**
     * Built in switchStage(1), which runs from onCreate, so it exists for the activity's whole
     * life and receives submit, reload and group changes.
     */
    ThreadEditPresenter editPresenter;
    /**
     * One instance serves the content and image fragments, so an upload started in one is visible
     * through presenterCallback to every fragment.
     */
    RichImagePresenter sharedPresenter;
    /**
     * Only created when stage 2 opens the group fragment, so it may be null in onDestroy.
     */
    TeamListPresenterImpl groupPresenter;
    private TagListPresenter tagPresenter;
    View chooseTagsLayout;
    TextView addTagTitleView;
    TextView mustChooseView;
    private MediaInfo mediaInfo;
    private MediaInfo videoPreviewInfo;
    KzFlowLayout tagListLayout;
    private LoadingView loadingView15;
    private LoadingView waitingView;
    private KzTextView currentTagView;
    /**
     * Holds the last non-empty tag list from showTags; tagClickListener and showEditInfoWithCover
     * look tags up by index and name in it.
     */
    private ResponseList<RecommendedUser> tagResponse;
    /**
     * Read from the "r" extra and passed on to the content fragment in switchStage(1).
     */
    protected int rights = BitFlags.FLAG_NONE;
    /**
     * Mirrors the last setLoading call so that trySubmit won't start a second submit while one is
     * in progress.
     */
    boolean isWaiting = false;
    /**
     * Set only by onTagsSelected; showTags consults it to decide whether to highlight stored ids.
     */
    private boolean hasSelectedTags = false; //当前是否已经选择过标签


    /**
     * Relays every RichImagePresenter event to the editor config of each fragment in the manager,
     * because any fragment may show the image being uploaded. Each non-null fragment is cast to
     * ThreadEditFragmentBase, so only fragments of that type may live in this activity.
     */
    RichImageContract.View2 presenterCallback = new RichImageContract.View2() {
        @Override
        public void setPresenter(Presenter presenter) {
            dispatchPresenter((RichImageContract.Presenter) presenter);

        }

        // Hands the presenter to every fragment's editor config, so the content and image
        // fragments report to the same presenter.
        public void dispatchPresenter(RichImageContract.Presenter presenter) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        RichImageContract.View2 v = ((ThreadEditFragmentBase) f).getEditorConfig();
                        if (v != null) {
                            v.setPresenter(presenter);
                        }
                    }
                }
            }
        }

        // Progress for one path goes to every fragment; each editor config decides whether it
        // shows that path.
        @Override
        public void updateProgress(String path, int progress, int total) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        RichImageContract.View2 v = ((ThreadEditFragmentBase) f).getEditorConfig();
                        if (v != null) {
                            v.updateProgress(path, progress, total);
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadSuccess(String path, ImageFile imageFile) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        RichImageContract.View2 v = ((ThreadEditFragmentBase) f).getEditorConfig();
                        if (v != null) {
                            v.onUploadSuccess(path, imageFile);
                        }
                    }
                }
            }
        }

        // Broadcasts the error text to every fragment's editor config, the same way as the other
        // relays.
        @Override
        public void showUploadError(String error) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null) {
                    RichImageContract.View2 v = ((ThreadEditFragmentBase) f).getEditorConfig();
                    if (v != null) {
                        v.showUploadError(error);
                    }
                }
            }
        }
    };

    /**
     * Holds the last enabled flag from setActionEnabled; updateTagHeader makes the button bold
     * only when this is true and tags are chosen.
     */
    private boolean isSubmitBold = false;
    //已选择标签，可以提交
    private boolean canSubmit = false;
    /**
     * 1 comes from launchNewPost, 2 from launchEditPost; 1 is also the default when the extra is
     * missing.
     */
    private int mode = 1;
    /**
     * 0 until onCreate calls switchStage(1); afterwards 1, 2 or 3, matching the fragment on top.
     */
    private int stage = 0;
    /**
     * True only in mode 1 when no group id was passed (groupId still -1).
     */
    private boolean autoShowTags = false;
    private ArrayList<Integer> lifeIds = new ArrayList<>();

    /**
     * Packs the extras that readIntentExtras reads back under the same short keys, forcing mode 1
     * and id 0. No "p" extra is set, so traceReplace ends up false.
     */
    public static void launchNewPost(Activity activity, int groupId, MediaInfo videoInfo, MediaInfo videoPreviewInfo, ArrayList<Integer> lifeIds, int turningPoint, int rights, boolean tempTrace) {
        Intent intent = new Intent(activity, ThreadEditActivity.class);
        intent.putExtra("g", groupId);
        intent.putExtra("v", videoInfo);
        intent.putExtra("vp", videoPreviewInfo);
        intent.putExtra("r", rights);
        intent.putIntegerArrayListExtra("life", lifeIds);
        intent.putExtra("i", turningPoint);
        intent.putExtra("mode", 1);
        intent.putExtra("id", 0);
        intent.putExtra("enable_option", tempTrace);
        activity.startActivity(intent);
    }

    /**
     * Edit mode passes only the thread id and sets "p", so readIntentExtras leaves groupId at -1
     * and lifeIds empty, and sets traceReplace to true.
     */
    public static void launchEditPost(Activity activity, int id, boolean tempTrace) {
        Intent intent = new Intent(activity, ThreadEditActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("id", id);
        intent.putExtra("p", true);
        intent.putExtra("enable_option", tempTrace);
        activity.startActivity(intent);
    }

    private int turningPoint = 0;
    /**
     * The fragment currently on top; submit validation, back handling and activity results all go
     * to it.
     */
    private ThreadEditFragmentBase currentFragment = null;

    /**
     * Set once the thread is posted; from then on trySubmit ignores further submits.
     */
    private boolean isLeaving = false;

    /**
     * 0 for a new post; in mode 2 it names the thread being edited and the detail page that back
     * navigation reopens.
     */
    private int threadId = 0;

    /**
     * Type 2 errors turn the full-screen loading view into an error state, where a tap retries
     * loadData. Any other type shows a toast, then hands the type to handleStageBack once the
     * toast is dismissed. An empty or null message does nothing.
     */
    BaseErrorHandler errorHandler = new BaseErrorHandler() {
        @Override
        public void showError(int type, int code) {
            showErrorMessage(type, getErrorMessage(code));
        }

        @Override
        public void showErrorMessage(final int type, String message) {
            if (!TextUtils.isEmpty(message)) {
                if (type == 2) {
                    loadingView15.showError();
                    loadingView15.setErrorText(message);
                    loadingView15.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editPresenter.loadData();
                        }
                    });
                } else {
                    ToastHelper.showErrorWithCallback(ThreadEditActivity.this, message, new ToastHelper.Callback() {
                        @Override
                        public void onDismiss() {
                            ThreadEditActivity.this.handleStageBack(type);
                        }
                    });
                }
            }
        }
    };

    /**
     * Rebuilds the whole tag strip on every tap rather than restyling one view. The tapped tag is
     * found by its shown name and its id toggled in selectedTagIds. Adding is refused once five
     * ids are held: with five selected, size() > 4 is true, so a sixth tap only shows the toast.
     * Each tag is first built unselected and replaced by a selected view if its id is in the list,
     * then given this same listener again.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tagListLayout.removeAllViews();
            String tagName = ((TextView)v).getText().toString();
            for (int i = 0; i < tagResponse.data.size() ; i++) {
                currentTagView = createTagView(tagResponse.data.get(i).name, false);
                if (tagName.equals(tagResponse.data.get(i).name)) {
                    int tagId = tagResponse.data.get(i).userId;
                    if (selectedTagIds.contains(tagId)) {
                        selectedTagIds.remove(Integer.valueOf(tagId));
                    } else {
                        if (selectedTagIds.size() > 4) {
                            ToastHelper.showError(ThreadEditActivity.this, "最多只能选择5个标签");
                        } else {
                            selectedTagIds.add(tagId);
                        }
                    }
                }
                // Runs after the toggle, so the tapped tag shows its new state in the same pass.
                for (int j = 0; j < selectedTagIds.size(); j++) {
                    if (selectedTagIds.get(j).equals(tagResponse.data.get(i).userId)) {
                        currentTagView = createTagView(tagResponse.data.get(i).name, true);
                    }
                }
                currentTagView.setOnClickListener(tagClickListener);
                tagListLayout.addView(currentTagView);
            }
            // Refreshes the "(n/5)" count and the submit button now that the selection has
            // changed.
            updateTagHeader();
        }
    };

    /**
     * -1 means no group was passed; it controls autoShowTags and goes to ThreadEditPresenter.
     */
    private int groupId = -1;
    /**
     * Passed to ThreadEditPresenter in switchStage(1); it is still empty at that moment.
     */
    private List<Integer> preselectedTagIds = new ArrayList<>();

    private ThreadEditFragmentBase.Callback fragmentListener = new ThreadEditFragmentBase.Callback() {
        @Override
        public void setActionBarTitle(String title) {
            appBarTitle.setText(title);
        }

        // Three outcomes. Fragment allows it and tags are chosen: enabled, bold, skin colour.
        // Fragment forbids it: disabled and grey. Fragment allows it but no tags yet: the button
        // stays clickable but grey, so a tap reaches bindSubmitClick and shows the "tags required"
        // toast. The non-short-circuit & gives the same result as && here.
        @Override
        public void setActionEnabled(String text, boolean enabled) {
            //设置提交按钮的文字和点击状态
            appBarTextButton.setText(text);
            TextPaint tp = appBarTextButton.getPaint();
            isSubmitBold = enabled;
            if (canSubmit & enabled) {
                appBarTextButton.setEnabled(true);
                tp.setFakeBoldText(true);
                appBarTextButton.setTextColor(ThreadEditActivity.this.getResources().getColor(R.color.skin_color_8));
            } else if (!enabled) {
                appBarTextButton.setEnabled(false);
                tp.setFakeBoldText(false);
                appBarTextButton.setTextColor(ThreadEditActivity.this.getResources().getColor(R.color.ColorButtonTextDisable));
            } else {
                appBarTextButton.setEnabled(true);
                tp.setFakeBoldText(false);
                appBarTextButton.setTextColor(ThreadEditActivity.this.getResources().getColor(R.color.ColorButtonTextDisable));

            }
        }

        @Override
        public void onGroupChanged(int id, boolean reload) {
            editPresenter.setGroupAndReload(id, reload);
        }

        // Moves on to the image fragment, stage 3.
        @Override
        public void onNext() {
            switchStage(3);
        }


        // Removes the image at path from the shared upload presenter, then tells every fragment
        // about the path so each can update its own view.
        @Override
        public void showToast(String path) {
            sharedPresenter.removeImage(path);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        ((ThreadEditFragmentBase) f).onTitleChanged(path);
                    }
                }
            }
        }

    };

    /**
     * Passed to the content fragment in switchStage(1); it turns editor events into activity-level
     * work such as loading overlays, tag prefill and leaving after a post.
     */
    EditThreadContract.EditThreadView contentCallback = new EditThreadContract.EditThreadView() {
        @Override
        public void setPresenter(Presenter presenter) {
            attachPresenter((EditThreadContract.EditThreadPresenter) presenter);
        }

        @Override
        public ErrorReporter getErrorHandler() {
            return null;
        }

        @Override
        public void showUploadProgress(int progress, int total) {

        }

        // Guards on the current loading state so that the overlay's animation is not restarted or
        // hidden twice.
        @Override
        public void setLoading(boolean loading) {
            isWaiting = loading;
            if (null != waitingView) {
                if (loading) {
                    if (!waitingView.isLoadingShown()) {
                        waitingView.startLoading(true);
                    }
                } else {
                    if (waitingView.isLoadingShown()) {
                        waitingView.hideLoading();
                    }
                }
            }
        }

        // The only place the submit button's click stream is bound, so submitting works only after
        // this callback. For an edit, it swaps the tag strip for the tags stored in
        // ThreadDetailActivity.tags, matched by name against the loaded list, and records their
        // ids. If the tag list has not loaded yet, nothing is applied and
        // ThreadDetailActivity.tags stays set.
        @Override
        public void showEditInfoWithCover(ThreadEditInfo threadEditInfo, MediaInfo mediaInfo) {
            bindSubmitClick();
            if (ThreadDetailActivity.tags != null && tagResponse != null && tagResponse.data != null) {
                tagListLayout.removeAllViews();
                selectedTagIds.clear();
                for (int i = 0; i < tagResponse.data.size(); i++) {
                    for (int j = 0; j < ThreadDetailActivity.tags.size(); j++) {
                        if (ThreadDetailActivity.tags.get(j).name.equals(tagResponse.data.get(i).name)) {
                            selectedTagIds.add(ThreadDetailActivity.tags.get(j).userId);
                            // These views are built unselected and get no click listener, so the
                            // prefilled tags are shown but cannot be toggled.
                            currentTagView = createTagView(ThreadDetailActivity.tags.get(j).name, false);
                            tagListLayout.addView(currentTagView);
                        }
                    }
                }
                updateTagHeader();
                // Set after updateTagHeader, which would otherwise overwrite the title with the
                // "添加标签 (n/5)" text.
                addTagTitleView.setText("已选标签");
                mustChooseView.setVisibility(View.GONE);
                // Clearing the static field makes the prefill happen once per detail-to-edit
                // hand-off.
                ThreadDetailActivity.tags = null;
            }
        }

        @Override
        public void showMessage(String error) {
        }

        @Override
        public void showVideo(Video video) {

        }

        @Override
        public void showCover(MediaInfo mediaInfo) {

        }

        // Despite its name, this shows or hides the full-screen loadingView15. Showing fades in at
        // once. Hiding starts a fade-out and calls hideLoading 200 ms later, so the view is not
        // removed before the animation begins. The timer is tied to the activity lifecycle so it
        // does not fire on a destroyed activity.
        @Override
        public void setSubmitEnabled(boolean enabled) {
            if (loadingView15 != null) {
                if (enabled) {
                    if (!loadingView15.isLoadingShown()) {
                        loadingView15.restartLoading();
                        loadingView15.startAnimation(AnimationUtils.loadAnimation(ThreadEditActivity.this, android.R.anim.fade_in));
                    }
                } else {
                    if (loadingView15.isLoadingShown()) {
                        loadingView15.startAnimation(AnimationUtils.loadAnimation(ThreadEditActivity.this, android.R.anim.fade_out));
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(ThreadEditActivity.this.bindToLifecycle())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        loadingView15.hideLoading();
                                    }
                                });
                    }
                }
            }
        }

        // isLeaving is set first so that no queued submit runs during the exit. One back-stack
        // entry is popped and the shared tag list is cleared before finishing and opening the new
        // thread's detail page. The threadId parameter shadows the field.
        @Override
        public void onThreadPosted(int threadId) {
            isLeaving = true;
            if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            selectedTagIds.clear();
            setTransitionAnim(false);
            finish();
            ThreadDetailActivity.launch(ThreadEditActivity.this, threadId, null, true);
        }

        public void attachPresenter(EditThreadContract.EditThreadPresenter presenter) {
        }

    };

    /**
     * Error types 3, 5 and 9 keep the user on the editor; any other type goes back as if Back were
     * pressed.
     */
    void handleStageBack(int lastStage) {
        switch (lastStage) {
            case 3:
            case 5:
            case 9:
                break;
            default:
                onBackPressed();
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so a late toast callback can't
     * navigate twice. In stage 1 the content fragment can veto leaving. In stages 2 and 3 the
     * stage drops to 1 and the first fragment in the manager, the content fragment added first, is
     * refreshed. When leaving is allowed, mode 2 always finishes and reopens the thread detail
     * whatever the stage. Other modes defer to super, which pops the fragment back stack before
     * closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        boolean canback = true;
        switch (stage) {
            case 1:
                if (currentFragment != null) {
                    canback = currentFragment.handleBack(true);
                }
                break;
            case 2:
            case 3:
                stage = 1;
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    currentFragment = (ThreadEditFragmentBase) fragments.get(0);
                }
                // Refreshes the content fragment before super.onBackPressed pops the stacked
                // fragment and shows it again.
                currentFragment.onLoadMore();
                currentFragment.updateTitleHint();
                currentFragment.reload();
                break;
        }
        if (canback) {
            if (mode == 2) {
                finish();
                ThreadDetailActivity.launch(this, threadId, PageTraceZones.createTraceZone("back", getZone()), true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces the status bar to stay visible for this editor window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before super.onCreate so the fields it sets, including the inherited traceReplace,
        // already hold the extras while the base class sets up.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        // A fresh launch resets the static tag list left by any earlier editor; a restored
        // instance keeps it.
        if (savedInstanceState == null) {
            selectedTagIds = new ArrayList<>();
        }
        // After a restore, the framework has already re-added the content fragment. Finding it
        // here, by container id or by scanning all fragments, lets switchStage(1) reuse it instead
        // of adding a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof ThreadEditFragmentContent) && getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof ThreadEditFragmentContent) {
                    fragment = f;
                }
            }
        }
        if (fragment instanceof ThreadEditFragmentContent) {
            currentFragment = (ThreadEditFragmentBase) fragment;
        }
        //初始化界面
        setContentView(R.layout.activity_thread_edit);
        bindViews();
        switch (mode) {
            case 1:
                autoShowTags = groupId == -1;
                break;
            default:
                autoShowTags = false;
                break;
        }
        // Starts with an empty title and button text; the fragment fills them in through
        // fragmentListener.
        initAppBar(R.id.appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "", null, null, null, "");
        appBarTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        appBarLine.setVisibility(View.GONE);
        //切换到第一阶段
        switchStage(1);
        // Draws the initial "(0/5)" header and puts the submit button in its no-tags state.
        updateTagHeader();
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingView15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPresenter.loadData();
            }
        });
        //初始化LoadingView
        loadingView15.setFullScreen(true);
        loadingView15.setBgColor(R.color.ColorBgCard);
        waitingView.setBgColor(R.color.ColorBgCard);
        // Tag loading starts after the views are bound because showTags adds views to
        // tagListLayout.
        tagPresenter = new TagListPresenter(this);
        tagPresenter.start();
        tagPresenter.loadTags("can_choose", 0, 20);
    }

    @Override
    protected void onDestroy() {
        // editPresenter is always created by switchStage(1) in onCreate, so only the two optional
        // presenters need a null check.
        editPresenter.destroy();
        if (groupPresenter != null) {
            groupPresenter.destroy();
        }
        if (tagPresenter != null) {
            tagPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "post_edit";
    }

    /**
     * Stage 1 reuses or adds the content fragment, passes it every callback and the intent data,
     * then builds fresh edit and upload presenters. Stages 2 and 3 hide the current fragment and
     * add a new one on the back stack, so Back pops it and the hidden content fragment shows
     * again. Stages 2 and 3 do nothing if there is no current fragment.
     */
    private void switchStage(int newStage) {
        stage = newStage;
        switch (stage) {
            case 1:
                if (currentFragment == null) {
                    currentFragment = new ThreadEditFragmentContent();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, currentFragment).commit();
                }
                ((ThreadEditFragmentContent) currentFragment).setup(errorHandler, contentCallback,
                        fragmentListener, mode, lifeIds, turningPoint, rights, false, mediaInfo);

                ((ThreadEditFragmentContent) currentFragment).setKeyboardListener(this);
                ((ThreadEditFragmentContent) currentFragment).setButtonStateListener(this);
                ((ThreadEditFragmentContent) currentFragment).setTagSelectListener(this);

                // The presenter is given the fragment itself as its view, while the activity
                // listens through contentCallback.
                editPresenter = new ThreadEditPresenter((EditThreadContract.EditThreadView) currentFragment, mode, threadId, groupId, preselectedTagIds, mediaInfo, videoPreviewInfo, lifeIds);
                sharedPresenter = new RichImagePresenter(presenterCallback);
                if (currentFragment.getEditorConfig() != null) {
                    currentFragment.getEditorConfig().setPresenter(sharedPresenter);
                }
                break;

            case 2:
                if (currentFragment != null) {
                    ThreadEditFragmentGroup fragment = new ThreadEditFragmentGroup();
                    // The group fragment gets the category from editPresenter, so stage 2 needs
                    // stage 1's presenter in place.
                    fragment.init(errorHandler, fragmentListener, editPresenter.getCategory());

                    groupPresenter = new TeamListPresenterImpl((TeamListContract.TeamListView) fragment);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The four animations are enter, exit, pop enter and pop exit, so Back plays
                    // its own transition.
                    transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out, R.anim.anim_fragment_in, R.anim.anim_fragment_out);
                    transaction.hide(currentFragment)
                            .add(R.id.fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    currentFragment = fragment;
                }
                break;

            case 3:
                if (currentFragment != null) {
                    ThreadEditFragmentBase fragment = new ThreadEditFragmentImage();
                    ((ThreadEditFragmentImage) fragment).init(errorHandler, fragmentListener);
                    // Gives the image fragment the same upload presenter as the content fragment.
                    if (fragment.getEditorConfig() != null) {
                        fragment.getEditorConfig().setPresenter(sharedPresenter);
                    }

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out, R.anim.anim_fragment_in, R.anim.anim_fragment_out);
                    transaction.hide(currentFragment).add(R.id.fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    currentFragment = fragment;
                }
                break;

        }
    }

    /**
     * Only the top fragment receives the result; hidden fragments below it do not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Defaults when an extra is absent: mode 1, group -1, id 0, turning point 0, rights FLAG_NONE,
     * no media. A missing life list becomes an empty list so later code never sees null.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);
        groupId = intent.getIntExtra("g", -1);
        threadId = intent.getIntExtra("id", 0);
        mediaInfo = (MediaInfo) intent.getSerializableExtra("v");
        videoPreviewInfo = (MediaInfo) intent.getSerializableExtra("vp");
        lifeIds = intent.getIntegerArrayListExtra("life");
        turningPoint = intent.getIntExtra("i", 0);
        traceReplace = intent.getBooleanExtra("p", false);
        if (lifeIds == null) {
            lifeIds = new ArrayList<Integer>();
        }
        rights = intent.getIntExtra("r",BitFlags.FLAG_NONE);
    }

    /**
     * Must run after setContentView; otherwise each findViewById returns null.
     */
    private void bindViews() {
        loadingView15 = (LoadingView) findViewById(R.id.loading);
        waitingView = (LoadingView) findViewById(R.id.waitting);

        //添加按标签选择
        chooseTagsLayout = findViewById(R.id.rl_choose_tags);
        addTagTitleView = (TextView)findViewById(R.id.add_tag_title);
        mustChooseView = (TextView)findViewById(R.id.tv_must_choose);
        tagListLayout = (KzFlowLayout)findViewById(R.id.tag_list);
    }

    /**
     * throttleFirst keeps the first tap and drops others within 500 ms, which stops double
     * submits. The fragment's handleBack(false) acts as a validation gate first. In stage 1, a
     * submit also needs chosen tags, whose ids are passed to the presenter just before submitting.
     * Without tags, a toast appears and the soft keyboard is forced open. Other stages submit
     * directly.
     */
    private void bindSubmitClick() {
        RxView.clicks(appBarTextButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // This local shadows the canSubmit field, which is why the field is read
                        // through ThreadEditActivity.this below.
                        boolean canSubmit = currentFragment != null ? currentFragment.handleBack(false) : true;
                        if (canSubmit) {
                            switch (stage) {
                                case 1:
                                    if (ThreadEditActivity.this.canSubmit) {
                                        editPresenter.setTagIds(selectedTagIds);
                                        trySubmit();
                                    } else {
                                        ToastHelper.showError(ThreadEditActivity.this, "填写标签后才可发表");
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(appBarTextButton, InputMethodManager.SHOW_FORCED);
                                    }
                                    break;
                                default:
                                    trySubmit();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Both flags must be false: isWaiting blocks a submit while one is loading, and isLeaving
     * blocks one after the post succeeded.
     */
    private void trySubmit() {
        if (!isWaiting && !isLeaving) {
            editPresenter.submit();
        }
    }

    @Override
    public void setPresenter(TagContract.TagPresenter presenter) {
        attachPresenter(presenter);
    }
    @Override
    public void showTags(ResponseList<RecommendedUser> recommendedUserList) {
        // A null or empty result leaves tagResponse unchanged. Stored selections are highlighted
        // only after onTagsSelected has supplied some. tagResponse is set after the views are
        // built, and tagClickListener relies on it.
        if (recommendedUserList != null && recommendedUserList.data.size() > 0) {
            for (int i = 0; i < recommendedUserList.data.size(); i++) {
                currentTagView = createTagView(recommendedUserList.data.get(i).name, false);
                if (hasSelectedTags) {
                    for (int j = 0; j < selectedTagIds.size(); j++) {
                        if (selectedTagIds.get(j).equals(recommendedUserList.data.get(i).userId)) {
                            currentTagView = createTagView(recommendedUserList.data.get(i).name, true);
                        }
                    }
                }
                currentTagView.setOnClickListener(tagClickListener);
                tagListLayout.addView(currentTagView);
            }
            tagResponse = recommendedUserList;
        }
    }

    @Override
    public void showError(Throwable throwable) {

    }

    public void attachPresenter(TagContract.TagPresenter presenter) {
    }

    /*
    更新标签标题
     */
    private void updateTagHeader() {
        // Formats as "添加标签 （n/5）". For 2 tags that is "添加标签 （2/5）", and the span from index 4 to
        // the end covers the space and the count after the four-character label. With tags chosen,
        // canSubmit turns on, but the button turns bold only if the fragment also enabled it.
        // Otherwise it stays as it was. With none, it is clickable but grey, so a tap can explain
        // that tags are missing.
        String headerText = String.format("%s %s", "添加标签", String.format("（%d/%d）", selectedTagIds.size(), 5));
        SpannableString ss = new SpannableString(headerText);
        ss.setSpan(new BoldSizeSpan(ThreadEditActivity.this.getResources().getDimensionPixelSize(R.dimen.SizeL), false, false), 4, headerText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addTagTitleView.setText(ss);
        TextPaint tp = appBarTextButton.getPaint();
        if (selectedTagIds != null && selectedTagIds.size() > 0) {
            canSubmit = true;
            if (isSubmitBold) {
                appBarTextButton.setEnabled(true);
                tp.setFakeBoldText(true);
                appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
            }
        } else {
            canSubmit = false;
            appBarTextButton.setEnabled(true);
            tp.setFakeBoldText(false);
            appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextDisable));
        }
    }
    /*
    创建标签View
     */
    private KzTextView createTagView(String tagName, boolean isSelected) {
        // Selected and unselected tags use the same text size and differ only in background and
        // text colour. Every tag is one line, 28 dp high, with 16 dp of padding left and right.
        KzTextView tv = new KzTextView(getBaseContext());
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER);
        if (isSelected) {
            tv.setBackgroundResource(R.drawable.shape_color_5_radius_20dp_stroke_8);
            tv.setTextColor(ThreadEditActivity.this.getResources().getColorStateList(R.color.ColorStrongBody));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeL));
        } else {
            tv.setBackgroundResource(R.drawable.state_bg_hot_tag);
            tv.setTextColor(ThreadEditActivity.this.getResources().getColorStateList(R.color.text_tag));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeL));
        }
        int padding = DensityUtils.dp(16);
        tv.setPadding(padding, 0, padding, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp(28));
        tv.setLayoutParams(params);
        tv.setText(tagName);
        return tv;
    }

    /**
     * true hides the tag panel and false shows it again; onButtonStateChanged does the same for
     * button-state changes.
     */
    @Override
    public void onKeyboardToggle(boolean toHidden) {
        if (toHidden) {
            chooseTagsLayout.setVisibility(View.GONE);
        } else {
            chooseTagsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty list replaces the static field with the caller's own list, so later toggles in
     * tagClickListener change that same list object. A null or empty list clears the current list
     * in place. Neither branch redraws the tag strip or the header; showTags and updateTagHeader
     * do that later.
     */
    @Override
    public void onTagsSelected(List<Integer> list) {
        if (list != null && list.size() > 0) {
            selectedTagIds = list;
            hasSelectedTags = true;
            canSubmit = true;
        } else {
            selectedTagIds.clear();
            hasSelectedTags = false;
            canSubmit = false;
        }
    }

    @Override
    public void onButtonStateChanged(boolean toHidden) {
        if (toHidden) {
            chooseTagsLayout.setVisibility(View.GONE);
        } else {
            chooseTagsLayout.setVisibility(View.VISIBLE);
        }
    }
}
