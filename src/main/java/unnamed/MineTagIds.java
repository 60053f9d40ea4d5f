package unnamed;

import com.netease.gamecenter.api.RequestTags;

import java.util.List;

/**
 * The user's own tag ids, as read from and posted to the server.
 */
public class MineTagIds extends RequestTags {

    public static MineTagIds fromIds(List<Integer> ids) {
        MineTagIds m = new MineTagIds();
        m.tagIds = ids;
        return m;
    }
}
