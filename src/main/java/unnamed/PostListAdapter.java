/*
 * Shows UnknowData items as post rows in a RecyclerView. Only type 6 is filled from its
 * ThreadInfo2 payload, with title, description, author nickname and avatar, and the first image as
 * cover, and only type 6 rows open ThreadDetailActivity when clicked. Other types bind blank
 * texts, and clicking them does nothing. The zone for the launch is read from zoneProvider at
 * click time.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.view.KzTextView;

import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<UnknowData> items;

    private TraceZoneProvider zoneProvider;

    public PostListAdapter(Activity activity, TraceZoneProvider zoneProvider) {
        this.activity = activity;
        this.zoneProvider = zoneProvider;
    }

    /**
     * Holds the caller's list as it is and redraws every row.
     */
    public void setItems(List<UnknowData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createPostViewHolder.
        bindPostViewHolder((PostViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
        // A null root means the layout_* attributes on the item layout's root are not applied.
        View view = View.inflate(parent.getContext(), R.layout.item_game_posts, null);
        return new PostViewHolder(view);
    }

    public void bindPostViewHolder(PostViewHolder holder, int position) {
        final UnknowData data = items.get(position);

        // type and id are final so the click listener below can capture this row's values; the
        // holder is reused, so each bind installs a fresh listener.
        final int type, id;
        String coverUrl = "";
        String authorAvatar, authorName, displayTitle, displayContent;

        type = data.type;
        // The payload is cast to ThreadInfo2 before the type is checked. Every item, of any type,
        // must carry a ThreadInfo2 or binding throws ClassCastException.
        id = ((ThreadInfo2) data.data).id;

        switch (data.type) {
            case 6:
                displayTitle = ((ThreadInfo2) data.data).title;
                displayContent = ((ThreadInfo2) data.data).desc;
                authorName = ((ThreadInfo2) data.data).user.nickname;
                authorAvatar = ((ThreadInfo2) data.data).user.avatar;

                // The cover is set only for a non-empty image list, and only its first image is
                // used; otherwise coverUrl stays empty and the cover is hidden below.
                if (((ThreadInfo2) data.data).images != null && !((ThreadInfo2) data.data).images.isEmpty()) {
                    coverUrl = ((ThreadInfo2) data.data).images.get(0).getUrl();
                }
                break;

            // Type 5 binds the same blanks as the default branch.
            case 5:
                displayTitle = "";
                displayContent = "";
                authorName = "";
                authorAvatar = "";
                break;

            default:
                displayTitle = "";
                displayContent = "";
                authorName = "";
                authorAvatar = "";
                break;
        }

        holder.titleText.setText(displayTitle);
        holder.contentText.setText(displayContent);
        holder.authorText.setText(authorName);

        // Every bind reloads both images, and the cover's visibility follows whether a cover URL
        // was found.
        FrescoImageLoader.loadImage(holder.avatarImage, authorAvatar);
        if (TextUtils.isEmpty(coverUrl)) {
            holder.coverImage.setVisibility(View.GONE);
            FrescoImageLoader.loadImage(holder.coverImage, coverUrl);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(holder.coverImage, coverUrl);
        }

        // INVISIBLE keeps the divider's space, so the last row stays the same height; e.g. with
        // three items, position 2 hides the divider.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 6 navigates, using the id taken from the payload at bind time.
                switch (type) {
                    case 6:
                        ThreadDetailActivity.launch(activity, id, zoneProvider.getZone());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looks up the views once per holder and applies ImageUtils.tintWithMask to both images.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        KzTextView titleText;
        KzTextView contentText;
        KzTextView authorText;
        View divider;
        SimpleDraweeView avatarImage;
        SimpleDraweeView coverImage;

        PostViewHolder(View itemView) {
            super(itemView);
            titleText = (KzTextView) itemView.findViewById(R.id.textView1);
            contentText = (KzTextView) itemView.findViewById(R.id.textView2);
            authorText = (KzTextView) itemView.findViewById(R.id.textView3);
            divider = itemView.findViewById(R.id.divider);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.imageView);

            ImageUtils.tintWithMask(avatarImage);
            ImageUtils.tintWithMask(coverImage);
        }
    }
}
