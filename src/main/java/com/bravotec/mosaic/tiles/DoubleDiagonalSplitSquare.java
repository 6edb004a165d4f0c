/*
 * Draws a four-colour square cut by both diagonals into four triangles meeting at the centre:
 * right colors[0], top colors[1], bottom colors[2] and left colors[3]. Each triangle is drawn
 * twice, first aliased and then anti-aliased. getEdgeInfo reports each side as one flat colour,
 * that of the triangle on that side.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class DoubleDiagonalSplitSquare extends SquareShapedTile {

    /**
     * A single prototype asking for four colours, one per triangle.
     */
    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new DoubleDiagonalSplitSquare(), 4);

    /**
     * Returns a new tile that holds the given array itself, not a copy.
     */
    @Override
    public NColorTile cloneWithColors(int[] colors) {
        DoubleDiagonalSplitSquare t = new DoubleDiagonalSplitSquare();
        t.colors = colors;
        return t;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {

        // One Path is reused for all eight triangles; each reset clears the previous outline
        // before the next one is traced.
        Path path = new Path();

        // quadrant 1
        setColor(paint, colors[0]);

        path.reset();
        // Right triangle: top-right corner, then centre, then bottom-right corner, closed back to
        // the start.
        path.moveTo(1, 0);
        path.lineTo(.5f, .5f);
        path.lineTo(1, 1);
        path.lineTo(1, 0);
        canvas.drawPath(path, paint);

        // Quadrant 2
        setColor(paint, colors[1]);

        path.reset();
        path.moveTo(0, 0);
        path.lineTo(.5f, .5f);
        path.lineTo(1, 0);
        path.lineTo(0, 0);
        canvas.drawPath(path, paint);

        // Quadrant 3
        setColor(paint, colors[2]);

        path.reset();
        path.moveTo(1, 1);
        path.lineTo(.5f, .5f);
        path.lineTo(0, 1);
        path.lineTo(1, 1);
        canvas.drawPath(path, paint);

        // Quadrant 4
        setColor(paint, colors[3]);

        path.reset();
        path.moveTo(0, 1);
        path.lineTo(.5f, .5f);
        path.lineTo(0, 0);
        path.lineTo(0, 1);
        canvas.drawPath(path, paint);

        // Quadrants drawn again with anti-aliasing, quadrant 1
        paint.setAntiAlias(true);

        // In this second pass the triangles lie over their own aliased copies. The partly covered
        // pixels along the diagonals therefore blend with a neighbouring triangle's colour, not
        // with whatever was under the tile.
        setColor(paint, colors[0]);

        path.reset();
        path.moveTo(1, 0);
        path.lineTo(.5f, .5f);
        path.lineTo(1, 1);
        path.lineTo(1, 0);
        canvas.drawPath(path, paint);

        // Anti-aliased quadrant 2
        setColor(paint, colors[1]);

        path.reset();
        path.moveTo(0, 0);
        path.lineTo(.5f, .5f);
        path.lineTo(1, 0);
        path.lineTo(0, 0);
        canvas.drawPath(path, paint);

        // Anti-aliased quadrant 3
        setColor(paint, colors[2]);

        path.reset();
        path.moveTo(1, 1);
        path.lineTo(.5f, .5f);
        path.lineTo(0, 1);
        path.lineTo(1, 1);
        canvas.drawPath(path, paint);

        // Anti-aliased quadrant 4
        setColor(paint, colors[3]);

        path.reset();
        path.moveTo(0, 1);
        path.lineTo(.5f, .5f);
        path.lineTo(0, 0);
        path.lineTo(0, 1);
        canvas.drawPath(path, paint);

        // Anti-aliasing is turned off again because the paint belongs to the caller.
        paint.setAntiAlias(false);

    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    /**
     * Each side borders exactly one triangle, so its edge is one stake pair from 0 to 1 in that
     * triangle's colour. A location outside the four cases yields null.
     */
    @Override
    public Edge getEdgeInfo(Edge.Location location) {

        Edge rv = null;

        switch (location) {
            case LEFT:
                rv = new Edge(new Edge.Stake(0, null, colors[3]), new Edge.Stake(1f, null, colors[3]));
                break;

            case RIGHT:
                rv = new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                break;

            case TOP:
                rv = new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(1f, null, colors[1]));
                break;

            case BOTTOM:
                rv = new Edge(new Edge.Stake(0, null, colors[2]), new Edge.Stake(1f, null, colors[2]));
                break;
        }
        return rv;
    }
}
