/*
 * Paints a square tile filled with colors[0] with a centred, anti-aliased dot in colors[1], and
 * reports colors[0] along every edge.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

/**
 * a dot in the center of the tile
 */
public class TinyCircleInASquare extends SquareShapedTile
{
    public static float diameter = 0.4f;
    /**
     * Built once when the class loads: with diameter 0.4 it spans 0.3 to 0.7 on both axes, and
     * later changes to diameter don't move it.
     */
    public static RectF CIRCLE = new RectF(0.5f - diameter / 2, 0.5f - diameter / 2, diameter / 2 + 0.5f, diameter / 2 + 0.5f);

    @Override
    public NColorTile cloneWithColors(int[] colors)
    {
        TinyCircleInASquare ret = new TinyCircleInASquare();
        // The array is shared, not copied, and coreDraw reads two entries from it.
        ret.colors = colors;
        return ret;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint)
    {
        setColor(paint, colors[0]);
        canvas.drawRect(0.0f, 0.0f, 1.0f, 1.0f, paint);
        paint.setAntiAlias(true);
        setColor(paint, colors[1]);
        canvas.drawOval(CIRCLE, paint);
        paint.setAntiAlias(false);
    }

    @Override
    public boolean hasEdgeInfo()
    {
        return true;
    }

    @Override
    public Edge getEdgeInfo(Edge.Location edgeLocation)
    {
        // Ignores edgeLocation: each side is a single run of the background color from 0 to 1.
        return new Edge(new Edge.Stake(0.0f, null, colors[0]), new Edge.Stake(1.0f, null, colors[0]));
    }

    public final static NColorTileGenerator GENERATOR = new NColorTileGenerator(new TinyCircleInASquare(), 2);
}
