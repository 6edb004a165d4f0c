/*
 * Draws a square tile as a colors[0] background with four circular bulges, one pushing in from
 * each side, and reports each side as a single colour. The circles are centred half a unit outside
 * the middle of each side. getEdgeInfo must use the same colour index per side as coreDraw: left
 * 1, top 2, bottom 3, right 4.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class FourCirclePartsInASquare extends SquareShapedTile {

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    /**
     * At sqrt(2)/2, about 0.707, the circle centred at (-0.5, 0.5) passes exactly through the
     * corners (0, 0) and (0, 1). It therefore covers the whole left side and reaches about 0.207
     * into the tile. Neighbouring circles have centres sqrt(2) apart, so they meet only at the
     * shared corner.
     */
    protected static float RADIUS = (float) (Math.sqrt(2f) / 2);

    static {
        // coreDraw reads colors[0] through colors[4], the five colours given here.
        GENERATOR.addTileGenerator(new NColorTileGenerator( new FourCirclePartsInASquare(), 5));
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        FourCirclePartsInASquare result = new FourCirclePartsInASquare();
        // The clone takes the caller's array itself, not a copy.
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        paint.setAntiAlias(true);

        setColor(paint, colors[1]);
        canvas.drawOval(new RectF(-0.5f - RADIUS, 0.5f - RADIUS, -0.5f + RADIUS, 0.5f + RADIUS), paint);

        setColor(paint, colors[2]);
        canvas.drawOval(new RectF(0.5f - RADIUS, -0.5f - RADIUS, 0.5f + RADIUS, -0.5f + RADIUS), paint);

        setColor(paint, colors[3]);
        canvas.drawOval(new RectF(0.5f - RADIUS, 1.5f - RADIUS, 0.5f + RADIUS, 1.5f + RADIUS), paint);

        setColor(paint, colors[4]);
        canvas.drawOval(new RectF(1.5f - RADIUS, 0.5f - RADIUS, 1.5f + RADIUS, 0.5f + RADIUS), paint);

        paint.setAntiAlias(false);
    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    @Override
    public Edge getEdgeInfo(Edge.Location location) {
        Edge edge = null;

        // A location outside these four cases leaves edge null.
        switch (location) {
            case LEFT:
                edge = new Edge(new Edge.Stake(0f, null, colors[1]), new Edge.Stake(1f, null, colors[1]));
                break;
            case RIGHT:
                edge = new Edge(new Edge.Stake(0f, null, colors[4]), new Edge.Stake(1f, null, colors[4]));
                break;
            case TOP:
                edge = new Edge(new Edge.Stake(0f, null, colors[2]), new Edge.Stake(1f, null, colors[2]));
                break;
            case BOTTOM:
                edge = new Edge(new Edge.Stake(0f, null, colors[3]), new Edge.Stake(1f, null, colors[3]));
                break;
        }

        return edge;
    }
}
