/*
 * Supplies the single tile kind for the tile-set mosaic: a square in the first of two colours,
 * overlaid by a diamond in the second whose corners are the midpoints of the unit square's sides.
 * It draws in 0..1 coordinates with the inherited paint.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * draw a diamond of the second colour on a square of the first colour
 */
public class DiamondMosaicProducer extends TileSetMosaicProducer {


    DiamondMosaicProducer() {
        super();
    }

    DiamondMosaicProducer(RecursiveTileParameters params) {
        super(params);
    }

    @Override
    public int getTileCount() {
        return 1;
    }

    @Override
    public int getColorCountForTile(int tileIndex) {
        return 2;
    }

    @Override
    public void drawTile(Canvas dstCanvas, int tileIndex, int[] tileColors) {
        paint.setColor(tileColors[0]);
        dstCanvas.drawRect(0, 0, 1, 1, paint);

        paint.setColor(tileColors[1]);
        Path path = new Path();
        path.reset();
        // The diamond covers exactly half of the unit square, so each colour fills an equal area.
        path.moveTo(0.5f, 0.0f);
        path.lineTo(1.0f, 0.5f);
        path.lineTo(0.5f, 1.0f);
        path.lineTo(0.0f, 0.5f);
        path.lineTo(0.5f, 0.0f);
        dstCanvas.drawPath(path, paint);
    }
}
