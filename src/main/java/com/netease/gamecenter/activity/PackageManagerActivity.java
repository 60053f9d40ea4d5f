/*
 * Lists the installed apps reported by ApkManager in a RecyclerView, where each row has its own
 * uninstall button. A multi-select mode, entered from the app bar text button or by a long press
 * on a row, lets the user tick several packages and uninstall them from a bottom bar. The
 * adapter's selectMode flag and selectedPackages set are the shared state: the activity reads them
 * to set the button text, the delete-all visibility and whether the bottom bar is animated open.
 * The activity registers as an ApkManager listener in onCreate and unregisters in onDestroy. On
 * each notification, onNotify reloads the list and drops any selection whose app is gone or not
 * initialized.
 */
package com.netease.gamecenter.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppItem;
import unnamed.ApkManager;
import unnamed.CallbackHub;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.AppVersion;
import unnamed.ImageUtils;

public class PackageManagerActivity extends SecondaryBaseActivity implements CallbackHub.Listener {
    private View bottomBar;
    private KzTextView deleteAllButton;
    private AppAdapter adapter;
    private TextView selectButton;
    /**
     * Holds the last state passed to setBottomBarShown so that the bar is animated only when that
     * state changes; it starts false, so the first call with true animates the bar open.
     */
    private boolean bottomBarShown = false;

    @Override
    public String getScreenName() {
        return "uninstall_manage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_manager);
        String title = getResources().getString(R.string.uninstall_manager_title);
        // The last argument becomes the text of the app bar's text button, which selectButton
        // takes over below, so the initial "多选" matches the unselected state.
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, "多选");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectButton = appBarTextButton;
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag doubles as the mode flag: selected shows "取消" and
                // puts the adapter in select mode, unselected shows "多选".
                v.setSelected(!v.isSelected());
                selectButton.setText(v.isSelected() ? "取消" : "多选");
                adapter.setSelectMode(v.isSelected());
                adapter.notifyDataSetChanged();
                // Delete-all is hidden on every toggle and reappears only through
                // updateDeleteButton after a row changes the selection.
                deleteAllButton.setVisibility(View.GONE);
                // Leaving select mode clears the set, so the following hasSelection() is false and
                // the bar collapses.
                if (!v.isSelected()) {
                    resetSelection();
                }
                setBottomBarShown(adapter.hasSelection());
            }
        });
        bottomBar = findViewById(R.id.bottom_bar);
        deleteAllButton = (KzTextView) findViewById(R.id.delete_all);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uninstalls every selected package in turn; the set is not cleared here, and
                // onNotify later prunes entries whose app is no longer installed.
                for (String packageName : adapter.selectedPackages) {
                    ApkManager.getInstance().uninstall(packageName);
                }
            }
        });
        deleteAllButton.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppAdapter();
        adapter.appList = ApkManager.getInstance().getInstalledApps();
        // The multi-select button appears only with at least two installed apps; with zero or one
        // app it is hidden.
        if (adapter.appList.size() > 1) {
            selectButton.setVisibility(View.VISIBLE);
        } else {
            selectButton.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        // Paired with removeListener in onDestroy, so onNotify stops reaching this activity once
        // it is destroyed.
        ApkManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        ApkManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Delete-all is visible exactly when at least one package is selected.
     */
    public void updateDeleteButton() {
        if (adapter.selectedPackages.isEmpty()) {
            deleteAllButton.setVisibility(View.GONE);
        } else {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the toggle's "off" steps and then empties the selection, leaving the activity in
     * normal mode with nothing selected.
     */
    private void resetSelection() {
        selectButton.setSelected(false);
        selectButton.setText(selectButton.isSelected() ? "取消" : "多选");
        adapter.setSelectMode(selectButton.isSelected());
        adapter.notifyDataSetChanged();
        deleteAllButton.setVisibility(View.GONE);
        adapter.selectedPackages.clear();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a press made outside select mode closes the screen.
        if (adapter.isSelectMode()) {
            resetSelection();
        } else {
            super.onBackPressed();
        }
        // Runs after either branch, so the bottom bar collapses once resetSelection has emptied
        // the set.
        setBottomBarShown(adapter.hasSelection());
    }

    @Override
    public void onNotify() {
        adapter.appList = ApkManager.getInstance().getInstalledApps();
        // update selection
        Iterator<String> iterator = adapter.selectedPackages.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            AppItem app = ApkManager.getInstance().getInstalledApp(packageName);
            // Removal goes through the iterator so the set can shrink while it is walked; an entry
            // is dropped when the app is gone (null) or not initialized, e.g. {a, b} with b
            // uninstalled becomes {a}.
            if (app == null || !app.initialized) {
                iterator.remove();
            }
        }
        // The bar is updated before the rebind so it collapses when pruning empties the selection.
        setBottomBarShown(adapter.hasSelection());
        adapter.notifyDataSetChanged();
    }

    class AppAdapter extends RecyclerView.Adapter {
        private ArrayList<AppItem> appList;
        private boolean selectMode = false;
        /**
         * The selection is keyed by package name rather than position, so it survives appList
         * being replaced in onNotify.
         */
        private Set<String> selectedPackages = new HashSet<>();

        private AppAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppAdapter.this.bindItem((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        private boolean isSelectMode() {
            return selectMode;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            // Rebinds every row so checkboxes and delete buttons switch visibility for the new
            // mode.
            notifyDataSetChanged();
        }

        public boolean hasSelection() {
            return !selectedPackages.isEmpty();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return appList == null ? 0 : appList.size();
        }

        public AppViewHolder createItemViewHolder(ViewGroup parent, int resId) {
            View convertView = View.inflate(parent.getContext(), R.layout.packagemanager_item, null);
            return new AppViewHolder(convertView);
        }

        public void bindItem(final AppViewHolder holder, int position) {
            final AppItem app = appList.get(position);
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // In select mode the delete button is INVISIBLE, not GONE, so it keeps its space
                // and the row layout does not shift between modes.
                holder.delete.setVisibility(View.INVISIBLE);
                // The checkbox state is read from the set on every bind because recycled views
                // still carry the previous row's state.
                holder.checkBox.setSelected(selectedPackages.contains(app.getPackageName()));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Even though the button is hidden in select mode, the click only uninstalls
                    // in normal mode.
                    if (!selectMode) {
                        ApkManager.getInstance().uninstall(app.getPackageName());
                    }
                }
            });
            String label = app.label;
            holder.name.setText(label);
            holder.size.setText(AppVersion.formatSize(app.getTimestamp()));
            Drawable icon = app.getIcon();
            if (icon != null) {
                holder.icon.getHierarchy().setImage(icon, 100, true);
            }
            if (selectMode) {
                // a recycled view may still carry the long click listener of normal mode
                holder.itemView.setOnLongClickListener(null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checkbox and set are flipped together to stay in step; e.g. set {a},
                        // tapping row a gives {}, which collapses the bar and hides delete-all.
                        holder.checkBox.setSelected(!holder.checkBox.isSelected());
                        if (selectedPackages.contains(app.getPackageName())) {
                            selectedPackages.remove(app.getPackageName());
                        } else {
                            selectedPackages.add(app.getPackageName());
                        }
                        setBottomBarShown(adapter.hasSelection());
                        updateDeleteButton();
                    }
                });
            } else {
                // a recycled view may still carry the click listener of select mode
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press enters select mode and preselects the pressed row in one
                        // step, mirroring the toggle's text and mode updates.
                        selectButton.setSelected(true);
                        selectButton.setText(selectButton.isSelected() ? "取消" : "多选");
                        setSelectMode(true);
                        holder.checkBox.setSelected(true);
                        selectedPackages.add(app.getPackageName());
                        setBottomBarShown(adapter.hasSelection());
                        updateDeleteButton();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
            }
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        KzTintableImageView checkBox;
        SimpleDraweeView icon;
        TextView name;
        TextView size;
        KzTextView delete;

        private AppViewHolder(View itemView) {
            super(itemView);
            checkBox = (KzTintableImageView) itemView.findViewById(R.id.item_check);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            // The icon's tint mask is applied once when the holder is created, not on each bind.
            ImageUtils.tintWithMask(icon);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.size);
            delete = (KzTextView) itemView.findViewById(R.id.delete);
        }
    }

    /**
     * The animator counts 1..100, and each value divided by 100 becomes the fraction used to
     * interpolate the height; e.g. from 0 to 40dp at value 50 gives fraction 0.5 and half the
     * height. The first frame is already at fraction 0.01, and requestLayout applies each new
     * height.
     */
    private void animateHeight(final View view, final int from, final int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = ((Integer) animation.getAnimatedValue()).intValue() / 100f;
                view.getLayoutParams().height = evaluator.evaluate(fraction, from, to);
                view.requestLayout();
            }
        });
        animator.setDuration(duration).start();
    }

    private void setBottomBarShown(boolean shown) {
        // Calls that repeat the current state do nothing, so an animation is not restarted on
        // every click.
        if (bottomBarShown != shown) {
            bottomBarShown = shown;
            if (shown) {
                // Opens to 40dp over 200 ms; the closing branch reverses the same range.
                animateHeight(bottomBar, 0, DensityUtil.dipToPx(40), 200);
            } else {
                animateHeight(bottomBar, DensityUtil.dipToPx(40), 0, 200);
            }
        }
    }
}
