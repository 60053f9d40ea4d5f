package unnamed;

/**
 * Base of the objects kept in RealmStore.
 */
public abstract class BaseItem {
}
