/*
 * Download button that adds a price overlay on top of the base `DownloadStateView`. The overlay
 * (`container`) holds a price, a struck-through original price and a currency icon. It becomes
 * visible only in `setBuy` and is hidden again by every other state setter and by
 * `onStatusChanged`, so it shows only while the buy state is current. Several non-download states
 * also swap the base image for a line shape.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GamePayExtendInfo;

import unnamed.PriceFormatter;
import unnamed.TintUtil;

public class NewDownloadStateView extends DownloadStateView {

    /**
     * Fields inside the overlay layout: current price, original price and the optional currency
     * icon.
     */
    protected TextView priceText;
    protected TextView countText;
    protected LinearLayout container;
    private ImageView icon;

    public NewDownloadStateView(Context context) {
        this(context, null);
    }

    public NewDownloadStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeM));

        // Inflated with no parent, so the layout params come from the `addView` call. The overlay
        // fills the view, starts invisible and sits above the base content.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.download_view_single, null);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        container.setVisibility(View.INVISIBLE);
        container.setBackgroundResource(R.drawable.btn_more_comments);
        priceText = (TextView) container.findViewById(R.id.download_txt);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeM));
        priceText.setTypeface(AppContext.getInstance().defaultFont);
        countText = (TextView) container.findViewById(R.id.download_count);
        countText.setTypeface(AppContext.getInstance().defaultFont);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeS));
        // Raw 6-pixel left gap between the price and the original price.
        countText.setPadding(6, 0, 0, 0);
        icon = (ImageView) container.findViewById(R.id.icon);
    }

    @Override
    public void onStatusChanged(int state) {
        // Hides the overlay before the base class dispatches the new state, so any state that does
        // not show it again leaves it hidden.
        container.setVisibility(View.INVISIBLE);
        super.onStatusChanged(state);
    }

    @Override
    public void setDownload() {
        super.setDownload();
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPaused() {
        super.setPaused();
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPending() {
        super.setPending();
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setUpdate() {
        super.setUpdate();
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setFailed() {
        super.setFailed();
        primaryImage.setImageResource(R.drawable.shape_main_line);
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setInstall() {
        super.setInstall();
        primaryImage.setImageResource(R.drawable.shape_main_line);
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setNewest() {
        super.setNewest();
        primaryImage.setImageResource(R.drawable.shape_main_line);
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setDownloading() {
        super.setDownloading();
        // The base text shows the whole download percent, for example 42 becomes "42%".
        String str = String.format("%d%%", stateHelper.game.mDataStatus.getDownloadPercent());
        container.setVisibility(View.INVISIBLE);
        primaryText.setText(str);
    }

    @Override
    public void setBuy() {
        super.setBuy();
        // Without pay info, the overlay is still shown below, keeping whatever text it had before.
        if (stateHelper.game.payExtendInfo != null) {
            GamePayExtendInfo payExtendInfo = stateHelper.game.payExtendInfo;
            // An original price of -1 means there is none to show. Otherwise the original price is
            // drawn struck through, and `setFlags` replaces all paint flags with strike-through
            // plus anti-alias.
            if (payExtendInfo.originalPrice != -1) {
                countText.setVisibility(VISIBLE);
                countText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                countText.setText(PriceFormatter.format(payExtendInfo.originalPrice, false));
            } else {
                countText.setVisibility(View.GONE);
            }

            // A price of 0 shows the free label with no currency icon; any other price is
            // formatted and gets the tinted currency icon.
            String text = payExtendInfo.price == 0 ? "免费" : PriceFormatter.format(payExtendInfo.price, false);
            if (payExtendInfo.price != 0) {
                Drawable draw = TintUtil.getTintedDrawable(R.drawable.icon_36_yozuan, R.color.ColorIconInvert);
                icon.setVisibility(VISIBLE);
                icon.setImageDrawable(draw);
            } else {
                priceText.setCompoundDrawables(null, null, null, null);
                icon.setVisibility(View.GONE);
            }
            priceText.setText(text);
        }
        // In the buy state the overlay replaces the base text, which is made invisible rather than
        // removed so the view keeps its size.
        container.setVisibility(View.VISIBLE);
        primaryText.setVisibility(INVISIBLE);
    }

    @Override
    public void setReserved() {
        super.setReserved();
        primaryImage.setImageResource(R.drawable.shape_main_line);
        container.setVisibility(View.INVISIBLE);
    }
}
