/*
 * Lets the user drag the explore modules into a new order and saves it to the server when leaving
 * the screen. The order comes in through the intent extra "items", is copied for later comparison
 * and is edited in place by the adapter's touch helper. onBackPressed saves only when the list
 * differs from that copy. It pins promotion first and topiclist right after latesttopic, posts the
 * layout and finishes after the success popup is dismissed. The reset button loads the default
 * list and then goes through the same save path.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ExploreSelfDefineLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DrawableUtils;
import unnamed.ExploreOrderAdapter;
import unnamed.NotificationPopup;

public class AdjustExploreOrderActivity extends SecondaryBaseActivity {
    /**
     * Filled once in the static block with eleven module keys; shared by all instances and only
     * read after that.
     */
    private static ArrayList<String> defaultOrder = new ArrayList<>();
    private ArrayList<String> originalOrder;
    private ArrayList<String> order;
    private ExploreOrderAdapter adapter;
    private RecyclerView recyclerView;
    private ExploreSelfDefineLayout layout = new ExploreSelfDefineLayout();
    /**
     * True while a save request is in flight, so repeated back presses cannot send a second
     * request.
     */
    private boolean saving;

    @Override
    public String getScreenName() {
        return "module_reorder";
    }

    static {
        defaultOrder.add("explore_promotion");
        defaultOrder.add("explore_latest");
        defaultOrder.add("explore_guess");
        defaultOrder.add("explore_latesttopic");
        defaultOrder.add("explore_topiclist");
        defaultOrder.add("explore_beta");
        defaultOrder.add("explore_gamereservation");
        defaultOrder.add("explore_hotest");
        defaultOrder.add("explore_pay");
        defaultOrder.add("explore_special");
        defaultOrder.add("explore_user");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saving = false;
        // The caller must supply a string ArrayList under "items"; the copy taken next is the
        // baseline that hasChanges compares against.
        this.order = getIntent().getStringArrayListExtra("items");
        this.originalOrder = new ArrayList<>(order);
        // The adapter gets the same list object that hasChanges and reorderModules use.
        this.adapter = new ExploreOrderAdapter(order);
        setContentView(R.layout.activity_adjust_explore_order);
        initAppBar(R.id.adjust_explore_order_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "调整模块顺序", null, null, null, "恢复默认");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and refilled rather than replaced, so the adapter and order
                // still share one object. The save then runs only if the defaults differ from the
                // list the screen opened with.
                order.clear();
                order.addAll(defaultOrder);
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.adjust_explore_order_list);
        adapter.getTouchHelper().attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private boolean hasChanges() {
        return !order.equals(originalOrder);
    }

    private void reorderModules() {
        //位置顺序固定
        order.remove("explore_promotion");
        // remove only drops the first match and simply returns false if the key is absent, so
        // promotion always ends up at index 0.
        order.add(0, "explore_promotion");
        order.remove("explore_topiclist");
        final int indexOfTopic = order.indexOf("explore_latesttopic");
        // If latesttopic is missing, indexOf gives -1 and topiclist is not put back at all.
        // Example: [latest, latesttopic, topiclist] with promotion added gives [promotion, latest,
        // latesttopic]; index 2, so topiclist goes to 3.
        if (indexOfTopic > 0) {
            order.add(indexOfTopic + 1, "explore_topiclist");
        }
        // The layout holds the live order list, not a copy.
        layout.explore = order;
    }

    @Override
    public void onBackPressed() {
        // hasChanges is checked before reorderModules, so only the user's own edits can start a
        // save.
        if (hasChanges() && !saving) {
            reorderModules();
            ApiService.getInstance().api.addMyExploreLayout(layout)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            handleResponse(response);
                        }

                        public void handleResponse(Response response) {
                            NotificationPopup.showNotification(AdjustExploreOrderActivity.this, "您已成功保存您的布局",
                                    new NotificationPopup.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // super is called directly to skip the save check.
                                            // saving stays true after success, so a back press
                                            // during the popup leaves at once without saving
                                            // again.
                                            AdjustExploreOrderActivity.super.onBackPressed();
                                        }
                                    });
                        }
                    }, new ActivityErrorHandler(this) {
                        @Override
                        public void onErrorFinished(int operation) {
                            // Clearing the flag lets the next back press retry the save with the
                            // already pinned order.
                            saving = false;
                        }
                    });
            // Safe to set after subscribe, because results are delivered on the main thread, which
            // is busy running this method until it returns.
            saving = true;
        } else {
            super.onBackPressed();
        }
    }
}
