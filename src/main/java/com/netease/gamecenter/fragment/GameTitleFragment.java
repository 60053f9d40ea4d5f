/*
 * Shows a game's header page: a swipeable pager of screenshots with a page indicator, the game
 * name, up to three clickable tag labels, the icon and a drag icon. The host passes data in
 * through setGame, and onCreateView builds the views and sets viewReady. refreshContent acts only
 * once both have happened, so the content is drawn whichever of the two calls comes first. Each
 * refresh replaces the pager adapter with one built from the game's screenshot URLs. It sizes the
 * pager from the screen height, or from the screen width for games that are not vertical. Taps
 * open a tag list, the full image viewer or the host's drag handler.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.GameTagActivity;
import com.netease.gamecenter.activity.ImagePagerActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.DimenUtil;
import unnamed.ImageLoader;
import unnamed.ScreenUtil;

public class GameTitleFragment extends GameInfoBaseFragment {
    /**
     * Pager adapter that shows one screenshot per page; the page index is stored as the image
     * view's tag so the shared click listener knows which screenshot was tapped.
     */
    class TitlePagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<String> imageUrls;
        private Game game;

        public TitlePagerAdapter(Context context, List<String> imageUrls, Game game) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.imageUrls = imageUrls;
            this.game = game;
        }

        @Override
        public int getCount() {
            // A null list, as in the placeholder adapter from onCreateView, gives zero pages, so
            // instantiateItem is never reached with a null game.
            return (imageUrls != null) ? imageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand below; the returned
            // view is also the page key, compared by identity in isViewFromObject.
            View imageLayout = inflater.inflate(R.layout.game_title_image_pager, null, false);
            SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.title_page_image);

            // Vertical games are sized from the screen height using integer division: on a
            // 1080x1920 screen the height is 1920*960/1920 = 960 and the width is 960*642/960 =
            // 642.
            if (game.isVertical) {
                Point p = ScreenUtil.getScreenSize(getActivity());
                int height = p.y * 960 / 1920;
                int width = height * 642 / 960;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                imageView.setLayoutParams(params);
            }

            // The size argument passed to buildSizedUrl is 4 for vertical games and 3 otherwise.
            ImageLoader.display(imageView, ImageLoader.buildSizedUrl(imageUrls.get(position), game.isVertical ? 4 : 3));

            imageView.setTag(position);
            imageView.setOnClickListener(imageClickListener);

            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the page layout's root view to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }
    }

    private Activity hostActivity;

    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private KzTextView titleView;
    private LinearLayout categoryGroup;
    /**
     * Upper bound on the tag labels that refreshContent adds; any further tags are not shown.
     */
    private final int maxTagCount = 3;
    private SimpleDraweeView logoView;
    private ImageView dragIcon;
    private TitlePagerAdapter adapter;

    /**
     * Set at the end of onCreateView; refreshContent does nothing until it is true, because the
     * views it touches do not exist before then.
     */
    public boolean viewReady = false;
    public Game game;

    @Override
    public void onAttach(Activity activity) {
        // Kept so the drag icon listener can reach the host activity.
        hostActivity = activity;

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_title_page, container, false);

        titleView = (KzTextView) view.findViewById(R.id.title_page_title);
        categoryGroup = (LinearLayout) view.findViewById(R.id.title_page_category_group);
        logoView = (SimpleDraweeView) view.findViewById(R.id.title_page_logo);
        dragIcon = (ImageView) view.findViewById(R.id.title_page_drag_icon);

        viewPager = (ViewPager) view.findViewById(R.id.title_page_image_banner);
        // Placeholder adapter with no data, so the pager and indicator are wired up before any
        // game arrives.
        adapter = new TitlePagerAdapter(AppContext.getInstance(), null, null);
        viewPager.setAdapter(adapter);
        viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.title_page_image_indicator);
        viewPagerIndicator.setViewPager(viewPager);

        viewReady = true;
        // Draws the content at once if setGame ran before the view was created.
        refreshContent();

        return view;
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * Null games are ignored, so any game already shown stays on screen.
     */
    public void setGame(Game game) {
        if (game != null) {
            this.game = game;
            refreshContent();
        }
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag name was stored on the label view when refreshContent created it.
            String name = (String) v.getTag();
            Intent intent = new Intent(GameTitleFragment.this.getActivity(), GameTagActivity.class);
            intent.putExtra("tag", name);
            GameTitleFragment.this.startActivity(intent);
        }
    };

    private void refreshContent() {
        if (game != null && viewReady) {
            // A fresh adapter is built on each refresh, and the indicator is bound again so its
            // page count follows the new adapter.
            adapter = new TitlePagerAdapter(AppContext.getInstance(), screenUrls(), game);
            viewPager.setAdapter(adapter);
            viewPagerIndicator.setViewPager(viewPager);

            titleView.setText(game.getName());

            ArrayList<String> tags = game.GetTags();
            // Cleared first so that repeated refreshes do not stack duplicate labels.
            categoryGroup.removeAllViews();
            if (tags != null) {
                int count = Math.min(tags.size(), maxTagCount);
                for (int i = 0; i < count; ++i) {
                    String name = tags.get(i);
                    KzTextView tagView = new KzTextView(AppContext.getInstance());
                    tagView.setText(name);
                    tagView.setTextAppearance(AppContext.getInstance(), R.style.StrongBodyXL);
                    // Only labels after the first get a 20dp left margin, which spaces them out
                    // without indenting the row.
                    if (i > 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = DimenUtil.dp2px(20);
                        tagView.setLayoutParams(params);
                    }
                    tagView.setTag(name);
                    tagView.setOnClickListener(tagClickListener);
                    categoryGroup.addView(tagView);
                }
            }
            if (game.GetIconURI() != null) {
                ImageLoader.display(logoView, game.GetIconURI());
            }

            dragIcon.setVisibility(View.VISIBLE);
            dragIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drag action works only inside GameDetailActivity; in any other host the
                    // tap does nothing.
                    if (hostActivity instanceof GameDetailActivity) {
                        GameDetailActivity gameDetailActivity = (GameDetailActivity) hostActivity;
                        if (gameDetailActivity != null) {
                            gameDetailActivity.onDragIconClick();
                        }
                    }
                }
            });

            Point p = ScreenUtil.getScreenSize(getActivity());
            if (game.isVertical) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                // Vertical games get a pager height of half the screen height, for example 960 px
                // on a screen 1920 px tall.
                params.height = p.y * 960 / 1920;
                viewPager.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                // Wide games get a height of 19/30 of the screen width: on 1080x1920 that is 684
                // px. The gap up to the vertical height, 960 - 684 = 276 px, becomes the top
                // margin, so margin plus height equals the vertical pager height. A gap of zero or
                // less leaves the margin unchanged.
                params.height = p.x * 19 / 30;

                int perf = p.y * 960 / 1920 - p.x * 19 / 30;
                if (perf > 0) {
                    params.topMargin = perf;
                }

                viewPager.setLayoutParams(params);
            }
        }
    }

    /**
     * Collects screenshot URLs in list order; a game with no screenshots gives an empty list,
     * never null.
     */
    private ArrayList<String> screenUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (game.mScreens != null) {
            for (ImageFile screen : game.mScreens) {
                urls.add(screen.url);
            }
        }
        return urls;
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A pending app-wide flag swallows this click once
            if (AppContext.getInstance().pendingFlagD) {
                AppContext.getInstance().pendingFlagD = false;
                return;
            }

            // The view tag holds the page index, which indexes the same URL list that screenUrls
            // rebuilds here.
            if (game != null && game.mScreens != null && game.mScreens.size() > 0) {
                int index = (Integer) v.getTag();
                ImagePagerActivity.start(getActivity(), index, screenUrls(), game.isVertical, false);
            }
        }
    };
}
