/*
 * Shows a list of sort-order names taken from the launching intent, highlights the one that equals
 * the "request" extra, and slides the list in on the first draw. Tapping the background, pressing
 * back, or picking a row all go through closeWithAnimation. That method plays the exit animation
 * and, 200 ms later, returns the current selection under "request" with result code 4662 before
 * finishing. selectedOrder is the shared state: it is read from the intent, updated by a row
 * click, and read again only when the timer fires.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.model.ModelCategoryOrder;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * 排序列表页
 */
public class CategoryOrderActivity extends SecondaryBaseActivity {
    /**
     * Clicks on this view close the screen.
     */
    @Bind(R.id.content)
    View mViewContent;
    @Bind(R.id.order_list)
    ListView mListViewOrder;
    /**
     * This may be null if the intent had no "request" extra. In that case no row is highlighted
     * and null is returned.
     */
    String selectedOrder;
    ModelCategoryOrder order;

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_order);
        ButterKnife.bind(this);
        setupOrderList();

        // The predicate returns true, so drawing is never held back. first() makes the enter
        // animation start once, on the first pre-draw after layout.
        RxView.preDraws(mViewContent, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mListViewOrder.startAnimation(AnimationUtils.loadAnimation(CategoryOrderActivity.this, R.anim.anim_up_in));
                    }
                });

        // throttleFirst lets only the first tap in any 500 ms window start the close sequence.
        RxView.clicks(mViewContent).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        closeWithAnimation();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * The timer emits on a background scheduler, so observeOn moves the finishing work back to the
     * main thread. The 200 ms delay lets the exit animation play before finish.
     */
    private void closeWithAnimation() {
        Animation upanim = AnimationUtils.loadAnimation(this, R.anim.anim_up_out);
        mListViewOrder.startAnimation(upanim);
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Intent intent = new Intent();
                        intent.putExtra("request",selectedOrder);
                        setTransitionAnim(false);
                        setResult(4662,intent);
                        finish();
                    }
                });
    }

    private void setupOrderList() {
        // The intent must carry a ModelCategoryOrder under "order". A missing extra makes the
        // mOrderDisplayList access below throw.
        order = (ModelCategoryOrder) getIntent().getSerializableExtra("order");
        selectedOrder = getIntent().getStringExtra("request");
        final ArrayAdapter<String> defaultOrderListAdapter = new ArrayAdapter<String>(this,
                R.layout.view_category_list_item, order.mOrderDisplayList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The typeface is set only on newly inflated rows, because recycled rows already
                // have it.
                if (convertView == null) {
                    TextView textView = (TextView) view;
                    textView.setTypeface(AppContext.getInstance().defaultFont);
                }
                // Both branches set the background and text colour, so a recycled row that was
                // highlighted is restored when it no longer matches.
                boolean isSelect = getItem(position).equals(selectedOrder);
                view.setSelected(isSelect);
                view.setBackgroundColor(getResources().getColor(isSelect? R.color.color_6 :R.color.color_11));
                if(isSelect){
                    ((TextView)view).setTextColor(getResources().getColor(R.color.color_8));
                }
                else{
                    ((TextView)view).setTextColor(getResources().getColor(R.color.color_1));
                }
                return view;
            }
        };
        mListViewOrder.setAdapter(defaultOrderListAdapter);
        mListViewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text is the display string from mOrderDisplayList, because ArrayAdapter
                // shows each item's toString(). The local variable shadows the order field.
                final String order = ((TextView) view).getText().toString();
                view.setSelected(true);
                selectedOrder = order;
                closeWithAnimation();
            }
        });
    }
}
