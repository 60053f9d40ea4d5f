/*
 * Shows a user's album as a three-column grid loaded through UserAlbumPresenter, which answers
 * through the AlbumView methods here. The uid extra picks the album, and -1 (the default) is the
 * own album. For the own album with fewer than 9 images, the adapter adds one cell after the
 * images. That cell opens the upload screen, and an image URL that comes back is handed to the
 * presenter and uploaded. A long press on an own image asks the presenter to remove that position.
 */
package com.netease.gamecenter.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.UploadImageActivity;
import com.netease.gamecenter.data.ImageFile;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityErrorHandler;
import unnamed.AlbumContract;
import unnamed.DrawableUtils;
import unnamed.ErrorReporter;
import unnamed.FrescoImageLoader;
import unnamed.UserAlbumPresenter;

/**
 * A user's album (route personal_album), at most 9 images in three columns. On the own album
 * (uid -1) the last cell adds an image and a long press on an image removes it.
 */
public class AlbumActivity extends SecondaryBaseActivity implements AlbumContract.AlbumView {
    private UserAlbumPresenter presenter;
    private List<ImageFile> images = new ArrayList<>();
    /**
     * True only for uid -1; it gates both the add cell and long-press removal.
     */
    private boolean mine;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static void start(Context context) {
        start(context, -1);
    }

    /**
     * uid -1 opens the own album, as start(Context) does.
     */
    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "personal_album";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uid = getIntent().getIntExtra("uid", -1);
        mine = uid == -1;
        setContentView(R.layout.recycler_activity);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "相册", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
                // Cells are square. For example, a 1080-pixel-wide list gives 360-pixel-high
                // cells. Before the parent has been laid out its width is 0, and the height falls
                // back to wrap_content.
                int side = parent.getWidth() / 3;
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                SimpleDraweeView image = (SimpleDraweeView) holder.itemView;
                // Position images.size() exists only when getItemCount added the add cell.
                if (position == images.size()) {
                    image.setImageResource(R.drawable.icon_36_add);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), UploadImageActivity.class);
                            intent.putExtra("enable_choose_pic", true);
                            intent.putExtra("enable_take_photo", true);
                            intent.putExtra("enable_upload", true);
                            // Request code 1 is the one onActivityResult checks.
                            startActivityForResult(intent, 1);
                        }
                    });
                    // Holders are reused, so every path clears or replaces the listeners left by
                    // an earlier binding.
                    image.setOnLongClickListener(null);
                    return;
                }
                FrescoImageLoader.loadImage(image, images.get(position).url);
                image.setOnClickListener(null);
                image.setOnLongClickListener(!mine ? null : new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Sends the bound adapter position as the single index to remove.
                        presenter.removeAlbums(Collections.singleton(position));
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                // For example, an own album with 4 images has 5 cells, and one with 9 images has 9
                // cells and no add cell; another user's album has exactly its image count.
                return images.size() + (mine && images.size() < 9 ? 1 : 0);
            }
        };
        list.setAdapter(adapter);
        presenter = new UserAlbumPresenter(this, uid);
        presenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries an image URL is used; a cancel or a result without a URL
        // does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getStringExtra(UploadImageActivity.EXTRA_UPLOAD_IMAGE_URL) != null) {
            ImageFile image = new ImageFile();
            image.url = data.getStringExtra(UploadImageActivity.EXTRA_UPLOAD_IMAGE_URL);
            // The new image is handed to the presenter with 0 as the first argument, and the
            // pending uploads start right away.
            presenter.addPendingImage(0, image);
            presenter.uploadPendingImages();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(AlbumContract.AlbumPresenter presenter) {
    }

    @Override
    public void showAlbums(List<ImageFile> albums) {
        // A null list shows as empty, which on the own album leaves only the add cell.
        images = albums != null ? albums : new ArrayList<ImageFile>();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoadingView(null);
        } else {
            closeLoadingView();
        }
    }

    @Override
    public void onRemoveSuccess() {
    }

    @Override
    public void onUploadSuccess() {
    }

    @Override
    public ErrorReporter getErrorReporter() {
        // Returns a new handler on each call, bound to this activity.
        return new ActivityErrorHandler(this);
    }
}
