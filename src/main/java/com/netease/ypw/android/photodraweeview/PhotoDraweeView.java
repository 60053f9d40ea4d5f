/*
 * Draws the drawee through its own Matrix, so zoom and pan only change how onDraw transforms the
 * canvas. Every touch event goes to both a ScaleGestureDetector and a GestureDetector; their
 * callbacks post a scale or translation onto the matrix, update the current scale and invalidate.
 * The current scale stays between baseScale and three times it, and panning only happens above
 * baseScale. setBaseScale and setImageSize put the matrix back to the base scale with the
 * top-centre point fixed.
 */
package com.netease.ypw.android.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ViewTapListener;

/**
 * Drawee that zooms: pinch or double tap scale the image (double tap toggles between the base
 * scale and twice it), a drag moves a zoomed image, a single tap reports to the tap listener.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    /**
     * Accumulates every zoom and pan; onDraw concatenates it onto the canvas before the drawee
     * draws.
     */
    private final Matrix matrix = new Matrix();
    private float baseScale = 1f;
    private float scale = 1f;
    private ViewTapListener tapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps to the range baseScale to 3 × baseScale: with base 1, scale 2 and factor
                // 2, min(3, 4) gives 3.
                float target = Math.max(baseScale, Math.min(baseScale * 3, scale * detector.getScaleFactor()));
                // Posts only the ratio to the current scale, since the matrix already holds that
                // scale; 3 / 2 = 1.5 about the pinch focus.
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                scale = target;
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = scale > baseScale ? baseScale : baseScale * 2;
                matrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                scale = target;
                // Back at the base, the matrix is rebuilt rather than trusted, which drops any pan
                // offset left from the zoomed state.
                if (scale == baseScale) {
                    resetMatrix();
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > baseScale) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    invalidate();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        tapListener = listener;
    }

    /** A new image of the given size is shown: zoom starts again from the base scale. */
    public void setImageSize(int imageWidth, int imageHeight) {
        scale = baseScale;
        resetMatrix();
        invalidate();
    }

    /** The scale an image starts at, e.g. to make a tall image fill the width. */
    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
        scale = baseScale;
        resetMatrix();
        invalidate();
    }

    private void resetMatrix() {
        // setScale replaces the whole matrix, pivoting on the top centre so that point stays where
        // it was.
        matrix.setScale(baseScale, baseScale, getWidth() / 2f, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returns true for every event so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring to the count keeps the matrix from affecting anything drawn after
        // the drawee.
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
