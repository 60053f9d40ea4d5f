/*
 * Renders one game as a list row. setGame copies the name, icon, developer line and new badge from
 * a Game, then updateState decides which of two layouts is visible. Unreleased, beta and
 * reservation games hide the info and tag groups and show a single desc text built by bindBetaDesc
 * or bindReservationDesc. Published ordinary games instead show score, size, download count and up
 * to five tags through bindNormalInfo. bindBetaTag runs afterwards, separately, to show or hide
 * the small beta-status label.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppVersion;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;

public class GameItemView extends FrameLayout {
    /**
     * Id of the game most recently passed to setGame.
     */
    int gameId;

    View producerGroup;
    TextView producer;

    View infoGroup;
    TextView tagNew;
    SimpleDraweeView icon;
    TextView name;
    TextView score;
    TextView downloadCount;
    TextView size;
    LinearLayout tagGroup;
    TextView desc;
    TextView betaTag;

    /**
     * Holds the tag views in tag1..tag5 order. bindNormalInfo indexes it from 0 to 4, so it must
     * contain at least five entries in this order.
     */
    List<TextView> tagViews = new ArrayList<>();

    public GameItemView(Context context) {
        super(context);
        initViews(context);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates game_item directly into this FrameLayout, so every findViewById below searches
        // the inflated children. Any lookup made before this line would find nothing.
        LayoutInflater.from(context).inflate(R.layout.game_item, this);

        producerGroup = findViewById(R.id.producer_group);
        // The producer group starts hidden. setGame updates the producer text without changing
        // this visibility.
        producerGroup.setVisibility(View.GONE);

        infoGroup = findViewById(R.id.info_group);
        tagNew = (TextView) findViewById(R.id.tag_new);
        producer = (TextView) findViewById(R.id.producer);
        icon = (SimpleDraweeView) findViewById(R.id.icon);
        ImageUtils.tintWithMask(icon);
        name = (TextView) findViewById(R.id.name);
        score = (TextView) findViewById(R.id.score);
        downloadCount = (TextView) findViewById(R.id.download_count);
        size = (TextView) findViewById(R.id.size);
        tagGroup = (LinearLayout) findViewById(R.id.tag_group);
        desc = (TextView) findViewById(R.id.desc);
        // desc alone gets the app-wide default font from AppContext.
        desc.setTypeface(AppContext.getInstance().defaultFont);
        betaTag = (TextView) findViewById(R.id.beta_tag);
        TextView tv = (TextView) findViewById(R.id.tag1);
        tagViews.add(tv);
        tv = (TextView) findViewById(R.id.tag2);
        tagViews.add(tv);
        tv = (TextView) findViewById(R.id.tag3);
        tagViews.add(tv);
        tv = (TextView) findViewById(R.id.tag4);
        tagViews.add(tv);
        tv = (TextView) findViewById(R.id.tag5);
        tagViews.add(tv);
    }

    /**
     * game must be non-null because its id is read first. Each call resets the visibility of every
     * group it controls, so a reused row does not keep the layout of the previous game.
     */
    public void setGame(Game game) {
        gameId = game.id;

        name.setText(game.getName());
        FrescoImageLoader.loadImage(icon, game.GetIconURI());

        // Appends the "produced by" suffix, so developer X shows as "X 出品".
        producer.setText(game.developer + " 出品");

        if (game.isNew) {
            tagNew.setVisibility(View.VISIBLE);
        } else {
            tagNew.setVisibility(View.GONE);
        }
        updateState(game);
        bindBetaTag(game);
    }

    /**
     * Branches are checked in priority order and the first match wins. An iOS-only game shows the
     * no-Android-release notice even if it is also a beta or reservation game. An unpublished game
     * shows the awaiting-listing notice before beta status is considered. Only the last branch
     * shows the info and tag groups.
     */
    private void updateState(Game game) {
        if (game.mIsIOS) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            desc.setText("该游戏暂无安卓正式版");
        } else if (!game.isPublished) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            desc.setText("该游戏已通过审核，正在准备上架");
        } else if (game.isBetaGame()) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            bindBetaDesc(game);
        } else if (game.isReservationGame()) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            bindReservationDesc(game);
        } else {
            tagGroup.setVisibility(View.VISIBLE);
            infoGroup.setVisibility(View.VISIBLE);
            desc.setVisibility(View.GONE);
            bindNormalInfo(game);
        }
    }

    /**
     * Builds desc from an optional short review plus newline, then the beta description, the beta
     * type string and a remaining-quota phrase. startIndex marks where the description begins so
     * its colour span covers exactly that text. For example, review "Fun" gives startIndex 4, and
     * a 6-character description is coloured over 4..10.
     */
    private void bindBetaDesc(Game game) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int startIndex = 0;
        if (!TextUtils.isEmpty(game.mShortReview)) {
            ssb.append(game.mShortReview);
            ssb.append("\n");
            startIndex = game.mShortReview.length() + 1;
        }
        // TESTING and COMING_SOON colour the description with ColorTextStrong, FINISHED appends it
        // uncoloured, and any other status adds no description.
        switch (game.mBetaStatus) {
            case Game.BETA_STATUS_TESTING: {
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int length = game.mBetaDescription.length();
                    ssb.append(game.mBetaDescription);
                    ssb.setSpan(new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong)), startIndex, length + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
            case Game.BETA_STATUS_COMING_SOON: {
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    int length = game.mBetaDescription.length();
                    ssb.append(game.mBetaDescription);
                    ssb.setSpan(new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong)), startIndex, length + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
            case Game.BETA_STATUS_FINISHED: {
                if (!TextUtils.isEmpty(game.mBetaDescription)) {
                    ssb.append(game.mBetaDescription);
                }
            }
            break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(game.mBetaTypeString)) {
            ssb.append(game.mBetaTypeString);
        }

        // The quota digits start 3 characters after the current end because the phrase begins with
        // a space and two characters. For quota 12 on a 20-character builder the span covers
        // 23..25, which is exactly "12". A zero quota highlights the single "0" in
        // ColorTextSuperStrong. A negative quota appends no quota phrase.
        if (game.mQuota == 0) {
            int startIndexO = ssb.length() + 3;
            ssb.append(" 剩余0个名额");
            ssb.setSpan(new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextSuperStrong)), startIndexO, startIndexO + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (game.mQuota > 0) {
            String quota = String.valueOf(game.mQuota);
            int length = quota.length();
            int startIndexO = ssb.length() + 3;
            ssb.append(" 剩余" + quota + "个名额");
            ssb.setSpan(new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong)), startIndexO, startIndexO + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        desc.setText(ssb);
    }

    /**
     * Shows the optional short review, then a reservation-count line with the number highlighted.
     * The digits follow a two-character prefix, hence the +2. With review "Hi" (3 characters
     * including the newline) and 1500 reservations, the span covers 5..9.
     */
    private void bindReservationDesc(Game game) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(game.mShortReview)) {
            ssb.append(game.mShortReview);
            ssb.append("\n");
        }

        String count = String.valueOf(game.reservationCount);
        int length = count.length();
        int startIndex = ssb.length() + 2;
        ssb.append("已有" + count + "人预约");
        ssb.setSpan(new ForegroundColorSpan(desc.getResources().getColor(R.color.ColorTextStrong)), startIndex, startIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(ssb);
    }

    /**
     * Only beta games get a visible label, and each known status sets its own text, text colour
     * and background shape. An unknown status hides the label just as a non-beta game does.
     */
    private void bindBetaTag(Game game) {
        if (!game.isBetaGame()) {
            betaTag.setVisibility(View.GONE);
        } else {
            switch (game.mBetaStatus) {
                case Game.BETA_STATUS_TESTING: {
                    //内测中
                    betaTag.setText("内测中");
                    betaTag.setTextColor(betaTag.getResources().getColor(
                            R.color.ColorTextLight));
                    betaTag.setBackgroundResource(R.drawable.shape_color_12_radius_2dp);
                    betaTag.setVisibility(View.VISIBLE);
                }
                break;
                case Game.BETA_STATUS_COMING_SOON: {
                    //即将开测
                    betaTag.setText("即将开测");
                    betaTag.setTextColor(betaTag.getResources().getColor(
                            R.color.ColorTextStrong));
                    betaTag.setBackgroundResource(R.drawable.shape_empty_color_12_radius_2dp);
                    betaTag.setVisibility(View.VISIBLE);
                }
                break;
                case Game.BETA_STATUS_FINISHED: {
                    //已结束
                    betaTag.setText("已结束");
                    betaTag.setTextColor(betaTag.getResources().getColor(
                            R.color.ColorTextLight));
                    betaTag.setBackgroundResource(R.drawable.shape_color_6_radius_2dp);
                    betaTag.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    betaTag.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void bindNormalInfo(Game game) {
        // The pattern keeps at most one decimal and drops a trailing zero, so 8.0 shows as "8分"
        // and 7.46 as "7.5分".
        DecimalFormat fnum = new DecimalFormat("###.#");
        score.setText(fnum.format(game.ratingAvarage) + "分");
        size.setText(AppVersion.formatSize(game.getDefaultPackageSize()));
        // A zero download count hides the field rather than showing zero downloads.
        if (game.getDownloadCount() == 0) {
            downloadCount.setVisibility(View.GONE);
        } else {
            downloadCount.setVisibility(View.VISIBLE);
            downloadCount.setText(game.getDownloadCount() + "人下载");
        }

        // A null tag list counts as zero tags. Only the first five tags are shown and extra tags
        // are ignored. Unused slots are hidden so a reused row shows no old tags.
        int tagCnt = game.GetTags() == null ? 0 : game.GetTags().size();
        for (int i = 0; i < 5; i++) {
            TextView v = tagViews.get(i);
            if (i < tagCnt) {
                v.setVisibility(View.VISIBLE);
                v.setText((CharSequence) game.GetTags().get(i));
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
