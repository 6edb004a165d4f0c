package com.bravotec.util;

import java.util.Collection;
import java.util.Iterator;

public class Strings
{
    /** Returns a string of the elements separated by the given separator
     *
     * @param c Collection that contains the elements of the resulting sequence
     * @param separator Separating string
     */
    public static <T> String strSeparate(Collection<T> c, String separator)
    {
        if (c.isEmpty())
            return "" ;
        StringBuffer sb = new StringBuffer("") ;
        // The loop ends only through the return, once the last element has been appended without a
        // trailing separator.
        for (Iterator<T> i = c.iterator(); ; )
        {
            sb.append(i.next()) ;
            if (i.hasNext())
                sb.append(separator) ;
            else
                return sb.toString() ;
        }
    }

    public static <T> String commaSeparate(Collection<T> c)
    {
        return Strings.strSeparate(c, ", ") ;
    }

    /**
     * @return The class name and hash code of the object.This is
     * useful for leaving clues relative to the "identity" of an
     * object.
     */
    public static String toIdString(Object x)
    {
        return (x == null) ? "null" : String.valueOf(x.getClass()) + ":" + x.hashCode() ;
    }

    /**
     * A straight call to toString with handling of null instead of
     * the nullPointerException.
     */
    public static String toString(Object x)
    {
        return (x == null) ? "null" : x.toString() ;
    }

    /**
     * The array version of toString, gives a standard string made of
     * comma-separated elements.
     */
    public static <T> String toString(T ts[])
    {
        StringBuffer sb = new StringBuffer("[") ;
        sb.append(Strings.commaSeparate(Collections.arrayList(ts))) ;
        sb.append("]") ;
        return sb.toString() ;
    }

    public static String toString(int array[])
    {
        StringBuffer sb = new StringBuffer("[") ;
        sb.append(Strings.commaSeparate(Collections.arrayList(array))) ;
        sb.append("]") ;
        return sb.toString() ;
    }

    public static String toString(double array[])
    {
        StringBuffer sb = new StringBuffer("[") ;
        sb.append(Strings.commaSeparate(Collections.arrayList(array))) ;
        sb.append("]") ;
        return sb.toString() ;
    }

    /** Simple repetition of the same string as many times as needed
     */
    public static String repeatString(String s, int tab)
    {
        StringBuffer sb = new StringBuffer() ;
        for (int i = 0; i < tab; i++)
        {
            sb.append(s) ;
        }
        return sb.toString() ;
    }

    /**
     * Removes cutlength characters centred on the middle. For "abcdefghijklmn" (n=14) with a cut
     * of 7, characters 4 through 10 are removed, which leaves "abcdlmn". If the string is shorter
     * than cutlength it returns an empty string.
     */
    public static String cutMiddle(String s, int cutlength)
    {
        int n = s.length() ;
        if (n < cutlength)
            return "" ;
        return s.substring(0, n / 2 - cutlength / 2) + s.substring(n / 2 - cutlength / 2 + cutlength, s.length()) ;
    }

    public static String insertMiddle(String s, String ins)
    {
        // For odd lengths the extra character stays on the left. For "abcde", n=3 and the insert
        // goes after "abc".
        int n = (int) Math.ceil(s.length() / 2.0) ;
        return s.substring(0, n) + ins + s.substring(n) ;
    }

    /**
     * Backslashes and other control characters are copied unchanged.
     */
    public static String escapeJavaString(String s)
    {
        StringBuffer sb = new StringBuffer() ;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i) ;
            switch (c)
            {
                case '\"':
                    sb.append("\\\"") ;
                    break ;
                case '\r':
                    sb.append("\\r") ;
                    break ;
                case '\n':
                    sb.append("\\n") ;
                    break ;
                case '\t':
                    sb.append("\\t") ;
                    break ;
                default:
                    sb.append(c) ;
            }
        }
        return sb.toString() ;
    }

    /**
     * Cuts s to exactly maxLength characters. Below 3 it is a plain cut, below 10 it keeps the
     * start and adds "...", and from 10 up it keeps both ends with "..." in the middle. For 14
     * characters with a maximum of 10, the middle 7 are cut and "..." is added back, giving
     * "abcd...lmn".
     */
    public static String prettyCut(String s, int maxLength)
    {
        if (s.length() > maxLength)
        {
            if (maxLength < 3)
            {
                s = s.substring(0, maxLength) ;
            }
            else if (maxLength < 10)
            {
                s = s.substring(0, maxLength - 3) + "..." ;
            }
            else
            {
                s = Strings.cutMiddle(s, s.length() - maxLength + 3) ;
                s = Strings.insertMiddle(s, "...") ;
            }
        }
        return s ;
    }

    /**
     * Needs maxLength of at least 3 whenever s is longer, otherwise substring throws.
     */
    public static String prettyPrefix(String s, int maxLength)
    {
        if (s.length() > maxLength)
        {
            s = s.substring(0, maxLength - 3) + "..." ;
        }
        return s ;
    }

    // removes the end directory spec from a filename
    public static String removeDirectoriesFromFileName(String s)
    {
        int pos = s.lastIndexOf('/') ;
        return pos >= 0 ? s.substring(pos + 1) : s ;
    }

    // removes the last extension from a filename
    public static String removeLastExtension(String s)
    {
        int pos = s.lastIndexOf('.') ;
        return pos >= 0 ? s.substring(0, pos) : s ;
    }

    // removes the last extension from a name
    public static String removeExtension(String name)
    {
        int pos = name.lastIndexOf('.') ;
        return (pos >= 0) ? name.substring(0, pos) : name ;
    }

    // returns the last extension of a name, or an empty string if there is none
    public static String getExtension(String name)
    {
        // A trailing dot counts as no extension, so "file." gives "".
        int pos = name.lastIndexOf('.') ;
        return (pos >= 0 && pos < name.length() - 1) ? name.substring(pos + 1) : "" ;
    }

    // swaps the last extension of a filename with a new extension
    public static String swapLastExtension(String in, String out)
    {
        return Strings.removeLastExtension(in) + "." + out ;
    }

    public static void main(String args[])
    {
        System.out.println(Strings.cutMiddle("abcd", 1)) ;
        System.out.println(Strings.cutMiddle("abcdefghijklmn", 1)) ;
        System.out.println(Strings.cutMiddle("abcdefghijklmn", 7)) ;
        System.out.println(Strings.insertMiddle(Strings.cutMiddle("abcdefghijklmn", 7), "...")) ;
        System.out.println(Strings.prettyCut("abcdefghijklmn", 10)) ;
    }

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0 ;
    }
}
