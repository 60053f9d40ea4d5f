/*
 * Grid screen for picking images from one media folder at a time, driven by an ImageSelectContract
 * presenter. setPresenter must come after onCreate, because bindPresenter builds its adapters on
 * views found by initViews. Taps on grid items, folder rows, the title, the arrow, submit and the
 * preview label become presenter calls. The presenter answers through showBucket, showBuckets,
 * updateSelection and onMediaSelectChanged. The presenter's options supply the titles, the submit
 * text and the back confirmation.
 */
package com.netease.gamecenter.mediaselect.image;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.List;

import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.ImageBucketAdapter;
import unnamed.ImageSelectAdapter;
import unnamed.ImageSelectContract;
import unnamed.MediaFolder;
import unnamed.NotificationPopup;
import unnamed.Presenter;
import unnamed.ScreenUtils;

public class ImageSelectActivity extends SecondaryBaseActivity implements ImageSelectContract.ImageSelectView {

    /**
     * Folder list panel. Its visibility is the state that title and arrow clicks read to decide
     * whether to open or close it.
     */
    private LinearLayout bucketsLayout;

    private RecyclerView imageRecycler, bucketRecycler;

    private TextView submitButton, titleView, rightText;

    private ImageView backButton, openArrow;
    private View maskView;
    private View bucketMaskView;

    private ImageSelectAdapter imageAdapter;

    private ImageBucketAdapter bucketAdapter;

    private ImageSelectContract.ImageSelectPresenter presenter;

    /**
     * Behaviour of a separate bottom-sheet view. maskView is shown whenever the sheet is not
     * hidden, and touching the mask hides the sheet.
     */
    private BottomSheetBehavior bottomSheet;

    @Override
    public void setPresenter(Presenter presenter) {
        // Because of the cast, only an ImageSelectPresenter may be passed here.
        bindPresenter((ImageSelectContract.ImageSelectPresenter) presenter);
    }

    @Override
    public void onBackPressed() {
        // With confirmOnBack set, leaving needs the dialog's second button, and the first button's
        // listener does nothing. Without it, the presenter is cancelled at once.
        if (presenter.getOptions().confirmOnBack) {
            DialogUtils.showTwoButtonDialog
                    (this, presenter.getOptions().backConfirmMessage, "我再想想", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, "返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.cancel();
                        }
                    }, true);
        } else {
            presenter.cancel();
        }
    }

    @Override
    public String getScreenName() {
        return "picture_choose";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        initViews();
        // Gives the preview label its no-selection style before any selection arrives.
        updateTitleStyle(0);
    }

    public void showBucket(MediaFolder bucket) {
        // A non-empty fixedTitle takes priority over the folder name for every folder.
        if (!TextUtils.isEmpty(presenter.getOptions().fixedTitle)) {
            titleView.setText(presenter.getOptions().fixedTitle);
        } else {
            titleView.setText(bucket.name);
        }
        imageAdapter.setImages(bucket.items);

        // bucketAdapter stays null until bindPresenter runs.
        if (bucketAdapter != null) {
            bucketAdapter.setSelectedBucket(bucket);
        }
    }

    public void onMediaSelectChanged(MediaInfo info) {
        imageAdapter.updateItem(info);
    }

    public void updateSelection(List<MediaInfo> selectedMedias, int maxSelectCount) {
        // A null list counts as zero selected.
        int selectCount = selectedMedias == null ? 0 : selectedMedias.size();
        updateSubmitButton(selectCount, maxSelectCount);

        updateTitleStyle(selectCount);
    }

    public void showBuckets(boolean visible, List<MediaFolder> buckets) {
        if (visible) {
            // Only a hidden list is animated and refilled, so repeated requests to show it neither
            // restart the slide nor reset its rows.
            if (bucketsLayout.getVisibility() != View.VISIBLE) {
                bucketsLayout.setVisibility(View.VISIBLE);
                // Starts the panel one screen height minus 48 dp above its place and slides it to
                // 0 over 150 ms.
                ObjectAnimator bucketAnimator =
                        ObjectAnimator.ofFloat(bucketsLayout, "translationY",
                                (-DensityUtil.getScreenHeight() + ScreenUtils.dipToPx(48.0F)), 0);
                bucketAnimator.setDuration(150);
                bucketAnimator.start();

                // A 1 ms animation effectively snaps the arrow from 90 to 270 degrees. The folder
                // mask's touch handler turns it back.
                ObjectAnimator anim = ObjectAnimator.ofFloat(openArrow, "rotation", 90, 270);
                anim.setDuration(1);
                anim.start();

                bucketAdapter.setBuckets(buckets);
            }

        } else {
            // Hiding here only changes visibility and does not rotate the arrow.
            bucketsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Calls the framework back handling directly, skipping this class's confirmation dialog.
     */
    public void goBack() {
        super.onBackPressed();
    }

    public void showToast(String message) {
        NotificationPopup.showError(this, message);
    }

    public void bindPresenter(ImageSelectContract.ImageSelectPresenter presenter) {
        this.presenter = presenter;

        // Three columns, matching spanCount in gridSpacingDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        // selectMode == 1 becomes the adapter's boolean flag. A tap asks the presenter to select
        // an unselected item and to deselect any other.
        imageAdapter = new ImageSelectAdapter(this.presenter.getOptions().selectMode == 1, new ImageSelectAdapter.OnImageClickListener() {
            @Override
            public void onItemClick(View v, MediaInfo media) {
                ImageSelectActivity.this.presenter.setItemSelected(media, media.selectIndex == MediaInfo.INDEX_NOT_SELECTED);
            }
        });

        // Each call adds this decoration again, so binding twice would double the offsets.
        imageRecycler.addItemDecoration(gridSpacingDecoration);
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setAdapter(imageAdapter);

        bucketAdapter = new ImageBucketAdapter(new ImageBucketAdapter.OnBucketClickListener() {
            @Override
            public void onBucketClick(View v, MediaFolder mediaFolder) {
                ImageSelectActivity.this.presenter.showBucket(mediaFolder);
            }
        });
        bucketRecycler.setLayoutManager(new LinearLayoutManager(this));
        bucketRecycler.setAdapter(bucketAdapter);

        // Empty or missing option texts keep the labels from the layout.
        if (!TextUtils.isEmpty(this.presenter.getOptions().submitText)) {
            submitButton.setText(this.presenter.getOptions().submitText);
        }

        if (!TextUtils.isEmpty(this.presenter.getOptions().defaultTitle)) {
            titleView.setText(this.presenter.getOptions().defaultTitle);
        }
    }

    private void initViews() {
        bucketsLayout = (LinearLayout) findViewById(R.id.ll_buckets_list);
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        bucketRecycler = (RecyclerView) findViewById(R.id.rv_buckets_list);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        openArrow = (ImageView) findViewById(R.id.iv_open);
        rightText = (TextView) findViewById(R.id.tv_right);
        maskView = findViewById(R.id.mask);
        bucketMaskView = findViewById(R.id.mask1);

        // Consumes every touch so nothing under the mask reacts. Only the down event hides the
        // bottom sheet.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                return true;
            }
        });

        // A down event on the folder mask closes the list and rotates the arrow back from 270 to
        // 90 degrees.
        bucketMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bucketsLayout.setVisibility(View.GONE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(openArrow, "rotation", 270, 90);
                    anim.setDuration(1);
                    anim.start();
                }
                return true;
            }
        });

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.buckets));
        // Keeps maskView in step with the sheet: visible in every state except hidden.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    maskView.setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);


        // clickListener is a field set at construction, so it already exists when onCreate calls
        // initViews.
        backButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        openArrow.setOnClickListener(clickListener);
    }

    /**
     * One listener serves five views and tells them apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v == titleView) || (v == openArrow)) {
                // Asks for the panel to open when the folder list is not shown, and to close otherwise.
                presenter.setBucketPanelVisible(bucketsLayout.getVisibility() != View.VISIBLE);
            } else if (v == submitButton) {
                presenter.confirm();
            } else if (v == rightText) {
                presenter.showPreview();
            } else if (v == backButton) {
                onBackPressed();
            }
        }
    };

    private void updateSubmitButton(int selectCount, int maxSelectCount) {
        // A non-empty submitText option always replaces the default label. Otherwise the default
        // label gets a count suffix once something is selected.
        if (selectCount == 0) {
            if (!TextUtils.isEmpty(presenter.getOptions().submitText)) {
                submitButton.setText(presenter.getOptions().submitText);
            } else {
                submitButton.setText("确定");
            }
        } else {
            if (!TextUtils.isEmpty(presenter.getOptions().submitText)) {
                submitButton.setText(presenter.getOptions().submitText);
            } else {
                // For example, 2 of 9 gives the label plus a bracketed "2/9", and the span from
                // index 2 to the end enlarges that bracketed part to SizeL. With a maximum of 1,
                // the plain label is used with no count.
                String value = String.format("确定（%d/%d）", selectCount, maxSelectCount);
                if (maxSelectCount == 1) {
                    value = "确定";
                }
                final SpannableString spannableString = new SpannableString(value);
                spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeL), false),
                        2, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                submitButton.setText(spannableString);
            }
        }

        // Enabled only for 1 to maxSelectCount items. Both 0 selected and 10 of a maximum of 9
        // leave it disabled.
        if (selectCount > 0 && selectCount <= maxSelectCount) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void updateTitleStyle(int selectCount) {

        // The preview label turns strong and fake-bold once anything is selected, and muted
        // otherwise.
        TextPaint textPaint = rightText.getPaint();
        if (selectCount == 0) {
            rightText.setTextColor(rightText.getResources().getColor(R.color.ColorSubWeakBody));
            textPaint.setFakeBoldText(false);
        } else {
            rightText.setTextColor(rightText.getResources().getColor(R.color.ColorTextStrong));
            textPaint.setFakeBoldText(true);
        }
    }

    /**
     * Gives each column 4 × spacing of horizontal inset, split so every gap, outer edges included,
     * equals 4 × spacing and all columns keep the same width. With spaceAll = 12 px, column 0 gets
     * left 12 and right 4, column 1 gets 8 and 8, and column 2 gets 4 and 12. Neighbouring right
     * plus left sums are 12, and each column gives up 16 px.
     */
    public RecyclerView.ItemDecoration gridSpacingDecoration = new RecyclerView.ItemDecoration() {

        int spacing = DensityUtil.dipToPx(1);
        int spanCount = 3;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int spaceAll = spacing * 4;
            int position = parent.getChildAdapterPosition(view);
            // Views with no adapter position (RecyclerView.NO_POSITION, -1) get no offsets from
            // this decoration.
            if (position >= 0) {
                int column = position % spanCount;

                outRect.left = spaceAll * (spanCount - column) / spanCount;
                outRect.right = spaceAll * (column + 1) / spanCount;
                // Every row, the first included, gets the same top gap.
                outRect.top = spacing * 4;
            }
        }
    };


}
