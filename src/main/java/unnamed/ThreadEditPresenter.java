/*
 * Runs a thread editor in two modes. Mode 1 starts from a saved draft or a blank editInfo and
 * posts through createTagThread; mode 2 fetches info for editId and posts through updateThread.
 * For a video thread, uploadCover sends the video file, uploadPreview sends or skips the preview
 * image, and applyUploadedVideo stores the result in editInfo. submit can first join a group, then
 * checkAndSubmit checks images and submitByMode picks the request. Callbacks run on the main
 * thread and share editInfo, video, videoStatus and the busy flags, and every subscription goes
 * into the inherited subscriptions.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.Video;
import com.netease.gamecenter.domain.model.ThreadEditInfo;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;
import com.netease.ypw.android.business.data.dto.Response;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ThreadEditPresenter extends BasePresenter<EditThreadContract.EditThreadView>
        implements EditThreadContract.EditThreadPresenter {

    /**
     * 1 and 2 pick the branches in loadData and submitByMode; any other value loads and submits
     * nothing and gets thread type 0.
     */
    private int editMode = 1;
    /**
     * -1 means no group; submitNewThread sends it clamped to 0, and submitGroup passes it to
     * addGroup as given.
     */
    private int groupId = -1;
    private List<Integer> tagIds = new ArrayList<Integer>();

    /**
     * Null until initNewThread or the fetch callback sets it; checkAndSubmit, saveDraft and the
     * submit methods read its fields, so they depend on loading having finished.
     */
    private ThreadEditInfo editInfo;

    /**
     * Handler registry from initItemTypes; its applyEdit passes rewrite editInfo around loading
     * and submitting.
     */
    private RichItemRegistry itemTypes;
    /**
     * When true, submit runs submitGroup first and only continues to checkAndSubmit after the join
     * succeeds.
     */
    private boolean forceReload = false;
    private int editId = 0;
    private int categoryId = 0;
    private int threadType = 0;
    /**
     * Blocks a second fetchEditInfo while one is pending; cleared on success and in the error
     * handler.
     */
    private boolean loadingEdit = false;
    /**
     * True while a create or update request is in flight, so repeated calls return at the top
     * check; cleared on response or error.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Set after a successful post so submitByMode ignores later calls; submit clears it at the
     * start of each attempt.
     */
    private boolean saved = false;
    /**
     * Blocks duplicate group joins while one is pending; cleared on success and error.
     */
    private boolean loadingGroup = false;
    /**
     * -1 at first; uploadCover sets 2, a failed video or preview upload sets 1, and
     * applyUploadedVideo or a fetched cover video sets 0. isVideoUploading and isVideoUploaded
     * read only this and threadType.
     */
    private int videoStatus = -1;
    /**
     * Record filled during upload: url, size, dimensions and mime from the video upload,
     * previewImage from the preview upload or a frame URL.
     */
    private Video video;
    /**
     * Local video file that uploadCover sends; its size also starts every progress total.
     */
    private MediaInfo coverMedia;
    /**
     * Image the view shows as the cover; uploadPreview sends its path unless a preview url already
     * exists.
     */
    private MediaInfo previewMedia;
    /**
     * Its first entry, when the list is non-empty, replaces the 3600 default life of a blank
     * editInfo.
     */
    private ArrayList<Integer> lifeList;

    public ThreadEditPresenter(EditThreadContract.EditThreadView view, int mode, int editId, int groupId, List<Integer> tagIds,
                               MediaInfo coverMedia, MediaInfo previewMedia, ArrayList<Integer> lifeList) {
        super(view);
        this.editMode = mode;
        this.editId = editId;
        this.groupId = groupId;
        this.tagIds = tagIds;
        this.coverMedia = coverMedia;
        this.previewMedia = previewMedia;
        this.lifeList = lifeList;
        // The registry is built before the view receives this presenter, so getRichEditHelper has
        // a value from then on.
        initItemTypes();
        switch (editMode) {
            case 1:
                // No cover media gives type 20, the text-only path with drafts. Cover media gives
                // type 10, the video path uploaded by uploadCover.
                if (coverMedia == null) {
                    threadType = 20;
                } else {
                    if (this.previewMedia == null && this.coverMedia.thumb != null) { // 由缩略图生成预览信息
                        // The thumbnail becomes the preview only if its file exists; size is taken
                        // from the file length.
                        File thumbFile = new File(this.coverMedia.thumb.path);
                        if (thumbFile.exists()) {
                            this.previewMedia = new MediaInfo();
                            this.previewMedia.uri = this.coverMedia.thumb.uri;
                            this.previewMedia.path = this.coverMedia.thumb.path;
                            this.previewMedia.width = this.coverMedia.thumb.width;
                            this.previewMedia.height = this.coverMedia.thumb.height;
                            this.previewMedia.size = thumbFile.length();
                        }
                    }
                    threadType = 10;
                }
                break;
            // Mode 2 starts at type 0; fetchEditInfo later sets 10 or 20 from the fetched info.
            default:
                threadType = 0;
                break;
        }
        // Called last, after the thread type and preview are decided.
        this.view.setPresenter(this);
    }

    /**
     * Only stores the values; the join itself happens on the next submit when forceLoad is true.
     */
    public void setGroupAndReload(int groupId, boolean forceLoad) {
        this.groupId = groupId;
        this.forceReload = forceLoad;
    }

    /**
     * Stored as given and attached to editInfo only in submitNewThread; updateThread does not send
     * tags.
     */
    public void setTagIds(List<Integer> ids) {
        this.tagIds = ids;
    }

    /**
     * Runs on every onStart. Mode 1 rebuilds locally each time, rereading any saved draft and
     * starting a fresh Video; mode 2 refetches unless a fetch is still pending.
     */
    public void loadData() {
        if (view != null) {
            view.setSubmitEnabled(true);
        }
        switch (editMode) {
            case 1:
                initNewThread();
                break;
            case 2:
                fetchEditInfo();
                break;
            default:
                break;
        }
    }

    void initItemTypes() {
        // Keys 0 to 10 each map to one handler; they are added out of numeric order, and
        // buildIndex runs once after all of them.
        itemTypes = new RichItemRegistry();

        // 初始化渲染器
        itemTypes.addItem(0, new UserTagHandler());
        itemTypes.addItem(1, new GameTagHandler());
        itemTypes.addItem(2, new BoldHandler());
        itemTypes.addItem(3, new StrikeThroughHandler());
        itemTypes.addItem(4, new TextHandler());
        itemTypes.addItem(5, new ImageTagHandler());
        itemTypes.addItem(8, new HrHandler());
        itemTypes.addItem(6, new Heading1Handler());
        itemTypes.addItem(7, new Heading2Handler());
        itemTypes.addItem(9, new ItalicHandler());
        itemTypes.addItem(10, new BlockquoteHandler());

        itemTypes.buildIndex();
    }

    public void submit() {
        // Clearing saved lets this attempt post again even after an earlier success.
        saved = false;
        if (view != null) {
            view.setLoading(true);
        }
        // With forceReload the join runs first and its success callback calls checkAndSubmit;
        // otherwise checking starts at once.
        if (forceReload) {
            submitGroup();
        } else {
            checkAndSubmit();
        }
    }

    // 纯文本帖：内容为空时清除草稿，否则保存草稿
    @Override
    public void saveDraft(ThreadEditInfo info) {
        // Only type 20 keeps drafts, under a key built from the current account and categoryId,
        // the same key initNewThread reads; an empty editInfo removes the entry instead of saving
        // it.
        if (threadType == 20) {
            if (editInfo.isEmpty()) {
                ConfigCache.remove(AccountManager.getCurrentAccount(), ThreadUtils.getDraftKey(categoryId));
            } else {
                ConfigCache.save(AccountManager.getCurrentAccount(), ThreadUtils.getDraftKey(categoryId), editInfo);
            }
        }
    }

    public int getCategory() {
        // 0 until editInfo exists, otherwise the category stored in it.
        return editInfo == null ? 0 : editInfo.category;
    }

    @Override
    public int getThreadType() {
        return threadType;
    }

    @Override
    public RichItemRegistry getRichEditHelper() {
        return itemTypes;
    }

    @Override
    public boolean isVideoUploading() {
        // True only from the start of uploadCover until the video or preview upload succeeds or
        // fails.
        return threadType == 10 && videoStatus == 2;
    }

    @Override
    public void retryVideoUpload() {
        if (threadType == 10) {
            // A running upload is reported with code 11, not restarted. A failed or never-started
            // one restarts at uploadCover, which skips the video file when video.url is already
            // set.
            if (isVideoUploading()) {
                ErrorReporter handler = view.getErrorHandler();
                if (handler != null) {
                    handler.report(11, "视频正在上传中");
                }
            } else if (!isVideoUploaded()) {
                uploadCover();
            }
        }
    }

    // 非视频帖，或视频已上传完成
    @Override
    public boolean isVideoUploaded() {
        // Both -1 and 1 count as not uploaded for a video thread.
        return threadType != 10 || videoStatus == 0;
    }

    @Override
    public void uploadVideo(MediaInfo coverMedia, MediaInfo previewMedia) {
        if (threadType == 10) {
            // A running upload blocks the swap. Otherwise the new media and an empty Video make
            // uploadCover send both files again from the start.
            if (isVideoUploading()) {
                ErrorReporter handler = view.getErrorHandler();
                if (handler != null) {
                    handler.report(11, "视频正在上传中");
                }
            } else {
                this.coverMedia = coverMedia;
                this.previewMedia = previewMedia;
                video = new Video();
                uploadCover();
            }
        }
    }

    private void submitGroup() {
        // A second call while a join is pending does nothing.
        if (!loadingGroup) {
            loadingGroup = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.addGroup(groupId, new GroupApplyRequest()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object anInt) {
                            onGroupAdded((Response) anInt);
                        }

                        public void onGroupAdded(Response anInt) {
                            // The flag is cleared before continuing so a later submit can join
                            // again.
                            loadingGroup = false;
                            checkAndSubmit();
                        }
                    },
                            new WeakErrorHandler(9, view != null ? view.getErrorHandler() : null) {
                                @Override
                                public void onErrorFinished(int errorCode) {
                                    super.onErrorFinished(errorCode);
                                    // On error the flag is cleared but checking never runs.
                                    loadingGroup = false;
                                }
                            });
            subscriptions.add(subscription);
        }
    }

    private void checkAndSubmit() {
        // Pass 6 runs before imageMappings is counted, so the count reflects the rewritten
        // editInfo.
        itemTypes.applyEdit(6, editInfo);
        // More than 30 mapped images stops here with code 3 and hides loading; exactly 30 passes.
        if (editInfo.imageMappings.size() > 30) {
            if (view != null) {
                view.setLoading(false);
                final ErrorReporter errorReporter = view.getErrorHandler();
                if (errorReporter != null) {
                    errorReporter.report(3, "图片数量超过30张，请删除后重试");
                }
            }
        } else {
            // Submission goes ahead only when no mapped image URL starts with "file"; with one or
            // more such images this method returns without submitting.
            if (!hasLocalImages()) {
                submitByMode();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    private void initNewThread() {
        if (threadType == 20) {
            // Only type 20 reads a draft; anything in the cache that is not a ThreadEditInfo is
            // ignored.
            Object savedEdit = ConfigCache.load(AccountManager.getCurrentAccount(), ThreadUtils.getDraftKey(categoryId));
            if (savedEdit instanceof ThreadEditInfo) {
                editInfo = (ThreadEditInfo) savedEdit;
                // A restored draft carries no cover video.
                editInfo.coverVideoIndex = -1;
            }
        }
        // A blank editInfo is built only when no draft was restored.
        if (editInfo == null) {
            editInfo = new ThreadEditInfo();
            editInfo.id = 0;
            editInfo.category = categoryId;
            editInfo.title = "";
            editInfo.content = "";
            editInfo.life = 3600; //默认传时间
            if (!CollectionUtils.isEmpty(lifeList)) {
                editInfo.life = lifeList.get(0);
            }
        }
        // A fresh Video is made before uploadCover, which starts the upload at once for type 10
        // and does nothing for type 20.
        video = new Video();
        refreshView();
        uploadCover();
    }

    private void fetchEditInfo() {
        // A second fetch while one is pending does nothing.
        if (!loadingEdit) {
            loadingEdit = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.getEditInfo(editId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object threadEditInfo) {
                            onEditInfo((ThreadEditInfo) threadEditInfo);
                        }

                        public void onEditInfo(ThreadEditInfo threadEditInfo) {
                            loadingEdit = false;
                            editInfo = threadEditInfo;
                            // Pass 2 runs on the fetched info before it is shown.
                            itemTypes.applyEdit(2, editInfo);
                            // With a cover video, the video at coverVideoIndex becomes the current
                            // one and is marked uploaded, so nothing is sent again and the preview
                            // only has the remote uri.
                            if (ThreadUtils.hasCoverVideo(editInfo)) {
                                video = editInfo.videos.get(editInfo.coverVideoIndex);
                                previewMedia = new MediaInfo();
                                previewMedia.uri = video.previewImage.url;
                                threadType = 10;
                                videoStatus = 0;
                            } else {
                                threadType = 20;
                            }
                            refreshView();
                        }
                    },
                            new WeakErrorHandler(2, view != null ? view.getErrorHandler() : null) {
                                @Override
                                public void onErrorFinished(int errorCode) {
                                    super.onErrorFinished(errorCode);
                                    loadingEdit = false;
                                }
                            });
            subscriptions.add(subscription);
        }
    }

    private void refreshView() {
        // Submit is disabled while editInfo and the current preview are shown.
        if (view != null) {
            view.setSubmitEnabled(false);
        }
        if (view != null) {
            view.showEditInfoWithCover(editInfo, previewMedia);
        }
    }

    private void submitNewThread() {
        if (!submitting.get()) {
            // Passes 6 and 3 prepare editInfo before its content is cleaned with the full
            // whitelist.
            itemTypes.applyEdit(6, editInfo);
            itemTypes.applyEdit(3, editInfo);

            // 进行文本清洗
            editInfo.content = RichEditUtils.cleanHtml(editInfo.content, RichEditUtils.newFullWhitelist(), true);

            editInfo.tag_ids = (ArrayList<Integer>) tagIds;
            // The post goes into its group ("pid"); -1, no group, goes as 0.
            editInfo.id = Math.max(groupId, 0);
            // Content that is empty after cleaning is rejected with code 3.
            if (TextUtils.isEmpty(editInfo.content)) {
                view.setLoading(false);
                final ErrorReporter errorReporter = view.getErrorHandler();
                if (errorReporter != null) {
                    errorReporter.report(3, "请输入有效内容");
                }
            } else if (editInfo.images.size() > 30) {
                itemTypes.applyEdit(2, editInfo);
                if (view != null) {
                    view.setLoading(false);
                    final ErrorReporter errorReporter = view.getErrorHandler();
                    if (errorReporter != null) {
                        errorReporter.report(3, "图片数量超过30张，请删除后重试");
                    }
                }
            } else {
                // The flag is set before subscribing, so a second call returns at the top check.
                submitting.getAndSet(true);
                Subscription subscription = ApiService.getInstance().threadDataSource.createTagThread(editInfo).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onItemIdReceived((ItemIdInfo) o);
                            }

                            public void onItemIdReceived(ItemIdInfo itemIdInfo) {
                                submitting.getAndSet(false);
                                // saved blocks any later submitByMode until submit clears it.
                                saved = true;
                                notifyPosted(itemIdInfo.itemId);
                            }
                        }, new WeakErrorHandler(3, view != null ? view.getErrorHandler() : null) {
                            @Override
                            public void onErrorFinished(int errorCode) {
                                super.onErrorFinished(errorCode);
                                // On failure pass 2 runs again and loading is hidden so the user
                                // can retry.
                                itemTypes.applyEdit(2, editInfo);
                                submitting.getAndSet(false);
                                if (view != null) {
                                    view.setLoading(false);
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }
    }

    private void updateThread() {
        // Same checks as submitNewThread, but it sends editId and leaves editInfo.id and tag_ids
        // unchanged.
        if (!submitting.get()) {
            itemTypes.applyEdit(6, editInfo);
            itemTypes.applyEdit(3, editInfo);

            // 文本清洗
            editInfo.content = RichEditUtils.cleanHtml(editInfo.content, RichEditUtils.newFullWhitelist(), true);

            if (TextUtils.isEmpty(editInfo.content)) {
                view.setLoading(false);
                final ErrorReporter errorReporter = view.getErrorHandler();
                if (errorReporter != null) {
                    errorReporter.report(3, "请输入有效内容");
                }
            } else if (editInfo.images.size() > 30) {
                itemTypes.applyEdit(2, editInfo);
                if (view != null) {
                    view.setLoading(false);
                    final ErrorReporter errorReporter = view.getErrorHandler();
                    if (errorReporter != null) {
                        errorReporter.report(3, "图片数量超过30张，请删除后重试");
                    }
                }
            } else {
                // The flag is set before subscribing, so repeated calls return at the top check.
                submitting.getAndSet(true);
                Subscription subscription = ApiService.getInstance().threadDataSource.updateThread(editId, editInfo).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onItemIdReceived((ItemIdInfo) o);
                            }

                            public void onItemIdReceived(ItemIdInfo itemIdInfo) {
                                saved = true;
                                submitting.getAndSet(false);
                                notifyPosted(itemIdInfo.itemId);
                            }
                        }, new WeakErrorHandler(5, view != null ? view.getErrorHandler() : null) {
                            @Override
                            public void onErrorFinished(int errorCode) {
                                super.onErrorFinished(errorCode);
                                // On failure pass 2 runs again and loading is hidden so the user
                                // can retry.
                                itemTypes.applyEdit(2, editInfo);
                                submitting.getAndSet(false);
                                if (view != null) {
                                    view.setLoading(false);
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }
    }

    private void notifyPosted(int itemId) {
        // Loading is hidden before the view learns the posted item id.
        if (view != null) {
            view.setLoading(false);
        }
        if (view != null) {
            view.onThreadPosted(itemId);
        }
    }

    private boolean hasLocalImages() {
        boolean hasLocalImages = false;
        // Any URL starting with "file" sets the result; the loop runs over all entries and does
        // not stop at the first match.
        if (!editInfo.imageMappings.isEmpty()) {
            for (Map.Entry<String, RichItemContract.ImageEditInfo> info : editInfo.imageMappings.entrySet()) {
                if (info.getValue().data.getUrl().startsWith("file")) {
                    hasLocalImages = true;
                }
            }
        }
        return hasLocalImages;
    }

    private void submitByMode() {
        // After a success in this attempt, further calls send nothing.
        if (!saved) {
            switch (editMode) {
                case 1:
                    submitNewThread();
                    break;
                case 2:
                    updateThread();
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadCover() {
        // Only video threads upload anything.
        if (threadType == 10) {
            // Stays 2 until the video or preview upload succeeds or fails.
            videoStatus = 2;
            if (view != null) {
                // The preview image is preferred for display, and the video media is the fallback.
                if (previewMedia != null) {
                    view.showCover(previewMedia);
                } else {
                    view.showCover(coverMedia);
                }
            }
            // A set url means the video already went up, so a retry resumes at the preview step.
            if (!TextUtils.isEmpty(video.url)) {
                uploadPreview();
            } else {
                Subscription subscription = Uploader.upload(AppContext2.get(), new File(coverMedia.path))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Uploader.UploadProgress>() {
                            @Override
                            public void call(Uploader.UploadProgress uploadProgress) {
                                onCoverProgress(uploadProgress);
                            }

                            public void onCoverProgress(Uploader.UploadProgress uploadProgress) {
                                if (uploadProgress.finished) {
                                    video.size = coverMedia.size;
                                    // Missing or non-positive media dimensions are sent as -1 by
                                    // -1.
                                    if (coverMedia.width > 0 && coverMedia.height > 0) {
                                        video.width = coverMedia.width;
                                        video.height = coverMedia.height;
                                    } else {
                                        video.width = -1;
                                        video.height = -1;
                                    }
                                    video.url = uploadProgress.url;
                                    video.mime = uploadProgress.mimeType;
                                    // Without a local preview file, the preview becomes a frame
                                    // URL built from the video URL and is stored as a jpeg
                                    // previewImage of size 0, so uploadPreview skips its own
                                    // upload.
                                    if (previewMedia == null || TextUtils.isEmpty(previewMedia.path)) {
                                        previewMedia = new MediaInfo();
                                        previewMedia.uri = ImageUrlBuilder.appendVideoFrameOp(uploadProgress.url);
                                        video.previewImage = new ImageFile();
                                        video.previewImage.size = 0;
                                        video.previewImage.width = coverMedia.width;
                                        video.previewImage.height = coverMedia.height;
                                        video.previewImage.url = ImageUrlBuilder.appendVideoFrameOp(uploadProgress.url);
                                        video.previewImage.mime = "image/jpeg";
                                    }
                                    uploadPreview();
                                } else {
                                    // The total covers both files; for example a 1,000-byte video
                                    // and a 200-byte preview give 1,200, with no preview counting
                                    // 0.
                                    long totalSize = coverMedia.size + (previewMedia != null ? previewMedia.size : 0);
                                    if (view != null) {
                                        view.showUploadProgress(uploadProgress.bytesSent, (int) totalSize);
                                    }
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onUploadError((Throwable) o);
                            }

                            public void onUploadError(Throwable throwable) {
                                String errorMessage;
                                // HttpHostConnectException is tested before ConnectException and
                                // UnknownHostException before IOException so the subclasses get
                                // their own messages; anything else shows its own message.
                                if (throwable instanceof HttpHostConnectException) {
                                    errorMessage = "无法连接服务器，请检查网络";
                                } else if (throwable instanceof ConnectException) {
                                    errorMessage = "服务器连接失败，请检查网络";
                                } else if (throwable instanceof ConnectTimeoutException) {
                                    errorMessage = "服务器连接超时，请检查网络";
                                } else if (throwable instanceof UnknownHostException) {
                                    errorMessage = "服务器解析失败，请检查网络";
                                } else if (throwable instanceof IOException) {
                                    errorMessage = "服务器解析失败，请检查网络";
                                } else {
                                    errorMessage = throwable.getMessage();
                                }
                                // Status 1 makes isVideoUploaded false and lets retryVideoUpload
                                // start again.
                                videoStatus = 1;
                                if (view != null) {
                                    view.showMessage(errorMessage);
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }
    }

    private void uploadPreview() {
        // A preview that already has a url, from the frame URL or a fetched video, goes straight
        // to applyUploadedVideo.
        if (video.previewImage != null && !TextUtils.isEmpty(video.previewImage.url)) {
            applyUploadedVideo();
        } else {
            Subscription subscription = Uploader.upload(AppContext2.get(), new File(previewMedia.path))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Uploader.UploadProgress>() {
                        @Override
                        public void call(Uploader.UploadProgress uploadProgress) {
                            onPreviewProgress(uploadProgress);
                        }

                        public void onPreviewProgress(Uploader.UploadProgress uploadProgress) {
                            if (uploadProgress.finished) {
                                video.previewImage = new ImageFile();
                                video.previewImage.size = previewMedia.size;
                                video.previewImage.width = previewMedia.width;
                                video.previewImage.height = previewMedia.height;
                                video.previewImage.url = uploadProgress.url;
                                video.previewImage.mime = uploadProgress.mimeType;
                                applyUploadedVideo();
                            } else {
                                // Progress continues after the video bytes: with a 1,000-byte
                                // video and a 200-byte preview, 50 preview bytes sent shows 1,050
                                // of 1,200.
                                long totalSize = coverMedia.size + previewMedia.size;
                                if (view != null) {
                                    view.showUploadProgress((int) coverMedia.size + uploadProgress.bytesSent,
                                            (int) totalSize);
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onPreviewError((Throwable) o);
                        }

                        public void onPreviewError(Throwable throwable) {
                            String errorMessage;
                            if (throwable instanceof HttpHostConnectException) {
                                errorMessage = "无法连接服务器，请检查网络";
                            } else if (throwable instanceof ConnectException) {
                                errorMessage = "服务器连接失败，请检查网络";
                            } else if (throwable instanceof ConnectTimeoutException) {
                                errorMessage = "服务器连接超时，请检查网络";
                            } else if (throwable instanceof UnknownHostException) {
                                errorMessage = "服务器解析失败，请检查网络";
                            } else if (throwable instanceof IOException) {
                                errorMessage = "服务器解析失败，请检查网络";
                            } else {
                                errorMessage = throwable.getMessage();
                            }
                            // Status 1 lets retryVideoUpload restart; since video.url is set, that
                            // retry resumes at this preview step.
                            videoStatus = 1;
                            if (view != null) {
                                view.showMessage(errorMessage);
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    private void applyUploadedVideo() {
        // Status 0 is set here, the only place a local upload finishes.
        videoStatus = 0;
        if (view != null) {
            view.showVideo(video);
        }
        if (editInfo.videos == null) {
            editInfo.videos = new ArrayList<Video>();
        }
        // editInfo keeps exactly one video, at index 0, replacing any earlier one.
        editInfo.videos.clear();
        editInfo.videos.add(video);
        editInfo.coverVideoIndex = 0;
    }

}
