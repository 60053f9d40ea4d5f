/*
 * Row of five star views, optionally followed by a text label, that shows a score on a 0–10 scale
 * where each star is worth two points. setScore draws a given score with plain or highlighted
 * colours. When rating is enabled, a tap on star n sets the score to 2n and redraws the stars, or
 * for the fifth star plays a staggered fill animation, and 2n goes to the listener. Each StarItem
 * stacks empty, half and full images and remembers which one shows, so asking again for the state
 * already shown does nothing. XML attributes set spacing, star size and whether the label exists.
 */
package com.netease.gamecenter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.CubicBezierInterpolator;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.ScreenUtils;
import unnamed.VideoStyleables;

public class StarRatingBar extends LinearLayout {

    /**
     * Set by enableRating or setChangeColorOnClick and read inside each click handler, so it
     * decides at tap time whether the bar updates its own stars.
     */
    private boolean clickable = false;
    private boolean showEmptyStars = true;
    private boolean showScoreText = false;
    private boolean useColorHighlight = false;

    private TextView scoreText;
    private StarItem[] stars;
    /**
     * Current score on the 0–10 scale, set by setScore or by a tap; compared with 2n so that
     * tapping the star that already matches does not redraw.
     */
    private float score;
    private OnRatingListener ratingListener;

    public StarRatingBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        score = 0;

        int starMargin = 0;
        // -1 marks that no starLength attribute was given, which leaves every star at WRAP_CONTENT
        // size.
        int starLength = -1;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.StarRatingBar);
            // starMargin is read as a plain integer and later passed to dpToPx, so it counts dp;
            // e.g. 4 puts 4 dp of space before every star except the first.
            starMargin = ta.getInt(R.styleable.StarRatingBar_starMargin, 0);
            starLength = ta.getDimensionPixelSize(R.styleable.StarRatingBar_starLength, -1);
            showScoreText = ta.getBoolean(R.styleable.StarRatingBar_showScoreText, false);
            useColorHighlight = ta.getBoolean(R.styleable.StarRatingBar_useColorHighlight, false);
            ta.recycle();
        }

        stars = new StarItem[5];
        for (int i = 0; i < 5; i++) {
            stars[i] = new StarItem(context);
            LayoutParams lp;
            if (starLength == -1) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                lp = new LayoutParams(starLength, starLength);
            }

            if (i > 0) {
                lp.leftMargin = DensityUtil.dpToPx(starMargin);
            }

            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(stars[i], lp);
        }

        // The label exists only when showScoreText came from XML; the score methods check the same
        // flag before touching it, because scoreText stays null otherwise.
        if (showScoreText) {
            scoreText = new TextView(context);
            scoreText.setTextColor(getResources().getColor(R.color.ColorSubWeakBody));
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeS));

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ScreenUtils.dipToPx(6.0F);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(scoreText, lp);
        }
    }

    /**
     * Calling this before or after setOnRatingListener ends with the same handlers: the first of
     * the two calls installs them, and they read both fields at tap time.
     */
    public void enableRating() {
        clickable = true;
        updateClickListeners();
    }

    /** Whether a tap also moves the bar's own stars (as enableRating does), besides telling the listener. */
    public void setChangeColorOnClick(boolean change) {
        clickable = change;
        updateClickListeners();
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.ratingListener = listener;
        updateClickListeners();
    }

    /**
     * With neither a clickable bar nor a listener, every star's click handler is removed.
     * Otherwise each star's handler reads clickable and ratingListener only when tapped, so a
     * later change to either field is picked up without reinstalling.
     */
    private void updateClickListeners() {
        if (!clickable && ratingListener == null) {
            for (int i = 0; i < 5; i++) {
                stars[i].setOnClickListener(null);
            }
        } else if (!clickable || ratingListener == null) {
            // When both are set, the listeners installed by the earlier call stay in place.
            for (int i = 0; i < 5; i++) {
                // Star numbers run 1–5 and map to scores 2–10; tapping the third star gives 6.
                final int star = i + 1;
                stars[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickable) {
                            // A tap on the star that matches the current score skips the redraw
                            // but still reaches the listener below.
                            if (star * 2 != score) {
                                score = star * 2;
                                // The fifth star fills by animation instead of applyStarStates.
                                // stars[4 - i].animateTo(i) gives star five a delay of 0 and star
                                // one 4 x 33 = 132 ms, so the fill sweeps right to left. Stars
                                // that are already full only pulse.
                                if (star == 5) {
                                    for (int i = 0; i < 5; i++) {
                                        stars[4 - i].animateTo(i);
                                    }
                                    updateScoreText(star * 2);
                                } else {
                                    // Any other star redraws at once; e.g. score 6 shows three
                                    // full stars, then two empty ones when empty stars are shown.
                                    applyStarStates(star * 2);
                                    updateScoreText(star * 2);
                                }
                            }
                        }
                        // The listener is called on every tap, even when clickable is false or the
                        // score did not change.
                        if (ratingListener != null) {
                            ratingListener.onRate(star * 2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes effect only at the next applyStarStates call; stars already drawn keep their
     * visibility until then.
     */
    public void setEmptyStarVisible(boolean visible) {
        this.showEmptyStars = visible;
    }

    /**
     * The animate flag runs no animation: it selects the highlighted star drawables and, with
     * colour highlighting on, the highlighted label colour.
     */
    public void setScore(boolean animate, float score) {
        this.score = score;
        updateStars(animate, score);
        updateScoreColor(animate, score);
    }

    public float getScore() {
        return score;
    }

    private void updateStars(boolean animate, float score) {
        for (StarItem s : stars) {
            s.setHighlighted(animate);
        }
        applyStarStates(score);
    }

    private void applyStarStates(float score) {
        // Worked example: 7 gives fullStars 3 and remainder 1, so three full stars, a half star at
        // index 3 and one empty star. Any positive remainder, even 0.2, gives a half star. A score
        // of 10 or more fills all five stars. A negative score truncates to 0 full stars with no
        // half star.
        int fullStars = (int) (score / 2);
        boolean hasHalf = (score - fullStars * 2) > Float.MIN_NORMAL;

        for (int i = 0; i < 5; i++) {
            if (i < fullStars) {
                stars[i].setVisibility(View.VISIBLE);
                stars[i].showFull();
            } else if (i == fullStars && hasHalf) {
                stars[i].setVisibility(View.VISIBLE);
                stars[i].showHalf();
            } else {
                // With empty stars turned off, stars past the score become GONE, which shortens
                // the row and pulls the label left.
                if (showEmptyStars) {
                    stars[i].setVisibility(View.VISIBLE);
                    stars[i].showEmpty();
                } else {
                    stars[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateScoreColor(boolean animate, float score) {
        if (showScoreText) {
            if (useColorHighlight) {
                // The colour follows the same animate flag as the star drawables; without colour
                // highlighting the label keeps the colour set at creation.
                if (animate) {
                    scoreText.setTextColor(getResources().getColor(R.color.ColorExpertRating2));
                } else {
                    scoreText.setTextColor(getResources().getColor(R.color.ColorStrongSubBody));

                }
            } else {
                scoreText.setTextColor(getResources().getColor(R.color.ColorSubWeakBody));
            }
        }

        updateScoreText(score);
    }

    private void updateScoreText(float score) {
        if (showScoreText) {
            // String.valueOf on a float always prints a decimal part, so 8 shows as "8.0"; the int
            // passed from a tap is widened to float first.
            scoreText.setText(String.valueOf(score));
        }
    }

    /**
     * Receives twice the tapped star number, from 2 to 10.
     */
    public interface OnRatingListener {
        void onRate(int score);
    }

    class StarItem extends FrameLayout {
        /**
         * The value is 0 before the constructor's showEmpty call, then 1 for empty, 2 for half and
         * 3 for full; starting at 0 lets that first showEmpty take effect.
         */
        private int state = 0;
        private boolean highlighted = false;
        private ImageView emptyImage;
        private ImageView halfImage;
        private ImageView fullImage;

        public StarItem(Context context) {
            super(context);
            emptyImage = new ImageView(context);
            emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            emptyImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_dis, R.color
                    .ColorIconLight));

            halfImage = new ImageView(context);
            halfImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            halfImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_half, R.color
                    .ColorStrongSubBody));

            fullImage = new ImageView(context);
            fullImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fullImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_sel, R.color
                    .ColorStrongSubBody));

            addView(emptyImage);
            addView(halfImage);
            addView(fullImage);

            showEmpty();
        }

        private void setHighlighted(boolean highlighted) {
            // Drawables are rebuilt only when the flag changes, so updateStars can call this for
            // every star on each setScore without repeated work.
            if (highlighted != this.highlighted) {
                if (highlighted) {
                    halfImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_half_1, R
                            .color
                            .ColorExpertRating2));
                    fullImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_sel_1, R
                            .color
                            .ColorExpertRating2));
                } else {
                    halfImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_half, R
                            .color
                            .ColorStrongSubBody));
                    fullImage.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_star_sel, R.color
                            .ColorStrongSubBody));
                }

                this.highlighted = highlighted;
            }
        }

        private void showEmpty() {
            // The state guard skips the visibility changes when the same state is asked for again;
            // showHalf and showFull work the same way.
            if (state != 1) {
                emptyImage.setVisibility(VISIBLE);
                halfImage.setVisibility(GONE);
                fullImage.setVisibility(GONE);
                state = 1;
            }
        }

        private void showHalf() {
            if (state != 2) {
                emptyImage.setVisibility(GONE);
                halfImage.setVisibility(VISIBLE);
                fullImage.setVisibility(GONE);
                state = 2;

            }
        }

        private void showFull() {
            if (state != 3) {
                emptyImage.setVisibility(GONE);
                halfImage.setVisibility(GONE);
                fullImage.setVisibility(VISIBLE);
                state = 3;
            }
        }

        /**
         * index sets a delay of index x 33 ms. From empty or half, the showing image fades out
         * while the full image fades in and grows to 1.15 scale over 300 ms, then shrinks back to
         * 1 over 150 ms. A full star only does the grow-and-shrink pulse. Any other state, such as
         * 0, does nothing.
         */
        private void animateTo(final int index) {
            if (state == 1 || state == 2) {
                final View target, toView;

                // target is the image now showing and fades out; toView is the other non-full
                // image, hidden outright so that only target and fullImage are visible during the
                // cross-fade.
                if (state == 1) {
                    target = emptyImage;
                    toView = halfImage;
                } else {
                    target = halfImage;
                    toView = emptyImage;
                }

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toView.setVisibility(GONE);
                        fullImage.setVisibility(VISIBLE);

                        ObjectAnimator a1 = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
                        a1.setDuration(300);

                        ObjectAnimator a2 = ObjectAnimator.ofFloat(fullImage, "alpha", 0f, 1);
                        a2.setDuration(300);

                        ObjectAnimator a3 = ObjectAnimator.ofFloat(fullImage, "scaleX", 1f, 1.15f);
                        a3.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                        a3.setDuration(300);

                        ObjectAnimator a4 = ObjectAnimator.ofFloat(fullImage, "scaleY", 1f, 1.15f);
                        a4.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                        a4.setDuration(300);

                        AnimatorSet set1 = new AnimatorSet();
                        set1.playTogether(a1, a2, a3, a4);
                        set1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ObjectAnimator b1 = ObjectAnimator.ofFloat(fullImage, "scaleX", 1.15f, 1f);
                                b1.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                                b1.setDuration(150);

                                ObjectAnimator b2 = ObjectAnimator.ofFloat(fullImage, "scaleY", 1.15f, 1f);
                                b2.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                                b2.setDuration(150);

                                AnimatorSet set2 = new AnimatorSet();
                                set2.playTogether(b1, b2);
                                set2.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Alpha is restored before hiding because showEmpty and
                                        // showHalf only toggle visibility, and an image left at
                                        // alpha 0 would stay invisible when shown again. state
                                        // becomes 3 only here, so it still reads 1 or 2 while the
                                        // animation runs.
                                        target.setAlpha(1f);
                                        target.setVisibility(GONE);
                                        state = 3;
                                    }
                                });
                                set2.start();
                            }
                        });
                        set1.start();
                    }
                }, index * 33);
            } else if (state == 3) {
                ObjectAnimator a1 = ObjectAnimator.ofFloat(fullImage, "scaleX", 1f, 1.15f);
                a1.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                a1.setDuration(300);

                ObjectAnimator a2 = ObjectAnimator.ofFloat(fullImage, "scaleY", 1f, 1.15f);
                a2.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                a2.setDuration(300);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(a1, a2);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ObjectAnimator a3 = ObjectAnimator.ofFloat(fullImage, "scaleX", 1.15f, 1f);
                        a3.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                        a3.setDuration(150);

                        ObjectAnimator a4 = ObjectAnimator.ofFloat(fullImage, "scaleY", 1.15f, 1f);
                        a4.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                        a4.setDuration(150);

                        AnimatorSet set2 = new AnimatorSet();
                        set2.playTogether(a3, a4);
                        set2.start();
                    }
                });
                // The full-star pulse is delayed with setStartDelay instead of postDelayed, but
                // with the same 33 ms stagger per index.
                set.setStartDelay(index * 33);
                set.start();
            }
        }

    }
}
