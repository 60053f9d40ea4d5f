/*
 * Clickable span holding a settable string value; subclasses define the click and how to copy the
 * span.
 */
package unnamed;

import android.text.style.ClickableSpan;

public abstract class ValueClickableSpan extends ClickableSpan{
    protected String value;
    public void setValue(String value) {
        this.value = value;
    }

    public abstract ValueClickableSpan copy();
}
