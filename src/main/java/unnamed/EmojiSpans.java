/*
 * Replaces emoji characters in a Spannable with EmojiSpan images. applySpansRange clears every
 * existing EmojiSpan and then walks the chosen range one char or code point at a time. Chars in
 * the 0xE000–0xEFFF block are looked up first in the single-char table; otherwise the code point
 * table is used. A span is set wherever a drawable id is found. SparseIntArray returns 0 for a
 * missing key, so 0 means no image.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.netease.gamecenter.R;

public final class EmojiSpans {

    private static final SparseIntArray codepointDrawables = new SparseIntArray(846);

    static {
        // Only code point 0x1F519 is registered in this block.
        codepointDrawables.put(0x1F519, R.drawable.icon_90_emotion_delete);
    }

    private static final SparseIntArray charDrawables = new SparseIntArray(471);

    private static boolean isMarkerChar(char c) {
        return c >> 12 == 0xe;
    }

    private static int getDrawableRes(Context context, int codepoint) {
        return codepointDrawables.get(codepoint);
    }

    private static int getCharDrawableRes(char c) {
        return charDrawables.get(c);
    }

    public static void applySpans(Context context, Spannable text,
                                  int textSize, int verticalAlignment, int lineHeight, boolean applyToClipboardText) {
        // A length of -1 means up to the end of the text.
        applySpansRange(context, text, textSize, verticalAlignment, lineHeight, 0, -1, applyToClipboardText);
    }

    public static void applySpansRange(Context context,
                                       Spannable text, int textSize, int verticalAlignment, int lineHeight, int offset, int length,
                                       boolean applyToClipboardText) {

        // Returns before any span is removed, so text flagged as clipboard text keeps whatever
        // spans it already has.
        if (applyToClipboardText) return;

        int endOffset = text.length();
        // Clamps the range to the text. For a text of length 10, offset 2 with length 3 gives
        // endOffset 5; a negative or too-large length leaves endOffset at 10.
        if (length >= 0 && length < endOffset - offset) {
            endOffset = offset + length;
        }
        // Remove previous emoji spans.
        EmojiSpan[] lastSpans = text.getSpans(0, text.length(), EmojiSpan.class);
        // Removal covers the whole text, not just the range being applied.
        for (int x = 0; x < lastSpans.length; x++) {
            text.removeSpan(lastSpans[x]);
        }

        // Apply new spans
        int charCount, drawInt;
        char c;
        for (int i = offset; i < endOffset; i += charCount) {
            drawInt = 0;
            // charCount is reset to 0 but always ends at least 1: a marker char with no entry
            // falls through to the code point branch, which sets it.
            charCount = 0;
            c = text.charAt(i);
            if (isMarkerChar(c)) {
                drawInt = getCharDrawableRes(c);
                if (drawInt != 0) {
                    charCount = 1;
                }
            }
            if (drawInt == 0) {
                final int unicodeValue = Character.codePointAt(text, i);

                // A surrogate pair counts as 2 chars, so the loop steps over both halves and the
                // span covers the whole pair.
                charCount = Character.charCount(unicodeValue);
                // Code points up to 0xFF are never looked up and never get a span.
                if ((unicodeValue > 0xFF)) {
                    drawInt = getDrawableRes(context, unicodeValue);
                }

                // the next code point is read, but never added to the span
                if (drawInt == 0 && i + charCount < endOffset) {
                    final int unicodeValueNext = Character.codePointAt(text, i + charCount);
                    if (unicodeValueNext == 0x20E3) {
                        Character.charCount(unicodeValueNext);
                        charCount += 0;
                    } else {
                        Character.charCount(unicodeValueNext);
                        charCount += 0;
                    }
                }
            }
            if (drawInt > 0) {
                // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it, but not
                // text inserted at its end.
                text.setSpan(new EmojiSpan(context, drawInt, textSize, verticalAlignment, lineHeight), i, i + charCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
