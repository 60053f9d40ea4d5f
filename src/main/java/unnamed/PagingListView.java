/*
 * Paging view that drives an ordered list of adapter sections: an optional status section, a
 * loading section, the content list and an empty section. Sections come from overridable factory
 * methods or from constructor arguments, and non-null arguments win. Each page or error clears the
 * loading flag and recomputes which sections show, then calls notifyListeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PagingListView<T> extends BaseModel implements PagingContracts.PagingView<T> {

	/**
	 * Starts true so the loading section shows until the first page or error arrives.
	 */
	protected boolean loading = true;
	protected ListItemAdapter contentAdapter;
	protected StatusAdapter statusAdapter;
	protected Action1<Throwable> errorHandler;
	protected StatusAdapter loadingAdapter;
	protected StatusAdapter emptyAdapter;
	protected List<DelegateAdapter.ListAdapterItem> adapters;
	protected PagingContracts.PageRequest presenter;


	@Override
	public void setPresenter(PagingContracts.PageRequest<T> presenter) {
		addListener(presenter);
	}

	public PagingListView(Action1<Throwable> errorHandler, ListItemAdapter contentAdapter, StatusAdapter statusAdapter, StatusAdapter loadingAdapter, StatusAdapter emptyAdapter) {
		// Factory overrides run during construction, before a subclass's own field initializers,
		// so they cannot rely on subclass fields.
		initAdapters();


		if (errorHandler != null)
			this.errorHandler = errorHandler;
		if (contentAdapter != null)
			this.contentAdapter = contentAdapter;
		if (statusAdapter != null)
			this.statusAdapter = statusAdapter;
		if (loadingAdapter != null)
			this.loadingAdapter = loadingAdapter;
		if (emptyAdapter != null)
			this.emptyAdapter = emptyAdapter;

		// Sections are collected in the order status, loading, content, empty.
		adapters = new ArrayList<>();
		if (this.statusAdapter != null)
			adapters.add(this.statusAdapter);

		if (this.loadingAdapter != null)
			adapters.add(this.loadingAdapter);

		adapters.add(this.contentAdapter);
		if (this.emptyAdapter != null)
			adapters.add(this.emptyAdapter);


		// With loading still true, this shows the loading section and hides the empty one.
		updateLoading();
		updateStatus();
		updateEmpty();

	}

	public PagingListView(Action1<Throwable> errorHandler, ListItemAdapter contentAdapter) {
		this(errorHandler, contentAdapter, null, null, null);
	}

	protected void initAdapters() {

		errorHandler = createErrorHandler();
		contentAdapter = createContentAdapter();
		loadingAdapter = createLoadingAdapter();
		emptyAdapter = createEmptyAdapter();
		statusAdapter = createStatusAdapter();

	}

	protected ListItemAdapter createContentAdapter() {
		return null;
	}

	protected Action1<Throwable> createErrorHandler() {
		return null;
	}

	protected StatusAdapter createStatusAdapter() {
		return null;
	}

	protected StatusAdapter createLoadingAdapter() {
		return null;
	}

	protected StatusAdapter createEmptyAdapter() {
		return null;
	}

	public List<DelegateAdapter.ListAdapterItem> getAdapters() {
		return adapters;
	}

	@Override
	public void onPage(List<T> list) {

		if (contentAdapter != null)
			contentAdapter.setItems(list);
		loading = false;

		updateLoading();
		updateStatus();
		updateEmpty();

		notifyListeners(0, null);
	}

	@Override
	public void onError(Throwable throwable) {

		if (errorHandler != null)
			errorHandler.call(throwable);

		loading = false;

		updateLoading();
		updateStatus();
		updateEmpty();


		notifyListeners(2, false);
	}


	@Override
	public void onComplete() {
		// Loading state and sections are left unchanged; only listeners are notified.
		notifyListeners(1, null);
	}

	@Override
	public void onItemRemoved(int position, T presentationObject) {

		if (contentAdapter != null)
			contentAdapter.removeItem(position, presentationObject);

	}

	/**
	 * Keeps one presenter; a later call replaces it.
	 */
	public void addListener(PagingContracts.PageRequest presenter) {
		this.presenter = presenter;
	}





	/**
	 * The status section shows only while the content section has rows.
	 */
	private void updateStatus() {
		if (statusAdapter != null)
			if (contentAdapter.getCount() > 0)
				statusAdapter.setVisible(true);
			else
				statusAdapter.setVisible(false);
	}

	/**
	 * The empty section shows only when content has no rows and loading has ended, for example
	 * after an empty first page or an error.
	 */
	private void updateEmpty() {
		if (emptyAdapter != null)
			if (contentAdapter.getCount() <= 0 && !loading)
				emptyAdapter.setVisible(true);
			else emptyAdapter.setVisible(false);
	}

	private void updateLoading() {
		if (loadingAdapter != null)
			loadingAdapter.setVisible(loading);
	}

}
