/*
 * Page indicator for an image slider that builds one ImageView dot per page, with an optional
 * alternate pair of drawables for positions listed in specialPositions. b() removes the old dots,
 * creates new ones and then forces updateSelection so the current page is marked again. Page
 * changes arrive through a(int) and go to updateSelection, which restores the previous dot's
 * normal drawable and gives the new one either the special active drawable or a restarted
 * animation drawable.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.netease.gamecenter.R;

import java.util.ArrayList;

public class CustomPagerIndicator extends PagerIndicator {
    protected Drawable specialDrawable;
    protected Drawable specialActiveDrawable;

    /**
     * Dots whose index is in this list get the special drawables instead of the regular ones.
     */
    private ArrayList<Integer> specialPositions = new ArrayList<Integer>();

    public CustomPagerIndicator(Context context) {
        super(context);
    }

    public CustomPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void a(int default_selected, int selectedPadding){
        // The animation is loaded only when default_selected is non-zero; selectedPadding is not
        // used here.
        if (default_selected != 0){
            d = (AnimationDrawable) getResources().getDrawable(R.anim.anim_slide_in);
        }
    }

    /**
     * Must be called before b() rebuilds the dots, because each dot takes its drawable when it is
     * created.
     */
    public void setSpecialDrawable(Drawable noralDrawable, Drawable activeDrawable) {
        this.specialDrawable = noralDrawable;
        this.specialActiveDrawable = activeDrawable;
    }

    @Override
    public void b(){
        f = c();
        if(b != null){
            b = null;
        }
        // Every old dot is removed from the layout and from t before new ones are added, so
        // repeated rebuilds never stack up duplicate views.
        for(View v : t){
            removeView(v);
        }
        t.clear();
        for(int i=0;i<f;i++){
            ImageView indicator = new ImageView(a_3);
            if(specialPositions.contains(i)){
                indicator.setImageDrawable(specialDrawable);
            }else{
                indicator.setImageDrawable(e);
            }
            indicator.setPadding((int)p,(int)r,(int)q,(int)s);
            addView(indicator);
            t.add(indicator);
        }
        // ignoreCheck is true because the new views replaced the old ones, so the current position
        // must be marked even though it has not changed.
        updateSelection(c, true);
    }

    @Override
    protected void a(){
        for(View v : t){
            if(b != null && b.equals(v)){
                // A fresh AnimationDrawable is loaded each time, and stop() before start()
                // restarts it from the first frame, since start() does nothing while it is already
                // running.
                AnimationDrawable d = (AnimationDrawable) getResources().getDrawable(R.anim.anim_slide_in);
                ((ImageView)v).setImageDrawable(d);
                d.stop();
                d.start();
            }else{
                ((ImageView)v).setImageDrawable(e);
            }
        }
    }

    @Override
    protected void a(int position){
        updateSelection(position, false);
    }

    protected void updateSelection(int position, boolean ignoreCheck){
        // Repeated calls for the same position are ignored unless a rebuild forces them.
        if(c == position && !ignoreCheck){
            return;
        }else{
            if(b != null){
                // Comparing references shows whether the old dot was showing the special active
                // drawable, so it can go back to the special normal one.
                if (b.getDrawable() == this.specialActiveDrawable) {
                    b.setImageDrawable(specialDrawable);
                } else {
                    b.setImageDrawable(e);
                }
                b.setPadding((int) p, (int) r, (int) q, (int) s);
            }
            // getChildAt returns null for an index past the last child, which skips marking but
            // still records the position below.
            ImageView selected = (ImageView) getChildAt(position + 1);
            if(selected != null){
                if(specialPositions.contains(position + 1)){
                    selected.setImageDrawable(specialActiveDrawable);
                }else{
                    selected.setImageDrawable(d);
                    ((AnimationDrawable)d).stop();
                    ((AnimationDrawable)d).start();
                }
                selected.setPadding((int)l,(int)n,(int)m,(int)o);
                b = selected;
            }
            // The position is stored even when no child was found, so a later call for the same
            // position returns early.
            c = position;
        }
    }
}
