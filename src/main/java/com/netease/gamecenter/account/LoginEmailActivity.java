/*
 * Drives the email-and-password sign-in screen. It binds the views, keeps the login button enabled
 * only while both fields hold text, and offers matching accounts in a card under the email field.
 * It starts the login through the base class. The isLoggingIn flag ties the flow together: it is
 * set when the button's enter animation begins, and while set it blocks back navigation and the
 * clear button. It is cleared only in the finish-animation callbacks of handleUrsError and
 * onLoginFailed. On success the activity returns RESULT_OK and closes once the loading animation
 * is done.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.LoginView;
import com.netease.loginapi.expose.URSAPI;

import java.util.List;

import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LoginAccountAdapter;
import unnamed.LoginErrorHelper;
import unnamed.Navigator;
import unnamed.NotificationPopup;

public class LoginEmailActivity extends BaseLoginActivity {

  @Override
  public String getScreenName() {
    return "login_email";
  }

  /**
   * Reference view whose window position and measured size place the suggestion card in
   * completeLogin.
   */
  private View anchorView;
  private EditText emailEdit;
  private EditText passwordEdit;
  private ImageView clearButton;
  private ImageView toggleButton;
  private LoginView loginButton;

  private CardView suggestionCard;
  private ListView suggestionList;
  private LoginAccountAdapter suggestionAdapter;

  private View helpContainer;
  private TextView forgotHint;
  private TextView forgotPasswordText;

  /**
   * Set once the login request starts and cleared only after a failure animation ends, so back
   * navigation and clearing stay blocked while a request is in flight.
   */
  private boolean isLoggingIn = false;
  /**
   * Becomes true on the first non-empty email text and is never reset; from then on the help row
   * calls openWebUrl instead of opening the fixed help page.
   */
  private boolean hasTypedInput = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_email);
    anchorView = findViewById(R.id.layout1);
    emailEdit = (EditText) findViewById(R.id.editText1);
    passwordEdit = (EditText) findViewById(R.id.editText2);
    clearButton = (ImageView) findViewById(R.id.delete);
    toggleButton = (ImageView) findViewById(R.id.toggle);
    loginButton = (LoginView) findViewById(R.id.btn);
    suggestionCard = (CardView) findViewById(R.id.card_view);
    suggestionList = (ListView) findViewById(R.id.list);
    helpContainer = findViewById(R.id.layout3);
    forgotHint = (TextView) findViewById(R.id.textView1);
    forgotPasswordText = (TextView) findViewById(R.id.textView2);
    ImageUtils.tintWithMask(clearButton);
    ImageUtils.tintWithMask(toggleButton);
    // Hidden until their fields hold text; the text watchers below switch them on and off.
    clearButton.setVisibility(View.GONE);
    toggleButton.setVisibility(View.GONE);
    suggestionCard.setVisibility(View.GONE);
    suggestionAdapter = new LoginAccountAdapter(this, 2);
    suggestionList.setAdapter(suggestionAdapter);
    suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a suggestion fills the email field and puts the cursor at its end; setText also
        // fires the email watcher, which runs completeLogin again on the full account.
        String account = suggestionAdapter.getAccount(position);
        emailEdit.setText(account);
        emailEdit.setSelection(account.length());
        suggestionCard.setVisibility(View.GONE);
      }
    });
    // Consumes every touch on the root layout by returning true. A touch while the suggestion card
    // shows only hides the card; otherwise the keyboard is hidden only if more than 1000 ms have
    // passed since the last handled touch. Example: a down event at t=0 hides the card, and the up
    // event at t=150 ms finds 150 ≤ 1000 and leaves the keyboard open.
    findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
      private long lastClickTime = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (suggestionCard.getVisibility() == View.VISIBLE) {
          suggestionCard.setVisibility(View.GONE);
          lastClickTime = System.currentTimeMillis();
        } else {
          if (System.currentTimeMillis() - lastClickTime > 1000) {
            KeyboardUtils.hideKeyboard(passwordEdit);
            lastClickTime = System.currentTimeMillis();
          }
        }
        return true;
      }
    });
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ignored while a login is running.
        if (!isLoggingIn) {
          emailEdit.setText("");
        }
      }
    });
    toggleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the exact hidden-password input type counts as hidden; any other type is treated as
        // visible and switched to hidden. After each type change the cursor is put back at the end
        // of the text.
        if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
          passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
              | InputType.TYPE_CLASS_TEXT);
          toggleButton.setImageResource(R.drawable.icon_36_unignore);
          if (passwordEdit.length() > 0) {
            passwordEdit.setSelection(passwordEdit.length());
          }
        } else {
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
              | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          toggleButton.setImageResource(R.drawable.icon_36_ignore);
          if (passwordEdit.length() > 0) {
            passwordEdit.setSelection(passwordEdit.length());
          }
        }
      }
    });
    // Focus and the keyboard are requested 100 ms after this is posted, so the request runs after
    // onCreate has returned.
    emailEdit.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
          emailEdit.requestFocus();
          inputManager.showSoftInput(emailEdit, 0);
        }
      }
    }, 100);
    emailEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        // Each edit refreshes the suggestion card and the button state, and on the first non-empty
        // text also updates the help row.
        completeLogin(s.toString());
        updateLoginButton();
        finishLoginWithMessage(s.toString());
      }
    });
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        toggleButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        updateLoginButton();
      }
    });
    // Starts disabled because both fields start empty; updateLoginButton enables it later.
    loginButton.setEnabled(false);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String email = emailEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        // Repeats the empty check from updateLoginButton before any request is started.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
          NotificationPopup.showError(LoginEmailActivity.this, "请输入邮箱账号和密码");
        } else {
          // The request starts only when the enter animation reports its beginning. The fields are
          // then disabled so the submitted credentials cannot change until a failure callback
          // re-enables them.
          loginButton.playEnterAnimation(new LoginView.LoginBeginListener() {
            @Override
            public void onBegin() {
              loginWithUrs(email, password);
              isLoggingIn = true;
              emailEdit.setEnabled(false);
              passwordEdit.setEnabled(false);
            }
          });
        }
      }
    });
    helpContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hasTypedInput) {
          openWebUrl();
        } else {
          Navigator.open(LoginEmailActivity.this, "http://help.example/evolution/pages/thread.html?pid=4006&ptype=1");
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    // While a login runs, back presses are dropped entirely; otherwise the exit uses the
    // right-slide animation pair.
    if (!isLoggingIn) {
      super.onBackPressed();
      overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }
  }

  /**
   * Left empty; this screen never requests an SMS code.
   */
  @Override
  protected void onSmsSent() {
  }

  @Override
  protected void showMessage(String message) {
  }

  @Override
  protected void loginWithToken(String phone, String token, int type) {
    // Passes the same arguments straight to loginWithServer.
    loginWithServer(phone, token, type);
  }

  @Override
  protected void handleUrsError(URSAPI error, final String message) {
    // The error popup appears as the finish animation starts, and the inputs are unlocked only
    // when it ends. After the exact wrong-password message, the password is switched to plain text
    // with the matching icon, the same state the toggle button sets.
    loginButton.playFinishAnimation(new LoginView.LoginFinishListener() {
      @Override
      public void onStart() {
        NotificationPopup.showError(LoginEmailActivity.this, message);
      }

      @Override
      public void onFinish() {
        isLoggingIn = false;
        emailEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        if (message.equals("密码不正确")) {
          passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
              | InputType.TYPE_CLASS_TEXT);
          toggleButton.setImageResource(R.drawable.icon_36_unignore);
          if (passwordEdit.length() > 0) {
            passwordEdit.setSelection(passwordEdit.length());
          }
        }
      }
    });
  }

  @Override
  protected void onLoginSucceeded() {
    // isLoggingIn is left true here, so back and clear stay blocked until the activity finishes.
    loginButton.startLoadingAnimation(new LoginView.LoginDoneListener() {
      @Override
      public void onDone() {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
  }

  @Override
  protected void onLoginFailed() {
    loginButton.playFinishAnimation(new LoginView.LoginFinishListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
        isLoggingIn = false;
        emailEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
      }
    });
  }

  @Override
  protected boolean shouldSaveTokens() {
    return true;
  }

  private void finishLoginWithMessage(String account) {
    // Acts once: only the first non-empty account text hides the hint and retitles the help text.
    if (!hasTypedInput && account.length() != 0) {
      hasTypedInput = true;
      forgotHint.setVisibility(View.GONE);
      forgotPasswordText.setText("忘记密码？");
    }
  }

  private void completeLogin(String account) {
    // An empty match list hides the card. Otherwise the card is filled and placed just below
    // anchorView, matching its left edge and width. topMargin converts window coordinates into the
    // parent's: with the anchor top at y=300, the parent top at y=100 and an anchor height of 48,
    // the card starts at 300-100+48=248 px inside the parent. The left margin uses the raw window
    // x.
    List<String> accounts = LoginErrorHelper.getMatchingEmailAccounts(account);
    if (accounts.size() <= 0) {
      suggestionCard.setVisibility(View.GONE);
    } else {
      suggestionCard.setVisibility(View.VISIBLE);
      suggestionAdapter.setAccounts(accounts, account);
      int[] anchorPos = new int[2], parentPos = new int[2];
      View parent = (View) suggestionCard.getParent();
      anchorView.getLocationInWindow(anchorPos);
      parent.getLocationInWindow(parentPos);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) suggestionCard.getLayoutParams();
      lp.leftMargin = anchorPos[0];
      lp.width = anchorView.getMeasuredWidth();
      lp.topMargin = anchorPos[1] - parentPos[1] + anchorView.getMeasuredHeight();
    }
  }

  private void updateLoginButton() {
    // Called from both text watchers; the button is enabled only when neither field is empty.
    String email = emailEdit.getText().toString();
    String password = passwordEdit.getText().toString();
    if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
      loginButton.setEnabled(false);
    } else {
      loginButton.setEnabled(true);
    }
  }
}
