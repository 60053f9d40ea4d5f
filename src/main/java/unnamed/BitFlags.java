/*
 * Named single-bit int constants, a four-bit mask built from them and a test for whether a value
 * has every bit of a flag set.
 */
package unnamed;

public class BitFlags {

    public static int FLAG_NONE = 0;
    public static int FLAG_BLUE_POST = 1;

    public static int FLAG_BIT_2 = 1 << 1;
    public static int FLAG_BIT_4 = 1 << 2;
    public static int FLAG_BIT_8 = 1 << 3;
    public static int FLAG_BIT_16 = 1 << 4;
    public static int FLAG_BIT_32 = 1 << 5;
    public static int FLAG_BIT_64 = 1 << 6;
    public static int FLAG_BIT_128 = 1 << 7;
    public static int FLAG_BIT_256 = 1 << 8;
    public static int FLAG_BIT_512 = 1 << 9;
    public static int FLAG_BIT_1024 = 1 << 10;
    public static int FLAG_BIT_2048 = 1 << 11;
    public static int FLAG_BIT_4096 = 1 << 12;
    public static int FLAG_BIT_8192 = 1 << 13;
    public static int FLAG_BIT_16384 = 1 << 14;
    public static int FLAG_ACCOUNT_SWITCHING = 1 << 15;
    public static int FLAG_BIT_131072 = 1 << 17;
    public static int FLAG_BIT_262144 = 1 << 18;
    public static int FLAG_BIT_524288 = 1 << 19;
    public static int FLAG_BIT_1048576 = 1 << 20;
    public static int FLAG_BIT_2097152 = 1 << 21;
    
    /**
     * Sets bits 2, 5, 6 and 7, so the mask is 4 + 32 + 64 + 128 = 228.
     */
    public static int FLAG_MASK_COMBINED = FLAG_BIT_4 | FLAG_BIT_32 | FLAG_BIT_64 | FLAG_BIT_128;

    public static boolean hasFlag(int value, int flag) {
        // True only when all bits of flag are set in value. For example, value 0x24 with
        // FLAG_MASK_COMBINED gives 36 & 228 = 36, which is not 228, so the result is false.
        // FLAG_NONE gives true for any value.
        return (value & flag) == flag;
    }
}
