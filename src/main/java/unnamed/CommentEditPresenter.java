/*
 * Drives the comment and reply editor around a single draft held in editInfo. onStart reads a
 * cached draft, or makes an empty one, and shows it; editInfo is null until then, so submit and
 * isImageListEmpty depend on onStart having run. submit checks the image count and the content,
 * then starts an upload for each local-file image. Every upload event calls updateUploadProgress,
 * which either posts the comment, reports a failure or shows progress. postComment sends the
 * cleaned draft and uses the submitting flag to block repeats. postReply is a separate path that
 * sends plain text when replying.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;
import com.netease.ypw.android.business.data.dto.Response;

import java.io.File;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter for writing a comment or a reply on one target. replyToId of -1 means a new comment on
 * targetId; any other value means a reply to that id.
 */
public class CommentEditPresenter extends BasePresenter<CommentEditContract.CommentEditView> implements CommentEditContract.CommentEditPresenter {

    /**
     * Set when postComment sends and cleared on success or error. updateUploadProgress can reach
     * postComment several times, for example on each upload event and again when the upload-start
     * stream completes.
     */
    private boolean submitting = false; // 提交状态

    private String targetType;
    /**
     * Mutated in place by pruning, upload state changes and placeholder replacement, and shared by
     * every step of submit, upload and post.
     */
    private CommentEditInfo editInfo; // 评论实体

    private int targetId;
    /**
     * Also chooses the draft cache key and decides whether postReply sends anything.
     */
    private int replyToId; // -1 表示发布评论

    public CommentEditPresenter(CommentEditContract.CommentEditView view,
                                String targetType, int targetId, int replyId) {
        super(view);
        this.targetType = targetType;
        this.targetId = targetId;
        this.replyToId = replyId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the draft before any other method reads editInfo.
        loadEditInfo();
    }


    @Override
    public void submit(CommentEditInfo editInfo) {
        // Validates and uploads the draft held in this.editInfo. Pruning first makes the image
        // count below reflect only the images still kept.
        RichEditUtils.pruneImageMappings(this.editInfo);
        // 图片数量检查
        if (this.editInfo.imageMappings.size() > 1) { // 限制1张图片
            ErrorReporter toaster = view.getPresenterContext();
            if (toaster != null) {
                toaster.showError(101, "图片数量超过1张，请删除后重试");
            }
            return;
        }
        // 内容检查
        if (TextUtils.isEmpty(RichEditUtils.cleanHtml(this.editInfo.content, RichEditUtils.newParagraphWhitelist(), true))
                && this.editInfo.imageMappings.isEmpty()) {
            ErrorReporter toaster = view.getPresenterContext();
            if (toaster != null) {
                toaster.showError(101, "请输入有效内容");
            }
            return;
        }

        // 启动图片上传
        view.setSaveEnabled(true);

        // Runs over every image entry. Only URLs starting with "file" pass the filter to
        // uploadImage; the others are marked STATE_SUCCESS inside the filter, so the progress
        // check counts them as done. Completion or error of this stream calls
        // updateUploadProgress. With an empty map that call posts at once, because readyToPost
        // starts true and no entry changes it.
        Observable.from(this.editInfo.imageMappings.entrySet())
                .filter(new Func1<Map.Entry<String, RichItemContract.ImageEditInfo>, Boolean>() {
                    @Override
                    public Boolean call(Map.Entry<String, RichItemContract.ImageEditInfo> entry) {
                        boolean shouldUpload = entry.getValue().data.getUrl().startsWith("file"); // 本地文件
                        if (!shouldUpload) { // 无需上传的就视为上传完毕
                            entry.getValue().state = RichItemContract.ImageEditInfo.STATE_SUCCESS;
                        }
                        return shouldUpload;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map.Entry<String, RichItemContract.ImageEditInfo>>() {
                    @Override
                    public void call(Map.Entry<String, RichItemContract.ImageEditInfo> entry) {
                        // Runs on the main thread. Each image gets its own subscription, which is
                        // kept in subscriptions.
                        uploadImage(entry.getValue());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {// 出错，仍然处理
                        updateUploadProgress();
                    }
                }, new Action0() {
                    @Override
                    public void call() { // 完成
                        updateUploadProgress();
                    }
                });

    }


    /**
     * Caches the draft under the same (id, targetType, type) key that loadEditInfo reads; both must
     * build the key the same way.
     */
    @Override
    public void saveDraft(CommentEditInfo data) {
        // 缓存评论内容到本地
        int id = (replyToId == -1) ? targetId : replyToId; // 评论id，或是回复的id
        // With replyToId -1 and targetId 42 the key is (42, targetType, "comment"); with replyToId
        // 7 it is (7, targetType, "reply").
        String type = (replyToId == -1) ? "comment" : "reply";
        CommentUtils.saveCachedEdit(data, id, targetType, type);
    }

    @Override
    public boolean isImageListEmpty() {
        // Prunes first, as submit does, so that removed images are not counted.
        RichEditUtils.pruneImageMappings(editInfo);
        return editInfo.imageMappings.size() < 1;
    }

    @Override
    public void postReply(String content, int replyUserId) {
        // With replyToId -1 the call does nothing. A reply sends only the text and replyUserId,
        // with none of the image or content checks that submit makes.
        if (replyToId != -1) { // 非发布评论，则提交回复
            Subscription subscription = ApiService.getInstance().commentDataSource
                    .createReply(replyToId, ReplyRequest.create(content, replyUserId))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            // The editor closes only on a non-null result; a null result leaves it
                            // open and shows no message.
                            if (commentInfo != null) {
                                view.finishEdit();
                            }
                        }
                    }, new WeakErrorHandler(106, view == null ? null : view.getPresenterContext()) {
                        @Override
                        public void onErrorFinished(int retryCode) {
                            super.onErrorFinished(retryCode);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * On a cache miss it creates an empty draft with content "", so later checks never see null
     * content.
     */
    private void loadEditInfo() { // 读取缓存的评论
        int id = (replyToId == -1) ? targetId : replyToId; // 评论id，或是回复的id
        String type = (replyToId == -1) ? "comment" : "reply";
        editInfo = CommentUtils.findCachedEdit(id, targetType, type);
        if (editInfo == null) {
            editInfo = new CommentEditInfo();
            editInfo.content = "";
        }
        // The current key id replaces whatever id a cached draft carried.
        editInfo.id = id;

        view.showEditInfo(editInfo);
    }

    private void uploadImage(final RichItemContract.ImageEditInfo imageInfo) {
        String path = imageInfo.path;
        // Set before subscribing, so that any progress check that runs meanwhile counts this image
        // as still uploading.
        imageInfo.state = RichItemContract.ImageEditInfo.STATE_UPLOAD; // 上传中
        Subscription subscription = Uploader.upload(AppContext.getInstance(), new File(path))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uploader.UploadProgress>() {
                    @Override
                    public void call(Uploader.UploadProgress uploadProgress) {
                        // The final event copies the server URL and MIME type into the image data.
                        // bytesUploaded is set to the total so the bar ends at 100%.
                        if (uploadProgress.finished) {
                            imageInfo.state = RichItemContract.ImageEditInfo.STATE_SUCCESS; // 上传完毕
                            imageInfo.data.mime = uploadProgress.mimeType;
                            imageInfo.data.url = uploadProgress.url;
                            imageInfo.data.size = imageInfo.totalBytesSize;
                            imageInfo.bytesUploaded = imageInfo.totalBytesSize;
                        } else {
                            // Intermediate events record bytes sent and the total size;
                            // updateUploadProgress sums both across all images.
                            imageInfo.bytesUploaded = uploadProgress.bytesSent;
                            imageInfo.totalBytesSize = uploadProgress.totalBytes;
                        }
                        updateUploadProgress();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The image stays STATE_FAILD. Once no image is in INIT or UPLOAD state,
                        // updateUploadProgress takes its failure branch.
                        imageInfo.state = RichItemContract.ImageEditInfo.STATE_FAILD; // 上传失败
                        LogManager.logInfo("387 " + throwable.toString());
                        updateUploadProgress();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        updateUploadProgress();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Recomputes the combined state of all images after any upload event and picks one outcome:
     * post the comment, report a failed upload, or show progress.
     */
    private void updateUploadProgress() {
        int totalBytesUploaded = 0;
        int totalBytesToBeUploaded = 0;
        boolean noActiveTask = true; // 没有进行中的任务
        boolean readyToPost = true; // 可以提交
        for (Map.Entry<String, RichItemContract.ImageEditInfo> entry :
                editInfo.imageMappings.entrySet()) {
            totalBytesToBeUploaded += entry.getValue().totalBytesSize;
            totalBytesUploaded += entry.getValue().bytesUploaded;
            switch (entry.getValue().state) {
                case RichItemContract.ImageEditInfo.STATE_INIT: // 未开始
                    noActiveTask = false;
                    readyToPost = false;
                    break;
                case RichItemContract.ImageEditInfo.STATE_SUCCESS: // 上传完毕
                    readyToPost = true;
                    break;
                case RichItemContract.ImageEditInfo.STATE_FAILD: // 上传失败
                    readyToPost = false;
                    break;
                case RichItemContract.ImageEditInfo.STATE_UPLOAD: // 上传中
                    noActiveTask = false;
                    readyToPost = false;
                    break;
                default:
                    break;
            }
        }
        if (readyToPost) { // 完成
            postComment();
        } else if (noActiveTask) { // 有失败的任务
            if (view != null) {
                view.setSaveEnabled(false);
                ErrorReporter toaster = view.getPresenterContext();
                if (toaster != null) {
                    toaster.showError(101, "图片上传失败");
                }
            }
        } else if (view != null) { // 仍然有活动任务
            // For example, 300 of 1200 bytes gives 300 * 1f / 1200 * 100 = 25.0. The 1f forces
            // float division, and a total of 0 (no sizes reported yet) gives 0 rather than
            // dividing by zero.
            float progress = (totalBytesToBeUploaded > 0) ?
                    (totalBytesUploaded * 1f / totalBytesToBeUploaded * 100f) : 0f;
            view.setAlpha(progress);
        }
    }

    private void postComment() {
        if (submitting) {
            return; // 正在提交中，防止重复提交
        }

        // Mutates editInfo before sending: image URLs become placeholders and the content is
        // cleaned with the same whitelist that submit checked.
        RichEditUtils.replaceImageUrlsWithPlaceholders(editInfo); // 图片转为占位符
        editInfo.content = RichEditUtils.cleanHtml(editInfo.content,
                RichEditUtils.newParagraphWhitelist(), true);

        submitting = true;
        // The target type passes through CommentUtils.pluralType before it reaches the API.
        Subscription subscription = ApiService.getInstance().commentDataSource
                .createComment(CommentUtils.pluralType(targetType), targetId, editInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response info) {
                        // Success clears the flag, disables save and shows loading; the editor is
                        // not finished here.
                        submitting = false;
                        if (view != null) {
                            view.setSaveEnabled(false);
                            view.showLoading();
                        }
                    }
                }, new WeakErrorHandler(101, view == null ? null : view.getPresenterContext()) {
                    @Override
                    public void onErrorFinished(int retryCode) {
                        super.onErrorFinished(retryCode);
                        // On error, buildContentFromImages runs on the draft whose images were
                        // replaced by placeholders. submitting is then cleared so that a later
                        // submit can post again.
                        RichEditUtils.buildContentFromImages(editInfo);
                        submitting = false;
                        if (view != null) {
                            view.setSaveEnabled(false);
                        }
                    }
                });
        subscriptions.add(subscription);
    }
}
