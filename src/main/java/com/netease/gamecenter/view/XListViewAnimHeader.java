/*
 * A pull header that plays frame animations. Once its height passes a 14 dp threshold it starts
 * the normal animation. setState(2) waits for that animation's summed frame time, then loops the
 * refresh animation, and after state 3 the next completed refresh cycle plays the finish
 * animation. Timing is polled every 20 ms through animHandler against lastFrameTime. isRefreshing
 * turns true once that finish point is reached, which XListView polls before collapsing the
 * header; the trigger height is 66 dp.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.gamecenter.R;

import unnamed.DensityUtil;
import unnamed.ImageUtils;

/**
 * 下拉刷新控件界面，自定义动画
 */
class XListViewAnimHeader extends LinearLayout implements XListView.PullHeaderView {
  /**
   * Last value given to setState; it is also reset to 0 when the header becomes visible.
   */
  private int state = 0;
  /**
   * Refresh cycles left before a finish may start; it starts at 1 and each completed refresh cycle
   * takes one off.
   */
  private int phase = 1;
  private LinearLayout contentView;
  public ImageView loadingImage;
  private int triggerHeight;
  private int visibleThreshold;
  private Context context;
  private boolean visibleFlag = false;
  private AnimationDrawable normalAnim,refreshAnim,finishAnim;
  private int normalDuration=0,refreshDuration=0,finishDuration=0;
  /**
   * -1 means none, 0 the normal animation, 1 the refresh loop and 2 the finish animation, as set
   * below.
   */
  private int animState = -1;
  /**
   * Start time of the running animation cycle, compared against the summed frame durations.
   */
  private long lastFrameTime = 0;

  public XListViewAnimHeader(Context context) {
    super(context);
    initView(context);
    this.context = context;
  }

  public XListViewAnimHeader(Context context, final AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  @SuppressLint("ResourceType")
  private void initView(Context context) {
    // 初始情况，设置下拉刷新view高度为0
    LayoutInflater inflater = LayoutInflater.from(context);
    contentView = (LinearLayout) inflater.inflate(R.layout.xlistview_header_anim, null);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        0);
    addView(contentView, lp);

    // In the layout editor only the empty container is built.
    if (!isInEditMode()) {
      loadingImage = (ImageView) contentView.findViewById(R.id.xlistview_header_loading);

      ImageUtils.tintWithMask(loadingImage);

      visibleFlag = loadingImage.getVisibility() == VISIBLE;

      triggerHeight = DensityUtil.dp2px(66);
      normalAnim = (AnimationDrawable) getResources().getDrawable(R.anim.anim_loading);
      int cnt = normalAnim.getNumberOfFrames();
      // Sums the frame durations to get the length of one cycle, e.g. 10 frames of 50 ms give 500
      // ms.
      for (int i = 0; i < cnt; i++) {
        normalDuration += normalAnim.getDuration(i);
      }

      refreshAnim = (AnimationDrawable) getResources().getDrawable(R.anim.anim_loading2);
      cnt = refreshAnim.getNumberOfFrames();
      for (int i = 0; i < cnt; i++) {
        refreshDuration += refreshAnim.getDuration(i);
      }

      finishAnim = (AnimationDrawable) getResources().getDrawable(R.anim.anim_loading_finish);
      cnt = finishAnim.getNumberOfFrames();
      for (int i = 0; i < cnt; i++) {
        finishDuration += finishAnim.getDuration(i);
      }

      loadingImage.setImageDrawable(normalAnim);
      // Kept still until the header becomes visible.
      normalAnim.stop();
      visibleThreshold = DensityUtil.dp2px(14);
    }
  }

  /**
   * Acts only while the normal animation plays. Example with normalDuration 600 and lastFrameTime
   * 1000: at 1300 it retries through message 0 in 20 ms, and at 1620 it switches to the refresh
   * loop and starts polling with message 1.
   */
  private void startRefreshAnim() {
    if (animState == 0) {
      if (System.currentTimeMillis() > lastFrameTime + normalDuration) {
        loadingImage.setImageDrawable(refreshAnim);
        refreshAnim.stop();
        refreshAnim.start();
        animState = 1;
        lastFrameTime = System.currentTimeMillis();
        animHandler.sendEmptyMessageDelayed(1, 20);
      } else {
        animHandler.sendEmptyMessageDelayed(0, 20);
      }
    }
  }

  @Override
  public void setState(int state) {
    switch (state) {
      case 0: {
        // A finish animation that is playing is left as it is.
        if (animState != 2) {
          animState = -1;
          loadingImage.setImageDrawable(normalAnim);
          normalAnim.stop();
          lastFrameTime = 0;
          phase = 1;
        }
        break;
      }
      case 2: {
        phase = 1;
        // -1 means the header was hidden, so the normal animation starts now and must run a full
        // cycle before the refresh loop begins.
        if (animState == -1) {
          loadingImage.setImageDrawable(normalAnim);
          normalAnim.stop();
          normalAnim.start();
          animState = 0;
          lastFrameTime = System.currentTimeMillis();
          startRefreshAnim();
        } else if (animState == 0) {
          startRefreshAnim();
        }
        break;
      }
    }
    // State 3 changes nothing here; animHandler sees it at the end of the next refresh cycle.
    this.state = state;
  }

  private Handler animHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0: {
          // Stops retrying once the header is back in state 0.
          if (state != 0) {
            startRefreshAnim();
          }
          break;
        }
        case 1: {
          // The cycle is not over yet, so polling continues unless the header is idle.
          if (System.currentTimeMillis() <= lastFrameTime + refreshDuration) {
            if (state != 0) {
              animHandler.sendEmptyMessageDelayed(1, 20);
            }
            break;
          }
          lastFrameTime = System.currentTimeMillis();
          refreshAnim.stop();
          refreshAnim.start();
          // With phase 1, the first completed cycle reaches 0. State 3 then plays the finish,
          // state 2 refills phase and keeps polling, and any other state ends the polling.
          if (phase > 0) {
            --phase;
          }
          if (phase == 0) {
            switch (state) {
              case 3: {
                loadingImage.setImageDrawable(finishAnim);
                finishAnim.stop();
                finishAnim.start();
                animState = 2;
                break;
              }
              case 2: {
                phase = 1;
                animHandler.sendEmptyMessageDelayed(1, 20);
                break;
              }
            }
          }
          break;
        }
      }
    }
  };

  @Override
  public void setVisiableHeight(int height) {
    if (height < 0) height = 0;
    // Crossing 14 dp in either direction switches the animation on or off.
    updateVisibility(height > visibleThreshold);
    contentView.getLayoutParams().height = height;
    contentView.requestLayout();
  }

  /**
   * Only a change of visibility acts: showing restarts the normal animation and resets state to 0,
   * and hiding clears the image and the timing.
   */
  private void updateVisibility(boolean visiable) {
    if (visibleFlag != visiable) {
      if (visiable) {
        state = 0;
        loadingImage.setImageDrawable(normalAnim);
        normalAnim.stop();
        normalAnim.start();
        animState = 0;
        lastFrameTime = System.currentTimeMillis();
      } else {
        loadingImage.setImageDrawable(null);
        animState = -1;
        lastFrameTime = 0;
      }
      visibleFlag = visiable;
      if (visibleFlag == false) {
        loadingImage.setVisibility(View.INVISIBLE);
      } else {
        loadingImage.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public int getVisibleHeight() {
    return contentView.getLayoutParams().height;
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
    return triggerHeight;
  }

  @Override
  public boolean isPulledEnough() {
    // Reaching exactly the trigger height counts.
    return getVisibleHeight() >= getTriggerHeight();
  }

  @Override
  public boolean isRefreshing() {
    // True once phase is 0 while state is 3, which the handler reaches when it starts the finish
    // animation.
    return phase == 0 && state == 3;
  }
}
