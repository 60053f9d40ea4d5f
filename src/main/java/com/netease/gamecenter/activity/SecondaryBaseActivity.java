/*
 * Base for secondary screens that share a toolbar layout. A subclass calls one of the two
 * initAppBar overloads after setContentView. Each overload finds the bar by id, caches its child
 * views in the fields and applies only the arguments given: a null drawable or string, or a -1
 * resource id, leaves that view as the layout defines it. The fields stay null until initAppBar
 * finds the bar, so subclasses that use them directly, as OtherUserActivity does, depend on that
 * call. onCreate, dispatchTouchEvent and onBackPressed only delegate to the superclass.
 */
package com.netease.gamecenter.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

public abstract class SecondaryBaseActivity extends BaseActivity {
    /**
     * These toolbar views are assigned only by initAppBar.
     */
    public ViewGroup appBar;
    public ImageView appBarIcon;
    public TextView appBarTitle;

    protected View appBarBtn1;
    public View appBarBtn2;
    public View appBarBtn3;

    protected ImageView appBarImg1;
    public ImageView appBarImg2;
    public ImageView appBarImg3;
    public TextView appBarTextBtn;
    public View appBarLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This overload takes Drawable arguments, and null means "not given".
     */
    public void initAppBar(int appBarId, Drawable icon, String title,
                           Drawable img1, Drawable img2, Drawable img3, String textBtn) {
        appBar = (ViewGroup) findViewById(appBarId);
        // If the bar id is not found, nothing is looked up or applied and the fields keep their
        // earlier values.
        if (appBar != null) {
            appBarIcon = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_icon);
            appBarTitle = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_title);
            appBarBtn1 = appBar.findViewById(R.id.secondary_activity_appbar_btn1);
            appBarBtn2 = appBar.findViewById(R.id.secondary_activity_appbar_btn2);
            appBarBtn3 = appBar.findViewById(R.id.secondary_activity_appbar_btn3);
            appBarImg1 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img1);
            appBarImg2 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img2);
            appBarImg3 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img3);
            appBarTextBtn = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_textbtn);
            appBarLine = appBar.findViewById(R.id.secondary_activity_appbar_line);
            // Each image argument only makes its button VISIBLE. Passing null never hides a button
            // that the layout shows.
            if (icon != null) {
                appBarIcon.setImageDrawable(icon);
            }
            if (title != null) {
                appBarTitle.setText(title);
            }
            if (img1 != null) {
                appBarBtn1.setVisibility(View.VISIBLE);
                appBarImg1.setImageDrawable(img1);
            }
            if (img2 != null) {
                appBarBtn2.setVisibility(View.VISIBLE);
                appBarImg2.setImageDrawable(img2);
            }
            if (img3 != null) {
                appBarBtn3.setVisibility(View.VISIBLE);
                appBarImg3.setImageDrawable(img3);
            }
            // A non-null textBtn shows the text button with that label, including an empty string.
            // OtherUserActivity passes null and controls the button itself.
            if (textBtn != null) {
                appBarTextBtn.setVisibility(View.VISIBLE);
                appBarTextBtn.setText(textBtn);
            }
        }
    }

    /**
     * This overload takes resource ids, and -1 means "not given". Any other value, including 0, is
     * passed to setImageResource.
     */
    public void initAppBar(int appBarId, int icon, String title,
                           int img1, int img2, int img3, String textBtn) {
        appBar = (ViewGroup) findViewById(appBarId);
        if (appBar != null) {
            appBarIcon = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_icon);
            appBarTitle = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_title);
            appBarBtn1 = appBar.findViewById(R.id.secondary_activity_appbar_btn1);
            appBarBtn2 = appBar.findViewById(R.id.secondary_activity_appbar_btn2);
            appBarBtn3 = appBar.findViewById(R.id.secondary_activity_appbar_btn3);
            appBarImg1 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img1);
            appBarImg2 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img2);
            appBarImg3 = (ImageView) appBar.findViewById(R.id.secondary_activity_appbar_img3);
            appBarTextBtn = (TextView) appBar.findViewById(R.id.secondary_activity_appbar_textbtn);
            appBarLine = appBar.findViewById(R.id.secondary_activity_appbar_line);
            // The icon is set only for an id other than -1. The title, like in the Drawable
            // overload, is applied whenever it is non-null.
            if (icon != -1) {
                appBarIcon.setImageResource(icon);
            }
            if (title != null) {
                appBarTitle.setText(title);
            }
            if (img1 != -1) {
                appBarBtn1.setVisibility(View.VISIBLE);
                appBarImg1.setImageResource(img1);
            }
            if (img2 != -1) {
                appBarBtn2.setVisibility(View.VISIBLE);
                appBarImg2.setImageResource(img2);
            }
            if (img3 != -1) {
                appBarBtn3.setVisibility(View.VISIBLE);
                appBarImg3.setImageResource(img3);
            }
            // As in the Drawable overload, a non-null label makes the text button VISIBLE.
            if (textBtn != null) {
                appBarTextBtn.setVisibility(View.VISIBLE);
                appBarTextBtn.setText(textBtn);
            }
        }
    }
}
