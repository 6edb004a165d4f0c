/*
 * Draws a square tile in colors[0] with an isosceles triangle of colors[1], turned by quarterTurns
 * clockwise quarter turns. The triangle's base spans one whole side and its apex touches the
 * middle of the opposite side. All four turns are registered as two-colour generators. getEdgeInfo
 * reports the base side as colors[1] and the other sides as colors[0], so it must match the
 * rotation coreDraw applies.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class IsocelesTriangleInSquare extends SquareShapedTile {

    protected int quarterTurns;

    public IsocelesTriangleInSquare(int quarterTurns) {
        super();
        this.quarterTurns = quarterTurns;
    }

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new IsocelesTriangleInSquare(0), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new IsocelesTriangleInSquare(1), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new IsocelesTriangleInSquare(2), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new IsocelesTriangleInSquare(3), 2));
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        IsocelesTriangleInSquare result = new IsocelesTriangleInSquare(quarterTurns);
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        canvas.save();

        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        // Turns about the tile centre: move it to the origin, rotate, then move back. The save
        // above and the restore below undo this for the caller.
        canvas.translate(0.5f, 0.5f);
        canvas.rotate(quarterTurns * 90);
        canvas.translate(-0.5f, -0.5f);

        paint.setAntiAlias(true);

        setColor(paint, colors[1]);
        Path path = new Path();
        path.reset();
        // Unturned, the base runs along the top from (0, 0) to (1, 0) and the apex sits at (0.5,
        // 1), bottom middle. The last lineTo closes the outline at the start.
        path.moveTo(0f, 0f);
        path.lineTo(0.5f, 1f);
        path.lineTo(1f, 0f);
        path.lineTo(0f, 0f);

        canvas.drawPath(path, paint);

        paint.setAntiAlias(false);

        canvas.restore();
    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    @Override
    public Edge getEdgeInfo(Edge.Location location) {
        Edge edge;

        // Only the edge under the triangle's base is fully colors[1]; this must follow coreDraw's
        // clockwise rotation order: top, right, bottom, left.
        if ((location == Edge.Location.TOP && quarterTurns == 0) ||
                (location == Edge.Location.RIGHT && quarterTurns == 1) ||
                (location == Edge.Location.BOTTOM && quarterTurns == 2) ||
                (location == Edge.Location.LEFT && quarterTurns == 3)) {
            edge = new Edge(new Edge.Stake(0f, null, colors[1]), new Edge.Stake(1.0f, null, colors[1]));
        } else {
            // The other three sides meet the triangle only at a corner or at the apex point, so
            // they report colors[0].
            edge = new Edge(new Edge.Stake(0f, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
        }

        return edge;
    }
}
