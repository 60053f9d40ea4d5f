/*
 * Runs the thread-composing screen: a title field, a rich HTML editor with a formatting toolbar
 * and emoji panel, image insertion with upload tracking, and for one thread type a video with a
 * cropped cover picture. The presenter comes in through setPresenter and is started from
 * onCreateView; its showEditInfoWithCover callback picks the title field and chunk for the thread
 * type, binds the editor listeners and loads the stored title and HTML. Later edits are copied
 * back into threadInfo and saved as drafts by the change listeners, gated by the two sync flags.
 * Image uploads report through imageUploadViewCallback, which redraws the tip bar, and handleBack
 * decides whether the page may close or must first warn.
 */
package com.netease.gamecenter.thread.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.InnerSearchActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.Video;
import com.netease.gamecenter.domain.model.ThreadEditInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.thread.ui.ThreadEditActivity;
import com.netease.gamecenter.view.ExpandableLayout;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.ViewPagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.BitFlags;
import unnamed.EditThreadContract;
import unnamed.GameDataManager;
import unnamed.DialogUtils;
import unnamed.EmojiItem;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.ScreenUtils;
import unnamed.MediaSelector;
import unnamed.RichEditUtils;
import unnamed.RichImageContract;
import unnamed.ImageUtils;
import unnamed.ImageCropper;
import unnamed.NotificationPopup;
import unnamed.FrescoImageLoader;
import unnamed.ErrorReporter;
import unnamed.Presenter;
import unnamed.CollectionUtils;
import unnamed.KeyboardUtils;
import unnamed.DensityUtil;
import unnamed.UrlUtils;
import unnamed.LogManager;

/**
 * Serves as the presenter-facing view and as the emoji grid's click listener; most view callbacks
 * update this fragment's own widgets and then pass the same call on to editView, the outer view
 * given in setup, when it is set.
 */
public class ThreadEditFragmentContent extends ThreadEditFragmentBase implements EditThreadContract.EditThreadView, KzEmojiGridFragment.OnEmojiClickListener {

    AppBarLayout appBarLayout;
    View tipLayout;
    EditText currentEditText;
    TextView tipText;
    ImageView closeTipIcon;
    View emojiLayout;
    ViewPager emojiPager;
    ViewPagerIndicator emojiIndicator;
    RichEditor richEditor;

    View boldButton;
    View italicButton;
    View quoteButton;
    View strikeThroughButton;
    View hrButton;
    View h1Button;
    View h2Button;
    View pictureButton;
    View linkButton;
    View userButton;
    View gameButton;
    View wordButton;
    View emojiButton;
    View lifeLayout;
    TextView lifeTimeText;
    View lifeIcon;
    TextView lifeDescText;

    View videoChunk;
    View normalChunk;
    private View videoEditButton;
    HorizontalScrollView toolbarScrollView;
    ExpandableLayout expandableLayout;

    SimpleDraweeView videoPreview;
    EditText normalTitleEdit;
    EditText videoTitleEdit;

    private TextView videoTipText;
    private LottieAnimationView videoAnimView;
    private View videoSuccessBg;
    private View videoFailedBg;

    View bottomBar;

    private ErrorReporter errorReporter;
    private MediaSelector mediaPicker;

    /**
     * The thread being edited. showEditInfoWithCover sets it, and the title field and editor HTML
     * are copied into it before drafts are saved, images are counted or the page is left.
     */
    private ThreadEditInfo threadInfo;
    /**
     * Given in setup and replaced when a new one is picked in onCoverClick; it is always the first
     * argument to threadPresenter.uploadVideo.
     */
    private MediaInfo coverMedia;
    private MediaInfo videoMedia;
    /**
     * Media whose uri is shown in videoPreview; showCover reloads the preview only when this uri
     * changes.
     */
    private MediaInfo videoInfoMedia;

    /**
     * Lifespan values offered in the category dialog. Entry 0 is the default life written into
     * threadInfo by applyEditMode.
     */
    private ArrayList<Integer> lifespans = new ArrayList<>();
    private int turningPoint = 0;
    private boolean hasNextStep = false;

    /**
     * 1 selects the publish behaviour (drafts saved, publish title, category dialog clickable) and
     * 2 the edit behaviour; other values skip both.
     */
    private int editMode = 1;
    private int permissionFlags = BitFlags.FLAG_NONE;

    private EmojiPagerAdapter emojiAdapter;
    private boolean isEditorFocused = false;
    private boolean isEmojiShown = false;

    private boolean isKeyboardShown = false;
    /**
     * The two sync flags gate draft saving. While a flag is false, the next change event on its
     * field only sets it back to true instead of saving. This lets applyEditMode clear both before
     * loading text, so the events caused by that load do not write a draft.
     */
    private boolean isTitleSyncNeeded = true;
    private boolean isContentSyncNeeded = true;
    private boolean isLeaving = false;
    private boolean hasImageFailure = false;
    /**
     * Set by the emoji button so the next keyboard-state event, caused by the keyboard hiding for
     * the emoji panel, is reported to keyboardListener as shown.
     */
    private boolean isEmojiButtonPressed = false;
    /**
     * Set when the image-failure tip is tapped. While true, the keyboard listener registered in
     * onCreateView ignores every keyboard change.
     */
    private boolean isRetryingImages = false;

    private KeyboardListener keyboardListener;
    private ButtonStateListener buttonStateListener;
    private TagSelectListener tagSelectListener;
    private EditThreadContract.EditThreadPresenter threadPresenter;
    private EditThreadContract.EditThreadView editView;
    /**
     * Image upload presenter. It is stored through imageUploadViewCallback.setPresenter and
     * queried for pending, failed and local image counts.
     */
    RichImageContract.Presenter imageUploadView;

    @Override
    public void setPresenter(Presenter presenter) {
        setThreadPresenter((EditThreadContract.EditThreadPresenter) presenter);
    }

    /**
     * Callback object the image upload presenter drives. Every progress, success and error event
     * ends in refreshImageStatus, so the tip bar always reflects the latest counts.
     */
    RichImageContract.View2 imageUploadViewCallback = new RichImageContract.View2() {
        @Override
        public void setPresenter(Presenter presenter) {
            setImagePresenter((RichImageContract.Presenter) presenter);
        }
        @Override
        public void updateProgress(String localPath, int uploadedBytes, int totalBytes) {
            refreshImageStatus();
        }
        @Override
        public void onUploadSuccess(String localPath, ImageFile imageFile) {
            LogManager.logPlain("imageSuccess:" + localPath, new Object[0]);
            // Records the uploaded file against its local path in threadInfo's image mappings
            // before the counts are redrawn, so the tip's uploaded count grows by one.
            RichEditUtils.replaceImageMapping(threadInfo, localPath, imageFile);
            refreshImageStatus();
        }
        @Override
        public void showUploadError(String localPath) {
            refreshImageStatus();
        }

        public void setImagePresenter(RichImageContract.Presenter presenter) {
            imageUploadView = presenter;
        }
    };
    private boolean isSearchUserOpen = false;
    private boolean isSearchGameOpen = false;
    /**
     * Set when a cover or cropped image is chosen, and for a video thread in publish mode.
     * handleBack only asks before leaving an untouched video thread when this is set.
     */
    private boolean mediaChanged = false;
    private Uri pendingUri = null;

    @Override
    public String getTraceName() {
        return null;
    }

    /**
     * Must run before the fragment is shown: it supplies the error reporter, outer view, callback,
     * mode, lifespans and permission flags that the later view callbacks read.
     */
    public void setup(ErrorReporter errorReporter, EditThreadContract.EditThreadView editView,
                      Callback callback, int editMode, ArrayList<Integer> lifespans, int turningPoint, int permissionFlags,
                      boolean hasNextStep, MediaInfo coverMedia) {
        this.errorReporter = errorReporter;
        this.editView = editView;
        setCallback(callback);
        this.editMode = editMode;
        this.permissionFlags = permissionFlags;
        this.lifespans = lifespans;
        this.turningPoint = turningPoint;
        this.hasNextStep = hasNextStep;
        this.coverMedia = coverMedia;
        // Runs after setCallback, because the title is pushed through currentCallback and nothing
        // is shown if it is still null.
        updateTitleHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The open flag is cleared on any result so the same search can be opened again even after
        // a cancel.
        if (requestCode == 1) {
            isSearchUserOpen = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                User user = (User) data.getSerializableExtra("user");
                if (user != null) {
                    // The chosen user is inserted at the cursor through RichEditHelper action code
                    // 0; a missing user extra leaves the editor untouched.
                    threadPresenter.getRichEditHelper().applyAction(0, threadInfo, user, richEditor);
                }
            }
        } else if (requestCode == 2) {
            isSearchGameOpen = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result without a gid extra gives -1 and is ignored.
                int gid = data.getIntExtra("gid", -1);
                if (gid != -1) {
                    Game game = GameDataManager.getInstance().getOrCreateGame(gid);
                    if (game != null) {
                        threadPresenter.getRichEditHelper().applyAction(1, threadInfo, game, richEditor);
                    }
                }
            }
        } else if (requestCode == 256 && resultCode == Activity.RESULT_OK && cropOutputUri != null) {
            // Request code 256 is the crop started in cropCover; the crop output path stored in
            // cropOutputUri is first uploaded as a cover, then written into videoMedia for the
            // video upload.
            decodeCropResult(cropOutputUri);
            if (coverMedia != null && videoMedia != null) {
                // videoMedia is the image picked in onVideoClick and cropped here; coverMedia is
                // the video, which uploadVideo takes first.
                videoMedia.path = cropOutputUri.getPath();
                threadPresenter.uploadVideo(coverMedia, videoMedia);
            }
            mediaChanged = true;
        }
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setButtonStateListener(ButtonStateListener buttonStateListener) {
        this.buttonStateListener = buttonStateListener;
    }

    public void setTagSelectListener(TagSelectListener tagSelectListener) {
        this.tagSelectListener = tagSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thread_edit, container, false);

        // bindViews must run before bindToolbarClicks, which subscribes to the button fields it
        // fills.
        bindViews(rootView);
        bindToolbarClicks();

        // The keyboard listener forwards each show/hide to keyboardListener and the editor. A
        // pending emoji-button press turns one hide event into a "shown" report, so the outer
        // screen keeps its keyboard-open layout while the emoji panel takes the keyboard's place.
        KeyboardUtils.addKeyboardListener(getActivity(), new KeyboardUtils.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShown) {
                if (!isRetryingImages) {
                    if (null != keyboardListener) {
                        if (isEmojiButtonPressed) {
                            keyboardListener.onKeyboardToggle(true);
                            isEmojiButtonPressed = false;
                        } else {
                            keyboardListener.onKeyboardToggle(isShown);
                        }
                    }
                    richEditor.setKeyBoardStatus(isShown);
                }
            }
        });

        // Starts with the bottom toolbar hidden and the tip hidden; they appear only once the rich
        // editor gains focus.
        setEditorFocus(false);

        // Two emoji grid pages, one per kaomoji pack, built up front and handed to the pager
        // adapter; the indicator follows the pager.
        emojiAdapter = new EmojiPagerAdapter(getChildFragmentManager(), Arrays.asList(
                KzEmojiGridFragment.newInstance(KaomojiPackOne.items),
                KzEmojiGridFragment.newInstance(KaomojiPackTwo.items))
        );
        emojiPager.setAdapter(emojiAdapter);

        emojiIndicator.setViewPager(emojiPager);

        // The presenter starts only after every view is bound, since the view callbacks it may
        // invoke, such as showEditInfoWithCover, touch these widgets.
        if (null != threadPresenter) {
            threadPresenter.start();
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layout1);
        richEditor = (RichEditor) rootView.findViewById(R.id.html);
        lifeLayout = rootView.findViewById(R.id.life_layout);
        lifeTimeText = (TextView) rootView.findViewById(R.id.life_time);
        lifeIcon = rootView.findViewById(R.id.life_icon);
        lifeDescText = (TextView) rootView.findViewById(R.id.life_desc);
        bottomBar = rootView.findViewById(R.id.bottombar);

        normalChunk = rootView.findViewById(R.id.chunk_normal);
        normalTitleEdit = (EditText) rootView.findViewById(R.id.normal_title);

        videoChunk = rootView.findViewById(R.id.chunk_video);
        videoPreview = (SimpleDraweeView) rootView.findViewById(R.id.video_preview);
        videoTitleEdit = (EditText) rootView.findViewById(R.id.video_title);
        videoTipText = (TextView) rootView.findViewById(R.id.video_tip);
        videoAnimView = (LottieAnimationView) rootView.findViewById(R.id.video_anim);
        videoSuccessBg = rootView.findViewById(R.id.video_success_bg);
        videoFailedBg = rootView.findViewById(R.id.video_failed_bg);
        videoEditButton = rootView.findViewById(R.id.tv_video_edit);

        toolbarScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
        expandableLayout = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout);

        wordButton = rootView.findViewById(R.id.word);
        emojiButton = rootView.findViewById(R.id.emoji);
        boldButton = rootView.findViewById(R.id.bold);
        strikeThroughButton = rootView.findViewById(R.id.strikeThrough);
        pictureButton = rootView.findViewById(R.id.picture);
        linkButton = rootView.findViewById(R.id.link);
        userButton = rootView.findViewById(R.id.user);
        gameButton = rootView.findViewById(R.id.game);
        hrButton = rootView.findViewById(R.id.hr);
        h1Button = rootView.findViewById(R.id.h1);
        h2Button = rootView.findViewById(R.id.h2);
        quoteButton = rootView.findViewById(R.id.quote);
        italicButton = rootView.findViewById(R.id.italic);

        expandableLayout.setScrollView(toolbarScrollView);

        // toolbar items share the width evenly across 7 slots, but never narrower than the icon plus padding
        int itemWidth = (DensityUtil.getScreenWidth() - toolbarScrollView.getPaddingLeft() - toolbarScrollView.getPaddingRight()) / 7;
        int minWidth = getResources().getDrawable(R.drawable.btn_richediter_picture).getIntrinsicWidth() + DensityUtil.dpToPx(24);
        // With a 1080 px screen and no padding each slot is 154 px; an icon 72 px wide at density
        // 3 gives a minimum of 72 + 72 = 144 px, so 154 px is kept. A wider icon would raise every
        // item and let the bar scroll.
        if (itemWidth < minWidth) {
            itemWidth = minWidth;
        }
        // The video preview gets 10 dp rounded corners through a fresh Fresco hierarchy; this
        // replaces any hierarchy set in the layout.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(ScreenUtils.dipToPx(10.0F));
        GenericDraweeHierarchy hierarchy =  new GenericDraweeHierarchyBuilder(getResources()).build();
        hierarchy.setRoundingParams(roundingParams);
        videoPreview.setHierarchy(hierarchy);

        emojiButton.getLayoutParams().width = itemWidth;
        wordButton.getLayoutParams().width = itemWidth;
        hrButton.getLayoutParams().width = itemWidth;
        pictureButton.getLayoutParams().width = itemWidth;
        linkButton.getLayoutParams().width = itemWidth;
        userButton.getLayoutParams().width = itemWidth;
        gameButton.getLayoutParams().width = itemWidth;
        videoTitleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // swallow the enter key so the title stays on one line
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        tipLayout = rootView.findViewById(R.id.tip);
        tipText = (TextView) rootView.findViewById(R.id.tip_text);
        closeTipIcon = (ImageView) rootView.findViewById(R.id.iv_close_tip);
        emojiLayout = rootView.findViewById(R.id.emoji_layout);
        emojiPager = (ViewPager) rootView.findViewById(R.id.emoji_pager);
        emojiIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.emoji_indicator);
        // Tapping the preview picks a new cover; the edit button picks an image to crop; tapping
        // the failed background asks the presenter to retry the video upload.
        videoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClick();
            }
        });

        closeTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });

        videoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClick();
            }
        });

        videoFailedBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threadPresenter.retryVideoUpload();
            }
        });
    }

    /**
     * Opens the media selector in mode 10. On a pick, the first item becomes coverMedia and the
     * upload restarts with the current videoMedia. Cancelling changes nothing.
     */
    private void onCoverClick() {
        new MediaSelector.Builder().setMode(10).setListener(new MediaSelector.MediaSelectListener() {
            @Override
            public void onSelected(List<MediaInfo> mediaList) {
                // The selector is expected to return at least one item here; only index 0 is read.
                coverMedia = mediaList.get(0);
                threadPresenter.uploadVideo(coverMedia, videoMedia);
                mediaChanged = true;
            }

            @Override
            public void onCancel() {

            }
        }).build().startLoading(getActivity());
    }

    /**
     * Opens the selector for a single item and sends the pick to the system crop screen; the
     * upload itself only starts when the crop result arrives in onActivityResult.
     */
    private void onVideoClick() {
        new MediaSelector.Builder().setMode(20)
                .setMaxCount(1)
                .setTitle("下一步").setHint("相机胶卷")
                .setConfirmText("切换相册")
                .setListener(new MediaSelector.MediaSelectListener() {
                    @Override
                    public void onSelected(List<MediaInfo> mediaList) {
                        videoMedia = mediaList.get(0);
                        cropCover(Uri.parse(videoMedia.uri));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build().startLoading(getActivity());
    }

    /**
     * Each toolbar button is throttled to one tap per 500 ms, so a double tap cannot apply a style
     * twice. Most buttons call RichEditHelper.applyAction with a fixed action code on threadInfo
     * and the editor.
     */
    private void bindToolbarClicks() {
        RxView.clicks(boldButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(2, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(hrButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(8, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(quoteButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(10, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(italicButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(9, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(h2Button).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(7, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(h1Button).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(6, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(emojiButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The press flag is set before the panel opens so the keyboard-hide event that
                // follows is reported as "shown" by the listener in onCreateView.
                isEmojiButtonPressed = true;
                openEmojiPanel();
                if (null != keyboardListener) {
                    keyboardListener.onKeyboardToggle(true);
                }
            }
        });

        RxView.clicks(userButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openUserSearch();
            }
        });

        RxView.clicks(gameButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openGameSearch();
            }
        });

        RxView.clicks(strikeThroughButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                threadPresenter.getRichEditHelper().applyAction(3, threadInfo, null, richEditor);
            }
        });

        RxView.clicks(linkButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Asks the editor for the link at the cursor; the editor answers through
                // onLinkClick, which opens showLinkDialog.
                richEditor.requestLink();
            }
        });

        RxView.clicks(pictureButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Title and HTML are copied into threadInfo and mappings for images no longer in
                // the HTML are pruned, so the count below covers only images still present.
                threadInfo.title = currentEditText.getText().toString();
                threadInfo.content = RichEditUtils.removeLineBreaks(richEditor.getHtml());
                RichEditUtils.pruneImageMappings(threadInfo);
                if (null != threadInfo) {
                    threadInfo.title = currentEditText.getText().toString();
                    threadInfo.content = RichEditUtils.removeLineBreaks(richEditor.getHtml());
                }
                imageUploadView.syncWithContent(threadInfo.content);
                // Pending local images plus uploaded mappings must stay under 30: 25 pending and 4
                // uploaded give 29 and the picker opens; 26 and 4 give 30 and the error popup
                // shows instead.
                if (imageUploadView.getImageCount() + threadInfo.imageMappings.size() < 30) {
                    pickImages();
                } else {
                    NotificationPopup.showError(getActivity(), "帖子仅支持插入30张图");
                }
            }
        });
    }

    @Override
    public ErrorReporter getErrorHandler() {
        return errorReporter;
    }

    /**
     * Entry point from the presenter once the thread is loaded. applyEditMode fills the widgets
     * from info, so the widgets must already be bound.
     */
    @Override
    public void showEditInfoWithCover(ThreadEditInfo info, MediaInfo mediaInfo) {
        threadInfo = info;
        videoInfoMedia = mediaInfo;
        applyEditMode();
        if (editView != null) {
            editView.showEditInfoWithCover(info, mediaInfo);
        }
    }

    /**
     * After a post the draft is emptied (publish mode only) and both sync flags are cleared, so
     * handleBack takes its no-changes branch and leaves without prompting.
     */
    @Override
    public void onThreadPosted(int threadId) {
        resetDraft();
        setSyncFlags(false);
        if (editView != null) {
            editView.onThreadPosted(threadId);
        }
    }

    @Override
    public void setSubmitEnabled(boolean submitEnabled) {
        if (editView != null) {
            editView.setSubmitEnabled(submitEnabled);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (editView != null) {
            editView.setLoading(loading);
        }
    }

    /**
     * Switches the video chunk into its uploading state: darkened preview, running animation,
     * empty progress text, and no success, failure or edit controls. A uri equal to the current
     * one, ignoring case, skips the image reload.
     */
    @Override
    public void showCover(MediaInfo videoInfoMedia) {
        if (null == this.videoInfoMedia || !this.videoInfoMedia.uri.equalsIgnoreCase(videoInfoMedia.uri)) {
            this.videoInfoMedia = videoInfoMedia;
            if (videoPreview != null) {
                FrescoImageLoader.loadImage(videoPreview, this.videoInfoMedia.uri);
            }
        }
        ImageUtils.tintWithColor(videoPreview, R.color.ColorVideoMask);
        videoAnimView.setVisibility(View.VISIBLE);
        videoAnimView.playAnimation();
        videoTipText.setVisibility(View.VISIBLE);
        videoTipText.setText("");
        videoSuccessBg.setVisibility(View.GONE);
        videoFailedBg.setVisibility(View.GONE);
        videoEditButton.setVisibility(View.GONE);
    }

    /**
     * Percent with two decimals: 512 of 2048 bytes gives 512 × 100 / 2048 = 25, shown as "25.00%".
     */
    @Override
    public void showUploadProgress(int progress, int total) {
        String text = String.format("%.2f%%", (float) progress * 100 / (float) total);
        LogManager.logPlain("video:" + progress + "/" + total, new Object[0]);
        videoTipText.setText(text);
    }

    /**
     * Upload finished: the tint is replaced by the mask, the progress widgets hide and the edit
     * button returns so another cover can be cropped.
     */
    @Override
    public void showVideo(Video video) {
        ImageUtils.clearTint(videoPreview);
        ImageUtils.tintWithMask(videoPreview);
        videoAnimView.setVisibility(View.GONE);
        videoTipText.setVisibility(View.GONE);
        videoSuccessBg.setVisibility(View.GONE);
        videoEditButton.setVisibility(View.VISIBLE);
    }

    /**
     * Upload failed: the animation stops and the failed background appears; tapping it retries
     * through the listener set in bindViews.
     */
    @Override
    public void showMessage(String message) {
        videoAnimView.cancelAnimation();
        videoAnimView.setVisibility(View.GONE);
        videoFailedBg.setVisibility(View.VISIBLE);
        videoTipText.setText("点击重新上传");
        NotificationPopup.showError(getActivity(), "视频上传失败：" + message);
    }

    private void setSyncFlags(boolean flag) {
        isTitleSyncNeeded = flag;
        isContentSyncNeeded = flag;
    }

    /**
     * Only publish mode keeps drafts, so only there is the saved draft overwritten with an empty
     * title and content.
     */
    private void resetDraft() {
        if (editMode == 1) {
            threadInfo.title = "";
            threadInfo.content = "";
            threadPresenter.saveDraft(threadInfo);
        }
    }

    /**
     * Saves only when both flags are set and in publish mode, so loading text in applyEditMode and
     * the first event after a cleared flag never write a draft.
     */
    private void saveDraft() {
        if (isTitleSyncNeeded && isContentSyncNeeded) {
            if (editMode == 1 && null != threadInfo) {
                threadInfo.title = currentEditText.getText().toString();
                threadInfo.content = RichEditUtils.removeLineBreaks(richEditor.getHtml());
                threadPresenter.saveDraft(threadInfo);
            }
        }
    }

    // returns true when the page may be left right away
    @Override
    public boolean handleBack(boolean isCloseButtonPressed) {
        // The keyboard is hidden first and the current title, HTML and selected tag ids are copied
        // into threadInfo on every call, whatever branch follows.
        boolean shouldExit = true;
        if (null != currentEditText) {
            KeyboardUtils.hideKeyboard(currentEditText);
        }
        if (null != threadInfo) {
            if (currentEditText != null) {
                threadInfo.title = currentEditText.getText().toString();
            } else {
                threadInfo.title = "";
            }
            threadInfo.content = RichEditUtils.removeLineBreaks(richEditor.getHtml());
            // Tag ids come from ThreadEditActivity's static selection, not from this fragment.
            threadInfo.tag_ids = (ArrayList) ThreadEditActivity.selectedTagIds;
            // Both flags cleared means no change event has arrived since they were last cleared,
            // as right after onThreadPosted. Here only a changed video thread needs any prompt.
            if (!isTitleSyncNeeded && !isContentSyncNeeded) {
                // isLeaving is set by a confirming dialog button just before it calls
                // onBackPressed again, so that second pass skips the prompt and returns true.
                if (!isLeaving && mediaChanged && threadPresenter.getThreadType() == 10) {
                    if (isCloseButtonPressed) {
                        DialogUtils.showTwoButtonDialog(getActivity(),
                                "现在返回，您的草稿会丢失哦",
                                "我再想想",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isLeaving = false;
                                    }
                                },
                                "返回",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isLeaving = true;
                                        getActivity().onBackPressed();
                                    }
                                },
                                true);
                    } else {
                        // A system back with no video upload running leaves at once; during an
                        // upload a message is shown and the page stays.
                        if (!threadPresenter.isVideoUploading()) {
                            return shouldExit;
                        }
                        DialogUtils.showMessage("尚有视频在上传中，请稍候", getActivity());
                    }
                    // Reached after a dialog or message was shown; false keeps the page open until
                    // the user chooses.
                    shouldExit = false;
                }
            } else {
                // Publish mode: the draft is saved on a confirmed leave. Video threads warn about
                // the video, other threads warn about pending image uploads, and otherwise
                // finished uploads are folded into the content first.
                if (editMode == 1) {
                    if (isLeaving) {
                        threadPresenter.saveDraft(threadInfo);
                        return shouldExit;
                    }
                    // Video threads in publish mode are handled like the unchanged case above:
                    // close button asks, back button waits for the upload.
                    if (threadPresenter.getThreadType() == 10) {
                        if (isCloseButtonPressed) {
                            DialogUtils.showTwoButtonDialog(getActivity(),
                                    "现在返回，您的草稿会丢失哦",
                                    "我再想想",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isLeaving = false;
                                        }
                                    },
                                    "返回",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isLeaving = true;
                                            getActivity().onBackPressed();
                                        }
                                    },
                                    true);
                        } else {
                            if (!threadPresenter.isVideoUploading()) {
                                return shouldExit;
                            }
                            DialogUtils.showMessage("尚有视频在上传中，请稍候", getActivity());
                        }
                    } else if (imageUploadView.hasPendingUploads()) {
                        if (isCloseButtonPressed) {
                            DialogUtils.showTwoButtonDialog(getActivity(),
                                    "现在返回，您正在上传的图片会丢失哦", "返回", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            imageUploadView.applyUploads(threadInfo);
                                            isLeaving = true;
                                            getActivity().onBackPressed();
                                        }
                                    }, "我再想想", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isLeaving = false;
                                        }
                                    }, true);
                        } else {
                            DialogUtils.showMessage("尚有图片在上传中，请稍候", getActivity());
                        }
                    } else {
                        // With local images present, their upload results are written into
                        // threadInfo and the editor is reloaded from that content before leaving.
                        if (imageUploadView.getImageCount() > 0) {
                            imageUploadView.applyUploads(threadInfo);
                            richEditor.setHtml(threadInfo.content);
                        }
                        // A system back returns true directly; the close button instead marks
                        // isLeaving and re-enters through onBackPressed, which takes the early
                        // draft-saving return above.
                        if (!isCloseButtonPressed) {
                            return shouldExit;
                        }
                        isLeaving = true;
                        getActivity().onBackPressed();
                    }
                } else {
                    // Edit mode keeps no draft. The close button asks to discard; a back press
                    // waits for any video or image upload and otherwise leaves.
                    if (isLeaving) {
                        return shouldExit;
                    }
                    if (isCloseButtonPressed) {
                        DialogUtils.showTwoButtonDialog(getContext(), "放弃编辑将不会保存草稿，请谨慎操作",
                                "继续编辑", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isLeaving = false;
                                    }
                                }, "放弃编辑", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isLeaving = true;
                                        if (isCloseButtonPressed) {
                                            getActivity().onBackPressed();
                                        }
                                    }
                                }, true);
                    } else if (threadPresenter.isVideoUploading()) {
                        DialogUtils.showMessage("尚有视频在上传中，请稍候", getActivity());
                    } else {
                        if (!imageUploadView.hasPendingUploads()) {
                            return shouldExit;
                        }
                        DialogUtils.showMessage("尚有图片在上传中，请稍候", getActivity());
                    }
                }
                // Every branch that reaches this line has shown a dialog or message, so the page
                // stays.
                shouldExit = false;
            }
        }
        return shouldExit;
    }

    public void setThreadPresenter(EditThreadContract.EditThreadPresenter presenter) {
        this.threadPresenter = presenter;
    }

    /**
     * Enables the outer action only when both the title and the HTML with line breaks removed are
     * non-empty; the label is the next-step text when hasNextStep is set and the publish text
     * otherwise.
     */
    @Override
    public void onLoadMore() {
        String title = currentEditText != null ? currentEditText.getText().toString() : null;
        String html = RichEditUtils.removeLineBreaks(richEditor.getHtml());
        boolean enable = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(html);
        String action = hasNextStep ? "下一步" : "发表";
        if (currentCallback != null) {
            currentCallback.setActionEnabled(action,
                    enable);
        }
    }

    /**
     * Mode 1 shows the publish title and mode 2 the edit title; any other mode sets an empty
     * title.
     */
    @Override
    public void updateTitleHint() {
        String title = "";
        switch (editMode) {
            case 1:
                title = "发表帖子";
                break;
            case 2:
                title = "编辑帖子";
                break;
            default:
                break;
        }
        if (currentCallback != null) {
            currentCallback.setActionBarTitle(title);
        }
    }

    @Override
    public void reload() {
        refreshImageStatus();
    }

    @Override
    public RichImageContract.View2 getEditorConfig() {
        return imageUploadViewCallback;
    }

    /**
     * Replaces the editor HTML with whatever RichEditUtils.removeImageFromHtml returns for the
     * current HTML and the given string.
     */
    @Override
    public void onTitleChanged(String title) {
        String removed = RichEditUtils.removeImageFromHtml(richEditor.getHtml(), title);
        richEditor.setHtml(removed);
    }

    /**
     * Re-applies the action state, the title, the image tip and the last keyboard and emoji state,
     * since these may have changed while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        onLoadMore();
        updateTitleHint();
        reload();
        setKeyboardEnable(1, isKeyboardShown, isEmojiShown);
    }

    /**
     * Keeps the keyboard state "shown" and flips the emoji panel, so a second tap switches from
     * the panel back to the soft keyboard.
     */
    private void openEmojiPanel() {
        setKeyboardEnable(1, true, !isEmojiShown);
    }

    /**
     * No local images means no tip. Otherwise the tip shows progress while uploads are pending, or
     * a failure message once nothing is pending, whose tap hands control to the outer callback.
     */
    void refreshImageStatus() {
        if (imageUploadView.hasNoImages()) {
            hasImageFailure = false;
        } else {
            hasImageFailure = true;
            if (threadInfo != null && threadInfo.imageMappings != null && imageUploadView.hasPendingUploads()) {
                // Uploaded count over total: with 3 mappings and 2 pending images the text ends in
                // "3/5".
                tipText.setText("图片正在上传中 " + threadInfo.imageMappings.size() + "/" + (imageUploadView.getImageCount() + threadInfo.imageMappings.size()));
                tipLayout.setBackgroundColor(getResources().getColor(R.color.skin_color_8));
                tipText.setOnClickListener(null);
                LogManager.logPlain("图片正在上传中 " + imageUploadView.getImageCount() + "/" + (imageUploadView.getImageCount() + threadInfo.imageMappings.size()), new Object[0]);
            } else {
                tipLayout.setBackgroundColor(getResources().getColor(R.color.ColorSuperStrongBody));
                tipText.setText("图片上传失败，点击查看");
                // Tapping the failure tip marks isRetryingImages so keyboard events are ignored,
                // hides the keyboard, tells the button listener and moves on through
                // currentCallback.onNext.
                tipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != currentCallback) {
                            isRetryingImages = true;
                            KeyboardUtils.hideKeyboard(currentEditText);
                            if (null != buttonStateListener) {
                                buttonStateListener.onButtonStateChanged(true);
                            }
                            currentCallback.onNext();
                        }
                    }
                });
            }
        }
        refreshTipVisibility();
    }

    /**
     * The tip shows only when images remain and the rich editor has focus. INVISIBLE keeps its
     * space in the layout, unlike GONE.
     */
    private void refreshTipVisibility() {
        if (hasImageFailure && isEditorFocused) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks up to 9 images and inserts each into the editor as a local placeholder registered with
     * the upload presenter. Results after the fragment is detached, and an empty list, are
     * dropped.
     */
    private void pickImages() {
        this.mediaPicker = new MediaSelector.Builder().setMode(20).setHint("相机胶卷").setMaxCount(9).setListener(new MediaSelector.MediaSelectListener() {
            @Override
            public void onSelected(List<MediaInfo> mediaList) {
                if (!isAdded() || CollectionUtils.isEmpty(mediaList)) {
                    return;
                }
                for (MediaInfo media : mediaList) {
                    // Entries without a path, or whose file is gone, are skipped silently.
                    if (!TextUtils.isEmpty(media.path) && new File(media.path).exists()) {
                        // Missing dimensions are read from the file with a bounds-only decode,
                        // which fills outWidth and outHeight without loading pixels; the EXIF
                        // rotation is read at the same time.
                        if (0 == media.width || 0 == media.height) {
                            media.orientation = ImageUtils.readExifRotation(media.path);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(media.path, options);
                            media.width = options.outWidth;
                            media.height = options.outHeight;
                        }
                        // The presenter returns a tag for the local image, and the editor element
                        // is keyed by that tag so the upload result can later replace it.
                        String tag = imageUploadView.addLocalImage(media.path, media.orientation, media.width, media.height);
                        RichEditUtils.insertImageIntoEditor(richEditor, tag, media.orientation, media.width, media.height, false, 0);
                    }
                }
                // A line break with a millisecond timestamp id is inserted after the images and
                // focused, putting the cursor below them.
                long index = System.currentTimeMillis();
                richEditor.insertHtml("<br id=" + index + " />");
                richEditor.focusElement(index);
                refreshImageStatus();
            }

            @Override
            public void onCancel() {

            }
        }).build();
        this.mediaPicker.startLoading(getActivity());
    }

    /**
     * Bound once per applyEditMode, after currentEditText is chosen, because the title watcher and
     * focus listeners attach to that field.
     */
    private void bindEditorListeners() {
        currentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentEditText != null) {
                    TextPaint tp = currentEditText.getPaint();
                    // The title is drawn fake-bold only while it holds text, so the hint stays in
                    // normal weight.
                    if (!s.toString().isEmpty()) {
                        tp.setFakeBoldText(true);
                    } else {
                        tp.setFakeBoldText(false);
                    }
                }
                // Change events save a draft when allowed; a cleared flag absorbs exactly one
                // event and then re-arms. Either way the action button state is refreshed.
                if (isTitleSyncNeeded) {
                    saveDraft();
                } else {
                    isTitleSyncNeeded = true;
                }
                onLoadMore();
            }
        });

        richEditor.setPadding(18, 20, 18, 20);
        richEditor.setPlaceholder("分享你和游戏的故事");
        richEditor.setPlaceholderColor(getResources().getColor(R.color.ColorTip));
        richEditor.setOnEventListener(new RichEditor.OnEventListener() {
            @Override
            public void onFocusChanged(boolean focus) {

            }

            @Override
            public void onTextChanged(String content) {
                if (isContentSyncNeeded) {
                    saveDraft();
                } else {
                    isContentSyncNeeded = true;
                }
                onLoadMore();
                // The editor is told its content changed after the draft and the action state are
                // handled.
                richEditor.notifyContentChanged();
            }

            @Override
            public void onError(String code, String message) {
                NotificationPopup.showError(getActivity(), message);
            }

            @Override
            public void onLinkClick(String url, String title) {
                showLinkDialog(url, title);
            }
        });

        richEditor.setEditorFontColor(getResources().getColor(R.color.ColorBody));
        richEditor.setEditorBackgroundColor(getResources().getColor(R.color.ColorBgCard));
        richEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationChangeListener() {
            @Override
            public void onStateChanged(String text, List<RichEditor.Type> types) {
                boolean isH1 = false;
                boolean isH2 = false;
                boolean isItalic = false;
                boolean isBlockQuote = false;
                boolean isStrikethrough = false;
                boolean isBold = false;

                for (RichEditor.Type type : types) {
                    if (type == RichEditor.Type.BOLD) {
                        isBold = true;
                    }
                    if (type == RichEditor.Type.STRIKETHROUGH) {
                        isStrikethrough = true;
                    }
                    if (type == RichEditor.Type.H1) {
                        isH1 = true;
                    }
                    if (type == RichEditor.Type.H2) {
                        isH2 = true;
                    }
                    if (type == RichEditor.Type.ITALIC) {
                        isItalic = true;
                    }
                    if (type == RichEditor.Type.BLOCKQUOTE) {
                        isBlockQuote = true;
                    }
                }
                boldButton.setSelected(isBold);
                strikeThroughButton.setSelected(isStrikethrough);
                // Inside a quote, headings and pictures are disabled and their selected state is
                // left as it was; outside, they are re-enabled and follow the cursor.
                if (isBlockQuote) {
                    h1Button.setEnabled(false);
                    h2Button.setEnabled(false);
                    pictureButton.setEnabled(false);
                } else {
                    h1Button.setEnabled(true);
                    h2Button.setEnabled(true);
                    pictureButton.setEnabled(true);
                    h1Button.setSelected(isH1);
                    h2Button.setSelected(isH2);
                }
                italicButton.setSelected(isItalic);
                quoteButton.setSelected(isBlockQuote);
            }
        });

        // Focus moving into the rich editor shows the bottom toolbar; focus moving into the title
        // hides it. The title losing focus makes the editor refresh its focus state.
        richEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditorFocus(true);
                    richEditor.updateFocusState();
                }
            }
        });

        currentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditorFocus(false);
                } else {
                    richEditor.updateFocusState();
                }
            }
        });

        richEditor.setOnClickEventListener(new RichEditor.OnClickEventListener() {
            @Override
            public boolean onEditorClick() {
                // collapse the header first; the click is consumed while it is still visible
                if (appBarLayout.getBottom() > 0) {
                    appBarLayout.setExpanded(false, true);
                    return true;
                }
                return false;
            }
        });

        richEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting a finger on the editor closes the emoji panel and lowers the tip;
                // returning false lets the editor still handle the touch.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_UP) {
                    setKeyboardEnable(1, false, false);
                }
                return false;
            }
        });
    }

    /**
     * The open flag blocks a second search screen from throttled repeat taps; onActivityResult
     * clears it for request code 1, and openGameSearch works the same with request code 2.
     */
    private void openUserSearch() {
        if (!isSearchUserOpen) {
            isSearchUserOpen = true;
            setKeyboardEnable(1, false, false);
            InnerSearchActivity.start(getActivity(), 2, 1);
        }
    }

    private void openGameSearch() {
        if (!isSearchGameOpen) {
            isSearchGameOpen = true;
            setKeyboardEnable(1, false, false);
            InnerSearchActivity.start(getActivity(), 1, 2);
        }
    }

    /**
     * Applies mode and thread-type defaults to threadInfo, shows the matching chunk, picks the
     * title field, then binds listeners and loads the title, HTML and tags.
     */
    private void applyEditMode() {
        // Cleared before setText and setHtml below, so the change events those loads raise re-arm
        // the flags instead of saving a draft.
        setSyncFlags(false);

        switch (editMode) {
            case 1:
                switch (threadPresenter.getThreadType()) {
                    case 10:
                        threadInfo.category = 0;
                        // Takes the first lifespan, so lifespans must hold at least one here.
                        threadInfo.life = lifespans.get(0);
                        mediaChanged = true;
                        break;
                    case 20:
                        // Without the blue-post permission the thread is forced to category 0 and
                        // the first lifespan. With it, the loaded category is kept.
                        if (!BitFlags.hasFlag(permissionFlags, BitFlags.FLAG_BLUE_POST)) {
                            threadInfo.category = 0;
                            threadInfo.life = lifespans.get(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // In edit mode only a video thread's category is forced to 0; life stays as loaded.
            case 2:
                switch (threadPresenter.getThreadType()) {
                    case 10:
                        threadInfo.category = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Thread type 10 shows the video chunk with the video title field; type 20 shows the
        // normal chunk with the normal title field and the category row.
        switch (threadPresenter.getThreadType()) {
            case 10:
                normalChunk.setVisibility(View.GONE);
                videoChunk.setVisibility(View.VISIBLE);
                videoFailedBg.setVisibility(View.GONE);
                videoTipText.setVisibility(View.GONE);
                videoAnimView.setVisibility(View.GONE);
                if (videoInfoMedia != null) {
                    FrescoImageLoader.loadImage(videoPreview, videoInfoMedia.uri);
                }
                // After a finished upload only the edit button shows; before it, neither the
                // success background nor the edit button shows.
                if (threadPresenter.isVideoUploaded()) {
                    videoSuccessBg.setVisibility(View.GONE);
                    videoEditButton.setVisibility(View.VISIBLE);
                } else {
                    videoSuccessBg.setVisibility(View.GONE);
                    videoEditButton.setVisibility(View.GONE);
                }
                currentEditText = videoTitleEdit;
                break;
            case 20:
                normalChunk.setVisibility(View.VISIBLE);
                videoChunk.setVisibility(View.GONE);
                currentEditText = normalTitleEdit;
                // The row label comes from categoryLabel, so a category of 4 shows one label and
                // any other value the ordinary one.
                lifeTimeText.setText(categoryLabel(threadInfo.category, threadInfo.life));
                switch (editMode) {
                    case 1:
                        // In publish mode the category row is only shown with the blue-post
                        // permission; its clicks open the category dialog, throttled to one per
                        // 500 ms.
                        if (!BitFlags.hasFlag(permissionFlags, BitFlags.FLAG_BLUE_POST)) {
                            lifeLayout.setVisibility(View.GONE);
                        } else {
                            lifeLayout.setVisibility(View.VISIBLE);
                        }
                        RxView.clicks(lifeLayout).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                showCategoryDialog();
                            }
                        });
                        lifeIcon.setVisibility(View.VISIBLE);
                        lifeDescText.setEnabled(true);
                        break;
                    case 2:
                        lifeIcon.setVisibility(View.GONE);
                        lifeDescText.setEnabled(false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                currentEditText = null;
                break;
        }
        // Listeners are bound before the title and HTML are loaded, so the loads reach the
        // watchers and use up the cleared sync flags.
        bindEditorListeners();
        currentEditText.setText(threadInfo.title);
        richEditor.setHtml(threadInfo.content);
        if (null != tagSelectListener) {
            tagSelectListener.onTagsSelected(threadInfo.tag_ids);
        }
        onLoadMore();
    }

        /**
         * Each call subscribes to a new dialog; a chosen category is copied into threadInfo and
         * the row label, but only in publish mode.
         */
        private void showCategoryDialog() {
                createCategoryObservable().subscribe(new Action1<ThreadCategory>() {
                @Override
                public void call(ThreadCategory newCategory) {
                        if (editMode == 1) {
                                threadInfo.category = newCategory.category;
                                threadInfo.life = newCategory.life;
                                lifeTimeText.setText(categoryLabel(threadInfo.category, threadInfo.life));
                            }
                    }
            });
            }

    /**
     * Each subscription builds and shows its own dialog. A tapped row emits that category once and
     * completes; dismissing without a tap emits nothing and never completes.
     */
    Observable<ThreadCategory> createCategoryObservable() {
            return Observable.create(new Observable.OnSubscribe<ThreadCategory>() {
                @Override
                public void call(final Subscriber<? super ThreadCategory> subscriber) {
                        subscriber.onStart();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lists, null);
                        builder.setView(dialogView);

                        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
                        title.setText("选择帖子类型");

                        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_pack_list);
                        final AlertDialog dialog = builder.create();
                        // The adapter receives the current category and life so it can mark the
                        // matching row.
                        listView.setAdapter(new ThreadTypeAdapter(getActivity(), lifespans, permissionFlags, threadInfo.category, threadInfo.life));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ThreadTypeAdapter adapter = (ThreadTypeAdapter) parent.getAdapter();
                                    ThreadCategory category = adapter.getCategory(position);
                                        // Emission comes before the dismiss, so the subscriber
                                        // updates threadInfo while the dialog is still on screen.
                                        subscriber.onNext(category);
                                        subscriber.onCompleted();
                                        dialog.dismiss();
                                    }
                            });

                        dialog.show();
                    }
            });
        }

    /**
     * Rows are one category-0 entry per lifespan, followed by a category-4 entry with life -1 when
     * the blue-post flag is set; the row at selectedIndex shows a check.
     */
    class ThreadTypeAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        ArrayList<ThreadCategory> categories = new ArrayList<>();
        int selectedIndex = -1;
        Context context;

        private ThreadTypeAdapter(Context context, ArrayList<Integer> tags, int permissionFlags, int category, int life) {
            this.context = context;
                for (Integer tag : tags) {
                ThreadCategory c = new ThreadCategory();
                c.category = 0;
                c.life = tag;
                categories.add(c);
            }
                if (BitFlags.hasFlag(permissionFlags, BitFlags.FLAG_BLUE_POST)) {
                ThreadCategory c = new ThreadCategory();
                c.category = 4;
                c.life = -1;
                categories.add(c);
            }
                inflater = LayoutInflater.from(context);
            // The index starts at 0 and grows for each non-matching row, stopping at the first
            // match.
            selectedIndex = 0;
                // stop at the entry that matches the current category or life
                for (ThreadCategory c : categories) {
                // Category-4 rows match on category, all others on life. With lifespans [24, 72]
                // plus the blue row, and a current life of 72, the first row misses, the second
                // matches, and selectedIndex ends at 1.
                switch (c.category) {
                    case 4:
                                if (category != c.category) {
                                break;
                            }
                                return;
                    default:
                                if (life == c.life) {
                                return;
                            }
                                break;
                }
                        // When no row matches, the loop runs out with selectedIndex equal to the
                        // row count, so no check is shown.
                        selectedIndex++;
                }
                }

        @Override
        public int getCount() {
            return categories != null ? categories.size() : 0;
        }

        public ThreadCategory getCategory(int position) {
            // Returns null for a position outside the list instead of throwing.
            return categories != null && position >= 0
                    && position < categories.size() ? categories.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThreadTypeViewHolder viewHolder = null;
                // Rows are recycled through a view holder stored as the view's tag, so
                // findViewById runs only when a new row is inflated.
                if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_list, null);
                viewHolder = new ThreadTypeViewHolder();

                viewHolder.titleText = (TextView) convertView.findViewById(R.id.text);
                viewHolder.checkIcon = (KzTintableImageView) convertView.findViewById(R.id.check);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ThreadTypeViewHolder) convertView.getTag();
            }

            ThreadCategory category = getCategory(position);
            viewHolder.titleText.setText(categoryLabel(category.category, category.life));
            viewHolder.checkIcon.setSelected(position == selectedIndex);
            return convertView;
        }

        class ThreadTypeViewHolder {
        TextView titleText;
        KzTintableImageView checkIcon;
        }
    }

        /**
         * Serves the pre-built emoji grid fragments by position; a null list gives zero pages.
         */
        class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        private List<KzEmojiGridFragment> grids;

                EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> grids) {
            super(fm);
            this.grids = grids;
        }

        @Override
        public Fragment getItem(int i) {
            return grids.get(i);
        }

        @Override
        public int getCount() {
            return grids == null ? 0 : grids.size();
        }
        }

        /**
         * Records the wanted keyboard and emoji state and lays out the panel, tip margin and emoji
         * button to match. Callers here always pass from = 1, which also lets it hide or show the
         * soft keyboard on the editor.
         */
        private void setKeyboardEnable(final int from, boolean isKeyboardShown, boolean isEmojiShown) {
            LogManager.logDebug("setKeyboardEnable:" + from + ",keyboard:" + isKeyboardShown + ",emoji:" + isEmojiShown);
            this.isEmojiShown = isEmojiShown;
            this.isKeyboardShown = isKeyboardShown;
        if (this.isKeyboardShown) {
        // Emoji mode hides the keyboard at once and opens the panel 250 ms later, raising the tip
        // to 250 dp so it sits above the panel.
        if (this.isEmojiShown) {
                    Observable.timer(250, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    emojiLayout.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
                                    params.bottomMargin = DensityUtil.dpToPx(250);
                                    tipLayout.setLayoutParams(params);
                                }
                            });
                    emojiButton.setSelected(true);
                    if (1 == from) KeyboardUtils.hideKeyboard(richEditor);
                } else {
                    emojiLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
                    params.bottomMargin = DensityUtil.dpToPx(30);
                    tipLayout.setLayoutParams(params);
                    emojiButton.setSelected(false);
                    if (1 == from) KeyboardUtils.showKeyboard(richEditor);
                }
                // once the panels settle, fit the editor height to the space above the bottom bar
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                int[] barLoc = new int[2];
                                bottomBar.getLocationOnScreen(barLoc);
                                int[] webViewLoc = new int[2];
                                richEditor.getLocationOnScreen(webViewLoc);
                                int barY = barLoc[1];
                                int webViewBottom = webViewLoc[1];
                                // Height in dp from the editor's top to the bar's top, minus 25:
                                // with the bar at 1800 px, the editor at 300 px and density 3,
                                // (1800 − 300) / 3 − 25 = 475.
                                int height = (int) ((barY - webViewBottom) / DensityUtil.getDensity()) - 25;
                                richEditor.setEditorHeight(height);
                            }
                        });
            } else {
                emojiLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
                params.bottomMargin = DensityUtil.dpToPx(30);
                tipLayout.setLayoutParams(params);
                emojiButton.setSelected(false);
            }
        }

        /**
         * Gaining focus shows the bottom bar after 100 ms, while losing it hides the bar at once;
         * the tip is redrawn in both cases because it also depends on focus.
         */
        private void setEditorFocus(boolean isFocusedOnEdit) {
            isEditorFocused = isFocusedOnEdit;
        if (isEditorFocused) {
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                bottomBar.setVisibility(View.VISIBLE);
                                refreshTipVisibility();
                            }
                        });
            } else {
            bottomBar.setVisibility(View.GONE);
            refreshTipVisibility();
        }
        }

        @Override
        public void onEmojiClick(EmojiItem item) {
            threadPresenter.getRichEditHelper().applyAction(4, threadInfo, item.getContent(), richEditor);
        }

        /**
         * An empty url means a new link is inserted; otherwise the link at the cursor is updated.
         * The dialog opens at the bottom at full display width with the url field focused.
         */
        private void showLinkDialog(String url, String title) {
            final boolean isUrlEmpty = TextUtils.isEmpty(url);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_link, null);
            final EditText urlEdit = (EditText) dialogView.findViewById(R.id.url);
            final EditText titleEdit = (EditText) dialogView.findViewById(R.id.title);
            final TextView positiveBtn = (TextView) dialogView.findViewById(R.id.dialog_positive_btn);
            builder.setView(dialogView);
            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    focusAndShowKeyboard(urlEdit);
                }
            });
            dialog.show();

            Window window = dialog.getWindow();
            // Without a window the dialog stays shown but the layout changes and button listeners
            // below are never attached.
            if (null == window) return;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            window.setAttributes(layoutParams);

            urlEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The confirm button is enabled and coloured only while UrlUtils accepts the
                    // url text.
                    boolean isUrlValid = UrlUtils.isValidUrl(s.toString());
                    positiveBtn.setEnabled(isUrlValid);
                    if (positiveBtn.isEnabled()) {
                        positiveBtn.setTextColor(dialogView.getResources().getColor(R.color.skin_color_8));
                    } else {
                        positiveBtn.setTextColor(dialogView.getResources().getColor(R.color.ColorTip));
                    }
                }
            });

            // The url is filled after the watcher is attached, so an existing link starts with its
            // validity already reflected on the button.
            if (!isUrlEmpty) {
                urlEdit.setText(url);
            }
            if (!TextUtils.isEmpty(title)) {
                titleEdit.setText(title);
            }

            ((ImageView) dialogView.findViewById(R.id.dialog_negative_btn))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

            RxView.clicks(positiveBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    String s = urlEdit.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        Uri u = Uri.parse(s);
                        if (u.getScheme() == null) {
                            s = "http://" + s;
                        }
                        String t = titleEdit.getText().toString();
                        // An empty title falls back to the final url text.
                        if (TextUtils.isEmpty(t)) {
                            t = s;
                        }
                        if (isUrlEmpty) {
                            richEditor.insertLink(s, t);
                        } else {
                            richEditor.updateLink(s, t);
                        }
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * Makes the field focusable, focuses it and asks the input method to show the keyboard; a
         * null field is ignored.
         */
        public void focusAndShowKeyboard(EditText v) {
            if (v != null) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.showSoftInput(v, 0);
                }
            }
        }

        /**
         * Category 4 gives the blue-post label and every other category the ordinary label.
         */
        private String categoryLabel(int category, int life) {
            String label;
            switch (category) {
                case 4:
                    label = "蓝贴";
                    break;
                default:
                    label = "普通贴";
                    break;
            }
            return label;
        }

        /**
         * One selectable option in the category dialog: a category code and a life value, -1 for
         * the blue-post row.
         */
        static class ThreadCategory {
            int category;
            int life;

            private ThreadCategory() {
            }
        }

    /**
     * Static, so it is shared by every instance of this fragment. cropCover sets it and
     * onActivityResult reads it for request code 256.
     */
    private static Uri cropOutputUri = null;

        /**
         * Starts the system crop screen on the picked image with a 16:9 aspect and a 256 × 144
         * JPEG written to a new cache file. Without an external cache directory nothing happens.
         */
        public void cropCover(Uri sourceUri) {
            if (sourceUri != null) {
                File cropCacheDir = AppContext.getInstance().getExternalCacheDir();
                if (cropCacheDir != null) {
                    // Old crop files are deleted first, so at most one crop output from this flow
                    // stays in the cache.
                    clearCropCache(cropCacheDir);
                    // The timestamp gives each crop a new file name, so a stale file is never read
                    // for a new result.
                    String cropCacheFileName = "avatar_crop_cache_" + System.currentTimeMillis();
                    cropOutputUri = Uri.fromFile(new File(cropCacheDir, cropCacheFileName));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(sourceUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 16);
                    intent.putExtra("aspectY", 9);
                    intent.putExtra("outputX", 256);
                    intent.putExtra("outputY", 144);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("output", cropOutputUri);

                    try {
                        // If no activity handles the crop intent, the error popup shows and
                        // cropOutputUri keeps pointing at a file that is never written.
                        getActivity().startActivityForResult(intent, 256);
                    } catch (Exception ex) {
                        NotificationPopup.showError(getActivity(), "无法使用图片裁剪功能");
                    }
                }
            }
        }

        /**
         * Deletes only regular files whose names contain the crop prefix; a directory that cannot
         * be listed gives null and is skipped.
         */
        private void clearCropCache(File cropCacheDir) {
            File[] files = cropCacheDir.listFiles();
            if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; ++i) {
                File f = files[i];
                if (f != null && f.exists() && f.isFile() && f.getName().contains("avatar_crop_cache_")) {
                        f.delete();
                    }
                }
            }
        }

        /**
         * Task key 101 matches decodeCropResult, so only that upload replaces the preview with the
         * returned address; any failure shows the cover-crop error.
         */
        private ImageCropper.UploadCallback uploadCallback = new ImageCropper.UploadCallback() {
            @Override
            public void onUploadSuccess(final int taskKey, final String avatar) {
                if (taskKey == 101) {
                    FrescoImageLoader.loadImage(videoPreview, avatar);
                }
            }

            @Override
            public void onUploadFailed(int taskKey, int progress) {
                NotificationPopup.showError(getActivity(), "裁剪封面失败");
            }
        };

        /**
         * Uploads the crop output file under task key 101, so the result comes back through
         * uploadCallback.
         */
        private void decodeCropResult(Uri uri) {
            File avatarFile = new File(uri.getPath());
            ImageCropper.getInstance().upload(avatarFile, uploadCallback, getActivity(), 101);
        }

    /**
     * Receives the tag ids loaded with the thread, once per applyEditMode.
     */
    public interface TagSelectListener {
        void onTagsSelected(List<Integer> tagIds);
    }

    /**
     * Told when the image-failure tip is tapped.
     */
    public interface ButtonStateListener {
        void onButtonStateChanged(boolean enabled);
    }

    /**
     * Receives keyboard shown and hidden changes, including the forced "shown" sent while the
     * emoji panel replaces the keyboard.
     */
    public interface KeyboardListener {
        void onKeyboardToggle(boolean shown);
    }
}
