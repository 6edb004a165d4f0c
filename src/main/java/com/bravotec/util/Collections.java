/*
 * Static helpers that copy arrays into ArrayLists and lists back into primitive arrays, plus array
 * tools for membership, identity-based equality, byte concatenation, argmax and an in-place quick
 * select. The methods hold no state. makeArrayList and arrayList(T[]) both go through addAll.
 * quickSelect calls partition again and again on a shrinking range of the same array.
 */
package com.bravotec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * collection utilities
 */
public class Collections
{
    /**
     * A null array adds nothing. Otherwise every element, nulls included, is appended in array
     * order.
     */
    public static <T> void addAll(Collection<T> collection, T[] x)
    {
        if (x == null)
            return;
        for ( int i = 0; i < x.length; i++ )
            collection.add(x[i]);
    }

    /**
     * With no arguments the varargs array is empty, so an empty list comes back. An explicit null
     * also gives an empty list, because addAll skips it.
     */
    public static <T> ArrayList<T> makeArrayList(T... vararg)
    {
        final ArrayList<T> a = new ArrayList<T>();
        Collections.addAll(a, vararg);
        return a;
    }

    /**
     * create an ArrayList from an array
     * @param x an array of objects
     * @param <T> the type of the objects
     * @return the list
    */
    public static <T> ArrayList<T> arrayList(T[] x)
    {
        final ArrayList<T> a = new ArrayList<T>();
        addAll(a, x);
        return a;
    }

    /**
     * create an ArrayList from another ArrayList (copy)
     * @param x a list of objects
     * @param <T> the type of the objects
     * @return the list
    */
    public static <T> ArrayList<T> arrayList(ArrayList<T> x)
    {
        final ArrayList<T> a = new ArrayList<T>();
        a.addAll(x);
        return a;
    }

    public static ArrayList<Byte> arrayList(byte[] x)
    {
        // Boxes each element in order. Unlike the object overload, a null array throws
        // NullPointerException when its length is read.
        final ArrayList<Byte> a = new ArrayList<Byte>();
        for ( int i = 0; i < x.length; i++ )
        {
            a.add(x[i]);
        }
        return a;
    }
    
    public static ArrayList<Character> arrayList(char[] x)
    {
        final ArrayList<Character> a = new ArrayList<Character>();
        for ( int i = 0; i < x.length; i++ )
        {
            a.add(x[i]);
        }
        return a;
    }

    public static ArrayList<Integer> arrayList(int[] x)
    {
        final ArrayList<Integer> a = new ArrayList<Integer>();
        for ( int i = 0; i < x.length; i++ )
        {
            a.add(x[i]);
        }
        return a;
    }

    public static ArrayList<Float> arrayList(float[] x)
    {
        final ArrayList<Float> a = new ArrayList<Float>();
        for ( int i = 0; i < x.length; i++ )
        {
            a.add(x[i]);
        }
        return a;
    }

    public static ArrayList<Double> arrayList(double[] x)
    {
        final ArrayList<Double> a = new ArrayList<Double>();
        for ( int i = 0; i < x.length; i++ )
        {
            a.add(x[i]);
        }
        return a;
    }

    public static int[] intArray(List<Integer> x)
    {
        final int[] ret = new int[x.size()];
        for ( int i = 0; i < ret.length; i++ )
        {
            // Unboxes by index, so a null element throws NullPointerException.
            ret[i] = x.get(i);
        }
        return ret;
    }

    public static int[] intArray(Collection<Integer> x)
    {
        final int[] ret = new int[x.size()];

        int index = 0;
        for (int i : x)
        {
            ret[index++] = i;
        }
        return ret;
    }

    public static float[] floatArray(List<Float> x)
    {
        final float[] ret = new float[x.size()];
        for ( int i = 0; i < ret.length; i++ )
        {
            ret[i] = x.get(i);
        }
        return ret;
    }

    public static float[] floatArray(Collection<Float> x)
    {
        final float[] ret = new float[x.size()];
        int index = 0;
        for (float i : x)
        {
            ret[index++] = i;
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] copyArray(T[] x)
    {
        if ( x == null )
            return null;

        // clone gives a new array of the same length holding the same element references. Changing
        // a slot in one array leaves the other alone, but the objects themselves stay shared.
        return x.clone();
    }

    public static <T> boolean contains(T[] array, T t)
    {
        if (array == null)
            return false;
        
        for (T t0 : array)
        {
            // A null target matches only a null element. Otherwise equals is called on the target,
            // so null elements in the array cause no exception.
            if (t == null)
            {
                if (t0 == null)
                    return true;
            }
            else
            {
                if (t.equals(t0))
                    return true;
            }
        }
        
        return false;
    }

    /**
     * return the list of indices with the max value
     */
    public static <T extends Comparable<T>> Collection<Integer> argmax(List<T> list)
    {
        Collection<Integer> args = new LinkedList<Integer>();
        Comparable biggest = null;
        
        int index = 0;
        for (Object theX : list)
        {
            if (biggest == null)
            {
                biggest = (T) theX;
                args.add(0);
            }
            else
            {
                // compareTo is below zero when the new element is larger, which drops earlier
                // ties. Equal elements add their index. For [3, 5, 5, 1] the result is [1, 2], and
                // an empty list gives an empty collection.
                int comp = biggest.compareTo(theX);
                if (comp == 0)
                    args.add(index);
                else if (comp < 0)
                {
                    biggest = (T) theX;
                    args.clear();
                    args.add(index);
                }
            }
            index++;
        }
        return args;
    }
    
    /**
     * partition step of quick select
     * note, list will be modified
     */
    public static int partition(float[] list, int left, int right, int pivotIndex)
    {
        // The pivot is parked at right, and every smaller element is swapped down to storeIndex.
        // The pivot is then swapped into storeIndex, which leaves smaller values to its left and
        // values that are not smaller to its right, all within left..right.
        float pivotValue = list[pivotIndex];
        list[pivotIndex] = list[right];
        list[right] = pivotValue;
        
        int storeIndex = left;
        for ( int i = left; i < right; i++ )
        {
            if ( list[i] < pivotValue )
            {
                float storeValue = list[storeIndex];
                list[storeIndex] = list[i];
                list[i] = storeValue;
                storeIndex++;
            }
        }
        float storeValue = list[storeIndex]; 
        list[storeIndex] = list[right]; 
        list[right] = storeValue;
        return storeIndex;
    }

    /**
     * quick select implementation
     * note, list will be modified
     */
    public static float quickSelect(float[] list, int k)
    {
        // k is a zero-based rank in 0..length-1, and the array is reordered in place. Each round
        // pivots on the leftmost element and keeps only the side that holds k. For [4, 1, 3, 2]
        // with k = 1, pivot 4 lands at 3, then pivot 2 lands at 1, so 2 is returned.
        int left = 0;
        int right = list.length - 1;
        while(true)
        {
            int pivotIndex = left;
            int pivotNewIndex = partition(list, left, right, pivotIndex);
            if ( k == pivotNewIndex )
                return list[k];
            else if ( k < pivotNewIndex )
                right = pivotNewIndex - 1;
            else
                left = pivotNewIndex + 1;    
        }
    }

    public static <T> boolean equalArray(T[] a, T[] b)
    {
        boolean ret = true;

        if ( a == null && b == null )
            return ret;

        if ( a == null || b == null )
            return false;

        ret = a.length == b.length;
        if ( ! ret )
            return ret;

        for ( int i = 0; ret && i < a.length; i++ )
        {
            // Elements are compared with ==, so two distinct objects that are equals still make
            // the arrays differ. The loop stops at the first mismatch.
            ret = a[i] == b[i];
        }

        return ret;
    }

    public static byte[] concatBytes(List<byte[]> byteArray)
    {
        // Works in two passes. The first totals the lengths so the result is allocated once, and
        // the second copies each array in list order. For [{1, 2}, {3}] the result is {1, 2, 3}.
        int size = 0;
        for ( byte[] ba : byteArray )
            size += ba.length;

        byte[] c = new byte[size];

        int i = 0;
        for ( byte[] ba : byteArray )
            for ( byte b : ba )
                c[i++] = b;

        return c;
    }

    public static void main(String[] args)
    {
        // Shows copyArray at work: after a[1] = 20 and b[2] = 30, the listed contents show each
        // change only in its own array. Printing the arrays themselves shows identity strings, not
        // contents.
        Integer[] a = { 1, 2, 3 };
        Integer[] b = Collections.copyArray(a);
        System.err.println("a=" + a);
        System.err.println("b=" + b);
        a[1] = 20;
        System.err.println("a=" + a + " " + Collections.makeArrayList(a));
        System.err.println("b=" + b + " " + Collections.makeArrayList(b));
        b[2] = 30;
        System.err.println("a=" + a + " " + Collections.makeArrayList(a));
        System.err.println("b=" + b + " " + Collections.makeArrayList(b));
    }
}
