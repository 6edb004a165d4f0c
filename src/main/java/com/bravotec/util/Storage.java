/*
 * Tells whether external storage is mounted, read here as writable.
 */
package com.bravotec.util;

import android.os.Environment;

public class Storage
{
    public static boolean isExternalStorageWritable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
