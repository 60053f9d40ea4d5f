/*
 * A View that draws progress as a pie or ring clipped to a rounded rectangle (type 1) or an oval
 * (type 0), either set directly with setProgress or moved there in steps by a background task.
 * setAsyncProgress records a target, adds to a shared step count and starts a ProgressAnimTask if
 * none is running. The task takes and clears the step count under the view's lock, publishes
 * intermediate values that reach setProgress on the UI thread, and ends once its shown value
 * reaches maxProgress. Every setProgress clamps the value and calls invalidate, and onDraw turns
 * it into arc angles.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gamecenter.R;

import unnamed.Logger2;
import unnamed.VideoStyleables;

public class CircleProgressBar extends View {

    private int circleColor;
    private int progressColor;
    private int maxProgress;//最大进度
    private int strokeWidth;
    private int radius;//半径
    private int cornerRadius;
    private int progress = 0;
    private int type = 1;
    private Drawable drawable = null;
    private Paint paint;
    private Path path;
    private ProgressAnimTask progressTask = null;
    private int shownProgress = 0;
    private int targetProgress = 0;
    private int stepCount = 0;
    private int stepDelay = 0;
    private boolean startOriginal = false;

    public CircleProgressBar(Context context) {
        this(context, null, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // clipPath with a non-rectangular path is not supported under hardware acceleration on
        // older Android versions, so this view renders in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        path = new Path();

        TypedArray array = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.CircleProgressBar);

        // Defaults when attributes are missing: max 100, stroke 0, radius 200 px, gray ring, blue
        // progress, square corners, type 1.
        maxProgress = array.getInt(R.styleable.CircleProgressBar_maxProgress, 100);
        strokeWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_circleStrokeWidth, 0);
        radius = array.getDimensionPixelSize(R.styleable.CircleProgressBar_circleRadius, 200);
        circleColor = array.getColor(R.styleable.CircleProgressBar_circleColor, Color.GRAY);
        progressColor = array.getColor(R.styleable.CircleProgressBar_progressColor, Color.BLUE);
        cornerRadius = array.getDimensionPixelSize(R.styleable.CircleProgressBar_circleCornerRadius, 0);

        drawable = array.getDrawable(R.styleable.CircleProgressBar_circleDrawable);

        type = array.getInt(R.styleable.CircleProgressBar_progressType, 1);
        // The TypedArray has to be recycled once all values are read, because the framework reuses
        // these arrays.
        array.recycle();

    }

    @SuppressLint("NewApi")
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only delegates to the superclass; none of the paint, path or attribute setup in the
        // constructor above runs on this path.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * No invalidate here, so the new sizes are used only on the next draw.
     */
    public void setRadius(int strokeWidth, int radius) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
    }

    private synchronized void resetStepCount() {
        stepCount = 0;
    }

    /**
     * Clamps into 0..maxProgress, for example 150 with max 100 becomes 100 and -5 becomes 0, then
     * requests a redraw.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        invalidate();//通知重新绘制
    }

    /**
     * Step counts add up across calls until the running task takes them, while the target and
     * delay are simply overwritten; a new task starts only when none is running, and the first
     * task's delay argument is not read because the loop uses the field.
     */
    public synchronized void setAsyncProgress(int targetProgress, int stepCount, int stepDelay) {
        this.targetProgress = targetProgress;
        this.stepCount += stepCount;
        this.stepDelay = stepDelay;
        if (progressTask == null) {
            progressTask = new ProgressAnimTask();
            progressTask.execute(stepDelay);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartOriginal(boolean startOriginal) {
        this.startOriginal = startOriginal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save count is kept so restoreToCount at the end drops the clip set below.
        int newId = canvas.save();
        path.reset();
        RectF rectf = new RectF(0, 0, getWidth(), getHeight());
        if (type == 1) {//矩形
            path.addRoundRect(rectf, cornerRadius, cornerRadius, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (type == 0) {//圆形
            paint.setStyle(Paint.Style.STROKE);
            path.addOval(rectf, Path.Direction.CW);
        }

        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.clipPath(path);

        int center = getWidth() / 2;//获取圆心
        int centerY = getHeight() / 2;

        paint.setColor(circleColor); //设置圆环的颜色
        paint.setAntiAlias(true);//消除锯齿
        // With the defaults (radius 200, stroke 0) the paint width is 200 and r is 100, so the 200
        // px wide stroke centered on a circle of radius 100 covers everything from the center out
        // to 200 px.
        int outerDiameter = radius - strokeWidth;
        int r = (radius + strokeWidth) / 2;
        paint.setStrokeWidth(outerDiameter);

        RectF oval = new RectF(center - r, centerY - r, center + r, centerY + r);

        if (type == 1) {
            // Angles use integer math with the multiply first, for example progress 25 of 100
            // gives 90 degrees: the rest is drawn from 0 for 270 degrees and the progress part
            // from -90, the top, for 90 degrees.
            canvas.drawArc(oval, -90 + progress * 360 / maxProgress, 360 - progress * 360 / maxProgress, true, paint);
            paint.setColor(progressColor);
            canvas.drawArc(oval, -90, progress * 360 / maxProgress, true, paint);
        } else if (type == 0) {
            // startOriginal moves the progress start from the top (-90) to the right side (0
            // degrees).
            if (startOriginal) {
                canvas.drawArc(oval, 0 + progress * 360 / maxProgress, 360 - progress * 360 / maxProgress, false, paint);
                paint.setColor(progressColor);
                canvas.drawArc(oval, 0, progress * 360 / maxProgress, false, paint);
            } else {
                canvas.drawArc(oval, -90 + progress * 360 / maxProgress, 360 - progress * 360 / maxProgress, false, paint);
                paint.setColor(progressColor);
                canvas.drawArc(oval, -90, progress * 360 / maxProgress, false, paint);
            }

        }

        // The drawable is drawn only at exactly maxProgress, centered at its intrinsic size.
        if (drawable != null && progress == maxProgress) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Logger2.debug("CircleProgressBar", "draw drawable");

            drawable.setBounds(center - width / 2, centerY - height / 2, center + width / 2, centerY + height / 2);//居中显示
            drawable.draw(canvas);
        }
        canvas.restoreToCount(newId);
    }

    class ProgressAnimTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // The loop stops once shownProgress reaches or passes maxProgress.
            // Example: shown 20, target 50 and 3 steps publish 30, 40 and 50. With 0 steps,
            // shownProgress jumps to the target without publishing anything.
            while (shownProgress < maxProgress) {
                // targetProgress and stepDelay are read here without the lock, so a later
                // setAsyncProgress call can change them between rounds.
                int dist = targetProgress - shownProgress;
                int j;
                synchronized (CircleProgressBar.this) {
                    // Taking the count and clearing it in one locked block means steps added
                    // during this round are kept for the next one and not lost.
                    j = stepCount;
                    resetStepCount();
                }
                if (dist != 0) {
                    for (int i = 1; i <= j; i++) {
                        publishProgress(shownProgress + dist * i / j);
                        try {
                            Thread.sleep(stepDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // shownProgress is not reset anywhere, so once it reaches maxProgress a later
                    // task ends at once without publishing.
                    shownProgress += dist;
                } else {
                    try {
                        Thread.sleep(stepDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the value goes through setProgress, which clamps it and
            // invalidates the view.
            CircleProgressBar.this.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Clearing the reference lets the next setAsyncProgress call start a new task.
            cancel(true);
            progressTask = null;
        }
    }
}
