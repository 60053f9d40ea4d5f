/*
 * An ImageView that plays a KzAnimDrawable built by KzAnimRendererFactory from the renderType
 * attribute. Every constructor runs initAttrs. After that, visibility changes start the animation
 * when the view becomes visible and autoStart is set, and stop it otherwise.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.anim.KzAnimDrawable;
import com.netease.gamecenter.view.anim.KzAnimRender;
import com.netease.gamecenter.view.anim.KzAnimRendererFactory;

import unnamed.LogManager;
import unnamed.VideoStyleables;

public class KzAnimView extends AppCompatImageView {
    private KzAnimDrawable animDrawable;
    /**
     * Starts true, but initAttrs overwrites it with the autoStart attribute, which defaults to
     * false. It stays true only if something throws before that attribute is read.
     */
    private boolean autoStart = true;

    public KzAnimView(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public KzAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public KzAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    /**
     * Replaces the drawable on each call. startAnimation and stopAnimation act only on the latest
     * one.
     */
    public void setRenderer(KzAnimRender render) {
        animDrawable = new KzAnimDrawable(render);
        setImageDrawable(animDrawable);
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzAnimView, defStyle, 0);
        try {
            int renderType = a.getInt(R.styleable.KzAnimView_renderType, 0);

            KzAnimRender render = KzAnimRendererFactory.createRenderer(getContext(), renderType);
            setRenderer(render);

            autoStart = a.getBoolean(R.styleable.KzAnimView_autoStart, false);
        } catch (Exception e) {
            // Failures are logged and not rethrown, and the typed array is still recycled below.
            LogManager.logInfo(e.toString(), e);
        }
        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void startAnimation() {
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    public void stopAnimation() {
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any other value, INVISIBLE or GONE, stops the animation.
        if (visibility == VISIBLE) {
            if (autoStart)
                startAnimation();

        } else {
            stopAnimation();
        }
    }
}
