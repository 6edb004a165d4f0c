/*
 * Replaces the image with a palette strip: BitmapUtils.getPrincipalColors picks K colours from the
 * whole source, and makeMosaic paints them as K equal-width vertical bands in an output the size
 * of the source. getPalette returns the last computed colours and is null until makeMosaic has
 * run.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * produce an image consisting only of colour tiles.
 */
public class ColorMapProducer implements MosaicProducer {
    protected int[] principalColors = null;
    protected int K = 7;


    public ColorMapProducer(int colors) {
        this.K = colors;
    }

    @Override
    public Bitmap makeMosaic(Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        principalColors = BitmapUtils.getPrincipalColors(src, K, 0, 0, srcWidth, srcHeight);
        for (int k = 0; k < K; k++) {
            // draw colour for the square
            paint.setColor(principalColors[k]);
            // Band k spans k*w/K to (k+1)*w/K in float, so band widths need not be whole pixels;
            // e.g. w = 700 and K = 7 gives bands exactly 100 wide.
            dstCanvas.drawRect((float) (k * srcWidth) / K, 0, (float) ((k + 1) * srcWidth) / K, srcHeight, paint);
        }
        return dst;
    }

    public int[] getPalette() {
        return principalColors;
    }
}
