/*
 * Connects the presenter to VideoSelectActivity without owning it. The activity is launched from
 * the stored context, found through application lifecycle callbacks, and held only weakly.
 * showItems caches the list so a newly started activity receives it. Preview updates are dropped
 * when no live activity exists. The constructor registers the callbacks, and showEmpty finishes
 * the activity and unregisters them.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.mediaselect.image.ImageSelectActivity;
import com.netease.gamecenter.mediaselect.video.VideoSelectActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.PreviewContract.PreviewPresenter;

public class VideoSelectView implements PreviewContract.PreviewView {
    WeakReference<VideoSelectActivity> activityRef;
    /**
     * Weak references keep this object from holding the context or activity alive.
     */
    WeakReference<Context> contextRef;

    PreviewPresenter presenter;
    private List<MediaInfo> pendingVideos;

    @Override
    public void setPresenter(Presenter presenter) {
        setPresenter2((PreviewPresenter) presenter);
    }

    public VideoSelectView(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        // Registration lasts until showEmpty, which is the only place the callbacks are
        // unregistered.
        AppContext2.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setPresenter2(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List<MediaInfo> videos) {
        // Cached before the branch, so onActivityStarted can deliver the latest list to an
        // activity launched here.
        pendingVideos = videos;
        VideoSelectActivity activity = activityRef == null ? null : activityRef.get();
        // With no live activity, a new one is started and receives the items in onActivityStarted
        // rather than here. A failed launch is only logged.
        if (activity == null || activity.isDestroyed()) {
            Context context = contextRef == null ? null : contextRef.get();
            if (context != null) {
                try {
                    context.startActivity(new Intent(context, VideoSelectActivity.class));
                } catch (Exception e) {
                    LogManager.logInfo("error:" + e.getLocalizedMessage());
                }
            }
        } else {
            activity.showItems(videos);
        }
    }

    @Override
    public void showPreviewItem(MediaInfo info) {
        VideoSelectActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            activity.showPreviewItem(info);
        }

    }

    @Override
    public void showEmpty() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finishActivity();
        }
        AppContext2.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Runs on every start of a VideoSelectActivity, including a return from the
            // background, so the presenter and cached list are sent again each time.
            if (activity instanceof VideoSelectActivity) {
                activityRef = new WeakReference<>((VideoSelectActivity) activity);
                ((VideoSelectActivity) activity).setPresenter(presenter);
                ((VideoSelectActivity) activity).showItems(pendingVideos);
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
            if (activity instanceof VideoSelectActivity) {
                // The reference is cleared only if it points to this exact instance, so destroying
                // an older activity does not drop the reference to a newer one.
                if (activityRef != null && activityRef.get() == activity) {
                    activityRef = null;
                }
            }
        }
    };
}
