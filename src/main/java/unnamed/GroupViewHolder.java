/*
 * Shows one group as a list row with avatar, name, intro, a new-post badge and an owner mark, and
 * reports clicks and long clicks with the bound group. Views are looked up once in the
 * constructor; bind only fills them and stores the item that the click handlers later send.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

public class GroupViewHolder extends BaseViewHolder2<GroupInfo2> {
    private GroupItemListener listener;
    private SimpleDraweeView icon;
    private TextView nameView;
    private TextView countView;
    private TextView descView;
    private GroupInfo2 item;
    private ImageView ownerIcon;

    /**
     * Adds long clicks to the plain click callback, with the group as payload.
     */
    public interface GroupItemListener extends ItemClickListener {
        void onItemLongClick(View view, GroupInfo2 group);
    }

    public GroupViewHolder(View itemView, GroupItemListener listener) {
        super(itemView);
        this.listener = listener;
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        ImageHelper.tintBackground(icon);
        nameView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.name_textView);
        countView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.count_textView);
        descView = (TextView)itemView.findViewById(com.netease.gamecenter.R.id.desc);
        // The badge background is the rounded shape drawable recolored with the mask color.
        GradientDrawable drawable = (GradientDrawable) itemView.getResources().getDrawable(com.netease.gamecenter.R.drawable.shape_color_null_radius_8dp);
        drawable.setColor(itemView.getResources().getColor(com.netease.gamecenter.R.color.color_mask));
        countView.setBackgroundDrawable(drawable);
        ownerIcon = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.icon_owner);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is read when the click happens, so the last bound group is sent, or null
                // before any bind.
                if (GroupViewHolder.this.listener != null)
                    GroupViewHolder.this.listener.onItemClick(view, item);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (GroupViewHolder.this.listener != null)
                    GroupViewHolder.this.listener.onItemLongClick(v, item);
                // Returning true consumes the long click even with no listener, so no plain click
                // follows it.
                return true;
            }
        });
    }

    @Override
    public void bind(GroupInfo2 item, Object... args) {
        this.item = item;
        // A null item only clears the stored item; the views keep what the previous bind showed.
        if (item != null) {
            icon.setImageURI(item.avatar);
            nameView.setText(item.name);
            descView.setText(item.intro);
            // Example: newPostCount 3 shows the badge with 3 and a fixed suffix; 0 or less hides
            // it but keeps its space in the layout.
            if(item.newPostCount > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(item.newPostCount + "个新帖子");
            }else{
                countView.setVisibility(View.INVISIBLE);
            }
            // memberType 1 or 2 shows the mark; any other value removes it from the layout.
            if(item.memberType == 1 || item.memberType == 2){
                ownerIcon.setVisibility(View.VISIBLE);
            }else{
                ownerIcon.setVisibility(View.GONE);
            }
        }
    }


}
