/*
 * Lays the input panel's actions out as ViewPager pages of up to eight GridView cells, four
 * columns each. The constructor copies the action list and fixes the page count. instantiateItem
 * builds the grid for one slice and tags it with its page index, and the click listener uses that
 * tag to map a tapped cell back to its action. Each page build also queues a reset of the pager's
 * height to a dimension resource.
 */
package com.netease.gamecenter.im.input;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.im.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionsGridAdapter;

public class ActionsPagerAdapter extends PagerAdapter  {
    private final int pageSize;
    private final int pageCount;
    private final List<BaseAction> actions;
    private final Context context;
    private final ViewPager pager;

    public ActionsPagerAdapter(ViewPager viewPager,List<BaseAction> actions) {
        pageSize=8;
        this.context = viewPager.getContext();
        // The adapter keeps its own copy, so later changes to the caller's list do not shift page
        // slices.
        this.actions = new ArrayList<>(actions);
        this.pager = viewPager;
        // Ceiling division: 9 actions give (9+7)/8 = 2 pages, 8 give 1, and an empty list gives 0.
        pageCount=(actions.size()+pageSize-1)/pageSize;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Clamps the slice end on the last page: with 10 actions, page 1 takes subList(8, 10),
        // which is indexes 8 and 9, not up to 16.
        int end=(position+1)*pageSize> actions.size()? actions.size():(position+1)*pageSize;
        List<BaseAction> subList = actions.subList(position * pageSize,end);
        GridView gridView = new GridView(context);
        gridView.setAdapter(new ActionsGridAdapter(context,subList));
        if (actions.size()>=0) {
            gridView.setNumColumns(4);
            // Posted to the container's queue instead of being applied while the page is being
            // instantiated; the height comes from message_bottom_function_viewpager_height.
            container.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height);
                    pager.setLayoutParams(layoutParams);
                }
            });
        }else {
            gridView.setNumColumns(actions.size());
            container.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height) / 2;
                    pager.setLayoutParams(layoutParams);
                }
            });
        }
        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        // The stored page index lets the shared listener turn a cell back into a list index.
        gridView.setTag(position);
        //对每个GridView设置监听器
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionInPager, long id) {
                int page = (Integer) parent.getTag();//page from 0
                // Cell 2 on page 1 maps to action 1*8+2 = 10.
                int position = page * pageSize + positionInPager;
                actions.get(position).onClick();
            }
        });
        container.addView(gridView);
        return gridView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
       return view==object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild existing grids on notifyDataSetChanged
        // instead of keeping them.
        return POSITION_NONE;
    }
}
