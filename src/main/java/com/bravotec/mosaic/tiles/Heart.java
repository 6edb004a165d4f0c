/*
 * A heart-shaped tile filled entirely with its one colour by drawing the shared HEART_PATH. The
 * generator holds this single prototype with a colour count of 1, and each clone takes the
 * caller's colour array itself.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.HeartShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class Heart extends HeartShapedTile {

    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new Heart(), 1);

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        Heart result = new Heart();
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);

        paint.setAntiAlias(true);
        canvas.drawPath(HEART_PATH, paint);
        paint.setAntiAlias(false);
    }
}
