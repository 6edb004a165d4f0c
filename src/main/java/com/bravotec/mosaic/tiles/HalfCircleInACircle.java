/*
 * Draws a round tile split into two half discs, colors[0] on one side and colors[1] on the other,
 * with the split turned by quarterTurns times 90 degrees. The static block registers all four
 * turns, each as a two-colour generator. Clipping and rotation both sit between save and restore,
 * so the caller's canvas comes back unchanged.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class HalfCircleInACircle extends CircleShapedTile {

    protected int quarterTurns;

    public HalfCircleInACircle(int quarterTurns) {
        super();
        this.quarterTurns = quarterTurns;
    }

    public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

    static {
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInACircle(0), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInACircle(1), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInACircle(2), 2));
        GENERATOR.addTileGenerator(new NColorTileGenerator(new HalfCircleInACircle(3), 2));
    }

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        // The clone keeps the prototype's rotation and takes the caller's array itself, not a
        // copy.
        HalfCircleInACircle result = new HalfCircleInACircle(quarterTurns);
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);

        canvas.save();

        Path clip = new Path();
        clip.addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
        // Clipping before any fill keeps both colours inside the circle of radius 0.5 centred in
        // the unit tile.
        canvas.clipPath(clip, Region.Op.INTERSECT);

        setColor(paint, colors[0]);
        canvas.drawRect(0f, 0f, 1f, 1f, paint);

        // Rotates about the tile centre (0.5, 0.5) by moving it to the origin, turning, then
        // moving back. With quarterTurns 1, the left half drawn below ends up as the top half.
        canvas.translate(0.5f, 0.5f);
        canvas.rotate(quarterTurns * 90);
        canvas.translate(-0.5f, -0.5f);

        setColor(paint, colors[1]);
        // The left half of the tile; after clipping to the circle it is the half disc left of the
        // vertical diameter.
        canvas.drawRect(0f, 0f, 0.5f, 1f, paint);

        canvas.restore();

        paint.setAntiAlias(false);
    }

}
