/*
 * Contract for mapping integer view types to item classes, checking which types are supported, and
 * reporting how many types exist.
 */
package unnamed;

public interface MessageViewTypeProvider {

  Class<? extends MessageItemBase> getViewClass(int viewType);

  boolean supportsViewType(int viewType);

  int getViewTypeCount();
}
