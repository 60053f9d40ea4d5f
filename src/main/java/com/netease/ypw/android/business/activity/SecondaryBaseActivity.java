/*
 * Base activity for screens with a secondary app bar. A subclass calls an `initAppBar` overload
 * after its layout is set; it finds the bar container by id, looks up the icon, title, three image
 * buttons, text button and divider by fixed ids inside it, and fills whatever was supplied. One
 * overload takes drawable resource ids with -1 meaning "skip", the other takes `Drawable`s with
 * null meaning "skip". The view fields are protected so subclasses can attach listeners or adjust
 * them afterwards.
 */
package com.netease.ypw.android.business.activity;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

public abstract class SecondaryBaseActivity extends BaseActivity {

    /**
     * All view fields are assigned only by `initAppBar` and stay null before it runs or when the
     * container id is not found.
     */
    protected ViewGroup appBar;

    protected ImageView appBarIcon;
    protected TextView appBarTitle;
    protected View appBarButton1;
    protected View appBarButton2;
    protected View appBarButton3;
    protected ImageView appBarImage1;
    protected ImageView appBarImage2;
    protected ImageView appBarImage3;
    protected TextView appBarTextButton;
    protected View appBarLine;

    /**
     * Example: `initAppBar(id, backIcon, "Title", shareIcon, -1, -1, null)` sets the icon and
     * title, shows only button 1, and leaves buttons 2 and 3 and the text button in their layout
     * visibility.
     */
    public void initAppBar(int appBarViewId, @DrawableRes int icon, String title, @DrawableRes int button1, @DrawableRes int button2, @DrawableRes int button3, String textButton) {
        appBar = (ViewGroup) findViewById(appBarViewId);
        // Leaves every view field untouched, so null on a first call.
        if (appBar == null) return;

        appBarIcon = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_icon);
        appBarTitle = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_title);
        appBarButton1 = appBar.findViewById(R.id.secondary_activity_appbar_btn1);
        appBarButton2 = appBar.findViewById(R.id.secondary_activity_appbar_btn2);
        appBarButton3 = appBar.findViewById(R.id.secondary_activity_appbar_btn3);
        appBarImage1 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img1);
        appBarImage2 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img2);
        appBarImage3 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img3);
        appBarTextButton = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_textbtn);
        appBarLine = appBar.findViewById(R.id.secondary_activity_appbar_line);

        if (icon != -1) appBarIcon.setImageResource(icon);
        if (title != null) appBarTitle.setText(title);
        // Buttons are only ever made visible here, never hidden. Calling again with -1 keeps a
        // button shown by an earlier call.
        if (button1 != -1) {
            appBarButton1.setVisibility(View.VISIBLE);
            appBarImage1.setImageResource(button1);
        }
        if (button2 != -1) {
            appBarButton2.setVisibility(View.VISIBLE);
            appBarImage2.setImageResource(button2);
        }
        if (button3 != -1) {
            appBarButton3.setVisibility(View.VISIBLE);
            appBarImage3.setImageResource(button3);
        }
        if (textButton != null) {
            appBarTextButton.setVisibility(View.VISIBLE);
            appBarTextButton.setText(textButton);
        }
    }

    /**
     * Same lookup and fill as the resource-id overload, but null marks a part to skip.
     */
    public void initAppBar(int appBarViewId, Drawable icon, String title, Drawable button1, Drawable button2, Drawable button3, String textButton) {
        appBar = (ViewGroup) findViewById(appBarViewId);
        if (appBar == null) return;

        appBarIcon = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_icon);
        appBarTitle = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_title);
        appBarButton1 = appBar.findViewById(R.id.secondary_activity_appbar_btn1);
        appBarButton2 = appBar.findViewById(R.id.secondary_activity_appbar_btn2);
        appBarButton3 = appBar.findViewById(R.id.secondary_activity_appbar_btn3);
        appBarImage1 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img1);
        appBarImage2 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img2);
        appBarImage3 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img3);
        appBarTextButton = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_textbtn);
        appBarLine = appBar.findViewById(R.id.secondary_activity_appbar_line);

        if (icon != null) appBarIcon.setImageDrawable(icon);
        if (title != null) appBarTitle.setText(title);
        if (button1 != null) {
            appBarButton1.setVisibility(View.VISIBLE);
            appBarImage1.setImageDrawable(button1);
        }
        if (button2 != null) {
            appBarButton2.setVisibility(View.VISIBLE);
            appBarImage2.setImageDrawable(button2);
        }
        if (button3 != null) {
            appBarButton3.setVisibility(View.VISIBLE);
            appBarImage3.setImageDrawable(button3);
        }
        if (textButton != null) {
            appBarTextButton.setVisibility(View.VISIBLE);
            appBarTextButton.setText(textButton);
        }
    }


}
