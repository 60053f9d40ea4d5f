/*
 * Exposes one default flags value, taken from the combined mask in BitFlags.
 */
package unnamed;

public class CommentConstants {
    public static final int defaultFlags = BitFlags.FLAG_MASK_COMBINED;
}
