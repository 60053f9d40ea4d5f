/*
 * Runs a phone-number login screen: typing a number shows matching saved accounts and enables the
 * login button once it has at least 11 characters. Pressing the button stores the number, sets
 * loggingIn and calls the inherited requestSmsCode; onSmsSent then opens LoginPhoneActivity, and
 * showMessage clears the flag on failure. The email screen and the authorizeWechat, authorizeWeibo
 * and authorizeQq hooks are other ways in. A successful child screen ends in onActivityResult,
 * which returns RESULT_OK and finishes. Keyboard show and hide events drive expandLoginForm and
 * collapseLoginForm, and loggingIn blocks back, clear, register and alternative-login actions
 * while a code request is pending.
 */
package com.netease.gamecenter.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.LoginView;
import com.netease.loginapi.expose.URSAPI;
import com.netease.oauth.URSOauth;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.CubicBezierInterpolator;
import unnamed.DpUtils;
import unnamed.ImageHelper;
import unnamed.KeyboardUtils;
import unnamed.LoginAccountAdapter;
import unnamed.LoginErrorHelper;
import unnamed.PhoneNumberFormatter;
import unnamed.ToastHelper;
import unnamed.Navigator;
import unnamed.WeChatShare;

public class LoginActivity extends BaseLoginActivity {
    private ImageView imageView1, imageView2, imageView3, logo;
    private View layout1;
    private EditText phoneEditText;
    private ImageView clearButton;
    private LoginView loginButton;
    private ListView suggestionList;
    private LoginAccountAdapter suggestionAdapter;
    private CardView suggestionCard;
    private View promoLayout, registerText, textView1, layout3;
    private ImageView icon1, icon2, icon3, emailIcon;
    /**
     * Set to true only by the keyboard listener, and checked only by the delayed click handler on
     * the phone field.
     */
    private boolean keyboardVisible;
    /**
     * True from the moment an SMS code is requested until onSmsSent or showMessage clears it;
     * while true, back, clear, register and every alternative-login icon do nothing.
     */
    private boolean loggingIn;
    /**
     * Unformatted number captured when the login button is pressed; onSmsSent forwards it to the
     * code-entry screen as the "phone" extra.
     */
    private String phoneNumber;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts because Android requires a task to
     * launch into; the slide-down entrance only applies when the caller is an Activity.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_down_in, 0);
        }
    }

    /**
     * Launches with request code 10034 and does nothing at all when the context is not an
     * Activity, since only an Activity can receive a result.
     */
    public static void startLoginActivityForResult(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10034);
            ((Activity) context).overridePendingTransition(R.anim.anim_down_in, 0);
        }
    }

    @Override
    public String getScreenName() {
        return "login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are reset before super.onCreate, so any base-class work during creation sees
        // a fresh, idle state.
        keyboardVisible = false;
        loggingIn = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        logo = (ImageView) findViewById(R.id.logo);
        layout1 = findViewById(R.id.layout1);
        phoneEditText = (EditText) findViewById(R.id.editText);
        clearButton = (ImageView) findViewById(R.id.delete);
        loginButton = (LoginView) findViewById(R.id.btn);
        promoLayout = findViewById(R.id.layout2);
        icon1 = (ImageView) findViewById(R.id.icon1);
        icon2 = (ImageView) findViewById(R.id.icon2);
        icon3 = (ImageView) findViewById(R.id.icon3);
        emailIcon = (ImageView) findViewById(R.id.icon4);
        textView1 = findViewById(R.id.textView1);
        layout3 = findViewById(R.id.layout3);
        suggestionCard = (CardView) findViewById(R.id.card_view);
        suggestionList = (ListView) findViewById(R.id.list);
        registerText = findViewById(R.id.textView2);

        ImageHelper.tintWithMask(imageView1);
        ImageHelper.tintWithMask(imageView2);
        ImageHelper.tintWithMask(imageView3);
        ImageHelper.tintWithMask(logo);
        ImageHelper.tintWithMask(clearButton);
        ImageHelper.tintWithMask(icon1);
        ImageHelper.tintWithMask(icon2);
        ImageHelper.tintWithMask(icon3);
        ImageHelper.tintWithMask(emailIcon);

        // The button, promo block and suggestion card stay hidden in the collapsed layout;
        // expandLoginForm makes the button and promo visible, and typing shows the card.
        clearButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        promoLayout.setVisibility(View.GONE);
        suggestionCard.setVisibility(View.GONE);

        // Touches on the background are consumed; the first one only dismisses an open suggestion
        // card. Example: card hidden at t=0 ms, a touch at 600 ms is ignored, and one at 1200 ms
        // hides the keyboard.
        findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
            private long lastClickTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (suggestionCard.getVisibility() == View.VISIBLE) {
                    suggestionCard.setVisibility(View.GONE);
                    lastClickTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastClickTime > 1000) { //连续快速点击忽略
                    KeyboardUtils.hideKeyboard(phoneEditText);
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loggingIn) {
                    phoneEditText.setText("");
                }
            }
        });

        // The cursor stays hidden until expandLoginForm shows it, and collapseLoginForm hides it
        // again.
        phoneEditText.setCursorVisible(false);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refreshes the clear button, the suggestion card and the button's
                // enabled state from the unformatted number.
                clearButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
                String phone = PhoneNumberFormatter.unformatMobile(editable);
                finishLoginWithMessage(phone);
                completeLogin(phone);
            }
        });
        // delay runs on an RxJava background scheduler, so observeOn brings the callback back to
        // the main thread before views are animated. The 500 ms wait gives the keyboard listener
        // time to report first; expansion here happens only if it has not yet reported the
        // keyboard shown.
        RxView.clicks(phoneEditText).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!keyboardVisible) {
                    expandLoginForm();
                }
            }
        });
        // Keyboard visibility is the main driver of the two layout states: shown expands the form,
        // hidden collapses it.
        KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean visible) {
                if (visible) {
                    keyboardVisible = true;
                    expandLoginForm();
                } else {
                    collapseLoginForm();
                }
            }
        });

        promoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.open(LoginActivity.this, "http://community.example/evolution/pages/thread.html?pid=4006&ptype=1");
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loggingIn) {
                    openOfflineRegister();
                }
            }
        });

        suggestionAdapter = new LoginAccountAdapter(this, 1);
        suggestionList.setAdapter(suggestionAdapter);
        // setText fires afterTextChanged, which may show the card again for the new text, so
        // hiding it must come after setText or the card would stay open.
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String phone = suggestionAdapter.getAccount(i);
                phoneEditText.setText(phone);
                suggestionCard.setVisibility(View.GONE);
            }
        });

        // The button starts disabled; completeLogin enables it once the typed number is long
        // enough.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number shows an error toast. Otherwise the number is stored and the
                // button is disabled until onSmsSent or showMessage re-enables it.
                if (loginButton.isEnabled()) {
                    String phoneNumber = PhoneNumberFormatter.unformatMobile(phoneEditText.getText());
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastHelper.showError(LoginActivity.this, "请输入手机号");
                    } else if (!loggingIn) {
                        LoginActivity.this.phoneNumber = phoneNumber;
                        loginButton.setEnabled(false);
                        requestSmsCode(LoginActivity.this.phoneNumber);
                        loggingIn = true;
                    }
                }
            }
        });

        // Without the app reported by WeChatShare, the icon is hidden and gets no click listener.
        boolean isWeChatInstalled = WeChatShare.isWeChatInstalled(this);
        if (!isWeChatInstalled) {
            icon2.setVisibility(View.GONE);
        }
        if (isWeChatInstalled) {
            icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!loggingIn) {
                        authorizeWechat();
                    }
                }
            });
        }
        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loggingIn) {
                    authorizeWeibo();
                }
            }
        });
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loggingIn) {
                    authorizeQq();
                }
            }
        });
        // Opens the email login screen under request code 10033; onActivityResult finishes this
        // screen if that one returns RESULT_OK.
        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loggingIn) {
                    Intent intent = new Intent(LoginActivity.this, LoginEmailActivity.class);
                    startActivityForResult(intent, 10033);
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!loggingIn) {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.anim_down_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10033 || requestCode == 10032) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 10032) {
                phoneEditText.setSelection(phoneEditText.getText().length());
                phoneEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(phoneEditText, 0);
                        }
                    }
                }, 500);
            }
        } else {
            URSOauth.obtain().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up saved accounts matching the typed number and shows or hides the suggestion card.
     * The card is placed just under layout1: with layout1 at window y=400, the card's parent at
     * y=100 and layout1 measuring 120 px tall, topMargin = 400 - 100 + 120 = 420. The left margin
     * and width copy layout1's window x and measured width.
     */
    private void finishLoginWithMessage(String phoneNumber) {
        List accounts = LoginErrorHelper.getMatchingPlainAccounts(phoneNumber);
        if (accounts.isEmpty()) {
            suggestionCard.setVisibility(View.GONE);
        } else {
            suggestionCard.setVisibility(View.VISIBLE);
            suggestionAdapter.setAccounts(accounts, phoneNumber);
            int[] position1 = new int[2];
            int[] position2 = new int[2];
            layout1.getLocationInWindow(position1);
            ((View) suggestionCard.getParent()).getLocationInWindow(position2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suggestionCard.getLayoutParams();
            params.leftMargin = position1[0];
            params.width = layout1.getMeasuredWidth();
            params.topMargin = position1[1] - position2[1] + layout1.getMeasuredHeight();
        }
    }

    /**
     * Enables login only for an unformatted number of at least 11 characters: 11 enables it, 10
     * keeps it disabled; length alone is checked, not content.
     */
    private void completeLogin(String phoneNumber) {
        boolean accountStatus = !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11;
        loginButton.setEnabled(accountStatus);
    }

    /**
     * Each animator starts from explicit values, so calling this while already expanded snaps
     * views back to their start positions before replaying. The logo rises by its top margin plus
     * height, imageView1 and imageView2 slide out sideways, layout1 rises 80 dp, and the lower
     * text blocks fade and drop 63 dp over 300 ms after a 100 ms delay.
     */
    private void expandLoginForm() {
        ObjectAnimator logoAlpha = ObjectAnimator.ofFloat(logo, "alpha", 1.0f, 0.0f);
        int logoHeight = ((LinearLayout.LayoutParams) logo.getLayoutParams()).topMargin + logo.getHeight();
        ObjectAnimator logoMove = ObjectAnimator.ofFloat(logo, "translationY", 0f, -logoHeight);
        logoMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet logoAnimatorSet = new AnimatorSet();
        logoAnimatorSet.playTogether(logoAlpha, logoMove);
        logoAnimatorSet.setDuration(200);
        logoAnimatorSet.start();

        ObjectAnimator image1Move = ObjectAnimator.ofFloat(imageView1, "translationX", 0f, imageView1.getWidth());
        image1Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        image1Move.setDuration(200);
        image1Move.start();

        ObjectAnimator image2Move = ObjectAnimator.ofFloat(imageView2, "translationX", 0f, -imageView2.getWidth());
        image2Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        image2Move.setDuration(200);
        image2Move.setStartDelay(100);
        image2Move.start();

        ObjectAnimator image3Fade = ObjectAnimator.ofFloat(imageView3, "alpha", 1.0f, 0.0f);
        ObjectAnimator image3Move = ObjectAnimator.ofFloat(imageView3, "translationY", 0f, imageView3.getHeight());
        image3Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet image3AnimatorSet = new AnimatorSet();
        image3AnimatorSet.playTogether(image3Fade, image3Move);
        image3AnimatorSet.setDuration(200);
        image3AnimatorSet.start();

        ObjectAnimator registerFade = ObjectAnimator.ofFloat(registerText, "alpha", 1.0f, 0.0f);
        ObjectAnimator registerMove = ObjectAnimator.ofFloat(registerText, "translationY", 0f, registerText.getHeight() + DpUtils.dipToPx(28.0F));
        registerMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet registerAnimatorSet = new AnimatorSet();
        registerAnimatorSet.playTogether(registerFade, registerMove);
        registerAnimatorSet.setDuration(200);
        registerAnimatorSet.start();

        phoneEditText.setCursorVisible(true);

        ObjectAnimator layoutMove = ObjectAnimator.ofFloat(layout1, "translationY", 0f, -DpUtils.dipToPx(80.0F));
        layoutMove.setDuration(200);
        layoutMove.start();

        ObjectAnimator text1Fade = ObjectAnimator.ofFloat(textView1, "alpha", 1.0f, 0.0f);
        ObjectAnimator text1Move = ObjectAnimator.ofFloat(textView1, "translationY", 0f, DpUtils.dipToPx(63.0F));
        text1Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet text1Set = new AnimatorSet();
        text1Set.playTogether(text1Fade, text1Move);
        text1Set.setDuration(300);
        text1Set.setStartDelay(100);
        text1Set.start();

        ObjectAnimator layout3Fade = ObjectAnimator.ofFloat(layout3, "alpha", 1.0f, 0.0f);
        ObjectAnimator layout3Move = ObjectAnimator.ofFloat(layout3, "translationY", 0f, DpUtils.dipToPx(63.0F));
        layout3Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet layout3Set = new AnimatorSet();
        layout3Set.playTogether(layout3Fade, layout3Move);
        layout3Set.setDuration(300);
        layout3Set.setStartDelay(100);
        layout3Set.start();

        // The button must be made visible before its fade-in, since a GONE view is not drawn while
        // animating.
        loginButton.setVisibility(View.VISIBLE);

        ObjectAnimator buttonFade = ObjectAnimator.ofFloat(loginButton, "alpha", 0.0f, 1.0f);
        ObjectAnimator buttonMove = ObjectAnimator.ofFloat(loginButton, "translationY", 0f, -DpUtils.dipToPx(80.0F));
        buttonMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet buttonAnimatorSet = new AnimatorSet();
        buttonAnimatorSet.playTogether(buttonFade, buttonMove);
        buttonAnimatorSet.setDuration(200);
        buttonAnimatorSet.start();

        // Same reason as the button: the promo block is revealed first, then fades in while rising
        // 80 dp in step with layout1.
        promoLayout.setVisibility(View.VISIBLE);

        ObjectAnimator promoFade = ObjectAnimator.ofFloat(promoLayout, "alpha", 0.0f, 1.0f);
        ObjectAnimator promoMove = ObjectAnimator.ofFloat(promoLayout, "translationY", 0f, -DpUtils.dipToPx(80.0F));
        promoMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet promoAnimatorSet = new AnimatorSet();
        promoAnimatorSet.playTogether(promoFade, promoMove);
        promoAnimatorSet.setDuration(200);
        promoAnimatorSet.start();
    }

    /**
     * Runs every animation from expandLoginForm in reverse, from the expanded values back to zero
     * offset and full or zero alpha.
     */
    private void collapseLoginForm() {
        ObjectAnimator logoAlpha = ObjectAnimator.ofFloat(logo, "alpha", 0.0f, 1.0f);
        int logoHeight = ((LinearLayout.LayoutParams) logo.getLayoutParams()).topMargin + logo.getHeight();
        ObjectAnimator logoMove = ObjectAnimator.ofFloat(logo, "translationY", -logoHeight, 0f);
        logoMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet logoAnimatorSet = new AnimatorSet();
        logoAnimatorSet.playTogether(logoAlpha, logoMove);
        logoAnimatorSet.setDuration(200);
        logoAnimatorSet.start();

        ObjectAnimator image1Move = ObjectAnimator.ofFloat(imageView1, "translationX", imageView1.getWidth(), 0f);
        image1Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        image1Move.setDuration(200);
        image1Move.start();

        ObjectAnimator image2Move = ObjectAnimator.ofFloat(imageView2, "translationX", -imageView2.getWidth(), 0f);
        image2Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        image2Move.setDuration(200);
        image2Move.setStartDelay(100);
        image2Move.start();

        ObjectAnimator image3Fade = ObjectAnimator.ofFloat(imageView3, "alpha", 0.0f, 1.0f);
        ObjectAnimator image3Move = ObjectAnimator.ofFloat(imageView3, "translationY", imageView3.getHeight(), 0f);
        image3Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet image3AnimatorSet = new AnimatorSet();
        image3AnimatorSet.playTogether(image3Fade, image3Move);
        image3AnimatorSet.setDuration(200);
        image3AnimatorSet.start();

        ObjectAnimator registerFade = ObjectAnimator.ofFloat(registerText, "alpha", 0.0f, 1.0f);
        ObjectAnimator registerMove = ObjectAnimator.ofFloat(registerText, "translationY", registerText.getHeight() + DpUtils.dipToPx(28.0F), 0f);
        registerMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet registerAnimatorSet = new AnimatorSet();
        registerAnimatorSet.playTogether(registerFade, registerMove);
        registerAnimatorSet.setDuration(200);
        registerAnimatorSet.start();

        phoneEditText.setCursorVisible(false);

        ObjectAnimator layoutMove = ObjectAnimator.ofFloat(layout1, "translationY", -DpUtils.dipToPx(80.0F), 0f);
        layoutMove.setDuration(200);
        layoutMove.start();

        ObjectAnimator text1Fade = ObjectAnimator.ofFloat(textView1, "alpha", 0.0f, 1.0f);
        ObjectAnimator text1Move = ObjectAnimator.ofFloat(textView1, "translationY", DpUtils.dipToPx(63.0F), 0f);
        text1Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet text1Set = new AnimatorSet();
        text1Set.playTogether(text1Fade, text1Move);
        text1Set.setDuration(300);
        text1Set.setStartDelay(100);
        text1Set.start();

        ObjectAnimator layout3Fade = ObjectAnimator.ofFloat(layout3, "alpha", 0.0f, 1.0f);
        ObjectAnimator layout3Move = ObjectAnimator.ofFloat(layout3, "translationY", DpUtils.dipToPx(63.0F), 0f);
        layout3Move.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet layout3Set = new AnimatorSet();
        layout3Set.playTogether(layout3Fade, layout3Move);
        layout3Set.setDuration(300);
        layout3Set.setStartDelay(100);
        layout3Set.start();

        ObjectAnimator buttonFade = ObjectAnimator.ofFloat(loginButton, "alpha", 1.0f, 0.0f);
        ObjectAnimator buttonMove = ObjectAnimator.ofFloat(loginButton, "translationY", -DpUtils.dipToPx(80.0F), 0f);
        buttonMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet buttonAnimatorSet = new AnimatorSet();
        buttonAnimatorSet.playTogether(buttonFade, buttonMove);
        // GONE is applied only when the fade ends, so the button stays visible while fading out; a
        // later expand makes it visible again.
        buttonAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                loginButton.setVisibility(View.GONE);
            }
        });
        buttonAnimatorSet.setDuration(200);
        buttonAnimatorSet.start();

        ObjectAnimator promoFade = ObjectAnimator.ofFloat(promoLayout, "alpha", 1.0f, 0.0f);
        ObjectAnimator promoMove = ObjectAnimator.ofFloat(promoLayout, "translationY", -DpUtils.dipToPx(80.0F), 0f);
        promoMove.setInterpolator(new CubicBezierInterpolator(0.25F, 0.1F, 0.25F, 0.1F));
        AnimatorSet promoAnimatorSet = new AnimatorSet();
        promoAnimatorSet.playTogether(promoFade, promoMove);
        promoAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                promoLayout.setVisibility(View.GONE);
            }
        });
        promoAnimatorSet.setDuration(200);
        promoAnimatorSet.start();

        // The suggestion card is hidden at once, with no animation, whenever the form collapses.
        suggestionCard.setVisibility(View.GONE);
    }

    @Override
    protected void onSmsSent() {
        loggingIn = false;
        loginButton.setEnabled(true);

        Intent intent = new Intent(LoginActivity.this, LoginPhoneActivity.class);
        intent.putExtra("phone", phoneNumber);
        startActivityForResult(intent, 10032);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    protected void showMessage(String message) {
        loggingIn = false;
        loginButton.setEnabled(true);
        ToastHelper.showError(this, message);
    }

    @Override
    protected void loginWithToken(String id, String token, int type) {
        loginWithServer(id, token, type);
    }

    @Override
    protected void handleUrsError(URSAPI urs, String message) {
        ToastHelper.showError(this, message);
    }

    @Override
    protected void onLoginSucceeded() {
        finish();
    }

    @Override
    protected void onLoginFailed() {

    }

    @Override
    protected boolean shouldSaveTokens() {
        return true;
    }
}
