/*
 * Turns @-mention links in the editor's HTML into numbered USER comment placeholders and back,
 * tracking mentioned users in editInfo.atUserMappings keyed by user id. apply registers a UserBase
 * and inserts its mention link. onItemChanged flags which mapped users still have an .at-user
 * element and numbers them, and onItemClicked also drops the rest. onItemRemoved orders atUsers by
 * those numbers and replaces each known mention with a comment, and onItemAdded rebuilds the links
 * from atUsers.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Comment;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.netease.gamecenter.data.UserBase;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.select.Elements;

public class UserTagHandler extends RichEditItemBase implements RichItemContract.RichItemListener {

    @Override
    public String getTag() {
        return "USER";
    }

    /**
     * Level 1 for actions 2, 3, 5 and 6 lists this handler under those codes in buildIndex; other
     * codes defer to the base class.
     */
    @Override
    public int getLevel(int actionType) {
        switch (actionType) {
            case 2:
            case 3:
            case 5:
            case 6:
                return 1;
            default:
                return super.getLevel(actionType);
        }
    }

    @Override
    public void onItemChanged(RichEditInfo editInfo) {
        if (editInfo.atUserMappings == null) {
            return;
        }

        // Every mapping is cleared first, and the scan below then sets isExist only on users still
        // mentioned in the content.
        for (int i=0; i<editInfo.atUserMappings.size(); i++) {
            editInfo.atUserMappings.valueAt(i).clear();
        }

        // The custom root wrapper keeps the selection inside the editor fragment rather than
        // jsoup's generated document shell.
        Elements tags = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first()
                .select(".at-user");
        LogManager.logDebug("html:" + editInfo.content + " size:" + tags.size());
        for (Element el : tags) {
            // The name attribute must be the numeric user id that buildUserHtml writes, or
            // Integer.valueOf throws NumberFormatException; unknown ids are logged and skipped.
            int atId = Integer.valueOf(el.attr("name"));
            RichItemContract.RichEditItemInfo<UserBase> ai = editInfo.atUserMappings.get(atId);
            if (ai == null) {
                LogManager.logInfo("can't find user:"+atId);
                continue;
            }

            ai.isExist = true;
        }

        // index counts only existing entries in atUserMappings order, not the mention's position in the content.
        int index = 0;
        // For mappings ordered present, absent, present, the indexes become 0, -1, 1.
        for (int i=0; i<editInfo.atUserMappings.size(); i++) {
            if (editInfo.atUserMappings.valueAt(i).isExist) {
                editInfo.atUserMappings.valueAt(i).index = index++;
            } else {
                editInfo.atUserMappings.valueAt(i).index = -1;
            }
        }
    }

    @Override
    public void onItemClicked(RichEditInfo editInfo) {
        onItemChanged(editInfo);
        if (editInfo.atUserMappings == null) {
            return;
        }

        // Ids are gathered first and removed afterwards, so the position-based loop is not walking
        // a collection that is changing under it.
        List<Integer> removedAtIds = new ArrayList<>();
        for (int i=0; i<editInfo.atUserMappings.size(); i++) {
            if (!editInfo.atUserMappings.valueAt(i).isExist) {
                UserBase ai = editInfo.atUserMappings.valueAt(i).data;
                removedAtIds.add(ai.id);
            }
        }

        for (Integer k : removedAtIds) {
            editInfo.atUserMappings.remove(k);
        }
    }

    @Override
    public void onItemRemoved(RichEditInfo editInfo) {
        if (editInfo == null || editInfo.atUserMappings == null) {
            return;
        }

        if (TextUtils.isEmpty(editInfo.content))
            return;

        // Because indexes are dense, atUsers gets one entry per present user; indexes 0, -1, 1
        // give the first and third users. The mention with index n then becomes <!--USERn-->
        // below.
        editInfo.atUsers.clear();
        for (int i=0; i<editInfo.atUserMappings.size(); i++) {
            for (int j=0; j<editInfo.atUserMappings.size(); j++) {
                if (editInfo.atUserMappings.valueAt(j).index == i) {
                    editInfo.atUsers.add(editInfo.atUserMappings.valueAt(j).data);
                    break;
                }
            }
        }

        Element doc = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first();
        // .at-user selects by class alone, so any element with that class is replaced if its name
        // is a known id.
        Elements rawHtmlTags = doc.select(".at-user");
        LogManager.logDebug("html:" + editInfo.content + " size:" + rawHtmlTags.size());
        for (Element el : rawHtmlTags) {
            int atId = Integer.valueOf(el.attr("name"));
            RichItemContract.RichEditItemInfo<UserBase> at = editInfo.atUserMappings.get(atId);
            if (at == null) {
                continue;
            }

            el.replaceWith(new Comment(getTag()+at.index, getTag()));
        }
        // Element.html() returns only the root's inner HTML, so the parsing wrapper is dropped.
        editInfo.content = doc.html();
    }

    @Override
    public void onItemAdded(RichEditInfo editInfo) {
        if (TextUtils.isEmpty(editInfo.content))
            return;

        // Matches placeholders such as <!--USER0--> or <!-- USER3 -->, as written by
        // onItemRemoved.
        Pattern pattern = Pattern.compile("<!--\\s*(" + getTag() + ")[0-9]+\\s*-->");
        Matcher matcher = pattern.matcher(editInfo.content);

        String rtn = "";
        int preStart = 0;
        while (matcher.find()) {
            int curStart = matcher.start();

            // copy raw text
            String preText = editInfo.content.substring(preStart, curStart);
            rtn += preText;

            String tag = matcher.group();
            String html = renderTag(tag, editInfo);
            rtn += html;

            // Content after the last placeholder is appended after the loop, so "hi <!--USER0-->
            // there" becomes "hi " followed by renderTag's output for atUsers[0], then " there".
            preStart = curStart + tag.length();
        }

        int maxlen = editInfo.content.length();
        if (preStart < maxlen) {
            rtn += editInfo.content.substring(preStart, maxlen);
        }
        editInfo.content = rtn;
    }

    /**
     * Builds the mention link for one placeholder and re-registers the user through addUser. An
     * empty tag comes back unchanged. A tag without USER, an empty atUsers list, an index out of
     * range or an index too large for int give an empty string.
     */
    String renderTag(String tag, RichEditInfo editInfo) {
        String rtn = "";

        if (TextUtils.isEmpty(tag)) {
            return tag;
        }

        if (!tag.toUpperCase().contains(getTag()))
            return rtn;

        if (CollectionUtils.isEmpty(editInfo.atUsers)) {
            return rtn;
        }

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(tag);
        if (matcher.find()) {
            int atIndex = -1;

            try{
                atIndex = Integer.parseInt(matcher.group());

                if (atIndex < editInfo.atUsers.size()) {
                    UserBase ai = editInfo.atUsers.get(atIndex);
                    RichItemContract.RichEditItemInfo<UserBase> info = addUser(editInfo, ai);
                    rtn = buildUserHtml(info);
                }
            } catch (Exception e) {
            }
        }

        return rtn;
    }

    /**
     * Copies only id and nickname into a new UserBase, marks the entry present and stores it under
     * the user id.
     */
    private RichItemContract.RichEditItemInfo<UserBase> addUser(RichEditInfo editInfo, UserBase user) {
        RichItemContract.RichEditItemInfo<UserBase> info = new RichItemContract.RichEditItemInfo<>();
        info.isExist = true;
        info.data = new UserBase();
        info.data.id = user.id;
        info.data.nickname = user.nickname;
        info.setUuid(getTag(), Integer.toString(user.id));

        editInfo.atUserMappings.put(info.data.id, info);
        return info;
    }

    /**
     * Only a UserBase ext is handled, and the link goes in through insertHtml rather than the
     * insertBlockHtml the game handler uses.
     */
    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        if (ext instanceof UserBase) {
            UserBase user = (UserBase)ext;
            RichItemContract.RichEditItemInfo<UserBase> info = addUser(editInfo, user);
            String atHtml = buildUserHtml(info);
            if (!TextUtils.isEmpty(atHtml)) {
                editor.insertHtml(info.uuid, atHtml);
            }
        }
    }

    /**
     * Builds an anchor whose javascript:void(0) href does nothing when clicked. It carries the
     * at-user class and the numeric id in name for the selectors above, the uuid in id, "@" plus
     * the HTML-encoded nickname as text, and a trailing non-breaking space.
     */
    @SuppressLint("DefaultLocale")
    String buildUserHtml(RichItemContract.RichEditItemInfo<UserBase> info) {
        return String.format("<a href=\"%s\" class=\"at-user\"  name=\"%d\" id=\"%s\">@%s</a>&nbsp;",
                "javascript:void(0)", info.data.id, info.uuid, TextUtils.htmlEncode(info.data.nickname));
    }
}
