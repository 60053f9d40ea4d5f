package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.netease.gamecenter.R;
import com.netease.gamecenter.emoji.KzEmojiTextView;

/**
 * Adapter for one grid of emoji items. It inflates emojicon_item and shows each item's text in a
 * KzEmojiTextView.
 */
public class EmojiAdapter extends ArrayAdapter<EmojiItem> {

    private boolean useSystemDefault = false;

    public EmojiAdapter(Context context, EmojiItem[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is set only when a view is first inflated.
        // The system-default flag is set again below for every item, recycled views included.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
            ViewHolder holder = new ViewHolder();
            holder.emojiText = (KzEmojiTextView) convertView.findViewById(R.id.emojicon_icon);
            holder.emojiText.setUseSystemDefault(useSystemDefault);
            convertView.setTag(holder);
        }

        EmojiItem item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // EmojiSpans maps this code point to an app drawable, so this item is forced to draw with
        // that drawable rather than the system glyph.
        if (item.getText().equals(EmojiItem.codePointToString(0x1F519))) { // force this emojicon to use our definition, not the default one
            holder.emojiText.setUseSystemDefault(false);
        } else {
            holder.emojiText.setUseSystemDefault(useSystemDefault);
        }
        holder.emojiText.setText(item.getText());
        return convertView;
    }

    static class ViewHolder {
        KzEmojiTextView emojiText;
    }
}
