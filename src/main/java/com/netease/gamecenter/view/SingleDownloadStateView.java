/*
 * Download state view with its own text sizes and badge margins, whose download state shows a
 * package size label. Each constructor calls applySizes after the superclass constructor, which
 * supplies primaryText, secondaryText and secondaryImage. setDownload runs the superclass version
 * first and then replaces its texts and color.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.netease.gamecenter.R;

import unnamed.FileSizeFormatter;
import unnamed.DensityUtils;

public class SingleDownloadStateView extends DownloadStateView {

    public SingleDownloadStateView(Context context) {
        super(context);
        applySizes();
    }

    public SingleDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySizes();
    }

    public SingleDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySizes();
    }

    private void applySizes() {
        // The dimensions are already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling
        // them a second time.
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeD));
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeC));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secondaryImage.getLayoutParams();
        // Negative 1 dp margins push the secondary image one dp past the bottom and right edges of
        // its frame. setLayoutParams then applies the change.
        layoutParams.bottomMargin = DensityUtils.dpToPx(-1);
        layoutParams.rightMargin = DensityUtils.dpToPx(-1);
        secondaryImage.setLayoutParams(layoutParams);
    }

    @Override
    public void setDownload() {
        // The superclass runs first so that these texts and the color override whatever it set.
        super.setDownload();
        primaryText.setText("下载");
        // Stays null when there is no game or the size is not positive. setText(null) then shows
        // empty text while the view stays visible.
        String secondary = null;
        if (stateHelper.game != null) {
            long size = stateHelper.game.getDefaultPackageSize();
            if (size > 0) {
                secondary = FileSizeFormatter.format(size);
            }
        }
        secondaryText.setVisibility(VISIBLE);
        secondaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        secondaryText.setText(secondary);
    }
}
