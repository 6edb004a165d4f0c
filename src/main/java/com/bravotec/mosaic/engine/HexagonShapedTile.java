/*
 * Hexagon-shaped NColorTile: clipping uses a hexagon inscribed in the unit square, and inset or
 * outset borders are painted as two colored halves of that square before the tile content is
 * shrunk inside them.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.model.Parameters;

public abstract class HexagonShapedTile extends NColorTile {
    public static final Path HEXAGON_PATH = new Path();
    public static final Path LOWER_QUAD;
    public static final Path UPPER_QUAD;

    static {
        HEXAGON_PATH.reset();
        for (int k = 0; k < 8; ++k) {
            // Vertices sit at 30°, 90°, … on a circle of radius 0.5 around (0.5, 0.5), so two
            // touch the middle of the top and bottom edges; k = 6 and 7 land back on the first two
            // vertices, closing the outline.
            float t = (float) ((k + 0.5) * Math.PI / 3.0);
            float x = (float) (0.5 * Math.cos(t) + 0.5);
            float y = (float) (0.5 * Math.sin(t) + 0.5);

            if (k == 0)
                HEXAGON_PATH.moveTo(x, y);
            else
                HEXAGON_PATH.lineTo(x, y);
        }

        LOWER_QUAD = new Path();
        UPPER_QUAD = new Path();

        LOWER_QUAD.reset();
        LOWER_QUAD.moveTo(0, 0);
        LOWER_QUAD.lineTo(1, 0);
        // 0.5/√3 ≈ 0.289, so the dividing line runs from (0, 0.789) to (1, 0.211), at 30° like the
        // hexagon's edges; the two quads together cover the square.
        LOWER_QUAD.lineTo(1, (float) (0.5 - 0.5 / Math.sqrt(3)));
        LOWER_QUAD.lineTo(0, (float) (0.5 / Math.sqrt(3) + 0.5));
        LOWER_QUAD.lineTo(0, 0);

        UPPER_QUAD.reset();
        UPPER_QUAD.moveTo(1, 1);
        UPPER_QUAD.lineTo(1, (float) (0.5 - 0.5 / Math.sqrt(3)));
        UPPER_QUAD.lineTo(0, (float) (0.5 / Math.sqrt(3) + 0.5));
        UPPER_QUAD.lineTo(0, 1);
        UPPER_QUAD.lineTo(1, 1);
    }


    @Override
    public void borderClip(Canvas canvas) {
        canvas.clipPath(HEXAGON_PATH);
    }

    @Override
    public void borderDraw(Canvas canvas, Paint paint, Parameters.TileParameters params) {
        // inset and outset borders are drawn specially for hexagon shaped tiles
        if (params.borderColor == Parameters.BorderColor.INSET || params.borderColor == Parameters.BorderColor.OUTSET) {
            borderClip(canvas);
            if (params.borderColor == Parameters.BorderColor.OUTSET) {// outset
                int[] colors = getBorderColors(params.borderColor);
                setColor(paint, colors[0]);
                canvas.drawPath(LOWER_QUAD, paint);
                setColor(paint, colors[1]);
                canvas.drawPath(UPPER_QUAD, paint);

            } else if (params.borderColor == Parameters.BorderColor.INSET) { // inset
                int[] colors = getBorderColors(params.borderColor);
                setColor(paint, colors[0]);
                canvas.drawPath(LOWER_QUAD, paint);
                setColor(paint, colors[1]);
                canvas.drawPath(UPPER_QUAD, paint);
            }
            float x = this.destinationX + this.destinationTileWidth / 2;
            float y = this.destinationY + this.destinationTileHeight / 2;
            float borderThickness = params.borderThickness.getValue(0.0f, .5f, 0.1f, destinationWidth, destinationHeight, x, y);
            // With constant thickness the value is rescaled by 200/tile width: 0.1 on a 400-pixel
            // tile becomes 0.05.
            borderThickness *= (params.constantBorderThickness ? (200f / this.destinationTileWidth) : 1f);

            // shrink the tile inside its border:
            canvas.translate(0.5f, 0.5f);
            // Scaling about the center by 1 − 2·thickness (0.8 for 0.1) leaves a band of both
            // border colors on every side; the second clip keeps later content inside the smaller
            // hexagon, and max(0, …) stops the scale going negative.
            float scaling = Math.max(0, 1f - 2f * borderThickness);
            canvas.scale(scaling, scaling);
            canvas.translate(-0.5f, -0.5f);
            borderClip(canvas);
        } else
            super.borderDraw(canvas, paint, params);
    }
}
