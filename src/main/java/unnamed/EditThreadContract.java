/*
 * Declares the thread-editing screen's view and presenter. The view receives results: the posted
 * thread id, upload progress as a count against a total, the video and cover to show, messages,
 * and switches for the submit button and a loading state. The presenter saves drafts, uploads a
 * video with its cover image, submits, reports upload status and can retry an upload.
 */
package unnamed;

import com.netease.gamecenter.data.Video;
import com.netease.gamecenter.domain.model.ThreadEditInfo;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;

public interface EditThreadContract {
    interface EditThreadView extends BaseView<Presenter> {
        void onThreadPosted(int threadId);

        void showUploadProgress(int progress, int total);

        void showVideo(Video video);

        void showEditInfoWithCover(ThreadEditInfo info, MediaInfo cover);

        void showCover(MediaInfo cover);

        void showMessage(String message);

        void setSubmitEnabled(boolean enable);

        void setLoading(boolean loading);

        ErrorReporter getErrorHandler();
    }

    interface EditThreadPresenter extends Presenter {

        void saveDraft(ThreadEditInfo info);

        void uploadVideo(MediaInfo mediaInfo, MediaInfo coverImage);

        void submit();

        int getThreadType();

        RichItemRegistry getRichEditHelper();

        boolean isVideoUploading();

        boolean isVideoUploaded();

        void retryVideoUpload();
    }
}
