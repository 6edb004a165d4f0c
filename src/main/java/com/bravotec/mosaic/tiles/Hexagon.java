/*
 * A hexagon-shaped tile filled with its one colour by drawing the shared HEXAGON_PATH; the
 * generator holds this single prototype with a colour count of 1.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.HexagonShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class Hexagon extends HexagonShapedTile {

    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new Hexagon(), 1);

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        Hexagon result = new Hexagon();
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        setColor(paint, colors[0]);

        paint.setAntiAlias(true);
        canvas.drawPath(HEXAGON_PATH, paint);
        paint.setAntiAlias(false);
    }
}
