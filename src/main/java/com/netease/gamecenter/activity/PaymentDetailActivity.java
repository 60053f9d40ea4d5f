/*
 * Shows the details of one bill entry from the extras packed by start. onCreate picks the
 * background, logo, message and retry button from the state. It then shows or hides each detail
 * row depending on whether its extra holds a usable value. Leaving through back reports success to
 * PaymentManager for state 1 and cancel for any other state. The retry button asks PaymentManager
 * to check again and closes the screen.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.Date;

import unnamed.PaymentManager;
import unnamed.DialogUtils;
import unnamed.MoneyFormatter;
import unnamed.IconUtils;
import unnamed.DateUtils;

public class PaymentDetailActivity extends SecondaryBaseActivity {
    private View background;
    private TextView titleView;
    private TextView priceView;
    private TextView messageView;
    private View failedLogo;
    private View successLogo;
    private View payButton;

    private View paymentLayout;
    private TextView paymentText;
    private View orderLayout;
    private TextView orderText;
    private View numberLayout;
    private TextView numberText;
    private View createTimeLayout;
    private TextView createTimeText;
    private KzTextView callButton;

    /**
     * Kept in a field because onBackPressed needs it to decide which outcome to report.
     */
    private int state = 0;

    /**
     * The extra keys must match the reads in onCreate. A null message lets each state use its own
     * default text.
     */
    public static void start(Activity activity, int state, String title, int price, int number, int payment, String order, long time, String message) {
        Intent intent = new Intent(activity, PaymentDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("state", state);
        b.putString("title", title);
        b.putInt("price", price);
        b.putInt("number", number);
        b.putInt("payment", payment);
        b.putLong("timestamp", time);
        b.putString("order", order);
        b.putString("message", message);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    private void bindViews() {
        background = findViewById(R.id.activity_bg);
        titleView = (TextView) findViewById(R.id.title);
        priceView = (TextView) findViewById(R.id.price);
        messageView = (TextView) findViewById(R.id.message);
        failedLogo = findViewById(R.id.logo_failed);
        successLogo = findViewById(R.id.logo_success);
        payButton = findViewById(R.id.pay);
        paymentLayout = findViewById(R.id.payment);
        paymentText = (TextView) findViewById(R.id.payment_text);
        orderLayout = findViewById(R.id.order);
        orderText = (TextView) findViewById(R.id.order_text);
        numberLayout = findViewById(R.id.number);
        numberText = (TextView) findViewById(R.id.number_text);
        createTimeLayout = findViewById(R.id.createtime);
        createTimeText = (TextView) findViewById(R.id.createtime_text);
        callButton = (KzTextView) findViewById(R.id.call);

        // finish() does not go through onBackPressed, so this path reports only the retry check,
        // not success or cancel.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentManager.getInstance().onRetryCheck();
                PaymentDetailActivity.this.finish();
            }
        });

        // Shows a fixed help message in a dialog.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showMessage("对此订单有疑问？请致电 0000-55501234转10000",
                        PaymentDetailActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_detail);

        bindViews();

        Drawable icon = IconUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary);
        initAppBar(R.id.activity_appbar, icon, "账单详情", null, null, null, null);
        // The app bar's back icon goes through onBackPressed so it reports the same outcome as the
        // system back key.
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String message = getIntent().getStringExtra("message");
        state = getIntent().getIntExtra("state", 0);
        // State 1 is success, 2 is failure, 3 is failure with the retry button, and 4 is unpaid.
        // Any other value, such as the default 0, leaves the layout's initial visibility and
        // message.
        switch (state) {
            case 1:
                background.setBackgroundResource(R.drawable.shape_transform_color_8_to_11);
                successLogo.setVisibility(View.VISIBLE);
                failedLogo.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                if (message == null) {
                    messageView.setText("交易成功");
                } else {
                    messageView.setText(message);
                }
                break;
            case 2:
                background.setBackgroundResource(R.drawable.payment_failed_gradient_bg);
                failedLogo.setVisibility(View.VISIBLE);
                successLogo.setVisibility(View.GONE);
                if (message == null) {
                    messageView.setText("交易失败");
                } else {
                    messageView.setText(message);
                }
                payButton.setVisibility(View.GONE);
                break;
            case 3:
                background.setBackgroundResource(R.drawable.payment_failed_gradient_bg);
                failedLogo.setVisibility(View.GONE);
                successLogo.setVisibility(View.GONE);
                if (message == null) {
                    messageView.setText("支付遇到问题，请重新支付");
                } else {
                    messageView.setText(message);
                }
                payButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                background.setBackgroundResource(R.drawable.shape_transform_color_8_to_11);
                failedLogo.setVisibility(View.GONE);
                successLogo.setVisibility(View.GONE);
                if (message == null) {
                    messageView.setText("未支付");
                } else {
                    messageView.setText(message);
                }
                payButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        titleView.setText(getIntent().getStringExtra("title"));

        int price = getIntent().getIntExtra("price", 0);
        // Zero shows as free. Any other value, including a negative purchase amount, goes through
        // MoneyFormatter unchanged.
        if (price == 0) {
            priceView.setText("免费");
        } else {
            priceView.setText(MoneyFormatter.format(price, false));
        }

        // Only codes 1 and 2 show a payment method. A missing extra, which reads as -1, and the 0
        // set for purchases both hide the row.
        switch (getIntent().getIntExtra("payment", -1)) {
            case 1:
                paymentLayout.setVisibility(View.VISIBLE);
                paymentText.setText("微信");
                break;
            case 2:
                paymentLayout.setVisibility(View.VISIBLE);
                paymentText.setText("支付宝");
                break;
            default:
                paymentLayout.setVisibility(View.GONE);
                break;
        }

        // Quantities below 1 hide the row, which covers the 0 that recharge rows pass.
        int number = getIntent().getIntExtra("number", -1);
        if (number < 1) {
            numberLayout.setVisibility(View.GONE);
        } else {
            numberLayout.setVisibility(View.VISIBLE);
            numberText.setText(Integer.toString(number));
        }

        String order = getIntent().getStringExtra("order");
        if (TextUtils.isEmpty(order)) {
            orderLayout.setVisibility(View.GONE);
        } else {
            orderLayout.setVisibility(View.VISIBLE);
            orderText.setText(order);
        }

        // The timestamp is in seconds and is scaled to milliseconds. A missing or zero value hides
        // the row.
        long timestamp = getIntent().getLongExtra("timestamp", 0);
        if (timestamp > 0) {
            createTimeLayout.setVisibility(View.VISIBLE);
            createTimeText.setText(DateUtils.formatDate(new Date(timestamp * 1000), "yyyy.MM.dd  HH:mm:ss"));
        } else {
            createTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is closed by super first; the outcome is reported afterwards from the state
        // read in onCreate.
        super.onBackPressed();

        switch (state) {
            case 1:
                PaymentManager.getInstance().onPaySuccess();
                break;
            default:
                PaymentManager.getInstance().onPayCancel();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "diamond_bill_detail";
    }
}
