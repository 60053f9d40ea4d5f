/*
 * Presents a user's detail page as a header card plus list sections (an optional info title, an
 * album and an optional bottom status view) and routes card taps to other screens. The constructor
 * builds the section list and the card listener. onViewBound creates the card holder, and showItem
 * and showError update the card, section visibility and listeners. The user field is set only by
 * showItem, and every tap handler reads it when the tap happens. Visibility is recomputed after
 * each update: albums present show info and album and hide the bottom view; otherwise the bottom
 * view shows.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.follow.FollowActivity;
import com.netease.gamecenter.me.MyMessageActivity;
import com.netease.ypw.android.business.activity.ImagePagerActivity;
import com.netease.ypw.android.business.data.dto.ResponseV3;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserDetailFragment extends ViewDelegate implements
        UserDetailContract.UserDetailViewContract {

    private User user;
    private Activity activity;
    private List<DelegateAdapter.ListAdapterItem> sections;
    private TitleSectionAdapter infoView;
    private AlbumSectionAdapter albumAdapter;
    private StatusAdapter bottomView;
    private UserCardViewHolder.UserCardListener cardListener;
    private UserCardViewHolder userCard;
    private UserDetailContract.UserDetailPresenterContract presenter;

    @Override
    public void setPresenter(SingleItemContract.SingleItemPresenter basePresenter) {
        SingleItemContract.SingleItemPresenter presenter = basePresenter;
        addListener(presenter);
    }

    public UserDetailFragment(final Activity activity,
                           TitleSectionAdapter infoView,
                           StatusAdapter bottomView){
        this.activity = activity;
        this.infoView = infoView;
        // An album tap opens a preview of every image in the tapped album, starting at the tapped
        // position. It carries report options for the user held at that moment.
        this.albumAdapter = new AlbumSectionAdapter(new AlbumViewHolder.AlbumItemClickListener() {
            @Override
            public void onItemClick(View view, List<ImageFile> imageFiles, int position) {
                ArrayList<ImagePagerActivity.ImageItem> images = new ArrayList<>();
                for (ImageFile i : imageFiles) {
                    images.add(ImagePagerActivity.createImageItem(i.url, i.width, i.height));
                }
                ImagePagerActivity.start(activity, "picture_preview", position, images, true, true, ImagePagerActivity.createReportOptions(true, user.id));
            }
        });
        this.bottomView = bottomView;
        // Section order is info, album, bottom. Info and bottom are optional; album is always
        // present. getAdapters returns this same list.
        sections = new ArrayList<>();
        if (this.infoView != null) {
            sections.add(infoView);
        }
        sections.add(albumAdapter);
        if (this.bottomView != null){
            sections.add(bottomView);
        }
        // These run while user is still null. That shows the bottom view and, when an info section
        // exists, hides info and album.
        updateAlbumVisibility();
        updateBottomVisibility();
        cardListener = new UserCardViewHolder.UserCardListener() {
            @Override
            public void onFollowGroupClick(View object) {
                if (user != null){
                    Intent intent = new Intent(object.getContext(), FollowActivity.class);
                    // FollowActivity receives type 1 here and type 2 in the fans handler below,
                    // together with the shown user's id. A tap before any user is shown does
                    // nothing.
                    intent.putExtra("type", 1);
                    intent.putExtra("userId", user.id);
                    object.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFansGroupClick(View object) {
                if (user != null){
                    Intent intent = new Intent(object.getContext(), FollowActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("userId", user.id);
                    object.getContext().startActivity(intent);
                }
            }

            @Override
            public void onIdentityClick(View object) {
                if (user == null) {
                    return;
                }
                // Requests on io and delivers on the main thread, bound to the activity lifecycle.
                // The context must be an RxAppCompatActivity. A web page opens only for a
                // non-empty declare URL.
                ApiService.getInstance().api.getUserType(user.identityType)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(((RxAppCompatActivity) object.getContext()).<ResponseV3<ThemeConfig>>bindToLifecycle())
                        .subscribe(new Action1<ResponseV3<ThemeConfig>>() {
                            @Override
                            public void call(ResponseV3<ThemeConfig> t) {
                                onResponse(t);
                            }

                            public void onResponse(ResponseV3<ThemeConfig> response) {
                                // A null response or null data does nothing. Request failures go
                                // to the ActivityErrorHandler passed as the error callback
                                // instead.
                                if (response != null && response.data != null) {
                                    String url = response.data.declare;
                                    if (!TextUtils.isEmpty(url)){
                                        WebActivity.startWeb(activity, url, false);
                                    }
                                }
                            }
                        }, new ActivityErrorHandler(activity));
            }

            @Override
            public void onAvatarClick(View object) {
                if(user != null) {
                    ArrayList<ImagePagerActivity.ImageItem> images = new ArrayList<>();
                    images.add(ImagePagerActivity.createImageItem(user.avatar));
                    // Unlike the album and background previews, the avatar preview carries no
                    // report options.
                    ImagePagerActivity.start((Activity) object.getContext(), "picture_preview", 0, images, true, false, null);
                }
            }

            @Override
            public void onSupportGroupClick(View object) {
                // Only the current user's own card opens MyMessageActivity with the support title;
                // taps on other users' cards are ignored.
                if (AccountManager.isCurrentUser(user)) {
                    Intent intent = new Intent(object.getContext(), MyMessageActivity.class);
                    intent.putExtra("title", "支持");
                    object.getContext().startActivity(intent);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.id.user_detail;
    }

    @Override
    protected void onViewBound(View parentView) {
        // The holder is created without binding, so a user shown before this point stays off the
        // card until the next showItem.
        userCard = new UserCardViewHolder(parentView, cardListener);
    }

    @Override
    public void release() {

    }

    @Override
    public void showItem(User item) {
        this.user = item;
        if (userCard != null) {
            // Safe to skip before onViewBound, because the holder does not exist yet.
            userCard.bind(user);
        }
        updateAlbumVisibility();
        updateBottomVisibility();

        if (infoView != null) {
            // When an info section exists, item must be non-null, because its albums are read
            // here. The info text is the album count as a string, so 3 albums give "3" and no
            // albums give an empty string.
            infoView.setInfo(CollectionUtils.isEmpty(user.albums) ? "" : "" + user.albums.size());
        }

        albumAdapter.setUser(user);

        // Listeners get code 0 with the user here; showError uses code 1 with the error.
        notifyListeners(0, item);
    }

    @Override
    public void showError(Throwable error) {
        // Reports the error, then recomputes visibility from the last shown user, so a user loaded
        // earlier keeps its sections after a failed reload.
        if (activity != null) {
            new ActivityErrorHandler(activity).handleError(error);
        }

        updateAlbumVisibility();
        updateBottomVisibility();

        notifyListeners(1, error);
    }

    public void addListener(SingleItemContract.SingleItemPresenter presenter) {
        this.presenter = (UserDetailContract.UserDetailPresenterContract) presenter;
    }

    public List<DelegateAdapter.ListAdapterItem> getAdapters() {
        return sections;
    }

    /**
     * Without an info section nothing here runs, so the album section keeps the visibility it
     * already had.
     */
    private void updateAlbumVisibility() {
        if (infoView == null) {
            return;
        }
        if (user == null || CollectionUtils.isEmpty(user.albums)) {
            infoView.setVisible(false);
            albumAdapter.setVisible(false);
        } else {
            infoView.setVisible(true);
            albumAdapter.setVisible(true);
        }
    }

    private void updateBottomVisibility() {
        if (bottomView == null) {
            return;
        }
        // The bottom view is the inverse of the album: shown when there is no user or no albums,
        // and hidden otherwise.
        if (user == null || CollectionUtils.isEmpty(user.albums)) {
            bottomView.setVisible(true);
        } else {
            bottomView.setVisible(false);
        }
    }

    public User getUser() {
        return user != null ? user : null;
    }
}
