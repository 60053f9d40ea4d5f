package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Eases time through a cubic Bézier from (0,0) to (1,1) with two control points, as in CSS
 * cubic-bezier.
 */
public class CubicBezierInterpolator implements Interpolator {

    protected PointF startPoint;
    protected PointF endPoint;

    protected PointF coefficientC = new PointF();
    protected PointF coefficientB = new PointF();
    protected PointF coefficientA = new PointF();

    /**
     * Both x values must lie in [0, 1] so x(t) rises steadily and can be inverted; y may leave
     * that range to overshoot.
     */
    public CubicBezierInterpolator(final PointF startPoint, final PointF endPoint) throws IllegalArgumentException {

        // Check if we have valid X values:
        if (startPoint.x < 0 || startPoint.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (endPoint.x < 0 || endPoint.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        this.startPoint = startPoint;
        this.endPoint = endPoint;

    }

    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    @Override
    public float getInterpolation(float input) {
        final float valueT = solveForT(input);
        return calcY(valueT);
    }

    /**
     * Coefficients are recomputed on every call from the control points.
     */
    protected float calcY(float valueT) {
        // Coefficients for the equations that describe the cubic beziér curve:
        coefficientA.y = 3 * startPoint.y;
        coefficientB.y = 3 * (endPoint.y - startPoint.y) - coefficientA.y;
        coefficientC.y = 1 - coefficientA.y - coefficientB.y;

        // Evaluate the cubic with coefficients A, B and C.
        return valueT * (coefficientA.y + valueT * (coefficientB.y + valueT * coefficientC.y));
    }

    // Use Newton Raphson iteration to solve the inverse of the function.
    protected float solveForT(float x) {
        // Initial guess for T is the X value:
        float currentGuess = x;

        // Runs at most 13 Newton steps, stopping once x is within 0.001 of the input.
        for (int i = 1; i < 14; i++) {
            float currentX = calcX(currentGuess) - x;

            // Check if we reached the desired X value (or close enough):
            if (Math.abs(currentX) < 0.001) {
                break;
            }
            // derivativeX reads coefficients that calcX set on the line above, so this order must
            // stay.
            currentGuess -= currentX / derivativeX(currentGuess);
        }
        return currentGuess;
    }

    private float derivativeX(float valueT) {
        // Derivative of ((C * t + B) * t + A) * t, which is 3Ct² + 2Bt + A
        return coefficientA.x + (2f * coefficientB.x + 3f * coefficientC.x * valueT) * valueT;
    }

    private float calcX(float valueT) {
        // Coefficients for the equations that describe the cubic beziér curve:
        coefficientA.x = 3 * startPoint.x;
        coefficientB.x = 3 * (endPoint.x - startPoint.x) - coefficientA.x;
        coefficientC.x = 1 - coefficientA.x - coefficientB.x;

        // Evaluate the cubic with coefficients A, B and C.
        return valueT * (coefficientA.x + valueT * (coefficientB.x + valueT * coefficientC.x));
    }

}
