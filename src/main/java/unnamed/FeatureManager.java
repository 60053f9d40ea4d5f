/*
 * Fetches the "function_switch" feature configuration when init is called and answers per-feature
 * property lookups from it. init subscribes to the API call on the io scheduler. A response string
 * is parsed with the API service's Jackson mapper into a FeatureList that replaces the held one.
 * An RxBus event tagged "scl" is then posted on the main thread so listeners can re-read
 * properties. A failed request is only logged and posts no event.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonNode;
import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Feature;
import com.netease.gamecenter.data.FeatureList;

import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeatureManager {

    private static FeatureManager instance = null;

    /**
     * Starts as an empty list, so getFeatureProperty can be called before init's response arrives.
     */
    private FeatureList featureList = new FeatureList();

    /**
     * Set to true only after a response parses into a FeatureList.
     */
    private boolean loaded = false;

    public static FeatureManager getInstance() {
        if(instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    protected FeatureManager() {

    }

    public void init() {
        LogManager.logDebug("FeatureManager:init");
        ApiService.getInstance().api.getFeatureConfig("function_switch")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onFeatureConfig(s);
                    }

                    public void onFeatureConfig(String s) {
                        try {
                            JsonNode tree = ApiService.getInstance().mapper.readTree(s);
                            featureList = ApiService.getInstance().mapper.treeToValue(tree, FeatureList.class);
                            loaded = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Posted after the try even when parsing threw, so listeners are notified
                        // on every successful response and then read the previous list.
                        postFeatureUpdate();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onFeatureConfigError(throwable);
                    }

                    public void onFeatureConfigError(Throwable e) {
                        LogManager.logInfo("getFeatureConfig error:" + e.toString());
                    }
                });
    }

    private void postFeatureUpdate() {
        // Wrapping the post in a one-item Observable moves it from the io thread that delivered
        // the response to the main thread.
        Observable.just("scl")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        postEvent(s);
                    }

                    public void postEvent(String s) {
                        // The tag "scl" identifies the event; the posted Object carries no data.
                        RxBus.get().post(s, new Object());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostError(throwable);
                    }

                    public void onPostError(Throwable e) {

                    }
                });
    }

    public Object getFeatureProperty(String featureName, String propertyName) {
        Feature feature = featureList.getFeature(featureName);
        // Returns null both when the feature is absent and when it lacks the property.
        return feature != null ? feature.getAdditionalProperty(propertyName) : null;
    }

}
