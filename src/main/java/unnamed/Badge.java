/*
 * A badge rule mapped by Jackson, with a type, level, required points and image. Two lookups scan
 * a list for a given type and point total: one finds the highest level reached, the other the
 * level right after it.
 */
package unnamed;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Badge {
    @JsonProperty("btype")
    public String type;
    @JsonProperty("level")
    public int level;
    @JsonProperty("point")
    public int point;
    @JsonProperty("img_url")
    public String imageUrl;

    /**
     * Keeps the last badge of the type whose points are met and whose level is not below the best
     * so far, so ties go to the later entry. A null list or empty type gives null. Example: levels
     * 1, 2 and 3 at 0, 100 and 300 points with 150 points gives level 2.
     */
    public static Badge findBestMatch(List<Badge> badgeList, String type, int point) {
        Badge hit = null;
        int lastMatchedLevel = 0;
        if (badgeList != null && !TextUtils.isEmpty(type)) {
            for (Badge badge : badgeList) {
                if (badge.type.equals(type) && badge.level >= lastMatchedLevel && point >= badge.point) {
                    hit = badge;
                    lastMatchedLevel = badge.level;
                }
            }
        }
        return hit;
    }

    /**
     * One pass tracks the highest level reached and takes a badge whose level is one above the
     * level reached so far, so the result depends on list order. With the ordered example above,
     * 150 points gives level 3. null means no such badge.
     */
    public static Badge findNextLevel(List<Badge> badgeList, String type, int point) {
        Badge nextBadge = null;
        int lastMatchedLevel = 0;
        if (badgeList != null && !TextUtils.isEmpty(type)) {
            for (Badge badge : badgeList) {
                if (badge.type.equals(type) && badge.level >= lastMatchedLevel && point >= badge.point) {
                    lastMatchedLevel = badge.level;
                }
                if (badge.type.equals(type) && badge.level == lastMatchedLevel + 1) {
                    nextBadge = badge;
                }
            }
        }
        return nextBadge;
    }
}
