/*
 * Draws a user's badge inside a rounded, recolorable background holding an icon, a text and an
 * image. setLevel or setLevelWithLabel stores the level, user type, size flag and label, then
 * searches the online "user_type" configs for an entry with the same type to get an image URL and
 * day and night background colors. It always finishes by calling updateStyle, which picks a layout
 * from the user type. Six fixed types show a set color with the label when small, or a fixed image
 * when large. Every other type shows "Lv" plus the level on a configured or level-band color.
 * initViews must run first, because updateStyle uses the inflated views and the mutated
 * background.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.OnlineConfig;
import com.netease.gamecenter.data.User;

import java.util.List;

import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.SettingsHelper;

public class LevelView extends LinearLayout {

    /**
     * Day colors for ordinary users, one for each band of ten levels; updateStyle clamps the band
     * index into 0..4, so every level of 40 and above shares the last entry.
     */
    private static final int[] LEVEL_COLORS = {R.color.ColorLevel0, R.color.ColorLevel1,
        R.color.ColorLevel2, R.color.ColorLevel3, R.color.ColorLevel4};
    private int level;
    private int userType;
    private String label;
    private boolean small = false;
    private SimpleDraweeView icon;
    private TextView text;
    private ImageView image;
    private boolean ready = true;
    private GradientDrawable background;
    private String imageUrl;
    /**
     * Configured day background for the current user type; 0 means none was found or parsed, which
     * makes updateStyle fall back to the level colors.
     */
    private int backgroundColor;
    /**
     * Night counterpart of backgroundColor, used in place of it when the app setting is night
     * mode; also 0 when unset.
     */
    private int nightBackgroundColor;

    public LevelView(Context context) {
        super(context);
        initViews(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Same as setLevelWithLabel with no label, so the small badge of the fixed user types shows
     * empty text.
     */
    public void setLevel(int level, int userType, boolean small) {
        setLevelWithLabel(level, userType, small, null);
    }

    public void setLevelWithLabel(int level, int userType, boolean small, String label) {
        this.level = level;
        this.userType = userType;
        this.small = small;
        this.label = label;
        // Clear the results of an earlier call first, so a reused view does not keep another user
        // type's image or colors when no config matches.
        imageUrl = null;
        backgroundColor = 0;
        nightBackgroundColor = 0;
        List<OnlineConfig> onlineConfigList = AppConstants.getInstance()
                .getOnlineConfigs("user_type");
        // A null list leaves all three values cleared; updateStyle then uses the built-in icon and
        // the level colors.
        if (onlineConfigList != null) {
            for (OnlineConfig onlineConfig : onlineConfigList) {
                Integer ut = (Integer) onlineConfig.config
                        .getAdditionalPropertie("user_type");
                // There is no break: if several entries match, the last one sets imageUrl (even to
                // null), while each color is replaced only by an entry whose text parses.
                if (ut != null && userType == ut) {
                    imageUrl = (String) onlineConfig.config
                            .getAdditionalPropertie("img_url");
                    String backgroundColorText = (String) onlineConfig.config
                            .getAdditionalPropertie("background");
                    if (!TextUtils.isEmpty(backgroundColorText)) {
                        // Hex values stored without a leading hash get one, e.g. "FF8800" becomes
                        // "#FF8800" before parsing.
                        if (backgroundColorText.charAt(0) != '#') {
                            backgroundColorText = "#" + backgroundColorText;
                        }
                        // Color.parseColor throws on text it cannot read; the color then stays 0
                        // and is treated as unset.
                        try {
                            backgroundColor = Color.parseColor(backgroundColorText);
                        } catch (Throwable e) {
                            // ignored
                        }
                    }
                    String nightBackgroundColorText = (String) onlineConfig.config
                            .getAdditionalPropertie("night_background");
                    if (!TextUtils.isEmpty(nightBackgroundColorText)) {
                        if (nightBackgroundColorText.charAt(0) != '#') {
                            nightBackgroundColorText = "#" + nightBackgroundColorText;
                        }
                        try {
                            nightBackgroundColor = Color.parseColor(nightBackgroundColorText);
                        } catch (Throwable e) {
                            // ignored
                        }
                    }
                }
            }
        }
        // Restyle only after the lookup, since updateStyle reads imageUrl and both colors.
        updateStyle();
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot true makes the layout's root the first child, so
        // getChildAt(0) here and in updateStyle is the badge container whose size and background
        // change.
        LayoutInflater.from(context).inflate(R.layout.levelview, this, true);
        icon = (SimpleDraweeView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        image = (ImageView)findViewById(R.id.image);
        ImageUtils.tintWithMask(image);
        if (!isInEditMode()) {
            text.setTypeface(AppContext.getInstance().defaultFont);
        }
        // mutate gives this view its own drawable state, so setColor on it does not recolor other
        // views drawn from the same shape resource.
        background = (GradientDrawable) getResources().getDrawable(R.drawable.shape_color_null_radius_10dp).mutate();
        getChildAt(0).setBackgroundDrawable(background);
    }

    /**
     * Every branch sets the visibility of icon, text and image and the background color itself, so
     * nothing from an earlier style carries over to a reused view.
     */
    private void updateStyle() {
        // Small badges wrap their content at 17dp high with 8dp side padding; the large badge is a
        // fixed 20 by 12dp box.
        if (small) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = DensityUtil.dp(17);
            getChildAt(0).setPadding(DensityUtil.dp(8), 0, DensityUtil.dp(8), 0);
            getChildAt(0).setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
            layoutParams.width = DensityUtil.dp(20);
            layoutParams.height = DensityUtil.dp(12);
            getChildAt(0).setLayoutParams(layoutParams);
        }
        // Drop any color filter left on the icon before the branches below give it a new image.
        icon.setColorFilter(null);
        if (userType == User.USER_TYPE_SPECIAL) {
            if (small) {
                icon.setVisibility(GONE);
                background.setColor(getContext().getResources().getColor(R.color.ColorSpecial));
                // Sizes given with COMPLEX_UNIT_PX are raw pixels, so 30 here is not scaled by
                // screen density.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                // label is null when called through setLevel, and the TextView then shows nothing.
                text.setText(label);
            } else {
                icon.setVisibility(GONE);
                text.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                image.setImageResource(R.drawable.lv_dalao_30);
                background.setColor(Color.TRANSPARENT);
            }
        } else if (userType == User.USER_TYPE_ADMIN) {
            background.setColor(getContext().getResources().getColor(R.color.ColorGM));
            text.setVisibility(VISIBLE);
            image.setVisibility(GONE);
            text.setText("GM");
            if (small) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                // Among the fixed types, only the small admin badge shows the icon: a GM glyph
                // tinted with the invert icon color, beside the "GM" text.
                icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_36_gm, R.color.ColorIconInvert));
                icon.setVisibility(VISIBLE);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
                icon.setVisibility(GONE);
            }
        } else if (userType == User.USER_TYPE_VERIFIED) {
            if (small) {
                icon.setVisibility(GONE);
                background.setColor(getContext().getResources().getColor(R.color.ColorVerified));
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                text.setText(label);
            } else {
                icon.setVisibility(GONE);
                text.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                image.setImageResource(R.drawable.lv_v_30);
                background.setColor(Color.TRANSPARENT);
            }
        } else if (userType == User.USER_TYPE_COMMENTTATOR) {
            if (small) {
                icon.setVisibility(GONE);
                background.setColor(getContext().getResources().getColor(R.color.ColorCommenttator));
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                text.setText(label);
            } else {
                icon.setVisibility(GONE);
                text.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                image.setImageResource(R.drawable.lv_critic_30);
                background.setColor(Color.TRANSPARENT);
            }
        } else if (userType == User.USER_TYPE_MEIZI) {
            if (small) {
                icon.setVisibility(GONE);
                background.setColor(getContext().getResources().getColor(R.color.ColorMeizi));
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                text.setText(label);
            } else {
                icon.setVisibility(GONE);
                text.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                image.setImageResource(R.drawable.title_mengmei_36);
                background.setColor(Color.TRANSPARENT);
            }
        } else if (userType == User.USER_TYPE_TESTOR) {
            if (small) {
                icon.setVisibility(GONE);
                background.setColor(getContext().getResources().getColor(R.color.ColorTestor));
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                text.setText(label);
            } else {
                icon.setVisibility(GONE);
                text.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                image.setImageResource(R.drawable.title_vanwardtester_36);
                background.setColor(Color.TRANSPARENT);
            }
        } else {
            // Ordinary users, and any type without a usable configured color, get a color by level
            // band; a configured color that parses to 0 (fully transparent) counts as none.
            if (userType == User.USER_TYPE_DEFAULT || backgroundColor == 0) {
                // Integer division picks the band: level 27 gives 2, and level 53 gives 5, which
                // clamps to 4; Java truncates toward zero, so levels -1 to -9 already give 0, and
                // only -10 or lower needs the lower clamp.
                int index = level / 10;
                if (index > 4) {
                    index = 4;
                }
                if (index < 0) {
                    index = 0;
                }
                background.setColor(getContext().getResources()
                        .getColor(LEVEL_COLORS[index]));
            } else {
                // Night mode takes nightBackgroundColor as it is, so when night_background was
                // absent or unreadable, its value of 0 leaves the background transparent.
                int color = backgroundColor;
                // night mode uses the night background color
                if (SettingsHelper.getMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    color = nightBackgroundColor;
                }
                background.setColor(color);
            }
            // Spannable text lets each part get its own size: index 0 is 'L', index 1 is 'v', and
            // index 2 onward is the number, e.g. in "Lv27" the third span covers "27".
            SpannableString spannableString = new SpannableString(
                    "Lv" + level);
            if (small) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon
                        .getLayoutParams();
                layoutParams.height = DensityUtil.dp(12);
                layoutParams.width = DensityUtil.dp(12);
                icon.setLayoutParams(layoutParams);
                icon.setVisibility(VISIBLE);
                // Without a configured image URL the built-in level icon is shown, tinted;
                // otherwise Fresco loads the configured image into the drawee.
                if (TextUtils.isEmpty(imageUrl)) {
                    ImageUtils.tintWithMask(icon);
                    int iconId = R.drawable.icon_36_lv;
                    icon.setImageDrawable(DrawableUtils.getTintedDrawableById(iconId, R.color.ColorIconInvert));
                } else {
                    FrescoImageLoader.loadImage(icon, imageUrl);
                }
                // The false argument makes each size a pixel value, taken straight from
                // DensityUtil.sp; small badges use 9, 8 and 10 and large ones 7, 6 and 7 for 'L',
                // 'v' and the digits.
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(9), false),
                        0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(8), false),
                        1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(10), false),
                        2, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                icon.setVisibility(GONE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(7), false),
                        0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(6), false),
                        1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp(7), false),
                        2, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Every ordinary badge shows text and hides the image; the icon was already shown or
            // hidden by size above.
            text.setText(spannableString);
            text.setVisibility(VISIBLE);
            image.setVisibility(GONE);
        }
    }
}
