// Stand-in for the framework interface removed from Android that Fresco still names.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
