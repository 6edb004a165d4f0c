/*
 * Draws a one-colour tile as a shaded disc: a vertical gradient from the tile's colour to a
 * lighter one, overlaid with a radial darkening towards the rim, both clipped to the inscribed
 * circle. The tile's alpha is applied to every colour used. Its GENERATOR builds a tile from a
 * colour sample's average colour after passing it through the colour parameters and palette. It
 * records the distance between that average and the 6x6 subsample as the fit.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.engine.ColorSample;
import com.bravotec.mosaic.engine.ShadedColorTile;
import com.bravotec.mosaic.engine.Tile;
import com.bravotec.mosaic.engine.TileAttributes;
import com.bravotec.mosaic.engine.TileGenerator;

public class DullSphere extends ShadedColorTile {

    public DullSphere(int color) {
        super();
        this.color = color;
    }

    /**
     * The unit square is drawn in full, and the circle clip trims it to the disc.
     */
    public static final RectF RECT1_1 = new RectF(0,0,1,1);
    /**
     * One static paint shared by every DullSphere, so each draw sets its colour and shader before
     * use.
     */
    public static final Paint ownPaint = new Paint();

    public static final Path CIRCLE_PATH = new Path();
    static {
        CIRCLE_PATH.addCircle(.5f, .5f, .5f, Path.Direction.CW);
        ownPaint.setAntiAlias(true);
    }

    @Override
    public void borderClip(Canvas canvas) {
        // Intersected with the clip already set, which holds the circle.
        canvas.clipPath(CIRCLE_PATH);
    }

    @Override
    public void coreDraw(Canvas canvas, Paint paint) {

        paint.setAntiAlias(true);

        // The clip is saved and restored so the circle does not limit later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(CIRCLE_PATH);

        // Takes the RGB of color and the alpha field.
        int fillColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        ownPaint.setColor(fillColor);

        int darkerColor = BitmapUtils.changeColorValue(fillColor, 0.4f);
        int lighterColor = BitmapUtils.changeColorValue(fillColor, 1.4f);

        // Rebuilt with the tile's alpha so both gradient ends carry it, whatever alpha
        // changeColorValue returns.
        darkerColor = Color.argb(alpha, Color.red(darkerColor), Color.green(darkerColor), Color.blue(darkerColor));
        lighterColor = Color.argb(alpha, Color.red(lighterColor), Color.green(lighterColor), Color.blue(lighterColor));

        // Vertical gradient, lighter towards the top, clipped to the circle.
        LinearGradient linGradient = new LinearGradient(0,0.9f, 0, 0.1f, fillColor, lighterColor, Shader.TileMode.CLAMP);

        // With CLAMP, pixels below y 0.9 get plain fillColor and pixels above y 0.1 get plain
        // lighterColor; at y 0.5 the two are mixed half and half.
        ownPaint.setShader(linGradient);

        canvas.drawRect(RECT1_1, ownPaint);

        // darken towards the rim with a radial gradient

        RadialGradient gradient = new RadialGradient(0.5f, 0.3f, 1.5f, 0, darkerColor, Shader.TileMode.CLAMP);

        // Runs from colour 0, fully transparent, at (0.5, 0.3) to darkerColor at radius 1.5, drawn
        // over the first fill. The bottom of the disc at (0.5, 1) is 0.7 away, so it gets about
        // 0.7 / 1.5, roughly 47 percent, of the way to darkerColor.
        ownPaint.setShader(gradient);

        canvas.drawRect(RECT1_1, ownPaint);

        canvas.restore();

        paint.setAntiAlias(false);
    }


    public static final TileGenerator GENERATOR = new TileGenerator() {
        {
            // Flags naming the two sample values that getTile checks for.
            colorSampleFlags = ColorSample.AVERAGE_COLOR | ColorSample.SUBSAMPLE6x6;
        }

        @Override
        public Tile getTile(ColorSample colorSample, float maxColorDistance, TileAttributes tileAttributes) {
            Tile rv = null;

            // Without both values no tile is made and null is returned.
            if (colorSample.hasAverageColor() && colorSample.hasSubSample6x6()) {

                int srgb[] = new int[3];

                srgb[0] = Color.red(colorSample.averageColor);
                srgb[1] = Color.green(colorSample.averageColor);
                srgb[2] = Color.blue(colorSample.averageColor);

                // The average colour is split into red, green and blue, and filterColors receives
                // this array together with the colour parameters and palette.
                ShadedColorTile.filterColors(srgb, tileAttributes.parameters.colorParameters, tileAttributes.palette);
                // The first element of the fused result becomes the tile colour.
                srgb = BitmapUtils.fuseComponentSeparatedColors(srgb);
                DullSphere t = new DullSphere(srgb[0]);
                // The distance between the sample's average and its 6x6 subsample becomes the
                // tile's fit value.
                t.tileFit = colorSample.distanceBetweenAverageAndSubsample6x6();
                rv = t;
            }

            return rv;
        }
    };
}
