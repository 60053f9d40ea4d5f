/*
 * Edits an existing game card, replaces a bound role with a card, or adds a new card. The save
 * button picks the path from intent extras. A non-zero gameId changes that card; a role id with a
 * server id unbinds the role and then adds a card in onUnbindRoleResponse; otherwise a card is
 * added. A cover goes from MediaSelector to the system crop activity (request code 2), which
 * writes into the external cache; onActivityResult previews and uploads it, and only a finished
 * upload sets coverUrl. Save is enabled only when name, description and coverUrl are all
 * non-empty, rechecked after each edit and upload.
 */
package com.netease.gamecenter.usergames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.usergames.gamecard.BannerViewPager;
import com.netease.gamecenter.usergames.gamecard.GameCardExampleAdapter;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AddCardContract;
import unnamed.AddCardRequester;
import unnamed.ChangeCardContract;
import unnamed.ChangeCardRequester;
import unnamed.CardPageTransformer;
import unnamed.ExampleGame;
import unnamed.DrawableUtils;
import unnamed.ImageUtils;
import unnamed.MaxLengthFilter;
import unnamed.MediaSelector;
import unnamed.NotificationPopup;
import unnamed.CollectionUtils;
import unnamed.ScreenUtils;
import unnamed.UnbindRoleContract;
import unnamed.UnbindRoleRequester;
import unnamed.Uploader;

/**
 * 编辑或添加游戏名片页面
 */
public class EditGameCardActivity extends SecondaryBaseActivity implements AddCardContract.AddCardCallback, ChangeCardContract.ChangeCardCallback, UnbindRoleContract.UnbindRoleCallback {
    /**
     * The three requesters report back through the callback methods this class implements; the
     * role path uses both rolePresenter and createPresenter.
     */
    private AddCardRequester createPresenter;
    private ChangeCardRequester updatePresenter;
    private UnbindRoleRequester rolePresenter;
    private CardPageTransformer bannerPresenter;

    private MediaSelector mediaPicker;
    private RelativeLayout coverLayout;
    private LinearLayout addGameLayout;
    private SimpleDraweeView coverImage;
    private EditText gameNameInput;
    private EditText gameDescInput;

    private BannerViewPager bannerPager;
    private GameCardExampleAdapter exampleAdapter;
    private List<ExampleGame> examples;
    private List<Integer> bannerImages;
    private float bannerRatio;
    //Edit Game Card
    private int gameId;
    private String roleId;
    private String serverId;
    /**
     * Null until an upload finishes; it is passed to every add and change request.
     */
    private String coverUrl;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back icon and the save text button share this listener.
            if (v == appBarIcon) {
                onBackPressed();
            }
            if (v == appBarTextButton) {
                //edit existing card, role card, or add new card
                if (gameId != 0) {
                    updatePresenter.changeGameCard(gameNameInput.getText().toString(),
                            gameDescInput.getText().toString(), coverUrl, gameId);
                } else if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(serverId)) {
                    // Only the unbind is sent here; adding the card follows in
                    // onUnbindRoleResponse once the unbind succeeds.
                    rolePresenter.unbindRole(roleId, serverId);
                } else {
                    createPresenter.addGameCard(gameNameInput.getText().toString(),
                            gameDescInput.getText().toString(), coverUrl);
                }
                // Disabling blocks repeat taps while a request is pending. The text colour is not
                // changed here, and no callback re-enables the button. A later text edit or upload
                // does so through updateSubmitState if all fields are still filled.
                appBarTextButton.setEnabled(false);
            }
        }
    };

    @Override
    public String getScreenName() {
        return "edit_game_card";
    }

    private void bindViews() {
        bannerPager = (BannerViewPager) findViewById(R.id.cardview_other);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_upload_game_card);
        coverImage = (SimpleDraweeView) findViewById(R.id.iv_card_bkg);
        ImageUtils.tintBackground(coverImage);
        addGameLayout = (LinearLayout) findViewById(R.id.ll_add_game);
        gameNameInput = (EditText) findViewById(R.id.et_game_name);
        gameDescInput = (EditText) findViewById(R.id.et_game_dec);

        // The second AbsoluteSizeSpan argument makes 14 a dip size. The span covers the whole
        // hint, so only the hint text is resized.
        SpannableString spHintName = new SpannableString("输入游戏名(10个字)");
        AbsoluteSizeSpan ssHintName = new AbsoluteSizeSpan(14, true);
        spHintName.setSpan(ssHintName, 0, spHintName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gameNameInput.setHint(new SpannedString(spHintName));
        gameNameInput.setHintTextColor(getResources().getColor(R.color.ColorTip));
        // setFilters replaces any filters the field had with this single MaxLengthFilter.
        InputFilter[] filtersName = {new MaxLengthFilter(20)};
        gameNameInput.setFilters(filtersName);

        SpannableString spHintDesc = new SpannableString("15个字描述你与游戏的故事或等级");
        AbsoluteSizeSpan ssHintDesc = new AbsoluteSizeSpan(14, true);
        spHintDesc.setSpan(ssHintDesc, 0, spHintDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gameDescInput.setHint(new SpannedString(spHintDesc));
        gameDescInput.setHintTextColor(getResources().getColor(R.color.ColorTip));
        InputFilter[] filtersDesc = {new MaxLengthFilter(30)};
        gameDescInput.setFilters(filtersDesc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_game_card);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "编辑游戏名片", null, null, null, "保存");
        appBarIcon.setOnClickListener(clickListener);
        appBarTextButton.setOnClickListener(clickListener);
        bindViews();
        setupListeners();
        // Runs before any text or cover exists. With both empty flags true and coverUrl null, it
        // disables save and sets the muted colour, unless the button is already disabled.
        updateSubmitState();

        Intent intent = getIntent();
        // Read after the views are set up; the click listener only reads these values on a tap,
        // after onCreate has returned.
        gameId = intent.getIntExtra("gameId", 0);
        roleId = intent.getStringExtra("roleId");
        serverId = intent.getStringExtra("sId");

        createPresenter = new AddCardRequester(this);
        updatePresenter = new ChangeCardRequester(this);
        rolePresenter = new UnbindRoleRequester(this);
        // Six entries: three drawables listed twice.
        bannerImages = new ArrayList<>();
        bannerImages.add(R.drawable.bg_game_card_1);
        bannerImages.add(R.drawable.bg_game_card_2);
        bannerImages.add(R.drawable.bg_game_card_3);
        bannerImages.add(R.drawable.bg_game_card_1);
        bannerImages.add(R.drawable.bg_game_card_2);
        bannerImages.add(R.drawable.bg_game_card_3);
        initExamples();
        exampleAdapter = new GameCardExampleAdapter(this, bannerImages, examples);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        // The fraction of the screen width taken by 80dp, used to shrink the pager height below.
        float scaleOffset = ((float) ScreenUtils.dipToPx(80.0F)) / screenWidth;
        // screenWidth / 200F keeps the fraction. For a 1080px screen: 1080 / 200 = 5.4, and 5.4 *
        // 123 = 664.2. If dipToPx(80) is 240, scaleOffset is 240 / 1080 ≈ 0.222, so the height is
        // 664.2 * 0.778 ≈ 516px.
        params.height = (int) (screenWidth / 200F * 123 * (1 - scaleOffset));
        bannerPager.setLayoutParams(params);
        bannerRatio = 0.215F;
        bannerPresenter = new CardPageTransformer(bannerPager, exampleAdapter);
        bannerPresenter.setScaleFactor(bannerRatio, true);
        bannerPager.setAdapter(exampleAdapter);
        // Starts at item 600 (6 * 100) rather than 0.
        bannerPager.setCurrentItem(bannerImages.size() * 100);
        bannerPager.setOnMovingLitener(new BannerViewPager.OnMovingListener() {
            @Override
            public void onMoving(float ratio) {

            }

            @Override
            public void onMovingStopped() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Request code 2 comes from startCrop. A cancelled crop or a missing output uri
                // leaves the cover as it was.
                if (resultCode == RESULT_OK && cropOutputUri != null) {
                    File file = new File(cropOutputUri.getPath());
                    Bitmap iconBitmap = ImageUtils.decodeUri(this, cropOutputUri);
                    coverImage.setImageBitmap(iconBitmap);
                    addGameLayout.setVisibility(View.GONE);
                    // The upload runs on the io scheduler and its callbacks on the main thread, so
                    // they can touch views and call updateSubmitState directly.
                    Uploader.upload(this, file)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Uploader.UploadProgress>() {
                                @Override
                                public void call(Uploader.UploadProgress progress) {
                                    handleProgress(progress);
                                }

                                public void handleProgress(Uploader.UploadProgress progress) {
                                    // Progress events that are not finished are ignored; only the
                                    // final one sets the url.
                                    if (progress.finished) {
                                        coverUrl = progress.url;
                                        updateSubmitState();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleError(throwable);
                                }

                                public void handleError(Throwable throwable) {
                                    // HttpHostConnectException is a subclass of ConnectException,
                                    // so it is tested first to keep its own message. Other errors
                                    // show their own message, which may be null. After a failure
                                    // the preview still shows the new image, while coverUrl keeps
                                    // its earlier value.
                                    String message = throwable instanceof HttpHostConnectException ? "无法连接服务器，请检查网络" :
                                            throwable instanceof ConnectException ? "服务器连接失败，请检查网络" :
                                                    throwable instanceof ConnectTimeoutException ? "服务器连接超时，请检查网络" :
                                                            throwable instanceof UnknownHostException ? "服务器解析失败，请检查网络" : throwable.getMessage();
                                    NotificationPopup.showError(EditGameCardActivity.this, message);
                                }
                            });
                }
                break;
        }
    }

    private void setupListeners() {
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPicker = new MediaSelector.Builder()
                        .setMode(20)
                        .setMaxCount(1)
                        .setHint("选择游戏封面")
                        .setListener(new MediaSelector.MediaSelectListener() {
                            @Override
                            public void onSelected(List<MediaInfo> selected) {
                                // The crop starts only when an item has a non-empty path to a file
                                // that exists. The crop input is then the first item's uri, not
                                // the path.
                                if (!CollectionUtils.isEmpty(selected)) {
                                    for (MediaInfo media : selected) {
                                        if (!TextUtils.isEmpty(media.path) && new File(media.path).exists()) {
                                            if (selected.size() != 0) {
                                                MediaInfo selectedImage = selected.get(0);
                                                startCrop(Uri.parse(selectedImage.uri));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).build();
                mediaPicker.startLoading(EditGameCardActivity.this);
            }
        });

        gameNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is recomputed before the button state, which reads it.
                updateNameEmpty(s.toString());
                updateSubmitState();
            }
        });

        gameDescInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDescEmpty(s.toString());
                updateSubmitState();
            }
        });
    }


    /**
     * Set in startCrop before the crop activity starts and read when request code 2 returns. It
     * keeps its value even if the start fails.
     */
    private Uri cropOutputUri = null;

    private void startCrop(Uri uri) {
        // A null uri or a missing external cache dir starts nothing and shows no message.
        if (uri != null) {
            File cacheDir = AppContext.getInstance().getExternalCacheDir();
            if (cacheDir != null) {
                // Old crop outputs are removed first, so the cache holds at most the file about to
                // be written. The millisecond timestamp gives each output a new name.
                deleteCropCache(cacheDir);
                String outputFileName = "avatar_crop_cache_" + System.currentTimeMillis();
                cropOutputUri = Uri.fromFile(new File(cacheDir, outputFileName));
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // Aspect and output sizes both come from 336 by 207 dp converted to pixels, so the
                // crop keeps that ratio and the output has that size.
                intent.putExtra("aspectX", ScreenUtils.dipToPx(336.0F));
                intent.putExtra("aspectY", ScreenUtils.dipToPx(207.0F));
                intent.putExtra("outputX", ScreenUtils.dipToPx(336.0F));
                intent.putExtra("outputY", ScreenUtils.dipToPx(207.0F));
                intent.putExtra("noFaceDetection", true);
                // With return-data false, the cropped image is written to cropOutputUri instead of
                // being returned in the intent.
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    NotificationPopup.showError(this, "无法使用图片裁剪功能");
                }
            }
        }
    }

    private void deleteCropCache(File dir) {
        // listFiles returns null when the directory cannot be read. Matching is by substring, so
        // any file whose name contains the prefix is removed.
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file != null && file.exists() && file.isFile() && file.getName().contains("avatar_crop_cache_")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Both start true, so save stays disabled until both fields have been typed into.
     */
    private boolean nameEmpty = true;
    private boolean descEmpty = true;

    private void updateNameEmpty(String name) {
        nameEmpty = TextUtils.isEmpty(name);
    }

    private void updateDescEmpty(String desc) {
        descEmpty = TextUtils.isEmpty(desc);
    }

    private void updateSubmitState() {
        // Example: with name "abc", an empty description and coverUrl set, save is disabled; once
        // the description gets text, the button is enabled and recoloured.
        boolean enabled = !nameEmpty && !descEmpty && !TextUtils.isEmpty(coverUrl);
        // The button and its colour are touched only when the state changes, so repeated calls
        // with the same state do nothing.
        if (appBarTextButton.isEnabled() != enabled) {
            appBarTextButton.setEnabled(enabled);
            if (enabled)
                appBarTextButton.setTextColor(getResources().getColor(R.color.skin_color_8));
            else
                appBarTextButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        }
    }

    private void initExamples() {
        // Three sample cards, handed to GameCardExampleAdapter together with the six banner
        // images.
        examples = new ArrayList<>();
        examples.add(new ExampleGame("绝地求生不吃鸡", "医疗兵+四级包", "云朵"));
        examples.add(new ExampleGame("纪念碑谷2", "卡在第9关至今", "阿木"));
        examples.add(new ExampleGame("阴阳师", "十一连抽只有R", "小溪"));
    }

    @Override
    public void onAddCardResponse(Response response) {
        // A zero retCode shows a notification and finishes only once it is dismissed. Any other
        // code shows the server message and leaves save disabled until the next edit.
        if (response.retCode == 0) {
            NotificationPopup.showNotification(EditGameCardActivity.this, "保存成功", new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    EditGameCardActivity.this.finish();
                }
            });
        } else {
            NotificationPopup.showError(EditGameCardActivity.this, response.mMessage);
        }
    }

    @Override
    public void onAddCardError(Throwable e) {
        // The error's message is shown directly and may be null.
        NotificationPopup.showError(EditGameCardActivity.this, e.getMessage());
    }

    @Override
    public void onChangeCardResponse(Response response) {
        // Handled the same way as an added card: finish after the notification on success, the
        // server message otherwise.
        if (response.retCode == 0) {
            NotificationPopup.showNotification(EditGameCardActivity.this, "保存成功", new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    EditGameCardActivity.this.finish();
                }
            });
        } else {
            NotificationPopup.showError(EditGameCardActivity.this, response.mMessage);
        }
    }

    @Override
    public void onChangeCardError(Throwable e) {
        NotificationPopup.showError(EditGameCardActivity.this, e.getMessage());
    }

    @Override
    public void onUnbindRoleResponse(Response response) {
        // Second step of the role path: after a successful unbind, the card is added with the
        // field values as they are now, so edits made during the unbind are included.
        if (response.retCode == 0) {
            createPresenter.addGameCard(gameNameInput.getText().toString(),
                    gameDescInput.getText().toString(), coverUrl);
        } else {
            NotificationPopup.showError(EditGameCardActivity.this, response.mMessage);
        }
    }

    @Override
    public void onUnbindRoleError(Throwable e) {
        NotificationPopup.showError(EditGameCardActivity.this, e.getMessage());
    }
}
