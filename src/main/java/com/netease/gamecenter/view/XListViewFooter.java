/*
 * A load-more footer whose content height switches between 0 and 36 dp, showing either a rotating
 * progress image or a hint text. XListView drives it through setState: 2 shows the spinner, 3
 * shows the hint and 0 collapses it, and a repeated state is ignored.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.gamecenter.R;

import unnamed.DensityUtil;

public class XListViewFooter extends LinearLayout {
	private Context context;

	private RelativeLayout contentLayout;
	private RelativeLayout innerLayout;
  public ImageView progressBar;
  private RotateAnimation rotateAnim;
	public KzTextView hintView;

	/**
	 * Holds 0, 2 or 3 after setState, and setVisiableHeight reads it to choose between the hint
	 * and the spinner.
	 */
	private int state = 0;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
		this.context = context;
    rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
    rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
	}

  /**
   * true shows the hint and hides the stopped spinner; false shows the spinner, leaving its
   * animation as it is, and hides the hint.
   */
  private void showProgress(boolean hasMessage) {
    if (hasMessage) {
      progressBar.clearAnimation();
      progressBar.setVisibility(View.INVISIBLE);
      hintView.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.VISIBLE);
      hintView.setVisibility(View.INVISIBLE);
    }
  }

  private void initView(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    		LayoutParams.MATCH_PARENT, 0);
		contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
    innerLayout = (RelativeLayout) contentLayout.findViewById(R.id.xlistview_header_content);
		addView(contentLayout, lp);
		setGravity(Gravity.BOTTOM);

		progressBar = (ImageView) findViewById(R.id.xlistview_header_progressbar);
		hintView = (KzTextView) findViewById(R.id.xlistview_header_hint);

    if (!isInEditMode()) {
      showProgress(false);
    }
	}
	
	
	public void setState(int state) {
    if (state == this.state) return;

		if (state == 2) {
      // If the footer has no height yet inside a ListView, jumps to the last row so the footer
      // comes into view while loading.
      if (getHeight() <= 0 && getParent() instanceof ListView) {
        ListView lv = (ListView) getParent();
        lv.setSelection(lv.getAdapter().getCount() - 1);
      }
      setVisiableHeight(DensityUtil.dp2px(36));
      progressBar.startAnimation(rotateAnim);
      showProgress(false);
		} else if (state == 0) {
      // The 36 dp set here for states 2 and 3 is replaced by 0 below in the same call.
      if (this.state == 2) {
        setVisiableHeight(DensityUtil.dp2px(36));
        showProgress(false);
        progressBar.setVisibility(View.INVISIBLE);
      } else if (this.state == 3) {
        setVisiableHeight(DensityUtil.dp2px(36));
      }
      setVisiableHeight(0);
      showProgress(false);
      progressBar.clearAnimation();
    } else if (state == 3){
      setVisiableHeight(DensityUtil.dp2px(36));
      progressBar.clearAnimation();
      showProgress(true);
    }

    this.state = state;
	}
	
  /**
   * setState updates this.state only at its end, so calls from setState see the previous state;
   * the explicit showProgress after each such call decides what is shown.
   */
  public void setVisiableHeight(int height) {
    int visibleHeight = height;
    if (visibleHeight < 0) {
      visibleHeight = 0;
    }
    ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
    params.height = visibleHeight;
    contentLayout.requestLayout();
    if (state != 3) {
      showProgress(false);
    } else {
      showProgress(true);
    }
  }
}
