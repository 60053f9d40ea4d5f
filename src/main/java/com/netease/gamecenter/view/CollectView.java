/*
 * A favorite toggle icon for either a forum thread or a game. A setter fixes the target id, the
 * kind of target, the starting state and a listener; until one is called, targetId stays -1 and
 * clicks are filtered out. Clicks are throttled to one per 500 ms and go through a login check;
 * the thread API or GameDataManager is called for the current state, and then the icon flips at
 * once without waiting for any response. isCollectChanged compares the current state with the one
 * given to the last setter.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.DrawableUtils;
import unnamed.GameDataManager;
import unnamed.LoginGuard;
import unnamed.NoOpErrorHandler;

public class CollectView extends FrameLayout {

    private ImageView icon;
    private int targetId;
    /**
     * The state passed to the last setter, kept for isCollectChanged.
     */
    private boolean originalCollected;
    private boolean collected;
    private boolean isThread;
    private boolean isGame;
    /**
     * Told only when a click turns the favorite on; turning it off and setCollect do not call it.
     */
    private CollectListener collectListener;

    public CollectView(Context context) {
        super(context);
        initView(context);
    }

    public CollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.collect_view, this);
        icon = (ImageView) findViewById(R.id.icon);
        targetId = -1;
        originalCollected = false;
        collected = false;
        isThread = false;
        isGame = false;

        icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect, R.color.ColorIconSecondary));
        // throttleFirst keeps the first click in each 500 ms window and drops the rest.
        RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).filter(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                // -1 means no setter has run yet, so there is nothing to send.
                return targetId != -1;
            }
        }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The context is cast to Activity, so the view must live in one; if the check
                // fails nothing is sent and the icon stays unchanged.
                if (LoginGuard.checkLoginAndShowPage((Activity) context, 3)) {
                    // isThread is checked first. setGameCollect clears it, so clicks go to the
                    // API of the setter called last.
                    if (isThread) {
                        if (collected) {
                            // Calls run on the io scheduler and the empty handler on the main
                            // thread; errors go to NoOpErrorHandler, and the icon is toggled below
                            // whatever the result.
                            ApiService.getInstance().api
                                    .deleteFavoriteThread(targetId)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Response>() {
                                        @Override
                                        public void call(Response response) {

                                        }
                                    }, new NoOpErrorHandler());
                        } else {
                            ApiService.getInstance().api
                                    .submitFavoriteThread(targetId)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Response>() {
                                        @Override
                                        public void call(Response response) {

                                        }
                                    }, new NoOpErrorHandler());
                        }
                    } else if (isGame) {
                        if (collected) {
                            GameDataManager.getInstance().removeFavorite(targetId);
                        } else {
                            // Game favorites go through GameDataManager rather than ApiService;
                            // when neither flag is set, only the icon toggles.
                            GameDataManager.getInstance().addFavorite(targetId);
                        }
                    }
                    // The icon and collected flip right after the request is sent, so a failed
                    // request leaves the local state out of step with the server.
                    toggleCollect();
                }
            }
        });
    }

    /**
     * isGame is left as it was, and the isThread check coming first still sends clicks to the
     * thread API.
     */
    public void setThreadCollect(int threadId, boolean collect, CollectListener listener) {
        this.isThread = true;
        this.targetId = threadId;
        this.originalCollected = collect;
        this.collectListener = listener;
        setCollect(collect);
    }

    public void setGameCollect(int gameId, boolean collect, CollectListener listener) {
        this.isGame = true;
        this.isThread = false;
        this.targetId = gameId;
        this.originalCollected = collect;
        this.collectListener = listener;
        setCollect(collect);
    }

    /**
     * Changes only the icon and collected; originalCollected is untouched and the listener is not
     * told.
     */
    public void setCollect(boolean collect) {
        this.collected = collect;
        if (this.collected) {
            icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect_select, R.color.ColorIconPrimary));
        } else {
            icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect, R.color.ColorIconSecondary));
        }
    }

    /**
     * For example, a setter called with false followed by one click gives true, and a second click
     * brings it back to false.
     */
    public boolean isCollectChanged() {
        return originalCollected != collected;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Same icon choice as setCollect, plus the listener callback when the state turns on.
     */
    private void toggleCollect() {
        this.collected = !collected;
        if (this.collected) {
            icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect_select, R.color.ColorIconPrimary));
            if (collectListener != null) {
                collectListener.onCollected();
            }
        } else {
            icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect, R.color.ColorIconSecondary));
        }
    }

    public static interface CollectListener {
        public void onCollected();
    }
}
