/*
 * Full-screen, swipeable image viewer. `start` packs the image list and display options into
 * intent extras under short keys. `readIntent` reads them back into fields before the base
 * `onCreate` runs. `ImagePagerAdapter` inflates one page per `ImageItem`: a tap on a page goes
 * back, and a long press opens an action sheet that can save the image to the pictures folder or
 * report it. Save pipelines are collected in `disposables`, and both those and the `CacheCleaner2`
 * attachment are released in `onDestroy`.
 */
package com.netease.ypw.android.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.error.ImagePreviewException;
import com.netease.ypw.android.business.view.ImagePreviewView;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

import unnamed.WidgetRegistry;
import unnamed.ImagePreviewWidget;
import unnamed.CacheCleaner2;
import unnamed.MenuDialogHelper;
import unnamed.MenuItem2;
import unnamed.ImageUtils2;
import unnamed.UriUtils;

public class ImagePagerActivity extends BaseActivity {
    /**
     * Holds the subscription of every save pipeline started from the action sheet; `onDestroy`
     * clears it so pending saves are disposed along with the activity.
     */
    private CompositeDisposable disposables;
    private ArrayList<ImageItem> images;

    private TextView indicatorView;
    private String screenName;

    /**
     * Drives two things: the placeholder drawable of each page and the requested orientation
     * (sensor portrait when true, sensor landscape when false).
     */
    private boolean useAltPlaceholder;
    private boolean saveEnabled;
    private boolean reportEnabled;
    /**
     * -1 is the default when no `ReportOptions` were passed to `start`.
     */
    private int reportTargetId;
    private int startIndex;

    public ImagePagerActivity() {

        useAltPlaceholder = false;
        saveEnabled = false;
        reportEnabled = false;
        reportTargetId = -1;
        startIndex = 0;
        disposables = new CompositeDisposable();
    }

    public static ReportOptions createReportOptions(boolean reportEnabled, int reportTargetId) {
        ReportOptions options = new ReportOptions();
        options.reportEnabled = reportEnabled;
        options.reportTargetId = reportTargetId;
        return options;
    }

    public static ImageItem createImageItem(String url) {
        return new ImageItem(url);
    }

    /**
     * Width and height are only carried through the parcel; without this overload both stay -1.
     */
    public static ImageItem createImageItem(String url, int width, int height) {
        ImageItem item = new ImageItem(url);
        item.width = width;
        item.height = height;
        return item;
    }

    /**
     * The extra keys here must match those read in `readIntent`. A null `options` writes no report
     * extras, so reporting stays off and the target id reads back as -1.
     */
    public static void start(Activity activity, String name, int startIndex, ArrayList<ImageItem> images, boolean useAltPlaceholder, boolean saveEnabled, ReportOptions options) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("v", useAltPlaceholder);
        intent.putExtra("s", saveEnabled);
        intent.putExtra("s", saveEnabled);
        intent.putExtra("i", startIndex);
        intent.putParcelableArrayListExtra("l", images);
        if (options != null) {
            intent.putExtra("r", options.reportEnabled);
            intent.putExtra("u", options.reportTargetId);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The defaults passed to each getter mirror the constructor's initial values, so a missing
     * extra leaves the field as constructed.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            reportEnabled = intent.getBooleanExtra("r", false);
            reportTargetId = intent.getIntExtra("u", -1);
            startIndex = intent.getIntExtra("i", 0);
            saveEnabled = intent.getBooleanExtra("s", false);
            images = intent.getParcelableArrayListExtra("l");
            useAltPlaceholder = intent.getBooleanExtra("v", false);
            screenName = getIntent().getStringExtra("name");
        }
    }

    /**
     * Ignores `trans` and always applies the fade pair, matching the animation used when the
     * activity is started.
     */
    @Override
    protected void overrideTransition(boolean trans) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields must be populated before the base class sets up the activity and before the
        // layout and adapter below read them.
        readIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // On API 23 and above, content is laid out behind the status bar and the status bar is
        // painted black.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        indicatorView = (TextView) findViewById(R.id.indicator);
        // The page counter is only shown for two or more images; `setPrimaryItem` likewise writes
        // its text only in that case.
        if (images.size() > 1) {
            indicatorView.setVisibility(View.VISIBLE);
        }

        // Reporting is switched off when the registered widget's index equals the target id. For
        // example, index 5 with target 5 gives false, while index 5 with target 7 leaves reporting
        // on.
        if (reportEnabled) {
            ImagePreviewWidget widget = (ImagePreviewWidget) WidgetRegistry.getInstance().register(new ImagePreviewWidget());
            reportEnabled = widget.index != reportTargetId;
        }

        pager.setAdapter(new ImagePagerAdapter());
        // The adapter is set first so the pager knows the count. `ViewPager` clamps an
        // out-of-range `startIndex` to the first or last page.
        pager.setCurrentItem(startIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (useAltPlaceholder)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Paired with `detach` in `onDestroy`.
        CacheCleaner2.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        CacheCleaner2.getInstance().detach();
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Does nothing for a null or empty url, or when both save and report are off. The save item is
     * added only for HTTP urls, and the dialog opens only if at least one item was added.
     */
    private void showActionSheet(final String url) {
        if (!TextUtils.isEmpty(url) && (saveEnabled || reportEnabled)) {
            MenuDialogHelper.MenuDialogParams params = new MenuDialogHelper.MenuDialogParams();
            params.cancelable = true;
            params.items = new ArrayList<>();
            if (saveEnabled && UriUtils.isHttpUrl(url)) {
                params.items.add(MenuItem2.create("保存图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the cached copy of the image on the io scheduler, copies it
                        // into the pictures folder, waits 200 ms, then delivers on the main
                        // thread. Success, empty and error each end in a different toast.
                        CacheCleaner2.getInstance().getCachedImageUri(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new Function<Uri, MaybeSource<File>>() {
                            @Override
                            public MaybeSource<File> apply(Uri uri) throws Exception {
                                return ImageUtils2.copyToPictures(getApplicationContext(), uri);
                            }
                        }).delay(200, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new MaybeObserver<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registered so `onDestroy` can dispose the pipeline if the
                                // activity goes away mid-save.
                                disposables.add(d);
                            }

                            @Override
                            public void onSuccess(File file) {
                                saveImageFile(file);
                            }

                            @Override
                            public void onError(Throwable tr) {
                                // An `ImagePreviewException` supplies its own message text; any
                                // other error gets the generic failure text.
                                if (tr instanceof ImagePreviewException) Toast.makeText(ImagePagerActivity.this, ((ImagePreviewException) tr).getErrorMsg(), Toast.LENGTH_SHORT).show();
                                else Toast.makeText(ImagePagerActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {
                                // Reached when the `Maybe` finishes without a file, for example
                                // when no cached image exists for the url; the toast tells the
                                // user the image has not been downloaded yet.
                                Toast.makeText(ImagePagerActivity.this, "图片尚未下载", Toast.LENGTH_SHORT).show();
                            }

                            // Acts only on a file that exists. The media-scanner broadcast lets
                            // the copied file show up in the gallery before the success toast with
                            // its path.
                            public void saveImageFile(File f) {
                                if (f != null && f.exists()) {
                                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
                                    sendBroadcast(scannerIntent);
                                    Toast.makeText(ImagePagerActivity.this, "保存图片成功 " + f.getPath(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }));
            }
            if (reportEnabled) {
                params.items.add(MenuItem2.create("举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the album target and this image url through the widget's `image`
                        // service on an RxJava 1 chain, separate from the RxJava 2 save chain. The
                        // response or error is turned into a toast on the main thread.
                        ImagePreviewWidget widget = (ImagePreviewWidget) WidgetRegistry.getInstance().register(new ImagePreviewWidget());
                        widget.image.report(RequestReportInfo.createAlbum(reportTargetId, url)).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                                onReportSuccess(response);
                            }

                            private void onReportSuccess(Response response) {
                                Toast.makeText(ImagePagerActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onReportError(throwable);
                            }

                            private void onReportError(Throwable throwable) {
                                Toast.makeText(ImagePagerActivity.this, "举报失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }));
            }
            if (!params.items.isEmpty()) MenuDialogHelper.showMenuDialog(params, this);
        }
    }

    /**
     * The defaults (off, -1) match what `readIntent` falls back to when no report extras exist.
     */
    public static class ReportOptions {
        public boolean reportEnabled;
        public int reportTargetId;

        public ReportOptions() {

            reportEnabled = false;
            reportTargetId = -1;
        }
    }

    /**
     * Reads the activity's `images` list directly, with one page per item; it does not hold a copy
     * of the list.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Positions are shown 1-based. For example, position 2 of 5 images renders "3 / 5".
            if (getCount() > 1)
                indicatorView.setText(String.format(Locale.CHINA, "%d / %d", position + 1, getCount()));
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching, then added explicitly below. The returned layout is the
            // page key that `isViewFromObject` and `destroyItem` compare against.
            View imageLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_item_pager_image, view, false);
            ImagePreviewView imageView = (ImagePreviewView) imageLayout.findViewById(R.id.image);
            if (useAltPlaceholder)
                imageView.setPlaceholderImage(R.drawable.picture_miss_02);
            else
                imageView.setPlaceholderImage(R.drawable.picture_miss_01);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The index tag is set further down, before any long press can happen. Without
                    // a tag the url stays null, which `showActionSheet` ignores.
                    Integer index = (Integer) v.getTag(R.id.imageview_index);
                    String url = null;
                    if (index != null) url = images.get(index).url;
                    showActionSheet(url);
                    return true;
                }
            });
            imageView.setTag(R.id.imageview_index, position);

            imageView.setImageURL(images.get(position).url);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the layout returned by `instantiateItem`, so removing it detaches the
            // whole page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * The parcel order is url, width, height; `writeToParcel` and the parcel constructor must keep
     * the same order.
     */
    public static class ImageItem implements Parcelable {
        public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel in) {
                return new ImageItem(in);
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };

        public String url;
        public int width;
        public int height;

        public ImageItem(Parcel in) {
            // The -1 defaults are overwritten immediately by the parcel values.
            width = -1;
            height = -1;
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        public ImageItem(String url) {
            // -1 marks an unknown size.
            width = -1;
            height = -1;
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }
}
