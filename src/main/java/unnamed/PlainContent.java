/*
 * Share content adding nothing beyond the base type and game id.
 */
package unnamed;

public class PlainContent extends ShareContent {
    public PlainContent(ContentType contentType, int gameId) {
        super(contentType, gameId);
    }
}
