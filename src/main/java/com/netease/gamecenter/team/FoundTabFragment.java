/*
 * Shows a tabbed feed of posts, one page per tag, with the tag order taken from a per-user cache,
 * the server's recommended tag list, or a reorder screen. onCreateView reads the cached order and
 * asks TagListPresenter for the recommended tags. showTags then reconciles that list with the
 * cached order, saves it, and rebuilds the pager with one FoundTagFragment per name. Page-change
 * listeners map the visible tag name to its server id and call loadTagFeed. That method swaps in a
 * fresh FeedListPresenter and forwards replies to showPosts, which fills the matching tag
 * fragment.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.tag.DragTagActivity;
import com.netease.gamecenter.tag.FoundTagFragment;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AccountManager;
import unnamed.ConfigCache;
import unnamed.FeedListPresenter;
import unnamed.ImageUtils;
import unnamed.NotificationPopup;
import unnamed.PostListContract;
import unnamed.PostListResponse;
import unnamed.Presenter;
import unnamed.RecommendedUser;
import unnamed.TagContract;
import unnamed.TagListPresenter;
import unnamed.VideoManager;

/**
 * Acts as the view for both presenters and as the scroll listener of every tag page. The index of
 * a name in tagNames is also the index of its page, its tab and its entry in tagFragments.
 */
public class FoundTabFragment extends BaseTopFragment implements
        PostListContract.View2, TagContract.TagView, FoundTagFragment.ScrollListener {

    private ImageView dragButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView addPostButton;
    private FoundTabAdapter adapter;

    private TextView tabText;
    private View tabIndicator;
    private View tabIndicatorShadow;

    /**
     * Fetches the recommended tag list once per view creation, and its reply arrives in showTags
     * or showError.
     */
    private TagListPresenter recommendPresenter;
    /**
     * Replaced on every loadTagFeed call, so this always refers to the most recently started feed
     * request.
     */
    private FeedListPresenter tagPresenter;
    private int currentTagId; //保存当前页面的tagId根据滑动不断改变
    private int currentTagPosition;
    private int previousPage = 0; //快速翻页中间页的处理
    private int selectedPage = 0; //快速翻页中间页的处理
    /**
     * Server reply from showTags, which stays null until it arrives. Page listeners match names
     * against it to obtain the userId that serves as the tag id.
     */
    private ResponseList<RecommendedUser> tagList;
    /**
     * Static, so the order is shared by every instance and survives the fragment. It is
     * overwritten by the cache, by showTags and by the drag screen's result.
     */
    private static String[] tagNames = {"手游", "PC|Steam", "主机|NS", "游戏人生", "杂谈", "官方", "先锋团", "动漫|影音"};

    /**
     * Static holder for the cached order. Its null or non-null state decides which branch showTags
     * takes.
     */
    private static Object cachedTagList;

    private List<BaseTopFragment> fragments;

    /**
     * One entry per tag name, created in createFragments, and indexed by currentTagPosition when
     * posts arrive.
     */
    private FoundTagFragment[] tagFragments;

    /**
     * Serves a fixed list of already-built fragments. The adapter's getPageTitle is not what
     * labels the tabs, because updateTabTitles overrides each tab with a custom view.
     */
    public static class FoundTabAdapter extends FragmentPagerAdapter {

        List<BaseTopFragment> fragments;

        public FoundTabAdapter(FragmentManager fm, List<BaseTopFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the page count, so a position of 9 with 8 pages
            // reads tagNames[1].
            final int len = getCount();
            int pos = position % len;
            return tagNames[pos];
        }
    }

    @Override
    public void setPresenter(TagContract.TagPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public String getTraceName() {
        return "discover";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_team_tab, container, false);
        dragButton = (ImageView) root.findViewById(R.id.iv_drag);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) root.findViewById(R.id.tab);
        addPostButton = (ImageView) root.findViewById(R.id.btn_add_post);

        ImageUtils.tintWithMask(addPostButton);
        // The cache key is per user, so each account keeps its own tab order. Only a List value
        // replaces the static tagNames.
        cachedTagList = ConfigCache.read(AccountManager.getCurrentUserId(), "find_tag_list");

        if (cachedTagList != null) {
            if (cachedTagList instanceof List){
                List<String> obj = (List<String>)cachedTagList;
                tagNames = new String[obj.size()];
                for (int i = 0; i < obj.size(); i++) {
                    tagNames[i] = obj.get(i);
                }
            }
        }//把cached写入tagNames

        // Keeps one neighbour on each side alive, which is why a neighbour can be revisited
        // without reloading its feed.
        viewPager.setOffscreenPageLimit(1);
        initListeners();
        recommendPresenter = new TagListPresenter(this);
        // Asks for the first 20 recommended tags. The pager and tabs are only built once this
        // reply reaches showTags.
        recommendPresenter.loadTags("recommend", 0, 20);
        recommendPresenter.onStart();

        tagPresenter = new FeedListPresenter(this);
        tagPresenter.onStart();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean shouldRefresh() {
        return VideoManager.backPress(getActivity(), R.id.full_id);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1011 comes from the drag button. The result replaces tagNames with the reordered
        // names while keeping the same adapter and fragments.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            // Resets the page-tracking pair so the reset to page 0 below is not treated as a
            // return to an earlier page.
            previousPage = 0;
            selectedPage = 0;
            tagNames = data.getStringArrayExtra("new_tag_list");
            // Re-setting the same adapter lets setupWithViewPager recreate the tabs, and
            // updateTabTitles then relabels them in the new order.
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(0);
            updateTabTitles();

            // Loads the feed for the new first tag only if the server list has arrived and
            // contains that name.
            if (tagList != null) {
                for (int i = 0; i < tagList.data.size(); i++) {
                    if (tagNames[0].equals(tagList.data.get(i).name)) {
                        currentTagId = tagList.data.get(i).userId;
                        currentTagPosition = 0;
                        loadTagFeed();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation;
        // Only when a transition animation resource is supplied are listeners attached. Otherwise
        // the default from the superclass is returned.
        if (nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    if (enter) {
                        // Notifies the inherited observers as soon as the entering animation
                        // starts.
                        observers.notifyListeners();
                    }
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    Bundle bundle = getArguments();
                    // A "page" argument of 1 or 2 jumps the pager after the animation ends.
                    // Afterwards the argument is reset to -1 so later animations do not jump
                    // again.
                    int page = bundle == null ? -1 : bundle.getInt("page", -1);
                    if (page > 0 && page < 3) {
                        viewPager.setCurrentItem(page);
                        getArguments().putInt("page", -1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }
            });
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    private void initListeners() {
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases video playback and captures the current window into a static bitmap
                // before opening the post-type screen with no transition animation.
                VideoManager.releaseAll();
                Intent intent = new Intent(getContext(), PostTypeChooseActivity.class);
                RecommendTabFragment.cachedBitmap = ImageUtils.captureWindow(getActivity());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset > 70) {
                    Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {

                            // This path runs 200 ms after the timer starts and on the main thread.
                            // It is skipped while tagList is missing or empty.
                            if (tagList == null || tagList.data.size() == 0) return;
                            for (int i = 0; i < tagList.data.size(); i++) {
                                if (tagNames[position].equals(tagList.data.get(i).name)) {
                                    currentTagId = tagList.data.get(i).userId;
                                    currentTagPosition = position;
                                    loadTagFeed();
                                    return;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // Waits 200 ms before resolving the tag, and the subscription is bound to the
                // fragment lifecycle. If no tag in tagList matches the page name, nothing loads.
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {

                        if (tagList == null || tagList.data.size() == 0) return;
                        for (int i = 0; i < tagList.data.size(); i++) {
                            if (tagNames[position].equals(tagList.data.get(i).name)) {
                                currentTagId = tagList.data.get(i).userId;
                                currentTagPosition = position;
                                // Returning to the tracked previous page only re-points the
                                // fragment at its tag id without loading. For example, with
                                // previous 0 and selected 1, going back to 0 gives previous 1 and
                                // selected 0, and no request is made.
                                if (position == previousPage) { //返回上一页
                                    previousPage = selectedPage;
                                    selectedPage = position;
                                    tagFragments[currentTagPosition].setTagId(currentTagId);
                                } else {
                                    loadTagFeed();
                                    selectedPage = position;
                                    // From 0 to 2 the distance is 2, so previous becomes the
                                    // skipped page (0 + 2) / 2 = 1. A step of 1 keeps previous,
                                    // and a longer jump sets previous to the new page.
                                    if (Math.abs(selectedPage - previousPage) == 2) {
                                        //上上页
                                        previousPage = (selectedPage + previousPage) / 2;
                                    } else if (Math.abs(selectedPage - previousPage) == 1) {
                                        //相邻页
                                        //do nothing
                                    } else {
                                        previousPage = selectedPage;
                                    }
                                }
                                return;
                            }
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });

        dragButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DragTagActivity.class);
                // Passes the current order to the drag screen, whose result comes back in
                // onActivityResult under code 1011.
                intent.putExtra("drag_tag", tagNames);
                startActivityForResult(intent, 1011);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);//页面改变时记得改变tab样式
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //do nothing
            }
        });
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean b) {
        if (tab != null && tab.getCustomView() != null) {
            // These fields are overwritten each call, so they always hold the views of the last
            // tab styled.
            tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            tabIndicator = tab.getCustomView().findViewById(R.id.tab_Indicator);
            tabIndicatorShadow = tab.getCustomView().findViewById(R.id.tab_Indicator_shadow);

            // A selected tab gets the bold style, size SizeE and visible indicator plus shadow. An
            // unselected tab gets the plain style, size SizeD and invisible indicators.
            if (b) {
                tabText.setSelected(true);
                tabText.setTextAppearance(getActivity(), R.style.TabBold);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
                tabIndicator.setVisibility(View.VISIBLE);
                tabIndicatorShadow.setVisibility(View.VISIBLE);
            } else {
                tabText.setSelected(false);
                tabText.setTextAppearance(getActivity(), R.style.Tab);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeD));
                tabIndicator.setVisibility(View.INVISIBLE);
                tabIndicatorShadow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateTabTitles() {
        // Nothing happens before createFragments has run, for example when showError comes before
        // any tag list.
        if (fragments == null || fragments.size() == 0) return;
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) return;
            // Gives every tab the custom layout. Tab 0 is styled as selected here because the
            // pager has just been set to item 0.
            tab.setCustomView(R.layout.tab_fragment_found);
            if (tab.getCustomView() == null) return;
            if (i == 0) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextAppearance(getActivity(), R.style.TabBold);
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
                tab.getCustomView().findViewById(R.id.tab_Indicator).setVisibility(View.VISIBLE);
                tab.getCustomView().findViewById(R.id.tab_Indicator_shadow).setVisibility(View.VISIBLE);
            }
            ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(tagNames[i]);
        }
    }


    @Override
    public void onLoadMore() {
        // Forwards the call to the fragment of the currently visible page.
        BaseTopFragment f = (BaseTopFragment) adapter.getItem(viewPager.getCurrentItem());
        if (f != null) {
            f.onLoadMore();
        }
    }

    private List<BaseTopFragment> createFragments() {
        fragments = new ArrayList<>();
        // Sizes the pages from tagNames at call time, so tagNames must already hold the final
        // order.
        tagFragments = new FoundTagFragment[tagNames.length];
        for (int i = 0; i < tagNames.length; i++) {
            tagFragments[i] = new FoundTagFragment();
            tagFragments[i].setScrollListener(this);
            fragments.add(tagFragments[i]);
        }
        return fragments;
    }


    @Override
    public void showTags(ResponseList<RecommendedUser> result) {
        tagList = result;
        boolean needChangedUser = false;
        // With no cached order, the server order is used as is and saved.
        if (cachedTagList == null) {
            tagNames = new String[result.data.size()];
            for (int i = 0; i < result.data.size(); i++) {
                tagNames[i] = result.data.get(i).name;
            }
            needChangedUser = true;
        } else {
            List<String> newTagList = new ArrayList<>();

            for (int i = 0; i < result.data.size(); i++) {
                newTagList.add(result.data.get(i).name);
            }

            List<String> addedTagList;
            // Removed names are those cached but absent on the server, and added names are the
            // reverse. For example, cached [A,B] against server [B,C] gives removed [A] and added
            // [C].
            List<String> removedTagList = difference(Arrays.asList(tagNames), newTagList);
            addedTagList = difference(newTagList, Arrays.asList(tagNames));

            if (addedTagList != null && addedTagList.size() > 0) {  // add ，新加的添加到recommendWeight对应位置的所有tagNames中
                for (int i = 0; i < addedTagList.size(); i++) {
                    for (int j = 0; j < result.data.size(); j++) {
                        if (result.data.get(j).name.equals(addedTagList.get(i))) {
                            // Each new name is inserted at its recommendWeight, capped at the
                            // array length. With 3 names, a weight of 1 inserts at index 1 and a
                            // weight of 5 appends at index 3.
                            if (result.data.get(j).recommendWeight > tagNames.length) {
                                tagNames = insertTag(tagNames, result.data.get(j).name, tagNames.length);
                            } else {
                                tagNames = insertTag(tagNames, result.data.get(j).name, result.data.get(j).recommendWeight);
                            }
                        }
                    }
                }
                needChangedUser = true;
            }

            if (removedTagList != null && removedTagList.size() > 0) { //前端删除（不需要命中网络）
                for (int i = 0; i < removedTagList.size(); i++) {
                    for (int j = 0; j < tagNames.length; j++) {
                        // Each match is dropped locally, and no server call is involved.
                        if (tagNames[j].equals(removedTagList.get(i))) {
                            tagNames = removeTag(j, tagNames);
                        }
                    }
                }
                needChangedUser = true;
            }

        }
        // The order is written back only when the server order was adopted or a tag was added or
        // removed.
        if (needChangedUser) {
            ConfigCache.save(AccountManager.getCurrentUserId(), "find_tag_list", Arrays.asList(tagNames));
        }

        // Builds new fragments and a new adapter from the reconciled names, then shows page 0 with
        // its tab styled as selected.
        adapter = new FoundTabAdapter(getChildFragmentManager(), createFragments());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        updateTabTitles();      //显示tab titles，默认第一个选中

        // Loads the feed of the first tag, using the id of the server entry with the same name.
        for (int i = 0; i < tagList.data.size(); i++) {
            if (tagNames[0].equals(tagList.data.get(i).name)) {
                currentTagId = tagList.data.get(i).userId;
                currentTagPosition = 0;
                loadTagFeed();
                break;
            }
        }
    }

    /**
     * Returns the items of list1 that list2 lacks, in list1's order. Duplicates in list1 are kept.
     */
    private static List<String> difference(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<>();
        for (String key : list1) {
            if (!list2.contains(key)) {
                diff.add(key);
            }
        }
        return diff;
    }

    /**
     * Copies the elements before index, places the new string, then shifts the rest one slot
     * right. For example, inserting X at 1 into [A,B] gives [A,X,B].
     */
    private static String[] insertTag(String[] originArray, String addedString, int index) {
        int len = originArray.length;
        String[] newStringArray = new String[len + 1];
        System.arraycopy(originArray, 0, newStringArray, 0, index);
        newStringArray[index] = addedString;
        System.arraycopy(originArray, index, newStringArray, index + 1, len - index);
        return newStringArray;
    }

    /**
     * Shifts the elements after j one slot left inside originArray itself, then copies all but the
     * last slot. For example, removing index 1 from [A,B,C] returns [A,C].
     */
    private String[] removeTag(int j, String[] originArray) {
        String[] newStringArray = new String[originArray.length - 1];
        for (int i = j; i < originArray.length - 1; i++) {
            originArray[i] = originArray[i + 1];
        }
        System.arraycopy(originArray, 0, newStringArray, 0, newStringArray.length);
        return newStringArray;
    }

    @Override
    public void showError(Throwable error) {
        // Still refreshes tab labels from any existing pages before showing the failure message.
        updateTabTitles();
        NotificationPopup.showError(getActivity(), "获取标签列表失败，请稍后再试");
    }

    @Override
    public void setBarVisible(boolean visible) {
        // Switches the add button only between GONE and VISIBLE, and only when its state actually
        // changes.
        if (!visible && addPostButton.getVisibility() == View.VISIBLE) {
            addPostButton.setVisibility(View.GONE);
        } else if (visible && addPostButton.getVisibility() == View.GONE) {
            addPostButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the current tag through a new presenter whose reply is dropped once another tag or
     * page has become current, since stopping a presenter cancels no request.
     */
    private void loadTagFeed() {
        // Captures the tag and page this request is for, so that late replies can be compared with
        // the current values.
        final int tagId = currentTagId;
        final int position = currentTagPosition;
        tagPresenter.stop();
        tagPresenter = new FeedListPresenter(new PostListContract.View2() {
            @Override
            public void showPosts(ResponseV3<PostListResponse> response) {
                // A reply is forwarded only if both the tag id and the page still match. A slower
                // reply for a tag the user has left is ignored.
                if (tagId == currentTagId && position == currentTagPosition) {
                    FoundTabFragment.this.showPosts(response);
                }
            }

            @Override
            public void showError2(Throwable e) {
                if (tagId == currentTagId && position == currentTagPosition) {
                    FoundTabFragment.this.showError2(e);
                }
            }
        });
        tagPresenter.onStart();
        // Requests the first 20 posts for the captured tag.
        tagPresenter.loadFeed(currentTagId, 0, 20);
    }

    @Override
    public void showPosts(ResponseV3<PostListResponse> response) {
        // A non-null next link in meta passes 20, the requested page size, to the tag fragment,
        // and otherwise 0. The posts go to the fragment at the current position.
        if (response.meta != null && response.meta.next != null) {
            tagFragments[currentTagPosition].showItems(currentTagId, response.data.posts, 20);
        } else {
            tagFragments[currentTagPosition].showItems(currentTagId, response.data.posts, 0);
        }

    }

    @Override
    public void showError2(Throwable error) {
        NotificationPopup.showError(getActivity(), "加载失败，请稍后再试");
    }

    public void bindPresenter(TagContract.TagPresenter tagPresenter) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both the tag-list presenter and whichever feed presenter is current.
        recommendPresenter.stop();
        tagPresenter.stop();
    }
}
