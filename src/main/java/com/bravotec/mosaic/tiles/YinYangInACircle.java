/*
 * Paints a two-color circle split into left and right halves, with two half-size circles stacked
 * on the vertical centre line that carry each color into the other half and form a curved divide.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class YinYangInACircle extends CircleShapedTile
{
    protected static RectF BOTTOM_CIRCLE = new RectF(0.25f, 0.5f, 0.75f, 1.0f);
    protected static RectF TOP_CIRCLE = new RectF(0.25f, 0f, 0.75f, 0.5f);

    @Override
    public NColorTile cloneWithColors(int[] colors)
    {
        YinYangInACircle ret = new YinYangInACircle();
        ret.colors = colors;
        return ret;
    }

    @Override
    public void coreDraw(final Canvas canvas, final Paint paint)
    {
        borderClip(canvas);
        paint.setAntiAlias(true);
        setColor(paint, colors[0]);
        canvas.drawRect(0.0f, 0.0f, 1.0f, 1.0f, paint);
        setColor(paint, colors[1]);
        // This fills the left half with colors[1]. The bottom circle then pushes colors[1] into
        // the lower right, and the top circle pushes colors[0] back into the upper left.
        canvas.drawRect(0.0f, 0.0f, 0.5f, 1.0f, paint);

        canvas.drawOval(BOTTOM_CIRCLE, paint);
        setColor(paint, colors[0]);
        canvas.drawOval(TOP_CIRCLE, paint);

        // Resets anti-aliasing so the shared Paint leaves with it off.
        paint.setAntiAlias(false);
    }

    public final static NColorTileGenerator GENERATOR = new NColorTileGenerator(new YinYangInACircle(), 2);
}
