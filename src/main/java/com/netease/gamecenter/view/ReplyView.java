/*
 * Reply counter that shows a tinted reply icon and a number. Each time the count is set, the
 * view's own right margin becomes its original value minus the measured width of the number and
 * the text's left margin.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

import unnamed.DrawableUtils;

public class ReplyView extends FrameLayout {
    public ReplyView(Context context) {
        super(context);
        init(context);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ImageView icon;

    private TextView text;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reply_view, this);

        icon = findViewById(R.id.icon);
        text = findViewById(R.id.text);
    }

    // -1 until the original right margin has been read from the layout params
    private int baseRightMargin = -1;

    public void setReplyCount(int number) {
        icon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_60_reply, R.color.ColorWeak));

        // Zero and negative counts both show "0".
        if (number <= 0) {
            text.setText("0");
        } else {
            text.setText(String.valueOf(number));
        }

        // Read only on the first call, so later calls subtract from the layout's margin and not
        // from a margin already reduced. Without margin params it is 0, and no adjustment is made.
        if(baseRightMargin == -1) {
            if(getLayoutParams() instanceof MarginLayoutParams) {
                baseRightMargin = ((MarginLayoutParams)getLayoutParams()).rightMargin;
            }else {
                baseRightMargin = 0;
            }
        }

        if (baseRightMargin > 0) {
            text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = text.getMeasuredWidth();
            int leftMargin = ((MarginLayoutParams)text.getLayoutParams()).leftMargin;

            MarginLayoutParams lp = (MarginLayoutParams)getLayoutParams();
            // E.g. a base of 40 px, a text 12 px wide and a 4 px left margin give 24 px; wide
            // numbers can make the result negative.
            int neededRightMargin = baseRightMargin - width - leftMargin;
            // Layout is requested only when the margin actually changes.
            if(lp.rightMargin != neededRightMargin) {
                lp.rightMargin = neededRightMargin;
                requestLayout();
            }
        }
    }
}
