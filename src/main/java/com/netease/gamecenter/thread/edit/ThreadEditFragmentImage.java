/*
 * Shows the images attached to a thread being edited, one row per image with its upload status, a
 * retry button for failed uploads and a delete button. The editor gets `viewCallback` from
 * `getEditorConfig`, binds a presenter through it and reports upload events back through it.
 * `ImageAdapter` reads the row count and each row's data from that presenter on every bind. Each
 * success, error or retry simply redraws the whole list. `init` wires in the host and the editor
 * callback, so it must run before the title or action can be updated.
 */
package com.netease.gamecenter.thread.edit;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.view.XRecyclerView;

import unnamed.ErrorReporter;
import unnamed.FrescoImageLoader;
import unnamed.LogManager;
import unnamed.Presenter;
import unnamed.RichImageContract;

public class ThreadEditFragmentImage extends ThreadEditFragmentBase {
    private XRecyclerView imageList;
    private ImageAdapter adapter;
    private ErrorReporter host;
    /**
     * Set only through `viewCallback.setPresenter`. The adapter calls `getImageCount` on it, so it
     * must be bound before the list first lays out.
     */
    RichImageContract.Presenter presenter;

    @Override
    public RichImageContract.View2 getEditorConfig() {
        // Handing out `viewCallback` is how the presenter reaches this fragment and how upload
        // events reach the list.
        return viewCallback;
    }

    @Override
    public boolean handleBack(boolean anim) {
        return true;
    }

    @Override
    public void onLoadMore() {
        // Disables the host's action button while this page is shown. The null check covers calls
        // made before `init` has set a callback.
        if (currentCallback != null) currentCallback.setActionEnabled("", false);
    }

    @Override
    public void updateTitleHint() {
        if (currentCallback != null) currentCallback.setActionBarTitle("上传失败图片");
    }

    @Override
    public void onTitleChanged(String text) {
        // Title changes do not alter any row data here, so a full redraw is all that happens.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_image, container, false);
        imageList = (XRecyclerView) view.findViewById(R.id.imagelist);
        imageList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter only exists after `onCreateView`. `onTitleChanged` and the upload callbacks
        // use it without a null check, so they rely on the view having been created.
        adapter = new ImageAdapter();
        imageList.setAdapter(adapter);
        return view;
    }

    /**
     * The host and callback are stored first, so that `updateTitleHint` and `onLoadMore`, which
     * both check `currentCallback`, act on the new callback.
     */
    public void init(ErrorReporter host, ThreadEditFragmentBase.Callback callback) {
        this.host = host;
        setCallback(callback);
        updateTitleHint();
        onLoadMore();
    }

    @Override
    public String getTraceName() {
        return null;
    }

    RichImageContract.View2 viewCallback = new RichImageContract.View2() {
        @Override
        public void setPresenter(Presenter presenter) {
            bindPresenter((RichImageContract.Presenter) presenter);
        }

        public void bindPresenter(RichImageContract.Presenter presenter) {
            ThreadEditFragmentImage.this.presenter = presenter;
        }

        @Override
        public void updateProgress(String id, int uploaded, int total) {
            // Progress is only logged; the row text changes only when a later redraw reads a new
            // status from the presenter.
            LogManager.logPlain("upload:" + id + "====" + uploaded + "/" + total, new Object[0]);
        }

        @Override
        public void onUploadSuccess(String id, ImageFile result) {
            // Success and error both redraw everything, because `bindImageItem` rereads each
            // item's status from the presenter.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void showUploadError(String id) {
            adapter.notifyDataSetChanged();
        }
    };

    class ImageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageItem((ImageViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return presenter.getImageCount();
        }

        public ImageViewHolder createImageHolder(ViewGroup parent, int position) {
            // The row is inflated without a parent; RecyclerView attaches it itself.
            View view = View.inflate(parent.getContext(), R.layout.item_thread_image, null);
            return new ImageViewHolder(view);
        }

        public void bindImageItem(ImageViewHolder holder, final int position) {
            // The item is looked up by position at bind time, so a redraw always shows the
            // presenter's current status.
            final RichImageContract.ImageUploadInfo info = presenter.getImageAt(position);
            FrescoImageLoader.loadImage(holder.iconView, info.file.url);
            // upload status: -1 and 3 waiting, 1 failed, 2 uploading
            switch (info.status) {
                case -1:
                case 3:
                    holder.errorText.setText("等待上传");
                    holder.retryText.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.errorText.setText("上传中");
                    holder.retryText.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.errorText.setText("网络异常，上传失败");
                    holder.retryText.setVisibility(View.VISIBLE);
                    // The listener is set on every bind because holders are recycled; it captures
                    // this row's `info`.
                    holder.retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.retryUpload(info.url);
                            // Redraws right away so the row can show whatever status the presenter
                            // now reports after the retry.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Any unknown status code is shown the same way as uploading (case 2).
                default:
                    holder.errorText.setText("上传中");
                    holder.retryText.setVisibility(View.INVISIBLE);
                    break;
            }
            // Rebound on every bind for the same recycling reason; the click passes this item's
            // `url` to the callback's `showToast`.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentCallback != null) currentCallback.showToast(info.url);
                }
            });

        }
    }

    /**
     * Looks up the four row subviews once per inflated row, so binding only sets their content.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView errorText;
        private TextView retryText;
        private TextView deleteText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            errorText = (TextView) itemView.findViewById(R.id.error);
            retryText = (TextView) itemView.findViewById(R.id.retry);
            deleteText = (TextView) itemView.findViewById(R.id.delete);
        }
    }
}
