package com.bravotec.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Files
{
    public static String readFileToString(File file) throws IOException
    {
        // The stream is opened here and closed by streamToString, also when reading throws.
        return streamToString(new FileInputStream(file));
    }

    /**
     * @param path path inside the assets folder, e.g. "presets/name.json"
     */
    public static String fileFromAssetFolderToString(String path, Context context) throws IOException
    {
        return streamToString(context.getAssets().open(path));
    }

    /**
     * Reads the whole stream with the platform default charset, the one the files are written
     * with, and closes it.
     */
    private static String streamToString(InputStream in) throws IOException
    {
        Reader reader = new InputStreamReader(in);
        try
        {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // read returns -1 only at end of stream; otherwise only the n chars just read are
            // appended.
            while ((n = reader.read(buffer)) != -1)
                sb.append(buffer, 0, n);
            return sb.toString();
        }
        finally
        {
            // Closing the reader also closes the wrapped stream.
            reader.close();
        }
    }
}
