/*
 * Base view holder for feed cards that bind a DataEnvelope.
 */
package unnamed;

import android.view.View;

public abstract class FeedItemViewHolder extends BaseViewHolder2<DataEnvelope> {

    public FeedItemViewHolder(View itemView) {
        super(itemView);
    }
}
