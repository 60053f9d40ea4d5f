package unnamed;

/**
 * The defaults describe an untagged, inline item with no placeholder, registered for no action.
 */
public class RichItem {
    public boolean isBlock() {
        return false;
    }

    public String getTag() {
        return "";
    }

    public String getPlaceholder() {
        return null;
    }

    // Priority of this item for an action; -1 means the item is not registered for it.
    int getLevel(int actionType) {
        return -1;
    }

    public int findIndex(String tag) {
        return -1;
    }
}
