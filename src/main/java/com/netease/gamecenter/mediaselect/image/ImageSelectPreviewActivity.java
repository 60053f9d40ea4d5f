/*
 * Full-screen pager that pages through a list of images and toggles each one's selection, driven
 * by the same presenter contract as the grid screen. The presenter supplies the items through
 * setMediaList, which copies them and resets the check box and the "n/total" app bar title to the
 * first page. Page changes, the check box and submit become presenter calls. onMediaSelectChanged
 * and updateSelection then bring the check box and the submit label back in line. PreviewAdapter
 * inflates one zoomable view per page and requests decoding scaled down to fit the screen.
 */
package com.netease.gamecenter.mediaselect.image;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageSelectContract;
import unnamed.NotificationPopup;
import unnamed.Presenter;

public class ImageSelectPreviewActivity extends SecondaryBaseActivity implements ImageSelectContract.ImageSelectView {

    private ViewPager viewPager;

    private TextView submitButton;

    private View checkBox;

    private PreviewAdapter previewAdapter;

    /**
     * The activity's copy of the items. setMediaList hands this same instance to PreviewAdapter,
     * so a page position indexes both alike.
     */
    List<MediaInfo> mediaList;

    private ImageSelectContract.ImageSelectPresenter presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // appBarIcon is inherited rather than declared here, and is set up by initAppBar in
            // onCreate.
            if (v == appBarIcon) {
                onBackPressed();
            } else if (v == checkBox) {
                // Toggles the item on the current page: an unselected item becomes selected, and
                // any other is deselected.
                MediaInfo media = mediaList.get(viewPager.getCurrentItem());
                presenter.setItemSelected(media, media.selectIndex == MediaInfo.INDEX_NOT_SELECTED);
            } else if (v == submitButton) {
                presenter.confirm();
            }
        }
    };

    @Override
    public void setPresenter(Presenter presenter) {
        // Because of the cast, only an ImageSelectPresenter may be passed here.
        bindPresenter((ImageSelectContract.ImageSelectPresenter) presenter);
    }

    @Override
    public String getScreenName() {
        return "picture_preview";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select_preview);

        // Builds the app bar with a tinted back icon and an empty title. appBarTitle later shows
        // the page indicator.
        initAppBar
                (R.id.appbar, DrawableUtils.getTintedDrawableById(
                        R.drawable.icon_72_goback, R.color.ColorIconSecondary), "", null, null, null, "");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        checkBox = findViewById(R.id.check);

        previewAdapter = new PreviewAdapter();
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and check box on the item just shown.
                updatePageIndicator(position);
                updateCheckState(mediaList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        appBarIcon.setOnClickListener(clickListener);
        checkBox.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    public void onMediaSelectChanged(MediaInfo media) {
        MediaInfo current = mediaList.get(viewPager.getCurrentItem());
        // Compared by identity, so only a change to the very item on screen refreshes the check
        // box.
        if (current == media) {
            updateCheckState(media);
        }
    }

    public void updateSelection(List<MediaInfo> selectedMedias, int selectableCount) {
        int selectCount = selectedMedias == null ? 0 : selectedMedias.size();
        updateSubmitButton(selectCount, selectableCount);
    }

    public void goBack() {
        // This class does not override onBackPressed, so this is the default back handling.
        onBackPressed();
    }

    public void setMediaList(List<MediaInfo> selectedMedias, int selectableCount) {
        // Copying keeps later changes to the caller's list away from the pager. selectedMedias
        // must not be null, because ArrayList.addAll throws on null.
        mediaList = new ArrayList<>();
        mediaList.addAll(selectedMedias);
        previewAdapter.setItems(mediaList);

        // With items present, the screen starts on the first one, showing its check state and
        // "1/n".
        if (!CollectionUtils.isEmpty(mediaList)) {
            updateCheckState(mediaList.get(0));
            updatePageIndicator(0);
        }

        // The submit count is the number of items handed in, not a separately tracked selection.
        updateSubmitButton(mediaList == null ? 0 : mediaList.size(), selectableCount);
    }

    public void showToast(String message) {
        NotificationPopup.showError(this, message);
    }

    public void bindPresenter(ImageSelectContract.ImageSelectPresenter presenter) {
        this.presenter = presenter;
    }

    private void updateCheckState(MediaInfo mediaInfo) {
        // Any selectIndex above INDEX_NOT_SELECTED counts as checked.
        checkBox.setSelected(mediaInfo.selectIndex > MediaInfo.INDEX_NOT_SELECTED);
    }

    private void updateSubmitButton(int selectCount, int selectableCount) {
        // A non-empty submitText always wins. Otherwise the default label gets a "(count/limit)"
        // suffix once count is above 0.
        if (selectCount == 0) {
            if (!TextUtils.isEmpty(presenter.getOptions().submitText)) {
                submitButton.setText(presenter.getOptions().submitText);
            } else {
                submitButton.setText("发送");
            }
        } else {
            if (!TextUtils.isEmpty(presenter.getOptions().submitText)) {
                submitButton.setText(presenter.getOptions().submitText);
            } else {
                // The span from index 2 to the end enlarges the bracketed count to SizeM, for
                // example "(3/9)" for 3 of 9.
                final String value = String.format(String.format("发送(%d/%d)", selectCount, selectableCount));
                final SpannableString spannableString = new SpannableString(value);
                spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeM), false),
                        2, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                submitButton.setText(spannableString);
            }
        }

        // Enabled only for 1 to selectableCount items.
        if (selectCount > 0 && selectCount <= selectableCount) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void updatePageIndicator(int index) {
        int count = mediaList == null ? 0 : mediaList.size();
        // The page index is zero-based, so page 0 of 5 reads "1/5".
        appBarTitle.setText(String.format("%d/%d", index + 1, count));
    }

    /**
     * ViewPager creates and destroys pages on demand, and each page's view also serves as its key
     * object.
     */
    class PreviewAdapter extends PagerAdapter {

        /**
         * Screen size is read once when the adapter is built and serves as the bound for decoding.
         */
        int screenWidth = DensityUtil.getScreenWidth();
        int screenHeight = DensityUtil.getScreenHeight();

        List<MediaInfo> mediaList;

        private PreviewAdapter() {
        }

        public void setItems(List<MediaInfo> items) {
            mediaList = items;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when ViewPager drops it.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_select_image_preview, container, false);
            assert view != null;

            final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.image);

            // 计算是否需要缩放图片
            MediaInfo mediaInfo = mediaList.get(position);
            // The larger of the height and width ratios decides. For a 4000×3000 image on a
            // 1080×1920 screen, scaleW ≈ 3.70 beats scaleH ≈ 1.56, so decoding is resized to about
            // 1080×810. Images that already fit (scale ≤ 1), or that report zero size, get no
            // resize options.
            double scaleH = (double) mediaInfo.height / screenHeight;
            double scaleW = (double) mediaInfo.width / screenWidth;
            final double scale = scaleH > scaleW ? scaleH : scaleW;
            ResizeOptions resizeOptions = null;
            if (scale > 1) {
                resizeOptions = ResizeOptions.forDimensions((int)(mediaInfo.width / scale), (int)(mediaInfo.height / scale));
            }

            FrescoImageLoader.loadImage(photoView, mediaInfo.uri,
                    new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            onImageSet(id, (ImageInfo) imageInfo, animatable);
                        }

                        public void onImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            if (imageInfo != null) {
                                if (photoView != null) {
                                    photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }
                        }
                    }, true, resizeOptions);

            // The page is added to the container before it is returned as the page key.
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so a page object matches only its own view.
            return view.equals(object);
        }
    }
}
