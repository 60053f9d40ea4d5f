// Stand-in for the SwipeListView library's row-event listener.
package unnamed;

public interface SwipeListViewListener {
    void onOpenItem(int position, boolean anim);
    void onCloseItem(int position);
    void onItemOpened(int position, boolean toRight);
    void onItemClosed(int position, boolean fromRight);
    void onStartOpen(int position, int action, boolean right);
    void onItemSelected(int position, boolean selected);
    void onItemChoice(int position, boolean anim);
    void onItemOffset(int position, float offset);
    void onDismissItem(int position);
    void onDismissItems(int[] reverseSortedPositions);
    void onCloseAllItems();
    void onOpenAllItems();
    void onResetAllItems();
    void onChoiceAllItems();
    void onRefreshLayout();
    int getItemState(int position);
}
