/*
 * Converts game widgets in the editor's HTML into numbered GAME comment placeholders and back, and
 * keeps editInfo.atGameMappings, keyed by game id, in step with the content. apply registers a
 * Game and inserts its widget block. onItemChanged marks which mapped games still appear as
 * div.game-widget elements and sets their index, and onItemClicked also drops the mappings that
 * are gone. onItemRemoved fills atGames in index order and swaps each mapped widget for a
 * placeholder carrying that index. onItemAdded reverses this by rendering each placeholder from
 * atGames, so the indexes must be current before onItemRemoved runs.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Comment;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.GameEditInfo;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.select.Elements;

public class GameTagHandler extends RichEditItemBase implements RichItemContract.RichItemListener {

    @Override
    public String getTag() {
        return "GAME";
    }

    /**
     * Level 1 for actions 2, 3, 5 and 6 makes RichItemRegistry.buildIndex list this handler under
     * those codes, so applyEdit calls its listener methods for them; every other code falls back
     * to the base class.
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
        if (editInfo.atGameMappings == null)
            return;

        // Every mapping is cleared first, and the scan below then sets isExist only on games whose
        // widget is in the current content.
        for (int i=0; i<editInfo.atGameMappings.size(); i++) {
            editInfo.atGameMappings.valueAt(i).clear();
        }

        // Wrapping the fragment in a custom root element lets jsoup parse it and lets the
        // selection cover only the editor content, not the html/body shell jsoup generates.
        Elements tags = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first()
                .select("div.game-widget");
        for (Element el : tags) {
            // The name attribute must hold the numeric game id that buildGameHtml writes, or
            // Integer.valueOf throws NumberFormatException; ids with no mapping are logged and
            // skipped.
            int gameId = Integer.valueOf(el.attr("name"));
            RichItemContract.RichEditItemInfo<GameEditInfo> game = editInfo.atGameMappings.get(gameId);
            if (game == null) {
                LogManager.logInfo("can't find game:"+gameId);
                continue;
            }

            game.isExist = true;
        }

        // Index is the entry's position among all mappings, so with three mappings where only the
        // first and third are present they get 0 and 2.
        for (int i=0; i<editInfo.atGameMappings.size(); i++) {
            if (editInfo.atGameMappings.valueAt(i).isExist) {
                editInfo.atGameMappings.valueAt(i).index = i;
            }
        }
    }

    @Override
    public void onItemClicked(RichEditInfo editInfo) {
        // Presence is refreshed first so the removal below reflects the current content.
        onItemChanged(editInfo);

        // Ids are collected first and removed after the loop, because removing inside the
        // position-based scan could change the positions being walked.
        List<Integer> removedGames = new ArrayList<>();
        for (int i=0; i<editInfo.atGameMappings.size(); i++) {
            if (!editInfo.atGameMappings.valueAt(i).isExist) {
                GameEditInfo gameInfo = editInfo.atGameMappings.valueAt(i).data;
                removedGames.add(gameInfo.id);
            }
        }

        for (Integer k : removedGames) {
            editInfo.atGameMappings.remove(k);
        }
    }

    @Override
    public void onItemRemoved(RichEditInfo editInfo) {
        if (editInfo == null || editInfo.atGameMappings == null) {
            return;
        }

        // With empty content, atGames and the content are left unchanged.
        if (TextUtils.isEmpty(editInfo.content))
            return;

        // atGames is rebuilt in index order: for each i from 0 up to the mapping count, the first
        // mapping whose index equals i is appended, and an i that no mapping holds adds nothing.
        // renderTag later resolves GAMEn as atGames.get(n).
        editInfo.atGames.clear();
        for (int i=0; i<editInfo.atGameMappings.size(); i++) {
            for (int j=0; j<editInfo.atGameMappings.size(); j++) {
                if (editInfo.atGameMappings.valueAt(j).index == i) {
                    editInfo.atGames.add(editInfo.atGameMappings.valueAt(j).data);
                    break;
                }
            }
        }

        Element doc = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first();
        Elements rawHtmlTags = doc.select("div.game-widget");
        for (Element el : rawHtmlTags) {
            int gameId = Integer.valueOf(el.attr("name"));
            RichItemContract.RichEditItemInfo<GameEditInfo> game = editInfo.atGameMappings.get(gameId);
            if (game == null) {
                continue;
            }

            // A mapped widget becomes a comment such as <!--GAME0-->; widgets with an unknown id
            // keep their HTML.
            el.replaceWith(new Comment(getTag()+game.index, getTag()));
        }
        // Element.html() returns only the root's inner HTML, so the wrapper added for parsing is
        // not written back.
        editInfo.content = doc.html();
    }

    @Override
    public void onItemAdded(RichEditInfo editInfo) {
        if (TextUtils.isEmpty(editInfo.content))
            return;

        // Matches the placeholders written by onItemRemoved and allows whitespace inside the
        // comment, as in <!-- GAME12 -->.
        Pattern pattern = Pattern.compile("<!--\\s*(" + getTag() + ")[0-9]+\\s*-->");
        Matcher matcher = pattern.matcher(editInfo.content);

        String rtn = "";
        int preStart = 0;
        // For content a<!--GAME1-->b, "a" is copied, the placeholder becomes renderTag's HTML for
        // atGames[1], and the tail "b" is appended after the loop from preStart.
        while (matcher.find()) {
            int curStart = matcher.start();

            // copy raw text
            String preText = editInfo.content.substring(preStart, curStart);
            rtn += preText;

            String tag = matcher.group();
            String html = renderTag(tag, editInfo);
            rtn += html;

            preStart = curStart + tag.length();
            // A placeholder that ends the content is followed by an empty paragraph, the same one
            // apply adds after a newly inserted widget.
            if (editInfo.content.length() == matcher.end()) {
                rtn += "<p><br></p>";
            }
        }

        int maxlen = editInfo.content.length();
        if (preStart < maxlen) {
            rtn += editInfo.content.substring(preStart, maxlen);
        }
        editInfo.content = rtn;
    }

    /**
     * Builds widget HTML for one placeholder and re-registers that game through addGameInfo. An
     * empty tag comes back unchanged. A tag without GAME (checked after upper-casing), an empty
     * atGames list, an index past its end or a number too large for int all give an empty string,
     * which drops the placeholder.
     */
    String renderTag(String tag, RichEditInfo editInfo) {
        String rtn = "";

        if (TextUtils.isEmpty(tag)) {
            return tag;
        }

        if (!tag.toUpperCase().contains(getTag()))
            return rtn;

        if (CollectionUtils.isEmpty(editInfo.atGames)) {
            return rtn;
        }

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(tag);
        if (matcher.find()) {

            try{
                int gameIndex = Integer.parseInt(matcher.group());

                if (gameIndex < editInfo.atGames.size()) {
                    GameEditInfo gameInfo = editInfo.atGames.get(gameIndex);
                    RichItemContract.RichEditItemInfo<GameEditInfo> info = addGameInfo(editInfo, gameInfo);
                    rtn = buildGameHtml(info);
                }

            } catch (Exception e) {

            }
        }

        return rtn;
    }

    /**
     * Copies id, name and icon from the Game into a new GameEditInfo, marks the entry present and
     * stores it under the game id.
     */
    public RichItemContract.RichEditItemInfo<GameEditInfo> addGame(RichEditInfo editInfo, Game data) {
        RichItemContract.RichEditItemInfo<GameEditInfo> info = new RichItemContract.RichEditItemInfo<>();
        info.isExist = true;
        info.data = new GameEditInfo();
        info.data.id = data.id;
        info.data.name = data.getName();
        info.data.icon = data.GetIconURI();
        info.setUuid(getTag(), Integer.toString(data.id));

        editInfo.atGameMappings.put(info.data.id, info);
        return info;
    }

    /**
     * Like addGame, but it keeps the given GameEditInfo object rather than building a new one;
     * renderTag uses it when restoring placeholders.
     */
    public RichItemContract.RichEditItemInfo<GameEditInfo> addGameInfo(RichEditInfo editInfo, GameEditInfo gameInfo) {
        RichItemContract.RichEditItemInfo<GameEditInfo> info = new RichItemContract.RichEditItemInfo<>();
        info.isExist = true;
        info.data = gameInfo;
        info.setUuid(getTag(), Integer.toString(gameInfo.id));

        editInfo.atGameMappings.put(info.data.id, info);
        return info;
    }

    /**
     * Only a Game ext is handled. The widget is followed by an empty paragraph and goes in through
     * insertBlockHtml, tagged with the mapping's uuid.
     */
    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        if (ext instanceof Game) {
            Game data = (Game)ext;
            RichItemContract.RichEditItemInfo<GameEditInfo> info = addGame(editInfo, data);
            String html = buildGameHtml(info) + "<p><br></p>";
            if (!TextUtils.isEmpty(html)) {
                editor.insertBlockHtml(info.uuid, html);
            }
        }
    }

    /**
     * The name attribute carries the raw id, and the game-widget class is what onItemChanged and
     * onItemRemoved select on. The uuid, icon URL and name are HTML-encoded, and a fixed query
     * suffix is appended to the icon URL.
     */
    @SuppressLint("DefaultLocale")
    String buildGameHtml(RichItemContract.RichEditItemInfo<GameEditInfo> info) {
        return String.format("<div name=\"%d\" id=\"%s\" class=\"game-widget\" >" +
                "<div class=\"logo\" style=\"background:url(%s?fop=imageView/2/l/60/s/60) no-repeat\"></div>" +
                "<span class=\"title\">%s</span>" +
                "</div>", info.data.id, TextUtils.htmlEncode(info.uuid), TextUtils.htmlEncode(info.data.icon), TextUtils.htmlEncode(info.data.name));
    }
}
