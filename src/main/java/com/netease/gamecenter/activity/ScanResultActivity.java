/*
 * Shows a scanned string and offers one action on it, while a backend query decides what the
 * string refers to. onCreate reads the "result" extra, labels and wires the action button, starts
 * queryScanResult and shows a loading view. The response is stored in scanResponse, and
 * showResultState uses its meta type to choose a layout: 1 shows the plain-text layout, 2 fills in
 * a game card, and the error path passes 0, which shows neither. Tapping the game card opens the
 * game detail page only when the response is a game.
 */
package com.netease.gamecenter.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.SingleDownloadStateView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorAction;
import unnamed.GameResponse;
import unnamed.IconUtils;
import unnamed.ImageLoader;
import unnamed.ImageUriBuilder;
import unnamed.ToastHelper;

public class ScanResultActivity extends SecondaryBaseActivity {

    private ImageView backButton;

    private KzTextView resultText;

    /**
     * Stays null until the query succeeds, so the card's click handler checks it first.
     */
    private GameResponse scanResponse;

    private View plainTextLayout;

    private View gameResultLayout;

    private SimpleDraweeView gameIcon;

    private KzTextView gameName;

    private KzTextView gameCategory;

    private KzTextView gameDeveloper;

    private SingleDownloadStateView downloadStateView;

    /**
     * Set from the intent in onCreate, before any click can happen. Both the button label and the
     * button action use it.
     */
    private String resultContent;

    @Override
    public String getScreenName() {
        return "qrcode_result";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        String bystandTitle = "扫一扫";
        Drawable backIcon = IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary);
        initAppBar(R.id.activity_scan_result_appbar, backIcon, bystandTitle, null, null, null, null);
        backButton = appBarIcon;

        resultText = (KzTextView)findViewById(R.id.result);

        plainTextLayout = findViewById(R.id.result1);
        gameResultLayout = findViewById(R.id.result2);
        gameResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens details only for a game response that carries a game, so taps made during
                // loading or on other results do nothing.
                if (scanResponse != null
                        && scanResponse.getMetaType() == 2
                        && scanResponse.game != null) {
                    GameDetailActivity.start(ScanResultActivity.this, scanResponse.game.id, false, null);
                }
            }
        });

        gameIcon = (SimpleDraweeView)findViewById(R.id.game_img);
        gameName = (KzTextView)findViewById(R.id.game_name);
        gameCategory = (KzTextView)findViewById(R.id.game_category);
        gameDeveloper = (KzTextView)findViewById(R.id.game_developer);

        downloadStateView = (SingleDownloadStateView)findViewById(R.id.game_downloadstate);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final KzTextView t = (KzTextView)findViewById(R.id.go);
        // 访问链接或复制文本
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text before the first colon is the scheme, so "tel:123" has one and "hello"
                // has none. A string with a scheme is opened with ACTION_VIEW. If no app can
                // handle it, the handler falls through to copying.
                Uri contentUri = Uri.parse(resultContent);
                if (contentUri.getScheme() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // 无应用可打开时复制文本
                    }
                }
                // 复制文本
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw scanned string and confirms with a toast.
                clipboard.setText(resultContent);
                ToastHelper.showNotification(ScanResultActivity.this, "复制成功");
            }
        });


        resultContent = getIntent().getStringExtra("result");
        resultText.setText(resultContent);
        // The button label uses the same scheme test as the click handler, so the label matches
        // the action whenever an installed app can open the scheme.
        if (Uri.parse(resultContent).getScheme() != null) {
            t.setText("继续访问");
        } else {
            t.setText("复制文本");
        }
        // The loading view shows until either callback closes it on the main thread.
        queryScanResult(resultContent);
        showLoadingView(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only makes the chosen layout visible. Any other value, such as 0, leaves both layouts as the
     * layout file set them.
     */
    private void showResultState(int resultType) {
        switch (resultType) {
            case 1:
                plainTextLayout.setVisibility(View.VISIBLE);

                break;
            case 2:
                gameResultLayout.setVisibility(View.VISIBLE);

                // The game card is shown even when game is null; it then stays unfilled.
                if (scanResponse.game != null) {
                    ImageLoader.loadImage(gameIcon, ImageUriBuilder.buildImageUrl(scanResponse.game.GetIconURI(), -1));
                    gameName.setText(scanResponse.game.getName());
                    gameDeveloper.setText(scanResponse.game.developer);
                    // Joins the tags with " | ", so ["RPG", "Card"] becomes "RPG | Card". An empty
                    // list gives "", and a null list leaves the category text unchanged.
                    ArrayList<String> tags = scanResponse.game.GetTags();
                    if (tags != null) {
                        int count = tags.size();
                        String value = "";
                        for (int i = 0; i < count; i++) {
                            value += tags.get(i);
                            if (i < count - 1) {
                                value += " | ";
                            }
                        }
                        gameCategory.setText(value);
                    }
                    downloadStateView.stateHelper.bindGame(scanResponse.game);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The request runs on the io scheduler and results come back on the main thread.
     * bindToLifecycle ties the subscription to this activity's lifecycle.
     */
    private void queryScanResult(String uriStr) {

        // 查询该游戏
        ApiService.getInstance().api
                .scan(uriStr)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<GameResponse>bindToLifecycle())
                .subscribe(new Action1<GameResponse>() {
                    @Override
                    public void call(GameResponse ret) {
                        closeLoadingView();
                        scanResponse = ret;
                        // The response's meta type selects the layout to show.
                        showResultState(scanResponse.getMetaType());
                    }
                }, new ErrorAction() {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        closeLoadingView();
                        // On failure the loading view closes and 0 is passed, so neither result
                        // layout is shown.
                        showResultState(0);
                    }
                });
    }
}
