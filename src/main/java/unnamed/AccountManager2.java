/*
 * Sets up the login SDK with keys read through native code, then fetches the "account" feature
 * configuration on the IO scheduler and keeps the parsed result for later lookups. Account-state
 * listeners live in a synchronized map. The dispatch methods copy the listeners out under the lock
 * and call them afterwards on the caller's thread. registerDevice builds an identifier request and
 * returns the register call, with token and error side effects attached. Until a config fetch
 * succeeds, getFeature returns null and getFindPasswordUrl returns its fallback.
 */
package unnamed;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.RequestHeaderToken;
import com.netease.gamecenter.data.Feature;
import com.netease.gamecenter.util.JniUtils;
import com.netease.loginapi.URSdk;
import com.netease.ypw.android.business.data.dto.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 管理账号的类，功能：
 * 1，注册设备，后台同步feature配置
 * 2，管理账号状态监听器并分发状态
 */
public class AccountManager2 {

    /**
     * 账号状态监听器
     */
    public static interface AccountListener {
        /**
         * 状态发生错误
         *
         * @param code 错误码
         */
        public abstract void onFailure(int code);

        /**
         * 状态成功
         */
        public abstract void onSuccess();

        /**
         * 状态变化
         */
        public abstract void onChanged();
    }

    /**
     * 简单的状态监听器
     */
    public static class SimpleAccountListener implements AccountListener {

        @Override
        public void onFailure(int code) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onChanged() {
        }
    }

    private static AccountManager2 instance = null;
    /**
     * Used as a set: each listener maps to itself, and only the keys are ever read.
     */
    private final Map<AccountListener, Object> listeners = new HashMap<AccountListener, Object>();

    private AccountManager2() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so listeners
     * and feature state are shared process-wide.
     */
    public static AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    /**
     * Parsed "account" config; null until the first successful fetch, and left unchanged if a
     * later response fails to parse.
     */
    private Feature feature;
    /**
     * Compared only against 1 and never reset, so at most one automatic config retry happens for
     * the life of this object, even across later init calls.
     */
    private int retryCount = 0;
    public void init() {
        LogManager.logDebug("AccountManager:init");
        String ursRsaPubKey = JniUtils.getURSServerPubKey(AppContext.getInstance());
        String ursClientPriKey = JniUtils.getURSClientPriKey(AppContext.getInstance());
        // The SDK API is created before the config request, so a retry through init creates it
        // again as well.
        URSdk.createAPI(AppContext.getInstance(), "YOUR_URS_PRODUCT_ID", ursRsaPubKey, ursClientPriKey);

        // No observeOn is applied, so both callbacks run on the IO side and feature is written off
        // the main thread.
        ApiService.getInstance().api.getFeatureConfig("account")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        parseConfig(s);
                    }
                    private void parseConfig(String s) {
                        try {
                            JsonNode node = ApiService.getInstance().mapper.readTree(s);
                            // Reads into a tree, then binds the tree to Feature; if either step
                            // throws IOException, the previous feature value stays in place.
                            feature = ApiService.getInstance().mapper.treeToValue(node, Feature.class);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // Maybe the JSON was invalid!
                        }
                    }
                },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t1) {
                        onConfigError(t1);
                    }
                    private void onConfigError(Throwable t1){
                        LogManager.logInfo("getFeatureConfig error:"+t1.toString());
                        // Example: the first failure sees 0, sets it to 1 and calls init again; a
                        // second failure sees 1 and only logs.
                        if (retryCount < 1){
                            retryCount += 1;
                            AccountManager2.this.init();
                        }
                    }
                }
                );
    }
    public Feature getFeature() {
        return feature;
    }

    /**
     * Returns the urs_find_pswd property when the config has a non-empty value for it; otherwise,
     * when feature is null or the key is absent or empty, it returns the fixed address.
     */
    public String getFindPasswordUrl(){
        if (feature != null) {
            String url = (String) feature.getAdditionalProperty("urs_find_pswd");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "http://account.example/resetpwd/index.do";
    }

    /**
     * 添加账号状态监听器
     *
     * @param listener 监听器
     */
    public void addListener(AccountListener listener) {
        synchronized (listeners) {
            // Duplicate adds are ignored; identity is decided by the listener's equals and
            // hashCode.
            if (!listeners.containsKey(listener)) {
                listeners.put(listener, listener);
            }
        }
    }

    /**
     * 移除账号状态监听器
     *
     * @param listener 监听器
     */
    public void removeListener(AccountListener listener) {
        synchronized (listeners) {
            if (listeners.containsKey(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 分发状态
     *
     * @param res         状态是否成功
     * @param errorString 错误码
     */
    public void dispatchState(boolean res, int errorString) {
        List<AccountListener> temp = new ArrayList<AccountListener>();
        // Copies the listeners under the lock and calls them after releasing it, so a callback can
        // add or remove listeners without disturbing this iteration.
        synchronized (listeners) {
            Iterator<Map.Entry<AccountListener, Object>> i = listeners.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<AccountListener, Object> e = i.next();
                // A null listener passed to addListener is stored as a null key and is skipped
                // here.
                if (e != null && e.getKey() != null) {
                    temp.add(e.getKey());
                }
            }
        }

        Iterator<AccountListener> j = temp.iterator();
        while (j.hasNext()) {
            AccountListener l = j.next();
            // Each listener gets exactly one call: onSuccess when res is true, otherwise onFailure
            // with the int passed as errorString.
            if (res) {
                l.onSuccess();
            } else {
                l.onFailure(errorString);
            }
        }
    }

    /**
     * 分发刷新通知
     */
    public void dispatchRefresh() {
        List<AccountListener> temp = new ArrayList<AccountListener>();
        // Same snapshot-then-call pattern as dispatchState, but every listener receives onChanged.
        synchronized (listeners) {
            Iterator<Map.Entry<AccountListener, Object>> i = listeners.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<AccountListener, Object> e = i.next();
                if (e != null && e.getKey() != null) {
                    temp.add(e.getKey());
                }
            }
        }

        Iterator<AccountListener> j = temp.iterator();
        while (j.hasNext()) {
            AccountListener l = j.next();
            l.onChanged();
        }
    }


    /**
     * The request of hardware and telephony identifiers plus the channel name is built at call
     * time; the side effects below run on whatever emissions and errors the caller's subscription
     * sees.
     */
    public Observable<RequestHeaderToken> registerDevice() {

        Request request = new Request();
        request.addProperties("Model", DeviceUtils2.getModel());
        request.addProperties("Device", DeviceUtils2.getDevice());
        request.addProperties("Fingerprint",DeviceUtils2.getFingerprint());
        request.addProperties("Android_id", DeviceInfo.getAndroidId());
        request.addProperties("ID", DeviceUtils2.getBuildId());
        request.addProperties("Manufacturer", DeviceUtils2.getManufacturer());
        request.addProperties("Hardware", DeviceUtils2.getHardware());
        request.addProperties("Board", DeviceUtils2.getBoard());
        request.addProperties("Product", DeviceUtils2.getProduct());
        request.addProperties("Serial",DeviceUtils2.getSerial());
        request.addProperties("IMEI",DeviceInfo.getImei());
        request.addProperties("IMSI",DeviceInfo.getImsi());
        request.addProperties("flavor", AppContext.getInstance().getChannelName());

        return ApiService.getInstance().api.register(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(new Action1<RequestHeaderToken>() {
                    @Override
                    public void call(RequestHeaderToken t) {
                        onTokenReceived(t);
                    }
                    private void onTokenReceived(RequestHeaderToken t){
                        // Each emitted token is copied through AccountManager.copyDeviceToken
                        // before it reaches the subscriber.
                        AccountManager.copyDeviceToken(t);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t1) {
                        onRegisterError(t1);
                    }
                    private void onRegisterError(Throwable t){
                        // Pushes the current time into refreshSubject; doOnError does not consume
                        // the error, so the subscriber still receives it.
                        ApiService.getInstance().refreshSubject.onNext(System.currentTimeMillis());
                    }
                });
    }


}
