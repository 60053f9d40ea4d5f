/*
 * Shows the results of a role search and drives what happens after a bind attempt. onCreate reads
 * the search name from the intent before the superclass setup. With no name it shows a role list
 * passed in the intent. Otherwise RolePresenter starts a query through RoleRepository, and
 * BindRolePresenter supplies the list adapters. Bind outcomes reach the Action1 from
 * createResultHandler, which stores lastResult and, on success, sets the main role, deletes a card
 * or closes, depending on the static GameCardAdapter.selectedIndex. Code 1003 opens a verification
 * web page with request code 1, and onActivityResult repeats the same choice when that page
 * returns.
 */
package com.netease.gamecenter.usergames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.usergames.gamecard.GameCardAdapter;
import com.netease.gamecenter.web.KzWebViewClient;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import unnamed.ActivityErrorHandler;
import unnamed.BindRolePresenter;
import unnamed.BindRoleResult;
import unnamed.DeleteCardContract;
import unnamed.DeleteCardRequester;
import unnamed.DelegateAdapter;
import unnamed.DrawableUtils;
import unnamed.GameRole;
import unnamed.NotificationPopup;
import unnamed.RolePresenter;
import unnamed.RoleRepository;
import unnamed.SetMainRoleContract;
import unnamed.SetMainRoleRequester;

/**
 * 角色查询结果页
 */
public class BindRoleActivity extends SecondaryBaseActivity implements DeleteCardContract.DeleteCardCallback, SetMainRoleContract.SetMainRoleCallback {
    /**
     * Built once when the class loads, from the server host at that moment; createResultHandler
     * appends role and server query parameters to it.
     */
    private static final String friendCertifyUrl = AppContext.getInstance().getServerHost() + "/chook/bbox/bbox.html#/friend-certify";

    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private RecyclerView recyclerView;
    private BindRolePresenter roleAdapter;
    private RolePresenter presenter;
    private RoleRepository searchModel;
    private SetMainRoleRequester roleBinder;
    private DeleteCardRequester roleSelector;

    /**
     * Static, so it outlives this screen; both success paths set it to true, and this class never
     * sets it back to false.
     */
    public static boolean bindSucceeded = false;

    /**
     * Static; loadSearchName writes it from the "search_name" extra, and onCreate hands it to
     * RoleRepository. A null or empty value selects the role list from the intent instead of a
     * search.
     */
    public static String searchName;
    private ArrayList<GameRole> gameRoles;
    /**
     * The most recent non-null bind result; onActivityResult needs its tag and message to set the
     * main role after the web page returns.
     */
    private BindRoleResult lastResult;

    @Override
    public String getScreenName() {
        return "binding_query_result";
    }

    /**
     * A null activity starts nothing. The extra key must match the one read in loadSearchName.
     */
    public static void startForSearchResult(Activity activity, int requestCode, String name) {
        if (activity != null) {
            Intent toBindRole = new Intent(activity, BindRoleActivity.class);
            toBindRole.putExtra("search_name", name);
            activity.startActivityForResult(toBindRole, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the repository is built further down, since RoleRepository is created
        // from the static name.
        loadSearchName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_activity);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), "查询结果", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setBackgroundResource(R.color.ColorBgActivity);
        layoutManager = new VirtualLayoutManager(this);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        roleAdapter = new BindRolePresenter(new ActivityErrorHandler(this), createResultHandler(), this);
        searchModel = new RoleRepository(searchName);
        presenter = new RolePresenter(roleAdapter, searchModel);
        // Example: started from the input screen with "abc", the query runs; started without the
        // extra, the roles come from the "gameRoleList" extra.
        if (TextUtils.isEmpty(searchName)) {
            gameRoles = getIntent().getParcelableArrayListExtra("gameRoleList");
            roleAdapter.onPage(gameRoles);
        } else {
            presenter.start();
        }

        // The adapters are attached in both branches, after the data source is chosen.
        delegateAdapter.addAdapters(roleAdapter.getAdapters());
        recyclerView.setAdapter(delegateAdapter);
        roleBinder = new SetMainRoleRequester(this);
        roleSelector = new DeleteCardRequester(this);
    }

    @Override
    protected void onDestroy() {
        if (null != presenter){
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set when a main-role or delete request is sent; its callback then closes the screen.
        boolean requestSent = false;
        // ret_info is a JSON string from the web page. A missing or non-integer ret_code throws
        // JSONException, which is logged and skips the reset of mNewUrl, but the request-code
        // check below still runs.
        if (data != null && data.getExtras() != null) {
            String retInfo = data.getExtras().getString("ret_info");
            try {
                // Example: ret_info {"ret_code":0} with mNewUrl null counts as a successful bind;
                // the same code with a URL containing "appeal" does not.
                if ((!TextUtils.isEmpty(retInfo)) && (new JSONObject(retInfo).getInt("ret_code") == 0) &&
                        (KzWebViewClient.mNewUrl == null || !KzWebViewClient.mNewUrl.contains("appeal"))) {
                    bindSucceeded = true;
                    // A selectedIndex of -11 sets the main role from the last bind result, and
                    // does nothing if no result has arrived yet. A value of -1 sends nothing. Any
                    // other value deletes the card at that index.
                    if (GameCardAdapter.selectedIndex == -11) {
                        if (lastResult != null) {
                            roleBinder.setMainRole(lastResult.tag, lastResult.message);
                            requestSent = true;
                        }
                    } else if (GameCardAdapter.selectedIndex != -1) {
                        roleSelector.deleteGameCard(GameCardAdapter.selectedIndex);
                        requestSent = true;
                    }

                }
                KzWebViewClient.mNewUrl = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Request code 1 is the web page opened for code 1003. When nothing was sent, the screen
        // closes at once with RESULT_OK; otherwise the requester callback closes it.
        if (requestCode == 1 && !requestSent) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }

    private void loadSearchName() {
        searchName = getIntent().getStringExtra("search_name");
    }

    private Action1<BindRoleResult> createResultHandler() {
        return new Action1<BindRoleResult>() {
            @Override
            public void call(BindRoleResult bindRoleResult) {
                handleResult(bindRoleResult);
            }

            public void handleResult(BindRoleResult bindRoleResult) {
                // A null result shows the generic failure message and leaves lastResult unchanged.
                if (bindRoleResult != null) {
                    lastResult = bindRoleResult;
                    switch (bindRoleResult.retCode){
                        case 0:
                            bindSucceeded = true;
                            // Unlike onActivityResult, a selectedIndex of -1 here finishes with
                            // RESULT_OK at once instead of doing nothing.
                            if (GameCardAdapter.selectedIndex == -11) {
                                roleBinder.setMainRole(bindRoleResult.tag, bindRoleResult.message);
                            } else if (GameCardAdapter.selectedIndex == -1) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                roleSelector.deleteGameCard(GameCardAdapter.selectedIndex);
                            }
                            break;
                        // These codes show the message carried by the result as it is. Codes not
                        // listed in the switch do nothing.
                        case 1:
                        case 1001:
                        case 1002:
                            NotificationPopup.showError(BindRoleActivity.this, bindRoleResult.mMessage);
                            break;
                        case 1003:
                            // The tag is URL-encoded, but the message is appended as the sid
                            // without encoding. The page is started with request code 1, so its
                            // return is handled in onActivityResult.
                            String url = friendCertifyUrl + "?role_id=" + Uri.encode(bindRoleResult.tag) + "&sid=" + bindRoleResult.message;
                            WebActivity.startWeb(BindRoleActivity.this, 1, url, false, "好友认证");
                            break;
                    }
                } else {
                    NotificationPopup.showError(BindRoleActivity.this, "绑定账号失败，请重新绑定。");
                }
            }
        };
    }

    @Override
    public void onResponse(Response response) {
        // Only retCode 0 counts as success. The screen finishes when the notification is
        // dismissed, so the user sees it first.
        if (response.retCode == 0) {
            NotificationPopup.showNotification(BindRoleActivity.this, "绑定成功", new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    BindRoleActivity.this.finish();
                }
            });
        } else {
            NotificationPopup.showError(BindRoleActivity.this, "绑定失败");
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onDeleteCardResponse(Response response) {
        // Finishes with RESULT_OK whatever retCode the response carries, which lets the input
        // screen close as well.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDeleteCardError(Throwable e) {

    }
}
