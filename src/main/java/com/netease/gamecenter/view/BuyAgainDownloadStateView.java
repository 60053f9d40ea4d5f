/*
 * Round button that offers a paid game for purchase again, showing its current price, a
 * struck-through original price and a currency icon. A GameDownloadController built in init holds
 * the game and calls back onStatusChanged, which decides visibility. updatePrice fills the texts
 * from the game's payExtendInfo and hides the button when there is none. A tap starts payment for
 * the controller's game through PaymentManager, and the result is not handled here.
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
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GamePayExtendInfo;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.PaymentManager;
import unnamed.GameDownloadController;
import unnamed.PriceFormatter;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;

public class BuyAgainDownloadStateView extends FrameLayout implements GameDownloadController.StatusListener {
    TextView buyAgainText;
    TextView downloadText;
    TextView downloadCount;
    ImageView iconView;
    /**
     * Created with this view as its status listener; every method here reads the game it holds.
     */
    public GameDownloadController downloadPresenter;

    public BuyAgainDownloadStateView(Context context) {
        super(context);
        init();
    }

    public BuyAgainDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuyAgainDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        downloadPresenter = new GameDownloadController(this, getContext());
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.download_view_single, null, false);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        buyAgainText = (TextView) findViewById(R.id.buy_again_text);
        downloadText = (TextView) findViewById(R.id.download_txt);
        downloadCount = (TextView) findViewById(R.id.download_count);
        downloadCount.setPadding(DensityUtil.dpToPx(4), 0, 0, 0);

        buyAgainText.setTypeface(AppContext.getInstance().defaultFont);
        buyAgainText.setVisibility(View.VISIBLE);
        buyAgainText.setText("再次购买");
        downloadText.setTypeface(AppContext.getInstance().defaultFont);
        downloadCount.setTypeface(AppContext.getInstance().defaultFont);
        buyAgainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeL));
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeM));
        downloadCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeM));
        // Strike-through marks the count text as the former price. setFlags replaces all paint
        // flags, so anti-aliasing is set again along with it.
        downloadCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        iconView = (ImageView)findViewById(R.id.icon);
        Drawable drawable = DrawableUtils.getTintedDrawableById(R.drawable.icon_54_yozuan, R.color.ColorIconInvert);
        iconView.setImageDrawable(drawable);

        setBackgroundResource(R.drawable.state_btn_round);

        // If the controller has no game or payExtendInfo yet, this hides the button until a status
        // change shows it.
        updatePrice();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be a BaseActivity. The success, error and cancel
                // callbacks are all empty, so this view ignores the payment result.
                PaymentManager.getInstance().startPay(downloadPresenter.game.id, (BaseActivity)v.getContext(), new PaymentManager.PayListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int status, String message) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
        // Unpaid games never show this button. A paid game that is already bought and is not a
        // reservation shows it in any status; otherwise it shows only for status 1. updatePrice
        // can still hide it if price info is missing.
        if(downloadPresenter.game.isPaidGame)
        {
            if(downloadPresenter.game.isPaid() && !downloadPresenter.game.isReservationGame())
            {
                setVisibility(View.VISIBLE);
                updatePrice();
            }
            else
            {
                switch (status) {
                    case 1:
                        setVisibility(View.VISIBLE);
                        updatePrice();
                        break;
                    default:
                        setVisibility(View.GONE);
                        break;
                }
            }
        }
        else
        {
            setVisibility(View.GONE);
        }
    }

    private void updatePrice() {
        if(downloadPresenter.game == null || downloadPresenter.game.payExtendInfo == null)
        {
            setVisibility(View.GONE);
            return;
        }

        if(downloadPresenter.game.payExtendInfo != null) {
            GamePayExtendInfo info = downloadPresenter.game.payExtendInfo;
            // An originalPrice of -1 means there is none, so the struck-through price is hidden.
            if(info.originalPrice != -1){
                downloadCount.setVisibility(View.VISIBLE);
                downloadCount.setText(PriceFormatter.format(info.originalPrice, false));
            }else
            {
                downloadCount.setVisibility(View.GONE);
            }

            String priceString;
            // A price of 0 shows the fixed free label and hides the currency icon; any other price
            // is formatted and shown with the icon.
            if(info.price == 0)
            {
                priceString = "免费";
            }
            else
            {
                priceString = PriceFormatter.format(info.price, false);
            }
            downloadText.setText(priceString);
            if (info.price != 0)
            {
                iconView.setVisibility(View.VISIBLE);
            }
            else
            {
                iconView.setVisibility(View.GONE);
            }
        } else {
            downloadText.setText(null);
        }
    }
}
