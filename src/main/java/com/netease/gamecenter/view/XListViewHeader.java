/*
 * A pull header that reuses the footer layout and scales a spinner as it is pulled. Its trigger
 * height is the inner layout's height, measured once on the first global layout. setVisiableHeight
 * sets the content height, slides the inner layout down by half of it and grows the spinner
 * between half and full trigger height. setState(2) spins the spinner and setState(0) stops it.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.gamecenter.R;

/**
 * 下拉刷新控件界面
 */
public class XListViewHeader extends LinearLayout implements XListView.PullHeaderView {
  private LinearLayout contentLayout;
  private RelativeLayout innerLayout;
  public ImageView progressBar;
  /**
   * Spinner height from the first layout, used as the full size when scaling.
   */
  public int progressHeight;
  private int contentHeight; // 下拉刷新头部界面的高度
  private RotateAnimation rotateAnim;

  private int state = 0;
  private Context context;

  public XListViewHeader(Context context) {
    super(context);
    initView(context);
    this.context = context;
    rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
  }

  public XListViewHeader(Context context, final AttributeSet attrs) {
    super(context, attrs);
    initView(context);
    rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
  }

  private void initView(Context context) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, 0);
    // Uses the same layout resource as XListViewFooter.
    contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
    innerLayout = (RelativeLayout) contentLayout.findViewById(R.id.xlistview_header_content);
    addView(contentLayout, lp);
    setGravity(Gravity.BOTTOM);

    progressBar = (ImageView) findViewById(R.id.xlistview_header_progressbar);

    // Until the first layout, contentHeight and progressHeight are 0, so the trigger height is 0
    // too; the listener removes itself after one measurement.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        contentHeight = innerLayout.getHeight();
        progressHeight = progressBar.getHeight();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  @Override
  public void setState(int state) {
    // A repeated state is ignored, and values other than 0 and 2 are only stored.
    if (state == this.state) return;

    if (state == 2) {
      progressBar.startAnimation(rotateAnim);
      progressBar.setVisibility(View.VISIBLE);
    } else if (state == 0) {
      progressBar.clearAnimation();
    }

    this.state = state;
  }

  @Override
  public void setVisiableHeight(int height) {
    if (height < 0) {
      height = 0;
    }
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
    params.height = height;
    contentLayout.setLayoutParams(params);

    // Example: at 40 px the inner layout moves down 20 px; past contentHeight it keeps its last
    // offset.
    if (height <= contentHeight) {
      innerLayout.setTranslationY(height / 2.f);
    }

    if (height < contentHeight / 2) {
      progressBar.setVisibility(INVISIBLE);
    } else if (state != 2) {
      // Example with contentHeight 60 and progressHeight 30: height 30 gives ratio 0 and size 0,
      // 45 gives 0.5 and 15, and 60 or more gives 1 and 30. While refreshing (state 2) the size is
      // left unchanged.
      float ratio = 2.f * height / contentHeight - 1.f;
      ratio = ratio > 1.f ? 1.f : ratio;
      RelativeLayout.LayoutParams pb = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
      pb.width = (int) (ratio * progressHeight);
      pb.height = pb.width;
      progressBar.setLayoutParams(pb);
      progressBar.setVisibility(VISIBLE);
    }
  }

  @Override
  public int getVisibleHeight() {
    return contentLayout.getLayoutParams().height;
  }

  @Override
  public void setPullRefreshEnable(boolean enableOrDisable) {
    if (!enableOrDisable) {
      this.setVisibility(INVISIBLE);
    } else {
      this.setVisibility(VISIBLE);
    }
  }

  @Override
  public int getTriggerHeight() {
    return contentHeight;
  }

  @Override
  public boolean isPulledEnough() {
    // The test is strictly greater, so exactly the trigger height is not enough.
    return getVisibleHeight() > getTriggerHeight();
  }

  @Override
  public boolean isRefreshing() {
    return true;  // no finish animation to wait for
  }
}
