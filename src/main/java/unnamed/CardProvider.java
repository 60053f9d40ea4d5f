/*
 * Supplies card views by position, the card count and the base elevation.
 */
package unnamed;

import android.support.v7.widget.CardView;

public interface CardProvider {
    CardView getCardView(int position);
    int getCount();
    float getElevation();
}
