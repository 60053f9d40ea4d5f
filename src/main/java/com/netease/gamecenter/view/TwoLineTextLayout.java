/*
 * Inflates a two-TextView layout and sets both lines in one call. The SpannableString overload
 * lets the first line keep styling spans while the second stays plain text.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class TwoLineTextLayout extends LinearLayout {
    private TextView firstLine;
    private TextView secondLine;

    public TwoLineTextLayout(Context context) {
        super(context);
        init(context);
    }

    public TwoLineTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoLineTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the children directly, which is why
        // `findViewById` on this finds them.
        LayoutInflater.from(context).inflate(R.layout.two_line_text_layout, this);
        firstLine = (TextView) findViewById(R.id.two_line_textView1);
        secondLine = (TextView) findViewById(R.id.two_line_textView2);
    }

    public void setText(String firstLine, String secondLine) {
        this.firstLine.setText(firstLine);
        this.secondLine.setText(secondLine);
    }

    public void setText(SpannableString firstLine, String secondLine) {
        this.firstLine.setText(firstLine);
        this.secondLine.setText(secondLine);
    }
}
