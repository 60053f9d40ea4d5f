/*
 * Bottom popup for choosing how many copies of a game to buy at a flash-sale price, showing the
 * unit price, an optional original price and a running total. create inflates the layout, binds
 * its views into static fields, builds the popup and dims the activity window. It then fills the
 * game, the price and the maximum count in that order, because clamping the count redraws from the
 * stored price. The sub and add buttons step the static count between 1 and the maximum, and show
 * registers the listener and arms the confirm path. Views, count, price and listener are static,
 * so each new popup rebinds them and the count carries over from earlier popups.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;

import java.lang.ref.WeakReference;

public class PayParamPopup extends PopupWindow
        implements View.OnAttachStateChangeListener {

    /**
     * These static fields are shared by every instance. bindViews overwrites them, so only the
     * views of the most recently created popup are driven.
     */
    private static PayParamListener sListener;
    private static View rootView;
    private static View backgroundView;
    private static KzTextView gameNameView;
    private static KzTextView gamePriceView;
    private static KzTextView originalPriceView;
    private static View priceDivider;
    private static KzTextView buyCountView;
    private static SimpleDraweeView gameIconView;
    private static KzTextView payButton;
    private static KzTextView subButton;
    private static KzTextView addButton;
    private static FlashSaleResponse sPrice;

    private View anchorView;
    /**
     * sCount starts at 1 and is changed only by the buttons and by clamping, so it persists across
     * popups; each create replaces sMaxCount.
     */
    private static int sMaxCount = 999;
    private static int sCount = 1;
    private WeakReference<Activity> activityRef;
    /**
     * show sets this flag and the pay button clears it. dismiss and the root tap read it to decide
     * which of them calls onConfirm.
     */
    private static boolean sPaying = true;

    public static PayParamPopup create(
            Activity context, Game game, FlashSaleResponse price, int maxCount) {

        LayoutInflater inflater = context.getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_payparam, null);
        // This must run before the constructor, which attaches listeners to the static views bound
        // here.
        bindViews(root);
        PayParamPopup popup =
                new PayParamPopup(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A transparent background drawable lets outside taps dismiss the popup along with
        // setOutsideTouchable.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.anchorView = context.findViewById(android.R.id.content);
        popup.activityRef = new WeakReference<>(context);
        // The activity dims to half opacity as soon as the popup is created, not when it is shown;
        // the dismiss listener restores 1.0.
        popup.setWindowAlpha(0.5f);

        popup.bindGame(game);
        popup.bindPrice(price);
        popup.setMaxCount(maxCount);

        return popup;
    }

    private static void bindViews(View root) {
        rootView = root.findViewById(R.id.root);
        backgroundView = root.findViewById(R.id.bg);
        gameNameView = (KzTextView) root.findViewById(R.id.game_name);
        gamePriceView = (KzTextView) root.findViewById(R.id.game_price);
        originalPriceView = (KzTextView) root.findViewById(R.id.game_price_ori);
        priceDivider = root.findViewById(R.id.price_iterator);
        buyCountView = (KzTextView) root.findViewById(R.id.buy_count);
        gameIconView = (SimpleDraweeView) root.findViewById(R.id.game_icon);

        payButton = (KzTextView) root.findViewById(R.id.pay);
        subButton = (KzTextView) root.findViewById(R.id.sub);
        addButton = (KzTextView) root.findViewById(R.id.add);

        // Clears sPaying and reports the chosen count. Afterwards a dismiss skips onConfirm and a
        // root tap calls it, so a root tap yields exactly one onConfirm whether or not pay was
        // pressed.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sPaying = false;
                if (sListener != null) {
                    sListener.onCountChanged(sCount);
                }
                if (sPaying && sListener != null) {
                    sListener.onConfirm();
                }
            }
        });

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count stops at 1; for example, from 2 a tap gives 1 and the sub button
                // becomes disabled.
                if (sCount > 1) {
                    sCount--;
                    refreshPrice();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the maximum the count rises by one; at the maximum it is set to sMaxCount
                // again and only redrawn.
                if (sCount < sMaxCount) {
                    sCount++;
                    refreshPrice();
                } else {
                    sCount = sMaxCount;
                    refreshPrice();
                }
            }
        });

    }

    /**
     * Redraws the count and total from sPrice, which bindPrice must already have set. Prices are
     * in hundredths: a unit price of 1999 with count 3 gives 5997 / 100 = 59.97 on the pay button.
     */
    private static void refreshPrice() {
        buyCountView.setText(Integer.toString(sCount));
        float totalPrice = (float) sPrice.getPrice() * sCount / 100.0f;
        payButton.setText(String.format("总价 %.2f Yo钻", totalPrice));
        subButton.setEnabled(sCount > 1);
        // The add button stays enabled at the maximum itself, where a tap only redraws.
        addButton.setEnabled(sCount <= sMaxCount);
    }

    /**
     * Does nothing if no activity was set or it has been garbage-collected.
     */
    private void setWindowAlpha(float alpha) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activityRef.get().getWindow().getAttributes();
        lp.alpha = alpha; //0.0~1.0
        activityRef.get().getWindow().setAttributes(lp);
    }

    private PayParamPopup(View contentView, int width, int height) {
        super(contentView, width, height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A tap on the outer root dismisses the popup. onConfirm is called here only after the pay
        // button has cleared sPaying, because otherwise dismiss calls it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sPaying && sListener != null) {
                    sListener.onConfirm();
                }
                dismiss();
            }
        });
        // The empty click listener makes the panel consume taps, so they do not reach the root's
        // dismiss handler.
        backgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Making the name view focusable lets its key listener receive the back key and dismiss
        // the popup.
        gameNameView.setFocusable(true);
        gameNameView.setFocusableInTouchMode(true);
        gameNameView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Restores full activity opacity however the popup closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Clamps a carried-over count down to the new maximum and redraws; for example, count 5 with
     * max 3 becomes 3. A count already within range is left as it is.
     */
    private void setMaxCount(int maxCount) {
        sMaxCount = maxCount;
        if (sCount > sMaxCount) {
            sCount = sMaxCount;
            refreshPrice();
        }
    }

    private void bindGame(Game game) {
        gameNameView.setText(game.getName());
        FrescoImageLoader.loadImage(gameIconView, game.mImageIcon);
        ImageUtils.tintWithMask(gameIconView);
    }

    private void bindPrice(FlashSaleResponse price) {
        sPrice = price;
        // The price is stored in hundredths, so 1250 shows as 12.50.
        gamePriceView.setText(String.format("%.2f", price.getPrice() / 100.0f));
        // INVISIBLE, not GONE, keeps the row's spacing when there is no original price.
        if (price.getOriginalPrice() > 0) {
            originalPriceView.setVisibility(View.VISIBLE);
            priceDivider.setVisibility(View.VISIBLE);
            originalPriceView.setText(String.format("原价%.2f", price.getOriginalPrice() / 100.0f));
        } else {
            originalPriceView.setVisibility(View.INVISIBLE);
            priceDivider.setVisibility(View.INVISIBLE);
        }

        refreshPrice();
    }

    /**
     * Stores the listener and sets sPaying, then shows the popup at the bottom-left of the
     * activity's content view with the payparamAnim style.
     */
    public void show(PayParamListener listener) {
        PayParamPopup.sListener = listener;
        sPaying = true;

        setAnimationStyle(R.style.payparamAnim);
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    /**
     * Calls onConfirm before closing while sPaying is still set, which covers the back key,
     * outside taps and root taps made before the pay button.
     */
    @Override
    public void dismiss() {
        if (sPaying && sListener != null) {
            sListener.onConfirm();
        }
        super.dismiss();
    }

    /**
     * The pay button sends the selected count to onCountChanged; onConfirm is called from dismiss
     * or from a root tap.
     */
    public interface PayParamListener {
        void onCountChanged(int count);

        void onConfirm();
    }

}
