/*
 * Abstract base for share content: it passes type and game id to BaseContent and adds a settable
 * public image URL.
 */
package unnamed;

import com.netease.gamecenter.share.content.BaseContent;

public abstract class ShareContent extends BaseContent {

    public String imageUrl;

    public ShareContent(ContentType contentType, int gameId) {
        super(contentType, gameId);

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
