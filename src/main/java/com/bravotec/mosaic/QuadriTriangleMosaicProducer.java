/*
 * Tile set with one square tile, cut by its two diagonals into four triangles that meet at the
 * centre, each filled with its own color. drawTile works in the unit square from 0 to 1, and
 * getColorCountForTile asks for four colors, one per triangle.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.Path;

public class QuadriTriangleMosaicProducer extends TileSetMosaicProducer {


    QuadriTriangleMosaicProducer() {
        super();
    }

    QuadriTriangleMosaicProducer(RecursiveTileParameters parameter) {
        super(parameter);
    }

    @Override
    public int getTileCount() {
        return 1;
    }

    @Override
    public int getColorCountForTile(int tileIndex) {
        return 4;
    }

    @Override
    public void drawTile(Canvas canvas, int tileIndex, int[] colors) {

        Path path = new Path();

        // Triangles are drawn in this order: colors[0] fills the right triangle, colors[1] the
        // top, colors[2] the bottom and colors[3] the left.
        paint.setColor(colors[0]);
        path.reset();
        path.moveTo(1,0);
        path.lineTo(0.5f,0.5f);
        path.lineTo(1,1);
        path.lineTo(1,0);
        canvas.drawPath(path, paint);

    paint.setColor(colors[1]);
        path.reset();
        path.moveTo(0,0);
        path.lineTo(0.5f, 0.5f);
        path.lineTo(1,0);
        path.lineTo(0,0);
        canvas.drawPath(path, paint);

    paint.setColor(colors[2]);
        path.reset();
        path.moveTo(1,1);
        path.lineTo(0.5f,0.5f);
        path.lineTo(0,1);
        path.lineTo(1,1);
        canvas.drawPath(path, paint);

    paint.setColor(colors[3]);
        path.reset();
        path.moveTo(0,1);
        path.lineTo(0.5f,0.5f);
        path.lineTo(0,0);
        path.lineTo(0,1);
        canvas.drawPath(path, paint);
    }


}
