/*
 * Draws a hexagon tile as three rhombi meeting at the centre, like a cube seen from a corner.
 * HEXAGON_PATH is filled in colors[0], then two rhombus paths in colors[1] and colors[2] are drawn
 * over it, and the rest stays colors[0].
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.HexagonShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class HexagonLikeCube extends HexagonShapedTile {

    public final static Path DIAMOND1_PATH = new Path();
    public final static Path DIAMOND2_PATH;

    static {
        DIAMOND1_PATH.reset();
        DIAMOND1_PATH.moveTo(0.5f, 0.5f);
        // The points lie 60 degrees apart on a circle of radius 0.5 around (0.5, 0.5). i = 1 to 3
        // gives 90, 150 and 210 degrees, about (0.5, 1), (0.067, 0.75) and (0.067, 0.25). Since y
        // grows downwards, this is the lower-left rhombus.
        for (int i = 1; i < 4; i++) {
            float angle = (float)( (i + 0.5) * Math.PI / 3 );
            float x=(float) (0.5 * Math.cos(angle) + 0.5);
            float y=(float) (0.5 * Math.sin(angle) + 0.5);
            DIAMOND1_PATH.lineTo(x, y);
        }
        DIAMOND1_PATH.lineTo(0.5f, 0.5f);

        DIAMOND2_PATH = new Path();
        DIAMOND2_PATH.reset();
        DIAMOND2_PATH.moveTo(0.5f, 0.5f);
        // The angles 210, 270 and 330 degrees give (0.067, 0.25), (0.5, 0) and (0.933, 0.25), the
        // top rhombus.
        for (int i = 3; i < 6; i++) {
            float angle = (float)( (i + 0.5) * Math.PI / 3 );
            float x=(float) (0.5 * Math.cos(angle) + 0.5);
            float y=(float) (0.5 * Math.sin(angle) + 0.5);
            DIAMOND2_PATH.lineTo(x, y);
        }
        DIAMOND2_PATH.lineTo(0.5f, 0.5f);
    }

    /**
     * Declared after the static block, so both paths are built before this prototype is created.
     */
    public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new HexagonLikeCube(), 3);

    @Override
    public NColorTile cloneWithColors(int[] colors) {
        HexagonLikeCube result = new HexagonLikeCube();
        result.colors = colors;
        return result;
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);

        setColor(paint, colors[0]);
        canvas.drawPath(HEXAGON_PATH, paint);

        setColor(paint, colors[1]);
        canvas.drawPath(DIAMOND1_PATH, paint);

        setColor(paint, colors[2]);
        canvas.drawPath(DIAMOND2_PATH, paint);

        paint.setAntiAlias(false);
    }
}
