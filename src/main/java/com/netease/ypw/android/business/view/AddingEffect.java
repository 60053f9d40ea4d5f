/*
 * Shows a small overlay with a title and a value that plays an animator set once and then hides
 * itself. Callers fill in the value with setValue or setString and then call startAnimation. When
 * the animator ends, the view goes GONE and, if the view is hosted by a BaseActivity, it asks that
 * activity to dismiss the effect.
 */
package com.netease.ypw.android.business.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ypw.android.business.activity.BaseActivity;

import com.netease.gamecenter.R;

public class AddingEffect extends RelativeLayout {

    private RelativeLayout container;
    private TextView titleView;
    private TextView valueView;
    AnimatorSet animator;

    /**
     * Default layout for the AttributeSet constructors; the first constructor replaces it before
     * inflating.
     */
    private int layoutResId = R.layout.effect_adding_credit;

    public AddingEffect(Context context, int layout) {
        super(context);
        // Field initializers run after super(context) returns, so the custom layout has to be
        // assigned here, after super and before initViews, to be the one inflated.
        this.layoutResId = layout;
        initViews(context);
    }

    public AddingEffect(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    public AddingEffect(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is attached to this view and must contain a RelativeLayout with id
        // adding_view that holds the adding_title and adding_value text views.
        inflater.inflate(layoutResId, this, true);
        container = (RelativeLayout)findViewById(R.id.adding_view);
        titleView = (TextView)container.findViewById(R.id.adding_title);
        valueView = (TextView)container.findViewById(R.id.adding_value);

        // The animator is loaded once per view and aimed at the inner container, not at this view,
        // so each startAnimation replays the same set.
        animator = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.credit_adding);
        animator.setTarget(container);
        animator.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending hides the whole view, so the next startAnimation must make it visible
                // again.
                setVisibility(View.GONE);
                // Only a BaseActivity host is told to dismiss; other contexts just see the view go
                // GONE.
                if (context != null && context instanceof BaseActivity){
                    ((BaseActivity)context).dismissAddingCreditEffect();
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

    public void startAnimation(){
        // Clears any vertical offset left on the container, for example by an earlier run, before
        // the view is shown.
        container.setTranslationY(0);
        setVisibility(View.VISIBLE);
        animator.start();
    }

    public void setValue(int value){
        if (valueView == null) {
            return;
        }
        // For example, a value of 50 is shown as "50".
        valueView.setText(Integer.toString(value));
    }

    public void setString(String str) {
        if (valueView == null) {
            return;
        }
        valueView.setText(str);
    }
}
