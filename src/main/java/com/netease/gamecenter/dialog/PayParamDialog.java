/*
 * Shows a bottom popup for buying a game in a flash sale: icon, name, unit price, optional
 * original price, a quantity stepper and a pay button that shows the total. create inflates the
 * layout, binds the game and price, dims the host activity to half alpha and fixes the anchor;
 * show then sets the listener and displays it. Quantity changes go through refreshCount, which
 * redraws the count, the total and the minus button state. Every close path ends in dismiss, where
 * the notifyCancel flag decides whether the listener also gets onCancel, and the dismiss listener
 * restores the activity alpha to 1.
 */
package com.netease.gamecenter.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;

import java.lang.ref.WeakReference;

import unnamed.AvatarHelper;
import unnamed.FlashSaleResponse;

/**
 * Purchase-count popup. FlashSaleResponse values are divided by 100 for display, so a price of 650 shows
 * as "6.50".
 */
public class PayParamDialog extends PopupWindow implements View.OnAttachStateChangeListener {

    @Bind(R.id.root) View mViewRoot;
    @Bind(R.id.bg) View mViewBg;
    @Bind(R.id.game_name) KzTextView mTextViewGameName;
    @Bind(R.id.game_price) KzTextView mTextViewGamePrice;
    @Bind(R.id.game_price_ori) KzTextView mTextViewGamePriceOri;
    @Bind(R.id.price_iterator) View mViewIterator;
    @Bind(R.id.buy_count) KzTextView mTextViewBuyCount;
    @Bind(R.id.game_icon) SimpleDraweeView mGameIcon;

    @Bind(R.id.pay) KzTextView mButPay;
    @Bind(R.id.sub) KzTextView mButSub;
    @Bind(R.id.add) KzTextView mButAdd;

    /**
     * Weak so the popup does not keep a finished activity alive; setWindowAlpha skips the work
     * once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private View anchorView;
    private FlashSaleResponse price;
    private PayParamListener listener;
    private boolean resizeOnInput = true;
    /**
     * Upper bound for count; create overwrites this with its maxPayCount argument.
     */
    private int maxCount = 999;
    /**
     * Starts at 1; onCountSub never lowers it below 1 and onCountAdd never raises it above
     * maxCount.
     */
    private int count = 1;
    /**
     * Cleared by the root-tap handler and by onBtnPay so that dismiss does not report a second
     * onCancel after the listener was already told.
     */
    private boolean notifyCancel = true;

    public PayParamDialog(View contentView, int width, int height) {
        super(contentView, width, height);
        // Must run before anything below, since the listeners are set on fields that only bind
        // fills in.
        ButterKnife.bind(this, contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                    // onCancel was just called directly, so clearing the flag keeps dismiss from
                    // calling it again.
                    notifyCancel = false;
                }
                dismiss();
            }
        });
        // The empty handler consumes taps on the panel itself, so only taps outside it reach
        // mViewRoot and cancel.
        mViewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Focus lets this view receive the key events that the listener below handles.
        mTextViewGameName.setFocusable(true);
        mTextViewGameName.setFocusableInTouchMode(true);
        mTextViewGameName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    dismiss();
                    ret = true;
                }
                return ret;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }


    static public PayParamDialog create(Activity activity, Game game, FlashSaleResponse price, int maxPayCount) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_payparam, null);
        PayParamDialog popupWindow = new PayParamDialog(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The activity's content root; show anchors the popup to it.
        popupWindow.anchorView = activity.findViewById(android.R.id.content);
        // True when the activity window lacks FLAG_FORCE_NOT_FULLSCREEN.
        popupWindow.resizeOnInput = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) == 0;

        popupWindow.activityRef = new WeakReference<Activity>(activity);
        popupWindow.setWindowAlpha(0.5f);

        popupWindow.bindGame(game);
        popupWindow.bindPrice(price);
        popupWindow.setMaxCount(maxPayCount);
        return popupWindow;
    }

    @OnClick(R.id.sub) void onCountSub() {
        if( count > 1) {
            count--;
            refreshCount();
        }
    }

    @OnClick(R.id.add) void onCountAdd() {
        if(count < maxCount ) {
            count++;
            refreshCount();
        } else {
            // Clamps a count that is already above maxCount back down to it.
            count = maxCount;
            refreshCount();
        }
    }

    @OnClick(R.id.pay) void onBtnPay() {
        notifyCancel = false;
        if( listener != null ) {
            listener.onPay(count);
        }
        dismiss();
    }

    private void refreshCount() {
        mTextViewBuyCount.setText(Integer.toString(count));
        // Total is unit price times count over 100; a price of 650 with count 3 gives 19.50.
        mButPay.setText(String.format("总价 %.2f Yo钻", price.getPrice() * (float) count / 100.0f));

        // The minus button is disabled at 1, matching the guard in onCountSub.
        mButSub.setEnabled(count > 1);
        mButAdd.setEnabled(count <= maxCount);
    }

    private void setWindowAlpha(float alpha) {
        if( activityRef != null && activityRef.get() != null ) {
            WindowManager.LayoutParams lp = activityRef.get().getWindow().getAttributes();
            lp.alpha = alpha;
            activityRef.get().getWindow().setAttributes(lp);
        }
    }
    private void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    private void bindGame(Game game) {
        // game must be non-null here; the name and icon are read directly.
        mTextViewGameName.setText(game.getName());
        AvatarHelper.loadIcon(mGameIcon, game.mImageIcon);
        AvatarHelper.decorateIcon(mGameIcon);
    }

    private void bindPrice(FlashSaleResponse price) {
        this.price = price;
        mTextViewGamePrice.setText(String.format("%.2f", price.getPrice() / 100.0f));
        // A positive original price shows it with its separator view; otherwise both become
        // INVISIBLE, which keeps their layout space.
        if( price.getOriginalPrice() > 0 ) {

            mTextViewGamePriceOri.setVisibility(View.VISIBLE);
            mViewIterator.setVisibility(View.VISIBLE);
            // An original price of 1299 shows as "原价12.99".
            mTextViewGamePriceOri.setText(String.format("原价%.2f", price.getOriginalPrice() / 100.0f));
        } else {
            mTextViewGamePriceOri.setVisibility(View.INVISIBLE);
            mViewIterator.setVisibility(View.INVISIBLE);
        }
        // Redraws the count and total with the newly stored price, which refreshCount reads.
        refreshCount();
    }

    public void show(PayParamListener l) {
        this.listener = l;
        // Re-arms cancel reporting, so a dialog shown again reports a plain dismissal as a cancel.
        this.notifyCancel = true;
        setAnimationStyle(R.style.payparamAnim);
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onViewAttachedToWindow(View arg0) {
    }

    @Override
    public void onViewDetachedFromWindow(View arg0) {
    }

    @Override
    public void dismiss() {
        // Dismissals from a back key, an outside touch or a direct call reach onCancel here; the
        // pay and root-tap paths have already cleared the flag.
        if (notifyCancel && listener != null) {
            listener.onCancel();
        }
        super.dismiss();
    }

    public interface PayParamListener {
        void onCancel();

        void onPay(int count);
    }
}
