/*
 * Builds a renderer by its index into RENDERERS through its Context constructor, which may be
 * non-public; type 0 is PraiseRenderer, and an index out of range throws.
 */
package com.netease.gamecenter.view.anim;

import android.content.Context;

import com.netease.gamecenter.view.anim.render.PraiseRenderer;

import java.lang.reflect.Constructor;

public final class KzAnimRendererFactory {
    private static final Class<?>[] RENDERERS = {PraiseRenderer.class};

    public static KzAnimRender createRenderer(Context context, int type) throws Exception {
        Constructor<?> constructor = RENDERERS[type].getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return (KzAnimRender) constructor.newInstance(context);
    }
}
