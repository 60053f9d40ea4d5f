/*
 * Drives an image picker. onStart loads folders on an IO thread and shows the first one on the
 * main thread. setItemSelected keeps an ordered selection capped at options.maxSize and renumbers
 * items as they change. confirm or cancel reports to the callback and then stops. Every screen
 * change goes through the router view, and onStop releases it, closing the screens.
 */
package unnamed;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for image selection
 */
public class ImageSelectPresenterImpl extends BasePresenter<ImageSelectRouter> implements ImageSelectContract.ImageSelectPresenter {

    AllImagesLoader loader;
    List<MediaFolder> buckets;

    MediaFolder currentBucket;
    List<MediaInfo> selectedItems;

    private MediaSelector.MediaConfig options;

    MediaSelector.MediaSelectListener callback;

    public ImageSelectPresenterImpl(ImageSelectRouter v, AllImagesLoader dataSource, MediaSelector.MediaSelectListener callback, MediaSelector.MediaConfig options) {
        super(v);
        this.loader = dataSource;
        this.selectedItems = new ArrayList<>();
        this.callback = callback;
        this.options = options;

        // Registers itself with the router so that activities attaching later get bound to this
        // presenter.
        v.attachPresenter(this);
    }

    @Override
    public void setItemSelected(MediaInfo item, boolean selected) {
        // When adding below the limit, a duplicate is ignored; otherwise the item goes last and
        // gets a selectIndex equal to the new count, e.g. with two items selected the third gets
        // 3.
        if (selected && selectedItems.size() < options.maxSize) {
            if (selectedItems.contains(item)) {
                return;
            }

            selectedItems.add(item);
            view.updateSelected(selectedItems, options.maxSize);

            int index = selectedItems.indexOf(item);
            for (int i = index; i < selectedItems.size(); i++) {
                selectedItems.get(i).selectIndex = i + 1;
                view.updateItem(selectedItems.get(i));
            }
        } else if (!selected && selectedItems.contains(item)) {
            // deselect
            item.selectIndex = MediaInfo.INDEX_NOT_SELECTED;
            // Removing an item shifts later items up by one, so they are renumbered from the
            // removed position, e.g. removing B from A, B, C makes C number 2. Deselecting an item
            // that is not in the list does nothing.
            int index = selectedItems.indexOf(item);
            selectedItems.remove(item);
            view.updateSelected(selectedItems, options.maxSize);

            view.updateItem(item);

            for (int i = index; i < selectedItems.size(); i++) {
                selectedItems.get(i).selectIndex = i + 1;
                view.updateItem(selectedItems.get(i));
            }
        } else if(selected && selectedItems.size() >= options.maxSize){
            // When the list is full and the limit is one, selection acts as a toggle or swap:
            // picking the selected item clears it, and picking another item unmarks the old one
            // and marks the new one with INDEX_SELECTED. With a larger limit, the user is only
            // told the maximum.
            if(options.maxSize == 1) {
                if(selectedItems.contains(item)) {
                    selectedItems.clear();
                    view.updateSelected(selectedItems, options.maxSize);

                    item.selectIndex = MediaInfo.INDEX_NOT_SELECTED;
                    view.updateItem(item);
                } else {
                    MediaInfo lastSelectedItem = selectedItems.get(0);
                    lastSelectedItem.selectIndex = MediaInfo.INDEX_NOT_SELECTED;
                    item.selectIndex = MediaInfo.INDEX_SELECTED;
                    selectedItems.clear();
                    selectedItems.add(item);
                    view.updateSelected(selectedItems, options.maxSize);
                    view.updateItem(lastSelectedItem);
                    view.updateItem(item);
                }
            } else {
                view.showMessage(String.format("您最多只能一次选择%d张图片", options.maxSize));
            }
        }
    }

    @Override
    public void showBucket(MediaFolder bucket) {
        // Folders are compared by reference. Choosing the current folder again changes nothing,
        // while a new folder is shown and the folder panel is hidden.
        if (bucket != currentBucket) {
            currentBucket = bucket;
            view.showBucket(currentBucket);
            view.showBuckets(false, null);
        }
    }

    @Override
    public void setBucketPanelVisible(boolean v) {
        view.showBuckets(v, buckets);
    }

    @Override
    public void confirm() {
        if(callback != null) {
            callback.onSelected(selectedItems);
        }
        onStop();
    }

    @Override
    public void cancel() {
        if(callback != null) {
            callback.onCancel();
        }
        onStop();
    }

    @Override
    public void showPreview() {
        if(selectedItems.size() > 0) {
            view.openPreview(selectedItems, options.maxSize);
        }
    }

    @Override
    public MediaSelector.MediaConfig getOptions() {
        return options;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading runs on the IO scheduler and results arrive on the main thread, where the view
        // can be touched; the subscription joins the inherited subscriptions collection.
        Subscription sub = loader.loadBuckets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaFolder>>() {
                    @Override
                    public void call(List<MediaFolder> bs) {
                        buckets = bs;
                        // The first folder becomes current, so the loader must return at least one
                        // folder.
                        currentBucket = bs.get(0);
                        view.showBucket(currentBucket);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger2.logInfo("Image Select DataSource onError");
                        // A load failure is only logged; the presenter then stops and the router
                        // closes its screens.
                        onStop();
                    }
                });

        subscriptions.add(sub);
    }

    @Override
    public void onStop() {
        super.onStop();
        view.release();
    }
}
