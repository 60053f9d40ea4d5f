package unnamed;

import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

/**
 * Builds styled text from html with the platform's converter, which reads the html with the same
 * tag soup parser and schema; images come from the ImageGetter and tags the converter does not
 * know go to the TagHandler.
 */
public class SpannedHtmlBuilder {
    private final String source;
    private final HtmlTextUtils.ImageGetter imageGetter;
    private final HtmlTextUtils.TagHandler tagHandler;
    private final int flags;

    public SpannedHtmlBuilder(String source, HtmlTextUtils.ImageGetter imageGetter, HtmlTextUtils.TagHandler tagHandler, XMLReader reader, int flags) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.flags = flags;
    }

    public Spanned build() {
        return Html.fromHtml(source, flags, imageGetter == null ? null : imageGetter::getDrawable,
                tagHandler == null ? null : tagHandler::handleTag);
    }
}
