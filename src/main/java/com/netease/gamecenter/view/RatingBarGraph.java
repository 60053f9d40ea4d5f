/*
 * Rating summary widget: a score with a grade icon, five horizontal bars sized by how many ratings
 * each level received, and an optional expert score area that opens an expert comment screen. The
 * expert flag, read from XML or set through setExpert, picks the bar backgrounds and the icon set
 * and decides whether the expert area shows. init applies the flag once and setExpert applies it
 * again when it changes. Callers then pass data through setRatingNumbs, setRating and
 * setExpertRating; the two rating methods format their scores with formatScore and adjust the
 * layout rules of the inner blocks.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.ExpertCommentActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageUtils;
import unnamed.VideoStyleables;

public class RatingBarGraph extends FrameLayout {
    private View[] ratingBars;
    private ImageView flagIcon;
    private TextView scoreText;
    private View expertScoreLayout;
    private TextView expertScoreText;
    private View arrowView;
    private View firstLayout;
    private View secondLayout;
    private View thirdLayout;
    private View dividerView;

    /**
     * -1 means no game is set, and the expert area then ignores clicks.
     */
    private int gameId;
    /**
     * Bar width for the largest count, and the smallest width any bar is given; both are converted
     * from dp once.
     */
    private int maxBarWidth;
    private int minBarWidth;

    private boolean expert;

    public RatingBarGraph(Context context) {
        super(context);
        init(context, null);
    }

    public RatingBarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatingBarGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        gameId = -1;
        maxBarWidth = DensityUtil.dpToPx(180);
        minBarWidth = DensityUtil.dpToPx(4);
        expert = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.RatingBarGraph);
            expert = a.getBoolean(R.styleable.RatingBarGraph_expert, false);
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.rating_bar, this, true);
        ratingBars = new View[5];
        ratingBars[0] = findViewById(R.id.rating_bar1);
        ratingBars[1] = findViewById(R.id.rating_bar2);
        ratingBars[2] = findViewById(R.id.rating_bar3);
        ratingBars[3] = findViewById(R.id.rating_bar4);
        ratingBars[4] = findViewById(R.id.rating_bar5);
        flagIcon = (ImageView) findViewById(R.id.xgame_detail_rating_icon);
        ImageUtils.tintWithMask(flagIcon);
        scoreText = (TextView) findViewById(R.id.xgame_detail_desc_score);
        scoreText.setTypeface(AppContext.getInstance().ratingFont);

        expertScoreLayout = findViewById(R.id.expert_score_layout);
        expertScoreText = (TextView) findViewById(R.id.expert_score_text);
        arrowView = findViewById(R.id.arrow);

        firstLayout = findViewById(R.id.layout1);
        secondLayout = findViewById(R.id.layout2);
        thirdLayout = findViewById(R.id.layout3);

        dividerView = findViewById(R.id.divider);

        // Runs once at construction, before any data is set, so it measures the first row with its
        // inflated content.
        adjustFirstLayout();
        updateBars();

        // FrameLayout skips its own drawing by default; this turns drawing on.
        setWillNotDraw(false);
    }

    // 适配超长文字内容
    private void adjustFirstLayout() {
        // An unconstrained measure gives the first row's natural width, which is compared with the
        // screen width.
        firstLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        if (firstLayout.getMeasuredWidth() > DensityUtil.getScreenWidth()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstLayout.getLayoutParams();
            // When the row is too wide it fills its parent, and the third block drops its RIGHT_OF
            // rule (addRule with 0 clears it) so it sits against the right edge with no left
            // margin. The casts need the first row inside a LinearLayout and the third block
            // inside a RelativeLayout.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            firstLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams secondLayoutParams = (RelativeLayout.LayoutParams) thirdLayout.getLayoutParams();
            secondLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            secondLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            secondLayoutParams.leftMargin = 0;
            thirdLayout.setLayoutParams(secondLayoutParams);
        }
    }

    private void updateBars() {
        GradientDrawable background1, background2, background3, background4, background5;
        // Each bar gets its own drawable from the expert or the normal shape; setRatingNumbs later
        // replaces the background of bars drawn at the minimum width.
        if (expert) {
            background1 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_expert_ret3dp);
            background2 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_expert_ret3dp);
            background3 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_expert_ret3dp);
            background4 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_expert_ret3dp);
            background5 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_expert_ret3dp);
        } else {
            background1 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_ret3dp);
            background2 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_ret3dp);
            background3 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_ret3dp);
            background4 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_ret3dp);
            background5 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_transform_ratingbar_ret3dp);
        }
        ratingBars[0].setBackground(background1);
        ratingBars[1].setBackground(background2);
        ratingBars[2].setBackground(background3);
        ratingBars[3].setBackground(background4);
        ratingBars[4].setBackground(background5);

        if (expert) {
            expertScoreLayout.setVisibility(VISIBLE);
            expertScoreText.setVisibility(GONE);
            arrowView.setVisibility(GONE);
        } else {
            // Without expert data the middle block is centred vertically; setExpertRating removes
            // that rule again.
            expertScoreLayout.setVisibility(GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secondLayout.setLayoutParams(layoutParams);
        }
    }

    public void setFlagClickListener(OnClickListener listener) {
        flagIcon.setOnClickListener(listener);
    }

    public void setExpert(boolean expert) {
        if (this.expert != expert) {
            this.expert = expert;
            updateBars();
        }
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setRatingNumbs(List<Integer> ratingNumbs) {
        if (ratingNumbs == null || ratingNumbs.size() < 5) {
            return;
        }

        // Only the first five entries are read, but the maximum is taken over the whole list.
        int maxValue = Collections.max(ratingNumbs);
        for (int i = 0; i < 5; i++) {
            // The order is reversed: bar 0 shows the fifth entry and bar 4 the first.
            int value = ratingNumbs.get(5 - i - 1);
            int width;
            // Zero counts get the minimum width, so a list of all zeros never divides by a zero
            // maximum.
            if (value == 0) {
                width = minBarWidth;
            } else if (value == maxValue) {
                width = maxBarWidth;
            } else {
                // Proportional width: a value of 4 against a maximum of 10 gives 0.4 x
                // maxBarWidth, and any result below minBarWidth is raised to it.
                width = (int) (((float) value / (float) maxValue) * maxBarWidth);
                if (width < minBarWidth) {
                    width = minBarWidth;
                }
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBars[i].getLayoutParams();
            layoutParams.width = width;
            ratingBars[i].setLayoutParams(layoutParams);

            // Any bar at the minimum width, whether from a zero count or from being raised, gets a
            // solid coloured shape instead of the one set by updateBars.
            if (width == minBarWidth) {
                Drawable background;
                if (expert) {
                    background = getResources().getDrawable(R.drawable.shape_color_75b4fe_radius_3dp);
                } else {
                    background = getResources().getDrawable(R.drawable.shape_color_69d2aa_radius_3dp);
                }
                ratingBars[i].setBackground(background);
            }

        }
        invalidate();
    }

    public void setRating(float rating) {
        scoreText.setText(formatScore(rating));

        if (expert) {
            // Scores above 10 and scores from 8.0 up share the high icon, 5.0 to below 8.0 gets
            // the middle icon and lower scores get the low icon; expert mode uses its own icon
            // set.
            if (rating > 10) {
                flagIcon.setImageResource(R.drawable.icon_240_lhighgrade);
            } else if (rating >= 8.0) {
                flagIcon.setImageResource(R.drawable.icon_240_lhighgrade);
            } else if (rating >= 5.0) {
                flagIcon.setImageResource(R.drawable.icon_240_middlegrade);
            } else {
                flagIcon.setImageResource(R.drawable.icon_240_lowgrade);
            }
        } else {
            if (rating > 10) {
                flagIcon.setImageResource(R.drawable.icon_240_highscore);
            } else if (rating >= 8.0) {
                flagIcon.setImageResource(R.drawable.icon_240_highscore);
            } else if (rating >= 5.0) {
                flagIcon.setImageResource(R.drawable.icon_240_middlescore);
            } else {
                flagIcon.setImageResource(R.drawable.icon_240_lowscore);
            }
        }
    }

    public void setExpertRating(float rating) {
        // Shows the expert area even when expert is false and replaces the click handler on each
        // call. gameId is read at click time, so setGameId may be called later.
        expertScoreLayout.setVisibility(VISIBLE);
        expertScoreText.setText(formatScore(rating));

        expertScoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameId != -1) {
                    Intent intent = new Intent(getContext(), ExpertCommentActivity.class);
                    intent.putExtra("game_id", gameId);
                    getContext().startActivity(intent);
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondLayout.getLayoutParams();
        // Clears the vertical centring that updateBars sets in the non-expert case.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        secondLayout.setLayoutParams(layoutParams);
    }

    private static String formatScore(float score) {
        // The float is converted through its shortest decimal string, so rounding works on the
        // digits a user would see; e.g. 7.04 gives "7.0" and 9.96 rounds half up to "10.0".
        String scoreString = String.valueOf(score);
        BigDecimal bd = new BigDecimal(scoreString);
        double scoreDouble = bd.doubleValue();
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        String ret = decimalFormat.format(scoreDouble);
        // A top score is shown without a decimal, so 9.96 ends up as "10".
        if (ret.equals("10.0")) {
            ret = "10";
        }
        return ret;
    }

}
