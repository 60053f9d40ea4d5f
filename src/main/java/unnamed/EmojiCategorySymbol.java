package unnamed;

/** Second emoji page: hearts, hands and signs, then the delete key. */
public class EmojiCategorySymbol {
    private static final int[] CODES = {0x2764, 0x1F494, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F44A, 0x1F64F, 0x1F4AA,
            0x1F525, 0x1F4A9, 0x1F389, 0x1F381, 0x1F339, 0x1F382, 0x2B50, 0x1F31F, 0x1F4AF, 0x1F3AE, 0x1F680, 0x1F519};
    public static final EmojiItem[] EMOJIS = new EmojiItem[CODES.length];

    static {
        for (int i = 0; i < CODES.length; i++) {
            EMOJIS[i] = EmojiItem.create(CODES[i]);
        }
    }
}
