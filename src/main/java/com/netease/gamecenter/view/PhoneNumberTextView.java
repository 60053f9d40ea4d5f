/*
 * Displays a formatted phone number, and when a second, partial number matches its start, draws
 * that leading part in a stronger colour than the rest.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.netease.gamecenter.R;

import unnamed.PhoneNumberFormatter;

public class PhoneNumberTextView extends AppCompatTextView {
    public PhoneNumberTextView(Context context) {
        super(context);
    }

    public PhoneNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence formattedPhoneNumber, CharSequence unformattedPhoneNumber) {
        String formatted = PhoneNumberFormatter.formatMobile(formattedPhoneNumber);
        String unformatted = PhoneNumberFormatter.formatMobile(unformattedPhoneNumber);
        // Both values go through the same formatter so their separators line up before the prefix
        // test; e.g. if the partial number formats to five characters, characters 0 to 4 take
        // ColorBody and the rest take ColorSubWeakBody.
        if (formatted.startsWith(unformatted)) {
            SpannableString string = new SpannableString(formatted);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorBody)), 0, unformatted.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorSubWeakBody)), unformatted.length(), formatted.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(string);
        } else {
            // Without a common prefix the formatted number is shown with no colouring.
            setText(formatted);
        }
    }
}
