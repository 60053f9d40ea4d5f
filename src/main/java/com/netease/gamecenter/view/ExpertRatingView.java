/*
 * Draws a rating gauge from 2 to 10 in half-point steps, and lets the user drag a knob around the
 * ring to change the value. The rating is stored as an integer score equal to twice the rating.
 * Drawing and hit-testing both turn that score into an angle at 15 degrees per step, so
 * onSizeChanged must run first to set the center, ring radius and arc rectangle that onDraw and
 * onTouchEvent share. A drag changes the score, redraws the view and plays a short tick through a
 * SoundPool, which is released on detach and rebuilt on attach.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.gamecenter.R;

import unnamed.ScreenUtils;

public class ExpertRatingView extends View
{
    private int score;   // 4 ~ 20 int, equivalent to rating: 2.0 ~ 10.0 float
    private Paint arcPaint, grayPaint, tickPaint, bitmapPaint;
    private TextPaint textPaint;
    private Bitmap dragBitmap;
    private float radius;   // 外圆环半径，用于计算各元素位置
    private PointF center;
    private RectF arcRect;  // 用于画全部圆环和指针填充区域的矩形
    /**
     * Set on ACTION_DOWN when the press lands within 25dp of the knob; while it is true, moves
     * update the score and every event is consumed.
     */
    private boolean touching;
    /**
     * Ring thickness in pixels (12dp), shared by both arc paints; arcRect is inset by half of it
     * so the stroke stays inside the rectangle.
     */
    private int strokeWidth;
    /**
     * Stops for the sweep gradient: colors[0] at the start, blending to colors[1] at 0.65 of the
     * turn, then holding colors[1] to the end because colors[2] repeats it.
     */
    private float[] gradientPositions = new float[]{0.0f, 0.65f, 1.0f};
    private int[] colors;
    private SoundPool soundPool;
    private int tickSoundId;

    /**
     * Stream id of the last tick played; 0 means none, and the stop calls are then skipped.
     */
    private int playingStreamId;

    public ExpertRatingView(Context context)
    {
        super(context);
        init(context);
    }

    public ExpertRatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ExpertRatingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        center = new PointF();
        arcRect = new RectF();
        // Until setScore is called the score stays at 0, which onDraw shows as a fully gray ring
        // with the knob at the bottom and the text 0.0.
        score = 0;
        radius = 0;
        strokeWidth = ScreenUtils.dipToPx(12);

        colors = new int[3];
        colors[0] = getResources().getColor(R.color.ColorExpertRating1);
        colors[1] = getResources().getColor(R.color.ColorExpertRating2);
        colors[2] = colors[1];

        int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight(), paddingTop = getPaddingTop(), paddingBottom = getPaddingBottom();
        // Any padding below 15dp is raised to 15dp, and setPadding runs only if a side changed;
        // onSizeChanged lays the ring inside the padding, so at least 15dp stays between the ring
        // and the view edges.
        int defPadding = ScreenUtils.dipToPx(15);
        boolean hasValueChanged = false;
        if (paddingLeft < defPadding)
        {
            paddingLeft = defPadding;
            hasValueChanged = true;
        }
        if (paddingRight < defPadding)
        {
            paddingRight = defPadding;
            hasValueChanged = true;
        }
        if (paddingTop < defPadding)
        {
            paddingTop = defPadding;
            hasValueChanged = true;
        }
        if (paddingBottom < defPadding)
        {
            paddingBottom = defPadding;
            hasValueChanged = true;
        }
        if (hasValueChanged)
        {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        arcPaint = new Paint();
        grayPaint = new Paint();
        tickPaint = new Paint();
        textPaint = new TextPaint();
        bitmapPaint = new Paint();

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        grayPaint.setAntiAlias(true);
        grayPaint.setColor(getResources().getColor(R.color.ColorExpertRatingGrayBg));
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeWidth(strokeWidth);
        grayPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(3);
        tickPaint.setColor(getResources().getColor(R.color.ColorSubWeakBody));

        textPaint.setAntiAlias(true);

        bitmapPaint.setAntiAlias(true);
        // SRC_ATOP paints ColorImageMask over the knob bitmap only where the bitmap has alpha, so
        // the knob keeps its shape.
        ColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);
        bitmapPaint.setColorFilter(colorFilter);
        dragBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_120_drag);

        // load sound effect
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        // The pool has up to five streams on the system audio stream; load works asynchronously
        // and returns the id that play, stop and unload use.
        tickSoundId = soundPool.load(context, R.raw.change, 1);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the last tick, unloads the sound and releases the pool. The pool is created again
        // in onAttachedToWindow.
        if (playingStreamId != 0)
        {
            soundPool.stop(playingStreamId);
        }
        if (tickSoundId != 0)
        {
            soundPool.unload(tickSoundId);
        }
        soundPool.release();
        // The null pool is what tells onAttachedToWindow to build a new one.
        soundPool = null;
        playingStreamId = 0;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The pool from init still exists on the first attach, so a new one is built only after a
        // detach has released it.
        if (soundPool == null)
        {
            soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
            tickSoundId = soundPool.load(getContext(), R.raw.change, 1);
        }
    }

    public void setScore(float rating)
    {
        // The cast truncates: 7.3 gives 14 (7.0) and 7.75 gives 15 (7.5); the result is then
        // clamped to 4..20, so 0 becomes 4 and 12 becomes 20.
        score = (int) (2.0f * rating);
        if (score < 4)
        {
            score = 4;
        }
        else if (score > 20)
        {
            score = 20;
        }
    }

    public float getScoreValue()
    {
        return score / 2.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size from super.onMeasure is replaced by setMeasuredDimension below; the preferred
        // size is 200x150dp, the same 4:3 box that onSizeChanged assumes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wantedWidth = ScreenUtils.dipToPx(200);
        int wantedHeight = ScreenUtils.dipToPx(150);

        int width = measureDimension(widthMeasureSpec, wantedWidth);
        int height = measureDimension(heightMeasureSpec, wantedHeight);
        setMeasuredDimension(width, height);
    }

    // 根据测量 widthMeasureSpec 和 heightMeasureSpec 和期望尺寸 want 求出测量宽度/高度
    public static int measureDimension(int measureSpec, int want)
    {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // UNSPECIFIED takes the wanted size, AT_MOST caps it at the parent's limit (want 600px
        // with a 400px limit gives 400), and EXACTLY takes the parent's size.
        switch (specMode)
        {
            case MeasureSpec.UNSPECIFIED:
                result = want;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(want, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout happens inside the padding and assumes a 4:3 box. A circle as wide as the box
        // reaches its lowest drawn points, the ticks and the knob 30 degrees below horizontal,
        // about 1.5 radii below the top, which is three quarters of the width.
        int validWidth = w - getPaddingLeft() - getPaddingRight();
        int validHeight = h - getPaddingTop() - getPaddingBottom();

        float minRadius;
        center.x = getPaddingLeft() + validWidth / 2;
        // 宽比较小，以宽度为较短边来布局
        if (validWidth * 1.0f / validHeight < 200.0f / 150.f)
        {
            // Width-limited case: the circle's diameter is the whole inner width and arcRect is
            // that square, inset by half the stroke. For example, an inner area of 200x200 gives a
            // radius of 100, with the center 100 below the top padding.
            minRadius = validWidth * 1.0f / 2;
            center.y = getPaddingTop() + minRadius;
            // use top-left and bottom-right points to construct a rect for drawing a circle arc completely in the View
            arcRect.left = getPaddingLeft() + strokeWidth / 2;
            arcRect.top = getPaddingTop() + strokeWidth / 2;
            arcRect.right = getPaddingLeft() + validWidth - strokeWidth / 2;
            arcRect.bottom = getPaddingTop() + validWidth - strokeWidth / 2;
        }
        // 高比较小，以高度为较短边来布局
        else
        {
            // Height-limited case: the radius is what a 4:3 box of this height would give, height
            // times 2/3. An inner area of 300x150 gives 100, a 200-wide circle centered
            // horizontally; its lower part falls below the box, inside the open bottom gap of the
            // arc.
            minRadius = validHeight * 1.0f * 200.0f / 150.0f / 2.0f;
            center.y = getPaddingTop() + minRadius;
            arcRect.left = center.x - minRadius + strokeWidth / 2;
            arcRect.top = getPaddingTop() + strokeWidth / 2;
            arcRect.right = center.x + minRadius - strokeWidth / 2;
            arcRect.bottom = getPaddingTop() + minRadius * 2.0f - strokeWidth / 2;
        }

        // radius is the ring's centerline, which is where the knob is drawn and where touches are
        // measured.
        radius = minRadius - strokeWidth / 2;

        // SweepGradient runs clockwise from 3 o'clock. Rotating it by 147 degrees starts it just
        // before the arc's low end at 153 degrees (27 - 234 + 360), so colors[0] lies at rating 2
        // and colors[1] is reached 234 degrees later, at 21 degrees, near the high end at 27.
        SweepGradient sg = new SweepGradient(center.x, center.y, colors, gradientPositions);
        Matrix matrix = new Matrix();
        matrix.setRotate(147, center.x, center.y);
        sg.setLocalMatrix(matrix);
        arcPaint.setShader(sg);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // draw gradient full arc
        canvas.drawArc(arcRect, 27.0f, -234.0f, false, arcPaint);
        // draw grey arc
        int startAngle = (score - 20) * 15 + 3;
        // The gray sweep runs counterclockwise from the high end back to the knob, 15 degrees per
        // step below 20, less 3 degrees. Score 15 gives -72, graying from 27 down to -45, where
        // the knob sits. Score 20 gives +3, so nothing is grayed, and low scores are clamped to
        // the full -234 arc.
        if (startAngle < -234)
        {
            startAngle = -234;
        }
        if (startAngle < 0)
        {
            canvas.drawArc(arcRect, 27.0f, startAngle, false, grayPaint);
        }

        // draw scale ticks
        canvas.save();
        // Ticks start 30 degrees below 3 o'clock (score 20) and step 15 degrees counterclockwise,
        // 17 times, to 30 degrees below 9 o'clock (score 4), one tick per half point. Each tick is
        // a 3dp line lying 13dp inside the ring's inner edge, along the rotated x axis.
        canvas.rotate(30, center.x, center.y);
        for (int i = 0; i <= 16; ++i)
        {
            float x1, x2, y;
            x1 = center.x + radius - strokeWidth / 2 - ScreenUtils.dipToPx(13);
            x2 = x1 + ScreenUtils.dipToPx(3);
            y = center.y;
            canvas.drawLine(x1, y, x2, y, tickPaint);
            canvas.rotate(-15, center.x, center.y);
        }
        canvas.restore();

        // draw scale texts
        textPaint.setColor(getResources().getColor(R.color.ColorSubWeakBody));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.SizeS));

        canvas.save();

        // Labels are drawn at the top of the circle after a -120 degree rotation, which reaches
        // the score-4 tick; each later label turns 30 more degrees, so the whole numbers 2 to 10
        // land on every second tick, with the text turned along with them.
        canvas.rotate(-120, center.x, center.y);
        for (int i = 2; i <= 10; ++i)
        {
            String text = String.valueOf(i);
            float x = center.x - textPaint.measureText(text) / 2.0f;
            // The font ascent is negative, so subtracting it moves the baseline down; the tops of
            // the glyphs then sit 17dp inside the ring's inner edge.
            float y = center.y - radius + strokeWidth / 2 + ScreenUtils.dipToPx(17) - textPaint.getFontMetrics().ascent;
            canvas.drawText(text, x, y, textPaint);
            canvas.rotate(30, center.x, center.y);
        }

        canvas.restore();

        // draw drag bitmap
        canvas.save();
        // The knob bitmap is placed centered on the top of the ring and then rotated. Score 4
        // turns it -120 degrees onto the score-4 tick, and each step adds 15, so score 20 turns it
        // +120 onto the score-20 tick.
        int rotateAngle = (score - 4) * 15 - 120;
        float x = center.x - dragBitmap.getWidth() / 2;
        float y = center.y - radius - dragBitmap.getHeight() / 2;
        canvas.rotate(rotateAngle, center.x, center.y);
        canvas.drawBitmap(dragBitmap, x, y, bitmapPaint);
        canvas.restore();

        // draw scale score (central)
        textPaint.setColor(getResources().getColor(R.color.ColorExpertRating2));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.SizeXXXL));

        String scoreText = String.valueOf(score / 2.0f);
        // Half-point scores print with one decimal, such as 7.5 or 4.0; only 10.0 is shortened.
        if (scoreText.equals("10.0"))
        {
            scoreText = "10";
        }

        float x0 = center.x - textPaint.measureText(scoreText) / 2.0f;
        // Subtracting half of descent plus ascent centers the glyphs vertically on center.y; the
        // text is then lifted by 6dp.
        float y0 = -(textPaint.getFontMetrics().descent + textPaint.getFontMetrics().ascent) / 2.0f + center.y - ScreenUtils.dipToPx(6);
        canvas.drawText(scoreText, x0, y0, textPaint);

        // draw text description under the central score
        textPaint.setColor(getResources().getColor(R.color.ColorBody));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.SizeL));

        String levelDesc;
        // The five bands are scores 4-5, 6-9, 10-13, 14-17 and 18-20, which is ratings below 3,
        // below 5, below 7, below 9, and 9 and up.
        if (score < 6)
        {
            levelDesc = "灾难";
        }
        else if (score < 10)
        {
            levelDesc = "痛苦";
        }
        else if (score < 14)
        {
            levelDesc = "尚可";
        }
        else if (score < 18)
        {
            levelDesc = "优秀";
        }
        else
        {
            levelDesc = "卓越";
        }

        float x1 = center.x - textPaint.measureText(levelDesc) / 2.0f;
        // The label's baseline sits 20dp plus one line height (descent minus ascent, in the
        // label's smaller size) below the score's baseline.
        float y1 = y0 + ScreenUtils.dipToPx(20) + textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        canvas.drawText(levelDesc, x1, y1, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // 如果点击的是拖拽按钮，记录点击开始
                int startAngle = (20 - score) * 15 - 30;
                // startAngle uses the math convention, counterclockwise from 3 o'clock with y
                // pointing up: score 20 gives -30 and score 4 gives 210, the same spots as the
                // drawn ticks. yc subtracts the sine because screen y grows downward.
                double xc, yc;
                xc = center.x + radius * Math.cos(startAngle * Math.PI / 180.0);
                yc = center.y - radius * Math.sin(startAngle * Math.PI / 180.0);
                float xDown = event.getX(), yDown = event.getY();
                double dd = Math.sqrt((xDown - xc) * (xDown - xc) + (yDown - yc) * (yDown - yc));
                // A press counts only within 25dp of the knob's center; presses elsewhere leave
                // touching false and go to super.
                if (dd < ScreenUtils.dipToPx(25))
                {
                    touching = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                touching = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // 如果记录了点击开始，且点击点在圆环上，响应拖动（点在圆环上的要求在 ACTION_DOWN 中未做要求，因此不能写在 ACTION_DOWN 中）
                if (touching)
                {
                    float xDown = event.getX(), yDown = event.getY();
                    double d = Math.sqrt((xDown - center.x) * (xDown - center.x) + (yDown - center.y) * (yDown - center.y));
                    // Dragging ends once the finger strays more than two stroke widths (24dp) from
                    // the ring's centerline; after that, a new press on the knob is needed.
                    if (Math.abs(d - radius) > strokeWidth * 2)
                    {
                        touching = false;
                    }
                    else
                    {
                        double angle;
                        // atan2(y,x) 接收直角坐标系的点(x,y)，返回值是该点相对于极点的角度，范围是 [-π，π]，逆时针从 -180° 增长到 180°
                        // 需要求出在看得见的坐标系中，滑动点相对于极点的角度是多少，顺时针还是逆时针画圆正负号一样，但在看得见的坐标系中 y 是反的，需要取反
                        angle = Math.atan2(this.center.y - yDown, xDown - center.x);
                        angle = angle * 180.0 / Math.PI;
                        // atan2 returns values in (-180, 180]; adding 360 to values at or below 0
                        // maps the range to (0, 360].
                        if (!(angle > 0))
                        {
                            angle += 360.0;
                        }

                        // 加 30 是为了把拖动点映射到 0~360 的范围中，然后才能用于与拖动范围比较
                        angle += 30.0;
                        // 超过 360 度时折回 0~360
                        if (angle > 360.0)
                        {
                            angle -= 360.0;
                        }
                        // 如果拖动点明显超出了拖动范围，将映射到的角度归零
                        if (angle > 348)
                        {
                            angle = 0;
                        }
                        // After the shift, 0 is the score-20 end and 240 is the score-4 end.
                        // Angles from 240 to 348 lie in the bottom gap and change nothing, while
                        // angles just past the high end were set to 0 above and give 20.
                        if (angle < 240)
                        {
                            // 换算出对应分数
                            double fScore = (240.0 - angle) / 15.0;
                            // Truncation floors each 15-degree band. A finger at 3 o'clock has
                            // atan2 0, which becomes 360 and then 30, so fScore is 14 and the
                            // score is 18 (rating 9.0); an angle of 0 gives 16 and a score of 20.
                            int score = (int) fScore + 4;
                            if (score < 0)
                            {
                                score = 0;
                            }
                            else if (score > 20)
                            {
                                score = 20;
                            }
                            if (score != this.score)
                            {
                                this.score = score;
                                invalidate();
                                // Any tick still playing is stopped first so ticks do not overlap;
                                // the new stream id is kept for the next stop and for
                                // onDetachedFromWindow.
                                if (playingStreamId != 0)
                                {
                                    soundPool.stop(playingStreamId);
                                }
                                playingStreamId = soundPool.play(tickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                            }
                        }
                    }
                }
            }
            default:
                break;
        }

        // While a knob drag is active, returning true claims every event for this view; otherwise
        // the default View handling decides.
        if (touching)
        {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
