/*
 * Pairs the presenter operations an image picker screen invokes (picking items, switching and
 * showing folders, previewing and finishing) with a view type that adds nothing to BaseView.
 */
package unnamed;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

/**
 * MVP contract for image selection
 */
public interface ImageSelectContract {

    interface ImageSelectPresenter extends Presenter {

        void setItemSelected(MediaInfo item, boolean selected);

        void showBucket(MediaFolder bucket);

        void setBucketPanelVisible(boolean v);

        void confirm();
        void cancel();

        void showPreview();

        MediaSelector.MediaConfig getOptions();

    }

    interface ImageSelectView extends BaseView<Presenter> {
    }
}
