/*
 * Wires an emoji picker made of two grid fragments, faces and symbols, into a ViewPager with a
 * page indicator, and relays each tapped emoji's text to a single listener. bindPanel needs a view
 * that contains emoji_pager and emoji_indicator. setListener may come before or after it, because
 * clicks are ignored while no listener is set.
 */
package com.netease.gamecenter.im.input;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import unnamed.EmojiItem;
import unnamed.EmojiCategoryFace;
import unnamed.EmojiCategorySymbol;

public class EmojiPanel implements KzEmojiGridFragment.OnEmojiClickListener {
    public interface EmojiSelectListener {
        void onEmojiSelected(String s);
    }
    private EmojiSelectListener listener;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private EmojiPagerAdapter pagerAdapter;

    @Override
    public void onEmojiClick(EmojiItem item) {
       if (listener!=null) listener.onEmojiSelected(item.getText());
    }

    /**
     * Serves a fixed list of fragments by position; FragmentStatePagerAdapter asks getItem for a
     * fragment whenever it needs to create that page.
     */
    public static class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        private List<KzEmojiGridFragment> fragments;
        public EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero pages rather than throwing.
            return (fragments == null) ? 0 : fragments.size();
        }
    }
    public void bindPanel(FragmentManager fragmentManager, View inflate) {
        KzEmojiGridFragment g1 = KzEmojiGridFragment.newInstance(EmojiCategoryFace.EMOJIS);
        KzEmojiGridFragment g2 = KzEmojiGridFragment.newInstance(EmojiCategorySymbol.EMOJIS);
        // Both grids report clicks back to this panel, which passes only the item's text on
        // through onEmojiClick.
        g1.setOnEmojiClickListener(this);
        g2.setOnEmojiClickListener(this);
        pagerAdapter = new EmojiPagerAdapter(fragmentManager, Arrays.asList(g1, g2));
        viewPager = (ViewPager) inflate.findViewById(R.id.emoji_pager);
        viewPager.setAdapter(pagerAdapter);
        indicator = (ViewPagerIndicator) inflate.findViewById(R.id.emoji_indicator);
        // The indicator follows the same pager, so its position tracks the two grid pages.
        indicator.setViewPager(viewPager);
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }
}
