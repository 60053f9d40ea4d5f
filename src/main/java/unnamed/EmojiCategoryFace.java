package unnamed;

/** First emoji page: twenty faces, then the delete key. */
public class EmojiCategoryFace {
    public static final EmojiItem[] EMOJIS = new EmojiItem[21];

    static {
        for (int i = 0; i < 20; i++) {
            EMOJIS[i] = EmojiItem.create(0x1F600 + i);
        }
        EMOJIS[20] = EmojiItem.create(0x1F519);
    }
}
