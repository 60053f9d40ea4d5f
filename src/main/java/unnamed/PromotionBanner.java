/*
 * Shows promotions in a paging banner that advances on every fifth tick of a shared ticker and
 * pauses while the user touches it. onViewBound finds the pager and indicator, attaches the
 * adapter and starts the timer. showPromotions fills the adapter and notifies listeners, and
 * release stops the timer. The autoPlay flag and the timer subscription are the shared state:
 * setAutoPlay restarts the timer only when the flag actually changes.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.adapter.PromotionAdapter;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PromotionBanner extends ViewDelegate
        implements PromotionContract.PromotionView, TraceZoneProvider {

    ViewPager viewPager;

    ViewPagerIndicator indicator;

    PromotionAdapter adapter;
    private Subscription timer;
    /**
     * Starts true, so binding the view starts auto-scrolling at once.
     */
    private boolean autoPlay = true;
    private TraceZone zone;
    PromotionContract.PromotionPresenter presenter;

    /**
     * Passes the presenter to addListener, which stores it in the presenter field.
     */
    @Override
    public void setPresenter(PromotionContract.PromotionPresenter basePresenter) {
        PromotionContract.PromotionPresenter presenter = basePresenter;
        addListener(presenter);
    }

    public PromotionBanner(TraceZone zone){
        this.zone = zone;
        adapter = new PromotionAdapter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_promotion;
    }

    @Override
    protected void onViewBound(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.item_promotion_banner);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.item_promotion_indicator);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        restartAutoScroll();
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down or move pauses scrolling, and up or cancel resumes it. Returning false
                // leaves the event to the pager, so manual swiping still works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        setAutoPlay(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setAutoPlay(true);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void release() {
        if (timer != null && !timer.isUnsubscribed()) {
            timer.unsubscribe();
        }
    }


    public boolean hasPromotions(){
        // Asks the adapter for its promotion count rather than its page count.
        return adapter.getPromotionCount() > 0;
    }

    @Override
    public void showPromotions(List<PromotionInfo> promotions) {
        adapter.setPromotions(promotions, viewPager);
        // Listeners get event code 0 with no payload, after the adapter already holds the new
        // list.
        notifyListeners(0, null);
    }

    @Override
    public void showError(Throwable error) {

    }

    public void addListener(PromotionContract.PromotionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Comparing first avoids tearing down and recreating the timer on every move event while a
     * finger is down.
     */
    private void setAutoPlay(boolean autoPlay) {
        if (this.autoPlay != autoPlay) {
            this.autoPlay = autoPlay;
            restartAutoScroll();
        }
    }

    private void restartAutoScroll() {
        // The old subscription is dropped first, so at most one timer drives the pager. When
        // autoPlay is false, no new timer is made.
        if (timer != null) {
            timer.unsubscribe();
        }
        if (autoPlay) {
            timer =  Ticker.getInstance().everyNthTick(5)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            // With fewer than two pages there is nothing to rotate. From the last
                            // page it jumps to the first without animation; otherwise it animates
                            // one page forward. Example: with 3 pages, page 2 jumps to 0 and page
                            // 0 scrolls to 1.
                            if (viewPager != null && adapter.getCount() > 1) {
                                int current = viewPager.getCurrentItem();
                                if (current == adapter.getCount() - 1) {
                                    viewPager.setCurrentItem(0, false);
                                } else {
                                    viewPager.setCurrentItem(current + 1, true);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Errors are swallowed, and the error also ends this subscription.
                        // Scrolling only resumes when restartAutoScroll runs again, such as after
                        // the next touch is released.
                        @Override
                        public void call(Throwable throwable) {
                            //do nothing here
                        }
                    });
        }
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }
}
