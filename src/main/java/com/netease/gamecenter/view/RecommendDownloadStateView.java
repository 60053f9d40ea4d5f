/*
 * Compact download button for recommendation cards that owns its own `GameDownloadController`,
 * created with this view as its status listener. The controller reports integer codes to
 * `onStatusChanged`, which picks one of the `show*` methods. Each method sets the icon's
 * visibility and image, the text color and the label. Only `showPercent` and `showPrice` read live
 * game data from the controller.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GamePayExtendInfo;

import unnamed.GameDownloadController;
import unnamed.PriceFormatter;
import unnamed.TintUtil;

/**
 * Turns GameDownloadController state codes into one label and optional icon. Clicks on the whole view go
 * to the helper.
 */
public class RecommendDownloadStateView extends LinearLayout implements GameDownloadController.StatusListener {

    /**
     * Label and optional icon from the inflated layout; every `show*` method overwrites both.
     */
    TextView titleText;
    ImageView iconView;
    public GameDownloadController downloadHelper;

    public RecommendDownloadStateView(Context context) {
        super(context);
        init(context);
    }

    public RecommendDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout directly into this view, creates
     * the controller that will call back `onStatusChanged`, and routes a click anywhere on the
     * view to the controller.
     */
    private void init(Context context) {
        inflate(context, R.layout.recommend_download_state, this);
        titleText = (TextView) findViewById(R.id.text);
        titleText.setTypeface(AppContext.getInstance().defaultFont);
        iconView = (ImageView) findViewById(R.id.img);
        downloadHelper = new GameDownloadController(this, context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadHelper.onDownloadClick();
            }
        });
    }

    @Override
    public void onStatusChanged(int downloadCode) {
        // Several codes share one look: for example, 6 and 18 both show the waiting label, and 14,
        // 15, 16 and 22 all show the disabled "no download" label. A code with no case leaves the
        // view as it was.
        switch (downloadCode) {
            case 0:
            case 23:
                showDownload();
                break;
            case 1:
                showOpen();
                break;
            case 2:
            case 9:
            case 10:
            case 12:
                showUpdate();
                break;
            case 3:
            case 11:
            case 13:
                showInstall();
                break;
            case 4:
            case 7:
                showPercent();
                break;
            case 5:
                showContinue();
                break;
            case 6:
                showWaiting();
                break;
            case 8:
                showRetry();
                break;
            case 14:
            case 15:
            case 16:
            case 22:
                showNoDownload();
                break;
            case 17:
                showPrice();
                break;
            case 18:
                showWaiting();
                break;
            case 19:
                showReserve();
                break;
            case 20:
                showReserved();
                break;
            case 21:
                showTesting();
                break;
        }
    }

    protected void showDownload() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("下载");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_download, R.color.ColorIconPrimary));
    }

    /**
     * Hides the icon and shows the controller's current percent, for example 37 becomes "37%".
     */
    protected void showPercent() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        String percent = downloadHelper.game.mDataStatus.getDownloadPercent() + "%";
        titleText.setText(percent);
    }

    protected void showContinue() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("继续");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_download, R.color.ColorIconPrimary));
    }

    protected void showWaiting() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("等待");
    }

    protected void showInstall() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("安装");
    }

    protected void showUpdate() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("更新");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_download, R.color.ColorIconPrimary));
    }

    /**
     * Same layout as the download state, but with the update icon.
     */
    protected void showRetry() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("重试");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_update, R.color.ColorIconPrimary));
    }

    protected void showOpen() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("打开");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_down, R.color.ColorIconPrimary));
    }

    /**
     * The only state drawn in the disabled button text color.
     */
    protected void showNoDownload() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorButtonTextDisable));
        titleText.setText("暂无下载");
    }

    /**
     * The icon and color are always set, but the label changes only when pay info exists; without
     * it the previous label stays.
     */
    protected void showPrice() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_36_yozuan, R.color.ColorIconPrimary));
        if (downloadHelper.game.payExtendInfo != null) {
            GamePayExtendInfo payExtendInfo = downloadHelper.game.payExtendInfo;
            // A price of 0 becomes the free label; otherwise the price is formatted.
            String text = payExtendInfo.price == 0 ? "免费" : PriceFormatter.format(payExtendInfo.price, false);
            // With an original price, the label becomes "price original" and the two spans cover
            // only the part after the space. For example, with the 2-character free label, the
            // spans run from index 3 to the end. The size span gives a pixel size, because its
            // second argument is false.
            if (payExtendInfo.originalPrice != -1) {
                String origin = PriceFormatter.format(payExtendInfo.originalPrice, false);
                SpannableString spanString = new SpannableString(text + " " + origin);
                StrikethroughSpan span = new StrikethroughSpan();
                spanString.setSpan(span, text.length() + 1, spanString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeM), false);
                spanString.setSpan(absoluteSizeSpan, text.length() + 1, spanString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.setText(spanString);
            } else {
                titleText.setText(text);
            }
        }
    }

    protected void showReserve() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("预约");
    }

    /**
     * Already-reserved state uses the secondary text color, unlike the plain reserve state.
     */
    protected void showReserved() {
        iconView.setVisibility(GONE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextSub));
        titleText.setText("已预约");
    }

    protected void showTesting() {
        iconView.setVisibility(VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        titleText.setText("参与测试");
        iconView.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_xq_download, R.color.ColorIconPrimary));
    }
}
