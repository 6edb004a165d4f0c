/*
 * Draws a square tile in colors[0] with a heart of colors[1], built from two line segments and two
 * mirrored cubic curves whose points are the public constants below. The heart stays inside the
 * tile, so getEdgeInfo reports colors[0] on every side.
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

public class HeartInASquare extends SquareShapedTile {

    protected int quarterTurns;

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HeartInASquare(), 2));
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        HeartInASquare result = new HeartInASquare();
        result.colors = colors;
        return result;
    }

    /**
     * The heart's tip is at (x4, y0) = (0.5, 0.9). Its left side runs up to (x1, y1), and the lobe
     * curves over to the notch at (x4, y4) = (0.5, 0.3).
     */
    public static final float y0 = 0.9f;
    public static final float x1 = 0.2f;
    public static final float y1 = 0.63f;
    public static final float x2 = -0.1f;
    public static final float y2 = 0.3f;
    public static final float x3 = 0.2f;
    public static final float y3 = 0.0f;
    public static final float x4 = 0.5f;
    public static final float dy = 0.1f;
    public static final float y4 = 0.3f;

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        canvas.save();

        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        paint.setAntiAlias(true);

        setColor(paint, colors[1]);

        Path path = new Path();
        path.reset();
        path.moveTo(x4, y0);
        path.lineTo(x1, y1);
        // The control point x2 = -0.1 lies outside the tile, but a cubic only bends toward its
        // control points, and this lobe's leftmost point is near x = 0.08.
        path.cubicTo(x2, y2, x3, y3, x4, y4);
        // right lobe mirrors the left one around x = 0.5
        path.cubicTo(1 - x3, y3, 1 - x2, y2, 1 - x1, y1);
        path.lineTo(x4, y0);

        canvas.drawPath(path, paint);

        canvas.restore();

        paint.setAntiAlias(false);
    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    @Override
    public Edge getEdgeInfo(Edge.Location location) {
        return new Edge(new Edge.Stake(0f, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
    }

}
