/*
 * Maps an integer type to a loading animation class and builds an instance by reflection, using a
 * constructor that takes a single Context.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

public final class AnimationFactory {
    private static final SparseArray<Class<? extends LoadingAnimation>> animationTypes = new SparseArray<>();

    static {
        animationTypes.put(0, ParticleAnimation.class);
        animationTypes.put(1, VectorAnimation.class);
    }

    /**
     * Type 0 gives a particle animation and type 1 a vector animation; any other type makes the
     * lookup return null, so the loop throws NullPointerException. Non-public constructors work
     * too because of setAccessible, and a class with no Context-only constructor ends in
     * InstantiationException.
     */
    public static LoadingAnimation create(Context context, int type) throws Exception {
        for (Constructor constructor : animationTypes.get(type).getDeclaredConstructors()) {
            Class[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes != null && parameterTypes.length == 1 && parameterTypes[0].equals(Context.class)) {
                constructor.setAccessible(true);
                return (LoadingAnimation) constructor.newInstance(new Object[]{context});
            }
        }
        throw new InstantiationException();
    }
}
