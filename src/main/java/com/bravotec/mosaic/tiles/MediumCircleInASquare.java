/*
 * Draws a square tile in colors[0] with a centred circle of colors[1]. The circle does not reach
 * the sides, so getEdgeInfo reports colors[0] on every side.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class MediumCircleInASquare extends SquareShapedTile {

    public static float diameter = 0.75f;
    /**
     * With diameter 0.75 this spans (0.125, 0.125) to (0.875, 0.875), leaving a 0.125 margin on
     * each side. It is computed once when the class loads, so later assignments to diameter do not
     * resize it.
     */
    public static RectF CIRCLE =
            new RectF(0.5f - diameter/2f, 0.5f - diameter/2f,
                    0.5f + diameter/2f, 0.5f + diameter/2f);

    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new MediumCircleInASquare(), 2);

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        MediumCircleInASquare result = new MediumCircleInASquare();
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        paint.setAntiAlias(true);
        setColor(paint, colors[1]);
        canvas.drawOval(CIRCLE, paint);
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
