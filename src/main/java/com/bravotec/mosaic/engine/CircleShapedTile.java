package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Tiles drawn in the unit square with a circular outline inscribed in it.
 */
public abstract class CircleShapedTile extends NColorTile {
    static public final RectF RECT1_1 = new RectF(0, 0, 1, 1);
    static public final Path CIRCLE_PATH = new Path();

    static {
        // Centre (0.5, 0.5) and radius 0.5 make the circle touch all four edges of the unit
        // square.
        CIRCLE_PATH.addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
    }

    @Override
    public void borderClip(Canvas canvas) {
        // Intersected with the clip already set, which holds the circle, so the circle sets the
        // drawable area.
        canvas.clipPath(CIRCLE_PATH);
    }
}
