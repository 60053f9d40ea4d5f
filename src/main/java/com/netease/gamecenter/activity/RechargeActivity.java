/*
 * Runs a recharge screen where the user picks a payment method and an amount, then starts a
 * payment through PaymentManager. Three fields hold the state that all the handlers share:
 * paymentType, which is saved through ConfigCache; amountCents; and inputMode, which decides
 * whether the amount comes from the grid of quick amounts or from the typed text. Each handler
 * that changes this state calls updatePaymentView or updateModeView, and most also notify the
 * quick-amount adapter so the highlights follow. A tap on the pay button must pass an amount
 * check, a payment-type check and a ten-second throttle before the payment starts, and a
 * successful payment closes the screen.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

import unnamed.ConfigCache;
import unnamed.IconUtils;
import unnamed.ImageHelper;
import unnamed.KeyboardUtils;
import unnamed.MoneyFormatter;
import unnamed.PaymentManager;
import unnamed.ToastHelper;

public class RechargeActivity extends SecondaryBaseActivity {

    private View payButton;
    private View wechatOption;
    private View alipayOption;
    private ImageView wechatIcon;
    private ImageView alipayIcon;
    private View quickRadio;
    private View manualRadio;
    private RecyclerView quickList;
    private EditText amountInput;
    private RelativeLayout wechatLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout quickLayout;
    private RelativeLayout manualLayout;

    /**
     * The initial 2 is replaced in onCreate by the cached choice, which falls back to 1 when
     * nothing is stored.
     */
    private int paymentType = 2; //支付类型 0--未选择 1--微信 2--支付宝

    /**
     * Zero means no amount is chosen, and the pay button refuses it. Typed amounts are whole yuan
     * times 100, and the quick amounts are also whole yuan, so every accepted amount is a multiple
     * of 100.
     */
    private int amountCents = 0; //充值金额（分）

    /**
     * Filled with six values in cents by initQuickAmounts, and read by position in the adapter.
     */
    private ArrayList<Integer> quickAmounts = new ArrayList<>();
    QuickAmountAdapter quickAdapter = new QuickAmountAdapter();

    /**
     * Starts at 0, so until the user acts neither radio is selected and the cursor is hidden.
     */
    private int inputMode = 0; //输入模式 0--无选择 1--快速模式 2--手动模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        initAppBar(R.id.activity_appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "充值", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageHelper.tintWithMask(wechatIcon);
        ImageHelper.tintWithMask(alipayIcon);

        //获取用户上次参与的支付类型
        paymentType = ConfigCache.getInt("default_payment", 1);
        updatePaymentView();
        updateModeView();
        initQuickAmounts();

        //添加 输入框 监听
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                Integer integer = 0;
                if (!TextUtils.isEmpty(s1)) {
                    // Five characters cap the value at 99999, so times 100 gives 9999900, which
                    // stays inside int. Longer text holds no amount and leaves the mode unchanged.
                    if (s1.length() < 6) {
                        // Read as decimal, so a leading 0 changes nothing: "08" yields 8, which
                        // becomes 800 cents.
                        integer = Integer.parseInt(s1);
                        if (integer >= 0) {
                            amountCents = integer * 100;
                        }
                        // Any parsed text switches to manual mode and re-binds the grid, which
                        // drops the quick highlight because onBindViewHolder highlights items only
                        // in mode 1.
                        inputMode = 2;
                        updateModeView();
                        quickAdapter.notifyDataSetChanged();
                    } else {
                        amountCents = 0;
                    }
                } else {
                    // Clearing the field zeroes the amount only in manual mode. The quick-amount
                    // handlers set inputMode to 1 before they call setText(""), so this branch
                    // sees mode 1 and keeps the amount that was picked.
                    if (inputMode == 2) {
                        amountCents = 0;
                    }
                }
            }
        });

        // A view that is focusable in touch mode takes focus on its first tap without firing a
        // click. The focus listener covers that first tap, and the click listener below covers
        // taps once the field has focus, so both run the same switch to manual mode.
        amountInput.setFocusableInTouchMode(true);
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // An empty field holds no amount, so a quick amount picked before is dropped
                    // with its highlight.
                    if (TextUtils.isEmpty(amountInput.getText())) {
                        amountCents = 0;
                    }
                    inputMode = 2;
                    updateModeView();
                    quickAdapter.notifyDataSetChanged();
                }
            }
        });

        amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(amountInput.getText())) {
                    amountCents = 0;
                }
                inputMode = 2;
                updateModeView();
                quickAdapter.notifyDataSetChanged();
            }
        });

        RxTextView.editorActionEvents(amountInput).subscribe(new Action1<TextViewEditorActionEvent>() {
            @Override
            public void call(TextViewEditorActionEvent event) {
                // Done re-reads the text so the amount is current. It then sends a click through
                // the pay pipeline, so the same checks and throttle apply. Text of six or more
                // digits is left to the text watcher, which holds no amount for it.
                if (event.actionId() == EditorInfo.IME_ACTION_DONE) {
                    String s1 = amountInput.getText().toString();
                    Integer integer = 0;
                    if (!TextUtils.isEmpty(s1) && s1.length() < 6) {
                        integer = Integer.parseInt(s1);
                        if (integer >= 0) {
                            amountCents = integer * 100;
                        }
                        inputMode = 2;
                        updateModeView();
                        quickAdapter.notifyDataSetChanged();
                    }
                    // 点按键盘上的确定后点击充值
                    payButton.performClick();
                }
            }
        });

        // The filters run in order, so a missing amount is reported before a missing method, and
        // each rejected tap shows its own toast. The throttle comes after the filters, so only
        // accepted taps open the ten-second window, and a second accepted tap inside it is dropped
        // without a message.
        RxView.clicks(payButton)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        if (amountCents == 0) {
                            ToastHelper.showError(RechargeActivity.this, "请填写充值金额");
                        }
                        return amountCents > 0;
                    }
                })
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        if (paymentType == 0) {
                            ToastHelper.showError(RechargeActivity.this, "请选择支付方式");
                        }
                        return paymentType != 0;
                    }
                })
                .throttleFirst(10000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        // The method code and the amount in cents go to PaymentManager. On success
                        // the listener closes the screen; otherwise it shows a toast with the
                        // error text or a cancel notice.
                        PaymentManager.getInstance().startGamePay(paymentType, amountCents, RechargeActivity.this, new PaymentManager.PayListener() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                ToastHelper.showError(RechargeActivity.this, error);
                            }

                            @Override
                            public void onCancel() {
                                ToastHelper.showError(RechargeActivity.this, "用户取消");
                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "recharge";
    }

    /**
     * Looks up every view and then wires the two method rows and the two mode wrappers. It must
     * run before any update method, since those methods use the fields set here.
     */
    private void initViews() {
        payButton = findViewById(R.id.pay);
        wechatOption = findViewById(R.id.select_wechat);
        alipayOption = findViewById(R.id.select_alipay);
        wechatIcon = (ImageView) findViewById(R.id.icon_wechat);
        alipayIcon = (ImageView) findViewById(R.id.icon_alipay);
        quickRadio = findViewById(R.id.radio_quick);
        manualRadio = findViewById(R.id.radio_manual);
        quickList = (RecyclerView) findViewById(R.id.quicklist);
        amountInput = (EditText) findViewById(R.id.editText);
        wechatLayout = (RelativeLayout) findViewById(R.id.pay_wechat);
        alipayLayout = (RelativeLayout) findViewById(R.id.pay_alipay);
        quickLayout = (RelativeLayout) findViewById(R.id.wrapper_quick);
        manualLayout = (RelativeLayout) findViewById(R.id.wrapper_manual);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = 1;
                // Saving the choice makes it the default the next time onCreate reads
                // "default_payment".
                ConfigCache.putInt("default_payment", paymentType);
                updatePaymentView();
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = 2;
                ConfigCache.putInt("default_payment", paymentType);
                updatePaymentView();
            }
        });
        quickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing quick mode through its wrapper clears any amount. Nothing is
                // highlighted, and pay is refused, until a grid item is picked.
                amountCents = 0;
                inputMode = 1;
                updateModeView();
                // inputMode is already 1 at this point, so the watcher's empty-text branch leaves
                // amountCents alone.
                amountInput.setText("");
                KeyboardUtils.hideKeyboard(amountInput);
            }
        });
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries the current amount into the field as whole yuan. A quick pick of 3000
                // cents writes "30", and the watcher parses it back to 3000 in manual mode. With
                // no amount chosen the field shows "0", which the watcher reads as 0 cents.
                String s = Integer.toString(amountCents / 100);
                amountInput.setText(s);
                // Puts the cursor at the end so that typing appends to the carried amount.
                amountInput.setSelection(s.length());
                inputMode = 2;
                updateModeView();
                quickAdapter.notifyDataSetChanged();
                KeyboardUtils.showKeyboard(amountInput);
            }
        });
    }

    /**
     * Shows the check mark of the selected method and hides the other one. Any value other than 1
     * or 2, 0 included, hides both marks.
     */
    private void updatePaymentView() {
        //更新支付方式显示
        if (paymentType == 1) {
            wechatOption.setVisibility(View.VISIBLE);
        } else {
            wechatOption.setVisibility(View.GONE);
        }

        if (paymentType == 2) {
            alipayOption.setVisibility(View.VISIBLE);
        } else {
            alipayOption.setVisibility(View.GONE);
        }
    }

    /**
     * Each radio is selected only when inputMode matches it, so mode 0 selects neither. The cursor
     * shows only in manual mode.
     */
    private void updateModeView() {
        //更新充值金额的输入方式，快速 or 手动
        quickRadio.setSelected(inputMode == 1);
        manualRadio.setSelected(inputMode == 2);
        amountInput.setCursorVisible(inputMode == 2);
    }

    /**
     * The amounts are stored in cents, from 100 to 50000, in the same unit as amountCents. The
     * adapter is attached after the list is filled, and the three-column grid lays the six items
     * out in two rows.
     */
    private void initQuickAmounts() {
        //初始化快速模式金额
        quickAmounts.clear();
        quickAmounts.add(1 * 100); //1元
        quickAmounts.add(10 * 100); //10元
        quickAmounts.add(30 * 100); //30元
        quickAmounts.add(100 * 100); //100元
        quickAmounts.add(200 * 100); //200元
        quickAmounts.add(500 * 100); //500元
        quickList.setAdapter(quickAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(RechargeActivity.this, 3);
        quickList.setLayoutManager(layoutManager);
    }

    /**
     * Each bind sets the label, the highlight and a click handler. Because the highlight depends
     * on the activity's state, the handlers call notifyDataSetChanged to re-bind every item after
     * a change.
     */
    class QuickAmountAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = getLayoutInflater().inflate(R.layout.item_recharge_quicklist, null);
            return new AmountViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AmountViewHolder quickViewHolder = (AmountViewHolder) holder;
            // This local shadows the field of the same name, which is why the field is reached
            // below through RechargeActivity.this.
            Integer amountCents = quickAmounts.get(position);
            KzTextView text = quickViewHolder.amountText;
            text.setText(MoneyFormatter.format(amountCents, true));
            // An item is highlighted only in quick mode and only when its value equals the current
            // amount, so typing "30" in manual mode leaves the 3000 item plain.
            text.setSelected((inputMode == 1) && (amountCents == RechargeActivity.this.amountCents));
            // The tag carries the cents value into the click handler, which reads it back from the
            // view rather than from the bound position.
            text.setTag(amountCents);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer integer = (Integer) v.getTag();
                    if (integer != null) {
                        // Sets the amount and the mode before the field is cleared, so the watcher
                        // then sees mode 1 and keeps this amount.
                        RechargeActivity.this.amountCents = integer;
                        inputMode = 1;
                        updateModeView();
                        amountInput.setText("");
                        KeyboardUtils.hideKeyboard(amountInput);
                        quickAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return quickAmounts.size();
        }

        /**
         * Holds the label view, found once for each inflated item.
         */
        class AmountViewHolder extends RecyclerView.ViewHolder {
            private KzTextView amountText;

            public AmountViewHolder(View itemView) {
                super(itemView);
                amountText = (KzTextView) itemView.findViewById(R.id.text);
            }
        }
    }
}
