/*
 * Holder for the row with the bind button and the search link. A button tap goes to the listener
 * given to the constructor, at most one tap per 500 ms, and a tap on the search text opens
 * BindRoleInputActivity. The search text shows only when BindRoleActivity.searchName is empty, and
 * that value is read once, when the holder is built.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.usergames.BindRoleActivity;
import com.netease.gamecenter.usergames.BindRoleInputActivity;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BindRoleButtonHolder extends RecyclerView.ViewHolder {
    private ItemClickListener2 roleListener;

    private TextView bindButton;
    private TextView searchText;

    public static int getLayoutRes() {
        return R.layout.item_btn;
    }

    public BindRoleButtonHolder(View itemView, ItemClickListener2 roleClickListener) {
        super(itemView);
        roleListener = roleClickListener;
        bindButton = (TextView) itemView.findViewById(R.id.btn);
        searchText = (TextView) itemView.findViewById(R.id.tv_search);

        // searchName is a static read only at construction, so a holder built before it changes
        // keeps its old visibility until it is recreated.
        if(!TextUtils.isEmpty(BindRoleActivity.searchName)){
            searchText.setVisibility(View.GONE);
        } else {
            searchText.setVisibility(View.VISIBLE);
        }

        bindButton.setText("绑定该账号");
        // throttleFirst lets the first tap through and drops any more taps within the next 500 ms,
        // so a quick double tap sends one bind request.
        RxView.clicks(bindButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // With no listener the tap is ignored and the button stays clickable.
                        if (roleListener != null) {
                            // The item passed is null; the listener picks the role itself. After
                            // an accepted tap the button stays unclickable until the bind fails
                            // (BindRolePresenter re-enables it).
                            roleListener.onItemClick(bindButton, null);
                            bindButton.setClickable(false);
                        }
                    }
                });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gameSearch = new Intent(v.getContext(), BindRoleInputActivity.class);
                v.getContext().startActivity(gameSearch);
            }
        });
    }
}
