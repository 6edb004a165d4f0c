/*
 * Draws a square tile in colors[0] with a half disc of colors[1] resting on one side, chosen by
 * quarterTurns clockwise quarter turns from the left. The disc's diameter spans the whole chosen
 * side, so that side is entirely colors[1] and the other three are colors[0]. getEdgeInfo encodes
 * the same mapping, so it and coreDraw must change together.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class HalfCircleInASquare extends SquareShapedTile {

    protected int quarterTurns;

    public HalfCircleInASquare(int quarterTurns) {
        super();
        this.quarterTurns = quarterTurns;
    }

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInASquare(0), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInASquare(1), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInASquare(2), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInASquare(3), 2));
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        HalfCircleInASquare result = new HalfCircleInASquare(quarterTurns);
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        // This save pairs with the restore after the disc and undoes the rotation for the caller.
        canvas.save();

        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        paint.setAntiAlias(true);

        canvas.translate(0.5f, 0.5f);
        canvas.rotate(quarterTurns * 90);
        canvas.translate(-0.5f, -0.5f);

        setColor(paint, colors[1]);
        // This oval has radius 0.5 and is centred at (0, 0.5), the middle of the left side. Only
        // its right half falls inside the tile, and its diameter covers the left side from y 0 to
        // 1.
        canvas.drawOval(new RectF(-0.5f, 0f, 0.5f, 1f), paint);

        canvas.restore();

        paint.setAntiAlias(false);
    }

    @Override
    public void drawEdges(Canvas canvas, Paint paint) {
        super.drawEdges(canvas, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(0.5f);
        canvas.drawText("" + quarterTurns, 0.2f, 0.8f, paint);
    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    @Override
    public Edge getEdgeInfo(Edge.Location location) {
        Edge edge;

        // Each clockwise quarter turn moves the disc's side from left to top, then to right, then
        // to bottom.
        if ((location == Edge.Location.LEFT && quarterTurns == 0) ||
                (location == Edge.Location.TOP && quarterTurns == 1) ||
                (location == Edge.Location.RIGHT && quarterTurns == 2) ||
                (location == Edge.Location.BOTTOM && quarterTurns == 3)) {
            edge = new Edge(new Edge.Stake(0f, null, colors[1]), new Edge.Stake(1.0f, null, colors[1]));
        } else {
            edge = new Edge(new Edge.Stake(0f, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
        }

        return edge;
    }
}
