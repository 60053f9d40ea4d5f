package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichEditInfo;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.MissingBackpressureException;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发帖、回帖富文本 Presenter
 * 负责添加图片并发起图片上传
 */

public class RichImagePresenter extends BasePresenter<RichImageContract.View2> implements RichImageContract.Presenter {
    /**
     * Insertion order matters: getImageAt walks the map by position, and scans start uploads in
     * this order.
     */
    Map<String, RichImageContract.ImageUploadInfo> imagesByUrl = new LinkedHashMap<>();
    /**
     * Counts uploads that have started but not yet succeeded or failed; uploadImage raises it and
     * either callback lowers it.
     */
    AtomicInteger activeUploads = new AtomicInteger(0);

    public RichImagePresenter(RichImageContract.View2 view) {
        super(view);
        // Binds the view back to this presenter as soon as the presenter is built.
        this.view.setPresenter(this);
    }

    /**
     * 添加本地图片信息
     * 如果已存在，直接返回地址；不存在再发起上传
     * 图片上传成功后通过 onUploadSuccess 通知真实图片 url
     *
     * @param filePath 本地路径
     * @return 本地图片路径，格式 file://xxx
     */
    @Override
    public String addLocalImage(String filePath, int degree, int iwidth, int iheight) {
        // 在增加到列表时，返回当前生成的本地图片路径，用于 js 快速显示
        if (!new File(filePath).exists()) {
            // A missing file gives an empty string and registers nothing.
            return "";
        }
        //添加前缀，区分网络图片
        String url = "file://" + filePath;

        ImageFile imageFile = new ImageFile();
        imageFile.url = url;
        // A 90 or 270 degree turn swaps the given width and height, so the file records the
        // displayed size.
        switch (degree) {
            case 90:
            case 270:
                //这里根据旋转的角度来重新判断图片的宽高
                imageFile.height = iwidth;
                imageFile.width = iheight;
                break;
            default:
                imageFile.width = iwidth;
                imageFile.height = iheight;
                break;
        }

        RichImageContract.ImageUploadInfo image = new RichImageContract.ImageUploadInfo();
        image.file = imageFile;
        image.degree = degree;
        image.url = url;
        image.localPath = filePath;
        image.inUse = false;
        image.status = -1;
        // A path already present keeps its existing entry and state; the new record is dropped and
        // no new upload starts, but the same url is returned.
        if (!imagesByUrl.containsKey(url)) {
            //检验是否新增，新增则触发上传
            imagesByUrl.put(url, image);
            //调用上传方法
            uploadPendingImages();
        }
        return url;
    }

    /**
     * Only forgets the entry; an upload already running keeps its own reference and still reports
     * to the view when it ends.
     */
    public void removeImage(String uri) {
        imagesByUrl.remove(uri);
    }

    @Override
    public void retryUpload(String url) {
        RichImageContract.ImageUploadInfo image = imagesByUrl.get(url);
        // Only failed entries are reset to not started; the next scan queues the entry again and
        // starts it when an upload slot is free.
        if (image != null && image.status == 1) {
            image.status = -1;
            continueUploads();
        }
    }

    @Override
    public void applyUploads(RichEditInfo info) {
        //把剩余的图片从内容中移除并清除
        RichEditUtils.removeImagesFromContent(info, imagesByUrl.keySet());
        imagesByUrl.clear();
    }


    /**
     * 获取图片数量
     */
    @Override
    public int getImageCount() {
        // Counts only images not yet uploaded successfully.
        return imagesByUrl.size();
    }

    @Override
    public void syncWithContent(String content) {
        //把集合里面所有图片的启用设为假
        for (Map.Entry<String, RichImageContract.ImageUploadInfo> record : imagesByUrl.entrySet()) {
            // Every entry starts as unused, and only an img whose src equals a key marks it used
            // again; the rest are dropped. Example: entries a and b with content holding only a's
            // tag leave just a.
            record.getValue().inUse = false;
        }

        Element root = Jsoup.parse("<root>" + content + "</root>").getElementsByTag("root").first();
        //挨个验证图片文件
        for (Element element : root.getElementsByTag("img")) {
            String url = element.attr("src");
            if (imagesByUrl.containsKey(url)) {
                //只保留当前内容中的图片
                imagesByUrl.get(url).inUse = true;
            } else {
                LogManager.logInfo("can't find: " + url);
            }
        }

        // Keys are gathered first so the map is not changed while its entries are being iterated.
        ArrayList<String> delKeys = new ArrayList<>();
        //根据当前内容取到已删除的图片
        for (Map.Entry<String, RichImageContract.ImageUploadInfo> record : imagesByUrl.entrySet()) {
            if (!record.getValue().inUse) {
                delKeys.add(record.getKey());
            }
        }
        //从集合中移除这些图片
        for (String delKey : delKeys) {
            imagesByUrl.remove(delKey);
        }
    }

    /**
     * The scan runs over the map's entries in insertion order, synchronously at subscription.
     */
    private void uploadPendingImages() {
        //取出待上传的本地图片
        Observable.from(imagesByUrl.entrySet()).filter(new Func1<Map.Entry<String, RichImageContract.ImageUploadInfo>, Boolean>() {
            @Override
            public Boolean call(Map.Entry<String, RichImageContract.ImageUploadInfo> info) {

                //筛选出本地图片
                Boolean isWaitUpload = info.getValue().file.getUrl().startsWith("file");
                if (isWaitUpload) {
                    switch (info.getValue().status) {
                        case -1:
                        case 3:
                            info.getValue().status = 3;
                            break;
                        default:
                            isWaitUpload = false;
                    }
                }
                return isWaitUpload;
            }
        }).subscribe(new Action1<Map.Entry<String, RichImageContract.ImageUploadInfo>>() {
            @Override
            public void call(Map.Entry<String, RichImageContract.ImageUploadInfo> info) {
                //启动上传
                if (activeUploads.get() < Uploader.retryCount) {
                    uploadImage(info.getValue());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //统一处理提交过程中的错误
                LogManager.logInfo("347 " + throwable.toString());
                // An error in the scan itself is logged and followed by another scan attempt.
                continueUploads();
            }
        });
    }

    /**
     * 上传单条图片
     */
    private void uploadImage(final RichImageContract.ImageUploadInfo info) {
        // The status-3 guard keeps an entry from being started twice. Setting status 2 and raising
        // the count before subscribing lets the next limit check in the same scan see the slot as
        // taken.
        if (info.status == 3) {
            LogManager.logPlain("uploadFile start:" + info.localPath, new Object[0]);
            info.status = 2;
            String local = info.localPath;
            activeUploads.getAndIncrement();
            // Upload work is subscribed on the io scheduler, and its events are delivered on the
            // main thread, where the view callbacks run.
            Uploader.upload(AppContext.getInstance(), new File(local))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Uploader.UploadProgress>() {
                        @Override
                        public void call(Uploader.UploadProgress uploadProgress) {
                            if (uploadProgress.finished) {
                                //取得是我们自己服务器的url
                                info.file.mime = uploadProgress.mimeType;
                                info.file.url = uploadProgress.url;
                                info.file.size = info.totalBytes;
                                info.uploadedBytes = info.totalBytes;
                                imagesByUrl.remove(info.url);
                                view.onUploadSuccess(info.url, info.file);
                                //当返回成功时，减少上传中的数量
                                activeUploads.getAndDecrement();
                                LogManager.logPlain("upload success:" + info.file.url, new Object[0]);
                            } else {
                                //取得是当前图片的进度
                                info.uploadedBytes = uploadProgress.bytesSent;
                                info.totalBytes = uploadProgress.totalBytes;
                                //打印当前上传中的数量
                                LogManager.logPlain("loading num=" + activeUploads.get(), new Object[0]);
                                view.updateProgress(info.url, info.uploadedBytes, info.totalBytes);
                            }
                            // Every event, progress included, triggers another scan, so a freed
                            // slot is filled at once.
                            continueUploads();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            //当返回错误时，减少上传中的数量
                            info.status = 1;
                            activeUploads.getAndDecrement();
                            // HttpHostConnectException is a ConnectException, so it must be tested
                            // first to get its own message.
                            if (throwable instanceof HttpHostConnectException) {
                                info.errorMessage = "无法连接服务器，请检查网络";
                            } else if (throwable instanceof ConnectException) {
                                info.errorMessage = "服务器连接失败，请检查网络";
                            } else if (throwable instanceof ConnectTimeoutException) {
                                info.errorMessage = "服务器连接超时，请检查网络";
                            } else if (throwable instanceof UnknownHostException) {
                                info.errorMessage = "服务器解析失败，请检查网络";
                            } else if (throwable instanceof MissingBackpressureException) {
                                // A backpressure failure resets the status to -1 instead, so the
                                // next scan queues the entry again; its message stays as it was,
                                // and the view is still told of the error.
                                info.status = -1;
                            } else {
                                info.errorMessage = throwable.getMessage();
                            }
                            LogManager.logInfo("upload error:" + throwable.toString());
                            view.showUploadError(info.url);
                            continueUploads();
                        }
                    });
        }
    }

    /**
     * queue下一个资源上传
     */
    private void continueUploads() {
        // Scans only when a slot is free, since a scan on a full limit would start nothing.
        if (activeUploads.get() < Uploader.retryCount) {
            uploadPendingImages();
        }
    }


    @Override
    public boolean hasNoImages() {
        // Also true once every image has uploaded, because successful entries are removed.
        return imagesByUrl.isEmpty();
    }

    /**
     * 判断当前是否有未上传完成的图片
     */
    @Override
    public boolean hasPendingUploads() {

        // Statuses -1, 3 and 2 count as pending; failed entries do not, so a map holding only
        // failures reports false, and so does an empty one.
        Boolean hasPendingUploads = false;
        for (Map.Entry<String, RichImageContract.ImageUploadInfo> info : imagesByUrl.entrySet()) {
            switch (info.getValue().status) {
                //未开始,上传中,等待上传
                case -1:
                case 2:
                case 3:
                    hasPendingUploads = true;
            }
        }
        return hasPendingUploads;
    }

    @Override
    public RichImageContract.ImageUploadInfo getImageAt(int position) {
        int i = 0;
        // Walks the map in insertion order; a negative or too large position returns null.
        for (Map.Entry<String, RichImageContract.ImageUploadInfo> map : imagesByUrl.entrySet()) {
            if ( i == position){
                return map.getValue();
            }
           i++;
        }
        return null;
    }
}
