/*
 * Category browser screen: a drop-down of three fixed filter groups, a scrollable tab strip, and a
 * ViewPager with one GameListFragment per tag of the chosen group. Choosing a group, either by
 * hand or through the first-entry handler chain of messages 1 and 4, sets parentTag and asks
 * GameDataManager for that group's tags. The code-7 result fills categoryTags and rebinds the
 * pager and tabs. Every page's game request is built as a Bundle (tag, parent_tag, index,
 * is_chinese, offset, limit 8, cache) and posted as handler message 2, which forwards it to
 * requestGames. The chineseOnly flag is shared with the pages, and a page is reset whenever its
 * own copy differs.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SearchActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.view.KzTabLayout;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.EventRegistry;
import unnamed.GameDataManager;
import unnamed.Analytics;

/**
 * Listens for data results under code 7, which carry tag lists. Each page it creates registers
 * separately under code 8.
 */
public class CategoryFragment extends BaseTopFragment implements ViewPager.OnPageChangeListener, GameDataManager.DataListener {
    private Button selectButton;
    private ListView listView;
    private LinearLayout listContainer;
    private ViewPager viewPager;
    /**
     * Held weakly and checked with get() before use in onResultWithData. onCreateView dereferences
     * it directly while the view is still being built.
     */
    private WeakReference<KzTabLayout> tabLayoutRef;
    private PagerListAdapter pagerAdapter;
    private ImageView languageToggle;
    private ImageView selectArrow;
    /**
     * Boxed flag toggled by the language icon. It is copied into each GameListFragment and sent as
     * is_chinese in every request.
     */
    public Boolean chineseOnly = false;

    private boolean autoSelectPending = false;
    private boolean resumePending = false;

    public static String categoryName() {
        return "Category";
    }

    public String getName() {
        return categoryName();
    }

    /**
     * Registers for code 7 before any view exists. onCreateView removes and re-adds this
     * registration, and onDestroyView removes it.
     */
    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        GameDataManager.getInstance().addListener(7, fragment);
        return fragment;
    }


    /**
     * Message codes: 0 finishes collapsing the list, 1 starts the first load after the enter
     * transition, 2 forwards msg.getData() to requestGames, and 4 loads the first filter group.
     * Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // This zero-offset animation replaces the fill-after collapse animation, so
                    // the container returns to its laid-out position at the moment the list goes
                    // GONE.
                    TranslateAnimation selectListUpAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    listContainer.startAnimation(selectListUpAnimation);
                    listView.setVisibility(View.GONE);
                    break;
                case 1:
                    // Runs only while no group has been chosen. For example, on first entry
                    // parentTag is "", so message 4 follows 200 ms later and loads "类型". Later
                    // entries find parentTag set and do nothing.
                    if (parentTag == null || parentTag.isEmpty()) {
                        handler.sendEmptyMessageDelayed(4, 200);
                        selectArrow.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate_up));
                    }
                    break;
                case 2:
                    GameDataManager.getInstance().requestGames(msg.getData());
                    break;
                case 4:
                    categoryReady = true;
                    autoSelectPending = false;
                    // Index 0 of getFilterTabs is "类型", so the automatic first load always opens
                    // that group.
                    loadParentTag(getFilterTabs().get(0));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * For an enter transition, readyListener fires when the animation starts and message 1 is
     * posted 20 ms after it ends, so the first load begins only once the transition is done. When
     * nextAnim is 0 this path is skipped and message 1 is never sent from here.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter) {
                        if (readyListener != null) readyListener.onReady();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        handler.sendEmptyMessageDelayed(1, 20);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return anim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Slides the group list open or shut by a fixed distance. Expanding rebinds and shows the
     * list, staggers the items in, and slides the container down. Collapsing slides the container
     * up and holds it there, and the list is hidden only afterwards through message 0.
     */
    private void setListExpanded(boolean expand) {
        // The distance is 122 dp converted to pixels; on a density-2.0 screen maxHeight becomes
        // 244 px.
        float pxy = 122;
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxy,
                getResources().getDisplayMetrics());
        if (expand) {

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);

            TranslateAnimation iAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            iAnimation.setDuration(200);
            // A delay of 0.25 on a 200 ms item animation starts each item 50 ms after the previous
            // one. ORDER_REVERSE starts from the last item.
            LayoutAnimationController controller = new LayoutAnimationController(iAnimation, 0.25f);
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
            listView.setLayoutAnimation(controller);

            // LinearLayout move down
            TranslateAnimation eAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, -maxHeight, Animation.ABSOLUTE, 0);
            eAnimation.setDuration(200);
            listContainer.startAnimation(eAnimation);

            Animation performHideInputKeyboard = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.arrow_rotate_down);
            selectArrow.startAnimation(performHideInputKeyboard);
        } else {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -maxHeight);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the slide ends, by way of the handler's
                    // message 0.
                    handler.sendEmptyMessageDelayed(0, 20);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim.setDuration(200);
            // fillAfter keeps the container at -maxHeight until message 0 replaces this animation.
            anim.setFillAfter(true);
            listContainer.startAnimation(anim);

            Animation performHideInputKeyboard = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.arrow_rotate_up);
            selectArrow.startAnimation(performHideInputKeyboard);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations made in onCreateView. The cast assumes the host is a
        // TopActivity, as it does at registration.
        GameDataManager.getInstance().removeListener(this);
        if (visibilityListener != null) {
            ((TopActivity) getActivity()).eventRegistry.unregister(visibilityListener);
        }
        super.onDestroyView();
    }

    boolean categoryReady = false;
    EventRegistry.Listener visibilityListener = null;
    EventRegistry scrollListenerRegistry = new EventRegistry();
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // Removing first keeps a recreated view from adding this fragment a second time, since
        // newInstance has already registered it.
        GameDataManager.getInstance().removeListener(this);
        GameDataManager.getInstance().addListener(7, this);
        // Collapses the open group list whenever the activity's event registry fires. It does
        // nothing if the list is already GONE.
        visibilityListener = new EventRegistry.Listener() {
            public void onEvent() {
                if (listView.getVisibility() == View.GONE) {
                    return;
                }
                setListExpanded(false);
            }
        };
        ((TopActivity) getActivity()).eventRegistry.register(visibilityListener);

        selectButton = (Button) rootView.findViewById(R.id.category_select);
        selectButton.setTypeface(AppContext.getInstance().defaultFont);
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list's current visibility decides the direction, and the button's selected
                // state mirrors the expanded state.
                boolean visible = (listView.getVisibility() == View.VISIBLE);
                setListExpanded(!visible);
                v.setSelected(!visible);
            }
        });

        languageToggle = (ImageView) rootView.findViewById(R.id.language);
        languageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag logs an analytics event and, when pages exist, reloads the
                // current page from offset 0.
                chineseOnly = !chineseOnly;
                if (chineseOnly) {
                    Analytics.getInstance().trackEvent("仅看中文游戏 开", "");
                } else {
                    Analytics.getInstance().trackEvent("仅看中文游戏 关", "");
                }
                languageToggle.setSelected(chineseOnly);
                if(null != viewPager && null != pagerAdapter && pagerAdapter.getCount() > 0){
                    int page = viewPager.getCurrentItem();
                    // prepareFragment can queue its own request if this page's tag or parent group
                    // is out of date.
                    GameListFragment fragment = (GameListFragment) pagerAdapter.prepareFragment(viewPager, page);

                    Message message = handler.obtainMessage(2);
                    Bundle b = new Bundle();
                    if (null != fragment.tag && !fragment.tag.isEmpty()) {
                        b.putString("tag", fragment.tag);
                    }
                    b.putString("parent_tag", parentTag);
                    b.putInt("index", page);
                    b.putBoolean("is_chinese", chineseOnly);
                    b.putInt("offset", 0);
                    b.putInt("limit", 8);
                    b.putBoolean("cache", true);
                    message.setData(b);
                    // This request waits 200 ms, while fragment.reset() runs at once, so the page
                    // is cleared before the new data is asked for.
                    handler.sendMessageDelayed(message, 200);
                    fragment.reset();
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        selectArrow = (ImageView) rootView.findViewById(R.id.category_select_image);
        // Adapter over the three fixed group names from getFilterTabs.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.view_category_list_item, getFilterTabs()) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The typeface is set only on newly inflated rows; recycled rows keep the one they
                // already have.
                if (convertView == null) {
                    ((TextView) v).setTypeface(AppContext.getInstance().defaultFont);
                }
                // selected style
                boolean selected = getItem(position).equals(selectButton.getText());
                v.setSelected(selected);
                v.setBackgroundColor(getResources().getColor(selected ? R.color.color_6 : R.color.color_11));

                if (selected) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_8));
                } else {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_1));
                }
                return v;
            }
        };
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's text becomes the button label and the group to load. The list
                // collapses first.
                String text = ((TextView) view).getText().toString();
                ((TextView) view).setSelected(true);
                selectButton.setText(text);
                setListExpanded(false);
                selectButton.setSelected(false);
                loadParentTag(text);
            }

        });
        listContainer = (LinearLayout) rootView.findViewById(R.id.category_list);

        viewPager = (ViewPager) rootView.findViewById(R.id.category_pager);
        tabLayoutRef = new WeakReference<KzTabLayout>((KzTabLayout) rootView.findViewById(R.id.category_tab));
        pagerAdapter = new PagerListAdapter(getChildFragmentManager());
        // Keeps up to five pages on each side of the current one alive, along with their lists and
        // listeners.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);
        // categoryTags is empty at this point, so the pager starts with no pages until the first
        // code-7 result arrives.
        viewPager.setAdapter(pagerAdapter);

        tabLayoutRef.get().setTabMode(TabLayout.MODE_SCROLLABLE);

        ((ImageView) rootView.findViewById(R.id.search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });

        return rootView;
    }

    /**
     * The chosen group, "" until the first load. It is stamped into every request bundle and
     * filters incoming tag results.
     */
    String parentTag = "";
    String currentTag = "";

    /**
     * parentTag is set before requestTags so that onResultWithData accepts only the reply for this
     * group.
     */
    private void loadParentTag(String tag) {
        tag.trim();
        parentTag = tag;
        GameDataManager.getInstance().requestTags(parentTag, true);
    }

    /**
     * Returns a new list on each call. Order matters: index 0 drives the automatic first load, and
     * the adapter shows the items in this order.
     */
    private List<String> getFilterTabs() {
        List<String> list = new ArrayList<String>();
        list.add("类型");
        list.add("特色");
        list.add("厂商");
        return list;
    }

    /**
     * Forwards activation to the visible page. It does nothing when there is no pager, no adapter,
     * or no pages.
     */
    public void onActivated() {
        if(null == viewPager || null == pagerAdapter || pagerAdapter.getCount() <= 0){
            return;
        }
        int page = viewPager.getCurrentItem();
        ((GameListFragment) pagerAdapter.prepareFragment(viewPager, page)).onParentActivated();
    }

    /**
     * Tag names for the current group. getCount, getPageTitle and page creation all read from this
     * list.
     */
    ArrayList<String> categoryTags = new ArrayList<String>();

    @Override
    public void onResultWithData(int what, Object obj, Bundle b) {
        String parent_tag = b.getString("parent_tag", "");
        // Stale replies are dropped. For example, if the user switches to "特色" while the "类型"
        // reply is still pending, that reply's parent_tag no longer matches and it is ignored.
        if (what == 7 && parentTag.equals(parent_tag)) {
            ArrayList<String> temp = (ArrayList<String>) obj;
            // The existing list is refilled in place because the adapter reads this same object.
            categoryTags.clear();
            for (String t : temp) {
                categoryTags.add(t);
            }

            if (tabLayoutRef != null && tabLayoutRef.get() != null) {
                KzTabLayout tabLayout = tabLayoutRef.get();
                // Re-setting the adapter makes the pager rebuild its pages from the new tags, and
                // setupWithViewPager rebuilds the tabs from getPageTitle.
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                if (!categoryTags.isEmpty()) {
                    // When the pager is already on page 0, that page is prepared here directly so
                    // its tag and request are brought up to date.
                    if(viewPager.getCurrentItem() == 0){
                        pagerAdapter.prepareFragment(viewPager, 0);
                    }
                }
            }
        }
    }


    @Override
    public void onResult2(int what, Bundle b) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        GameListFragment fragment = (GameListFragment) pagerAdapter.prepareFragment(viewPager, position);
        fragment.onSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling settles, the visible page is activated and its chineseOnly copy synced,
        // with a reset if it differed. Its first 8 games are then requested with cache allowed and
        // the view is logged. For example, parentTag "类型" with an empty tag is logged as "类型-最新".
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int page = viewPager.getCurrentItem();
            GameListFragment fragment = (GameListFragment) pagerAdapter.prepareFragment(viewPager, page);
            fragment.onActivated();

            if (fragment.chineseOnly != chineseOnly) {
                fragment.reset();
            }
            fragment.chineseOnly = chineseOnly;

            Message message = handler.obtainMessage(2);
            Bundle b = new Bundle();
            if (null != fragment.tag && !fragment.tag.isEmpty()) {
                b.putString("tag", fragment.tag);
            }
            b.putString("parent_tag", parentTag);
            b.putInt("index", page);
            b.putBoolean("is_chinese", chineseOnly);
            b.putInt("offset", 0);
            b.putInt("limit", 8);
            b.putBoolean("cache", true);
            message.setData(b);
            handler.sendMessageDelayed(message, 20);

            String s = parentTag + "-";
            if (fragment.tag != null && !fragment.tag.isEmpty()) {
                s += fragment.tag;
            } else {
                s += "最新";
            }
            Analytics.getInstance().trackPage(s);

        }
    }


    /**
     * Pages mirror categoryTags. Every instantiation goes through prepareFragment, so a page kept
     * or restored from an earlier group has its tag updated.
     */
    public class PagerListAdapter extends FragmentStatePagerAdapter {

        @Override
        public Fragment getItem(final int position) {
            // Builds a new page for one tag. typeTag is set only under the "类型" group and is empty
            // otherwise.
            final GameListFragment fragment = new GameListFragment();
            fragment.index = position;
            GameDataManager.getInstance().addListener(8, fragment);
            fragment.parentTag = parentTag;
            fragment.setSource("category");
            if ((parentTag).equals("类型")) {
                fragment.typeTag = categoryTags.get(position);
            } else {
                fragment.typeTag = "";
            }
            fragment.tag = categoryTags.get(position);
            // Records the tag of the page created most recently, which need not be the page on
            // screen.
            currentTag = categoryTags.get(position);
            if (fragment.chineseOnly != chineseOnly) {
                fragment.reset();
            }
            fragment.chineseOnly = chineseOnly;

            // Only page 0 queues its first request and analytics here. Other pages get theirs from
            // prepareFragment or from onPageScrollStateChanged when they become current.
            if (position == 0) {
                Message message = handler.obtainMessage(2);
                Bundle b = new Bundle();
                if (null != fragment.tag && !fragment.tag.isEmpty()) {
                    b.putString("tag", fragment.tag);
                }
                b.putString("parent_tag", parentTag);
                b.putInt("index", position);
                b.putInt("offset", 0);
                b.putBoolean("is_chinese", chineseOnly);
                b.putInt("limit", 8);
                b.putBoolean("cache", true);
                message.setData(b);
                handler.sendMessageDelayed(message, 20);

                String s = parentTag + "-";
                if (fragment.tag != null && !fragment.tag.isEmpty()) {
                    s += fragment.tag;
                } else {
                    s += "最新";
                }
                Analytics.getInstance().trackPage(s);

                if (autoSelectPending && fragment.parentTag.equals("类型")) {
                    if (fragment.tag == null || fragment.tag.isEmpty()) {
                        fragment.reset();
                        autoSelectPending = false;
                    }
                }
            }

            // Pull-to-refresh restarts at offset 0 with cache off. Load-more continues from the
            // fragment's offset with its own cache choice, and is skipped once the fragment
            // reports it has loaded everything.
            fragment.setLoadListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    fragment.chineseOnly = chineseOnly;
                    Message message = handler.obtainMessage(2);
                    Bundle b = new Bundle();
                    if (null != fragment.tag && !fragment.tag.isEmpty()) {
                        b.putString("tag", fragment.tag);
                    }
                    b.putString("parent_tag", parentTag);
                    // position is the final parameter captured when the page was created, so the
                    // index stays tied to this page.
                    b.putInt("index", position);
                    b.putBoolean("is_chinese", chineseOnly);
                    b.putInt("offset", 0);
                    b.putInt("limit", 8);
                    b.putBoolean("cache", false);
                    message.setData(b);
                    handler.sendMessageDelayed(message, 20);
                }

                @Override
                public void onLoadMore() {
                    if (!fragment.hasLoadedAll()) {
                        Message message = handler.obtainMessage(2);
                        Bundle b = new Bundle();
                        if (null != fragment.tag && !fragment.tag.isEmpty()) {
                            b.putString("tag", fragment.tag);
                        }

                        b.putString("parent_tag", parentTag);
                        b.putInt("index", position);
                        b.putInt("offset", fragment.getOffset());
                        b.putInt("limit", 8);
                        b.putBoolean("is_chinese", chineseOnly);
                        b.putBoolean("cache", fragment.useCache());
                        message.setData(b);
                        handler.sendMessageDelayed(message, 20);
                    }
                }

            });

            return fragment;
        }

        @Override
        public int getCount() {
            return categoryTags != null ? categoryTags.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryTags.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Sending every instantiation through prepareFragment keeps reused fragments in step
            // with the current tags.
            return prepareFragment(container, position);
        }

        /**
         * super.instantiateItem returns the existing fragment for this position or creates one
         * through getItem. If the fragment's tag or parent group differs from the current ones, it
         * is updated and a fresh 8-item request is queued. position must be below
         * categoryTags.size().
         */
        public Fragment prepareFragment(ViewGroup container, int position) {
            GameListFragment fragment = (GameListFragment) super.instantiateItem(container, position);
            String tag = categoryTags.get(position);
            // For example, page 1 shows a tag of "类型", then the user switches to "厂商". The tag at
            // position 1 now differs, so the page is retagged and reloaded.
            if (!fragment.tag.equals(tag) || !fragment.parentTag.equals(parentTag)) {
                fragment.parentTag = parentTag;
                fragment.tag = tag;
                if (fragment.chineseOnly != chineseOnly) {
                    fragment.reset();
                }
                fragment.chineseOnly = chineseOnly;

                Message message = handler.obtainMessage(2);
                Bundle b = new Bundle();
                if (null != fragment.tag && !fragment.tag.isEmpty()) {
                    b.putString("tag", fragment.tag);
                }
                b.putString("parent_tag", parentTag);
                b.putInt("index", position);
                b.putBoolean("is_chinese", fragment.chineseOnly);
                b.putInt("offset", 0);
                b.putInt("limit", 8);
                b.putBoolean("cache", true);
                message.setData(b);
                handler.sendMessageDelayed(message, 20);

                String s = parentTag + "-";
                if (fragment.tag != null && !fragment.tag.isEmpty()) {
                    s += fragment.tag;
                } else {
                    s += "最新";
                }
                Analytics.getInstance().trackPage(s);

                // Only a "类型" page with an empty tag is reset here, and only while
                // autoSelectPending is true. The flag is cleared after that one reset.
                if (autoSelectPending && fragment.parentTag.equals("类型")) {
                    if (fragment.tag == null || fragment.tag.isEmpty()) {
                        fragment.reset();
                        autoSelectPending = false;
                    }
                }

            }

            return fragment;
        }

        public PagerListAdapter(FragmentManager fm) {
            super(fm);
        }
    }

}
