/*
 * Tile set with one tile: a square filled with colors[0] and a five-pointed star in colors[1],
 * drawn in the unit square.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.Path;

public class Star5MosaicProducer extends TileSetMosaicProducer {


    Star5MosaicProducer() {
        super();
    }

    Star5MosaicProducer(RecursiveTileParameters parameter) {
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
    public void drawTile(Canvas canvas, int tileIndex, int[] colors) {

        paint.setColor(colors[0]);
        canvas.drawRect(0, 0, 1, 1, paint);

        paint.setColor(colors[1]);

        // Inner vertices sit at 0.45 of the outer radius, 0.225 from the centre, while the tips
        // reach 0.5, so the top tip touches the tile edge at (0.5, 0).
        float shortRatio = 0.45f;

        Path path = new Path();
        path.reset();
        path.moveTo(0.5f,0.0f);
        // Each pass adds an inner vertex at an odd multiple of π/5 and a tip at an even multiple,
        // measured clockwise from straight up; the ten passes cover two full turns and retrace the
        // same outline.
        for (int i=0; i<10; i++) {
            float cx=0.5f;
            float cy=0.5f;
            float angle = (float)((2*i+1)*Math.PI/5);
            path.lineTo( (float)(cx + Math.sin(angle)*0.5 * shortRatio), (float)(cy - Math.cos(angle) *0.5 * shortRatio));
            angle = (float)((2*i+2)*Math.PI/5);
            path.lineTo((float)(cx + Math.sin(angle)*0.5), (float)(cy - Math.cos(angle)*0.5));
        }
        path.lineTo(0.5f,1.0f);
        canvas.drawPath(path, paint);




    }


}
