/*
 * A single-line pill label showing a user's level or identity. For the common identity it shows
 * either an outlined "Lv<n>" pill in a level colour, or plain intro text when default text is
 * supplied. For other identities it shows the label at once. An async ThemeConfig lookup then sets
 * a day or night fill colour and substitutes the config description if the label is empty. Text
 * size, height and padding are fixed at construction from `sizeType`, and the corner radius is
 * half that height.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;

import java.util.Locale;

import rx.functions.Action1;

import unnamed.ActivityErrorHandler;
import unnamed.DensityUtil;
import unnamed.ScreenUtils;
import unnamed.SettingsHelper;
import unnamed.ThemeConfig;
import unnamed.UserCardViewHolder;
import unnamed.UserTypeRepository;
import unnamed.VideoManager;
import unnamed.VideoStyleables;

public final class UserIdentityView extends AppCompatTextView {
    /**
     * Indexed by level / 10, clamped to 0..4.
     */
    private static final int[] levelColors = {
            R.color.ColorLevel0,
            R.color.ColorLevel1,
            R.color.ColorLevel2,
            R.color.ColorLevel3,
            R.color.ColorLevel4
    };

    /**
     * Type 2 selects the larger size and height. Every other value uses the type 1 sizes.
     */
    private int sizeType = 0;
    private int height;

    private GradientDrawable borderDrawable;
    private GradientDrawable fillDrawable;
    private String label;
    private String defaultText;
    private int level;
    private int identityType;

    public UserIdentityView(Context context) {
        this(context, null);
    }

    public UserIdentityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserIdentityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleables.Attrs.UserIdentityView);
        // Defaults to 1 when the attribute is absent.
        sizeType = ta.getInt(R.styleable.UserIdentityView_sizeType, 1);
        ta.recycle();

        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeForType());
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        height = getHeightForType();
        // This is only a minimum, so taller content can still grow the view.
        setMinimumHeight(height);
        // For example, 14dp at density 3 is 42px, giving a horizontal padding of 19 (42 / 2.2 =
        // 19.09, truncated).
        int offset = (int) (height / 2.2f);
        setPadding(offset, (sizeType != 2 ? 1 : 2), offset, 0);

        borderDrawable = new GradientDrawable();
        fillDrawable = new GradientDrawable();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The integer division happens before conversion, so a 43px height gives 21.0. The radius
        // follows the configured height, not the actual h.
        float r = height / 2;
        float[] radii = {r, r, r, r, r, r, r, r};
        borderDrawable.setCornerRadii(radii);
        fillDrawable.setCornerRadii(radii);
    }

    public void setValue(int level, int identityType) {
        this.level = level;
        this.identityType = identityType;
        // Each overload resets the optional fields so values from an earlier call do not leak into
        // `refresh`.
        this.label = null;
        this.defaultText = null;
        refresh();
    }

    public void setValue(int level, int identityType, String label) {
        this.level = level;
        this.identityType = identityType;
        this.label = label;
        this.defaultText = null;
        refresh();
    }

    public void setValue(int level, int identityType, String label, String defaultText) {
        this.level = level;
        this.identityType = identityType;
        this.label = label;
        // Only this overload substitutes `UserCardViewHolder.defaultIntro` when the given text is
        // empty.
        this.defaultText = TextUtils.isEmpty(defaultText) ? UserCardViewHolder.defaultIntro : defaultText;
        refresh();
    }

    private void refresh() {
        if (identityType == User.IDENTITY_TYPE_COMMON) {
            // With no default text, shows the level pill: a 1dp outline and text, both in the
            // level colour.
            if (TextUtils.isEmpty(defaultText)) {
                borderDrawable.setStroke(ScreenUtils.dipToPx(1f), getLevelColor());
                setBackground(borderDrawable);
                setTextColor(getLevelColor());
                // For example, level 23 gives "Lv23".
                setText(String.format(Locale.CHINA, "Lv%d", level));
            } else {
                setBackground(null);
                setTextColor(getContext().getResources().getColor(R.color.ColorWeak));
                setText(defaultText);
            }
        } else {
            // The label (possibly empty) is shown straight away; the background arrives when the
            // lookup completes.
            setTextColor(getLightColor());
            setText(label);
            // The subscription is not stored. Stale results are dropped by comparing the type
            // requested here with the current `identityType` when the callback fires.
            final int requestedType = identityType;
            UserTypeRepository.getUserType(identityType)
                    .subscribe(new Action1<ThemeConfig>() {
                        @Override
                        public void call(ThemeConfig config) {
                            if (requestedType == identityType) {
                                applyIdentity(config);
                            }
                        }

                        public void applyIdentity(ThemeConfig config) {
                            UserIdentityView.this.applyIdentity(config);
                        }
                    }, new ActivityErrorHandler(VideoManager.scanForActivity(getContext())));
        }
    }

    private float getTextSizeForType() {
        switch (sizeType) {
            case 1:
                return getContext().getResources().getDimension(R.dimen.SizeA);
            case 2:
                return getContext().getResources().getDimension(R.dimen.SizeB);
            default:
                return getContext().getResources().getDimension(R.dimen.SizeA);
        }
    }

    private int getHeightForType() {
        switch (sizeType) {
            case 1:
                return DensityUtil.dpToPx(14);
            case 2:
                return DensityUtil.dpToPx(18);
            default:
                return DensityUtil.dpToPx(14);
        }
    }

    private int getLevelColor() {
        // For example, level 37 gives index 3, and level 58 gives 5, clamped to 4. Java division
        // truncates toward zero, so -5 gives 0 and -15 gives -1, which is clamped to 0.
        int index = level / 10;
        if (index > 4) {
            index = 4;
        }
        if (index < 0) {
            index = 0;
        }
        return getContext().getResources().getColor(levelColors[index]);
    }

    private int getLightColor() {
        return getContext().getResources().getColor(R.color.ColorLight);
    }

    private void applyIdentity(ThemeConfig config) {
        // Guards against painting an identity background once the view has been switched to the
        // common type.
        if (identityType != User.IDENTITY_TYPE_COMMON) {
            // A skin mode of 1 selects the night tone; every other mode uses the day tone.
            boolean night = SettingsHelper.getSkinMode() == 1;
            int bg;
            if (night) {
                // A missing tone gives colour int 0, which is fully transparent.
                bg = (config.tone != null && config.tone.nightTone != null) ? config.tone.nightTone.intValue() : 0;
            } else {
                bg = (config.tone != null && config.tone.dayTone != null) ? config.tone.dayTone.intValue() : 0;
            }
            fillDrawable.setColor(bg);
            setBackground(fillDrawable);
            // The config description replaces the text only when no explicit label was given.
            if (TextUtils.isEmpty(label)) {
                setText(config.desc);
            }
        }
    }
}
