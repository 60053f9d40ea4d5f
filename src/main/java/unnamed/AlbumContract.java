/*
 * Album screen contract: the view receives album lists, loading state and remove or upload
 * success, and supplies an ErrorReporter for failures.
 */
package unnamed;

import com.netease.gamecenter.data.ImageFile;

import java.util.List;

public interface AlbumContract {
    interface AlbumView extends BaseView<AlbumPresenter> {
        void showAlbums(List<ImageFile> albums);

        void setLoading(boolean loading);

        void onRemoveSuccess();

        void onUploadSuccess();

        ErrorReporter getErrorReporter();
    }

    interface AlbumPresenter extends Presenter {
    }
}
