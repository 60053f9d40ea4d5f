/*
 * Holds one fixed page of kaomoji as EmojiItem entries, built once into a static array in display
 * order. Spaces inside the strings are part of the text that is shown and inserted.
 */
package unnamed;

public class KaomojiPackOne {

    /**
     * The last entry is built from code point 0x1F519, which EmojiAdapter always draws with the
     * app's own image and which EmojiSpans maps to a drawable.
     */
    public static final EmojiItem[] items = {
            EmojiItem.create("ಥ_ಥ"),
            EmojiItem.create("→_→"),
            EmojiItem.create("←_←"),
            EmojiItem.create("(=｀ω´=)"),
            EmojiItem.create("(￣∀￣)"),
            EmojiItem.create("(ΘωΘ)"),
            EmojiItem.create("(￣ˇ￣)"),
            EmojiItem.create("（⊙ˍ⊙）"),
            EmojiItem.create("(＞д＜)"),
            EmojiItem.create("\uff08\u00af\ufe43\u00af\uff09"),
            EmojiItem.create("(〒︿〒)"),
            EmojiItem.create("\uff08\uffe3\ufe4f\uffe3\uff09"),
            EmojiItem.create(" (⊙□⊙) "),
            EmojiItem.create("（/ω＼）"),
            EmojiItem.create("( ^ω^)"),
            EmojiItem.create("(-ω- )"),
            EmojiItem.create("(ΦωΦ) "),
            EmojiItem.create("（￣┬￣；）"),
            EmojiItem.create("( ＞ω＜)"),
            EmojiItem.create(0x1F519),
    };
}
