// Stand-in for VectorChildFinder: a resource's vector drawable whose named paths can be given a fill colour.
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.lang.reflect.Method;

public class VectorDrawableCompat extends DrawableWrapper {
    private VectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static VectorDrawableCompat a(Resources res, int resId, Resources.Theme theme) {
        return new VectorDrawableCompat(res.getDrawable(resId, theme).mutate());
    }

    /** The path of that name, found through the framework VectorDrawable's own lookup. */
    public Object a(String name) {
        return new b(call(getDrawable(), "getTargetByName", String.class, name));
    }

    private static Object call(Object target, String method, Class<?> type, Object arg) {
        try {
            Method m = target.getClass().getDeclaredMethod(method, type);
            m.setAccessible(true);
            return m.invoke(target, arg);
        } catch (Exception e) {
            return null;
        }
    }

    public class b {
        private final Object path;

        b(Object path) {
            this.path = path;
        }

        public void a(int color) {
            call(path, "setFillColor", int.class, color);
            invalidateSelf();
        }
    }
}
