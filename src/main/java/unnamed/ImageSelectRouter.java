/*
 * Acts as the presenter's view by forwarding calls to whichever picker list activity and preview
 * activity are alive, held only through weak references. An application-wide lifecycle callback,
 * registered in the constructor and unregistered in release, attaches each of these activities
 * when it starts and detaches it when it is destroyed. Attaching binds the presenter and replays
 * the stored folder or preview list. For that reason, showBucket and openPreview save their
 * arguments first and then launch the screen, which picks them up when it starts.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.mediaselect.image.ImageSelectActivity;
import com.netease.gamecenter.mediaselect.image.ImageSelectPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ViewRouter
 */
public class ImageSelectRouter implements ImageSelectContract.ImageSelectView {

    /**
     * Weak references let destroyed activities and the launch context be collected while this
     * router outlives them.
     */
    WeakReference<ImageSelectActivity> activityRef;
    WeakReference<ImageSelectPreviewActivity> previewActivityRef;
    WeakReference<Context> contextRef;

    ImageSelectContract.ImageSelectPresenter presenter;

    MediaFolder currentBucket;
    List<MediaInfo> selectedItems;
    int selectedCount;

    public ImageSelectRouter(Context context) {
        if(context != null) {
            contextRef = new WeakReference<>(context);
        }

        AppContext2.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        // The argument must be an ImageSelectPresenter, or the cast throws ClassCastException.
        attachPresenter((ImageSelectContract.ImageSelectPresenter) presenter);
    }

    public void showBucket(MediaFolder bucket) {
        this.currentBucket = bucket;

        ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
        // With no live list activity, the screen is launched from the stored context, and the
        // bucket saved above is shown once the new activity starts and attaches. If the context is
        // gone nothing happens, and any exception from starting is only logged.
        if (activity == null || activity.isDestroyed()) {
            Context context = contextRef == null ? null : contextRef.get();
            if (context != null) {
                try {
                    context.startActivity(new Intent(context, ImageSelectActivity.class));
                } catch (Exception e) {
                    Logger2.logInfo("error:" + e.getLocalizedMessage());
                }
            }
        } else {
            activity.showBucket(bucket);
        }
    }

    public void updateItem(MediaInfo item) {
        ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
        // Each live screen gets the change, and a destroyed or cleared one is skipped, so calls
        // made while no screen is up are lost.
        if(activity != null && !activity.isDestroyed()) {
            activity.onMediaSelectChanged(item);
        }

        ImageSelectPreviewActivity previewActivity = previewActivityRef == null ? null : previewActivityRef.get();
        if(previewActivity != null && !previewActivity.isDestroyed()) {
            previewActivity.onMediaSelectChanged(item);
        }
    }

    public void updateSelected(List<MediaInfo> items, int maxSize) {
        ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
        if(activity != null && !activity.isDestroyed()) {
            activity.updateSelection(items, maxSize);
        }

        ImageSelectPreviewActivity previewActivity = previewActivityRef == null ? null : previewActivityRef.get();
        if(previewActivity != null && !previewActivity.isDestroyed()) {
            previewActivity.updateSelection(items, maxSize);
        }
    }

    public void showBuckets(boolean v, List<MediaFolder> buckets) {
        ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
        if(activity != null && !activity.isDestroyed()) {
            activity.showBuckets(v, buckets);
        }
    }

    public void release() {
        // Both screens are asked to go back before the callback is unregistered; after release,
        // this router no longer attaches or detaches activities.
        if(activityRef != null && activityRef.get() != null) {
            activityRef.get().goBack();
        }

        if(previewActivityRef != null && previewActivityRef.get() != null) {
            previewActivityRef.get().goBack();
        }

        AppContext2.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void openPreview(List<MediaInfo> selectedItems, int maxSize) {
        // The selection and limit are saved before launching, because the preview receives them in
        // attachPreviewActivity rather than through the intent. Without a list activity to launch
        // from, nothing opens.
        this.selectedItems = selectedItems;
        this.selectedCount = maxSize;

        ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
        if(activity != null) {
            activity.startActivity(new Intent(activity, ImageSelectPreviewActivity.class));
        }
    }

    public void showMessage(String msg) {
        ImageSelectPreviewActivity previewActivity = previewActivityRef == null ? null : previewActivityRef.get();
        // The preview takes the message while it is alive and not finishing. Otherwise the list
        // activity shows it if it is in that state, and if neither is, the message is dropped.
        if(previewActivity == null || previewActivity.isDestroyed() || previewActivity.isFinishing()) {
            // show message on list activity
            ImageSelectActivity activity = activityRef == null ? null : activityRef.get();
            if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.showToast(msg);
            }
        } else {
            previewActivity.showToast(msg);
        }
    }

    public void attachPresenter(ImageSelectContract.ImageSelectPresenter presenter) {
        this.presenter = presenter;
    }

    public void attachActivity(ImageSelectActivity activity) {
        // A null activity clears the reference. Since this runs on every start, returning to the
        // list rebinds the presenter and redraws the stored folder.
        if(activity == null) {
            activityRef = null;
            return;
        }

        activityRef = new WeakReference<>(activity);
        activity.bindPresenter(presenter);
        activity.showBucket(currentBucket);
    }

    public void detachActivity(ImageSelectActivity activity) {
        // The reference is cleared only if it still points at this activity, so a late destroy of
        // an older instance cannot drop a newer one that started in its place.
        if(activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    public void attachPreviewActivity(ImageSelectPreviewActivity activity) {
        if(activity == null) {
            return;
        }

        previewActivityRef = new WeakReference<>(activity);
        activity.bindPresenter(presenter);
        // Passes the preview the list and limit saved by openPreview; before any openPreview call,
        // these are null and zero.
        activity.setMediaList(selectedItems, selectedCount);
    }

    public void detachPreviewActivity(ImageSelectPreviewActivity activity) {
        if(previewActivityRef != null && previewActivityRef.get() == activity) {
            previewActivityRef = null;
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if(activity instanceof ImageSelectActivity) {
                attachActivity((ImageSelectActivity) activity);
            }
            if(activity instanceof ImageSelectPreviewActivity) {
                attachPreviewActivity((ImageSelectPreviewActivity) activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Detaching on destroy keeps the references from pointing at finished screens; the
            // checks in the detach methods clear only matching references.
            if(activity instanceof ImageSelectActivity) {
                detachActivity((ImageSelectActivity) activity);
            }
            if(activity instanceof ImageSelectPreviewActivity) {
                detachPreviewActivity((ImageSelectPreviewActivity) activity);
            }
        }
    };

}
