/*
 * A round buy badge for a paid game: it shows either the game's current and original price or
 * nothing, depending on the game held by its GameDownloadController and the status that controller
 * reports. All constructors inflate the layout and create the controller in initViews, so the
 * controller exists before setActivity or onStatusChanged can use it. When a status arrives,
 * onStatusChanged decides whether the root is visible and, for a bought non-reservation game,
 * fills the price views through showPriceState. A tap anywhere on the view starts payment for the
 * controller's current game, and detaching from the window unregisters the controller from
 * DataControl.
 */
package com.netease.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.GamePayExtendInfo;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.DrawableUtils;
import unnamed.GameDownloadController;
import unnamed.ImageUtils;
import unnamed.PaymentManager;
import unnamed.PriceFormatter;

public class CircleBuyView extends RelativeLayout implements GameDownloadController.StatusListener {
    private LayoutInflater inflater;
    private Context context;

    private View rootView;
    private ImageView downloadPendingImg;

    private View priceGroup;
    private TextView priceText;
    private TextView originPrice;
    private ImageView icon;

    private View downloadGroup;
    private ImageView downloadImg;
    private TextView downloadSize;
    private Button downloadBtn;

    private ImageView downloadBg;
    private ImageView openImg;

    /**
     * Public and created in initViews; it receives this view as its StatusListener, and its game
     * field is read by the click handler, onStatusChanged and showPriceState, so a game must be
     * set on it before any of them run.
     */
    public GameDownloadController downloadController;

    public CircleBuyView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        initViews();
    }

    public CircleBuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        initViews();
    }

    public CircleBuyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        this.context = context;
        initViews();
    }

    /**
     * Only forwards to the controller, which is non-null here because every constructor calls
     * initViews first.
     */
    public void setActivity(Activity activity) {
        downloadController.setActivity(activity);
    }

    private void initViews() {
        // The layout is attached to this view itself, so every findViewById below searches the
        // inflated children directly.
        inflater.inflate(R.layout.circle_download_state, this, true);
        rootView = findViewById(R.id.root);
        downloadPendingImg = (ImageView) findViewById(R.id.download_pending_img);
        ImageUtils.tintWithMask(downloadPendingImg);
        priceGroup = findViewById(R.id.price_group);
        priceText = (TextView) findViewById(R.id.price_text);

        originPrice = (TextView) findViewById(R.id.origin_price);
        // setFlags replaces the paint's whole flag set, so anti-aliasing is listed again next to
        // the strike-through used for the original price.
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        icon = (ImageView) findViewById(R.id.icon);
        downloadGroup = findViewById(R.id.download_group);
        downloadImg = (ImageView) findViewById(R.id.download_img);
        downloadSize = (TextView) findViewById(R.id.download_size);
        downloadSize.setVisibility(View.GONE);
        downloadBg = (ImageView) findViewById(R.id.download_bg);
        openImg = (ImageView) findViewById(R.id.open_img);
        // Passing this lets the controller report status changes back to onStatusChanged.
        downloadController = new GameDownloadController(this, this.context);
        downloadBtn = (Button) findViewById(R.id.download_btn);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to BaseActivity, so the view must be created with one; all
                // three payment callbacks are empty, so this view shows nothing itself after a
                // success, an error or a cancel.
                PaymentManager.getInstance().startPay(downloadController.game.id, (BaseActivity) context,
                        new PaymentManager.PayListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int code, String message) {

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the controller from DataControl's observers before the normal detach work, so a
        // detached view no longer gets data updates through it.
        DataControl.getInstance().removeObserver(downloadController);
        super.onDetachedFromWindow();
    }

    @Override
    public void onStatusChanged(int status) {
        // Free games always hide the badge. For paid games the price is shown only when isPaid()
        // is true and the game is not a reservation; every other paid case falls through to the
        // status switch.
        if (downloadController.game.isPaidGame) {
            if (downloadController.game.isPaid() && !downloadController.game.isReservationGame()) {
                // 显示下载状态同时也显示价格状态
                rootView.setVisibility(View.VISIBLE);
                showPriceState();
            } else {
                // Only status 1 keeps the root visible in that case; any other value hides it.
                switch (status) {
                    case 1:
                        rootView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        rootView.setVisibility(View.GONE);
                }
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the background back to its resting look: any running view animation is cleared, alpha
     * goes back to 1 and the default circle background image is set again.
     */
    private void resetDownloadAnim() {
        animating = false;
        downloadBg.clearAnimation();
        downloadBg.setAlpha(1.0f);
        downloadBg.setImageResource(R.drawable.state_btn_download_circle_bg);
    }

    private boolean animating = false;
    private float alpha = 1.0f;
    private float alphaStep = -1.0f;
    private Handler handler = new Handler();

    // Pulses the download background alpha between 0.3 and 1.0
    private Runnable alphaPulse = new Runnable() {
        @Override
        public void run() {
            // Each tick moves alpha by 0.03 in the current direction; going down from 1.0 it falls
            // below 0.3 after 24 ticks of 50 ms, about 1.2 s, is clamped to 0.3, and the step
            // flips so it climbs back the same way.
            alpha += alphaStep * 0.03f;

            if (alpha < 0.30f) {
                alpha = 0.30f;
                alphaStep = 1.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
                alphaStep = -1.0f;
            }
            downloadBg.setAlpha(alpha);
            // Reposts itself every 50 ms, so the pulse keeps running until its callbacks are
            // removed from the handler.
            handler.postDelayed(this, 50);
        }
    };

    private void showPriceState() {
        downloadGroup.setVisibility(VISIBLE);
        openImg.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the download image's space in the layout while the
        // price group is shown.
        downloadImg.setVisibility(INVISIBLE);
        priceGroup.setVisibility(VISIBLE);
        downloadPendingImg.setVisibility(GONE);
        downloadBtn.setVisibility(GONE);
        // Without extend info only the visibility changes above apply, and the price texts keep
        // whatever they held before.
        if (downloadController.game.payExtendInfo != null) {
            GamePayExtendInfo extendInfo = downloadController.game.payExtendInfo;
            // An original price of -1 means there is none, so the struck-through text is hidden.
            if (extendInfo.originalPrice != -1) {
                originPrice.setVisibility(VISIBLE);
                originPrice.setText(PriceFormatter.formatPrice(extendInfo.originalPrice, false));
            } else {

                originPrice.setVisibility(GONE);
            }
            String text;
            // A price of 0 shows the fixed free label and hides the currency icon; any other value
            // is formatted and gets the tinted icon.
            if (extendInfo.price == 0) {
                text = "免费";
            } else {
                text = PriceFormatter.formatPrice(extendInfo.price, false);
            }
            priceText.setText(text);
            if (extendInfo.price != 0) {
                Drawable drawable = DrawableUtils.getTintedDrawableById(R.drawable.icon_54_yozuan, R.color.ColorIconInvert);
                icon.setVisibility(VISIBLE);
                icon.setImageDrawable(drawable);
            } else {
                icon.setVisibility(GONE);
            }

        }
        // Runs last so the price state always starts with the background at full opacity.
        resetDownloadAnim();
    }
}
