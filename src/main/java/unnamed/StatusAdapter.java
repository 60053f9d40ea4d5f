/*
 * A one-row adapter section for status displays that can be hidden, with a lazily created default
 * layout helper.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatusAdapter<T extends RecyclerView.ViewHolder> extends DelegateAdapter.ListAdapterItem<T> {

	protected LayoutHelper stateLayout;
	protected boolean visible = true;


	@Override
	public void bindHolder(T holder, int position) {


	}

	@Override
	public int getCount() {
		return visible ? 1 : 0;
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {

		// A layout set with setStateLayout is returned instead; otherwise a DefaultItemStyle is
		// created once and reused.
		if (stateLayout == null)
			stateLayout = new DefaultItemStyle();
		return stateLayout;
	}


	/**
	 * Only a real change notifies, so repeated calls with the same value cause no refresh.
	 */
	public void setVisible(boolean b) {
		if (this.visible != b) {
			this.visible = b;
			notifyChanged();
		}
	}


	public void setStateLayout(LayoutHelper stateLayout) {
		this.stateLayout = stateLayout;
	}


	public static class StatusViewHolder
			extends  RecyclerView.ViewHolder {

		public StatusViewHolder(View itemView) {
			super(itemView);
		}

	}
}
