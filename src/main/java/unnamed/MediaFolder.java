/*
 * Plain holder for one media folder: its display name, its bucket key and its items.
 */
package unnamed;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder {
    public String name;
    public String bucketId;
    public List<MediaInfo> items = new ArrayList<>();
}
