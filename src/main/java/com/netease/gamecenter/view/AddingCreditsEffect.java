/*
 * Shows a "+N" credit badge and plays the credit_adding animator set on its inner layout. When the
 * set ends, the view hides itself and, if hosted in a BaseActivity, asks that activity to dismiss
 * the effect. Callers set the value with setValue and then call playAnimation.
 */
package com.netease.gamecenter.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.BaseActivity;

public class AddingCreditsEffect extends RelativeLayout {
    private RelativeLayout layout;
    private TextView titleView;
    private TextView valueView;
    AnimatorSet set;

    public AddingCreditsEffect(Context context) {
        super(context);
        init(context);
    }

    public AddingCreditsEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddingCreditsEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Inflates with attachToRoot true, so the badge becomes a child of this view and can be
        // found through findViewById.
        LayoutInflater.from(context).inflate(R.layout.adding_credit, this, true);
        this.layout = (RelativeLayout) findViewById(R.id.adding_credit_view);
        titleView = (TextView) layout.findViewById(R.id.adding_credit_title);
        valueView = (TextView) layout.findViewById(R.id.adding_credit_value);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.credit_adding);
        // The animations act on the inner layout, not on this outer view.
        set.setTarget(layout);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of the animation hides the view. The cancel callback does nothing,
                // so a cancelled run leaves the view visible.
                setVisibility(GONE);
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissAddingCreditEffect();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void playAnimation() {
        // Clears any vertical offset on the inner layout before the set starts again, so each run
        // begins from the same position.
        layout.setTranslationY(0);
        setVisibility(VISIBLE);
        set.start();
    }

    public void setValue(int value) {
        if (valueView != null)
            valueView.setText("+" + value);
    }
}
