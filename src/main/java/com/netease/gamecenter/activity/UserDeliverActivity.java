/*
 * Shows two tabs over one ViewPager, the comments and the posts of the uid from the launch Intent,
 * each tab title adding a count once its fragment reports one. Each fragment gets an EventListener
 * that stores the first event parameter as that tab's count and calls notifyDataSetChanged, after
 * which the adapter rebuilds titles from commentCount and postCount. The adapter swaps in
 * fragments restored by the FragmentManager and reattaches the matching listener so counts keep
 * arriving after recreation.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.usercomments.UserCommentListFragment;
import com.netease.gamecenter.userthreads.UserThreadsFragment;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventListener;
import unnamed.DrawableUtils;

public class UserDeliverActivity extends SecondaryBaseActivity {

  private ViewPager viewPager;

  private SlidingTabLayout tabLayout;

  private List<Fragment> fragments;

  private int uid = -1;


  @Override
  public String getScreenName() {
    return "my_publish";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // -1 when the Intent carries no uid; passed to both fragments unchanged.
    uid = getIntent().getIntExtra("uid", -1);

    setContentView(R.layout.activity_games);
    initAppBar(R.id.appbar,
        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "我的发表",
        null,
        null,
        null,
        null);
    appBarIcon.setOnClickListener(backClickListener);
    appBarLine.setVisibility(View.GONE);

    tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
    viewPager = (ViewPager) findViewById(R.id.pager);
    fragments = new ArrayList<>();
    UserCommentListFragment commentFragment = UserCommentListFragment.newInstance(uid, "my_comment", true);
    commentFragment.addCallback(commentCountListener);
    fragments.add(commentFragment);
    UserThreadsFragment userThreadsFragment = UserThreadsFragment.newInstance(uid, "my_post", true);
    userThreadsFragment.addCallback(postCountListener);
    fragments.add(userThreadsFragment);

    // Until this assignment the count listeners store counts without refreshing, since they skip a
    // null pagerAdapter.
    pagerAdapter = new DeliverPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);

  }

  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v == appBarIcon) {
        onBackPressed();
      }
    }
  };

  /**
   * -1 means no count reported yet; getPageTitle then shows the bare label.
   */
  private int commentCount = -1;

  private int postCount = -1;

  private DeliverPagerAdapter pagerAdapter;

  private EventListener commentCountListener = new EventListener() {
    @Override
    public void onEvent(int what, Object... params) {
      // params[0] must be a boxed Integer for the cast to unbox; a value of -1 is stored but
      // triggers no refresh.
      if (params.length > 0) {
        commentCount = (int) params[0];
        if (commentCount != -1 && pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }
    }
  };

  private EventListener postCountListener = new EventListener() {
    @Override
    public void onEvent(int what, Object... params) {
      if (params.length > 0) {
        postCount = (int) params[0];
        if (postCount != -1 && pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }
    }
  };

  class DeliverPagerAdapter extends FragmentPagerAdapter {

    public DeliverPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    List<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment item = (Fragment) super.instantiateItem(container, position);
      // After recreation the manager returns its restored fragment instead of the new one.
      if (item != fragments.get(position)) {
        fragments.set(position, item);
        // The listener wired in onCreate sits on the replaced instance, so the restored one needs
        // its own.
        if (item instanceof UserCommentListFragment) {
          ((UserCommentListFragment) item).addCallback(commentCountListener);
        } else if (item instanceof UserThreadsFragment) {
          ((UserThreadsFragment) item).addCallback(postCountListener);
        }
      }
      return item;
    }

    @Override
    public int getCount() {
      return fragments != null ? fragments.size() : 0;
    }

    /**
     * Builds the label and sizes everything after the two-character label with R.dimen.SizeM.
     * Example: commentCount 12 gives "评论 12", and the span covers index 2 to the end, the space
     * and "12".
     */
    @Override
    public CharSequence getPageTitle(int position) {
      CharSequence ret = "";
      String title = "";
      if (position == 0) {
        if (commentCount == -1) {
          title = "评论";
        } else {
          title = "评论 " + commentCount;
        }
      } else if (position == 1) {
        if (postCount == -1) {
          title = "帖子";
        } else {
          title = "帖子 " + postCount;
        }
      }
      ret = title;
      int splashIndex = 2;
      // A title of exactly two characters, i.e. one with no count, stays a plain String.
      if (title.length() > splashIndex) {
        ret = new SpannableString(title);
        ((SpannableString) ret).setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeM), false), splashIndex, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }

      return ret;
    }
  }
}
