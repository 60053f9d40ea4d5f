/*
 * Renders a notice attachment as an optional title, body text and a detail button that is shown
 * only when a link exists. Tapping the content opens that link through the router, and a long
 * press offers a copy-to-clipboard dialog. The stored link is refreshed on each bind, so clicks
 * use the currently bound message.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.gamecenter.R;
import com.netease.gamecenter.im.CustomMessage.NoticeAttachment;

import java.util.ArrayList;
import java.util.List;

public class NoticeMessageItem extends BaseMessageItem{
    TextView titleView;
    TextView contentView;
    View detailButton;

    String linkUrl;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.nim_notice_content;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findItemView(R.id.title);
        contentView = (TextView) findItemView(R.id.content);
        // Uses findView from MessageItemBase, which searches the same row view as findItemView.
        detailButton = findView(R.id.btn_detail_group);
    }

    @Override
    protected void bindContent() {
        updateTime();
        updateStatus();
    }

    private void updateTime() {
    }

    private void updateStatus() {
        // The registry routes NoticeAttachment to this item; any other attachment type would make
        // this cast throw.
        NoticeAttachment attachment = (NoticeAttachment) message.getAttachment();

        // With a title, the body switches to the secondary text color; without one it uses the
        // normal color.
        if (!TextUtils.isEmpty(attachment.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(attachment.getTitle());
            contentView.setTextColor(contentView.getResources().getColor(R.color.ColorTextSub));
        } else {
            titleView.setVisibility(View.GONE);
            contentView.setTextColor(contentView.getResources().getColor(R.color.ColorTextNormal));
        }

        if (!TextUtils.isEmpty(attachment.getLink())) {
            detailButton.setVisibility(View.VISIBLE);
        } else {
            detailButton.setVisibility(View.GONE);
        }

        contentView.setText(attachment.getContent());
        // Kept for onContentClick; an empty or null link makes the click do nothing.
        linkUrl = attachment.getLink();
    }

    @Override
    protected void onContentClick() {
        if (!TextUtils.isEmpty(linkUrl)) {
            // Requires the context set through setContext to be an Activity.
            UriRouter.openUri((Activity) context, linkUrl);
        }
    }

    /**
     * Acts as a long-press action rather than a flag: every long press shows a one-option list
     * dialog, and returning true stops the item listener from running.
     */
    @Override
    protected boolean isLongClickOverridden() {
        List<String> options = new ArrayList<>();
        options.add("复制");
        List<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the body text, not the title, as a plain-text clip.
                ClipData clip = ClipData.newPlainText("notice content", contentView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        DialogUtils.showListDialog(context, options, listeners);

        return true;
    }
}
