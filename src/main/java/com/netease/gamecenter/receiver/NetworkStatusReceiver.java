/*
 * Turns each connectivity broadcast into an RxBus event: "we" when a network is available and it
 * is Wi-Fi, "wd" when it is not Wi-Fi or no network is available. Each branch wraps the string in
 * a one-item Observable observed on the main thread, so RxBus subscribers receive it there, and
 * any error is logged through LogManager.
 */
package com.netease.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hwangjr.rxbus.RxBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.LogManager;
import unnamed.NetworkUtils2;

public class NetworkStatusReceiver extends BroadcastReceiver {

    public NetworkStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read from NetworkUtils2 on every broadcast; the intent's own extras are not
        // used.
        if (NetworkUtils2.isNetworkAvailable()) {
            if (NetworkUtils2.isWifi()) {
                // Posts "we" under the tag "we"; the Observable only moves the post onto the
                // main-thread scheduler.
                Observable.just("we")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                post(s);
                            }

                            public void post(String s) {
                                RxBus.get().post(s, "we");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logError(throwable);
                            }

                            // RxJava routes an exception thrown while posting to this error
                            // action, which logs its text instead of letting it reach the
                            // receiver.
                            public void logError(Throwable throwable) {
                                LogManager.logInfo(throwable.toString());
                            }
                        });
            } else {
                // A connection that is not Wi-Fi posts the same "wd" event as having no network.
                Observable.just("wd")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                post(s);
                            }

                            public void post(String s) {
                                RxBus.get().post(s, "wd");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logError(throwable);
                            }

                            public void logError(Throwable throwable) {
                                LogManager.logInfo(throwable.toString());
                            }
                        });
            }
        } else {
            // With no network the event is "wd", the same as a non-Wi-Fi connection, so
            // subscribers cannot tell the two apart.
            Observable.just("wd")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            post(s);
                        }

                        public void post(String s) {
                            RxBus.get().post(s, "wd");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            logError(throwable);
                        }

                        public void logError(Throwable throwable) {
                            LogManager.logInfo(throwable.toString());
                        }
                    });
        }


    }
}
