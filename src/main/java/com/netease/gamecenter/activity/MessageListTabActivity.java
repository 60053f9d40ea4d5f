/*
 * Hosts a three-page pager of MessageFragment pages under a row of tab views and an app bar. Each
 * page registers a TabListener under its index. The activity forwards app-bar button taps, back
 * presses and page changes to the listener of the current page only. Pages send commands back
 * through getHandler(). Commands aimed at a page that isn't shown are dropped, except title
 * refreshes. Tab titles carry the unread counts held in GAMessage's static fields.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.fragment.MessageFragment;
import unnamed.DrawableUtils;


/**
 * The older message box: tabs of messages, news and notices, each a MessageFragment. The shown
 * tab drives the app bar through the handler: what 0 shows the bar button, 1 sets its text, 2
 * allows switching tabs, 3 leaves the screen, 4 refreshes the unread counts.
 */
public class MessageListTabActivity extends SecondaryBaseActivity {
    private static final String[] TITLES = {"消息", "资讯", "通知"};

    public interface TabListener {
        void onAppBarClick();

        void onPageSelected(int pageIndex);

        void onBackPressed();
    }

    private final SparseArray<TabListener> tabs = new SparseArray<>();
    private ViewPager pager;
    private ViewGroup tabBar;

    /**
     * Created while the activity is constructed, so messages are handled on the main thread; pages
     * can post to it from other threads.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A title refresh isn't tied to a page, so it is checked before the arg1 filter.
            if (msg.what == 4) {
                updateTabTitles();
            } else if (pager != null && msg.arg1 == pager.getCurrentItem()) {
                if (msg.what == 0) {
                    appBarTextBtn.setVisibility(Boolean.TRUE.equals(msg.obj) ? View.VISIBLE : View.GONE);
                } else if (msg.what == 1) {
                    appBarTextBtn.setText((String) msg.obj);
                } else if (msg.what == 2) {
                    // With obj anything but TRUE, every tab view is disabled, which blocks
                    // switching by tap while the page asks for it.
                    for (int i = 0; i < tabBar.getChildCount(); i++) {
                        tabBar.getChildAt(i).setEnabled(Boolean.TRUE.equals(msg.obj));
                    }
                } else if (msg.what == 3) {
                    finish();
                }
            }
        }
    };

    @Override
    protected String getPageName() {
        return "MessageTab";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list_tab);
        initAppBar(R.id.message_tab_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41),
                getResources().getString(R.string.my_msg_title), null, null, null, "编辑");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The text button stays hidden until the current page sends what 0 with TRUE.
        appBarTextBtn.setVisibility(View.GONE);
        appBarTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabListener tab = tabs.get(pager.getCurrentItem());
                if (tab != null) {
                    tab.onAppBarClick();
                }
            }
        });
        tabBar = (ViewGroup) findViewById(R.id.message_tabs);
        pager = (ViewPager) findViewById(R.id.message_tab_pager);
        // Tab view i selects page i. updateTabTitles later casts the first three children to
        // TextView, so the layout must start with three TextViews.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int page = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position.
                return MessageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Titles are refreshed first, so the selected state follows the new page before
                // the page hears of it.
                updateTabTitles();
                TabListener tab = tabs.get(position);
                if (tab != null) {
                    tab.onPageSelected(position);
                }
            }
        });
        // Sets the first titles and the selection before any page change has happened.
        updateTabTitles();
    }

    private void updateTabTitles() {
        // The order matches TITLES. For example, 5 unread in the middle slot shows its title
        // followed by "(5)", while 0 shows the bare title.
        int[] unread = {GAMessage.unreadMessageNum, GAMessage.unreadInfoNum, GAMessage.unreadNotifyNum};
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setText(unread[i] > 0 ? TITLES[i] + "(" + unread[i] + ")" : TITLES[i]);
            tab.setSelected(i == pager.getCurrentItem());
        }
    }

    /**
     * Pages call this with their index; a later call for the same index replaces the earlier
     * listener.
     */
    public void registerFragment(int page, TabListener tab) {
        tabs.put(page, tab);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onBackPressed() {
        // The current page may take the back press itself; with no listener registered, the
        // activity closes as usual.
        TabListener tab = tabs.get(pager.getCurrentItem());
        if (tab != null) {
            tab.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
