/*
 * Shows category filter settings in a drawer that slides in from the end edge, using the order and
 * filter passed in the starting intent. A CategoryFilterView is the list header, and a SizeAdapter
 * lists the size options below it; tapping a row changes selectedFilter, and the adapter redraws
 * the check marks. When the user closes the drawer, the header's choices and the chosen size are
 * written into the filter. The filter and order then go back to the caller with setResult. A back
 * press sets a result without those extras.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GameFilter;
import com.netease.gamecenter.model.ModelCategoryFilter;
import com.netease.gamecenter.model.ModelCategoryOrder;
import com.netease.gamecenter.view.CategoryFilterView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

import unnamed.TraceManager;
import unnamed.LogManager;

public class CategorySettingActivity extends SecondaryBaseActivity {

    private DrawerLayout drawerLayout;
    private ListView sizeList;

    ModelCategoryOrder order;
    ModelCategoryFilter filter;
    /**
     * Size option currently checked. It starts as filter.mGameRequestSize, is replaced on each row
     * tap, is read by getView, and is copied into filter when the drawer closes.
     */
    GameFilter selectedFilter;

    CategoryFilterView filterView;
    SizeAdapter sizeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_category_setting);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sizeList = (ListView) findViewById(R.id.size_list);

        // wait for view to layout to slide drawer open
        RxView.preDraws(drawerLayout, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                // Returning true lets the frame draw; first() ends the subscription after that
                // first pre-draw, so the drawer opens only once.
                return true;
            }
        }).compose(this.<Void>bindToLifecycle())
         .subscribeOn(AndroidSchedulers.mainThread())
         .first()
          .subscribe(new Action1<Void>() {
              @Override
              public void call(Void aVoid) {
                  drawerLayout.openDrawer(Gravity.END);
              }
          },
        new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogManager.logInfo(throwable.toString());
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Idle with the end drawer not open means the close animation has finished. The
                // activity then returns the edited filter and finishes itself.
                if (newState == DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(Gravity.END)) {
                    finishWithResult(false);
                    TraceManager.getInstance().onActivityBack(CategorySettingActivity.this);
                    finish();
                }
            }
        });

        // Both extras are required; a missing filter makes the dereference below fail.
        order = (ModelCategoryOrder) getIntent().getSerializableExtra("order");
        filter=(ModelCategoryFilter) getIntent().getSerializableExtra("filter");
        filterView = new CategoryFilterView(getBaseContext(),filter,order);
        sizeList.addHeaderView(filterView);
        selectedFilter=filter.mGameRequestSize;
        sizeAdapter=new SizeAdapter(filter.mDataFilterSize);
        sizeList.setAdapter(sizeAdapter);
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header view, so list positions are shifted by one. Tapping i=1
                // selects adapter item 0, the default entry; taps on the header are ignored.
                if(i>=1) {
                    selectedFilter = (GameFilter) sizeAdapter.getItem(i - 1);
                    sizeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passing true skips saving, so the caller gets a result with no filter or order extras.
        finishWithResult(true);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "game_filter2";
    }

    private void finishWithResult(boolean changed) {
        Intent result = new Intent();
        // the chosen filter and order are only returned when the drawer was closed
        if(!changed) {
            // Saving the header first means filter already holds its choices before the size
            // choice is applied with update.
            filterView.saveFilters();
            filter.update(selectedFilter);
            result.putExtra("filter", filter);
            result.putExtra("order",order);
        }
        setTransitionAnim(false);
        // The same result code is set on both the close path and the back path; only the extras
        // differ.
        setResult(4660, result);
    }

    class SizeAdapter extends BaseAdapter{
        List<GameFilter> filters=new ArrayList<GameFilter>();
        /**
         * The default entry is prepended only when list is non-null. A null list leaves the
         * adapter empty, with no default row.
         */
        SizeAdapter(List<GameFilter>list){
            if(list!=null){
                GameFilter gameFilter=new GameFilter();
                gameFilter.description=getBaseContext().getResources().getString(R.string.category_seting_size_default);
                filters.add(gameFilter);
                for(GameFilter f:list){
                    filters.add(f);
                }
            }
        }
        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public Object getItem(int i) {
            return filters.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view==null){
                view= LayoutInflater.from(getBaseContext()).inflate(R.layout.category_filtersize_item,null);
                holder=new ViewHolder();
                holder.textView=(TextView)view.findViewById(R.id.text);
                holder.checkView=(KzTintableImageView) view.findViewById(R.id.check);
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            GameFilter filter=filters.get(i);
            holder.textView.setText(filter.description);
            // With no size chosen yet, the row whose filter reports isNull is checked. Otherwise
            // rows are matched by description text, so any option with the same description as the
            // selection is checked too.
            if (selectedFilter==null) {
                holder.checkView.setSelected(filter.isNull());
            } else {
                holder.checkView.setSelected(selectedFilter.description.equals(filter.description));
            }
            return view;
        }

        class ViewHolder{
            private TextView textView;
            private KzTintableImageView checkView;
        }
    }
}
