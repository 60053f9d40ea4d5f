/*
 * Loads a list page by page from a PageLoader and feeds the accumulated, de-duplicated items to a
 * paging view. Each refresh asks for pageSize items at the current offset on the io scheduler and
 * handles the result on the Android main thread, where offset, total and the item lists are
 * updated. cancel drops the running load and restarts from the first page.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PagingListPresenter<T extends Identifiable> extends BasePresenter<PagingContracts.PagingView<T>> implements PagingContracts.PageRequest<T> {


	protected int offset = 0;
	protected int pageSize = 20;
	protected int total = 0;
	protected PageLoader<T> repository;
	protected List<T> items;
	protected Map<Object, T> itemsById;
	private Subscription loadSubscription;


	public PagingListPresenter(PagingContracts.PagingView<T> view, PageLoader<T> repository) {
		super(view);
		this.repository = repository;
		this.items = new ArrayList<>();
		this.itemsById = new HashMap<>();
		view.setPresenter(this);
	}




	@Override
	public void refresh() {

		// Callbacks run on the main thread, so the state below only changes there. Example: offset
		// 0 and a page that is not finished with nextOffset 20, so offset becomes 20 and the next
		// refresh appends the following page.
		Subscription subscription = repository.load(pageSize, offset)
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<PageResult<T>>() {
					@Override
					public void call(PageResult<T> pageResult) {

						if (pageResult != null) {
							// first page replaces what was loaded before
							if (offset == 0) {
								items.clear();
								itemsById.clear();
							}

							total = pageResult.getTotal();
							if (pageResult.isFinish()) {
								view.onComplete();
							} else {
								offset = pageResult.getNextOffset();
							}

							// items with an id are added only once
							for (T itm : pageResult.getList()) {
								if (itm.getId() == null) {
									items.add(itm);
								} else if (itemsById.get(itm.getId()) == null) {
									items.add(itm);
									itemsById.put(itm.getId(), itm);
								}
							}
						}

						// The view gets the presenter's own list, even when the result was null.
						view.onPage(items);
					}


				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						view.onError(throwable);
					}
				});
		subscriptions.add(subscription);
		loadSubscription = subscription;

	}

	@Override
	public void cancel() {
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
		// Resetting offset to zero makes the following refresh clear both lists and load the first
		// page again.
		offset = 0;
		refresh();
	}

	@Override
	public int getTotal() {
		return total;
	}


	@Override
	public void start() {
		refresh();
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}


}
