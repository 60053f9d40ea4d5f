/*
 * Shows a search screen for games, users or teams, chosen by the "type" extra that start passes.
 * onCreate sets the hint and heading for that type, adds the matching InnerSearchBaseFragment, and
 * links the search banner, the tip view and the fragment. Typing feeds suggestions to the tip
 * view. Submitting text or picking a tip runs search, which hides the tips and the result layout
 * and hands the query to the fragment. Clearing the text shows the result layout again and reloads
 * the fragment's default list.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.InnerSearchBaseFragment;
import com.netease.gamecenter.fragment.InnerSearchGameFragment;
import com.netease.gamecenter.fragment.InnerSearchTeamFragment;
import com.netease.gamecenter.fragment.InnerSearchUserFragment;
import com.netease.gamecenter.view.SearchBannerView;
import com.netease.gamecenter.view.SearchTipView;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.KeyboardUtils;
import unnamed.PageTraceZones;

public class InnerSearchActivity extends BaseActivity {

    private SearchBannerView searchBanner;
    private View backButton;

    private SearchTipView searchTip;
    private View resultLayout;

    private InnerSearchBaseFragment fragment;
    // 1: games, 2: users, 3: teams
    private int searchType;
    private boolean hasSearched;

    /**
     * Type 3 and any unknown type report the placeholder screen name.
     */
    @Override
    public String getScreenName() {
        return searchType == 1 ? "edit_search_game"
                : searchType == 2 ? "edit_search_user"
                : PageTraceZones.placeholder;
    }


    /**
     * The result goes back to the caller under requestCode. The screen enters with anim_down_in
     * and leaves with anim_down_out in onBackPressed.
     */
    public static void start(Activity activity, int searchType, int requestCode) {
        Intent intent = new Intent(activity, InnerSearchActivity.class);
        intent.putExtra("type", searchType);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_down_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Read before super.onCreate, so getScreenName already gives the type-specific name while
        // the base class runs. It defaults to 1, games.
        searchType = intent.getIntExtra("type", 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_search);
        hasSearched = false;

        searchBanner = (SearchBannerView) findViewById(R.id.search_view);
        searchTip = (SearchTipView) findViewById(R.id.tip_wrapper);
        resultLayout = findViewById(R.id.layout2);
        backButton = findViewById(R.id.back);
        TextView hotSearchText = (TextView) findViewById(R.id.textView);

        if (searchType == 1) {
            searchBanner.setSearchHint("搜索你想提到的游戏");
            hotSearchText.setText("近期最热");
        } else if (searchType == 2) {
            searchBanner.setSearchHint("搜索需要@的用户");
            hotSearchText.setText("*可能会@的用户");
        } else if (searchType == 3) {
            searchBanner.setSearchHint("搜索小组");
            hotSearchText.setText("搜索小组");
        } else {
            onBackPressed();
        }

        searchBanner.setSearchListener(new SearchBannerView.SearchListener() {
            @Override
            public void onTextChanged(String text) {
                // Tips are requested on every text change, with the search type passed through.
                if (searchType == 1) {
                    searchTip.search(text, 1);
                } else if (searchType == 2) {
                    searchTip.search(text, 2);
                } else if (searchType == 3) {
                    searchTip.search(text, 3);
                }

                // An emptied box brings back the result layout and reloads the type's default
                // content: hot games for 1, users for 2 and an empty list for 3.
                if (TextUtils.isEmpty(text)) {
                    resultLayout.setVisibility(View.VISIBLE);
                    if (searchType == 1) {
                        fragment.loadHotGames(false);
                    } else if (searchType == 2) {
                        fragment.loadUsers(false);
                    } else if (searchType == 3) {
                        fragment.loadEmpty(false);
                    }
                }
            }

            @Override
            public void onSearchSubmitted(String text) {
                search(text);
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // The keyboard is hidden through the banner view after onBackPressed has run.
                KeyboardUtils.hideKeyboard(searchBanner);
            }
        });

        searchTip.setOnTipSelectedListener(new SearchTipView.TipSelectedListener() {
            @Override
            public void onTipSelected(String text) {
                searchBanner.setSearchText(text);
                search(text);
            }
        });

        // Chooses the fragment for the type; search and the empty-text reloads in onTextChanged
        // call into it.
        if (searchType == 1) {
            fragment = new InnerSearchGameFragment();
        } else if (searchType == 2) {
            fragment = new InnerSearchUserFragment();
        } else if (searchType == 3) {
            fragment = new InnerSearchTeamFragment();
        } else {
            onBackPressed();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    public void hideResultLayout() {
        resultLayout.setVisibility(View.GONE);
    }

    private void search(String query) {
        // Empty queries are ignored. Otherwise any tip request still in flight is cancelled, and
        // the tips and the result layout are hidden before the fragment searches.
        if (!TextUtils.isEmpty(query)) {
            searchTip.cancelRequest();
            searchTip.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            if (!hasSearched) {
                hasSearched = true;
            }
            if (fragment != null) {
                fragment.search(query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit uses the slide-down animation instead of the default one.
        overridePendingTransition(0, R.anim.anim_down_out);
    }


}
