/*
 * Draws one loading frame made of a stroked circle, a rotated half-circle arc, a ring of radial
 * lines and, optionally, a set of filled particles, all with one shared paint. drawFrame reads
 * geometry fields such as circleCenterY, arcCenterY, lineCount, lineStart, lineEnd and
 * rotationOffset, and draws each part inside its own saved canvas state. The particles are built
 * from the current bounds on the first frame in which they are visible, and each one picks a
 * random easing curve from a fixed pool.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;
import java.util.Random;

/**
 * 微粒运动轨迹
 */
public class ParticleAnimation extends LoadingAnimation {
    private static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    /**
     * Pool of easing curves; each Particle picks one at random when it is constructed.
     */
    private static final Interpolator[] interpolators = new Interpolator[]{
            linearInterpolator, decelerateInterpolator, accelerateInterpolator,
            fastOutLinearInInterpolator, fastOutSlowInInterpolator};
    private static final int defaultColor = Color.parseColor("#ff21fd8e");
    private boolean clockwise;
    private int color;
    private float arcThreshold;
    private int lineCount;
    private float rotationOffset;
    private float circleCenterY;
    private float circleRadius;
    private float lineStart;
    private float lineEnd;
    private float arcCenterY;
    private float arcRotation;
    private float particleRadius;
    private float boundsHeight;
    /**
     * Filled once, on the first visible frame that finds the list empty, and kept after that, so
     * later bounds changes do not move the particles.
     */
    private List<Particle> particles;
    private Random random;
    private boolean particlesVisible;
    private Paint paint = new Paint();
    /**
     * Reused on every frame so that drawFrame does not allocate a new RectF each time.
     */
    private RectF bounds2 = new RectF();

    @Override
    protected void drawFrame(Canvas canvas, Rect bounds) {
        int i;
        // The outer save means every canvas change made inside this frame is undone by the final
        // restoreToCount.
        int count = canvas.save();
        RectF bounds2 = this.bounds2;
        bounds2.set(bounds);
        // Alpha and style are reset on every frame because the particle loop leaves the paint in
        // FILL style with the last particle's alpha.
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The circle and the arc are drawn only while the y of their center is less than
        // arcThreshold, so each disappears once it reaches that line.
        if (circleCenterY < arcThreshold) {
            canvas.drawCircle(bounds2.centerX(), circleCenterY, this.circleRadius, paint);
        }
        if (arcCenterY < arcThreshold) {
            int count2 = canvas.save();
            // The arc rotates about its own center, so it turns in place; the nested save keeps
            // this rotation from affecting the lines drawn next.
            canvas.rotate(arcRotation, bounds2.centerX(), arcCenterY);
            canvas.drawPath(createArcPath(bounds2.centerX(), arcCenterY), paint);
            canvas.restoreToCount(count2);
        }

        // Each of the lineCount spokes is a segment from lineStart to lineEnd on the vertical line
        // through the circle's center, rotated about that center.
        for (i = 0; i < lineCount; i++) {
            int count2 = canvas.save();
            float angle = 45.0f - rotationOffset;
            // Spoke i sits at 45 - rotationOffset plus i twelfths of a full turn, using 12 - i
            // when not clockwise. With integer division, i = 1 adds 30 degrees when clockwise and
            // 330 when not, and i = 0 adds 0 or 360, which is the same position.
            canvas.rotate(angle + ((float) ((360 * (clockwise ? i : 12 - i)) / 12)), bounds2.centerX(), circleCenterY);
            canvas.drawLine(bounds2.centerX(), lineStart, bounds2.centerX(), lineEnd, paint);
            canvas.restoreToCount(count2);
        }
        if (particlesVisible) {
            // Particle positions depend on the bounds, so the particles are created on the first
            // frame that shows them rather than any earlier.
            if (particles.isEmpty()) {
                createParticles(bounds2);
            }
            for (i = 0; i < particles.size(); i++) {
                // Each particle is drawn at its current position with its own alpha and the shared
                // particleRadius; origin, scale and interpolator are not read here.
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(particles.get(i).alpha);
                canvas.drawCircle(particles.get(i).position.x, particles.get(i).position.y, particleRadius, paint);
            }
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    protected void initialize() {
    }

    /**
     * Places eleven particles at fixed fractions of the bounds; for bounds of 400 by 300 at (0,
     * 0), the first one sits at (70, 28.02). Six are given an explicit scale and the other five
     * default to 1.0.
     */
    private void createParticles(RectF bounds) {
        particles.add(new Particle(0.3f, new PointF(bounds.left + (bounds.width() * 0.175f), bounds.top + (bounds.height() * 0.0934f))));
        particles.add(new Particle(0.2f, new PointF(bounds.left + (bounds.width() * 0.175f), bounds.top + (bounds.height() * 0.62f))));
        particles.add(new Particle(0.2f, new PointF(bounds.left + (bounds.width() * 0.2525f), bounds.top + (bounds.height() * 0.43f))));
        particles.add(new Particle(0.5f, new PointF(bounds.left + (bounds.width() * 0.4075f), bounds.top + (bounds.height() * 0.0934f))));
        particles.add(new Particle(new PointF(bounds.left + (bounds.width() * 0.825f), bounds.top + (bounds.height() * 0.04f))));
        particles.add(new Particle(new PointF(bounds.left + (bounds.width() * 0.7075f), bounds.top + (bounds.height() * 0.147f))));
        particles.add(new Particle(new PointF(bounds.left + (bounds.width() * 0.3475f), bounds.top + (bounds.height() * 0.2567f))));
        particles.add(new Particle(0.6f, new PointF(bounds.left + (bounds.width() * 0.5825f), bounds.top + (bounds.height() * 0.277f))));
        particles.add(new Particle(new PointF(bounds.left + (bounds.width() * 0.84f), bounds.top + (bounds.height() * 0.32f))));
        particles.add(new Particle(new PointF(bounds.left + (bounds.width() * 0.8f), bounds.top + (bounds.height() * 0.502f))));
        particles.add(new Particle(0.6f, new PointF(bounds.left + (bounds.width() * 0.7f), bounds.top + (bounds.height() * 0.473f))));
        // Records the bounds height that these positions were computed from.
        boundsHeight = bounds.height();
    }

    /**
     * Builds the right half of a circle, from the top (-90) sweeping 180 degrees to the bottom. A
     * quadratic curve then runs from the bottom back to the top, with its control point half a
     * radius right of the center, which gives a crescent-shaped outline.
     */
    private Path createArcPath(float x, float y) {
        RectF oval = new RectF((x - circleRadius), (y - circleRadius),
                (circleRadius + x), (circleRadius + y));
        Path path = new Path();
        path.addArc(oval, -90.0f, 180.0f);
        path.quadTo((circleRadius / 2.0f) + x, y, x, y - circleRadius);
        return path;
    }

    /**
     * Origin, scale and interpolator are fixed when a particle is created, while alpha and
     * position can change; as an inner class it uses the outer instance's random to choose its
     * interpolator.
     */
    class Particle {
        public final PointF origin;
        public final float scale;
        public final Interpolator interpolator;
        public int alpha;
        public PointF position;

        public Particle(PointF origin) {
            this(1.0f, origin);
        }

        public Particle(float scale, PointF origin) {
            // Starts fully opaque at (0, 0), and position is a new point separate from origin.
            this.alpha = 255;
            this.position = new PointF();
            this.origin = origin;
            this.scale = scale;
            interpolator = interpolators[random.nextInt(interpolators.length)];
        }
    }
}
