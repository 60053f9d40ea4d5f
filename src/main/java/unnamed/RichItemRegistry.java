/*
 * Holds rich-edit items keyed by type, plus an index of them per action code, and routes editor
 * actions to them. buildIndex must run after every addItem call: it scans action codes 0 to 8 and
 * lists each item under every code for which its getLevel returns 0, 1 or 2. applyEdit sends
 * listener callbacks to the listed items, transformView chains text providers, and findMatch asks
 * providers for a detail. applyAction skips the index and calls the item registered under a type
 * directly.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.richwidget.item.RichItemContract;
import com.netease.ypw.android.common.SerializableSparseArray;

import java.util.ArrayList;
import java.util.List;

public class RichItemRegistry {
    private SerializableSparseArray<RichItem> items = new SerializableSparseArray<>();
    /**
     * Maps each action code to the items whose getLevel for it is 0, 1 or 2; only buildIndex fills
     * it.
     */
    private SerializableSparseArray<List<RichItem>> itemsByType = new SerializableSparseArray<>();

    public void addItem(int type, RichItem item) {
        items.put(type, item);
    }

    /**
     * The lists are never cleared, so a second call adds every item again, and items added later
     * stay unlisted until this runs.
     */
    public void buildIndex() {
        for (int i=0; i<items.size(); i++) {
            RichItem item = items.valueAt(i);

            // getLevel gives one value per code, so the level loop adds an item at most once per
            // code. List order follows the items' positions in items, not their levels.
            for (int j=0; j<9; j++) {
                for (int k=2; k>-1; k--) {
                    if (item.getLevel(j) == k) {
                        List<RichItem> list = itemsByType.get(j);
                        if (list == null) {
                            list = new ArrayList<>();
                            itemsByType.put(j, list);
                        }

                        list.add(item);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a code no item was listed under, which callers check for.
     */
    public List<RichItem> getItemsOfType(int type) {
        return itemsByType.get(type);
    }

    /**
     * Code 2 calls onItemAdded, 3 onItemRemoved, 5 onItemChanged and 6 onItemClicked on each
     * listed listener in list order. Other codes, and items that are not listeners, do nothing.
     */
    public void applyEdit(int button, RichEditInfo editInfo) {
        List<RichItem> items = getItemsOfType(button);
        if (items != null) {
            for (RichItem item : items) {
                if (item instanceof RichItemContract.RichItemListener) {
                    RichItemContract.RichItemListener lis = (RichItemContract.RichItemListener)item;

                    switch (button) {
                        case 2:
                            lis.onItemAdded(editInfo);
                            break;
                        case 3:
                            lis.onItemRemoved(editInfo);
                            break;
                        case 5:
                            lis.onItemChanged(editInfo);
                            break;
                        case 6:
                            lis.onItemClicked(editInfo);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only code 7 changes the content: each provider's buildText receives the previous provider's
     * output, so list order matters. Any other code returns the content unchanged.
     */
    public String transformView(int action, RichViewInfo viewInfo) {
        String content = viewInfo.getContent();

        List<RichItem> items = getItemsOfType(action);
        if (items != null) {
            for (RichItem item : items) {
                if (!(item instanceof RichItemContract.RichItemDataProvider))
                    continue;

                RichItemContract.RichItemDataProvider provider = (RichItemContract.RichItemDataProvider)item;

                switch (action) {
                    case 7:
                        content = provider.buildText(content, viewInfo);
                        break;
                }
            }
        }

        return content;
    }

    /**
     * Providers listed under code 8 are tried in order and the first non-null detail wins; null
     * comes back if none match or none are listed.
     */
    public RichItemTypes.TypedItem findMatch(String match, RichViewInfo viewInfo) {
        List<RichItem> items = getItemsOfType(8);
        if (items != null) {
            for (RichItem item : items) {
                if (!(item instanceof RichItemContract.RichItemDataProvider))
                    continue;

                RichItemContract.RichItemDataProvider provider = (RichItemContract.RichItemDataProvider)item;

                RichItemTypes.TypedItem typedItem = provider.buildDetail(match, viewInfo);
                if (typedItem != null) {
                    return typedItem;
                }
            }
        }

        return null;
    }

    /**
     * Reads items directly, so it works before buildIndex and ignores levels. An unknown type does
     * nothing, and an item that is not a RichEditItemBase makes the cast throw ClassCastException.
     */
    public <T> void applyAction(int type, RichEditInfo editInfo, T ext, RichEditor editor) {
        RichEditItemBase item = (RichEditItemBase) items.get(type);
        if (item != null) {
            item.apply(editInfo, ext, editor);
        }
    }

}
