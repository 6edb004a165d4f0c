/*
 * Tile-set producer with one tile kind in two colours: a filled square with an inscribed circle on
 * top.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.RectF;

public class CircleMosaicProducer extends TileSetMosaicProducer {

    CircleMosaicProducer() {
    }

    CircleMosaicProducer(RecursiveTileParameters parameter) {
        super(parameter);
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
    public void drawTile(Canvas canvas, int tileIndex, int[] colorsIndices) {

        // The first colour fills the square, so the four corners outside the circle keep it.
        paint.setColor(colorsIndices[0]);
        canvas.drawRect(0.f, 0.f, 1.f, 1.f, paint);

        paint.setColor(colorsIndices[1]);
        // An oval bounded by the unit square is the circle that touches all four sides.
        canvas.drawOval(new RectF(0.f, 0.f, 1.f, 1.f), paint);
    }
}
