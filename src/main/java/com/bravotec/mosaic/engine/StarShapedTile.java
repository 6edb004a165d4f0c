/*
 * Builds a static five-pointed star path in the unit square, with its outer points on radius 0.5
 * around the centre and the first point at the top, and uses it as the clip for everything the
 * tile draws.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class StarShapedTile extends NColorTile {

    public static final float SHORT_RATIO = 0.45f;

    static public final Path STAR_PATH;
    static {
        STAR_PATH = new Path();

        {
            STAR_PATH.reset();
            STAR_PATH.moveTo(0.5f, 0.0f);
            for (int n = 0; n < 10; ++n) {
                // Inner points sit at odd multiples of pi/5 and outer points at even ones, on
                // radii 0.5*SHORT_RATIO (0.225) and 0.5.
                float angle = (float) (Math.PI * (n * 2 + 1) / 5.0);
                STAR_PATH.lineTo((float) (0.5f + 0.5f * SHORT_RATIO * Math.sin(angle)), (float) (0.5f - 0.5f * SHORT_RATIO * Math.cos(angle)));
                angle = (float) (Math.PI * (n * 2 + 2) / 5.0);
                STAR_PATH.lineTo((float) (0.5f + 0.5f * Math.sin(angle)), (float) (0.5f - 0.5f * Math.cos(angle)));
            }
            STAR_PATH.lineTo(0.5f, 1.0f);
        }
    }
    @Override
    public void borderClip(Canvas canvas) {
        // Intersected with the clip already set, the tile's square or the outer star, both of which
        // hold the star.
        canvas.clipPath(STAR_PATH);
    }

}
