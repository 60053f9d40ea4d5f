/*
 * A FrameLayout that shows its children only inside a rounded rectangle or a circle, and passes on
 * only the touches that land inside that shape. The radii come from XML attributes or the setters.
 * onSizeChanged turns the radii into clipPath, into clipRegion and, for circles on API 27 and up,
 * into a mask bitmap. dispatchDraw applies the shape in one of three ways depending on mode and
 * API level, and dispatchTouchEvent tests clipRegion. Setter changes therefore take effect only
 * after the next size change.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class RCRelativeLayout extends FrameLayout {
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect reads
     * them: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii;
    private Path clipPath;
    private Region clipRegion;
    private Paint paint;
    /**
     * Distance in pixels, outside the view, of the two moveTo points added to the circle path
     * below API 27.
     */
    private int offset = 10;
    private boolean round;
    private Bitmap roundBitmap = null;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cornerRadii = new float[8];

        TypedArray a = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.RCRelativeLayout);
        round = a.getBoolean(R.styleable.RCRelativeLayout_round_as_circle, false);
        int radius = a.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner, 0);
        int topLeftRadius = a.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_top_left, radius);
        int topRightRadius = a.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_top_right, radius);
        // The array below follows path order, not attribute order.
        int bottomRightRadius = a.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_bottom_right, radius);
        int bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_bottom_left, radius);

        cornerRadii[0] = topLeftRadius;
        cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = topRightRadius;
        cornerRadii[3] = topRightRadius;
        cornerRadii[4] = bottomRightRadius;
        cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = bottomLeftRadius;
        cornerRadii[7] = bottomLeftRadius;
        a.recycle();

        clipPath = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A hardware layer gives the DST_IN drawing in dispatchDraw its own offscreen buffer, so
        // the mask changes only this view's pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = getPaddingTop();
        rectF.right = w - getPaddingRight();
        rectF.bottom = h - getPaddingBottom();

        clipPath.reset();
        // In circle mode the radius is half the shorter padded side; e.g. a 200 x 100 content area
        // gives radius 50, centred on the whole view rather than on the padded area.
        if (round) {
            float size;
            if (rectF.width() >= rectF.height()) {
                size = rectF.height();
            } else {
                size = rectF.width();
            }
            float radius = size / 2.0f;
            PointF centerPoint = new PointF(w / 2.0f, h / 2.0f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // A full-size mask that is transparent except for the circle. Under DST_IN only
                // its alpha counts, so the red fill keeps child pixels inside the circle and
                // clears everything outside it.
                roundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(roundBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);
                clipPath.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);
            } else {
                clipPath.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);
                clipPath.moveTo(-offset, -offset);
                clipPath.moveTo(w + offset, h + offset);
            }
        } else {
            // Without a bitmap, dispatchDraw uses the path-based branches.
            roundBitmap = null;
            clipPath.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
        }

        // The touch region is the path limited to the padded rectangle, so touches in the padding
        // are rejected too.
        Region scope = new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        clipRegion.setPath(clipPath, scope);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (roundBitmap != null) {
            super.dispatchDraw(canvas);
            canvas.drawBitmap(roundBitmap, 0, 0, paint);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
                super.dispatchDraw(canvas);
            } else {
                super.dispatchDraw(canvas);
                canvas.drawPath(clipPath, paint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events outside the shape return false, so the children never receive them and the touch
        // is not consumed.
        if (clipRegion.contains((int)event.getX(), (int)event.getY())) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * set the relativeLayout is to round
     */
    public void setRound(boolean round) {
        // Used only when onSizeChanged next rebuilds the path and region.
        this.round = round;
    }

    /**
     * set all corner radii to the same value
     *
     * @param radii radius used for every corner
     */
    public void setCornersRadii(float radii) {
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = radii;
        }
    }

    // radii in order topLeft, topRight, bottomRight, bottomLeft
    public void setCornersRadii(float radius1, float radius2, float radius3, float radius4) {
        // Each argument fills both the x and the y slot of one corner.
        cornerRadii[0] = radius1;
        cornerRadii[1] = radius1;
        cornerRadii[2] = radius2;
        cornerRadii[3] = radius2;
        cornerRadii[4] = radius3;
        cornerRadii[5] = radius3;
        cornerRadii[6] = radius4;
        cornerRadii[7] = radius4;
    }
}
