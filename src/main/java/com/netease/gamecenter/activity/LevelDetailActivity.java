/*
 * Shows the user's four level tracks, each with a badge image, level number, progress text and
 * progress bar, plus their summed total. onCreate binds every view and then calls loadBadgeRules.
 * loadBadgeRules fetches the badge rule list on an IO thread and delivers it on the main thread.
 * showLevels then picks a current and a next badge for each track from that one list, using a rule
 * key and a user value, and hands each pair to that track's own show method. The view fields must
 * be bound in onCreate before the response arrives, because the show methods write to them
 * directly.
 */
package com.netease.gamecenter.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.Badge;
import unnamed.AccountManager;
import unnamed.ImageUtils;
import unnamed.FrescoImageLoader;

public class LevelDetailActivity extends BaseActivity {

    /*左上角返回按钮*/
    private ImageView backButton;

    /*用户相关信息*/
    private UserAvatarView avatarView;
    /**
     * Receives the summed level of all four tracks, set by showLevels.
     */
    private TextView totalLevelText;

    /*游戏等级*/
    private SimpleDraweeView gameImage;
    private RelativeLayout popularityInfo;
    private SimpleDraweeView popularityImage;
    private TextView popularityName;
    private TextView popularityNum;
    private TextView popularityDesc;

    private ProgressBar popularityProgress;
    private RelativeLayout expInfo;
    private SimpleDraweeView expImage;
    private TextView expName;
    private TextView expNum;
    private TextView expDesc;
    private ProgressBar expProgress;
    private RelativeLayout fortuneInfo;
    private SimpleDraweeView fortuneImage;
    private TextView fortuneName;
    private TextView fortuneNum;
    private TextView fortuneDesc;
    private ProgressBar fortuneProgress;
    private TextView gameName;
    private TextView gameNum;
    private TextView gameDesc;
    private ProgressBar gameProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_detail);

        // From KitKat on, the layout is allowed to extend under the status bar; the colour
        // settings below then decide how the status bar looks over that content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Lollipop and later can set a transparent status bar colour directly; KitKat only has the
        // translucent-status window flag, so it takes the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ImageView imageMask = (ImageView) findViewById(R.id.level_detail_bg);
        // SRC_ATOP draws the mask colour over the background image only where the image has
        // pixels, keeping the image's own shape.
        imageMask.setColorFilter(getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);

        backButton = (ImageView) findViewById(R.id.level_detail_back);

        avatarView = (UserAvatarView) findViewById(R.id.avatar_view);
        totalLevelText = (TextView) findViewById(R.id.my_total_level);

        //游戏等级
        gameImage = (SimpleDraweeView) findViewById(R.id.game_level_detail_img);
        ImageUtils.tintWithMask(gameImage);
        gameName = (TextView) findViewById(R.id.game_level_name);
        gameNum = (TextView) findViewById(R.id.game_level_num);
        gameDesc = (TextView) findViewById(R.id.game_level_desc);
        gameProgress = (ProgressBar) findViewById(R.id.game_level_progress);

        //人气等级
        popularityInfo = (RelativeLayout) findViewById(R.id.level_detail_popularity_info);
        // This card and the two below look up their children inside their own container, so each
        // lookup is scoped to that card.
        popularityImage = (SimpleDraweeView) popularityInfo.findViewById(R.id.popularity_level_detail_img);
        ImageUtils.tintWithMask(popularityImage);
        popularityName = (TextView) popularityInfo.findViewById(R.id.popularity_level_name);
        popularityNum = (TextView) popularityInfo.findViewById(R.id.popularity_level_num);
        popularityDesc = (TextView) popularityInfo.findViewById(R.id.popularity_level_desc);
        popularityProgress = (ProgressBar) popularityInfo.findViewById(R.id.popularity_level_progress);

        //资历等级
        expInfo = (RelativeLayout) findViewById(R.id.level_detail_exp_info);
        expImage = (SimpleDraweeView) expInfo.findViewById(R.id.exp_level_detail_img);
        ImageUtils.tintWithMask(expImage);
        expName = (TextView) expInfo.findViewById(R.id.exp_level_name);
        expNum = (TextView) expInfo.findViewById(R.id.exp_level_num);
        expDesc = (TextView) expInfo.findViewById(R.id.exp_level_desc);
        expProgress = (ProgressBar) expInfo.findViewById(R.id.exp_level_progress);

        // 财富等级
        fortuneInfo = (RelativeLayout) findViewById(R.id.level_detail_fortune_info);
        fortuneImage = (SimpleDraweeView) fortuneInfo.findViewById(R.id.fortune_level_detail_img);
        ImageUtils.tintWithMask(fortuneImage);
        fortuneName = (TextView) fortuneInfo.findViewById(R.id.fortune_level_name);
        fortuneNum = (TextView) fortuneInfo.findViewById(R.id.fortune_level_num);
        fortuneDesc = (TextView) fortuneInfo.findViewById(R.id.fortune_level_desc);
        fortuneProgress = (ProgressBar) fortuneInfo.findViewById(R.id.fortune_level_progress);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The request starts before the avatar is set; the avatar below shows at once from the
        // account, and showLevels sets it again from the same current user once the rules arrive.
        loadBadgeRules();

        if (AccountManager.isLoggedIn()) {
            avatarView.setAvatarIdentity(AccountManager.getCurrentUser().avatar, AccountManager.getCurrentUser().identityType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public String getScreenName() {
        return "grade_detail";
    }

    /**
     * Needs both the rule list and a user; if either is null nothing on screen changes. Each track
     * pairs a rule key with a user field: download_num with download_num, reputation with
     * reputation, experience_points with exp, and credit with wealth. The total line adds the four
     * current levels, so levels 3, 2, 4 and 1 give Lv 10.
     */
    private void showLevels(List<Badge> b, User user) {
        if (null != b && null != user) {
            Badge game = Badge.findBestMatch(b, "download_num", user.download_num);
            Badge nextGame = Badge.findNextLevel(b, "download_num", user.download_num);

            Badge popularity = Badge.findBestMatch(b, "reputation", user.reputation);
            Badge nextPopularity = Badge.findNextLevel(b, "reputation", user.reputation);

            Badge exp = Badge.findBestMatch(b, "experience_points", user.exp);
            Badge nextExp = Badge.findNextLevel(b, "experience_points", user.exp);

            Badge fortune = Badge.findBestMatch(b, "credit", user.wealth);
            Badge nextFortune = Badge.findNextLevel(b, "credit", user.wealth);

            String totalLevelStr = "当前等级 Lv " + (game.level + popularity.level + exp.level + fortune.level);
            totalLevelText.setText(totalLevelStr);
            avatarView.setAvatarIdentity(user.avatar, user.identityType);

            showGameLevel(game, nextGame, user);
            showPopularityLevel(popularity, nextPopularity, user);
            showExpLevel(exp, nextExp, user);
            showFortuneLevel(fortune, nextFortune, user);
        }
    }

    /**
     * Falls back to the current badge when there is no next one, so the target and the bar maximum
     * become the current badge's point value. With 12 downloads and a next badge of 20 points, the
     * text reads 12 / 20 and the bar is 60% full.
     */
    private void showGameLevel(Badge b, Badge nb, User user) {
        if (null != b && null != user) {
            Badge next = nb;
            if (null == next) {
                next = b;
            }
            gameName.setText("游戏");
            String numStr = "Lv " + b.level;
            gameNum.setText(numStr);
            FrescoImageLoader.loadImage(gameImage, b.imageUrl);
            int point = next.point;
            String descStr = "体验 " + user.download_num + " / " + point + " 款游戏";
            gameDesc.setText(descStr);
            gameProgress.setMax(point);
            gameProgress.setProgress(user.download_num);
        }
    }

    /**
     * Same layout as showGameLevel, measured by the user's reputation against the next badge's
     * point value, or the current badge's when there is none.
     */
    private void showPopularityLevel(Badge b, Badge nb, User user) {
        if (null != b && null != user) {
            Badge next = nb;
            if (null == next) {
                next = b;
            }
            popularityName.setText("人气");
            String numStr = "Lv " + b.level;
            popularityNum.setText(numStr);
            FrescoImageLoader.loadImage(popularityImage, b.imageUrl);
            int point = next.point;
            String descStr = "收获 " + user.reputation + " / " + point + " 评论热度";
            popularityDesc.setText(descStr);
            popularityProgress.setMax(point);
            popularityProgress.setProgress(user.reputation);
        }
    }

    private void showExpLevel(Badge b, Badge nb, User user) {
        if (null != b && null != user) {
            Badge next = nb;
            if (null == next) {
                next = b;
            }
            expName.setText("资历");
            String numStr = "Lv " + b.level;
            expNum.setText(numStr);
            FrescoImageLoader.loadImage(expImage, b.imageUrl);
            // Unlike the other tracks, the target is the badge point value divided by ten with
            // integer division, and it is compared with total login days rather than the user.exp
            // value the badge was chosen by; a next badge of 305 points gives a target of 30 days.
            int point = next.point / 10;
            String descStr = "登录 " + user.getTotalLoginDays() + " / " + point + " 天";
            expDesc.setText(descStr);
            expProgress.setMax(point);
            expProgress.setProgress(user.getTotalLoginDays());
        }
    }

    /**
     * Same pattern for wealth, which showLevels matched against the credit rules.
     */
    private void showFortuneLevel(Badge b, Badge nb, User user) {
        if (null != b && null != user) {
            Badge next = nb;
            if (null == next) {
                next = b;
            }
            fortuneName.setText("财富");
            String numStr = "Lv " + b.level;
            fortuneNum.setText(numStr);
            FrescoImageLoader.loadImage(fortuneImage, b.imageUrl);
            int point = next.point;
            String descStr = "获得 " + user.wealth + " / " + point + " 财富";
            fortuneDesc.setText(descStr);
            fortuneProgress.setMax(point);
            fortuneProgress.setProgress(user.wealth);
        }
    }

    private void loadBadgeRules() {
        // Does nothing when the API returns no observable. The result is observed on the main
        // thread because showLevels writes to views, and the chain is composed with
        // bindToLifecycle from the base activity.
        Observable<ResponseList<Badge>> observable = ApiService.getInstance().api.getBadgeRules();
        if (null != observable) {
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<ResponseList<Badge>>() {

                        @Override
                        public void call(ResponseList<Badge> r) {
                            // A response without data leaves the screen unchanged; errors go to
                            // ActivityErrorHandler instead of this callback.
                            if (null != r && null != r.data) {
                                showLevels(r.data, AccountManager.getCurrentUser());
                            }
                        }
                    }, new ActivityErrorHandler(this));
        }
    }

}
