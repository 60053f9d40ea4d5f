package unnamed;

/** One entry of a player's play list: the url. */
public class TextHolder {
    public String text;
}
