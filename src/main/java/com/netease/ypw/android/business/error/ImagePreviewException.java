/*
 * Holds an error code describing why an image preview step failed, wrapped around the underlying
 * cause, and turns that code into a fixed user-facing message. Codes run 1 to 6 and 11 to 13.
 * getErrorMsg switches over them, and any other value gets a generic message.
 */
package com.netease.ypw.android.business.error;

/**
 * 名称：com.netease.ypw.android.business.error.ImagePreviewException.java
 * 描述：图片预览异常
 */

public class ImagePreviewException extends Exception {

    /**
     * 无效的图片地址
     */
    public static final int INVALID_IMAGE_URI = 1;

    /**
     * 下载失败
     */
    public static final int DOWNLOAD_FAILED = 2;

    /**
     * 图片缓存失败
     */
    public static final int CACHE_FILE_FAILED = 3;

    /**
     * 下载文件丢失
     */
    public static final int DOWNLOAD_FILE_LOSTED = 4;

    /**
     * 创建缓存记录失败
     */
    public static final int CREATE_CACHE_ENTRY_FAILED = 5;

    /**
     * 剩余空间不足
     */
    public static final int DISK_FREE_SPACE_INSUFFIENT = 6;

    /**
     * 外部存储不可用
     */
    public static final int EXTERNAL_STORAGE_UNMOUNT = 11;

    /**
     * 创建图片文件夹失败
     */
    public static final int CREATE_IMAGE_FOLDER_FAILED = 12;

    /**
     * 保存图片失败
     */
    public static final int SAVE_IMAGE_FAILED = 13;

    /**
     * Assigned only in the constructor, so the code stays the same for the life of the exception.
     */
    private int errorCode;

    /**
     * errorCode should be one of the constants above. Any other int is still accepted and later
     * maps to the default message.
     */
    public ImagePreviewException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * Each known code returns its own fixed string. Unknown codes, such as 0 or 7, fall through to
     * the default branch, so the result is never null.
     */
    public String getErrorMsg() {
        String result = null;

        switch (errorCode) {
            case INVALID_IMAGE_URI:
                result = "无效的图片地址";
                break;
            case DOWNLOAD_FAILED:
                result = "图片下载失败";
                break;
            case CACHE_FILE_FAILED:
                result = "图片缓存失败";
                break;
            case DOWNLOAD_FILE_LOSTED:
                result = "图片缓存失效";
                break;
            case CREATE_CACHE_ENTRY_FAILED:
                result = "创建图片缓存项目失败";
                break;
            case DISK_FREE_SPACE_INSUFFIENT:
                result = "磁盘剩余空间不足";
                break;
            case EXTERNAL_STORAGE_UNMOUNT:
                result = "外部存储不可用";
                break;
            case CREATE_IMAGE_FOLDER_FAILED:
                result = "无法创建图片文件夹";
                break;
            case SAVE_IMAGE_FAILED:
                result = "图片保存失败";
                break;
            // This catches every code not listed, including values in the gap between 6 and 11.
            default:
                result = "无法加载图片";
        }

        return result;
    }

}
