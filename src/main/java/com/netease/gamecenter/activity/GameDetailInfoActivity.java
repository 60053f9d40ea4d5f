/*
 * Shows a game's full detail page, with its icon, name, tag chips, a short grid of facts and
 * optional rich-text sections. onCreate reads a game id from the launching intent and fetches the
 * game from GameDataManager. It closes the screen when the id is absent or the game has no name.
 * Otherwise it looks up every view and calls bindGameInfo, which fills the views from the single
 * game field. Chips for three particular tags open AppToolsActivity when tapped; the other chips
 * do nothing.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.view.AutoNewLineLinearLayout;
import com.netease.gamecenter.view.GameDetailTagView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.AppVersion;
import unnamed.DateUtils;
import unnamed.DensityUtil;
import unnamed.DeviceUtils2;
import unnamed.FrescoImageLoader;
import unnamed.GameDataManager;
import unnamed.ImageUtils;

public class GameDetailInfoActivity extends BaseActivity {
    /**
     * Source of every bound value; assigned once in onCreate before any view is filled.
     */
    private Game game;
    private int gameId;

    private SimpleDraweeView iconView;
    private TextView nameView;
    private AutoNewLineLinearLayout tagLayout;
    private TextView descView;
    private LinearLayout leftInfoLayout;
    private LinearLayout rightInfoLayout;
    private ViewGroup upgradeGroup;
    private TextView upgradeDescView;
    private ViewGroup adviceGroup;
    private TextView adviceDescView;
    private ViewGroup awardsGroup;
    private TextView awardsDescView;

    @Override
    public String getScreenName() {
        return "game_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 is the marker for a missing "gameId" extra and is checked below.
        gameId = intent.getIntExtra("gameId", -1);
        // The lookup runs before the id check, so it is also called with -1; the name check below
        // rejects that case.
        game = GameDataManager.getInstance().getOrCreateGame(gameId);

        // Leaving before setContentView means no view is looked up or bound for an unusable game;
        // the return is needed because finish() does not stop onCreate from continuing.
        if (gameId == -1 || TextUtils.isEmpty(game.getName())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_game_detail_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        ImageUtils.tintWithMask(iconView);
        nameView = (TextView) findViewById(R.id.textView1);
        tagLayout = (AutoNewLineLinearLayout) findViewById(R.id.auto_newline_layout);
        descView = (TextView) findViewById(R.id.desc_full);
        leftInfoLayout = (LinearLayout) findViewById(R.id.left_info);
        rightInfoLayout = (LinearLayout) findViewById(R.id.right_info);
        upgradeGroup = (ViewGroup) findViewById(R.id.upgrade_group);
        upgradeDescView = (TextView) findViewById(R.id.upgrade_desc);
        adviceGroup = (ViewGroup) findViewById(R.id.advice_group);
        adviceDescView = (TextView) findViewById(R.id.desc_advice);
        awardsGroup = (ViewGroup) findViewById(R.id.awards_group);
        awardsDescView = (TextView) findViewById(R.id.desc_awards);
        // Must come after all the findViewById calls, since bindGameInfo dereferences every view
        // field.
        bindGameInfo();
    }

    /**
     * Each optional section follows one pattern: null or empty text sets the whole group to GONE
     * so it takes no space; otherwise the group is shown and the text passes through
     * Html.fromHtml, so markup in the data renders as styled text.
     */
    private void bindGameInfo() {
        FrescoImageLoader.loadImage(iconView, game.GetIconURI());
        nameView.setText(game.getName());
        addTagViews();

        if (TextUtils.isEmpty(game.detail)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(game.detail));
        }
        addDetailRows();

        if (TextUtils.isEmpty(game.updateInfo)) {
            upgradeGroup.setVisibility(View.GONE);
        } else {
            upgradeGroup.setVisibility(View.VISIBLE);
            upgradeDescView.setText(Html.fromHtml(game.updateInfo));
        }

        if (TextUtils.isEmpty(game.advice)) {
            adviceGroup.setVisibility(View.GONE);
        } else {
            adviceGroup.setVisibility(View.VISIBLE);
            adviceDescView.setText(Html.fromHtml(game.advice));
        }

        if (TextUtils.isEmpty(game.awards)) {
            awardsGroup.setVisibility(View.GONE);
        } else {
            awardsGroup.setVisibility(View.VISIBLE);
            awardsDescView.setText(Html.fromHtml(game.awards));
        }
    }

    private void addTagViews() {
        // Without pack data nothing is cleared or added, so tagLayout keeps whatever children it
        // already has.
        if (this.game == null || this.game.m_defaultPack == null || this.game.mPacks == null) {
            return;
        }

        List<View> tagViews = new ArrayList<>();
        String language = this.game.m_defaultPack.mLanguage;

        boolean hasChineseVersion = false;
        // Scans every pack, not just the default one; one pack tagged "chinese_version" is enough,
        // so the loop stops at the first match. This chip, when present, is the first in the row.
        for (Map.Entry<Integer, GamePack> entry : this.game.mPacks.entrySet()) {
            GamePack pack = entry.getValue();
            if (pack != null && pack.mTags != null
                    && pack.mTags.contains("chinese_version")) {
                hasChineseVersion = true;
                break;
            }
        }

        if (hasChineseVersion) {
            GameDetailTagView tagView = new GameDetailTagView(this);
            tagView.setTagContent(R.drawable.icon_60_chinese, "有汉化版");
            tagViews.add(tagView);
        }

        // Only a null or empty language yields -1 and skips the chip; any other text gets an icon,
        // e.g. "法文" falls through to the other-language icon and is labelled "法文".
        int iconRes = getLanguageIconRes(language);
        if (iconRes != -1) {
            GameDetailTagView tagView = new GameDetailTagView(this);
            tagView.setTagContent(iconRes, language);
            tagViews.add(tagView);
        }

        if (this.game.m_defaultPack.mIsNeedVPN) {
            GameDetailTagView tagView = new GameDetailTagView(this);
            tagView.setTagContent(R.drawable.icon_60_speedup, "需要网络优化");
            tagViews.add(tagView);
        }

        // The default pack's tags keep their list order; keys that createTagView does not know
        // come back null and are dropped.
        List<String> tags = this.game.m_defaultPack.mTags;
        if (tags != null) {
            for (String tag : tags) {
                View tagView = createTagView(tag);
                if (tagView != null) {
                    tagViews.add(tagView);
                }
            }
        }

        // mMinSdkVersion is unboxed here, so it must be set whenever the default pack is. Once
        // control reaches this point, the Android-version chip is always added, and always last.
        String versionNumber = DeviceUtils2.getAndroidVersionName(game.m_defaultPack.mMinSdkVersion.intValue());
        String version = versionNumber + "以及更高";
        GameDetailTagView tagView = new GameDetailTagView(this);
        tagView.setTagContent(R.drawable.icon_60_android, version);
        tagViews.add(tagView);

        // Clears existing children first so the chips below are the only ones shown.
        tagLayout.removeAllViews();
        for (View tv : tagViews) {
            // Every chip gets the same 32dp height and 14dp side padding, replacing any padding
            // the view set for itself.
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, DensityUtil.dp2px(32)));
            tv.setPadding(DensityUtil.dp2px(14), 0, DensityUtil.dp2px(14), 0);
            tagLayout.addView(tv);
        }
    }

    /**
     * Maps a known tag key to a label and icon and returns null for an empty or unknown key. Color
     * stays -1 unless the key is one of the two Google-requirement tags or "advertised", which get
     * ColorTextStrong. The key is stored as the view's tag so the shared tagClickListener can read
     * it back.
     */
    private View createTagView(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        View tagView = null;
        String name = null;
        int iconRes = -1;
        int color = -1;
        switch (tag) {
            case "need_net":
                name = "需要网络";
                iconRes = R.drawable.icon_60_wifi;
                break;

            case "no_need_net":
                name = "不需要网络";
                iconRes = R.drawable.icon_60_nowifi;
                break;

            case "advertised":
                name = "有广告";
                iconRes = R.drawable.icon_60_ad;
                color = R.color.ColorTextStrong;
                break;

            case "inpad":
                name = "建议使用平板";
                iconRes = R.drawable.icon_60_ipad;
                break;

            case "extra_dl":
                name = "需要额外下载";
                iconRes = R.drawable.icon_60_download;
                break;

            case "inapp_bill":
                name = "有内购";
                iconRes = R.drawable.icon_60_shop;
                break;

            case "need_gp_st":
                name = "需要谷歌框架";
                iconRes = R.drawable.icon_60_needgoogle;
                color = R.color.ColorTextStrong;
                break;

            case "need_gp_account":
                name = "需要谷歌帐号";
                iconRes = R.drawable.icon_60_needgoogle;
                color = R.color.ColorTextStrong;
                break;

            case "gp_prompt":
                name = "有谷歌提示但可以游戏";
                iconRes = R.drawable.icon_60_google;
                break;

            case "bad_compatibility":
                name = "兼容性较差";
                iconRes = R.drawable.icon_60_compatible;
                break;

            case "need_vr":
                name = "需要VR设备";
                iconRes = R.drawable.icon_60_vr;
                break;

            case "muiltplayer":
                name = "可多人游戏";
                iconRes = R.drawable.icon_60_manypeople;
                break;

            case "need_magnet_vr":
                name = "需要磁石按钮的VR设备";
                iconRes = R.drawable.icon_60_vr;
                break;

            case "support_controller":
                name = "支持手柄";
                iconRes = R.drawable.icon_60_handle;
                break;

            case "need_controller":
                name = "需要手柄";
                iconRes = R.drawable.icon_60_needhandle;
                break;

            default:
                break;
        }

        if (name != null) {
            GameDetailTagView gameDetailTagView = new GameDetailTagView(this);
            gameDetailTagView.setTagWithColor(iconRes, name, color);
            gameDetailTagView.setTag(tag);
            gameDetailTagView.setOnClickListener(tagClickListener);
            tagView = gameDetailTagView;
        }

        return tagView;
    }

    /**
     * Attached only to chips built by createTagView; chips made directly in addTagViews have no
     * listener. Only the "need_gp_st", "need_gp_account" and "advertised" keys open
     * AppToolsActivity; a tap on any other chip has no effect.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (tag != null) {
                if (tag.equals("need_gp_st") || tag.equals("need_gp_account") || tag.equals("advertised")) {
                    Intent intent = new Intent(GameDetailInfoActivity.this, AppToolsActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Works in two steps: the language name maps to a type code, then the code maps to a drawable.
     * -1 is returned only for null or empty input. An unmatched name keeps type -1 and gets the
     * other-language icon, so for example "英文" gives 1 and then icon_60_english.
     */
    private int getLanguageIconRes(String language) {
        int type = -1;
        if (language == null || language.isEmpty()) {
            return -1;
        }

        switch (language) {
            case "中文":
                type = 0;
                break;

            case "英文":
                type = 1;
                break;

            case "日文":
                type = 2;
                break;

            case "韩文":
                type = 3;
                break;

            default:
                break;
        }

        switch (type) {
            case 0:
                return R.drawable.icon_60_chinese;

            case 1:
                return R.drawable.icon_60_english;

            case 2:
                return R.drawable.icon_60_japanese;

            case 3:
                return R.drawable.icon_60_korean;

            default:
                return R.drawable.icon_60_otherlanguage;
        }
    }

    /**
     * The developer row is always added, with "未知" when the developer is null. The size row
     * appears only for a non-reservation game whose default package size is above zero. The
     * version row appears for every non-reservation game, falling back to "未知". At most one
     * update-time row is taken, from the first pack in the map's iteration order that has a
     * positive updatedAt.
     */
    private void addDetailRows() {
        List<View> rows = new ArrayList<>();

        String developer = this.game.developer == null ? "未知" : this.game.developer;
        View row = createDetailRow("厂商", developer);
        rows.add(row);

        long size = game.getDefaultPackageSize();
        if (!game.isReservationGame() && size > 0) {
            rows.add(createDetailRow("大小", AppVersion.formatSize(size)));
        }

        if (!game.isReservationGame()) {
            String version = game.GetDefaultPackageVersion();
            if (TextUtils.isEmpty(version)) {
                version = "未知";
            }
            rows.add(createDetailRow("版本", version));
        }

        if (game.mPacks != null && game.mPacks.size() > 0) {
            for (Map.Entry<Integer, GamePack> entry : game.mPacks.entrySet()) {
                GamePack pack = entry.getValue();
                if (pack != null && pack.updatedAt > 0) {
                    // updatedAt is read as seconds; the long 1000L factor keeps the product in
                    // long arithmetic, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms without
                    // overflowing.
                    Date date = new Date(pack.updatedAt * 1000L);
                    row = createDetailRow("更新时间", DateUtils.formatDate(date, "yyyy年MM月dd日"));
                    rows.add(row);
                    break;
                }
            }
        }

        leftInfoLayout.removeAllViews();
        rightInfoLayout.removeAllViews();
        // Rows alternate between the left and right columns
        for (int i = 0; i < rows.size(); i++) {
            row = rows.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Indices 0 and 1 open the left and right columns and get no top margin; later rows
            // get 20dp. With four rows, the left column holds rows 0 and 2, the right holds 1 and
            // 3, and only rows 2 and 3 are spaced.
            if (i > 1) {
                layoutParams.topMargin = DensityUtil.dp2px(20);
            }
            if (i % 2 == 0) {
                leftInfoLayout.addView(row, layoutParams);
            } else {
                rightInfoLayout.addView(row, layoutParams);
            }
        }
    }

    private View createDetailRow(String title, String value) {
        // Inflated with no parent; addDetailRows supplies the layout params when it adds the row
        // to a column.
        View row = View.inflate(this, R.layout.item_game_more_detail, null);
        KzTextView titleView = (KzTextView) row.findViewById(R.id.game_desc_title);
        KzTextView valueView = (KzTextView) row.findViewById(R.id.game_desc_info);

        titleView.setText(title);
        valueView.setText(value);

        return row;
    }
}
