package unnamed;

/**
 * A sample game card shown on the card editor's banner: game name, description and author.
 */
public class ExampleGame {
    private String name;
    private String description;
    private String author;

    public ExampleGame(String name, String description, String author) {
        this.name = name;
        this.description = description;
        this.author = author;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }
}
