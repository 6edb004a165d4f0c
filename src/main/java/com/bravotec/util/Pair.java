/*
 * Mutable holder for two values with public fields, compared and hashed by both components with
 * null handled; Objects uses it to return a field together with its owning object.
 */
package com.bravotec.util;

public class Pair<A,B>
{
    public A left;
    public B right;

    public Pair(A __left, B __right)
    {
        left = __left;
        right = __right;
    }

    /**
     * A null source leaves both sides null.
     */
    public Pair(Pair<A, B> __pair)
    {
        if (__pair != null)
        {
            left = __pair.left;
            right = __pair.right;
        }
    }

    @Override
    public boolean equals(Object x)
    {
        boolean result = false;
        if ( x instanceof Pair )
        {
            Pair p = (Pair) x;
            if ( ((left == null) ? (p.left == null) : left.equals( p.left )) &&
                 ((right == null) ? (p.right == null) : right.equals( p.right )) )
                result = true;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // XOR makes (a, b) and (b, a) hash alike, and a pair of two equal values hashes to 0.
        return ((left == null) ? 0 : left.hashCode()) ^ ((right == null) ? 0 : right.hashCode());
    }

    @Override
    public String toString()
    {
        return "Pair{" + Strings.toString( left ) + ", " + Strings.toString( right ) + "}";
    }
}
