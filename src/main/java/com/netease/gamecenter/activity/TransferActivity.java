/*
 * Routes to a target screen and finishes itself. With type 1, which is also the default when the
 * extra is missing, it opens search with the query. With type 0, it asks the server for a URI for
 * a package and opens it, falling back to the home screen. Any other type leaves the activity open
 * with no action.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.search.SearchActivity;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;
import unnamed.PageTraceZones;
import unnamed.UriRouter;

public class TransferActivity extends BaseActivity {

    @Override
    public String getScreenName() {
        return PageTraceZones.placeholder;
    }
    /**
     * Both starters add FLAG_ACTIVITY_NEW_TASK and set the type extra read in onCreate: 0 for a
     * package and 1 for a query.
     */
    public static void startForPackage(Activity context, String packageName) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("package", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForQuery(Activity context, String query) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("query", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace mode is set before the base onCreate runs.
        traceMode = TRACE_MODE_MANUAL;
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type", 1);
        String query = getIntent().getStringExtra("query");
        String packageName = getIntent().getStringExtra("package");
        if (type == 1) {
            SearchActivity.start(this, null, query);
            finish();
        } else if (type == 0) {
            searchMarket(packageName);
        }
    }

    private void searchMarket(String packageName) {
        ApiService.getInstance().api.marketSearch(packageName)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response>bindToLifecycle()).subscribe(new Action1<Response>() {
            @Override
            public void call(Response response) {
                handleResponse(response);
            }

            public void handleResponse(Response response) {
                // The target comes from the response's "uri" property. If UriRouter cannot open
                // it, the home screen is shown instead.
                String uri = (String) response.getAdditionalProperties("uri");
                if (UriRouter.openUri(TransferActivity.this, uri)) {
                    finish();
                } else {
                    openHome();
                }
            }
        }, new NoOpErrorHandler() {
            // Any request failure also falls back to the home screen.
            @Override
            public void onErrorFinished(int status) {
                openHome();
            }
        });
    }

    /**
     * Starts TopActivity and finishes, so this activity never stays in the back stack.
     */
    private void openHome() {
        Intent intent = new Intent(this, TopActivity.class);
        startActivity(intent);
        finish();
    }
}
