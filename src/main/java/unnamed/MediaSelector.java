/*
 * Configures and launches a media picker. Mode 10 wires up the video presenter, view and loader,
 * and mode 20 the image ones. The Builder copies its settings into a SimpleMediaConfig or a
 * MediaConfig, depending on the mode. startLoading then creates the matching presenter once and
 * starts it. queryMedia returns a one-off bucket query from a fresh loader.
 */
package unnamed;

import android.content.Context;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.List;

import rx.Observable;

public class MediaSelector {
    /**
     * Read by the config field initializers, so changing it affects only configs created
     * afterwards.
     */
    public static int DEFAULT_VALUE = 1;

    /**
     * Builder.build always overwrites this with the builder's mode, which defaults to 0. With mode
     * 0, startLoading does nothing and queryMedia returns null.
     */
    private int mode = 20;
    private MediaConfig imageConfig;
    private SimpleMediaConfig videoConfig;
    private MediaSelectListener callback;
    private BasePresenter picker;

    private MediaSelector() {
    }

    /**
     * Creates and starts a presenter only while picker is null, so repeated calls on the same
     * selector do nothing. Any mode other than 10 or 20 also does nothing.
     */
    public void startLoading(Context context) {
        switch (mode) {
            case 10:
                if (picker == null) {
                    picker = new VideoSelectPresenter(new VideoSelectView(context),
                            new AllVideosLoader(context.getContentResolver()), callback, videoConfig);
                    picker.start();
                }
                break;
            case 20:
                if (picker == null) {
                    picker = new ImageSelectPresenterImpl(new ImageSelectRouter(context),
                            new AllImagesLoader(context.getContentResolver()), callback, imageConfig);
                    picker.start();
                }
                break;
        }
    }

    /**
     * Returns null unless bucketId is positive and mode is 10 or 20. Each call builds a new loader
     * whose loadedBucket starts at 0, so no loaded data is shared between queries.
     */
    public Observable<List<MediaInfo>> queryMedia(Context context, int bucketId) {
        Observable<List<MediaInfo>> observable = null;
        if (bucketId > 0) {
            switch (mode) {
                case 10:
                    observable = new AllVideosLoader(context.getContentResolver()).loadBucketMedia(bucketId);
                    break;
                case 20:
                    observable = new AllImagesLoader(context.getContentResolver()).loadBucketMedia(bucketId);
                    break;
            }
        }
        return observable;
    }

    public static class Builder {
        private int mode;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        // simple
        private int maxSize = 100 * 1024 * 1024;
        /**
         * The builder has no setter for this field or for maxSize. A built video config therefore
         * always gets false and 104857600 (100 * 1024 * 1024).
         */
        private boolean allowCamera;

        //多选模式 更多
        private String hint;
        private String title;
        private String confirmText;
        /**
         * In image mode this value goes into MediaConfig.maxSize. If setMaxCount is never called,
         * 0 replaces that field's DEFAULT_VALUE.
         */
        private int maxCount;
        private MediaSelectListener listener;

        public Builder setListener(MediaSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * Creates only the config for the chosen mode, and the other stays null; with any mode but
         * 10 or 20, both stay null. Settings that belong to the other mode are dropped.
         */
        public MediaSelector build() {
            MediaSelector picker = new MediaSelector();
            picker.mode = mode;
            picker.callback = listener;
            switch (mode) {
                case 10:
                    picker.videoConfig = new SimpleMediaConfig();
                    picker.videoConfig.maxSize = maxSize;
                    picker.videoConfig.allowCamera = allowCamera;
                    break;
                case 20:
                    picker.imageConfig = new MediaConfig();
                    picker.imageConfig.maxSize = maxCount;
                    picker.imageConfig.fixedTitle = title;
                    picker.imageConfig.defaultTitle = hint;
                    picker.imageConfig.submitText = confirmText;
                    break;
            }

            return picker;
        }
    }

    /**
     * Video settings. build sets only maxSize and allowCamera, so count, confirmOnBack and
     * backConfirmMessage keep these defaults.
     */
    public static class SimpleMediaConfig {
        public int maxSize = 0;
        public int count = DEFAULT_VALUE;
        public boolean allowCamera = false;
        public boolean confirmOnBack = false;
        public String backConfirmMessage = "是否退出";
    }

    /**
     * Image settings, filled by build from maxCount, title, hint and confirmText. selectMode,
     * confirmOnBack and backConfirmMessage keep these defaults.
     */
    public static class MediaConfig {
        public int maxSize = DEFAULT_VALUE;
        public String defaultTitle;
        public String fixedTitle;
        public String submitText;
        public int selectMode = 0;
        public boolean confirmOnBack = false;
        public String backConfirmMessage = "是否退出";
    }


    /**
     * Handed to the presenter in startLoading. It stays null if setListener was never called.
     */
    public static interface MediaSelectListener {
        void onSelected(List<MediaInfo> list);

        void onCancel();
    }
}
