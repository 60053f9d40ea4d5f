/*
 * Gives the button a themed background when a custom theme is active: the normal state uses the
 * theme colour, and the pressed and disabled states use the same colour with a lower alpha.
 */
package com.netease.mpay.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.ThemeManager;

public class ThemedButton extends Button {

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ThemeManager.hasCustomTheme()) {
            int colorMask = 0x99;
            int color = ThemeManager.getTheme().mButtonColor;
            // 按下及禁用状态: alpha 按 0x99/256 缩小, RGB 不变
            int pressColor = ((color >>> 24) * colorMask >> 8) << 24 | (color << 8 >>> 8);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
            drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(pressColor));
            // The empty state set matches every state, so it has to be added last or it would hide
            // the pressed and disabled entries.
            drawable.addState(new int[]{}, new ColorDrawable(ThemeManager.getTheme().mButtonColor));
            this.setBackgroundDrawable(drawable);
        }
    }
}
