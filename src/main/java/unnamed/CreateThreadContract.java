/*
 * Pairs the create-thread screen with its presenter: the presenter loads a section's
 * configuration, signals the view through onConfigReady, and on submit hands that configuration
 * back through submitThread.
 */
package unnamed;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;

public interface CreateThreadContract {

    interface CreateThreadView extends BaseView<CreateThreadPresenter> {
        void submitThread(int sectionId, MediaInfo mediaInfo, ArrayList<Integer> lifespans, int rights, int turningPoint);

        void onConfigReady();

        ErrorReporter getErrorHandler();
    }

    interface CreateThreadPresenter extends Presenter {
        void loadConfig(int sectionId);

        void submit();
    }

}
