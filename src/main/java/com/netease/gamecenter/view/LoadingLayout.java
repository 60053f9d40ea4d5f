/*
 * Switches a frame layout between loading, content and blank states, with errors shown through the
 * loading view. At construction it adds its own blank view and loading view; every other child is
 * treated as page content. Content children are set INVISIBLE, keeping their layout space,
 * whenever loading, error or blank is shown, and VISIBLE again for content. The blank view's text,
 * icon and bottom padding come from XML attributes on this layout.
 */
package com.netease.gamecenter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.view.LoadingView;

import unnamed.LoadingCallbacks;
import unnamed.VideoStyleables;

public class LoadingLayout extends FrameLayout implements LoadingCallbacks {


    //  fields ---------------------------------------------------------------------------------------------------------

    private LoadingView  loadingView;
    private KzBlankView blankView;


    //  constructors ---------------------------------------------------------------------------------------------------

    public LoadingLayout(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }


    //  public methods -------------------------------------------------------------------------------------------------

    public void showLoading() {
        showLoadingState(false);
    }

    /**
     * The blank view is hidden first so only the loading view shows; needHeader is passed straight
     * to the loading view.
     */
    public void showLoadingState(boolean needHeader) {
        setChildrenVisible(false);
        blankView.setVisibility(INVISIBLE);
        if (loadingView != null) {
            loadingView.startLoading(needHeader);
        }
    }


    /**
     * Delegates to loadingView, which every constructor creates through initViews.
     */
    public void setOnLoadListener(LoadListener listener) {
        loadingView.setOnLoadListener(listener);
    }

    @Override
    public void showContent() {
        setChildrenVisible(true);
        loadingView.stopLoading();
    }


    @Override
    public void showError(String errorMessage) {
        // Hides the blank view and content before the loading view shows the message, mirroring
        // the loading state.
        blankView.setVisibility(INVISIBLE);
        setChildrenVisible(false);
        loadingView.showError(errorMessage);
    }

    public void setErrorText(String errorMessage) {
        loadingView.setErrorText(errorMessage);
    }

    public void setServerError(int error) {
        loadingView.setServerError(error);
    }

    public void setNetworkError() {
        loadingView.setNetworkError();
    }


    /**
     * true hides content, stops loading and shows the blank view; false shows content and hides
     * the blank view again.
     */
    public void showBlankState(boolean needBlankLayout) {
        if (needBlankLayout) {
            setChildrenVisible(false);
            loadingView.stopLoading();
            blankView.setVisibility(VISIBLE);
        } else {
            setChildrenVisible(true);
            blankView.setVisibility(INVISIBLE);
        }
    }


    //  private methods ------------------------------------------------------------------------------------------------

    private void setChildrenVisible(boolean shown) {
        // Touches every child except the two helper views, whose visibility is managed only by the
        // show methods.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == blankView || v == loadingView) {
                continue;
            }
            v.setVisibility(shown ? VISIBLE : INVISIBLE);
        }
    }


    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        loadingView = new LoadingView(context);
        blankView = new KzBlankView(context);

        if (attrs != null) {
            // Missing attributes fall back to null text, a resource id of 0 and a height of 0.
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                  VideoStyleables.Styleable.KzBlankView, defStyle, 0);
            String text = array.getString(R.styleable.KzBlankView_blankText);
            int drawableId = array.getResourceId(R.styleable.KzBlankView_blankIcon, 0);
            int funButtonHeight = array.getDimensionPixelSize(R.styleable.KzBlankView_funButtonHeight, 0);
            array.recycle();

            blankView.setImageDrawableId(drawableId);
            blankView.setText(text);
            // Bottom padding on a centered, wrap-content view moves its content up by half the
            // padding, e.g. 96px of padding lifts it by 48px.
            blankView.setPadding(0, 0, 0, funButtonHeight);
        }

        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams emptyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        emptyParams.gravity = Gravity.CENTER;

        // Both helpers start hidden; content children keep their XML visibility until a show
        // method runs.
        loadingView.setVisibility(INVISIBLE);
        blankView.setVisibility(INVISIBLE);
        // The loading view is added last, so it draws above the blank view and the content.
        addView(blankView, emptyParams);
        addView(loadingView, loadingParams);

    }

}
