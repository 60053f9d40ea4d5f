/*
 * Restyles the parent DownloadStateView for compact game-list rows. The constructor rearranges the
 * inherited primaryText, primaryImage and secondaryImage, then each state setter shows either a
 * short text or a tinted icon. Text states (downloading percentage, reservation, reserved) show
 * primaryText and make primaryImage INVISIBLE, so it keeps its space. Icon states clear the text
 * and show primaryImage. setBuy simply reuses setDownload.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;

import unnamed.DrawableUtils;

public class GamelistDownloadStateView extends DownloadStateView {

    public GamelistDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // primaryText gets LinearLayout params that fill its parent, while primaryImage gets
        // FrameLayout params pinned to the right edge.
        LinearLayout.LayoutParams path = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        primaryText.setLayoutParams(path);
        FrameLayout.LayoutParams pimi = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT
        );
        primaryImage.setLayoutParams(pimi);
        // A 0x0 size leaves secondaryImage in the layout but with no visible area.
        FrameLayout.LayoutParams simi = new FrameLayout.LayoutParams(
                0,
                0,
                Gravity.RIGHT
        );
        secondaryImage.setLayoutParams(simi);

        // Removes any background and compound drawables the parent applied, so text states show
        // bare text at the SizeM dimension, applied in pixels.
        primaryText.setBackgroundDrawable(null);
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.SizeM)
        );
    }

    /**
     * Delegates with defStyle 0 so views inflated from XML get the same restyling as the
     * three-argument constructor.
     */
    public GamelistDownloadStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * dpt is shown as a percentage, so 42 becomes "42%". No range check is made here.
     */
    @Override
    public void setDownloading(int dpt) {
        primaryText.setText(dpt + "%");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        primaryText.setBackgroundDrawable(null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Failed, paused and download all use the same download icon tinted ColorIconPrimary, so these
     * states look identical in this view.
     */
    @Override
    public void setFailed() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_download,
                R.color.ColorIconPrimary
        ));
    }

    /**
     * Uses the same down icon as setInstall.
     */
    @Override
    public void setNewest() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_down,
                R.color.ColorIconPrimary
        ));
    }

    @Override
    public void setPaused() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_download,
                R.color.ColorIconPrimary
        ));
    }

    /**
     * Uses the same update icon as setPending.
     */
    @Override
    public void setUpdate() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_update,
                R.color.ColorIconPrimary
        ));
    }

    @Override
    public void setDownload() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_download,
                R.color.ColorIconPrimary
        ));
    }

    @Override
    public void setInstall() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_down,
                R.color.ColorIconPrimary
        ));
    }

    @Override
    public void setPending() {
        primaryText.setText("");
        primaryText.setCompoundDrawables(null, null, null, null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.VISIBLE);
        primaryImage.setImageDrawable(DrawableUtils.getTintedDrawableById(
                R.drawable.icon_72_update,
                R.color.ColorIconPrimary
        ));
    }

    /**
     * Buy is displayed exactly like a plain download.
     */
    @Override
    public void setBuy() {
        setDownload();
    }

    @Override
    public void setReservation() {
        primaryText.setText("预约");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        primaryText.setBackgroundDrawable(null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the muted ColorTextSub so the reserved state stands apart from the strong-coloured
     * reservation prompt.
     */
    @Override
    public void setReserved() {
        primaryText.setText("已预约");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextSub));
        primaryText.setBackgroundDrawable(null);
        primaryText.setVisibility(View.VISIBLE);
        primaryImage.setVisibility(View.INVISIBLE);
    }
}
