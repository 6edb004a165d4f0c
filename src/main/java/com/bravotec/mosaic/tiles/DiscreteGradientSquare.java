/*
 * Draws a two-colour square tile in six variants chosen by quarterTurns, and reports for each side
 * the positions along it where the colour changes. Variants 0 and 1 paint three stripes of
 * colors[1] over a colors[0] background, with widths shrinking through 3, 2 and 1 twelfths, and
 * variant 1 turns them a quarter turn. Variants 2 to 5 paint three rings of the same widths
 * centred on one corner, and only the part of each ring inside the tile shows. coreDraw and
 * getEdgeInfo each encode the same geometry, so a change to one must be made in the other too. The
 * static GENERATOR holds one prototype per variant.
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

public class DiscreteGradientSquare extends SquareShapedTile {

    /**
     * One generator per variant, 0 to 5, each asked for two colours; each prototype is built with
     * no colours set by this class.
     */
    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();
    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(0), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(1), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(2), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(3), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(4), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new DiscreteGradientSquare(5), 2));
    }

    /**
     * Selects the variant and is also the rotation step: the canvas turns quarterTurns * 90
     * degrees, so 4 gives the same orientation as 0 and 5 the same as 1. This lets variants 2 to 5
     * put the ring corner at each of the four corners. getEdgeInfo returns null for values outside
     * 0 to 5.
     */
    protected int quarterTurns = 0;

    public DiscreteGradientSquare(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    /**
     * Makes a new tile of the same variant and keeps the given array itself, not a copy, so later
     * writes to that array show in the returned tile.
     */
    @Override
    public NColorTile cloneWithColors(int[] colors) {
        DiscreteGradientSquare t = new DiscreteGradientSquare(quarterTurns);
        t.colors = colors;
        return t;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        // The whole unit square is filled with colors[0] first; the stripes or rings are drawn
        // over it, and any area they leave free shows this background.
        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        // 0 and 1: straight stripes of decreasing width
        if (quarterTurns < 2) {
            // save and restore bracket the rotation so it does not carry over to whatever the
            // caller draws on this canvas afterwards.
            canvas.save();
            // rotate about the middle of the tile.
            canvas.translate(.5f, .5f);
            // Android rotates clockwise for positive degrees, so a point (x, y) goes to (1 - y, x)
            // for quarterTurns 1. A band at the top, with y in 0..3u, therefore lands at the
            // right, with x in 9u..12u.
            canvas.rotate(quarterTurns * 90);
            canvas.translate(-.5f, -.5f);
            setColor(paint, colors[1]);
            // The tile is split into twelve units. Stripes cover 0..3, 4..6 and 8..9 units, so the
            // widths go 3, 2, 1 while the gaps go 1, 2 and then 3 up to the far side.
            final float unit = 1f / 12;  // 0.083333336 actually
            canvas.drawRect(0, 0, 1f, 3 * unit, paint);
            canvas.drawRect(0, 4 * unit, 1f, 6 * unit, paint);
            canvas.drawRect(0, 8 * unit, 1f, 9 * unit, paint);
            canvas.restore();
        }  else {          // 2 to 5: concentric rings around a corner
            // Same rotation about the middle as above, but the rings are built around the origin
            // corner. Turns of 180, 270, 360 and 450 degrees place that corner at bottom-right,
            // bottom-left, top-left and top-right for quarterTurns 2, 3, 4 and 5.
            canvas.save();
            canvas.translate(.5f, .5f);
            canvas.rotate(quarterTurns * 90);
            canvas.translate(-.5f, -.5f);
            setColor(paint, colors[1]);
            // A stroked circle paints a band centred on its radius, with half the stroke width on
            // each side.
            paint.setStyle(Paint.Style.STROKE);
            final float unit = 1f / 12;  // 0.083333336 actually
            paint.setStrokeWidth(3 * unit);
            // Radius 1.5u with stroke 3u covers distances 0 to 3u from the corner, the same band
            // as the first stripe.
            canvas.drawOval(new RectF(-1.5f * unit, -1.5f * unit, 1.5f*unit, 1.5f*unit), paint);
            paint.setStrokeWidth(2 * unit);
            // Radius 5u with stroke 2u covers distances 4u to 6u.
            canvas.drawOval(new RectF(-5f * unit, -5f * unit, 5f*unit, 5f*unit), paint);
            paint.setStrokeWidth(1 * unit);
            // Radius 8.5u with stroke 1u covers distances 8u to 9u, leaving everything beyond 9u
            // as background.
            canvas.drawOval(new RectF(-8.5f * unit, -8.5f * unit, 8.5f*unit, 8.5f*unit), paint);
            // Put back to FILL because the paint comes from the caller; left as STROKE, later
            // fills made with it, such as the background rectangle here, would draw only outlines.
            paint.setStyle(Paint.Style.FILL);
            canvas.restore();
        }
    }

    @Override
    public boolean hasEdgeInfo() {
        return true;
    }

    /**
     * Describes one side as a list of stakes. Each stake gives a position along the side from 0 to
     * 1, a number that is null on the two end stakes, and the colour from that position on.
     * Positions run from the top on LEFT and RIGHT and from the left on TOP and BOTTOM. They use
     * the same 0, 3, 4, 6, 8, 9 and 12 units as coreDraw.
     */
    @Override
    public Edge getEdgeInfo(Edge.Location location) {

        final float unit = 1f / 12;

        switch (quarterTurns) {

            // Horizontal stripes at the top. The left and right sides cross all three stripes, the
            // top lies wholly in the widest one, and the bottom, below 9u, lies wholly in
            // background.
            case 0:
                switch (location) {
                    case LEFT:
                        // LEFT traced down the side: colors[1] from 0, background from 3u, stripe
                        // from 4u, background from 6u, stripe from 8u, then background from 9u to
                        // the end at 12u.
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 180f, colors[0]), new Edge.Stake(4 * unit, 180f, colors[1]), new Edge.Stake(6 * unit, 180f, colors[0]), new Edge.Stake(8 * unit, 180f, colors[1]), new Edge.Stake(9 * unit, 180f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 0f, colors[0]), new Edge.Stake(4 * unit, 0f, colors[1]), new Edge.Stake(6 * unit, 0f, colors[0]), new Edge.Stake(8 * unit, 0f, colors[1]), new Edge.Stake(9 * unit, 0f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(1f, null, colors[1]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                }
                break;

            // Stripes turned 90 degrees clockwise: the right side lies inside a stripe and the left
            // side in background.
            case 1:
                switch (location) {
                    case LEFT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(1f, null, colors[1]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 90f, colors[1]), new Edge.Stake(4 * unit, 90f, colors[0]), new Edge.Stake(6 * unit, 90f, colors[1]), new Edge.Stake(8 * unit, 90f, colors[0]), new Edge.Stake(9 * unit, 90f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 270f, colors[1]), new Edge.Stake(4 * unit, 270f, colors[0]), new Edge.Stake(6 * unit, 270f, colors[1]), new Edge.Stake(8 * unit, 270f, colors[0]), new Edge.Stake(9 * unit, 270f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                }
                break;

            // Rings round the bottom-right corner. Left and top stay in background, while right
            // and bottom start in background and reach the widest ring at 9u, next to that corner.
            case 2:
                switch (location) {
                    case LEFT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 0f, colors[1]), new Edge.Stake(4 * unit, 0f, colors[0]), new Edge.Stake(6 * unit, 0f, colors[1]), new Edge.Stake(8 * unit, 0f, colors[0]), new Edge.Stake(9 * unit, 0f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 180f, colors[1]), new Edge.Stake(4 * unit, 180f, colors[0]), new Edge.Stake(6 * unit, 180f, colors[1]), new Edge.Stake(8 * unit, 180f, colors[0]), new Edge.Stake(9 * unit, 180f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                }
                break;

            // Rings round the bottom-left corner. LEFT runs down into the rings and ends in the
            // widest one, while BOTTOM starts inside it at the corner.
            case 3:
                switch (location) {
                    case LEFT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 270f, colors[1]), new Edge.Stake(4 * unit, 270f, colors[0]), new Edge.Stake(6 * unit, 270f, colors[1]), new Edge.Stake(8 * unit, 270f, colors[0]), new Edge.Stake(9 * unit, 270f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 180f, colors[0]), new Edge.Stake(4 * unit, 180f, colors[1]), new Edge.Stake(6 * unit, 180f, colors[0]), new Edge.Stake(8 * unit, 180f, colors[1]), new Edge.Stake(9 * unit, 180f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                }
                break;
            // Rings round the top-left corner, so LEFT and TOP both begin in the widest ring at
            // position 0 and the other two sides are plain background.
            case 4:
                switch (location) {
                    case LEFT:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 180f, colors[0]), new Edge.Stake(4 * unit, 180f, colors[1]), new Edge.Stake(6 * unit, 180f, colors[0]), new Edge.Stake(8 * unit, 180f, colors[1]), new Edge.Stake(9 * unit, 180f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 90f, colors[0]), new Edge.Stake(4 * unit, 90f, colors[1]), new Edge.Stake(6 * unit, 90f, colors[0]), new Edge.Stake(8 * unit, 90f, colors[1]), new Edge.Stake(9 * unit, 90f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                }
                break;
            // Rings round the top-right corner. TOP ends in the widest ring at 12u and RIGHT
            // begins in it at 0.
            case 5:
                switch (location) {
                    case LEFT:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                    case RIGHT:
                        return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(3 * unit, 0f, colors[0]), new Edge.Stake(4 * unit, 0f, colors[1]), new Edge.Stake(6 * unit, 0f, colors[0]), new Edge.Stake(8 * unit, 0f, colors[1]), new Edge.Stake(9 * unit, 0f, colors[0]), new Edge.Stake(12 * unit, null, colors[0]));
                    case TOP:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(3 * unit, 90f, colors[1]), new Edge.Stake(4 * unit, 90f, colors[0]), new Edge.Stake(6 * unit, 90f, colors[1]), new Edge.Stake(8 * unit, 90f, colors[0]), new Edge.Stake(9 * unit, 90f, colors[1]), new Edge.Stake(12 * unit, null, colors[1]));
                    case BOTTOM:
                        return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1f, null, colors[0]));
                }
                break;
        }
        // Reached when quarterTurns is outside 0 to 5 or location matches none of the four cases.
        return null;
    }
}
