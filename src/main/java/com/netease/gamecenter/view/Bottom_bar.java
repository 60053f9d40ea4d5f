/*
 * Hosts a row of five bottom tabs and switches the activity's top-level fragments when they are
 * tapped. Each fragment is tagged with its tab number as a string, so `currentTab` is enough to
 * find the shown fragment again. A tap passes through `TabClickListener`, which clears
 * `tabEnabled` to block further taps, and then `switchToTab`, which builds or reuses the fragment,
 * shows it and hides the current one. Icon and label styling is updated later, in the fragment's
 * ready callback, through `updateTabStates`, which also sets `tabEnabled` back. `initTabViews`
 * must run before any other method, because every view field stays null until then.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.ExploreFragment;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.me.MeFragment;
import com.netease.gamecenter.team.FoundTabFragment;

import unnamed.FragmentReady;
import unnamed.DensityUtil;

/**
 * 底部栏
 */

public class Bottom_bar extends LinearLayout{


    /**
     * Tappable containers for each tab; each gets a `TabClickListener` carrying its tab number.
     */
    public ViewGroup recommendLayout;
    public ViewGroup subjectLayout;
    public ViewGroup categoryLayout;
    public ViewGroup personalityLayout;
    public ViewGroup squareLayout;

    public KzTextView recommendText;
    public KzTextView subjectText;
    public KzTextView categoryText;
    public KzTextView personalityText;
    public KzTextView squareText;

    public KzTintableImageView recommendIcon;
    public KzTintableImageView subjectIcon;
    public KzTintableImageView categoryIcon;
    public KzTintableImageView personalityIcon;
    public KzTintableImageView squareIcon;


    /**
     * Badge views: a plain dot for three of the tabs, plus a number text for the "me" tab that
     * `setBadgeCount` controls.
     */
    private ImageView recommendBadge;
    private ImageView subjectBadge;
    private ImageView personalityBadge;
    private TextView personalityBadgeText;

    /**
     * 当前页面编号（编号的值就是fragment的Tag）
     */
    public int currentTab = FRAGMENT_TAG_UNINIT;
    /**
     * Tab that was shown before the latest switch; the ready callback reads this field when it
     * fires, so it sees the value at that time.
     */
    public int previousTab = FRAGMENT_TAG_UNINIT;

    /**
     * Gate for tab taps: cleared by a tap that switches tabs, and set back by a completed
     * selection or an early return in `switchToTab`.
     */
    public boolean tabEnabled = true;


    //底部栏目page
    public static final int FRAGMENT_TAG_UNINIT = -1;
    /**
     * Tab numbers do double duty as fragment tags and animation order; `switchToTab` compares them
     * with `<`, so 4 (square) counts as "before" 5 (me).
     */
    public static final int FRAGMENT_TAG_RECOMMEND = 1;
    public static final int FRAGMENT_TAG_SUBJECT = 2;
    public static final int FRAGMENT_TAG_CATEGORY = 3;
    public static final int FRAGMENT_TAG_ME = 5;
    public static final int FRAGMENT_TAG_SQUARE = 4;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that built this
     * view; message 0 carries the tab in `arg1`.
     */
    Handler tabHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    switchTab(msg.arg1);
                    break;
                default:
            }
        }
    };
    private boolean personalityBadgeVisible = false;
    public FragmentActivity activity;


    /**
     * The context must be a `FragmentActivity`, because the cast fails otherwise; its support
     * fragment manager holds every tab fragment.
     */
    public Bottom_bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FragmentActivity) context;
    }

    /**
     * Looks up child views by id, so it must run after the bar's children have been inflated. It
     * starts every icon unselected and attaches one click listener per tab.
     */
    public void initTabViews(int currentBottomTabId) {
        recommendText = (KzTextView) findViewById(R.id.bottom_bar_recommend);
        subjectText = (KzTextView) findViewById(R.id.bottom_bar_subject);
        categoryText = (KzTextView) findViewById(R.id.bottom_bar_category);
        personalityText = (KzTextView) findViewById(R.id.bottom_bar_personality);
        squareText = (KzTextView) findViewById(R.id.bottom_bar_square_text);

        recommendIcon = (KzTintableImageView) findViewById(R.id.bottom_bar_recommend_icon);
        subjectIcon = (KzTintableImageView) findViewById(R.id.bottom_bar_subject_icon);
        categoryIcon = (KzTintableImageView) findViewById(R.id.bottom_bar_category_icon);
        personalityIcon = (KzTintableImageView) findViewById(R.id.bottom_bar_personality_icon);
        squareIcon = (KzTintableImageView) findViewById(R.id.bottom_bar_square_icon);

        recommendIcon.setSelected(false);
        subjectIcon.setSelected(false);
        categoryIcon.setSelected(false);
        personalityIcon.setSelected(false);
        squareIcon.setSelected(false);

        recommendLayout = (ViewGroup) findViewById(R.id.bottom_bar_recommend_clicklayout);
        subjectLayout = (ViewGroup) findViewById(R.id.bottom_bar_subject_clicklayout);
        categoryLayout = (ViewGroup) findViewById(R.id.bottom_bar_category_clicklayout);
        personalityLayout = (ViewGroup) findViewById(R.id.bottom_bar_personality_clicklayout);
        squareLayout = (ViewGroup) findViewById(R.id.bottom_bar_square_clicklayout);

        recommendLayout.setOnClickListener(new TabClickListener(FRAGMENT_TAG_RECOMMEND));
        subjectLayout.setOnClickListener(new TabClickListener(FRAGMENT_TAG_SUBJECT));
        categoryLayout.setOnClickListener(new TabClickListener(FRAGMENT_TAG_CATEGORY));
        personalityLayout.setOnClickListener(new TabClickListener(FRAGMENT_TAG_ME));
        squareLayout.setOnClickListener(new TabClickListener(FRAGMENT_TAG_SQUARE));


        recommendBadge = (ImageView) findViewById(R.id.bottom_bar_recommend_badge);
        subjectBadge = (ImageView) findViewById(R.id.bottom_bar_subject_badge);
        personalityBadge = (ImageView) findViewById(R.id.bottom_bar_personality_badge);
        personalityBadgeText = (TextView) findViewById(R.id.bottom_bar_personality_badge_txt);

    }

    /**
     * Looks the fragment up by the string form of `currentTab`, for example tab 3 becomes tag "3".
     * Returns null before the first switch, when the tag is "-1", or when nothing has that tag.
     */
    public BaseTopFragment getCurrentFragment() {
        return (BaseTopFragment) activity.getSupportFragmentManager().findFragmentByTag(currentTab + "");
    }

    //切换选中底部栏目显示，True表示选中
    private void setTabState(View icon, View text, boolean enable) {
        // Does nothing unless the pair really is an image view and a text view; the label style
        // swaps between the strong and the normal nav text appearance.
        if (icon instanceof ImageView && text instanceof TextView) {
            icon.setSelected(enable);
            if (enable){
                ((TextView) text).setTextAppearance(getContext(), R.style.StrongNavIconM);
            } else {
                ((TextView) text).setTextAppearance(getContext(), R.style.NavIconM);
            }
        }
    }

    //选中底部栏目
    private void selectTabStateAndEnable(View icon, View text, int index) {
        setTabState(icon, text, true);
        tabEnabled = true;
    }

    //取消选中底部栏目
    private void deselectTabState(View icon, TextView text) {
        setTabState(icon, text, false);
    }


    /**
     * Only the recommend, subject and "me" positions have a dot; any other position is ignored.
     * For "me" a visible count text hides the dot, and the requested state is stored so that
     * `setBadgeCount` can restore the dot later.
     */
    public void setBadgeVisible(boolean show, int position) {
        switch (position){
            case Bottom_bar.FRAGMENT_TAG_RECOMMEND:
                recommendBadge.setVisibility(show?View.VISIBLE:View.GONE);
                break;
            case Bottom_bar.FRAGMENT_TAG_SUBJECT:
                subjectBadge.setVisibility(show?View.VISIBLE:View.GONE);
                break;
            case Bottom_bar.FRAGMENT_TAG_ME:
                if(personalityBadgeText.getVisibility()==View.VISIBLE){
                    personalityBadge.setVisibility(View.GONE);
                }else {
                    personalityBadge.setVisibility(show?View.VISIBLE:View.GONE);
                }
                personalityBadgeVisible=show;
                break;
            default:
        }
    }

    /**
     * Shows or hides the number badge for the "me" tab, capping the count so that, for example,
     * 150 is shown as "99". A visible number always hides the dot. When the number is hidden, the
     * dot comes back only if `setBadgeVisible` last asked for it, and otherwise it is left as it
     * is.
     */
    public void setBadgeCount(boolean show, int count) {
        personalityBadgeText.setVisibility(show?View.VISIBLE:View.GONE);
        if(count>99){
            count=99;
        }
        personalityBadgeText.setText(count+"");
        if(personalityBadgeText.getVisibility()==View.VISIBLE){
            personalityBadge.setVisibility(View.GONE);
        }else {
            if(personalityBadgeVisible){
                personalityBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fragment transactions need the main thread, so calls from other threads are reposted after
     * 20 ms through `tabHandler`; the repost goes through `switchTab` and drops `bundle`.
     */
    public void switchToTab(int index, Bundle bundle) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            tabHandler.sendMessageDelayed(tabHandler.obtainMessage(0, index, index), 20);
            return;
        }
        // Tapping the tab that is already showing only restores the other tabs' styles and
        // re-enables taps, with no transaction.
        if (index == currentTab && getCurrentFragment() != null && getCurrentFragment().isAdded() && !getCurrentFragment().isHidden()) {
            resetOtherTabs(currentTab);
            tabEnabled = true;
            return;
        }

        // 如果已经退出了就不要在初始化新的fragment
        if (activity.isFinishing()) {
            tabEnabled = true;
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        BaseTopFragment fragment = (BaseTopFragment) fm.findFragmentByTag(index + "");
        BaseTopFragment current = (BaseTopFragment) fm.findFragmentByTag(currentTab + "");
        // Recorded before `currentTab` changes, so the ready callback can deselect the tab being
        // left.
        previousTab = currentTab;
        // A fragment is created only when none with this tag exists yet; the subject and category
        // tabs both use a new `ExploreFragment`.
        if (fragment == null) {
            switch (index) {
                case FRAGMENT_TAG_RECOMMEND:
                    fragment = new RecommendTabFragment();
                    break;
                case FRAGMENT_TAG_SUBJECT:
                    fragment = new ExploreFragment();
                    break;
                case FRAGMENT_TAG_CATEGORY:
                    fragment = new ExploreFragment();
                    break;
                case FRAGMENT_TAG_ME:
                    fragment = new MeFragment();
                    break;
                case FRAGMENT_TAG_SQUARE:
                    fragment = new FoundTabFragment();
                    break;

            }
        }

        // An index with no case leaves `fragment` null, and the method returns here without a
        // transaction.
        if (fragment == null) {
            return;
        }
        // Selection styling waits for the target fragment's ready signal; `index` is captured from
        // the parameter, while `previousTab` is read from the field when the signal arrives.
        if (fragment.needsReadyListener()) { //由目标fragment回调后再更新底部栏选中状态
            fragment.setReadyListener(new FragmentReady.Listener() {
                @Override
                public void onReady() {
                    updateTabStates(previousTab, index);
                }
            });
        }

        // New arguments are merged into existing ones, so on a reused fragment keys from `bundle`
        // overwrite earlier values.
        if (bundle != null) {
            if (fragment.getArguments() == null) {
                fragment.setArguments(bundle);
            } else {
                fragment.getArguments().putAll(bundle);
            }
        }


        FragmentTransaction transaction = fm.beginTransaction();
        // Moving to a higher tab number slides in from the right. For example, 1 to 3 uses the
        // right animations, while 5 to 4 uses the fade-style fragment pair. The first switch from
        // -1 always slides right.
        if(currentTab<index){
            transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out);
        }else {
            transaction.setCustomAnimations(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
        }

        // A reused fragment is already in the container and is only shown again; a new one is
        // added under its tab tag.
        if(!fragment.isAdded()){
            transaction.add(R.id.fragment_container, fragment, index + "");
        }
        transaction.show(fragment);
        if (current != null) {
            transaction.hide(current);
        }
        // Commits even after the activity's state has been saved, accepting that this switch may
        // be lost on restore rather than throwing. `currentTab` is updated right after, even
        // though the commit itself runs later.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    public void switchTab(int index) {
        switchToTab(index, null);
    }

    /**
     * Resets every tab except `currentIndex`, then deselects that one and selects `selectedIndex`.
     * As a result only the chosen tab stays selected, and selecting it also re-enables taps.
     */
    private void updateTabStates(int currentIndex, int selectedIndex) {
        resetOtherTabs(currentIndex);
        //deselect
        switch (currentIndex) {
            case FRAGMENT_TAG_RECOMMEND:
                deselectTabState(recommendIcon, recommendText);
                break;
            case FRAGMENT_TAG_SUBJECT:
                deselectTabState(subjectIcon, subjectText);
                break;
            case FRAGMENT_TAG_CATEGORY:
                deselectTabState(categoryIcon, categoryText);
                break;
            case FRAGMENT_TAG_ME:
                deselectTabState(personalityIcon, personalityText);
                break;
            case FRAGMENT_TAG_SQUARE:
                deselectTabState(squareIcon, squareText);
                break;
            default:
                break;
        }
        //select
        switch (selectedIndex) {
            case FRAGMENT_TAG_RECOMMEND:
                selectTabStateAndEnable(recommendIcon, recommendText, selectedIndex);
                break;
            case FRAGMENT_TAG_SUBJECT:
                selectTabStateAndEnable(subjectIcon, subjectText, selectedIndex);
                break;
            case FRAGMENT_TAG_CATEGORY:
                selectTabStateAndEnable(categoryIcon, categoryText, selectedIndex);
                break;
            case FRAGMENT_TAG_ME:
                selectTabStateAndEnable(personalityIcon, personalityText, selectedIndex);
                break;

            case FRAGMENT_TAG_SQUARE:
                selectTabStateAndEnable(squareIcon, squareText, selectedIndex);
                break;

        }
    }

    /**
     * Restores a tab to its rest look: icon at 9 dp from the top, scale 1, label fully opaque at
     * size 9 with no vertical offset, and unselected.
     */
    private void resetTabStyle(View icon, TextView text) {
        //恢复未操作前的位置状态
        icon.setY(DensityUtil.dpToPx(9));
        icon.setScaleX(1);
        icon.setScaleY(1);
        text.setAlpha(1);
        text.setTextSize(9);
        text.setTranslationY(0.0F);
        setTabState(icon, text, false);
    }

    /**
     * Applies the rest look to every tab except `currentIndex`; passing -1 resets all five.
     */
    public void resetOtherTabs(int currentIndex) {
        if (currentIndex != FRAGMENT_TAG_RECOMMEND) {
            resetTabStyle(recommendIcon, recommendText);
        }
        if (currentIndex != FRAGMENT_TAG_SUBJECT) {
            resetTabStyle(subjectIcon, subjectText);
        }
        if (currentIndex != FRAGMENT_TAG_CATEGORY) {
            resetTabStyle(categoryIcon, categoryText);
        }
        if (currentIndex != FRAGMENT_TAG_ME) {
            resetTabStyle(personalityIcon, personalityText);
        }

        if (currentIndex != FRAGMENT_TAG_SQUARE) {
            resetTabStyle(squareIcon, squareText);
        }
    }



    /**
     * Binds one tab number to its container. A tap on another tab disables taps and starts a
     * switch, while a tap on the current tab is handed to that fragment's reselect hook. Taps are
     * ignored entirely while `tabEnabled` is false.
     */
    class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        private TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            if (tabEnabled) {
                if (tabIndex != currentTab) {
                    tabEnabled = false;
                    switchTab(tabIndex);
                } else {
                    BaseTopFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.onTabReselected(); //已在当前tab时再次点击
                    }

                }
            }
        }
    }
}
