/*
 * Random-layout counterpart of the basic producer: one tile kind with one colour.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;

public class BasicRandomMosaicProducer extends RandomMosaicProducer {

    public BasicRandomMosaicProducer() {
        super();
    }

    public BasicRandomMosaicProducer(RecursiveTileParameters parameter) {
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
    public void drawTile(Canvas canvas, int randomIndex, int[] colorsIndices) {
        // The entry is used directly as a paint colour, and the rectangle fills the whole unit
        // square.
        paint.setColor(colorsIndices[0]);
        canvas.drawRect(0.f, 0.f, 1.f, 1.f, paint);
    }
}
