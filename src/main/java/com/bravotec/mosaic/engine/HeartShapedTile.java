/*
 * Heart-shaped NColorTile whose border clip is a path in the tile's unit square, built once in a
 * static block.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class HeartShapedTile extends NColorTile {

    public static final Path HEART_PATH = new Path();

    public static final float y0 = 0.9f;
    public static final float y1 = 0.63f;


    public static final float x1 = 0.2f;
    public static final float y2 = 0.3f;
    public static final float x2 = -0.1f;
    public static final float x3 = 0.2f;
    public static final float y3 = 0;
    public static final float x4 = 0.5f;
    public static final float y4 = 0.3f;
    public static final float dy = 0.1f;

    static {
        // implementation uses bezier curves, mirrored around x = x4

        HEART_PATH.reset();
        // The second moveTo sets the real start, (0.5, 0.9), the heart's tip; the first draws
        // nothing.
        HEART_PATH.moveTo(x4, y3);
        HEART_PATH.moveTo(x4, y0);
        HEART_PATH.lineTo(x1, y1);
        HEART_PATH.cubicTo(x2, y2, x3, y3, x4, y4);
        // Mirror of the previous curve about x = 0.5 (x becomes 1 − x), ending at (0.8, 0.63)
        // before the line back to the tip.
        HEART_PATH.cubicTo(2 * x4 - x3, y3, 2 * x4 - x2, y2, 2 * x4 - x1, y1);
        HEART_PATH.lineTo(x4, y0);
    }

    @Override
    public void borderClip(Canvas canvas) {
        canvas.clipPath(HEART_PATH);
    }
}
