/*
 * Loads media through a ContentResolver into an insertion-ordered id map, groups it into folders,
 * and can put an all-media folder first. Each load method returns an Observable that does its work
 * only when subscribed. That work may call reloadMedia, which clears and refills the shared maps
 * through the subclass hooks fetchBucketIds and then fetchAllIds. It then emits one list and
 * completes. loadedBucket records which bucket was fetched last, so a repeated request of the same
 * kind can skip the reload.
 */
package unnamed;

import android.content.ContentResolver;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public abstract class MediaLoader {
    protected ContentResolver resolver;
    protected MediaFolder allFolder;
    protected Map<String, MediaFolder> bucketsByKey;

    protected Map<Long, MediaInfo> mediaById;
    /**
     * Starts at 0, so the first subscription to any load method triggers a reload. A full load
     * leaves it at -1, and a bucket load leaves it at that bucket's id.
     */
    protected int loadedBucket = 0; //表示上次查询的

    public MediaLoader(ContentResolver resolver, boolean includeAll, String allFolderName) {
        this.resolver = resolver;
        this.mediaById = new LinkedHashMap<>();
        this.bucketsByKey = new LinkedHashMap<>();

        if (includeAll) {
            allFolder = new MediaFolder();
            allFolder.name = allFolderName;
        }
    }

    public Observable<List<MediaFolder>> loadBuckets() {
        return Observable.create(new Observable.OnSubscribe<List<MediaFolder>>() {
            @Override
            public void call(Subscriber<? super List<MediaFolder>> subscriber) {
                // A full load stores -1, so a later loadBuckets or loadAllMedia reuses the maps. A
                // bucket load in between (positive id) forces a new full reload.
                if (loadedBucket >= 0) {
                    reloadMedia(-1);
                }

                List<MediaFolder> data = new ArrayList<>();
                if (allFolder != null)
                    data.add(allFolder);
                data.addAll(bucketsByKey.values());
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<List<MediaInfo>> loadAllMedia() {
        return Observable.create(new Observable.OnSubscribe<List<MediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<MediaInfo>> subscriber) {
                if (loadedBucket >= 0) {
                    reloadMedia(-1);
                }
                List<MediaInfo> data = new ArrayList<>(mediaById.values());
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<List<MediaInfo>> loadBucketMedia(final int bucketId) {
        return Observable.create(new Observable.OnSubscribe<List<MediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<MediaInfo>> subscriber) {
                // reload unless this bucket is the one loaded last
                if (loadedBucket == 0 || loadedBucket != bucketId) {
                    // The loadedBucket == 0 test also means bucket id 0 reloads on every
                    // subscription, because 0 is the initial marker.
                    reloadMedia(bucketId);
                }

                List<MediaInfo> list = new ArrayList<>(mediaById.values());
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Clears both maps and the all-folder list before fetching, so results never mix with a
     * previous bucket. The same ids list is passed to both hooks, and allFolder is rebuilt from
     * whatever mediaById holds after both have run.
     */
    private void reloadMedia(int bucketId) {
        mediaById.clear();
        this.bucketsByKey.clear();
        if (allFolder != null) {
            allFolder.items.clear();
        }

        List<Long> ids = new ArrayList<>();
        fetchBucketIds(ids, bucketId);
        fetchAllIds(ids);

        if (allFolder != null) {
            allFolder.items.addAll(mediaById.values());
        }

        // Recorded only after both hooks return, so a hook that throws leaves the previous marker
        // in place.
        loadedBucket = bucketId;
    }


    /**
     * Creates the folder for a key on first sight; a later call with the same key keeps the first
     * name. A null key creates nothing and returns null, since no null key is ever stored.
     */
    protected MediaFolder getOrCreateBucket(String bucketId, String name) {
        if (bucketId != null && !bucketsByKey.containsKey(bucketId)) {
            MediaFolder folder = new MediaFolder();
            folder.bucketId = bucketId;
            folder.name = name;
            bucketsByKey.put(bucketId, folder);
        }
        return bucketsByKey.get(bucketId);
    }

    /**
     * Runs first in reloadMedia with the requested bucket id, or -1 for the full set.
     */
    protected abstract void fetchBucketIds(List<Long> ids, int bucketId);

    protected abstract void fetchAllIds(List<Long> ids);
}
