/*
 * Pairs a preview view, which can display a media list, a single item or an empty state, with a
 * presenter that toggles picks, ends the flow either way and exposes its simple config.
 */
package unnamed;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.List;

/**
 * MVP contract for the preview screen
 */
public interface PreviewContract {

    interface PreviewView extends BaseView<Presenter> {
        void showItems(List<MediaInfo> items);

        void showPreviewItem(MediaInfo item);

        void showEmpty();
    }

    interface PreviewPresenter extends Presenter {
        void toggleSelect(MediaInfo item);

        void confirm();

        void cancel();

        MediaSelector.SimpleMediaConfig getOptions();
    }

}
