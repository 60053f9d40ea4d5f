/*
 * Describes a scanner viewfinder through its setup step, its framing rectangle and its size.
 */
package unnamed;

import android.graphics.Rect;

public interface ViewFinder {
    void setupViewFinder();

    Rect getFramingRect();

    int getWidth();

    int getHeight();
}
