/*
 * Declares the contract between the post and reply editor view and the presenter that uploads its
 * local images, plus the per-image record the two share.
 */
package unnamed;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichEditInfo;

/**
 * 发帖、回帖编辑富文本框图示协议
 */

public interface RichImageContract {
    class ImageUploadInfo {
        public ImageFile file;
        public String url;//唯一识别的ID
        public String localPath;//本地地址
        /**
         * Cleared and set again each time the presenter checks the content's img tags.
         */
        public Boolean inUse = false;//是否仍在内容中
        public int degree = 0;//图片旋转度数
        public int uploadedBytes = 0;//图片上传进度
        public int totalBytes = 0;//图片总大小
        /**
         * The presenter uses -1 for not started or reset for retry, 3 for queued, 2 for uploading
         * and 1 for failed.
         */
        public int status = -1;//图片状态
        public String errorMessage = "";//图片错误信息


    }


    interface View2 extends BaseView<unnamed.Presenter> {
        void updateProgress(String url, int uploadedBytes, int totalBytes);

        void showUploadError(String url);

        void onUploadSuccess(String url, ImageFile newFile);
    }

    interface Presenter extends unnamed.Presenter {
        // 添加本地图片并上传，已存在则不重复上传
        String addLocalImage(String filePath, int degree, int width, int height);

        void applyUploads(RichEditInfo info);  //从内容中移除未上传完成的图片并清空

        /**
         * 只保留指定 HTML 内容中指定的图片
         *
         * @param content
         */
        void syncWithContent(String content);

        void retryUpload(String url);

        /**
         * 获取图片数量
         */
        int getImageCount();

        /**
         * 判断当前是否含有待上传图片
         *
         * @return true 待上传图片
         */
        boolean hasPendingUploads();

        boolean hasNoImages();

        ImageUploadInfo getImageAt(int position);
    }
}
