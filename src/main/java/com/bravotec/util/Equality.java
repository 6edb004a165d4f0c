package com.bravotec.util;

public class Equality
{
    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean approxEqual(float a, float b, float epsilon)
    {
        // Inclusive: a difference of exactly epsilon still counts as equal.
        return Math.abs(a - b) <= epsilon;
    }
}
