/*
 * Row view for one GameRole. bind stores the role, fills in the name, server, total games and
 * wins, and asks the listener whether the row shows as checked. A tap on the row goes to
 * onItemClick and a tap on the arrow goes to onRoleClick, both with the role from the latest bind.
 * The listener interface adds those two callbacks to ItemClickListener2.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.usergames.ServerInfoView;
import com.netease.gamecenter.view.KzTintableImageView;

public class BindRoleViewHolder extends BaseViewHolder2<GameRole> {

    private BindRoleListener listener;

    private KzTintableImageView checkView;             // 选中状态
    private TextView nameView;                  // 角色名称
    private ServerInfoView serverView;          // 角色所在服务器信息
    private TextView totalGamesView;            // 角色总场数
    private TextView winGamesView;              // 角色获胜场数
    private TextView deviceView;                // 设备
    private View arrowView;

    private GameRole role;

    public BindRoleViewHolder(View itemView, BindRoleListener listener) {
        super(itemView);
        this.listener = listener;

        checkView = (KzTintableImageView) itemView.findViewById(R.id.check);
        nameView = (TextView) itemView.findViewById(R.id.name);
        serverView = (ServerInfoView) itemView.findViewById(R.id.server);
        // Server text and icon colors are set once at construction, so they stay the same across
        // rebinds.
        serverView.setTextColor(serverView.getResources().getColor(R.color.ColorTextSub));
        serverView.setIconColor(serverView.getResources().getColor(R.color.ColorIconSecondary));
        totalGamesView = (TextView) itemView.findViewById(R.id.total_game);
        winGamesView = (TextView) itemView.findViewById(R.id.win_game);
        deviceView = (TextView) itemView.findViewById(R.id.device);

        arrowView = itemView.findViewById(R.id.arrow);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // role is the value from the latest bind; before any bind it is null.
                if (BindRoleViewHolder.this.listener != null) {
                    BindRoleViewHolder.this.listener.onItemClick(v, role);
                }
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BindRoleViewHolder.this.listener != null) {
                    BindRoleViewHolder.this.listener.onRoleClick(v, role);
                }
            }
        });
    }

    @Override
    public void bind(GameRole role, Object... param) {
        this.role = role;

        // With no listener, every row shows as unchecked.
        checkView.setSelected(listener == null ? false : listener.isSelected(role));
        // role must not be null here, since its fields are read without a check.
        nameView.setText(role.roleName);
        serverView.setServerId(role.serverId);
        totalGamesView.setText("总场次 " + role.totalGames);
        winGamesView.setText("总获胜数 " + role.totalWins);

    }

    /**
     * Extends ItemClickListener2 of GameRole, so implementers also supply onItemClick, which the
     * row tap uses.
     */
    public interface BindRoleListener extends ItemClickListener2<GameRole> {
        void onRoleClick(View view, GameRole role);
        boolean isSelected(GameRole role);
    }

}
