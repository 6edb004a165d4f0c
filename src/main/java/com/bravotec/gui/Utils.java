package com.bravotec.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Load a source bitmap, resized to the given dimensions (max)
     * and rotated depending on camera orientation
     *
     * @param uri             source uri
     * @param appliedRotation rotation to apply; pass null to use the orientation stored for the uri
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight,
            Integer appliedRotation) {
        Bitmap source = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // First pass only reads the size into outWidth/outHeight and returns no pixels; the
            // stream is opened again for the real decode. Each stream is closed after its pass.
            try (InputStream stream = context.getApplicationContext().getContentResolver().openInputStream(
                    uri)) {
                BitmapFactory.decodeStream(stream, null, options);
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // Decoded at 1/inSampleSize per side, so the result can still be up to twice the max;
            // scaleIfNeeded trims the rest.
            try (InputStream stream = context.getApplicationContext().getContentResolver().openInputStream(
                    uri)) {
                source = BitmapFactory.decodeStream(stream, null, options);
            }

            // A stream that opens but does not decode as an image gives null here, not an
            // exception.
            if (source == null) {
                return null;
            }
            source = scaleIfNeeded(source, maxWidth, maxHeight);

            // getOrientation gives 0 when the query does not match exactly one row.
            int rotationToUse = appliedRotation != null ? appliedRotation : getOrientation(context,
                    uri);
            if (rotationToUse != 0) {

                // rotate source image depending on the orientation
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationToUse);
                Bitmap rotated =
                        Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                                source.getHeight(), matrix, true);
                // Only the old bitmap is recycled; callers keep just the returned one.
                source.recycle();
                source = rotated;
            }
            Log.d("Utils", "*** final source image dimensions: " + source.getWidth() +
                    "x" + source.getHeight());
        } catch (IOException e) {
            // ignore
            source = null;
        }

        return source;
    }

    /**
     * Shrinks only, never enlarges, keeping aspect ratio. Example: 4000x3000 with max 2000x2000
     * gives ratios 0.5 and 0.667, min 0.5, result 2000x1500.
     */
    public static Bitmap scaleIfNeeded(Bitmap source, int maxWidth, int maxHeight) {
        // Passing null returns null; loadBitmap never passes null here.
        if (source == null) return null;
        float vRatioX = (float) maxWidth / source.getWidth();
        float vRatioY = (float) maxHeight / source.getHeight();

        float minRatio = Math.min(vRatioX, vRatioY);
        if (minRatio < 1.f) {        //scaling down
            int newWidth = (int) (source.getWidth() * minRatio);
            int newHeight = (int) (source.getHeight() * minRatio);
            Log.d("Utils", "*** Rescaling image from " + source.getWidth() + "x" +
                    source.getHeight() + " to " + newWidth + "x" + newHeight +
                    " minRatio=" + minRatio);

            Matrix matrix = new Matrix();
            matrix.postScale(minRatio, minRatio);
            Bitmap rescaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            // The input bitmap is recycled when rescaled, so the caller must use the returned one.
            source.recycle();
            source = rescaled;
            Log.d("Utils", "*** new image dimensions: " + source.getWidth() + "x" +
                    source.getHeight());
        }
        return source;
    }

    /**
     * Returns 0 when no cursor, on any error or when the query gives other than one row, else the
     * stored orientation in degrees.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        try {
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[]{ MediaStore.Images.ImageColumns.ORIENTATION} , null, null,
                    null);

            if (cursor == null) {
                return 0;
            }

            if (cursor.getCount() != 1) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            int rotation = cursor.getInt(0);
            cursor.close();
            return rotation;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles only while both halved sides stay above the request, so neither side falls below
        // it. Example: 4000x3000 with 1000x1000 gives 4 (1000x750 still too small after 8).
        while ((height / (2 * inSampleSize) > reqHeight) && (width / (2 * inSampleSize) > reqWidth)) {
            inSampleSize *= 2;
        }
        Log.d("Utils", "source is " + width + "x" + height + " required is " + reqWidth +
                "x" + reqHeight + " inSampleSize=" + inSampleSize);
        return inSampleSize;

    }

}
