/*
 * Hosts one account page per activity instance: onCreate picks a PageController from the launch
 * intent's action and then forwards each lifecycle, back-press, result and fragment callback to
 * it. getLaunchIntent builds that intent, with the page name as the action. Both setContentView
 * overloads wrap the page's content in a shared action-bar layout. inflateActionBar then fills the
 * bar from the page's title and menu flag and, when one is set, the ThemeManager theme. An action
 * that matches no page finishes the activity straight away.
 */
package com.netease.mpay.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.BackClickListener;
import unnamed.KeptLoginPage;
import unnamed.LoginPage;
import unnamed.MobileLoginPage;
import unnamed.PageController;
import unnamed.ThemeManager;
import unnamed.UrsLoginPage;
import unnamed.UrsRegisterPage;
import unnamed.WebLinksPage;
import unnamed.WeiboLoginPage;
import unnamed.WeiboSsoLoginPage;

public class MpayApiActivity extends FragmentActivity {
    /**
     * The hosted page; assigned once in onCreate and left null when the intent action matches no
     * page.
     */
    PageController delegate;

    public static final Intent getLaunchIntent(Context context, String page, Bundle bundle) {
        return MpayApiActivity.getLaunchIntent(context, page, bundle, MpayApiActivity.class);
    }
    
    /**
     * The action set here is what onCreate matches to choose the page, so it must be one of the
     * names listed there. cls lets another activity class be launched, and null falls back to this
     * class. Extras are copied only when bundle is non-null.
     */
    public static final Intent getLaunchIntent(Context context,
                                               String page,
                                               Bundle bundle,
                                               Class cls) {
        if (cls == null) {
            cls = MpayApiActivity.class;
        }
        Intent intent = new Intent(context, cls);
        
        intent.setAction(page);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;        
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after super, so the page acts once the framework has restored the view hierarchy's
        // saved state.
        delegate.onRestoreInstanceState(savedInstanceState);
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    
    @Override
    protected void onDestroy() {
        // The null check covers the path where onCreate finished early because the action named no
        // page.
        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if( intent != null ) {
            // the intent action selects which page this activity hosts
            String name = intent.getAction() == null ? "" : intent.getAction();
            // Each recognised action maps to exactly one page class; any other action, or a
            // missing one, leaves delegate null.
            if (name.equals("login_new")) {
                delegate = new LoginPage(this);
            } else if (name.equals("login_kept")) {
                delegate = new KeptLoginPage(this);
            } else if (name.equals("urs_login")) {
                delegate = new UrsLoginPage(this);
            } else if (name.equals("urs_register")) {
                delegate = new UrsRegisterPage(this);
            } else if (name.equals("web_links")) {
                delegate = new WebLinksPage(this);
            } else if (name.equals("weibo_sso_login")) {
                delegate = new WeiboSsoLoginPage(this);
            } else if (name.equals("mobile_login")) {
                delegate = new MobileLoginPage(this);
            } else if (name.equals("weibo_login")) {
                delegate = new WeiboLoginPage(this);
            }
            if (delegate == null) {
                // No page by that name: nothing to host, so the caller gets RESULT_CANCELED.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            // The page gets onPreCreate before the framework's creation step and onCreate after
            // it, so work that must precede super.onCreate belongs in onPreCreate.
            delegate.onPreCreate(savedInstanceState);
            super.onCreate(savedInstanceState);
            delegate.onCreate(savedInstanceState);
        }
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A non-null view from the page replaces default inflation for that tag; with no page (an
        // unknown action) the window's own views inflate as usual while the activity closes.
        View result = delegate == null ? null : delegate.onCreateView(name, context, attrs);
        // A null view from the page means the page does not handle this tag, so default inflation
        // takes over.
        if (result == null) {
            return super.onCreateView(name, context, attrs);
        }
        return result;
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
        delegate.onNewIntent();
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    
    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        delegate.onPostResume();
    }

    
    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The page gets the first chance to consume the back press; only when it returns false
        // does the activity's default back handling run.
        boolean handled = delegate.onBackPressed();
        if (!handled)
            super.onBackPressed();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout never becomes the root: the action-bar frame is set first, and the
        // page layout is inflated into its content container. For example, a page calling
        // setContentView(R.layout.x) ends up with x nested under the bar.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
        // Must come after inflation, because inflateActionBar looks up the bar's views by id and
        // they exist only once the frame is set.
        inflateActionBar(delegate);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
        inflateActionBar(delegate);
    }

    public void onFragmentCallback(int page, Bundle message) {
        delegate.onFragmentCallback(page, message);
    }

    /**
     * Works only through delegate.activity, so it suits any activity whose window already holds
     * the action-bar layout ids. The back button is wired to BackClickListener for the page, and
     * the menu is shown only when the page reports one.
     */
    public static void inflateActionBar(PageController delegate) {
        Activity activity = delegate.activity;
        TextView title = (TextView) activity.findViewById(R.id.netease_mpay__action_title);
        title.setText(delegate.title);
        
        activity.findViewById(R.id.netease_mpay__action_bar_back_bt).setOnClickListener(new BackClickListener(delegate));

        View menu = activity.findViewById(R.id.netease_mpay__action_menu);
        menu.setVisibility(delegate.hasMenu() ? View.VISIBLE : View.GONE);

        // Without a custom theme, the sizes and colours from the layout stay as they are.
        if (ThemeManager.hasCustomTheme()) {
            View actionBar = activity.findViewById(R.id.netease_mpay__actionbar);
            LayoutParams layoutParams = actionBar.getLayoutParams();
            float density = activity.getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding: a height of 48 at density 2.0 gives 96.5, which
            // truncates to 96 px.
            layoutParams.height = (int) (density * ThemeManager.getTheme().mActionBarHeight + 0.5f);
            actionBar.setLayoutParams(layoutParams);
            actionBar.setBackgroundColor(ThemeManager.getTheme().mActionBarColor);
            title.setTextColor(ThemeManager.getTheme().mActionBarTextColor);
            View backBox = activity.findViewById(R.id.netease_mpay__action_bar_back_bt);
            LayoutParams backBoxLayoutParams = backBox.getLayoutParams();
            // Sizes the back button as a square whose side matches the bar height in pixels.
            backBoxLayoutParams.height = layoutParams.height;
            backBoxLayoutParams.width = layoutParams.height;
            backBox.setLayoutParams(backBoxLayoutParams);
            int icon = ThemeManager.getTheme().mActionBarBackIcon;
            ImageView backIcon = ((ImageView) activity.findViewById(R.id.netease_mpay__action_bar_back_icon));
            // A non-positive icon id means no theme icon. The bundled back bitmap is then tinted
            // with the title colour; SRC_IN keeps the bitmap's shape and replaces its colour.
            if (icon <= 0) {
                Drawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), R.drawable.netease_mpay__menu_back));
                drawable.setColorFilter(ThemeManager.getTheme().mActionBarTextColor, PorterDuff.Mode.SRC_IN);
                backIcon.setImageDrawable(drawable);
            } else
                backIcon.setImageResource(icon);
            LayoutParams backIconLayoutParams = backIcon.getLayoutParams();
            int backIconSize = ThemeManager.getTheme().mActionBarBackIconSize;
            // WRAP_CONTENT is kept as is, and MATCH_PARENT (-1) becomes the bar height. Positive
            // values are dp: 22 at density 3.0 gives 66.5, so 66 px. Zero and other negatives pass
            // through unchanged.
            switch (backIconSize) {
            case LayoutParams.WRAP_CONTENT:
                break;
            case LayoutParams.MATCH_PARENT:
                // fills the action bar height
                backIconSize = layoutParams.height;
                break;
            default:
                if (backIconSize > 0)
                    backIconSize = (int) (backIconSize * density + 0.5f);
                break;
            }
            backIconLayoutParams.height = backIconSize;
            backIconLayoutParams.width = backIconSize;
            backIcon.setLayoutParams(backIconLayoutParams);
        }
    }
}
