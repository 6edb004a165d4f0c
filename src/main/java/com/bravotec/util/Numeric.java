package com.bravotec.util;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.Random;

public class Numeric
{
    private static final String TAG = Numeric.class.getSimpleName();

    // Global lightweight random number generator.
    private static final Random RANDOM = new Random();


    public static int rnd(int m)
    {
        return RANDOM.nextInt(m);
    }

    /**
     * Returns a value in [a, b). b must be greater than a, or nextInt throws.
     */
    public static int rndRange(int a, int b)
    {
        return RANDOM.nextInt(b - a) + a;
    }

    public static float rndReal(float m)
    {
        return RANDOM.nextFloat() * m;
    }

    public static float rndRealRange(float a, float b)
    {
        return RANDOM.nextFloat() * (b - a) + a;
    }

    /**
     *
     * @param actualTime the elapsed time in seconds.
     * @param normNumberPerSecond the expected number of occurrences per second.
     * @return whether the event occurs during the elapsed time.
     */
    public static boolean randomOccurence(float actualTime, float normNumberPerSecond)
    {
        // The event occurs with probability min(1, rate * time). For example, 2 per second over
        // 0.1 s gives 0.2, and any product of 1 or more always fires.
        float normLambda = normNumberPerSecond * actualTime;
        float random = rndReal(1);
        return random < normLambda;
    }

    public static float sqr(float x) {
        return x * x;
    }
    
    public static double sqr(double x) {
        return x * x;
    }

    public static int sqr(int x) {
        return x * x;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // The order of subtraction makes no difference once the result is squared.
        return (float) Math.sqrt(sqr(x1 - x2) + sqr(y2 - y1));
    }

    public static float sqrDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static float norm(float x, float y) {
        return (float)Math.sqrt(x * x + y * y);
    }

    public static float sqrNorm(float x, float y) {
        return x * x + y * y;
    }

    public static float counterClockWise(PointF p1, PointF p2, PointF p3) {
        // This is twice the signed area of the triangle. It is positive when p1, p2, p3 turn
        // counterclockwise with y pointing up, and zero when they are collinear.
        return (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x);
    }

    /**
     * @param a value to return when progress is near 0
     * @param b value to return when progress is near 1
     * @param progress between 0 and 1
     * @return a value between a and b
     */
    public static float interpolate(float a, float b, float progress){
        float result;
        // Progress outside [0, 1] is clamped to the endpoints.
        if (progress <= 0) {
            result = a;
        } else if (progress >= 1) {
            result = b;
        } else {
            result = b * progress + a * (1 - progress);
        }
        return result;
    }

    public static int interpolateColor(int c1, int c2, float progress){
        // Each ARGB channel is interpolated separately and rounded to an int.
        return Color.argb(Math.round(interpolate(Color.alpha(c1), Color.alpha(c2), progress)),
                Math.round(interpolate(Color.red(c1), Color.red(c2), progress)),
                Math.round(interpolate(Color.green(c1), Color.green(c2), progress)),
                Math.round(interpolate(Color.blue(c1), Color.blue(c2), progress)));
    }

    public static float getAngle(float xLeg, float yLeg, float xAngle, float yAngle) {
        float dx = xAngle - xLeg;
        float dy = yAngle - yLeg;

        float n = norm(dx, dy);
        if ( n == 0) {
            return 0;
        }

        // asin alone gives only [-π/2, π/2]. Reflecting when dx < 0 covers the left half, so the
        // result lies in (-π/2, 3π/2].
        float angle = (float)Math.asin(dy / n);

        if (dx < 0) {
            angle = (float) Math.PI - angle;
        }

        return angle;
    }

    /**
     *
     * @param ratio x / x_max. 0 <= ratio <= 1
     * @param rangeCenter center of the range
     * @param rangeWidth width of the range
     * @param xMin lower bound the range is clamped to
     * @param xMax upper bound the range is clamped to
     * @return the value at the given ratio within the clamped range
     */
    public static float valueOfRatioInBoundedRange(float ratio, float rangeCenter, float rangeWidth, float xMin, float xMax) {

        float min = rangeCenter - rangeWidth / 2f;
        float max = rangeCenter + rangeWidth / 2f;


        // The window is shifted rather than shrunk when it crosses a bound, and is cut only if it
        // is wider than [xMin, xMax]. For example, center 5, width 4 and bounds [4, 10] give [4,
        // 8], so ratio 0.5 returns 6.
        if (min < xMin) {
            min = xMin;
            max = Math.min(xMax, min + rangeWidth);
        }
        else if (max > xMax) {
            max = xMax;
            min = Math.max(xMin, max - rangeWidth);
        }
        return min * (1f - ratio) + max * ratio;
    }

    public static float sCurve(float na, float x) {
        float res = 0;
        if (na >= +1) {
            res = (x < .5f) ? 0 : 1;
        } else if (na <= -1) {
            res = (x <= 0) ? 0 : ((x >= 1) ? 1 : 0.5f);
        } else if (na == 0) {
            res = x;
        } else {
            double e;
            // map na from (-1, 1) to (0, 1)
            na = na / 2.f + 0.5f;
            // With na mapped into (0, 1), the exponent is na / (1 - na). Input na 0 gives e = 1,
            // which is linear, and input na 0.5 gives mapped 0.75 and e = 3. The two halves mirror
            // each other around (0.5, 0.5).
            e = na / (1.f - na);
            res = (x < 0.5f) ? (float) (Math.pow((2.f * x), e) / 2.f) : (float) (1.f - Math.pow(((2 - 2.f * x)), e) / 2.f);
        }
        return res;
    }

    /**
     * Power curve x^e, where the exponent is derived from the imbalance b.
     * @param b imbalance, -1 and 1 give step functions
     * @param x value in [0,1]
     * @return the curve value at x
     */
    public static float imbalanceCurve(float b, float x) {
        float res = 0;
        if (b <= -1) {
            res = (x <= 0) ? 0 : 1;
        } else if (b == 1) {
            res = (x >= 1) ? 1 : 0;
        } else {
            double e;
            // Negative b gives an exponent below 1 (b = -0.5 gives x^0.5). Positive b gives an
            // exponent above 1 (b = 0.5 gives x^2).
            if (b <= 0) {
                e = 1f + b;
            }
            else {
                e = 1f / (1.f - b);
            }
            res = (float) Math.pow(x, e);
        }
        return res;
    }

    //----------------------------------------------------------------------------------------------
    // ### R N D  (internal class, multiply-with-carry generator)
    //----------------------------------------------------------------------------------------------

    public static class Rnd {
        int m_w = 1;
        int m_z = 1;

        public Rnd() {
            // Two nanoTime reads, one offset by 1, so the two state words differ.
            this((int) System.nanoTime(), (int) System.nanoTime() + 1);
        }

        public Rnd(int seed) {
            // The low 16 bits seed m_w and the arithmetic high half seeds m_z.
            this(0xFFFF & seed, seed >> 16);
        }

        public Rnd(int w, int z) {
            // A zero state word would stay zero forever under next(), so it is bumped by one, as
            // are the listed constants.
            if (w == 0 || w == 0x464fffff) w++;
            if (z == 0 || z == 0x9068ffff) z++;
            m_w = w;
            m_z = z;
        }

        public int next() {
            // Each word keeps its multiplier times its low 16 bits plus its previous high half,
            // which acts as the carry.
            m_z = 36969 * (m_z & 65535) + (m_z >> 16);
            m_w = 18000 * (m_w & 65535) + (m_w >> 16);
            return (m_z << 16) + m_w;
        }

        public int next(int maxStrict) {
            // The sign bit is dropped first, so a negative raw value still gives 0..maxStrict-1.
            return (next() & 0x7fffffff) % maxStrict;
        }

        public int next(int minInclusive, int maxExclusive) {
            return next(maxExclusive - minInclusive) + minInclusive;
        }

        public float nextFloat() {
            int i = next();
            // Non-negative values map to [0, 1) and negative values to (0, 1]. For example, -2^31
            // maps to exactly 1.
            if (i >= 0)
                return i / 2147483648F;
            else
                return i / -2147483648F;
        }

        public float nextFloat(float max) {
            return nextFloat() * max;
        }

        public float nextFloat(float min, float max) {
            return nextFloat(max - min) + min;
        }
    }

}
