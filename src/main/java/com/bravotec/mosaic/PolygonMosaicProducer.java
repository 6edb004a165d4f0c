/*
 * Draws the tiles of a tile set into the unit square from 0 to 1, using the inherited paint. Tile
 * 0 is a plain fill. Tile 1 adds two triangles cut from a circle of radius 0.5, and tiles 2 to 9
 * are two triangle shapes, each in four 90-degree rotations. Each tile first fills the square with
 * colors[0] and draws any shape in colors[1].
 */
package com.bravotec.mosaic;

import android.graphics.Canvas;
import android.graphics.Path;

public class PolygonMosaicProducer extends TileSetMosaicProducer {

    PolygonMosaicProducer() {
    }

    PolygonMosaicProducer(RecursiveTileParameters params) {
        super(params);
    }

    @Override
    public int getTileCount() {
        // One plain tile, one two-triangle tile, and two shapes times four rotations, giving 10.
        return 1 + 1 + 8;
    }

    @Override
    public int getColorCountForTile(int tile) {
        // Tile 0 reads only colors[0]; every other tile also reads colors[1].
        return (tile == 0) ? 1 : 2;
    }

    @Override
    public void drawTile(Canvas canvas, int tile, int[] colors) {
        paint.setColor(colors[0]);
        canvas.drawRect(0, 0, 1, 1, paint);

        if (tile == 0) {
            return;
        }

        paint.setColor(colors[1]);
        if (tile == 1) {
            Path path = new Path();
            // a1 is 30 degrees and a2 is 150 degrees. With centre 0.5 and radius 0.5, the points
            // at -30 and -150 degrees are about (0.933, 0.25) and (0.067, 0.25). Together with the
            // apex (0.5, 1), they form the first triangle. The second mirrors it with the apex
            // (0.5, 0) and points near (0.933, 0.75) and (0.067, 0.75).
            double a1 = Math.PI / 6.0;
            double a2 = 5.0 * a1;
            double r = .5;
            double c = 0.5;
            path.reset();
            path.moveTo(0.5f, 1.0f);
            path.lineTo((float) (c + r * Math.cos(-a1)), (float) (c + r * Math.sin(-a1)));
            path.lineTo((float) (c + r * Math.cos(-a2)), (float) (c + r * Math.sin(-a2)));
            path.lineTo(0.5f, 1.0f);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(0.5f, 0.0f);
            path.lineTo((float) (c + r * Math.cos(a1)), (float) (c + r * Math.sin(a1)));
            path.lineTo((float) (c + r * Math.cos(a2)), (float) (c + r * Math.sin(a2)));
            path.lineTo(0.5f, 0.0f);
            canvas.drawPath(path, paint);
        } else if (tile >= 2) {
            // Tiles 2 to 5 are spoke 0 and tiles 6 to 9 are spoke 1. For example, tile 7 gives
            // spoke (7-2)/4 = 1 and rot 5%4 = 1, which is a 90-degree turn.
            int spoke = (tile - 2) / 4;
            int rot = (tile - 2) % 4;
            // Rotates about the square's centre (0.5, 0.5). The transform is not restored here, so
            // it is still applied to the canvas when drawTile returns.
            canvas.translate(0.5f, 0.5f);
            canvas.rotate(90 * rot);
            canvas.translate(-0.5f, -0.5f);
            Path path = new Path();
            switch (spoke) {
                // Triangle with corners (0,0), (0,1) and (1,1), which is half the square cut along
                // its diagonal.
                case 0:
                    path.reset();
                    path.moveTo(0.0f, 0.0f);
                    path.lineTo(0.0f, 1.0f);
                    path.lineTo(1.0f, 1.0f);
                    path.lineTo(0.0f, 0.0f);
                    canvas.drawPath(path, paint);
                    break;
                // Triangle with its base on the edge y = 0 and its apex at the midpoint (0.5, 1)
                // of the opposite edge.
                case 1:
                    path.reset();
                    path.moveTo(0.0f, 0.0f);
                    path.lineTo(0.5f, 1.0f);
                    path.lineTo(1.0f, 0.0f);
                    path.lineTo(0.0f, 0.0f);
                    canvas.drawPath(path, paint);
                    break;
            }
        }
    }

}
