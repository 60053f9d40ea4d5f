/*
 * Reads typed attribute values only when the current XML element itself declares the named
 * attribute in the Android namespace; otherwise the caller's default is returned.
 */
package unnamed;

import android.content.res.TypedArray;

import org.xmlpull.v1.XmlPullParser;

/**
 * 工具类
 */
public class AttributeUtils {

    /**
     * True when the parser's current element carries an attribute with this local name in the
     * standard Android namespace URI.
     */
    public static boolean hasAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    /**
     * The presence check comes before the TypedArray read, so a value is read only when the
     * attribute is written on the element. The name and the id must refer to the same attribute,
     * because the check uses the name and the read uses the id; the other three getters follow the
     * same pattern.
     */
    public static float getFloatAttribute(TypedArray a, XmlPullParser parser, String name, int id, float defaultValue) {
        if (hasAttribute(parser, name)) {
            return a.getFloat(id, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBooleanAttribute(TypedArray a, XmlPullParser parser, String name, int id, boolean defaultValue) {
        if (hasAttribute(parser, name)) {
            return a.getBoolean(id, defaultValue);
        }
        return defaultValue;
    }

    public static int getIntAttribute(TypedArray a, XmlPullParser parser, String name, int id, int defaultValue) {
        if (hasAttribute(parser, name)) {
            return a.getInt(id, defaultValue);
        }
        return defaultValue;
    }

    public static int getColorAttribute(TypedArray a, XmlPullParser parser, String name, int id, int defaultValue) {
        if (hasAttribute(parser, name)) {
            return a.getColor(id, defaultValue);
        }
        return defaultValue;
    }
}
