/*
 * Callback interfaces and serializable item records for rich content, where each item carries a
 * data payload plus a presence flag, a position index and a string uuid. RichItemListener receives
 * add, remove, change and click events for RichEditInfo items, and RichItemDataProvider turns a
 * uuid and a RichViewInfo into text or a typed detail. ImageEditInfo adds image fields and upload
 * progress to the generic record.
 */
package com.netease.gamecenter.richwidget.item;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.domain.model.RichViewInfo;

import java.io.Serializable;

import unnamed.RichItemTypes;

public interface RichItemContract {

    interface RichItemListener {
        void onItemAdded(RichEditInfo item);

        void onItemRemoved(RichEditInfo item);

        void onItemChanged(RichEditInfo item);

        void onItemClicked(RichEditInfo item);
    }

    interface RichItemDataProvider {
        String buildText(String uuid, RichViewInfo info);

        RichItemTypes.TypedItem buildDetail(String uuid, RichViewInfo info);
    }

    class ImageEditInfo extends RichEditItemInfo<ImageFile> {
        public int degree = 0;
        public String path;
        public int bytesUploaded = 0;
        public String url;
        public int totalBytesSize = 0;
        public static final int STATE_INIT = -1;
        public static final int STATE_SUCCESS = 0;
        public static final int STATE_FAILD = 1;
        public static final int STATE_UPLOAD = 2;
        public static final int STATE_WATTING = 3;
        /**
         * A new image starts at STATE_INIT (-1), outside the 0 to 3 range of the other state
         * constants.
         */
        public int state = STATE_INIT;
        public String errorMessage = "";
    }

    class RichEditItemInfo<T> implements Serializable {
        public T data;
        public Boolean isExist = false;
        /**
         * isExist false with index -1 marks an item that is not placed; clear() resets only these
         * two and keeps data and uuid.
         */
        public Integer index = -1;
        public String uuid = "";

        public void clear() {
            this.isExist = false;
            this.index = -1;
        }

        public void setUuid(String gameId, String topicId) {
            // For example, gameId "g1", topicId "t2" at time 1000 gives "g1_t2_1000"; two calls in
            // the same millisecond give the same uuid.
            uuid = gameId + "_" + topicId + "_" + System.currentTimeMillis();
        }
    }
}
