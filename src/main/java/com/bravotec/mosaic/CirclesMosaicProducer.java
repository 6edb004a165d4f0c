/*
 * Draws the source as a regular grid of 75-pixel cells, each a square in one colour with an
 * inscribed disc in another, both colours taken from BitmapUtils.get2Colors for that source tile.
 * With equal source and destination tile sizes the output matches the source size, and cells
 * running past the right or bottom edge are cut off by the bitmap bounds.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CirclesMosaicProducer implements MosaicProducer {

    public float tileWidth = 75, tileHeight = 75;
    public float destinationTileWidth = 75, destinationTileHeight = 75;

    @Override
    public Bitmap makeMosaic(Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap dst = Bitmap.createBitmap((int) (srcWidth * destinationTileWidth / tileWidth),
                (int) (srcHeight * destinationTileHeight / tileHeight), Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int dstJ = 0;
        for (double srcY = 0; srcY < srcHeight; srcY += tileHeight, dstJ++) {
            int dstI = 0;
            for (double srcX = 0; srcX < srcWidth; srcX += tileWidth, dstI++) {

                int[] colors = BitmapUtils.get2Colors(src, srcX, srcY, tileWidth, tileHeight);

                // draw colour for the square
                paint.setColor(colors[0]);
                dstCanvas.drawRect(dstI * destinationTileWidth, dstJ * destinationTileHeight, (dstI + 1) * destinationTileWidth, (dstJ + 1) * destinationTileHeight, paint);

                // draw colour for the circle
                paint.setColor(colors[1]);
                // The disc's bounding box is the same cell rectangle, so it touches all four sides
                // and the square colour shows only in the corners.
                RectF r = new RectF(dstI * destinationTileWidth, dstJ * destinationTileHeight, (dstI + 1) * destinationTileWidth, (dstJ + 1) * destinationTileHeight);
                dstCanvas.drawOval(r, paint);
            }
        }
        return dst;
    }
}
