/*
 * Turns VOTE markers into vote items. buildDetail reads the first digit run of a marker containing
 * VOTE as an index into info.votes and returns a VoteItem holding that entry. Empty vote lists,
 * out-of-range indexes and digit runs too long for an int give null. The item reports level 1 for
 * parse type 8 and builds no text.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoteTagItem extends RichItem implements RichItemContract.RichItemDataProvider {
    @Override
    public String getTag() {
        return "VOTE";
    }

    @Override
    public String buildText(String text, RichViewInfo info) {
        return null;
    }

    @Override
    public int getLevel(int parseType) {
        switch(parseType) {
            case 8:
                return 1;
            default:
                return super.getLevel(parseType);
        }
    }

    @Override
    public RichItemTypes.TypedItem buildDetail(String tag, RichViewInfo info) {
        RichItemTypes.VoteItem value = null;
        if (!TextUtils.isEmpty(tag)) {
            if (tag.toUpperCase().contains(getTag())) {
                if (CollectionUtils.isEmpty(info.votes)) {
                    return null;
                }
                // Example: "<!-- VOTE0 -->" with one vote selects votes.get(0), while VOTE1 is out
                // of range and leaves value null.
                Matcher matcher = Pattern.compile("[0-9]+").matcher(tag);
                if (matcher.find()) {
                    tag = matcher.group();
                    try {
                        int index = Integer.parseInt(tag);
                        if (index < info.votes.size()) {
                            value = new RichItemTypes.VoteItem();
                            value.vote = info.votes.get(index);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        }
        return value;
    }
}
