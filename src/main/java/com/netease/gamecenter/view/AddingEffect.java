/*
 * Shows a short credit-adding popup: the view inflates a layout with a title and a value, and
 * plays an animator set loaded from resources on the inner adding_view. Callers set the text with
 * setValue or setString and then call play, which makes the view visible and starts the set. When
 * the set ends, the view hides itself and, if its context is a BaseActivity, asks that activity to
 * dismiss the effect. Any layout passed in must still contain adding_view, adding_title and
 * adding_value for init to find them.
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

public class AddingEffect extends RelativeLayout {

    private RelativeLayout addingView;
    private TextView titleView;
    private TextView valueView;

    AnimatorSet animatorSet;//属性动画
    /**
     * Default layout used by the XML constructors. The constructor that takes a layout id
     * overrides it before init inflates.
     */
    private int layoutId = R.layout.effect_adding_credit;

    public AddingEffect(Context context, int layoutId) {
        super(context);
        // Must be assigned before init, because init inflates whatever layoutId holds at that
        // moment.
        this.layoutId = layoutId;
        init(context);
    }

    public AddingEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddingEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化界面，和动画
     */
    private void init(final Context context) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this view makes it a child, so the findViewById calls
        // below can search it.
        layoutInflater.inflate(layoutId, this, true);

        addingView = (RelativeLayout) findViewById(R.id.adding_view);
        titleView = (TextView) addingView.findViewById(R.id.adding_title);
        valueView = (TextView) addingView.findViewById(R.id.adding_value);

        // 加载动画
        animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(
                context, R.animator.credit_adding);

        // 设置Animator，可以进行动画
        animatorSet.setTarget(addingView);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the whole effect and not only addingView, so it takes no space until play
                // runs again.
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

    /**
     * 开启添加学分动画
     */
    public void play() {
        // 设置 y 属性，重置动画
        addingView.setTranslationY(0);
        // Visibility must be restored because the end listener sets GONE. The translation reset
        // above clears any vertical offset left on addingView before the set starts.
        setVisibility(VISIBLE);
        animatorSet.start();
    }


    /**
     * 设置添加学分的数量
     */
    public void setValue(int value) {
        // If the layout has no adding_value, valueView is null and the call does nothing.
        if (valueView != null) {
            valueView.setText(Integer.toString(value));
        }
    }
    public void setString(String value) {
        if (valueView != null) {
            valueView.setText(value);
        }
    }
}
