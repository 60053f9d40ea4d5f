/*
 * Lays out a grid of rounded, center-cropped image views inside a support GridLayout and loads a
 * list of image URIs into them. setSquareSize stores the row count, column count and child height,
 * and it rebuilds the grid only when one of them changes. rebuildGrid reuses the image views
 * already created and appends new ones until there are rows×columns of them. setImageUris walks
 * the cached views, loading one URI per view and hiding the rest. setGap affects only grids built
 * after it is called, because margins are fixed when each child's layout params are created.
 */
package com.netease.gamecenter.feeds;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ImageSaver;
import unnamed.PixelUtil;

public class SquareImageGridView extends GridLayout {

    /**
     * Cache that only grows; rebuildGrid attaches the first rows×columns entries, so after a
     * shrink the later entries stay here but are not in the grid.
     */
    private List<SimpleDraweeView> imageViews = new ArrayList<>();
    private int rowCount;
    private int columnCount;
    /**
     * While this stays WRAP_CONTENT, rebuildGrid gives each child an aspect ratio of 1, so its
     * height follows the width it gets from the column weight.
     */
    private int childHeight = LayoutParams.WRAP_CONTENT;
    private int gap = DensityUtil.dpToPx(4);

    public SquareImageGridView(Context context) {
        super(context);
    }

    public SquareImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSquareSize(int rowCount, int columnCount, int childHeight) {
        // Rebuilding only on a real change avoids tearing down and re-adding every child when the
        // same size is set again.
        if (this.rowCount != rowCount || this.columnCount != columnCount || this.childHeight != childHeight) {
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            this.childHeight = childHeight;
            rebuildGrid();
        }
    }

    private void rebuildGrid() {
        // 清空Grid
        removeAllViews();
        // Image view 数量不够，补齐
        while (imageViews.size() < rowCount * columnCount) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(PixelUtil.dpToPx(4.0f));
            image.getHierarchy().setRoundingParams(roundingParams);
            image.getHierarchy().setPlaceholderImage(R.drawable.banner_loading, ScalingUtils.ScaleType.CENTER_CROP);
            image.getHierarchy().setFailureImage(R.drawable.banner_loading, ScalingUtils.ScaleType.CENTER_CROP);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            ImageSaver.attach(image);
            imageViews.add(image);
        }
        // The grid's row and column counts are set before children are added, so the cell specs
        // from createChildParams fall inside them.
        setRowCount(rowCount);
        setColumnCount(columnCount);
        for (int i = 0; i < rowCount * columnCount; ++i) {
            if (childHeight == LayoutParams.WRAP_CONTENT) {
                imageViews.get(i).setAspectRatio(1.0f);
            }
            addView(imageViews.get(i), createChildParams(i));
        }
    }

    /**
     * Maps a flat index to a cell in row-major order; with 3 columns, index 4 gives row 1 and
     * column 1, so that cell gets both a top and a left gap.
     */
    private LayoutParams createChildParams(int index) {
        int row = index / columnCount;
        int column = index % columnCount;
        Spec rowSpec = spec(row, 10f);
        Spec columnSpec = spec(column, 1f);
        LayoutParams params = new LayoutParams(rowSpec, columnSpec);
        // Width 0 together with column weight 1 shares the grid width evenly among the columns.
        params.width = 0;
        params.height = childHeight;
        // Gaps go only on cells after the first row or column, so they appear between cells and
        // never on the outer edges.
        if (row != 0) {
            params.topMargin = gap;
        }
        if (column != 0) {
            params.leftMargin = gap;
        }
        return params;
    }

    /**
     * A null list leaves every view as it was; with 2 URIs and 4 cached views, views 0 and 1 load
     * and views 2 and 3 become GONE.
     */
    public void setImageUris(List<String> imageUris) {
        if (imageUris != null) {
            for (int i = 0; i < imageViews.size(); ++i) {
                if (i < imageUris.size()) {
                    imageViews.get(i).setVisibility(VISIBLE);
                    ImageLoader.load(imageViews.get(i), imageUris.get(i));
                } else {
                    imageViews.get(i).setVisibility(GONE);
                }
            }
        }
    }

    public void setGap(int gap) {
        this.gap = gap;
    }
}
