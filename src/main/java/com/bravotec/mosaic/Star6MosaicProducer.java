/*
 * Tile set with one tile: a square in colors[0] overlaid with two triangles in colors[1], one
 * pointing down and one pointing up. Together the triangles form a six-pointed star whose tips lie
 * on a circle of radius 0.5 in the unit square.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.Path;

public class Star6MosaicProducer extends TileSetMosaicProducer {


    Star6MosaicProducer() {
        super();
    }

    Star6MosaicProducer(RecursiveTileParameters parameter) {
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

        Path path = new Path();

        path.reset();
        // Apex at the bottom edge, with corners 30° above the horizontal, at about (0.933, 0.25)
        // and (0.067, 0.25).
        path.moveTo(0.5f,1.0f);
        path.lineTo((float)(0.5+Math.cos(-Math.PI/6)*0.5),(float)(0.5+Math.sin(-Math.PI/6)*0.5));
        path.lineTo((float)(0.5+Math.cos(-Math.PI*5/6)*0.5),(float)(0.5+Math.sin(-Math.PI*5/6)*0.5));
        path.lineTo(0.5f,1.0f);
        canvas.drawPath(path, paint);

        path.reset();
        // Mirror image of the first triangle: apex at the top edge, with corners at about (0.933,
        // 0.75) and (0.067, 0.75).
        path.moveTo(0.5f,0.0f);
        path.lineTo((float)(0.5+Math.cos(Math.PI/6)*0.5),(float)(0.5+Math.sin(Math.PI/6)*0.5));
        path.lineTo((float)(0.5+Math.cos(Math.PI*5/6)*0.5),(float)(0.5+Math.sin(Math.PI*5/6)*0.5));
        path.lineTo(0.5f,0.0f);
        canvas.drawPath(path, paint);



    }


}
