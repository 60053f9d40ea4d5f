package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps a field's length counting a non-ASCII character (e.g. a Chinese one) as 2 and any other as 1,
 * so a limit of 20 holds 10 Chinese characters.
 */
public class MaxLengthFilter implements InputFilter {
    private final int max;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    private static int width(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) {
            n += s.charAt(i) < 128 ? 1 : 2;
        }
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = max - (width(dest, 0, dest.length()) - width(dest, dstart, dend));
        int i = start;
        while (i < end && (room -= source.charAt(i) < 128 ? 1 : 2) >= 0) {
            i++;
        }
        return i == end ? null : source.subSequence(start, i);
    }
}
