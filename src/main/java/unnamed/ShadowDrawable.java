/*
 * Wraps a content drawable and paints a soft gradient shadow around it with rounded corners.
 * setShadowSize and bound changes only mark state dirty. The next draw insets the content by the
 * maximum shadow size, rebuilds one quarter-ring corner path and its shaders, paints that path at
 * the four corners with edge strips between them, and then draws the content on top. getPadding
 * reports matching insets so a host can keep its content clear of the shadow.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

class ShadowDrawable extends DrawableWrapper {
    // used to calculate content padding
    static final double COS_45 = Math.cos(Math.toRadians(45));

    final Paint cornerPaint;

    // used to save the content bounds
    final RectF contentBounds;

    /**
     * Rounded to a whole number in the constructor.
     */
    float cornerRadius = 0;

    Path shadowPath;

    float maxShadowSize;
    float rawMaxShadowSize;
    float rawShadowSize;
    /**
     * Width of the shadow ring around each corner: 1.5 times the shadow size, rounded.
     */
    float shadowOffset;

    private float rotation;
    /**
     * Starts true, so the first draw lays out the content and builds the path.
     */
    private boolean dirtyBounds = true;
    private boolean addPaddingEnabled = true;

    private boolean clampedSize = false;

    /**
     * Read once from resources; the shaders run from colorStart at the inner edge to colorEnd at
     * the outer edge.
     */
    private final int colorStart;
    private final int colorMid;
    private final int colorEnd;

    private final Paint edgePaint;

    public ShadowDrawable(Context context, Drawable content, float radius, float shadowSize, float maxShadowSize) {
        super(content);
        colorStart = ContextCompat.getColor(context, R.color.design_fab_shadow_start_color);
        colorMid = ContextCompat.getColor(context, R.color.design_fab_shadow_mid_color);
        colorEnd = ContextCompat.getColor(context, R.color.design_fab_shadow_end_color);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        // Math.round keeps the radius a whole number, so 6.4 becomes 6.
        cornerRadius = Math.round(radius);
        contentBounds = new RectF();

        // The edge paint copies the corner paint's flags and style, then drops anti-aliasing.
        edgePaint = new Paint(cornerPaint);
        edgePaint.setAntiAlias(false);

        // rawShadowSize and rawMaxShadowSize are still 0 here, so sizes that both round to 0
        // return early and leave shadowOffset at 0.
        setShadowSize(shadowSize, maxShadowSize);
    }

    private static int roundEven(float v) {
        int value = Math.round(v);
        // Odd results drop by one: 5.4 rounds to 5 and becomes 4, and 6.6 rounds to 7 and becomes
        // 6. Negative values never arrive because setShadowSize rejects them first.
        return value % 2 == 1 ? value - 1 : value;
    }

    public void setAddPaddingEnabled(boolean enabled) {
        this.addPaddingEnabled = enabled;
        // Only getPadding reads this flag.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Both shadow paints follow the drawable's alpha.
        cornerPaint.setAlpha(alpha);
        edgePaint.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        // Only flags the change; content bounds and the path are recomputed on the next draw.
        dirtyBounds = true;
    }

    /**
     * Casts the value to an even integer.
     */
    void setShadowSize(float shadowSize, float maxShadowSize) {
        if (shadowSize < 0 || maxShadowSize < 0) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        shadowSize = roundEven(shadowSize);
        maxShadowSize = roundEven(maxShadowSize);
        // For example, (7.2, 6) rounds to 6 and 6, so nothing is clamped, while (9, 6) becomes 8
        // and is clamped to 6.
        if (shadowSize > maxShadowSize) {
            shadowSize = maxShadowSize;
            if (!clampedSize) {
                clampedSize = true;
            }
        }
        // Unchanged sizes skip the invalidate and the later rebuild.
        if (rawShadowSize == shadowSize && rawMaxShadowSize == maxShadowSize) {
            return;
        }
        rawShadowSize = shadowSize;
        rawMaxShadowSize = maxShadowSize;
        // A shadow size of 4 gives an offset of 6.
        shadowOffset = Math.round(shadowSize * 1.5f);
        this.maxShadowSize = maxShadowSize;
        dirtyBounds = true;
        invalidateSelf();
    }

    @Override
    public boolean getPadding(android.graphics.Rect padding) {
        // Example: with a raw max of 4, radius 10 and padding on, vertical is 6 + 2.93 = 8.93,
        // which rounds up to 9; horizontal is 6.93, which rounds up to 7.
        int vOffset = (int) Math.ceil(computeVerticalPadding(rawMaxShadowSize, cornerRadius,
                addPaddingEnabled));
        int hOffset = (int) Math.ceil(computeHorizontalPadding(rawMaxShadowSize, cornerRadius,
                addPaddingEnabled));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    /**
     * Calculates padding required to prevent overlap between the shadow and content.
     *
     * @param maxShadowSize maximum radius of the shadow
     * @param cornerRadius radius of the contents's corner
     * @param addPaddingForCorners whether padding should be added to account for the corners,
     */
    public static float computeVerticalPadding(float maxShadowSize, float cornerRadius,
                                               boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // The 1.5 factor matches the vertical inset in updateBounds. (1 - COS_45) * radius,
            // about 0.29 times the radius, is how far the 45° point of a corner arc lies in from
            // each edge.
            return (float) (maxShadowSize * 1.5f + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize * 1.5f;
        }
    }

    /**
     * Calculates padding required to prevent overlap between the shadow and content.
     *
     * @param maxShadowSize maximum radius of the shadow
     * @param cornerRadius radius of the contents's corner
     * @param addPaddingForCorners whether padding should be added to account for the corners,
     */
    public static float computeHorizontalPadding(float maxShadowSize, float cornerRadius,
                                                 boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Horizontal padding uses the shadow size without the 1.5 factor, matching the
            // horizontal inset in updateBounds.
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize;
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Deferring the bounds work to here means several size or bound changes cost one rebuild.
        if (dirtyBounds) {
            updateBounds(getBounds());
            dirtyBounds = false;
        }
        // The shadow is drawn first and the content second, so the content paints over it.
        drawShadow(canvas);
        super.draw(canvas);
    }

    final void setRotation(float rotation) {
        if (this.rotation != rotation) {
            // Rotation turns only the shadow, about the content's centre; the content is drawn
            // after the rotation has been restored.
            this.rotation = rotation;
            invalidateSelf();
        }
    }

    private void drawShadow(Canvas canvas) {
        final int rotateSaved = canvas.save();
        canvas.rotate(rotation, contentBounds.centerX(), contentBounds.centerY());
        final float edgeShapeStart = -cornerRadius - shadowOffset;
        final float inset = cornerRadius;
        // Edge strips are drawn only where a side is longer than its two corner arcs: a width of
        // 20 with radius 10 gives none.
        final boolean drawHorizontalEdges = contentBounds.width() - 2 * inset > 0;
        final boolean drawVerticalEdges = contentBounds.height() - 2 * inset > 0;

        // With a shadow size of 4, these strengths are 3, 2 and 0.
        final float shadowLrStrength = rawShadowSize - (rawShadowSize * .25f);
        final float shadowTbStrength = rawShadowSize - (rawShadowSize * .5f);
        final float shadowMbStrength = rawShadowSize - (rawShadowSize * 1f);
        // With inset 10 and size 4, the scales are 10/12 ≈ 0.83, 10/13 ≈ 0.77 and 10/10 = 1. The
        // bottom corners keep full size vertically, while the top corners shrink.
        final float shadowLrScale = inset / (inset + shadowTbStrength);
        final float shadowTbScale = inset / (inset + shadowLrStrength);
        final float shadowMbScale = inset / (inset + shadowMbStrength);
        // LT
        int saved = canvas.save();
        // Each corner moves to the centre of its arc, scales, rotates the shared top-left path
        // into place and draws it. Each save/restore pair keeps these transforms from carrying
        // into the next corner.
        canvas.translate(contentBounds.left + inset, contentBounds.top + inset);
        canvas.scale(shadowLrScale, shadowTbScale);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawHorizontalEdges) {
            // Undoes the horizontal scale so the strip spans the whole straight side between the
            // arcs.
            canvas.scale(1 / shadowLrScale, 1f);
            canvas.drawRect(0, edgeShapeStart,
                    contentBounds.width() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // RB
        saved = canvas.save();
        canvas.translate(contentBounds.right - inset, contentBounds.bottom - inset);
        canvas.scale(shadowLrScale, shadowMbScale);
        canvas.rotate(180f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1 / shadowLrScale, 1f);
            // This strip ends at -cornerRadius + shadowOffset instead of -cornerRadius, making it
            // shadowOffset longer toward the content.
            canvas.drawRect(0, edgeShapeStart,
                    contentBounds.width() - 2 * inset, -cornerRadius + shadowOffset,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // LB
        saved = canvas.save();
        canvas.translate(contentBounds.left + inset, contentBounds.bottom - inset);
        canvas.scale(shadowLrScale, shadowMbScale);
        canvas.rotate(270f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1 / shadowMbScale, 1f);
            canvas.drawRect(0, edgeShapeStart,
                    contentBounds.height() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // RT
        saved = canvas.save();
        canvas.translate(contentBounds.right - inset, contentBounds.top + inset);
        canvas.scale(shadowLrScale, shadowTbScale);
        canvas.rotate(90f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1 / shadowTbScale, 1f);
            canvas.drawRect(0, edgeShapeStart,
                    contentBounds.height() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // restore
        canvas.restoreToCount(rotateSaved);
    }

    private void buildShadowPath() {
        final float inset = cornerRadius;
        // The path is one quarter ring in the top-left quadrant around the origin, with inner
        // radius cornerRadius and outer radius cornerRadius + shadowOffset.
        RectF innerBounds = new RectF(-inset, -inset, inset, inset);
        RectF outerBounds = new RectF(innerBounds);
        outerBounds.inset(-shadowOffset, -shadowOffset);

        // The same Path object is reused across rebuilds.
        if (shadowPath == null) {
            shadowPath = new Path();
        } else {
            shadowPath.reset();
        }
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        shadowPath.moveTo(-cornerRadius, 0);
        shadowPath.rLineTo(-shadowOffset, 0);
        // outer arc
        shadowPath.arcTo(outerBounds, 180f, 90f, false);
        // inner arc
        shadowPath.arcTo(innerBounds, 270f, -90f, false);
        shadowPath.close();

        // Example: radius 10 and offset 6 give shadowRadius 16, startRatio 0.625 and midRatio
        // 0.8125. The first stop, colour 0, is fully transparent, covering everything inside the
        // inner arc.
        float shadowRadius = -outerBounds.top;
        // When both radius and offset are 0, the corner shader is left as it was.
        if (shadowRadius > 0f) {
            float startRatio = cornerRadius / shadowRadius;
            float midRatio = startRatio + ((1 - startRatio) / 2f);
            cornerPaint.setShader(new RadialGradient(0, 0, shadowRadius,
                    new int[]{0, colorStart, colorMid, colorEnd},
                    new float[]{0f, startRatio, midRatio, 1f},
                    Shader.TileMode.CLAMP));
        }

        // The gradient runs from the inner edge at -inset out to -inset - shadowOffset, the same
        // band the edge strips cover in drawShadow.
        edgePaint.setShader(new LinearGradient(0, innerBounds.top, 0, outerBounds.top,
                new int[]{colorStart, colorMid, colorEnd},
                new float[]{0f, .5f, 1f}, Shader.TileMode.CLAMP));
        edgePaint.setAntiAlias(false);
    }

    private void updateBounds(Rect bounds) {
        float verticalOffset = rawMaxShadowSize * 1.5f;
        // Content is inset by the max shadow size on the sides and by 1.5 times it at top and
        // bottom: bounds 0,0,100,100 with a max of 4 give 4,6,96,94.
        contentBounds.set(bounds.left +  rawMaxShadowSize, bounds.top + verticalOffset,
                bounds.right - rawMaxShadowSize, bounds.bottom - verticalOffset);
        // The casts truncate the float edges to ints for the wrapped drawable.
        getWrappedDrawable().setBounds((int) contentBounds.left, (int) contentBounds.top,
                (int) contentBounds.right, (int) contentBounds.bottom);
        // The path depends only on cornerRadius and shadowOffset, not on the bounds.
        buildShadowPath();
    }

    /**
     * Sets the shadow size, keeping the current maximum shadow size.
     *
     * @param radius the new shadow size.
     */
    public void setCornerRadius(float radius) {
        // cornerRadius itself is not changed; the value goes through setShadowSize's even rounding
        // and clamping.
        setShadowSize(radius, rawMaxShadowSize);
    }

    /**
     * Returns the shadow size.
     */
    public float getShadowSize() {
        // The value returned is the stored one, already rounded to even and clamped to the
        // maximum.
        return rawShadowSize;
    }
}
