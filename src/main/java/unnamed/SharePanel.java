/*
 * Shows a full-width popup with a horizontal row of share platforms and starts the share only
 * after the popup closes. Tapping an enabled platform stores it and dismisses the panel. The
 * dismiss listener then calls ShareHelper.shareTo with the stored platform and clears it, so
 * closing the panel any other way shares nothing. No items appear until setPlatforms is called.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;

public class SharePanel extends PopupWindow {

    public interface OnPlatformClickListener {
        void onItemClick(View view, SharePlatform platform);
    }

    private Activity activity;
    private PlatformAdapter adapter;
    /**
     * The platform picked by the last tap. It is set just before dismiss and consumed, then
     * cleared, in the dismiss listener.
     */
    private SharePlatform selectedPlatform;

    public SharePanel(final BaseActivity activity) {
        super(activity);

        this.activity = activity;
        View sharePanel = LayoutInflater.from(activity).inflate(R.layout.share_panel_one_line, null);
        setContentView(sharePanel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(false);
        setAnimationStyle(R.style.sharePanelUp);

        RecyclerView recyclerView = (RecyclerView) sharePanel.findViewById(R.id.rv_share);
        LinearLayoutManager layoutManger = new LinearLayoutManager(activity);
        layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManger);

        adapter = new PlatformAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnPlatformClickListener() {
            @Override
            public void onItemClick(View view, SharePlatform platform) {
                // A shareTitle of "isLoading" blocks the choice with an error notice and leaves
                // the panel open; a null title passes.
                if(ShareHelper.shareTitle!=null){
                    if(ShareHelper.shareTitle.equals("isLoading")){
                        NotificationPopup.showError(activity,"未加载完成不可分享");
                        return;
                    }
                }
                selectedPlatform = platform;
                // Sharing starts from onDismiss, not here, so it runs after the popup has closed.
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != selectedPlatform) {
                    ShareHelper.shareTo(selectedPlatform);
                    // Cleared so that a later dismissal without a new tap does not share again.
                    selectedPlatform = null;
                }
            }
        });
    }

    /**
     * Replaces the adapter's list with the one given and refreshes the row.
     */
    public void setPlatforms(ArrayList<SharePlatform> platforms) {
        adapter.setPlatforms(platforms);
    }


    /**
     * Binds each SharePlatform to an icon and label. Clicks go through itemClickListener, which
     * the panel sets in its constructor.
     */
    class PlatformAdapter extends RecyclerView.Adapter {

        class PlatformViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView iconView;

            private PlatformViewHolder(View v) {
                super(v);

                nameView = (TextView) v.findViewById(R.id.share_item_name);
                iconView = (ImageView) v.findViewById(R.id.share_item_icon);
            }
        }


        private ArrayList<SharePlatform> platforms;
        private OnPlatformClickListener itemClickListener = null;

        private PlatformAdapter() {
        }

        public void setItemClickListener(OnPlatformClickListener listener) {
            this.itemClickListener = listener;
        }

        public PlatformViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_new, null);
            return new PlatformViewHolder(v);
        }

        public void bindHolder(final PlatformViewHolder holder, int position) {
            final SharePlatform platform = platforms.get(position);

            ImageUtils.tintWithMask(holder.iconView);

            holder.iconView.setImageResource(platform.getIconDrawableId());
            holder.nameView.setText(platform.getIconText());
            // Availability is checked on every bind; a disabled icon does not deliver clicks, so
            // unavailable platforms cannot be picked.
            holder.iconView.setEnabled(ShareHelper.isPlatformAvailable(activity, platform));
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        // Passes the icon view, not the whole item view.
                        itemClickListener.onItemClick(holder.iconView, platform);
                    }
                }
            });
        }

        public void setPlatforms(ArrayList<SharePlatform> platforms) {
            this.platforms = platforms;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero items until setPlatforms supplies a non-null list.
            return platforms != null ? platforms.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PlatformViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
