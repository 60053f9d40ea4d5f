/*
 * Confirms a purchase of the Order passed in the intent's "order" extra. onCreate attaches one
 * TextWatcher to the three editors. bindOrderInfo then fills the product image, name and price,
 * prefills recipient, phone and address from the logged-in user, and hides those fields for
 * virtual products. The watcher enables the confirm button once the order has a product and, for
 * non-virtual products, all three fields are non-empty; a confirm tap copies the fields into the
 * order and calls submitOrder. A successful submit reloads the user's info and opens a
 * ticket-shaped dialog that can show a redemption code, and dismissing that dialog navigates to
 * the store screen.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Order;
import com.netease.gamecenter.emoji.KzEmojiEditText;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.CustomDialog;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.GameDataManager;
import unnamed.ImageUtils;
import unnamed.Navigator;
import unnamed.NotificationPopup;
import unnamed.UrlRoutes;

public class OrderActivity extends SecondaryBaseActivity{
    private View backButton;
    private SimpleDraweeView productIcon;
    private TextView productNameView, productPriceView, confirmButton;
    private KzEmojiEditText recipientEditor, phoneEditor, addressEditor;
    private View recipientLayout, phoneLayout, addressLayout;
    private Order order;
    /**
     * Guards against repeat submits: the confirm tap sets it to 1 and only the error handler sets
     * it back to 0, so after a successful order further taps are ignored.
     */
    private int submitting = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initAppBar(R.id.activity_order_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "确认订单", null, null, null, null);
        backButton = appBarIcon;
        backButton.setOnClickListener(clickListener);

        productIcon = (SimpleDraweeView) findViewById(R.id.activity_order_icon);
        ImageUtils.tintWithMask(productIcon);
        productNameView = (TextView) findViewById(R.id.activity_order_name);
        productPriceView = (TextView) findViewById(R.id.activity_order_price);
        recipientEditor = (KzEmojiEditText) findViewById(R.id.activity_order_recipient_editor);
        phoneEditor = (KzEmojiEditText) findViewById(R.id.activity_order_phone_editor);
        phoneEditor.setInputType(InputType.TYPE_CLASS_PHONE);
        addressEditor = (KzEmojiEditText) findViewById(R.id.activity_order_addr_editor);

        // The watchers are attached before bindOrderInfo, so the prefill setText calls there
        // already run afterTextChanged and set the confirm button's state.
        recipientEditor.addTextChangedListener(textWatcher);
        addressEditor.addTextChangedListener(textWatcher);
        phoneEditor.addTextChangedListener(textWatcher);

        recipientLayout = findViewById(R.id.recipient_layout);
        phoneLayout = findViewById(R.id.phone_layout);
        addressLayout = findViewById(R.id.addr_layout);

        confirmButton = (TextView) findViewById(R.id.activity_order_confirm_btn);
        confirmButton.setOnClickListener(clickListener);

        // May be null; bindOrderInfo, the click handler and the text handler all check for that.
        order = (Order) getIntent().getSerializableExtra("order");
        bindOrderInfo();
    }

    @Override
    public String getScreenName() {
        return "order_confirm";
    }

    private void submitOrder() {
        showProgressDialog(false);
        // bindToLifecycle ties the subscription to this activity's lifecycle; the result callback
        // runs on the main thread because it closes the progress dialog and shows another dialog.
        ApiService.getInstance().api.submitOrder(order)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<Order>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Order>() {
                    @Override
                    public void call(Order order) {
                        // Reloads the current user's info now that the purchase has gone through.
                        GameDataManager.getInstance().loadMyUserInfo();
                        closeProgressDialog();
                        // Passes the order returned in the response, not the field, so the dialog
                        // reads the extInfos that came back from the server.
                        showBuySuccessDialog(order);
                    }
                }, new ActivityErrorHandler(this) {
                    @Override
                    public void onErrorFinished(int errorId) {
                        submitting = 0;
                        closeProgressDialog();
                    }
                });
    }

    private void bindOrderInfo() {
        // Each view is cleared when the data it needs is missing, so a null order leaves an empty
        // form instead of failing.
        if (order != null && order.product != null && order.product.cover != null) {
            FrescoImageLoader.loadImage(productIcon, order.product.cover.getUrl());
        } else {
            productIcon.setImageURI((Uri)null);
        }

        if (order != null && order.product != null) {
            productNameView.setText(order.product.name);
        } else {
            productNameView.setText(null);
        }

        if (order != null) {
            // Shows the cost followed by a unit suffix; for example, a cost of 300 displays as
            // "300 Yo币".
            productPriceView.setText(order.cost + " Yo币");
        } else {
            productPriceView.setText(null);
        }
        // Prefills only when a user is logged in; that user's saved recipient, phone and address
        // become the initial editor text.
        if (AccountManager.isLoggedIn()) {
            recipientEditor.setText(AccountManager.getCurrentUser().recipient);
            phoneEditor.setText(AccountManager.getCurrentUser().cellphone);
            addressEditor.setText(AccountManager.getCurrentUser().address);
        }
        // Virtual products need no delivery details, so the three fields are hidden with
        // INVISIBLE, which keeps their layout space.
        if (order != null && order.product != null && order.product.virtual) {
            phoneLayout.setVisibility(View.INVISIBLE);
            recipientLayout.setVisibility(View.INVISIBLE);
            addressLayout.setVisibility(View.INVISIBLE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            recipientLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackPressed();
            }
            // Back and confirm are checked in separate ifs; the confirm branch runs only while no
            // submit is in flight.
            if (v == confirmButton && submitting == 0) {
                if (order != null && order.product != null) {
                    submitting = 1;
                    // The editors' current text is written into the order just before sending, so
                    // edits made after binding are included.
                    order.addr = addressEditor.getText().toString();
                    order.cellphone = phoneEditor.getText().toString();
                    order.recipient = recipientEditor.getText().toString();
                    submitOrder();
                }
            }
        }
    };

    private void showBuySuccessDialog(final Order order) {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_buy_success, null);
        final View closeButton = view.findViewById(R.id.close);
        final SimpleDraweeView productImage = (SimpleDraweeView) view.findViewById(R.id.product_image);
        ImageUtils.tintWithMask((ImageView) view.findViewById(R.id.icon));
        ImageUtils.tintWithMask(productImage);
        final TextView productName = (TextView) view.findViewById(R.id.product_name);
        TextView codeView = (TextView) view.findViewById(R.id.code);
        TextView copyButton = (TextView) view.findViewById(R.id.btn_copy);
        // The code row and copy button appear only when the first ext info has a non-empty
        // card_no; its url decides whether the button copies the code or opens a link.
        if (order.extInfos != null && order.extInfos.size() > 0 && !TextUtils.isEmpty(order.extInfos.get(0).card_no)) {
            codeView.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            codeView.setText("兑换码:" + order.extInfos.get(0).card_no);
            if (TextUtils.isEmpty(order.extInfos.get(0).url)) {
                copyButton.setText("复制兑换码");
            } else {
                copyButton.setText("去使用");
            }
        } else {
            codeView.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        }
        productName.setText(order.product.name);
        if (order.product.cover != null) {
            FrescoImageLoader.loadImage(productImage, order.product.cover.getUrl());
        } else {
            productImage.setImageURI((Uri)null);
        }

        // The dialog is shown before its window is adjusted, and the content view is set after the
        // new attributes are applied.
        final Dialog dialog = builder.create();

        dialog.show();

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // 240 dp matches the width that TicketBackgroundDrawable assumes when it places its
        // notches and dashed line.
        params.width = DensityUtil.dp2px(240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackground(new TicketBackgroundDrawable(getResources().getColor(R.color.ColorBgCard), getResources().getColor(R.color.ColorBgDivider)));
        window.setAttributes(params);
        dialog.setContentView(view);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                ((ClipboardManager) OrderActivity.this.getSystemService("clipboard")).setText(order.extInfos.get(0).card_no);
                // The card number is copied in both cases; with no url a popup confirms the copy,
                // otherwise the url is opened.
                if (TextUtils.isEmpty(order.extInfos.get(0).url)) {
                    NotificationPopup.create((Activity)v2.getContext(), productName).setStyle(0).setText("已将券号复制到剪贴板").show();
                } else {
                    Uri uri = Uri.parse(order.extInfos.get(0).url);
                    String scheme = uri.getScheme();
                    // Only http and https links go to an ACTION_VIEW intent; any other scheme, or
                    // none, shows an error popup instead.
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        NotificationPopup.showError(OrderActivity.this, "使用信息出错");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        OrderActivity.this.startActivity(intent);
                    }

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Fires however the dialog closes, including through the close button, so every exit from
        // the success dialog leads to the store screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Navigator.open(OrderActivity.this, UrlRoutes.activityLink("store").build());
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a physical product with recipient and phone filled but an empty address
            // leaves the button disabled; a virtual product enables it whatever the fields hold.
            if (order != null && order.product != null) {
                if (order.product.virtual) {
                    confirmButton.setEnabled(true);
                } else {
                    if (recipientEditor.length() > 0 && phoneEditor.length() > 0 && addressEditor.length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };



    /**
     * Dialog background shaped like a ticket: a rounded card with a half-circle notch in each side
     * edge and a dashed line between the notches. It uses coordinates from zero and a fixed 240 dp
     * width, not its bounds' position and size.
     */
    static class TicketBackgroundDrawable extends Drawable {

        private Paint paint;
        private int fillColor;
        private int strokeColor;

        public TicketBackgroundDrawable(int fillColor, int strokeColor) {
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
        }

        /**
         * Creates one anti-aliased Paint on first use and reuses it on every draw.
         */
        private Paint obtainPaint() {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            return paint;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = obtainPaint();
            // reset clears the xfermode, dash, stroke width and style left by the previous draw,
            // so the fill below starts from a plain paint.
            paint.reset();
            RectF bounds = new RectF(getBounds());
            paint.setAlpha(0);
            paint.setColor(fillColor);
            // The corner radius is 12 pixels, not a dp value.
            canvas.drawRoundRect(bounds, 12f, 12f, paint);

            float width = DensityUtil.dp2pxFloat(240f);
            float y = DensityUtil.dp2pxFloat(200f);
            // Example: the notch centers sit 200 dp down at x = 0 and x = 240 dp with a 4 dp
            // radius, and the dashed line runs from 13 dp to 227 dp, leaving 9 dp between each
            // notch edge and the line.
            float r = DensityUtil.dp2px(4);
            float p = DensityUtil.dp2pxFloat(9f);

            // punch half-circle notches into both sides of the ticket
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // CLEAR erases whatever the ovals cover; half of each oval lies outside the card, so
            // only a half-circle bite is cut from each edge.
            canvas.drawOval(new RectF(width-r, y-r, width+r, y+r), paint);
            canvas.drawOval(new RectF(0-r, y-r, 0+r, y+r), paint);

            // The dash pattern is 9 on and 3 off in pixels, not dp.
            paint.setPathEffect(new DashPathEffect(new float[]{9,3}, 0));
            paint.setStrokeWidth(DensityUtil.dp2pxFloat(1f));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);

            // The dashed line is blended with OVERLAY over the fill color.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            Path path = new Path();
            path.moveTo(r+p, y);
            path.lineTo(width-r-p, y);
            canvas.drawPath(path, paint);
        }

        /**
         * Alpha and color filter requests are ignored; the colors come only from the constructor.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reports TRANSPARENT so the background is not treated as opaque, since the notches
            // show what lies behind it.
            return PixelFormat.TRANSPARENT;
        }
    }

}
