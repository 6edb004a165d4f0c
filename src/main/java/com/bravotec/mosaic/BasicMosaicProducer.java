/*
 * Simplest tile-set producer: one tile kind filled with a single colour.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;

public class BasicMosaicProducer extends TileSetMosaicProducer {

    public BasicMosaicProducer() {
        super();
    }
    public BasicMosaicProducer(RecursiveTileParameters parameter) {
        super(parameter);
    }

    @Override
    public int getTileCount() {
        return 1;
    }

    @Override
    public int getColorCountForTile(int tileIndex) {
        return 1;
    }

    @Override
    public void drawTile(Canvas canvas, int tileIndex, int[] colorsIndices) {
        // The entry is passed straight to setColor, so it is used as a colour value; the tile
        // spans the unit square 0..1.
        paint.setColor(colorsIndices[0]);
        canvas.drawRect(0.f, 0.f, 1.f, 1.f, paint);
    }
}
