package unnamed;

/**
 * An item with an id that lists use to drop repeats.
 */
public interface Identifiable {
    Object getId();
}
