/*
 * Draws a five-colour square of equal bands: colors[0] fills the tile, and colors[1] to colors[4]
 * paint four bands of one fifth each over it, so the last fifth shows colors[0]. quarterTurns 0
 * gives horizontal bands starting at the top, and 1 turns them a quarter turn clockwise.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class FiveRectSquare extends SquareShapedTile {

    /**
     * Two variants, horizontal and vertical, each asking for five colours.
     */
    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();
    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new FiveRectSquare(0), 5));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new FiveRectSquare(1), 5));
    }

    protected int quarterTurns = 0;

    public FiveRectSquare(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        // Returns a new tile of the same orientation holding the given array itself, not a copy.
        FiveRectSquare t = new FiveRectSquare(quarterTurns);
        t.colors = colors;
        return t;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        canvas.save();
        // rotate about the middle of the tile.
        canvas.translate(.5f, .5f);
        // For quarterTurns 1 a point (x, y) goes to (1 - y, x). The colors[1] band at the top
        // therefore ends up at the right edge, and the uncovered colors[0] fifth ends up at the
        // left.
        canvas.rotate(quarterTurns * 90);
        canvas.translate(-.5f, -.5f);
        setColor(paint, colors[1]);
        canvas.drawRect(0, 0, 1f, .2f, paint);
        setColor(paint, colors[2]);
        canvas.drawRect(0, .2f, 1f, .4f, paint);
        setColor(paint, colors[3]);
        canvas.drawRect(0, .4f, 1f, .6f, paint);
        setColor(paint, colors[4]);
        canvas.drawRect(0, .6f, 1f, .8f, paint);
        canvas.restore();
    }
}
