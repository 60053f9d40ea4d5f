/*
 * Drives a five-tab bottom bar that swaps top-level fragments in the host activity's container. A
 * tap goes through TabClickListener to switchTab. switchTab finds or creates the tab's fragment by
 * a tag equal to the tab number, shows it, hides the previous one and records currentTab; calls
 * from other threads are re-posted through handler. Icons are highlighted later, when the shown
 * fragment notifies the listener that switchTab attached, which runs updateTabs. clickEnabled is
 * cleared when a tap starts a switch and set again by select or by the early exits of switchTab,
 * so taps are ignored while a switch is in progress.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.feeds.recommend.RecommendFeedsFragment;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.ExploreFragment;
import com.netease.gamecenter.me.MeFragment;
import com.netease.gamecenter.search.SearchFragment;
import com.netease.gamecenter.team.FoundTabFragment;

import unnamed.CallbackHub;
import unnamed.VideoManager;
import unnamed.DensityUtil;

public class BottomBar extends FrameLayout {
    public KzTintableImageView tabIcon1;
    public KzTintableImageView tabIcon2;
    public KzTintableImageView tabIcon3;
    public KzTintableImageView tabIcon4;
    public KzTintableImageView tabIcon5;
    public ViewGroup tabContainer1;
    public ViewGroup tabContainer2;
    public ViewGroup tabContainer3;
    public ViewGroup tabContainer4;
    public ViewGroup tabContainer5;
    public FragmentActivity activity;
    /**
     * Tab numbers run 1 to 5, and -1 means no tab has been shown yet; fragments are tagged with
     * these numbers as strings.
     */
    public int currentTab = -1;
    /**
     * Tab that was current when the latest switch began; updateTabs reads it to know which icon to
     * deselect.
     */
    public int previousTab = -1;
    /**
     * Gate for taps: false from the moment a tap starts a switch until select or an early return
     * in switchTab sets it back.
     */
    public boolean clickEnabled = true;
    private  ImageView recommendBadge;
    private  ImageView subjectBadge;
    private  ImageView personalityBadge;
    private TextView personalityBadgeText;

    /**
     * Created with no Looper argument, so it runs on the thread that built this view. arg1 is
     * read as the tab and obj as the args bundle of a switch re-posted from another thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    switchTab(msg.arg1, (Bundle) msg.obj);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * One instance per tab container, holding the tab number it switches to. Tapping the tab
     * already shown asks its fragment to load more instead of switching.
     */
    class TabClickListener implements OnClickListener {
        private int tabIndex;
        private TabClickListener (int index) {
            tabIndex = index;
        }
        @Override
        public void onClick(View v) {
            if (clickEnabled) {

                if (tabIndex != currentTab) {
                    // Cleared before switching so a second tap during the transaction is ignored;
                    // select re-enables it once the new fragment reports back.
                    clickEnabled = false;
                    switchTab(tabIndex);
                }else {
                    BaseTopFragment fragment = getCurrentFragment();
                    if (fragment != null){
                        fragment.onLoadMore();
                    }
                }
            }
        }
    }

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){

        // The context must be a FragmentActivity, because its support FragmentManager hosts the
        // tab fragments; any other context throws ClassCastException here.
        activity = (FragmentActivity) context;
        LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);

        tabIcon1 = (KzTintableImageView) this.findViewById(R.id.bottom_bar_icon1);
        tabIcon2 = (KzTintableImageView) this.findViewById(R.id.bottom_bar_icon2);
        tabIcon3 = (KzTintableImageView) this.findViewById(R.id.bottom_bar_icon3);
        tabIcon4 = (KzTintableImageView) this.findViewById(R.id.bottom_bar_icon4);
        tabIcon5 = (KzTintableImageView) this.findViewById(R.id.bottom_bar_icon5);
        tabIcon1.setSelected(false);
        tabIcon2.setSelected(false);
        tabIcon3.setSelected(false);
        tabIcon4.setSelected(false);
        tabIcon5.setSelected(false);

        tabContainer1 = (ViewGroup) this.findViewById(R.id.bottom_bar_tab1);
        tabContainer2 = (ViewGroup) this.findViewById(R.id.bottom_bar_tab2);
        tabContainer3 = (ViewGroup) this.findViewById(R.id.bottom_bar_tab3);
        tabContainer4 = (ViewGroup) this.findViewById(R.id.bottom_bar_tab4);
        tabContainer5 = (ViewGroup) this.findViewById(R.id.bottom_bar_tab5);

        // When the app context reports ready, the second tab's container is hidden so it cannot be
        // tapped.
        if(AppContext.getInstance().isReady()) {
            tabContainer2.setVisibility(GONE);
        }
        tabContainer1.setOnClickListener(new TabClickListener(1));
        tabContainer2.setOnClickListener(new TabClickListener(2));
        tabContainer3.setOnClickListener(new TabClickListener(3));
        tabContainer4.setOnClickListener(new TabClickListener(4));
        tabContainer5.setOnClickListener(new TabClickListener(5));

        recommendBadge = (ImageView) findViewById(R.id.bottom_bar_recommend_badge);
        subjectBadge = (ImageView) findViewById(R.id.bottom_bar_subject_badge);
        personalityBadge = (ImageView) findViewById(R.id.bottom_bar_personality_badge);
        personalityBadgeText = (TextView) findViewById(R.id.bottom_bar_personality_badge_txt);
    }


    /**
     * Looks up the fragment tagged with currentTab. Before the first switch the tag is "-1", which
     * switchTab never adds.
     */
    public BaseTopFragment getCurrentFragment() {
        return (BaseTopFragment)(activity.getSupportFragmentManager().findFragmentByTag(currentTab + ""));
    }

    private void deselect(View icon) {
        icon.setSelected(false);
    }

    /**
     * Marks the icon active and re-opens taps, which ends a switch started by a tap.
     */
    private void select(View icon) {
        icon.setSelected(true);
        clickEnabled = true;
    }

    //显示或隐藏底部栏小红点
    public void setBadgeVisible(boolean show, int tab) {
        // Only tabs 1, 3 and 5 have badges, and other values do nothing. For tab 5 the dot stays
        // hidden while the text badge is visible, but badgeVisible still records the requested
        // state.
        switch (tab){
            case 1:
                recommendBadge.setVisibility(show ? VISIBLE : GONE);
                break;
            case 3:
                subjectBadge.setVisibility(show ? VISIBLE : GONE);
                break;
            case 5:
                if(personalityBadgeText.getVisibility() == VISIBLE){
                    personalityBadge.setVisibility(GONE);
                } else {
                    personalityBadge.setVisibility(show ? VISIBLE : GONE);
                }
                badgeVisible = show;
                break;
        }
    }

    /**
     * Last state requested for the tab 5 dot, whether or not the dot is actually shown.
     */
    private boolean badgeVisible = false;

    public void switchTab(final int tab, Bundle args) {
        // Fragment transactions run only on the main thread; other threads fall through to the
        // re-post below.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            // The tab is already current and its fragment is on screen: only the other icons are
            // reset and taps re-enabled, with no transaction.
            if (tab == currentTab && getCurrentFragment() != null && getCurrentFragment().isAdded() && !getCurrentFragment().isHidden()) {
                deselectOthers(currentTab);
                clickEnabled = true;
            } else if (activity.isFinishing()) {
                clickEnabled = true;
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();

                BaseTopFragment newFragment = (BaseTopFragment) fm.findFragmentByTag(tab + "");

                BaseTopFragment oldFragment = (BaseTopFragment) fm.findFragmentByTag(currentTab + "");
                // Saved before currentTab changes so the listener below can deselect the tab being
                // left.
                previousTab = currentTab;
                // A fragment is created only on the first visit; later visits reuse the instance
                // the FragmentManager holds under the tab tag.
                if (newFragment == null) {
                    switch (tab) {
                        case 1:
                            newFragment = new RecommendFeedsFragment();
                            break;

                        case 2:
                            newFragment = new FoundTabFragment();
                            break;

                        case 3:
                            newFragment = new ExploreFragment();
                            break;

                        case 4:
                            newFragment = new SearchFragment();
                            break;

                        case 5:
                            newFragment = new MeFragment();
                            break;
                    }
                }

                if (newFragment != null) {
                    // Attached once per fragment. The callback captures this tab and reads
                    // previousTab when it fires, so icon state follows the fragment's notification
                    // rather than the tap.
                    if (newFragment.hasNoObservers()) {
                        newFragment.addListener(new CallbackHub.Listener() {
                            @Override
                            public void onNotify() {
                                updateTabs(previousTab, tab);
                            }
                        });
                    }

                    // New args are merged into existing arguments, and putAll replaces values
                    // stored under the same keys.
                    if (args != null) {
                        if (newFragment.getArguments() == null) {
                            newFragment.setArguments(args);
                        } else {
                            newFragment.getArguments().putAll(args);
                        }
                    }

                    FragmentTransaction transaction = fm.beginTransaction();

                    // The animation follows tab order: going from 2 to 4 uses the right-in pair,
                    // and 4 to 2 uses the other pair. The first switch, from -1, uses right-in for
                    // tabs 1 to 5.
                    if (currentTab < tab) {
                        transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out);
                    } else {
                        transaction.setCustomAnimations(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
                    }
                    // Added only once; afterwards show and hide toggle it, so the same instance is
                    // kept across tab changes.
                    if (!newFragment.isAdded())
                        transaction.add(R.id.fragment_container, newFragment, tab + "");

                    transaction.show(newFragment);
                    if (oldFragment != null) {
                        transaction.hide(oldFragment);
                        // Video playback is paused whenever a shown tab is hidden.
                        VideoManager.pauseAll();
                    }

                    // commitAllowingStateLoss does not throw if the activity state is already
                    // saved; instead the switch may be lost on restore.
                    transaction.commitAllowingStateLoss();
                    currentTab = tab;
                }
            }
        }else
        {
            // Re-posted 20 ms later to the handler's thread, with what 0, the tab in arg1 and args
            // in obj; handleMessage then calls switchTab again.
            handler.sendMessageDelayed(handler.obtainMessage(0, tab, tab, args), 20);
        }
    }

    public void switchTab(int tab) {
        switchTab(tab, null);
    }

    /**
     * Runs when the new fragment notifies. deselectOthers(oldTab) resets the position, scale and
     * selection of every icon except the old one; the old icon is then only unselected and the new
     * one selected. Example: 2 to 4 resets icons 1, 3, 4 and 5, unselects 2 and selects 4; from -1
     * all five are reset first.
     */
    private void updateTabs(int oldTab, int newTab) {

        deselectOthers(oldTab);

        switch (oldTab) {
            case 1:
                deselect(tabIcon1);
                break;

            case 2:
                deselect(tabIcon2);
                break;

            case 3:
                deselect(tabIcon3);
                break;

            case 4:
                deselect(tabIcon4);
                break;

            case 5:
                deselect(tabIcon5);
                break;
        }

        switch (newTab) {
            case 1:
                select(tabIcon1);
                break;

            case 2:
                select(tabIcon2);
                break;

            case 3:
                select(tabIcon3);
                break;

            case 4:
                select(tabIcon4);
                break;

            case 5:
                select(tabIcon5);

                break;
        }
    }

    /**
     * Resets every icon except the given tab's; a tab of 0 or -1 resets all five.
     */
    public void deselectOthers(int tab) {

        if (tab != 1) {
            resetIconState(tabIcon1);
        }
        if (tab != 2) {
            resetIconState(tabIcon2);
        }
        if (tab != 3) {
            resetIconState(tabIcon3);
        }
        if (tab != 4) {
            resetIconState(tabIcon4);
        }
        if (tab != 5) {
            resetIconState(tabIcon5);
        }

    }

    /**
     * Puts an icon back at 9dp from the top at normal scale and unselected, undoing any offset or
     * scale set on it.
     */
    private void resetIconState(View icon){
        icon.setY(DensityUtil.dpToPx(9));
        icon.setScaleX(1f);
        icon.setScaleY(1f);
        icon.setSelected(false);
    }
}
