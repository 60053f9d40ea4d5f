/*
 * Fans activity lifecycle events out to registered listeners, and is itself a listener, so it can
 * be handed wherever a single listener is expected. Callers register listeners with addListener,
 * and then each onActivity call passes its arguments on unchanged to every listener, in the order
 * the listeners were added. getInstance lazily creates one shared dispatcher, but the public
 * constructor still allows separate dispatchers, each with its own list.
 */
package unnamed;

import android.os.Bundle;

import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟对activity生命周期的监听
 */
public class ActivityLifecycleDispatcher implements ActivityLifecycleListener {

    private List<ActivityLifecycleListener> listeners;

    private static ActivityLifecycleDispatcher instance;

    /**
     * Creates the shared dispatcher on the first call and returns that same object on every later
     * call.
     */
    public static ActivityLifecycleDispatcher getInstance(){

        if(instance == null){
            instance = new ActivityLifecycleDispatcher();
        }

        return instance;
    }

    public ActivityLifecycleDispatcher(){
        listeners = new ArrayList<>();
    }

    public void addListener(ActivityLifecycleListener listener){
        // Duplicates are not filtered, so adding a listener twice makes it receive every event
        // twice; there is no way to remove a listener.
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(BaseActivity activity, Bundle savedInstanceState) {
        // If one listener throws an exception, the listeners after it are not called for that
        // event.
        for(ActivityLifecycleListener listener : listeners){
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(BaseActivity activity) {

        for(ActivityLifecycleListener listener : listeners){
            listener.onActivityStarted(activity);
        }

    }

    @Override
    public void onActivityResumed(BaseActivity activity) {

        for(ActivityLifecycleListener listener : listeners){
            listener.onActivityResumed(activity);
        }

    }

    @Override
    public void onActivityPaused(BaseActivity activity) {

        for(ActivityLifecycleListener listener : listeners){
            listener.onActivityPaused(activity);
        }

    }

    @Override
    public void onActivityDestroyed(BaseActivity activity) {

        for(ActivityLifecycleListener listener : listeners){
            listener.onActivityDestroyed(activity);
        }

    }
}
