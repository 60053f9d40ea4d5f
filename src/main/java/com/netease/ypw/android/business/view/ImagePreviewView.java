/*
 * Displays one image, given by URL, in a zoomable Fresco-based PhotoDraweeView, with a
 * SubsamplingScaleImageView in the same layout as a second display path. setImageURL asks
 * CacheCleaner2 to turn the URL into a Uri on an io thread. Back on the main thread it reads the
 * bitmap bounds and mime type and picks one of the two views. The fields imageUrl and disposables
 * are shared: changing the URL or detaching disposes pending loads and releases the old URL
 * through CacheCleaner2. Click, long-click and tag calls are forwarded to both child views, so
 * whichever one is visible behaves the same.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.R;
import com.netease.ypw.android.business.error.ImagePreviewException;
import com.netease.ypw.android.photodraweeview.PhotoDraweeView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import unnamed.CacheCleaner2;
import unnamed.ImageUtils2;
import unnamed.ViewTapListener;

/**
 * A preview view contains Fresco image view and {@link SubsamplingScaleImageView}.
 * */
public class ImagePreviewView extends FrameLayout {

    private PhotoDraweeView frescoView;
    private SubsamplingScaleImageView scaleView;
    /**
     * URL currently requested; setImageURL compares it to the new one to decide whether to release
     * it, and onDetachedFromWindow releases it.
     */
    private String imageUrl;
    /**
     * Holds the subscription for each URL resolution; clearing it disposes them, so a result for a
     * previous URL is not delivered to this view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    
    public ImagePreviewView(Context context) {
        super(context);
        initView(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /**
     * Inflates the layout into this frame and keeps both children. The scale view starts
     * INVISIBLE, so the Fresco view is what shows until showScaleImage makes the scale view
     * visible.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.image_preview_view, this);
        
        frescoView = (PhotoDraweeView) findViewById(R.id.fresco_view);
        scaleView = (SubsamplingScaleImageView) findViewById(R.id.scale_view);
        scaleView.setVisibility(INVISIBLE);
        
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
        // A view that is reattached later does not reload by itself; setImageURL must be called
        // again.
        CacheCleaner2.getInstance().release(imageUrl);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        if (l != null){
            frescoView.setOnViewTapListener(new ViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    l.onClick(view);
                }
            });

            scaleView.setOnClickListener(l);
        }
        else{
            frescoView.setOnViewTapListener(null);
            scaleView.setOnClickListener(null);
        }
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        if (l != null){
            frescoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return l.onLongClick(v);
                }
            });

            scaleView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return l.onLongClick(v);
                }
            });
        }
        else{
            frescoView.setOnLongClickListener(null);
            scaleView.setOnLongClickListener(null);
        }
    }
    
    /**
     * With the same URL again nothing is released, but a second load still starts and its
     * disposable joins the first one. With null or empty, a differing previous URL is released,
     * nothing loads, and the image already on screen stays.
     */
    public void setImageURL(String imageUrl){
        
        if (this.imageUrl != null && !this.imageUrl.equals(imageUrl)){
            disposables.clear();
            CacheCleaner2.getInstance().release(this.imageUrl);
        }
        
        this.imageUrl = imageUrl;

        if (!TextUtils.isEmpty(this.imageUrl)){
            // subscribeOn io resolves the Uri off the UI thread; observeOn mainThread is needed
            // because handleUri touches views; unsubscribeOn io moves disposal off the main thread
            // too.
            CacheCleaner2.getInstance().loadUri(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Uri>() {
                        
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(Uri value) {
                            handleUri(value);
                        }

                        // GIFs always go to the Fresco view, whose controller auto-plays
                        // animations. Otherwise the decoded width and height decide between the
                        // two views.
                        public void handleUri(Uri uri) {
                            BitmapFactory.Options options = ImageUtils2.getBitmapOptions(getContext(), uri);
                            
                            if (!"image/gif".equals(options.outMimeType) && canUseScaleView(options.outWidth, options.outHeight)){
                                showScaleImage(uri, options.outWidth, options.outHeight);
                            }
                            else{
                                showFrescoImage(uri);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ImagePreviewException){
                                Toast.makeText(getContext(), ((ImagePreviewException) e).getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * The placeholder is shown by the Fresco hierarchy while its controller is still loading.
     */
    public void setPlaceholderImage(int res){
        frescoView.getHierarchy().setPlaceholderImage(res);

        // This listener is installed only here. The Fresco view is hidden from onImageLoaded alone, so
        // without a call to setPlaceholderImage it stays visible under the scale view.
        scaleView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                frescoView.setVisibility(INVISIBLE);
            }

            @Override
            public void onPreviewReleased() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        frescoView.setTag(tag);
        scaleView.setTag(tag);
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        frescoView.setTag(key, tag);
        scaleView.setTag(key, tag);
    }

    private boolean canUseScaleView(int w, int h){
        int maxW = scaleView.getWidth();
        int maxH = scaleView.getHeight();

        //the scale view is not used for now, images always go to the Fresco view
        return false;
    }
    
    private void showScaleImage(Uri uri, int w, int h){
        scaleView.setVisibility(VISIBLE);
        
        if (uri.getScheme().equals("asset")){
            scaleView.setImage(ImageSource.asset(uri.getPath().substring(1)));
        }
        else{
            scaleView.setImage(ImageSource.uri(uri));
        }

        scaleView.setMinimumScaleType(5);
        scaleView.setDoubleTapZoomStyle(1);
    }
    
    /**
     * Compares the image aspect ratio with the scale view's own. Example on 1080x1920: a 2000x1000
     * image has 2.0 >= 0.5625, which gives 1.0. A 500x2000 image has 0.25 < 0.5625, so its
     * height-fitted width is (int)(1920/2000*500) = 480 and the scale is 1080/480 = 2.25, which
     * fills the width.
     */
    private float computeBaseScale(int w, int h){
        int maxW = scaleView.getWidth();
        int maxH = scaleView.getHeight();
        
        if (w*1.0f/h >= maxW*1.0f/maxH){//宽图
            return 1.0f;
        }
        else{//长图 scale fit width
            return maxW*1.0f/(int) (maxH*1.0f/h*w);
        }
    }
    
    /**
     * Brings the Fresco view forward and hides the scale view. Passing the current controller as
     * the old one lets the drawee reuse it instead of building from scratch.
     */
    private void showFrescoImage(Uri uri){
        frescoView.setVisibility(VISIBLE);
        scaleView.setVisibility(INVISIBLE);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .setImageRequest(request)
                .setOldController(frescoView.getController());

        AbstractDraweeController controller = controllerBuilder
                .setControllerListener(new BaseControllerListener(){
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        onImageSet(id, (ImageInfo) imageInfo, animatable);
                    }

                    // Runs once the final image is set. It gives the PhotoDraweeView the decoded
                    // pixel size, then its base scale, measured against scaleView's current width
                    // and height, so the result depends on the scale view having been laid out.
                    public void onImageSet(String id, ImageInfo val, Animatable animatable){
                        super.onFinalImageSet(id, val, animatable);
                        
                        if(val!= null && frescoView!=null) {
                            int w = val.getWidth();
                            int h = val.getHeight();

                            frescoView.setImageSize(w, h);
                            
                            float scale = computeBaseScale(w, h);

                            // A scale within 0.0001 of 1, which covers every wide image, sets the
                            // view's base scale to exactly 1. A value set for an earlier image is
                            // therefore reset.
                            if (Math.abs(scale - 1.0f) > 0.0001f){
                                frescoView.setBaseScale(scale);
                            }
                            else{
                                frescoView.setBaseScale(1.0f);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }
                }).build();
        frescoView.setController(controller);
    }
}
