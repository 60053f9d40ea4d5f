/*
 * Jackson model of a search response holding game, tag, recommendation, user and group lists, each
 * starting empty so that an absent key still leaves a usable list. getTerms flattens tags, games,
 * users and groups into one list of term strings.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.Tag;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchResult2 {
    @JsonProperty("games")
    public List<GameItem> games = new ArrayList<>();
    @JsonProperty("tags")
    public List<Tag> tags = new ArrayList<>();
    @JsonProperty("recs")
    public List<GameItem> recs = new ArrayList<>();
    @JsonProperty("users")
    public List<UserItem> users = new ArrayList<>();
    @JsonProperty("groups")
    public List<GroupItem> groups = new ArrayList<>();

    /**
     * Builds the list in a fixed order: each tag's text first, then the game, user and group terms
     * not already present. Tags are added without a duplicate check, so two equal tags both
     * appear, and recs are not read at all. Example: tags [a], games [a, b] and users [b, c] give
     * [a, b, c]. contains is a linear scan, so the cost grows with the square of the item count.
     */
    public List<String> getTerms() {
        List<String> ret = new ArrayList<>();
        for (Tag tag : tags) {
            ret.add(tag.tag);
        }
        for (GameItem game : games) {
            if (!ret.contains(game.term)) {
                ret.add(game.term);
            }
        }
        for (UserItem user : users) {
            if (!ret.contains(user.term)) {
                ret.add(user.term);
            }
        }
        for (GroupItem group : groups) {
            if (!ret.contains(group.term)) {
                ret.add(group.term);
            }
        }
        return ret;
    }

    /**
     * One game hit; published and iosOnly are boxed Booleans, so a missing key stays null rather
     * than false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GameItem {
        @JsonProperty("term")
        public String term;
        @JsonProperty("published")
        public Boolean published;
        @JsonProperty("ios_only")
        public Boolean iosOnly;
        @JsonProperty("icon")
        public String icon;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserItem {
        @JsonProperty("term")
        public String term;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupItem {
        @JsonProperty("term")
        public String term;
    }
}
