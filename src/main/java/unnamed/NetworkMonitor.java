/*
 * Registers this object on the RxBus and adds a connectivity broadcast receiver. When the device
 * is on Wi-Fi at start, it posts a "we" event after five seconds on the main thread. The bus
 * delivers that event to onWifiEnable, which runs NetworkCheckTask and opens a web page in a new
 * task when the check reports true. Each startMonitoring call registers on the bus again and adds
 * another receiver that this class keeps no reference to.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.receiver.NetworkStatusReceiver;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NetworkMonitor {
    private static NetworkMonitor instance = null;

    public static NetworkMonitor getInstance(){
        if (instance == null){
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void startMonitoring(final Context context){
        RxBus.get().register(this);
        registerReceiver(context);

        // Wi-Fi is checked only here at start; on other networks no event is posted, and this
        // method does not react to later connectivity changes.
        if (NetworkUtils2.isWifi()){
            Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onTimerFired(aLong);
                        }
                        private void onTimerFired(Long aLong){
                            // Only the tag matters to the subscriber; the posted Object carries
                            // nothing.
                            RxBus.get().post("we", new Object());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogManager.logInfo(throwable.toString());
                        }
                    });
        }
    }

    public void registerReceiver(final Context context){
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Receives the "we" tag posted in startMonitoring; the event object is ignored.
     */
    @Subscribe(tags = { @Tag("we") })
    public void onWifiEnable(Object event) {
        NetworkCheckTask.start(new NetworkCheckTask.Callback() {
            @Override
            public void onResult(boolean result) {
                // Only a true result opens the page; FLAG_ACTIVITY_NEW_TASK is needed because the
                // activity is started from the application context rather than an Activity.
                if (result){
                    Uri uri = Uri.parse("https://portal.example");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getInstance().startActivity(it);
                }
            }
        });

    }

}
