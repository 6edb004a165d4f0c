/*
 * Draws a square tile in colors[0] with one capital letter in colors[1], with one two-colour
 * generator per letter A to Z. getEdgeInfo ignores the letter and reports colors[0] on every side.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class LetterInASquare extends SquareShapedTile {

    protected char[] text;

    public LetterInASquare(char c) {
        super();
        // The letter is held in a one-element array, the form the char-array drawText call reads.
        text = new char[] { c };
    }

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    static {
        for (char i = 'A'; i <= 'Z'; i++) {
            GENERATOR.addTileGenerator(new NColorTileGenerator(new LetterInASquare(i), 2));
        }
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        // The clone is rebuilt from text[0], so it gets its own array with the same letter.
        LetterInASquare result = new LetterInASquare(text[0]);
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        setColor(paint, colors[1]);

        // Size and position are in tile units: size 1.1, with the baseline at y 0.9 and the text
        // starting 0.1 from the left.
        paint.setTextSize(1.1f);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, 1, r);
        canvas.drawText(text, 0, 1, 0.1f, 0.9f, paint);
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
