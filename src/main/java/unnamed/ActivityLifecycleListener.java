/*
 * Declares callbacks for the created, started, resumed, paused and destroyed stages of an
 * activity; only the creation callback also receives the saved state bundle.
 */
package unnamed;

import android.os.Bundle;

import com.netease.ypw.android.business.activity.BaseActivity;

/**
 * 模拟对activity生命周期的监听
 */
public interface ActivityLifecycleListener {

    void onActivityCreated(BaseActivity activity, Bundle savedInstanceState);

    void onActivityStarted(BaseActivity activity);

    void onActivityResumed(BaseActivity activity);

    void onActivityPaused(BaseActivity activity);

    void onActivityDestroyed(BaseActivity activity);
}
