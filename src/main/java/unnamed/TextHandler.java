/*
 * Inserts a String ext as text, except that the string EmojiItem.toEmoji(128281) returns triggers
 * deleteBackward instead; any other ext is ignored.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

public class TextHandler extends RichEditItemBase {

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        if (ext instanceof String) {
            String text = (String) ext;
            if (text.equals(EmojiItem.toEmoji(128281))) {
                editor.deleteBackward();
            } else {
                editor.insertText(text);
            }
        }
    }
}
