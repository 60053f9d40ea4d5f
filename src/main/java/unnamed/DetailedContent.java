/*
 * Share content that adds public title, link and description fields to the type and game id passed
 * to the base constructor.
 */
package unnamed;

public class DetailedContent extends ShareContent {

    public String title;
    public String url;
    public String description;

    public DetailedContent(ContentType contentType, int gameId, String title, String url, String description) {
        super(contentType, gameId);
        this.title = title;
        this.url = url;
        this.description = description;
    }
}
