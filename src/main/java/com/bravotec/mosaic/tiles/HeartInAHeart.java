/*
 * Draws a heart-shaped tile as HEART_PATH in colors[0], with a half-size copy of the same path in
 * colors[1] on top, scaled about the tile centre.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.HeartShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class HeartInAHeart extends HeartShapedTile {

    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new HeartInAHeart(), 2);

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        HeartInAHeart result = new HeartInAHeart();
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);

        setColor(paint, colors[0]);
        canvas.drawPath(HEART_PATH, paint);

        canvas.save();

        // These three steps map any point p to 0.5 + 0.5 * (p - 0.5). So the square (0, 0) to (1,
        // 1) lands on (0.25, 0.25) to (0.75, 0.75).
        canvas.translate(0.5f, 0.5f);
        canvas.scale(0.5f, 0.5f);
        canvas.translate(-0.5f, -0.5f);

        setColor(paint, colors[1]);
        canvas.drawPath(HEART_PATH, paint);

        canvas.restore();

        paint.setAntiAlias(false);
    }
}
