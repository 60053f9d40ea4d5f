// Stand-in for the NetEase IM SDK: a file attachment, kept at its local path (no thumbnails are made).
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return null;
    }
}
