/*
 * Converts an HTML string into a Spanned by giving a TagSoup parser one shared HTMLSchema, then
 * handing the parser, the caller's image and tag callbacks and the flags to SpannedHtmlBuilder,
 * whose result is returned.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class HtmlTextUtils {


	public static Spanned fromHtml(String source, int flags, ImageGetter imageGetter, TagHandler tagHandler) {
		Parser reader = new Parser();
		// set the shared HtmlSchema instance as a parser property
		try {
			// Both SAX exceptions are rethrown unchecked, so callers need no checked handling.
			reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", SchemaHolder.schema);
		} catch (SAXNotRecognizedException e) {
			throw new RuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new RuntimeException(e);
		}

		SpannedHtmlBuilder builder;
		builder = new SpannedHtmlBuilder(source, imageGetter, tagHandler, reader, flags);

		return builder.build();
	}


	public interface ImageGetter {


		Drawable getDrawable(String source);
	}


	public interface TagHandler {

		void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
	}

	/**
	 * The schema is built when this class is first touched, on the first fromHtml call, and is
	 * then reused by every parser.
	 */
	static class SchemaHolder {


		private static final HTMLSchema schema = new HTMLSchema();
	}
}
