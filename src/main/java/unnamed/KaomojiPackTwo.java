/*
 * Holds a second fixed page of kaomoji, built once into a static array whose order is the display
 * order. Leading or trailing spaces in an entry are part of its text.
 */
package unnamed;

public class KaomojiPackTwo {

    /**
     * As in the first pack, the final entry is code point 0x1F519, so both pages end with that
     * same specially drawn item.
     */
    public static final EmojiItem[] items = {
            EmojiItem.create("( ′ェ`）"),
            EmojiItem.create("（￣Ｑ￣）╯"),
            EmojiItem.create("(;¬_¬)"),
            EmojiItem.create("(´・ω・`)"),
            EmojiItem.create("(╬▔皿▔) "),
            EmojiItem.create("╮(╯▽╰)╭"),
            EmojiItem.create("(ノ｀Д´)ノ"),
            EmojiItem.create("┏(゜ロ゜;)┛"),
            EmojiItem.create("(●´ω｀●)"),
            EmojiItem.create("(￣ε(#￣)"),
            EmojiItem.create(" (/≧▽≦/)"),
            EmojiItem.create("o(￣ヘ￣*o)"),
            EmojiItem.create("(｡・`ω´･)"),
            EmojiItem.create("(｡˘•ε•˘｡)"),
            EmojiItem.create("( • ω - )"),
            EmojiItem.create(" _(:3 」∠)_"),
            EmojiItem.create("(ง •̀_•́)ง"),
            EmojiItem.create("( ´◔ ‸◔`)"),
            EmojiItem.create("\\(˙<>˙)/"),
            EmojiItem.create(0x1F519),
    };
}
