/*
 * Each item wraps one immutable string and is Parcelable by writing just that string; CREATOR
 * rebuilds the item by reading the string back. Items come from create(String) or from a code
 * point, which codePointToString turns into one or two UTF-16 chars. Each of the other static
 * converters returns the same string as codePointToString, and each getter returns the same text.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key of an emoji or kaomoji grid: the text it inserts. The 0x1F519 item is the delete key.
 */
public class EmojiItem implements Parcelable {

    private final String text;

    private EmojiItem(String text) {
        this.text = text;
    }

    public static EmojiItem create(String text) {
        return new EmojiItem(text);
    }

    public static EmojiItem create(int codePoint) {
        return new EmojiItem(codePointToString(codePoint));
    }

    public static String codePointToString(int codePoint) {
        // Character.toChars gives a surrogate pair for code points above 0xFFFF, so 0x1F600
        // becomes a two-char string; an invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }

    public static String fromCodePoint(int codePoint) {
        return codePointToString(codePoint);
    }

    public static String getEmojiText(int codePoint) {
        return codePointToString(codePoint);
    }

    public static String toEmoji(int codePoint) {
        return codePointToString(codePoint);
    }

    public String getText() {
        return text;
    }

    public String getEmoji() {
        return text;
    }

    public String getValue() {
        return text;
    }

    public String getContent() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads back this one string.
        dest.writeString(text);
    }

    public static final Creator<EmojiItem> CREATOR = new Creator<EmojiItem>() {
        @Override
        public EmojiItem createFromParcel(Parcel in) {
            return new EmojiItem(in.readString());
        }

        @Override
        public EmojiItem[] newArray(int size) {
            return new EmojiItem[size];
        }
    };
}
