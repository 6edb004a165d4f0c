/*
 * Pixelates a bitmap. Each source block of tileWidth by tileHeight pixels is averaged with
 * BitmapUtils.getAverageColor and painted as one destinationTileWidth by destinationTileHeight
 * rectangle in a new ARGB_8888 bitmap.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SubsamplingMosaicProducer implements MosaicProducer {

    // in original pixels
    public float tileWidth = 50;
    public float tileHeight = 50;

    // in destination pixels
    public float destinationTileWidth = 50;
    public float destinationTileHeight = 50;

    @Override
    public Bitmap makeMosaic(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Output size scales by the ratio of destination to source tile size, truncated to an
        // integer; a 1000×600 source with the default sizes of 50 stays 1000×600, while
        // destination tiles of 25 give 500×300.
        int destWidth = (int)(width * destinationTileWidth / tileWidth);
        int destHeight = (int)(height*destinationTileHeight/tileHeight);

        Bitmap destination = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destination);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int j=0;
        // i and j count tiles, so a partial block at the right or bottom edge still gets a
        // full-size rectangle. For a width of 1010, this gives 21 tiles, and the last one is
        // clipped at the bitmap edge.
        for (double y=0; y<height; y+=tileHeight) {
            int i=0;
            for (double x=0; x<width; x+=tileWidth) {
                int color = BitmapUtils.getAverageColor(source, x, y, tileWidth, tileHeight);
                paint.setColor(color);
                // draw
                canvas.drawRect(i * destinationTileWidth, j * destinationTileHeight, (i+1) * destinationTileWidth, (j+1)* destinationTileHeight, paint);
                i++;
            }
            j++;
        }

        return destination;
    }
}
