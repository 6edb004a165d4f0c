/*
 * A tile set for TileSetMosaicProducer. Tile 0 is a plain square of one color, and each other tile
 * draws a second-color oval over that square, clipped by the tile edges into a full, half or
 * quarter circle.
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ManyCirclesMosaicProducer extends TileSetMosaicProducer
{
    ManyCirclesMosaicProducer()
    {
        super();
    }

    ManyCirclesMosaicProducer(RecursiveTileParameters p)
    {
        super(p);
    }

    @Override
    public int getTileCount()
    {
        return 9;
    }

    @Override
    public int getColorCountForTile(int tile)
    {
        // Tile 0 needs only a background color, while every other tile needs two colors:
        // background and oval.
        return tile == 0 ? 1 : 2;
    }

    @Override
    public void drawTile(Canvas canvas, int tile, int[] colors)
    {
        paint.setColor(colors[0]);
        // Fills the unit square, so tiles are drawn in a 0..1 coordinate space.
        canvas.drawRect(0,0,1,1, paint);

        if (tile != 0)
        {
            paint.setColor(colors[1]);

            switch (tile)
            {
                case 1:
                    canvas.drawOval(new RectF(0, 0, 1, 1), paint);
                    break;
                case 2:
                    // Cases 2 to 5 center a unit circle on the left, right, top and bottom edge,
                    // which leaves a half circle inside the tile.
                    canvas.drawOval(new RectF(-.5f, 0, .5f, 1), paint);
                    break;
                case 3:
                    canvas.drawOval(new RectF(.5f, 0, 1.5f, 1), paint);
                    break;
                case 4:
                    canvas.drawOval(new RectF(0, -.5f, 1, .5f), paint);
                    break;
                case 5:
                    canvas.drawOval(new RectF(0, .5f, 1, 1.5f), paint);
                    break;
                case 6:
                    // Cases 6 to 8 center a radius-1 circle on the top-left, top-right and
                    // bottom-left corner, which leaves a quarter circle inside the tile.
                    canvas.drawOval(new RectF(-1f, -1f, 1, 1), paint);
                    break;
                case 7:
                    canvas.drawOval(new RectF(0, -1f, 2, 1), paint);
                    break;
                case 8:
                    canvas.drawOval(new RectF(-1f, 0, 1, 2), paint);
                    break;
                case 9:
                    canvas.drawOval(new RectF(0, 0, 2, 2), paint);
                    break;
            }
        }
    }
}
