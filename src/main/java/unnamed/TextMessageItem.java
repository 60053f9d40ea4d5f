/*
 * Renders a plain-text message in a TextView that carries its own left or right bubble and
 * padding, with links made tappable by LinkMovementMethod. The content frame's backgrounds are
 * zeroed so only the text view's bubble shows. Click and long press on the text view reuse the
 * base item's handlers.
 */
package unnamed;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class TextMessageItem extends BaseMessageItem {

    @Override
    protected int getContentLayoutRes() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected void bindContent() {
        updateStatus();



        TextView textView = (TextView) findItemView(R.id.nim_message_item_text_body);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });
        CharSequence text = getMessageText();
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Reuses the listener that the base class rebuilt just before bindContent, so a long press
        // behaves the same on the text as on the surrounding frame.
        textView.setOnLongClickListener(longClickListener);
    }

    private void updateStatus() {
        TextView textView = (TextView) findItemView(R.id.nim_message_item_text_body);
        if (isIncoming()) {
            textView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            // Incoming bubbles get 15 dp on the left and 10 dp on the right, outgoing ones the
            // reverse, with 8 dp top and bottom.
            textView.setPadding(ScreenUtils.dipToPx(15), ScreenUtils.dipToPx(8), ScreenUtils.dipToPx(10), ScreenUtils.dipToPx(8));
            textView.setTextColor(textView.getResources().getColor(R.color.ColorTextNormal));
        } else {
            textView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            textView.setPadding(ScreenUtils.dipToPx(10), ScreenUtils.dipToPx(8), ScreenUtils.dipToPx(15), ScreenUtils.dipToPx(8));
            textView.setTextColor(textView.getResources().getColor(R.color.ColorTextLight));
        }
    }

    @Override
    protected int getLeftBackgroundRes() {
        // Zero clears the content frame's background through setBackgroundResource(0).
        return 0;
    }

    @Override
    protected int getRightBackgroundRes() {
        return 0;
    }

    /**
     * Overridable hook for the displayed text, which defaults to the message content.
     */
    protected String getMessageText() {
        return message.getContent();
    }
}
