package com.bravotec.util;

/**
 * Thin wrapper over android.util.Log. Debug output can be switched off in one place, and
 * hasDebug lets callers skip building costly debug text.
 */
public class Log
{
    /**
     * Only d and hasDebug follow this switch; warnings and errors are always logged.
     */
    private static final boolean DEBUG = true;

    public static boolean hasDebug()
    {
        return DEBUG;
    }

    public static void d(String tag, String msg)
    {
        if (DEBUG)
            android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }
}
