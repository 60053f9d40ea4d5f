package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;

import org.xml.sax.XMLReader;

/**
 * Handles the html tags the platform converter leaves to it: a horizontal rule becomes a line
 * break. The table link spans are kept for table markup, which posts do not carry.
 */
public class HtmlTagHandler implements HtmlTextUtils.TagHandler {
    private ValueClickableSpan clickableTableSpan;
    private OutlineSpan drawTableLinkSpan;

    public HtmlTagHandler(Context context, TextPaint paint) {
    }

    /** Null html gives empty text. */
    public String prepareHtml(String html) {
        return html == null ? "" : html;
    }

    public void setClickableTableSpan(ValueClickableSpan clickableTableSpan) {
        this.clickableTableSpan = clickableTableSpan;
    }

    public void setDrawTableLinkSpan(OutlineSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening && "hr".equalsIgnoreCase(tag)) {
            output.append('\n');
        }
    }
}
