/*
 * Shows a server's icon and name in a compound view inflated from a layout. setServerId first
 * looks the server up in the GameDataManager cache and shows it at once on a hit. On a miss it
 * requests the info from the API on an IO thread, then caches and shows the reply on the main
 * thread. The remaining setters only restyle the name text and the icon, so they can be called at
 * any time after construction.
 */
package com.netease.gamecenter.usergames;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GameDataManager;
import unnamed.RoleListResponse;

public class ServerInfoView extends LinearLayout {
    private ImageView serverIcon;
    private TextView serverName;

    public ServerInfoView(Context context) {
        super(context);
        initView(context);
    }

    public ServerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServerInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this method. Inflating with this view as the root attaches the
     * layout's children to it, which lets findViewById find them and lets the setters use the two
     * fields.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.server_info_layout, this);
        serverIcon = (ImageView) findViewById(R.id.server_icon);
        serverName = (TextView) findViewById(R.id.server_name);
    }

    /**
     * A null id does nothing. A cached entry counts only when its data is non-null, because
     * showServerInfo reads data fields; otherwise the info is fetched.
     */
    public void setServerId(final String serverId) {
        if (serverId != null) {
            RoleListResponse localServerInfo = GameDataManager.getInstance().getPackageInfo(serverId);
            if (localServerInfo != null && localServerInfo.data != null) {
                showServerInfo(localServerInfo);
            } else {
                loadServerInfo(serverId);
            }
        }
    }

    /**
     * Callers must pass a response with non-null data, and both callers check this. serverType 1
     * shows the phone icon, 2 the PC icon, and any other value also shows the phone icon; for
     * example, 3 gives the phone icon.
     */
    private void showServerInfo(RoleListResponse response) {
        int resid = 0;
        switch (response.data.serverType) {
            case 1: {// 手机服
                resid = R.drawable.icon_30_phone;
                break;
            }
            case 2: {// PC服
                resid = R.drawable.icon_30_pc;
                break;
            }
            default: {
                resid = R.drawable.icon_30_phone;
                break;
            }
        }
        serverIcon.setImageResource(resid);
        serverName.setText(response.data.serverName);
    }

    private void loadServerInfo(final String serverId) {
        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // because the callback updates views.
        ApiService.getInstance().api.getBoxServerInfo(serverId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RoleListResponse>() {
            @Override
            public void call(RoleListResponse roleListResponse) {
                onServerInfoLoaded(roleListResponse);
            }

            public void onServerInfoLoaded(RoleListResponse response) {
                // A reply without data is neither cached nor shown.
                if (response != null && response.data != null) {
                    GameDataManager.getInstance().putPackageInfo(response);
                    showServerInfo(response);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onServerInfoError(throwable);
            }

            // A failed request leaves the current icon and name as they are.
            public void onServerInfoError(Throwable throwable) {
            }
        });
    }

    public void setTextColor(int color) {
        serverName.setTextColor(color);
    }

    public void setIconColor(int color) {
        // Tints the icon drawable by applying a color filter.
        serverIcon.setColorFilter(color);
    }

    /**
     * The size is taken as raw pixels, so it is not scaled by the user's font setting; only the
     * name text changes.
     */
    public void setSize(int sizeInPx) {
        serverName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
    }
}
