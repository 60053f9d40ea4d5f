/*
 * Loads a user's album and, for the signed-in user (userId -1), edits it by sending the whole new
 * list to updateMineAlbum. One loading flag serializes loadUser, removeAlbums and
 * uploadPendingImages: each returns early while the flag is set, and it is cleared by the success
 * callback or by the error handler's onErrorFinished. Every successful reply replaces user and is
 * trimmed to its first 9 albums before the view shows it. Images queued with addPendingImage wait
 * in pendingImages until an upload succeeds.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserAlbumPresenter extends BasePresenter<AlbumContract.AlbumView> implements AlbumContract.AlbumPresenter {
    /**
     * -1 selects the signed-in user; any other value is an id whose album is only fetched, since
     * edits are skipped for it.
     */
    private int userId = 0;
    private User user = null;

    /**
     * Not reset by onStart, so while a request is still in flight a repeated start skips its own
     * load.
     */
    private boolean loading = false;
    // 按下标倒序排列
    Map<Integer, ImageFile> pendingImages = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer i1, Integer i2) {
            // Reversed comparison, so iteration yields the highest index first; e.g. pending
            // indexes 0 and 2 are uploaded as 2, then 0.
            return i2.compareTo(i1);
        }

    });

    public UserAlbumPresenter(AlbumContract.AlbumView view, int userId) {
        super(view);
        this.userId = userId;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadUser();
    }

    public void loadUser() {
        if (loading) {
            return;
        }

        loading = true;
        // view may be null, so every use of it is guarded.
        if (view != null) {
            view.setLoading(true);
        }

        Observable<User> observable;
        // -1 requests the signed-in user's own info; any other id requests that user's info.
        if (this.userId == -1) {
            observable = ApiService.getInstance().api.getMyUserInfo();
        } else {
            observable = ApiService.getInstance().api.getUserInfo(this.userId);
        }

        Subscription subscription = observable.subscribeOn(
                Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                new Action1<User>() {
                    @Override
                    public void call(User user) {
                        onUserLoaded(user);
                    }

                    void onUserLoaded(User user) {
                        loading = false;

                        // The reply replaces the cached user; removeAlbums and uploadPendingImages
                        // build their lists from it.
                        UserAlbumPresenter.this.user = user;
                        if (UserAlbumPresenter.this.user.albums != null) {
                            // Drops entries from the end until 9 remain, keeping the first 9; e.g.
                            // 12 albums lose the last 3.
                            while (UserAlbumPresenter.this.user.albums.size() > 9) {
                                UserAlbumPresenter.this.user.albums.remove(UserAlbumPresenter.this.user.albums.size() - 1);
                            }
                        }

                        if (view != null) {
                            view.showAlbums(user.albums);
                            view.setLoading(false);
                        }
                    }
                },
                new WeakErrorHandler(2, view != null ? view.getErrorReporter() : null) {
                    @Override
                    public void onErrorFinished(int code) {
                        super.onErrorFinished(code);
                        loading = false;
                    }
                }
        );

        subscriptions.add(subscription);
    }

    public void removeAlbums(Set<Integer> selection) {
        if (loading) {
            return;
        }
        // selection holds positions in user.albums, not image ids.
        if (selection == null || selection.size() == 0) {
            return;
        }
        if (user == null || CollectionUtils.isEmpty(user.albums)) {
            return;
        }

        // Only the signed-in user's album is editable; for other users the call does nothing.
        if (this.userId == -1) {
            loading = true;

            AlbumInfo info = new AlbumInfo();
            info.album = new ArrayList<>();
            int i = 0;
            // Keeps the unselected images in their original order; e.g. albums a, b, c with
            // selection {1} send a, c.
            for (ImageFile img : user.albums) {
                if (!selection.contains(i)) {
                    info.album.add(img);
                }
                i++;
            }

            Subscription subscription = ApiService.getInstance().api.updateMineAlbum(info).subscribeOn(
                    Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(
                    new Action1<User>() {
                        @Override
                        public void call(User user) {
                            onUserLoaded(user);
                        }

                        void onUserLoaded(User user) {
                            loading = false;

                            UserAlbumPresenter.this.user = user;
                            if (UserAlbumPresenter.this.user.albums != null) {
                                while (UserAlbumPresenter.this.user.albums.size() > 9) {
                                    UserAlbumPresenter.this.user.albums.remove(UserAlbumPresenter.this.user.albums.size() - 1);
                                }
                            }

                            if (view != null) {
                                view.showAlbums(user.albums);
                                view.onRemoveSuccess();
                            }
                        }
                    },
                    new WeakErrorHandler(2, view != null ? view.getErrorReporter() : null) {
                        @Override
                        public void onErrorFinished(int code) {
                            super.onErrorFinished(code);
                            loading = false;
                        }
                    });

            subscriptions.add(subscription);

        }
    }

    /**
     * A second image for the same index replaces the first.
     */
    public void addPendingImage(int index, ImageFile image) {
        pendingImages.put(index, image);
    }

    public boolean hasPendingImages() {
        return !pendingImages.isEmpty();
    }

    public void uploadPendingImages() {
        if (loading) {
            return;
        }
        if (pendingImages.isEmpty()) {
            return;
        }
        if (user == null) {
            return;
        }

        // As with removal, only the signed-in user's album is updated.
        if (this.userId == -1) {
            loading = true;

            AlbumInfo info = new AlbumInfo();
            info.album = new ArrayList<>();
            // Pending images come first, highest index first, followed by the current album; e.g.
            // pending {0: x, 2: y} ahead of album a, b sends y, x, a, b, and the trimmed reply
            // keeps only the first 9.
            Set<Integer> indexes = pendingImages.keySet();
            for (Integer idx : indexes) {
                info.album.add(pendingImages.get(idx));
            }
            // Uses the albums that loadUser filled, if there are any.
            if (user.albums != null) {
                for (ImageFile img : user.albums) {
                    info.album.add(img);
                }
            }

            Subscription subscription = ApiService.getInstance().api.updateMineAlbum(info).subscribeOn(
                    Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(
                    new Action1<User>() {
                        @Override
                        public void call(User user) {
                            onUserLoaded(user);
                        }

                        void onUserLoaded(User user) {
                            loading = false;

                            UserAlbumPresenter.this.user = user;
                            if (UserAlbumPresenter.this.user.albums != null) {
                                while (UserAlbumPresenter.this.user.albums.size() > 9) {
                                    UserAlbumPresenter.this.user.albums.remove(UserAlbumPresenter.this.user.albums.size() - 1);
                                }
                            }

                            // The queue is cleared only after the server accepts the list; on
                            // failure the images stay pending, so a retry sends them again.
                            pendingImages.clear();
                            if (view != null) {
                                view.showAlbums(user.albums);
                                view.onUploadSuccess();
                            }
                        }
                    },
                    new WeakErrorHandler(2, view != null ? view.getErrorReporter() : null) {
                        @Override
                        public void onErrorFinished(int code) {
                            super.onErrorFinished(code);

                            loading = false;
                        }
                    }
            );

            subscriptions.add(subscription);
        }
    }
}
