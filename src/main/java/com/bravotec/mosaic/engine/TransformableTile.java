/*
 * Draws one tile in a unit-square space. draw maps the tile's destination rectangle onto
 * (0,0)-(1,1), optionally draws a stepped shadow, rotates and scales about the square's center,
 * and clips to the square. It then paints an optional border and finally calls the subclass's
 * coreDraw. Subclasses supply the tile shape through borderClip, the content through coreDraw, and
 * the average color that border colors derive from. borderDraw and shadowDraw rely on draw's
 * save/restore pair to undo what they leave on the canvas.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.Numeric;

/**
 * A {@link com.bravotec.mosaic.engine.Tile} that knows how to transform itself.
 */
public abstract class TransformableTile extends Tile {
    /**
     * Unit-square triangle on the origin side of the anti-diagonal, with corners (0,0), (1,0) and
     * (0,1); two-tone borders paint it with the first color.
     */
    public static final Path LOWER_TRIANGLE = new Path();
    /**
     * Complementary triangle with corners (1,1), (1,0) and (0,1); together the two paths cover the
     * unit square, and two-tone borders paint this one with the second color.
     */
    public static final Path UPPER_TRIANGLE = new Path();

    static {
        LOWER_TRIANGLE.reset();
        LOWER_TRIANGLE.moveTo(0, 0);
        LOWER_TRIANGLE.lineTo(1, 0);
        LOWER_TRIANGLE.lineTo(0, 1);
        LOWER_TRIANGLE.lineTo(0, 0);

        UPPER_TRIANGLE.reset();
        UPPER_TRIANGLE.moveTo(1, 1);
        UPPER_TRIANGLE.lineTo(1, 0);
        UPPER_TRIANGLE.lineTo(0, 1);
        UPPER_TRIANGLE.lineTo(1, 1);
    }

    /**
     * The shadow is drawn before the tile's rotation and scaling are set, because shadowDraw
     * applies them itself to each layer; the unit-square clip comes after them, so it follows the
     * rotated square.
     */
    @Override
    public void draw(Canvas canvas, Paint p, Parameters.TileParameters tileParameters) {
        // The paint belongs to the caller, so its alpha is saved here and put back at the end.
        int savedAlpha = p.getAlpha();
        p.setAlpha(alpha);
        canvas.save();
        canvas.translate(destinationX, destinationY);
        // From here on (0,0)-(1,1) covers the tile's destination rectangle; for a 50x40 tile at
        // (100,200), the point (0.5,0.5) maps to (125,220).
        canvas.scale(destinationTileWidth, destinationTileHeight);

        float angle = 0, scaling = 1;
        if (tileParameters != null && tileParameters.tileTransform.applyTileTransforms) {
            float centerX = destinationX + destinationTileWidth / 2f;
            float centerY = destinationY + destinationTileHeight / 2f;
            angle = tileParameters.tileTransform.angle.getValue(-90, 90, 0, destinationWidth, destinationHeight, centerX, centerY);
            scaling = tileParameters.tileTransform.scaling.getValue(0, 2.5f, 1, destinationWidth, destinationHeight, centerX, centerY);
        }

        if (tileParameters != null && tileParameters.drawShadow) {
            shadowDraw(canvas, angle, scaling, p, tileParameters);
        }

        if (tileParameters != null && tileParameters.tileTransform.applyTileTransforms) {
            // Translating to (0.5,0.5) and back makes the rotation and scaling pivot on the tile's
            // center instead of its corner.
            canvas.translate(0.5f, 0.5f);
            if (angle != 0) canvas.rotate(angle);
            if (scaling != 1) canvas.scale(scaling, scaling);
            canvas.translate(-0.5f, -0.5f);
        }

        canvas.clipRect(0, 0, 1, 1);

        // borderDraw returns with the canvas shrunk and clipped again, which keeps coreDraw inside
        // the border.
        if (tileParameters != null && tileParameters.drawBorder) {
            borderDraw(canvas, p, tileParameters);
        }
        coreDraw(canvas, p);
        canvas.restore();

        // Reset paint alpha to where it was.
        p.setAlpha(savedAlpha);
    }

    public abstract void coreDraw(Canvas canvas, Paint p);

    public abstract void borderClip(Canvas canvas);

    public abstract int getAverageColor();

    /**
     * Only the four outset and inset variants use two colors; every other type is one flat fill
     * from getBorderColor.
     */
    public boolean isBorderSingleColored(Parameters.BorderColor colorType) {
        return colorType != Parameters.BorderColor.OUTSET &&
                colorType != Parameters.BorderColor.INSET &&
                colorType != Parameters.BorderColor.OUTSET_SMOOTH &&
                colorType != Parameters.BorderColor.INSET_SMOOTH;
    }

    /**
     * Puts light before dark for outset and dark before light for inset; any other type yields
     * null, so callers check isBorderSingleColored first.
     */
    public int[] getBorderColors(Parameters.BorderColor colorType) {
        int[] colors = null;

        switch (colorType) {
            case OUTSET:
            case OUTSET_SMOOTH:
                colors = new int[]{getBorderColor(Parameters.BorderColor.LIGHTEN),
                        getBorderColor(Parameters.BorderColor.DARKEN)};
                break;
            case INSET:
            case INSET_SMOOTH:
                colors = new int[]{getBorderColor(Parameters.BorderColor.DARKEN),
                        getBorderColor(Parameters.BorderColor.LIGHTEN)};
                break;
        }

        return colors;
    }

    public int getBorderColor(Parameters.BorderColor colorType) {
        int incolor;

        switch (colorType) {
            case WHITE:
                incolor = Color.WHITE;
                break;

            case DARKEN:
                incolor = BitmapUtils.changeColorValue(getAverageColor(), .6f);
                break;

            case LIGHTEN:
                incolor = BitmapUtils.changeColorValue(getAverageColor(), 1.3f);
                break;

            case VIGNETTE:
                float centerX = destinationX + destinationTileWidth / 2f;
                float centerY = destinationY + destinationTileHeight / 2f;
                float imageCenterX = destinationWidth / 2f;
                float imageCenterY = destinationHeight / 2f;
                float fromCenter = Numeric.distance(centerX, centerY, imageCenterX, imageCenterY);
                float maxFromCenter = (float) Math.sqrt(Numeric.sqr(destinationWidth / 2f) + Numeric.sqr(destinationHeight / 2f));
                // The factor falls linearly from 2 at the image center to 0 at a corner; for a
                // 1000x800 image maxFromCenter is about 640, so a tile centered 320 pixels out
                // gets a factor of about 1.
                float factor = Math.max(0, 1 - (fromCenter / maxFromCenter)) * 2;
                incolor = BitmapUtils.changeColorValue(getAverageColor(), factor);
                break;

            case RANDOM_CLOSE:
                // Maps the tile center into source-bitmap pixels; with a 2000-wide source and a
                // 1000-wide destination the factor is 2, so a 20x20 tile at (100,100) samples
                // around (220,220) within radius 20*2*1.2 = 48.
                float scaleFactor = source.getWidth() / destinationWidth;
                float tileCenterX = (destinationX + destinationTileWidth / 2f) * scaleFactor;
                float tileCenterY = (destinationY + destinationTileHeight / 2f) * scaleFactor;
                incolor = BitmapUtils.getRandomPixelInCircle(source, (int) tileCenterX,
                        (int) tileCenterY,
                        (destinationTileWidth + destinationTileHeight) / 2f * scaleFactor * 1.2f);
                break;

            case RANDOM_FAR:
                scaleFactor = source.getWidth() / destinationWidth;
                tileCenterX = (destinationX + destinationTileWidth / 2f) * scaleFactor;
                tileCenterY = (destinationY + destinationTileHeight / 2f) * scaleFactor;
                incolor = BitmapUtils.getRandomPixelInCircle(source, (int) tileCenterX,
                        (int) tileCenterY,
                        (destinationTileWidth + destinationTileHeight) / 2f * scaleFactor * 2.4f);
                break;
            default:
                incolor = Color.BLACK;
        }
        return incolor;
    }

    public void borderDraw(Canvas canvas, Paint p, Parameters.TileParameters tileParameters) {
        // Clipping to the subclass's shape first keeps the full-square border fill inside that
        // shape.
        borderClip(canvas);
        int incolor;

        Parameters.BorderColor colorType = tileParameters.borderColor;

        if (isBorderSingleColored(colorType)) {
            incolor = getBorderColor(colorType);
            setColor(p, incolor);
            canvas.drawRect(0, 0, 1, 1, p);
        } else if (colorType == Parameters.BorderColor.OUTSET) {
            int[] colors = getBorderColors(colorType);

            setColor(p, colors[0]);
            canvas.drawPath(LOWER_TRIANGLE, p);

            setColor(p, colors[1]);
            canvas.drawPath(UPPER_TRIANGLE, p);
        } else if (colorType == Parameters.BorderColor.INSET) {
            // Same drawing as OUTSET; only the color order from getBorderColors differs.
            int[] colors = getBorderColors(colorType);

            setColor(p, colors[0]);
            canvas.drawPath(LOWER_TRIANGLE, p);

            setColor(p, colors[1]);
            canvas.drawPath(UPPER_TRIANGLE, p);
        } else if (colorType == Parameters.BorderColor.OUTSET_SMOOTH) {
            int[] colors = getBorderColors(colorType);
            // The gradient runs diagonally from (0.3,0.3) to (0.7,0.7); CLAMP extends the end
            // colors, so only the middle 40% blends.
            float f = .4f;
            LinearGradient smoothGradient = new LinearGradient((1 - f) / 2, (1 - f) / 2,
                    1 - (1 - f) / 2, 1 - (1 - f) / 2, colors, null, Shader.TileMode.CLAMP);
            p.setShader(smoothGradient);
            canvas.drawRect(0, 0, 1, 1, p);
            // Clearing the shader keeps the gradient out of coreDraw and later draws with this
            // paint.
            p.setShader(null);
        } else if (colorType == Parameters.BorderColor.INSET_SMOOTH) {
            int[] colors = getBorderColors(colorType);
            float f = .4f;
            LinearGradient smoothGradient = new LinearGradient((1 - f) / 2, (1 - f) / 2,
                    1 - (1 - f) / 2, 1 - (1 - f) / 2, colors, null, Shader.TileMode.CLAMP);
            p.setShader(smoothGradient);
            canvas.drawRect(0, 0, 1, 1, p);
            p.setShader(null);
        }

        float centerX = destinationX + destinationTileWidth / 2f;
        float centerY = destinationY + destinationTileHeight / 2f;
        float factor = tileParameters.borderThickness.getValue(0, .5f, .1f, destinationWidth, destinationHeight, centerX, centerY);
        // With constant thickness the factor is scaled by 200 over the tile width, so the border's
        // pixel width stays the same: a 100-wide tile doubles the factor, a 400-wide one halves
        // it.
        factor *= tileParameters.constantBorderThickness ? 200f / destinationTileWidth : 1f;
        canvas.translate(.5f, .5f);
        // Factor 0.1 gives scale 0.8, a 10% band on each side; factors of 0.5 or more clamp to 0
        // and leave no inner area.
        float scale = Math.max(0, 1 - 2 * factor);
        canvas.scale(scale, scale);
        canvas.translate(-0.5f, -0.5f);
        // This clip intersects the earlier one, so coreDraw paints only inside the border ring.
        borderClip(canvas);
    }

    public void shadowDraw(Canvas canvas, float rotationZ, float scaleZ, Paint p, Parameters.TileParameters tileParameters) {
        canvas.save();

        int color = tileParameters.shadowColor;
        int oldAlpha = p.getAlpha();
        // setColor also takes the alpha from shadowColor; the computed starting alpha below
        // replaces it.
        p.setColor(color);

        // Step count grows with tile size and shadow extent, clamped, then scaled by the configured steps.
        float maxSize = (destinationTileHeight + destinationTileWidth) * scaleZ / 2;
        float shadowLenScale = tileParameters.shadowSpread + tileParameters.shadowLength;
        float maxLen = maxSize * shadowLenScale;
        // For a 100x100 tile at scaling 1 with spread plus length of 2, maxLen is 200 and steps 5,
        // clamped to 4 before the shadowSteps factor.
        float steps = maxLen / 40;
        steps = Math.min(Math.max(.5f, steps), 4);
        steps *= tileParameters.shadowSteps;

        // n steps = .03 alpha
        // alphaByStep ^ n = .03
        // alphaByStep = .03 ^ (1 / n)
        float alphaByStep = (float) Math.pow(.03, 1 / steps);
        // Starting alpha is a third of the tile alpha times sqrt(10 / steps), so fewer steps draw
        // denser layers; with alpha 255 and 10 steps it starts at 85. It is capped at 255, which
        // fewer than about 1.1 steps with full alpha would pass.
        p.setAlpha((int) Math.min(255, alpha / 3 * Math.pow(10f / steps, .5)));


        // The total offset along shadowAngle is split evenly over the steps; dy is negated because
        // canvas y grows downward.
        float dx = (float) (Math.cos(tileParameters.shadowAngle * Math.PI / 180) * tileParameters.shadowLength) / steps;
        float dy = (float) -(Math.sin(tileParameters.shadowAngle * Math.PI / 180) * tileParameters.shadowLength) / steps;
        // Per-step scale whose product over all steps is shadowSpread; spread 1.21 over 2 steps
        // gives 1.1 each.
        float spreadByStep = (float) Math.pow(tileParameters.shadowSpread, 1 / steps);
        // steps is a float, so the loop runs its ceiling: 2.5 steps loop three times.
        for (int i = 0; i < steps; i++) {
            // Translate
            canvas.translate(0.5f + dx, 0.5f + dy);
            canvas.scale(spreadByStep, spreadByStep);
            // These outer transforms are not restored inside the loop, so offsets and spread
            // accumulate layer by layer until the final restore.
            canvas.translate(-0.5f, -0.5f);

            // Transform
            canvas.save();
            // The tile's own rotation and scaling sit inside an inner save, so they apply to each
            // layer without compounding.
            canvas.translate(.5f, .5f);
            if (rotationZ != 0) canvas.rotate(rotationZ);
            if (scaleZ != 1) canvas.scale(scaleZ, scaleZ);
            canvas.translate(-0.5f, -0.5f);

            // Draw
            borderClip(canvas);
            canvas.drawRect(0, 0, 1, 1, p);
            canvas.restore();

            // Change alpha
            p.setAlpha((int) (p.getAlpha() * alphaByStep));
        }
        canvas.restore();
        p.setAlpha(oldAlpha);
    }

    /**
     * Paint.setColor also replaces the alpha with the color's own, so the tile alpha is applied
     * after it.
     */
    public void setColor(Paint p, int color) {
        p.setColor(color);
        p.setAlpha(alpha);
    }
}
