/*
 * Hosts the two-step team creation flow: a header with back and complete buttons above a fragment
 * container, starting with the first step. The complete button and the back key both look up the
 * fragment now found in the container and hand off to it, so each step decides what completing
 * means. The steps call updateCompleteButton to relabel and recolor the shared button as their
 * input changes.
 */
package com.netease.gamecenter.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.DialogUtils;
import unnamed.DrawableUtils;

public class CreateTeamActivity extends BaseActivity {
    private TextView completeButton;

    @Override
    public String getScreenName() {
        return "group_create";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces a non-fullscreen window before the content view is set, so the header is not
        // covered.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        ImageView backButton = findViewById(R.id.header_layout_back_icon_btn);
        completeButton = findViewById(R.id.header_layout_complete_btn);

        backButton.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one validates and moves on, and step two uploads the avatar and creates the
                // team. Any other fragment, or none, makes the click do nothing.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (currentFragment instanceof CreateTeamFragment1) {
                    ((CreateTeamFragment1) currentFragment).onNextClick();
                } else if (currentFragment instanceof CreateTeamFragment2) {
                    ((CreateTeamFragment2) currentFragment).onLoadMore();
                }
            }
        });

        // The button starts grey but still reacts to clicks; step one's own checks handle empty
        // fields.
        updateCompleteButton("下一步", false);

        // On recreation the fragment manager restores the existing fragments, so adding step one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            CreateTeamFragment1 fragment1 = new CreateTeamFragment1();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment1).commit();
        }
    }

    /**
     * Only the text and color change; the button stays clickable in both states.
     */
    public void updateCompleteButton(String text, boolean enable) {
        completeButton.setText(text);
        if (enable) {
            completeButton.setTextColor(getResources().getColor(R.color.skin_color_8));
        } else {
            completeButton.setTextColor(getResources().getColor(R.color.ColorButtonTextSub));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A confirmation is asked only when step one is found and either of its fields has text.
        // For any other fragment the default handling runs, which pops the back stack entry that
        // added step two.
        boolean loadMore = false;
        if (currentFragment instanceof CreateTeamFragment1) {
            loadMore = ((CreateTeamFragment1) currentFragment).onLoadMore();
        }

        if (loadMore) {
            DialogUtils.showTitledDialog(this, "退出请三思", "退出后本次输入的小组信息将不被保存", Gravity.CENTER, "继续创建", null, "放弃创建", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the default handler through the outer class, so the dialog button
                    // skips this override and its check.
                    CreateTeamActivity.super.onBackPressed();
                }
            }, true, null);
        } else {
            super.onBackPressed();
        }
    }
}
