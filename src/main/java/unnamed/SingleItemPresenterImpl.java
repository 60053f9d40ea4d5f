/*
 * Fetches one item from a SingleItemSource off the main thread and shows it, or the error, on the
 * main thread, keeping the last item received.
 */
package unnamed;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SingleItemPresenterImpl<T> extends BasePresenter<SingleItemContract.SingleItemView> implements SingleItemContract.SingleItemPresenter {


	protected T item;
	protected SingleItemSource<T> source;


	public SingleItemPresenterImpl(SingleItemContract.SingleItemView view, SingleItemSource<T> source) {
		super(view);
		this.source = source;
		view.setPresenter(this);
	}


	public void loadItem() {

		// Fetching runs on the io scheduler; the item and any error arrive on the main thread.
		Subscription subscription = source.fetch()
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<T>() {
					@Override
					public void call(T p) {
						item = p;
						view.showItem(p);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						view.showError(throwable);
					}
				});
		subscriptions.add(subscription);

	}


	@Override
	public void start() {
		loadItem();
	}

	/**
	 * Shows an item obtained elsewhere without fetching, replacing the stored one.
	 */
	public void onItemLoaded(T p) {
		this.item = p;
		view.showItem(item);
	}

}
