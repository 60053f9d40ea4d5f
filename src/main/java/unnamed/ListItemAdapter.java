/*
 * A list-backed adapter section whose rows can be hidden as a group; changes to visibility or
 * items raise change notifications.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.List;

	public abstract class ListItemAdapter<T, U extends RecyclerView.ViewHolder> extends DelegateAdapter.ListAdapterItem<U> {

		protected boolean visible;
		protected List<T> items;

		public ListItemAdapter() {
			visible = true;
		}

		@Override
		public int getCount() {
			// Hidden, or with no list set, the section reports zero rows.
			return visible && items != null ? items.size() : 0;
		}

		public void setVisible(boolean visible) {
			if (this.visible != visible) {
				this.visible = visible;
				notifyChanged();
			}
		}

		public void setItems(List<T> itms) {
			this.items = itms;
			notifyChanged();
		}

		public void updateItem(T itm) {
			if (this.items != null) {
				int index = this.items.indexOf(itm);
				if (index >= 0) {
					notifyItemUpdated(index,itm);
				}
			}
		}

		/**
		 * An item not found by equals still gets a removal notice at the caller's position; a null
		 * list or null item does nothing.
		 */
		public void removeItem(int pos, T itm) {

			if (items != null && itm != null) {
				int index = items.indexOf(itm);
				if (index >= 0) {
					items.remove(itm);
					notifyRemoved(index);
				} else {
					notifyRemoved(pos);
				}
			}
		}
	}
