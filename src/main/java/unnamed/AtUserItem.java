/*
 * Expands user markers inline. buildText scans text for markers such as <!--USER0-->, copies the
 * text between them and replaces each marker with the result of resolveUserTag. resolveUserTag
 * looks the digits up in info.atUsers and renders an HTML anchor through toUserLink. It produces
 * no detail item and reports level 1 for parse type 7.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.data.UserBase;
import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUserItem extends RichItem implements RichItemContract.RichItemDataProvider {
    @Override
    public int getLevel(int parseType) {
        switch (parseType) {
            case 7:
                return 1;
            default:
                return super.getLevel(parseType);
        }
    }

    @Override
    public String buildText(String text, RichViewInfo info) {
        if (!TextUtils.isEmpty(text)) {
            String tag;
            Matcher matcher = Pattern.compile("<!--\\s*(USER)[0-9]+\\s*-->").matcher(text);
            StringBuilder content = new StringBuilder();
            int start = 0;
            // Copies the gap before each marker, then the marker's replacement; start moves past
            // the marker so the tail after the last one is appended below. Example: "hi
            // <!--USER0--> ok" becomes "hi " + link + " ok".
            while (matcher.find()) {
                int index = matcher.start();
                content.append(text.substring(start, index));
                tag = matcher.group();
                content.append(this.resolveUserTag(tag, info));
                start = index + tag.length();
            }
            int length = text.length();
            if (start < length) {
                content.append(text.substring(start, length));
            }
            text = content.toString();
        }
        return text;
    }

    /**
     * Returns an empty string for any marker it cannot resolve (no "user" in it, no users, no
     * digits, index out of range or too large for an int), so such markers vanish from the text;
     * only an empty or null tag comes back unchanged.
     */
    String resolveUserTag(String tag, RichViewInfo richViewInfo) {
        String result = tag;
        if (!TextUtils.isEmpty(tag)) {
            result = "";
            tag = tag.toLowerCase();
            if (tag.contains("user")) {
                if (!CollectionUtils.isEmpty(richViewInfo.atUsers)) {
                    Matcher matcher = Pattern.compile("[0-9]+").matcher(tag);
                    if (matcher.find()) {
                        tag = matcher.group();
                        try {
                            int index = Integer.parseInt(tag);
                            if (index < richViewInfo.atUsers.size()) {
                                result = toUserLink(richViewInfo.atUsers.get(index));
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }
        return result;
    }

    String toUserLink(UserBase user) {
        return String.format("<a href='ypw://event_user/%d'>@%s</a>", user.id,
                TextUtils.htmlEncode(String.valueOf(user.nickname)));
    }

    @Override
    public RichItemTypes.TypedItem buildDetail(String tag, RichViewInfo richViewInfo) {
        return null;
    }
}
