/*
 * Full-screen swipeable image viewer. start packs a start index, URL list, orientation flag and an
 * "s" flag into the intent, and onCreate reads them back, locks the orientation and builds an
 * ImagePagerAdapter. Each page inflates a zoomable PhotoDraweeView, loads its URL through
 * AvatarHelper and resizes the view to the decoded image. A tap closes the viewer with a fade. A
 * long press fetches the image again through the Fresco pipeline and inserts it into the media
 * store, using the position tag set on the view.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.R;

import java.io.File;
import java.util.ArrayList;

import me.relex.photodraweeview.PhotoDraweeView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.ImagePreviewHelper;
import unnamed.AvatarHelper;
import unnamed.CollectionUtils;
import unnamed.Logger2;
import unnamed.ViewTapListener;

public class ImagePagerActivity extends BaseActivity {
    /**
     * Filled from the intent extras in onCreate, and read by the adapter for page count and URLs.
     */
    ArrayList<String> imageUrls;
    ImagePagerAdapter pagerAdapter;

    private boolean vertical;

    /**
     * Read from the "s" extra and passed to the adapter as useAltPlaceholder.
     */
    private boolean displayMode = false;

    /**
     * Android builds activities through the no-argument constructor, and onCreate replaces
     * imageUrls from the intent either way.
     */
    public ImagePagerActivity(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ImagePagerActivity() {
    }

    @Override
    public String getPageName() {
        return "Image";
    }

    /**
     * The bundle keys written here must match those read in onCreate. The fade is applied to this
     * launch.
     */
    public static void start(Activity activity, int index, ArrayList<String> imageUrls, boolean vertical, boolean s) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putStringArrayList("list", imageUrls);
        bundle.putBoolean("vertical", vertical);
        bundle.putBoolean("s", s);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Expects the extras written by start; each value is read by the same key.
        Bundle bundle = getIntent().getExtras();
        displayMode = bundle.getBoolean("s");
        int pagerPosition = bundle.getInt("index");
        imageUrls = bundle.getStringArrayList("list");
        pagerAdapter = new ImagePagerAdapter(displayMode);
        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter, otherwise the pager has no pages to move to.
        pager.setCurrentItem(pagerPosition);
        vertical = bundle.getBoolean("vertical");

        // Locks the screen to sensor portrait or sensor landscape according to the flag, instead
        // of following rotation freely.
        if (vertical) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private boolean useAltPlaceholder = false;

        ImagePagerAdapter(boolean useAltPlaceholder) {
            inflater = LayoutInflater.from(ImagePagerActivity.this);
            this.useAltPlaceholder = useAltPlaceholder;
        }

        /**
         * The object is the layout returned by instantiateItem, so removing it drops the whole
         * page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final PhotoDraweeView photoView = (PhotoDraweeView) imageLayout
                    .findViewById(R.id.image);
            GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
            // The placeholder depends on the orientation flag, not on useAltPlaceholder.
            if (vertical) {
                hierarchy.setPlaceholderImage(R.drawable.picture_miss_02);
            } else {
                hierarchy.setPlaceholderImage(R.drawable.picture_miss_01);
            }
            // Notifies ImagePreviewHelper before finishing, then fades out like the opening
            // transition.
            photoView.setOnViewTapListener(new ViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ImagePreviewHelper.getInstance().onClose();
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            AvatarHelper.loadImage(photoView, AvatarHelper.buildImageUrl(imageUrls.get(position), 0), new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                // Resizing to the decoded width and height lets the zoom view fit the real image
                // instead of the placeholder's size.
                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo != null && photoView != null) {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            }, true);

            // long press saves the image to the gallery
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position tag is set at the end of instantiateItem; without it the long
                    // press does nothing.
                    Object tag = v.getTag(R.id.imageview_index);
                    if (tag != null) {
                        Integer index = (Integer) tag;
                        // Fetches the raw list entry, not the AvatarHelper.buildImageUrl form used
                        // for display.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrls.get(index)))
                                .setProgressiveRenderingEnabled(true).build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        DataSource<CloseableReference<CloseableImage>> dataSource =
                                imagePipeline.fetchDecodedImage(request, ImagePagerActivity.this);
                        // With CallerThreadExecutor the callback runs on the thread that delivers
                        // the result, so insertImage runs there and the UI work is moved to the
                        // main thread through observeOn.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                if (bitmap == null) {
                                    return;
                                }
                                try {
                                    // insertImage returns the new entry's URI as a string; an
                                    // empty result skips the scan and the toast.
                                    String val = MediaStore.Images.Media.insertImage(ImagePagerActivity.this.getContentResolver(), bitmap, "游品位图片", "游品位图片");
                                    if (!CollectionUtils.isEmpty(val)) {
                                        Observable.just(val).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Action1<String>() {
                                                    @Override
                                                    public void call(String s) {
                                                        saveToGallery(s);
                                                    }

                                                    public void saveToGallery(String imageUrl) {
                                                        // Resolves the inserted URI to a file path so the
                                                        // media scanner can index it and the toast can show
                                                        // it.
                                                        String filepath = AvatarHelper.getFilePath(Uri.parse(imageUrl));
                                                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(filepath)));
                                                        ImagePagerActivity.this.sendBroadcast(intent);
                                                        Toast.makeText(ImagePagerActivity.this, "保存图片成功 " + filepath, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    Logger2.error("save image exception:" + e.toString());
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {

                            }
                        }, CallerThreadExecutor.getInstance());
                    }
                    // Returns false so the long click is not consumed.
                    return false;
                }
            });

            // Stores the page position for the long-press handler to find its URL.
            photoView.setTag(R.id.imageview_index, position);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only when it is the exact layout returned by instantiateItem.
            return view.equals(object);
        }

        /**
         * No adapter state is saved or restored; pages are rebuilt from imageUrls.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
