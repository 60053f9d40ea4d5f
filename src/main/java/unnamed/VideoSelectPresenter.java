/*
 * Presenter for video selection. It loads all media on an io thread, keeps only video mime types,
 * pre-selects the first item under the size limit, and hands the list to the view. selectedList is
 * shared by that pre-selection and by toggleSelect, and both follow the single-or-multiple rule in
 * selectConfig.count. confirm passes the list to the result callback and cancel reports onCancel;
 * both then call destroy, which also makes the view showEmpty.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import unnamed.MediaSelector.MediaSelectListener;
import unnamed.MediaSelector.SimpleMediaConfig;
import unnamed.PreviewContract.PreviewPresenter;
import unnamed.PreviewContract.PreviewView;

public class VideoSelectPresenter extends BasePresenter<PreviewView> implements PreviewPresenter {
    private AllVideosLoader mediaSource;
    private MediaSelectListener resultCallback;
    private SimpleMediaConfig selectConfig;
    private List<MediaInfo> selectedList;


    public VideoSelectPresenter(PreviewView view, AllVideosLoader mediaSource, MediaSelectListener
            resultCallback, SimpleMediaConfig selectConfig) {
        super(view);
        this.mediaSource = mediaSource;
        this.resultCallback = resultCallback;
        this.selectConfig = selectConfig;
        selectedList = new ArrayList<>();
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Calling the base destroy rather than this class's override skips view.showEmpty, so a
        // restart does not close the view before reloading.
        super.destroy();
        loadVideos();
    }

    @Override
    public void destroy() {
        view.showEmpty();
        super.destroy();
    }

    public void loadVideos() {

        // Only the loading runs on io. observeOn comes before both maps, so filtering and
        // pre-selection run on the main thread, the same thread as toggleSelect, when they change
        // selectedList.
        Subscription subscription = mediaSource.loadAllMedia()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<MediaInfo>, List<MediaInfo>>() {
                    @Override
                    public List<MediaInfo> call(List<MediaInfo> infos) {
                        return filterVideos(infos);
                    }

                    public List<MediaInfo> filterVideos(List<MediaInfo> list) {
                        return filterByMimeTypes(list, MediaFileTypes.VIDEO_EXTENSIONS);
                    }
                })
                .map(new Func1<List<MediaInfo>, List<MediaInfo>>() {
                    @Override
                    public List<MediaInfo> call(List<MediaInfo> list) {
                        return selectFirst(list);
                    }


                    // pre-selects the first item that is below the size limit
                    public List<MediaInfo> selectFirst(List<MediaInfo> list) {
                        for (MediaInfo info : list) {
                            // A strict less-than check: an item exactly at maxSize is never
                            // pre-selected, which matches the grid greying out items at or above
                            // the limit.
                            if (info.size < selectConfig.maxSize) {
                                info.selectIndex = MediaInfo.INDEX_SELECTED;
                                if (selectConfig.count == 1) {
                                    // In single-select mode, clearing first keeps at most one
                                    // selected item.
                                    selectedList.clear();
                                }
                                selectedList.add(info);
                                // Only the first eligible item is pre-selected; the rest of the
                                // list passes through unchanged.
                                break;
                            }
                        }
                        return list;
                    }

                })
                .subscribe(new Subscriber<List<MediaInfo>>() {
                    @Override
                    public void onNext(List<MediaInfo> mediaInfos) {
                        showItems(mediaInfos);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A load failure closes the selection through showEmpty instead of showing
                        // an empty grid.
                        view.showEmpty();
                    }

                    public void showItems(List<MediaInfo> infos) {
                        view.showItems(infos);
                    }
                });
        // Added to the base class's subscriptions alongside any others it holds.
        subscriptions.add(subscription);
    }


    @Override
    public void toggleSelect(MediaInfo info) {
        // Same rule as the pre-selection: with a count of 1 the new pick replaces the old one.
        // Otherwise it is appended, and tapping an item that is already picked removes it again.
        if (selectConfig.count != 1 && selectedList.remove(info)) {
            info.selectIndex = MediaInfo.INDEX_NOT_SELECTED;
        } else {
            info.selectIndex = MediaInfo.INDEX_SELECTED;
            if (selectConfig.count == 1) {
                selectedList.clear();
            }
            selectedList.add(info);
        }
        // The view is told about the item in both branches, whether it was just selected or
        // deselected.
        view.showPreviewItem(info);
    }

    @Override
    public void cancel() {
        if (resultCallback != null) {
            resultCallback.onCancel();
        }
        destroy();
    }

    @Override
    public void confirm() {
        if (resultCallback != null) {
            // The list object itself is passed, not a copy.
            resultCallback.onSelected(selectedList);
        }
        destroy();
    }

    @Override
    public SimpleMediaConfig getOptions() {
        return selectConfig;
    }

    // keeps the items whose mime type matches one of the given file extensions
    private List<MediaInfo> filterByMimeTypes(List<MediaInfo> all, String[] mimeTypes) {
        List<MediaInfo> ret = new ArrayList<>(all.size());
        // mimes runs parallel to mimeTypes. An extension the platform map does not know gets an
        // empty entry, which keeps the indexes aligned.
        String[] mimes = new String[mimeTypes.length];
        MimeTypeMap map = MimeTypeMap.getSingleton();
        for (int i = 0; i < mimeTypes.length; i++) {
            String ext = mimeTypes[i];
            if (map.hasExtension(ext)) {

                mimes[i] = map.getMimeTypeFromExtension(ext);
            } else {
                mimes[i] = "";
            }
        }

        for (MediaInfo info : all) {
            for (int i = 0; i < mimes.length; i++) {
                String type = mimes[i];
                // An item matches when its mime type equals the mapped type, ignoring case, or
                // when a known extension equals the extension the map gives back for the item's
                // mime type. For example, "mp4" maps to "video/mp4", which matches an item whose
                // type is "video/mp4".
                if (type.equalsIgnoreCase(info.mimeType) || (!type.isEmpty() && mimeTypes[i]
                        .equalsIgnoreCase(map.getExtensionFromMimeType(info.mimeType)))) {
                    ret.add(info);
                    // Stopping at the first match adds each item at most once, however many
                    // extensions it fits.
                    break;
                }
            }
        }

        return ret;
    }
}
