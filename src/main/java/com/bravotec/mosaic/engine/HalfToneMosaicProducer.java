/*
 * Draws a half-tone rendering of the source bitmap onto the destination canvas, where the width of
 * each line or dot follows the brightness of the source under it. initDimensions sizes the output
 * so its larger side matches the configured resolution, and derives a tile size that is the
 * spacing between lines. makeMosaic then creates and fills the destination and calls drawTiles,
 * which picks a layout. Each layout pairs a Path with drawLinePath or drawPointPath. The Path is a
 * one-shot iterator that fills a shared Point with a position, a perpendicular direction, a draw
 * height and an end-of-line flag. The draw method samples the pixel array at the mapped position,
 * converts brightness to a half-width with getHalfHeight, and draws filled bands or single shapes.
 * Multi-pass layouts reuse one Paint with an ADD or MULTIPLY transfer mode, change its colour
 * between passes, and give each pass a slice of the "draw" progress.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.Log;

import java.util.ArrayList;

/**
 * Producer that skips the base tile iteration (iterate does nothing) and paints whole lines or dot
 * fields along geometric paths, with every mark sized from sampled source brightness.
 */
public class HalfToneMosaicProducer extends GenericMosaicProducer {
    /**
     * Class.toString gives "class " followed by the fully qualified name, and that string is the
     * log tag.
     */
    public static final String TAG = HalfToneMosaicProducer.class.toString();

    /**
     * Number of tiles across and down the destination. Both are set at the end of initDimensions
     * from the destination size and tile size.
     */
    protected int horizontalTileCount;
    protected int verticalTileCount;

    public HalfToneMosaicProducer(SuperParameters superParameters, Parameters parameters, Bitmap source) {
        super(superParameters, parameters, source);
    }

    /**
     * Keeps the source aspect ratio and gives the larger destination side the configured
     * resolution. The tile size is the shorter destination side divided by lineCount. Example: a
     * 4000x3000 source, resolution 2000 and lineCount 50 give a 2000x1500 destination and 30-pixel
     * tiles, so 50 lines span the height.
     */
    @Override
    public void initDimensions() {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        // The source tile is measured on the larger source side, so the example above gives 4000 /
        // 50 = 80 source pixels per tile.
        setSquareTileDimensions(Math.max(sourceWidth, sourceHeight) / parameters.halfToneParameters.lineCount);

        // Determine if width is greater than height, or the opposite
        // The global resolution must be applied to the largest dimension of the source bitmap
        if (sourceWidth > sourceHeight) {
            // Landscape branch. The width takes the full resolution and the height is scaled by
            // sourceHeight / sourceWidth.
            destinationWidth = superParameters.largestDimensionResolution;
            destinationHeight = (int) (superParameters.largestDimensionResolution * sourceHeight / sourceWidth);
            // Tile and minimum tile sizes are equal and square here. They come from the height,
            // the shorter side in this branch.
            destinationTileWidth = destinationTileHeight = destinationHeight / parameters.halfToneParameters.lineCount;
            destinationMinTileWidth = destinationMinTileHeight = destinationHeight / parameters.halfToneParameters.lineCount;

            // One factor serves both axes because the aspect ratio is preserved.
            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;

        } else {
            // Portrait branch; square sources also land here because the test above is strict. The
            // height takes the resolution and the tile size comes from the width.
            destinationWidth = (int) (superParameters.largestDimensionResolution * sourceWidth / sourceHeight);
            destinationHeight = superParameters.largestDimensionResolution;
            destinationTileWidth = destinationTileHeight = (int) (destinationWidth / parameters.halfToneParameters.lineCount);
            destinationMinTileWidth = destinationMinTileHeight = (int) (destinationWidth / parameters.halfToneParameters.lineCount);

            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;
        }
        // Tiles needed to cover each destination side, rounded up by Math.ceil.
        horizontalTileCount = (int) Math.ceil(destinationWidth / destinationTileWidth);
        verticalTileCount = (int) Math.ceil(destinationHeight / destinationTileHeight);
    }

    /**
     * Drawing sequence: store the task, declare the progress items, create and fill the
     * destination, and mark "prepare" done. Then run the colour step, which only marks "iterate"
     * done, and draw. Timings are logged at the end and the destination bitmap is returned.
     */
    @Override
    public Bitmap makeMosaic(Task task) {
        // Stored on the instance because every draw method reports progress through this.task. It
        // must be set before drawTiles runs.
        this.task = task;
        long t0 = System.currentTimeMillis();
        // Declares the three item names with the values 0.03, 0.01 and 1.0. Later reportProgress
        // calls must use exactly these names.
        task.declareTaskItem("prepare", 0.03f);
        task.declareTaskItem("iterate", 0.01f);
        task.declareTaskItem("draw", 1.0f);
        createDestinationBitmap();
        fillBackground();
        task.reportProgress("prepare", 1.0f);
        long t01 = System.currentTimeMillis();
        // t01 and t02 are read back to back, so the "palette" line logs only the gap between the
        // two clock reads.
        long t02 = System.currentTimeMillis();
        computeColorsByRowAndColumn();
        long t03 = System.currentTimeMillis();
        drawTiles();
        long t1 = System.currentTimeMillis();
        Log.d(TAG, "%%%%%%%%% makeMosaic: " + (t1 - t0) + "ms");
        Log.d(TAG, "    - create&fill: " + (t01 - t0) + "ms");
        Log.d(TAG, "    - palette: " + (t02 - t01) + "ms");
        Log.d(TAG, "    - rows&columns: " + (t03 - t02) + "ms");
        Log.d(TAG, "    - drawTiles: " + (t1 - t03) + "ms");
        return destination;
    }

    /**
     * Half-tone output is built by drawTiles directly along paths, so the per-tile iteration step
     * is empty.
     */
    @Override
    public void iterate() {
        // Do nothing
    }

    /**
     * No colours are computed here. The method only marks the "iterate" progress item as complete,
     * keeping the declared items consistent.
     */
    public void computeColorsByRowAndColumn() {
        task.reportProgress("iterate", 1.0f);
    }

    /**
     * Reads the whole source into an ARGB int array once, indexed x + y * width, and every pass of
     * the chosen layout shares it. Then builds a filled, anti-aliased paint and dispatches on the
     * layout. A layout value with no case draws nothing over the background.
     */
    @Override
    public void drawTiles() {
        final int[] pixels = new int[source.getWidth() * source.getHeight()];
        // The stride equals the source width, so row y starts at index y * width in every sampling
        // loop below.
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        final Paint paint = new Paint();
        paint.setColor(parameters.halfToneParameters.outColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.5f);
        paint.setAntiAlias(true);
        // alpha is scaled to 0..255, so 0.5 becomes 127. The coloured draw methods set it again
        // because setColor resets the alpha.
        paint.setAlpha((int) (parameters.halfToneParameters.alpha * 255));

        switch (parameters.halfToneParameters.halfToneLayout) {
            case STRAIGHT:
                // Single-pass layouts use the plain overloads. Brightness is the unweighted RGB
                // average and the path's progress covers the whole "draw" item.
                drawLinePath(pixels, paint, new StraightPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.angle));
                break;
            case WAVE:
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency));
                break;
            case CIRCULAR:
                // The ring layout sets stroke width 2 on this paint before its single pass.
                paint.setStrokeWidth(2f);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening));
                break;
            // Three additive passes: red rings, green waves rotated 29 degrees more, and blue
            // straight lines rotated 74 degrees more. Each pass measures only its own channel.
            // Pass k reports progress * 1/3 + k/3, so halfway through green reports 0.5/3 + 1/3 =
            // 0.5.
            case MIXED_RGB:
                // ADD sums each pass's colour with what is already on the canvas. Where the red,
                // green and blue marks overlap, the channels build up towards white.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening), Color.RED, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, 29f + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.GREEN, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                drawLinePath(pixels, paint, new StraightPath(destinationWidth, destinationHeight, destinationTileHeight, 74f + parameters.halfToneParameters.angle), Color.BLUE, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Same additive scheme as MIXED_RGB, but all three channels use wave paths at the base
            // angle and at +29 and +74 degrees.
            case WAVE_RGB:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.RED, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, 29f + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.GREEN, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, 74f + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.BLUE, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Three additive ring sets whose centres sit at (0.5, 0.33), (0.33, 0.66) and (0.66,
            // 0.66) of the destination size. The red, green and blue rings therefore interfere.
            case CIRCULAR_RGB:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.5f, 0.33f), Color.RED, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.33f, 0.66f), Color.GREEN, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.66f, 0.66f), Color.BLUE, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            case L3:
                // level is 255 / 2 = 127 in integer arithmetic. Each pass paints a two-channel
                // colour at half intensity, so two overlapping passes add one shared channel up to
                // 254.
                final int level = 0xFF / 2;
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.rgb(level, 0, level));
                // The weighting colour equals the paint colour, so each band's width follows the
                // average of the two channels it paints.
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.rgb(level, 0, level), 1.f / 3.0f, 0.0f);

                paint.setColor(Color.rgb(level, level, 0));
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, 29f + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.rgb(level, level, 0), 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.rgb(0, level, level));
                drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, destinationTileHeight, 74f + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude, parameters.halfToneParameters.waveFrequency), Color.rgb(0, level, level), 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Five additive white-weighted wave layers. In integer arithmetic col is 255 / 5 = 51
            // and deltaAngle is 360 / 5 = 72. Layer k uses (k + 1) times the tile spacing, is
            // rotated k * 72 degrees, and has its amplitude divided by k + 1. It reports progress
            // * 0.2 + 0.2 * k.
            case L5:
                final int layers = 5;
                final int col = 0xFF / layers;
                final float w = 1.f / layers;
                final float deltaAngle = 360 / layers;
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                // A single grey of 51 per channel is set once and used for all five layers. Five
                // full overlaps add up to 255.
                paint.setColor(Color.rgb(col, col, col));

                for (int layer = 0; layer < layers; layer++) {
                    drawLinePath(pixels, paint, new WavePath(destinationWidth, destinationHeight, (layer + 1) * destinationTileHeight, layer * deltaAngle + parameters.halfToneParameters.angle, parameters.halfToneParameters.waveAmplitude / (layer + 1), parameters.halfToneParameters.waveFrequency), Color.WHITE, w, layer * w);
                }
                break;
            case GRID:
                // Dot layouts use drawPointPath, which draws one shape per path point in the
                // configured point style instead of joined bands.
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, parameters.halfToneParameters.angle));
                break;
            case CIRCULAR_POINTS:
                drawPointPath(pixels, paint, new CircularPointPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening));
                break;
            case SPIRAL_POINTS:
                drawPointPath(pixels, paint, new SpiralPointPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening));
                break;
            // Additive dot grids in red, green and blue, rotated 0, 29 and 74 degrees past the
            // base angle, each sized by its own channel. With negative false, brighter source
            // areas get larger dots.
            case RGB_GRID:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                paint.setColor(Color.RED);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, parameters.halfToneParameters.angle), Color.RED, false, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, 29f + parameters.halfToneParameters.angle), Color.GREEN, false, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, 74f + parameters.halfToneParameters.angle), Color.BLUE, false, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Subtractive scheme: MULTIPLY darkens the canvas with yellow, magenta and cyan dots.
            // Each dot is sized by the complementary channel (blue, green and red), inverted
            // through negative = true. Where a channel is dark, the ink that absorbs it gets
            // bigger dots.
            case CYM_GRID:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

                paint.setColor(Color.YELLOW);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, parameters.halfToneParameters.angle), Color.BLUE, true, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.MAGENTA);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, 29f + parameters.halfToneParameters.angle), Color.GREEN, true, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.CYAN);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, 74f + parameters.halfToneParameters.angle), Color.RED, true, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            case CIRCULAR_POINTS_RGB:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                paint.setColor(Color.RED);
                drawPointPath(pixels, paint, new CircularPointPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.5f, 0.33f), Color.RED, false, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawPointPath(pixels, paint, new CircularPointPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.33f, 0.66f), Color.GREEN, false, 1.f / 3.0f, 1.f / 3f);

                paint.setColor(Color.BLUE);
                drawPointPath(pixels, paint, new CircularPointPath(destinationWidth, destinationHeight, destinationTileHeight, parameters.halfToneParameters.widening, 0.66f, 0.66f), Color.BLUE, false, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Additive grids at three resolutions: red at twice the tile spacing, green at the
            // tile spacing, and blue at four times it, all at the same angle.
            case RGB_GRID_MIXED_RESOLUTION:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                paint.setColor(Color.RED);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, 2 * destinationTileWidth, 2 * destinationTileHeight, parameters.halfToneParameters.angle), Color.RED, false, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, parameters.halfToneParameters.angle), Color.GREEN, false, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, 4 * destinationTileWidth, 4 * destinationTileHeight, parameters.halfToneParameters.angle), Color.BLUE, false, 1.f / 3.0f, 2f * 1.f / 3f);
                break;
            // Mixes the two path families in one additive image. Red filled ring bands use double
            // spacing, green dots use the normal grid, and blue inverted squares sit on an
            // unrotated grid five tiles apart.
            case L6:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                paint.setColor(Color.RED);
                drawLinePath(pixels, paint, new CircularPath(destinationWidth, destinationHeight, 2 * destinationTileHeight, parameters.halfToneParameters.widening), Color.RED, 1.f / 3.0f, 0.0f);

                paint.setColor(Color.GREEN);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, destinationTileWidth, destinationTileHeight, parameters.halfToneParameters.angle), Color.GREEN, false, 1.f / 3.0f, 1.f / 3.f);

                paint.setColor(Color.BLUE);
                // drawPointPath reads the point style from the shared parameters, so the style is
                // swapped to SQUARE for the blue pass. It is put back afterwards so the caller's
                // parameters are left as they were.
                final Parameters.HalfTonePointStyle saveHalfTonePointStyle = parameters.halfToneParameters.halfTonePointStyle;
                parameters.halfToneParameters.halfTonePointStyle = Parameters.HalfTonePointStyle.SQUARE;
                // A ring style left the paint stroking; the squares are filled.
                paint.setStyle(Paint.Style.FILL);
                drawPointPath(pixels, paint, new GridPath(destinationWidth, destinationHeight, 5 * destinationTileWidth, 5 * destinationTileHeight, 0), Color.BLUE, true, 1.f / 3.0f, 2f * 1.f / 3f);
                parameters.halfToneParameters.halfTonePointStyle = saveHalfTonePointStyle;
        }
    }

    public float getHalfHeight(float averageLum, float drawHeight) {
        // Returns min + (max - min) * lum / 2 * drawHeight; only the variable part scales with
        // drawHeight. Example: min 0.1, max 0.9, lum 0.5, drawHeight 30 gives 0.1 + 0.8 * 0.5 / 2
        // * 30 = 6.1.
        return parameters.halfToneParameters.minLineWidth + (parameters.halfToneParameters.maxLineWidth - parameters.halfToneParameters.minLineWidth) * averageLum / 2.f * drawHeight;
    }

    /**
     * Draw a half tone
     */
    public void drawLinePath(final int[] pixels, final Paint paint, final Path path) {
        // Walks the path once. At each point it samples brightness, offsets two outline points by
        // ±halfHeight along the point's perpendicular, and collects them per line. When the path
        // flags the end of a line, it fills one closed band polygon from those points.
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        // A single Point is reused for the whole walk. path.next overwrites all its fields each
        // step, including newLine.
        final Point point = new Point(0, 0);
        int i, n;
        float sx, sy, dx, dy, dsx, dsy, ssx, ssy, averageLum, halfHeight;
        final int smoothing = parameters.halfToneParameters.smoothing;
        ArrayList<PointF> toPoints = new ArrayList<>();
        ArrayList<PointF> backPoints = new ArrayList<>();

        // hasNext must be checked before each next call. Once a path returns done it is exhausted,
        // so each pass constructs a fresh one.
        while (path.hasNext()) {
            path.next(point);
            // Converts the destination position to source pixel coordinates using the
            // destination-to-source size ratio.
            sx = point.x * sourceHeight / destinationHeight;
            sy = point.y * sourceWidth / destinationWidth;
            dx = point.dx;
            dy = point.dy;
            int col;

            // With smoothing 0, a single pixel is sampled at the mapped position.
            if (smoothing == 0) {
                // Rotated and wavy paths produce points outside the image. Clamping to [0, width -
                // 1] and [0, height - 1] makes them read the nearest edge pixel instead of
                // indexing outside the array.
                if (sx < 0.f)
                    sx = 0.f;
                else if (sx >= sw)
                    sx = sw - 1;
                if (sy < 0.f)
                    sy = 0.f;
                else if (sy >= sh)
                    sy = sh - 1;
                col = pixels[(int) sx + (int) sy * sw];
                // 765 is 3 * 255, so the summed channels map to 0..1, with black 0 and white 1.
                averageLum = (float) (Color.red(col) + Color.green(col) + Color.blue(col)) / 765;
            } else {
                averageLum = 0;
                n = 0;
                // Smoothing averages 2 * smoothing + 1 pixels spread along the perpendicular, in
                // steps of 1/20 of the source tile height. Example: smoothing 2 and an 80-pixel
                // tile give steps of 4 and offsets -8..8, so 5 samples.
                dsx = sourceTileHeight * dx / 20f;
                dsy = sourceTileHeight * dy / 20f;
                for (i = -smoothing; i <= smoothing; i++) {
                    ssx = sx + i * dsx;
                    ssy = sy + i * dsy;
                    if (ssx < 0.f)
                        ssx = 0.f;
                    else if (ssx >= sw)
                        ssx = sw - 1;
                    if (ssy < 0.f)
                        ssy = 0.f;
                    else if (ssy >= sh)
                        ssy = sh - 1;
                    col = pixels[(int) ssx + (int) ssy * sw];
                    averageLum += Color.red(col) + Color.green(col) + Color.blue(col);
                    n++;
                }
                // After the loop, n equals 2 * smoothing + 1, so the sum divided by n * 765 is the
                // mean brightness in 0..1.
                if (n >= 0)
                    averageLum /= (n * 765);
            }
            // The half-width grows with brightness. The two outline points straddle the path point
            // along (dx, dy), so the band's total width is 2 * halfHeight.
            halfHeight = getHalfHeight(averageLum, point.drawHeight);

            toPoints.add(new PointF(point.x - dx * halfHeight, point.y - dy * halfHeight));
            backPoints.add(new PointF(point.x + dx * halfHeight, point.y + dy * halfHeight));

            // newLine is set on the last point of a line, so that point is included before the
            // band is closed. The lists are then cleared for the next line.
            if (point.newLine) {
                n = toPoints.size();
                // A band needs at least two points per side. A line with fewer is skipped, but its
                // points are still cleared.
                if (n >= 2) {
                    android.graphics.Path canvasPath = new android.graphics.Path();
                    PointF p = toPoints.get(0);
                    canvasPath.moveTo(p.x, p.y);
                    for (i = 1; i < n; i++) {
                        p = toPoints.get(i);
                        canvasPath.lineTo(p.x, p.y);
                    }
                    // The second side is traversed backwards so the outline runs out along one
                    // edge and back along the other without crossing itself.
                    for (i = n - 1; i >= 0; i--) {
                        p = backPoints.get(i);
                        canvasPath.lineTo(p.x, p.y);
                    }
                    p = toPoints.get(0);
                    canvasPath.lineTo(p.x, p.y);
                    canvasPath.close();
                    canvas.drawPath(canvasPath, paint);
                }
                toPoints.clear();
                backPoints.clear();
            }

            // Paths return a negative value except at the start of a line, so progress is reported
            // about once per line instead of once per pixel.
            final float pathProgress = path.getProgress();
            if (pathProgress >= 0.f) {
                task.reportProgress("draw", pathProgress);
            }
        }
    }

    /**
     * Colour-weighted variant that gives the path's progress the whole "draw" range.
     */
    public void drawLinePath(final int[] pixels, final Paint paint, final Path path, final int outColor) {
        drawLinePath(pixels, paint, path, outColor, 1.f, 0.f);
    }

    /**
     * Same band drawing as the plain overload, but brightness is measured through outColor's
     * channels. Path progress is mapped to progress * pw + po so several passes can share the
     * "draw" item.
     */
    public void drawLinePath(final int[] pixels, final Paint paint, final Path path, final int outColor, final float pw, final float po) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        final Point point = new Point(0, 0);
        int i, n;
        float sx, sy, dx, dy, dsx, dsy, ssx, ssy, averageLum, halfHeight;
        // outColor's channels as 0..1 weights. A pure primary selects one source channel and white
        // weights all three equally.
        final float red = Color.red(outColor) / 255.f;
        final float green = Color.green(outColor) / 255.f;
        final float blue = Color.blue(outColor) / 255.f;
        // The layouts set each pass's colour, which resets the paint's alpha.
        paint.setAlpha((int) (parameters.halfToneParameters.alpha * 255));

        final int smoothing = parameters.halfToneParameters.smoothing;
        ArrayList<PointF> toPoints = new ArrayList<>();
        ArrayList<PointF> backPoints = new ArrayList<>();

        while (path.hasNext()) {
            path.next(point);
            sx = point.x * sourceHeight / destinationHeight;
            sy = point.y * sourceWidth / destinationWidth;
            dx = point.dx;
            dy = point.dy;
            int col;

            if (smoothing == 0) {
                if (sx < 0.f)
                    sx = 0.f;
                else if (sx >= sw)
                    sx = sw - 1;
                if (sy < 0.f)
                    sy = 0.f;
                else if (sy >= sh)
                    sy = sh - 1;

                col = pixels[(int) sx + (int) sy * sw];
                // Weighted sum divided by 765 * (r + g + b) / 3. Pure red gives a divisor of 255,
                // so the result is the red channel alone. White gives 765, the plain average. For
                // L3's (127, 0, 127) the divisor is about 254 and the result is close to (R + B) /
                // 510.
                averageLum = (Color.red(col) * red + Color.green(col) * green + Color.blue(col) * blue) / (765f * (red + green + blue) / 3f);
            } else {
                averageLum = 0;
                n = 0;
                dsx = sourceTileHeight * dx / 20f;
                dsy = sourceTileHeight * dy / 20f;
                for (i = -smoothing; i <= smoothing; i++) {
                    ssx = sx + i * dsx;
                    ssy = sy + i * dsy;
                    if (ssx < 0.f)
                        ssx = 0.f;
                    else if (ssx >= sw)
                        ssx = sw - 1;
                    if (ssy < 0.f)
                        ssy = 0.f;
                    else if (ssy >= sh)
                        ssy = sh - 1;
                    col = pixels[(int) ssx + (int) ssy * sw];
                    averageLum += Color.red(col) * red + Color.green(col) * green + Color.blue(col) * blue;
                    n++;
                }
                if (n >= 0)
                    averageLum /= (765f * (red + green + blue) / 3f * n);
            }
            halfHeight = getHalfHeight(averageLum, point.drawHeight);

            // Outline points are stored in destination coordinates and drawn on the shared canvas
            // with whatever transfer mode the caller set on the paint.
            toPoints.add(new PointF(point.x - dx * halfHeight, point.y - dy * halfHeight));
            backPoints.add(new PointF(point.x + dx * halfHeight, point.y + dy * halfHeight));

            if (point.newLine) {
                n = toPoints.size();
                if (n >= 2) {
                    android.graphics.Path canvasPath = new android.graphics.Path();
                    PointF p = toPoints.get(0);
                    canvasPath.moveTo(p.x, p.y);
                    for (i = 1; i < n; i++) {
                        p = toPoints.get(i);
                        canvasPath.lineTo(p.x, p.y);
                    }
                    for (i = n - 1; i >= 0; i--) {
                        p = backPoints.get(i);
                        canvasPath.lineTo(p.x, p.y);
                    }
                    p = toPoints.get(0);
                    canvasPath.lineTo(p.x, p.y);
                    canvasPath.close();
                    canvas.drawPath(canvasPath, paint);
                }
                toPoints.clear();
                backPoints.clear();
            }

            final float pathProgress = path.getProgress();
            if (pathProgress >= 0.f) {
                // Example: halfway through the third pass with pw 1/3 and po 2/3, the reported
                // value is 0.5 / 3 + 2 / 3 ≈ 0.83.
                task.reportProgress("draw", pathProgress * pw + po);
            }
        }
    }

    /**
     * Point variant. It samples brightness the same way but draws one shape per path point,
     * centred there and sized 2 * halfHeight across. Nothing is accumulated, so newLine has no
     * effect here.
     */
    public void drawPointPath(final int[] pixels, final Paint paint, final Path path) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();

        final Point point = new Point(0, 0);
        int i, n;
        float sx, sy, dx, dy, dsx, dsy, ssx, ssy, averageLum, halfHeight;

        final RectF circleBounds = new RectF();
        // Unit-space ring of radius 0.375. Scaling the canvas by 2 * halfHeight makes its radius
        // 0.75 * halfHeight and its stroke 0.8 * halfHeight. Example: halfHeight 5 gives radius
        // 3.75 and stroke 4.
        final RectF ringBounds = new RectF(-0.375f, -0.375f, 0.375f, 0.375f);

        final int smoothing = parameters.halfToneParameters.smoothing;

        // Switching to STROKE changes the shared paint and is not undone on return. Later passes
        // on the same paint inherit it unless they set the style again.
        if (parameters.halfToneParameters.halfTonePointStyle == Parameters.HalfTonePointStyle.RING) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.4f);
        }

        while (path.hasNext()) {
            path.next(point);
            sx = point.x * sourceHeight / destinationHeight;
            sy = point.y * sourceWidth / destinationWidth;
            dx = point.dx;
            dy = point.dy;

            int col;

            if (smoothing == 0) {
                if (sx < 0.f)
                    sx = 0.f;
                else if (sx >= sw)
                    sx = sw - 1;
                if (sy < 0.f)
                    sy = 0.f;
                else if (sy >= sh)
                    sy = sh - 1;
                col = pixels[(int) sx + (int) sy * sw];
                averageLum = (float) (Color.red(col) + Color.green(col) + Color.blue(col)) / 765;
            } else {
                averageLum = 0;
                n = 0;
                dsx = sourceTileHeight * dx / 20f;
                dsy = sourceTileHeight * dy / 20f;
                for (i = -smoothing; i <= smoothing; i++) {
                    ssx = sx + i * dsx;
                    ssy = sy + i * dsy;
                    if (ssx < 0.f)
                        ssx = 0.f;
                    else if (ssx >= sw)
                        ssx = sw - 1;
                    if (ssy < 0.f)
                        ssy = 0.f;
                    else if (ssy >= sh)
                        ssy = sh - 1;
                    col = pixels[(int) ssx + (int) ssy * sw];
                    averageLum += Color.red(col) + Color.green(col) + Color.blue(col);
                    n++;
                }
                // n is 2 * smoothing + 1 after the loop, so dividing by n * 765 gives the mean
                // brightness.
                if (n >= 0)
                    averageLum /= (n * 765);
            }
            halfHeight = getHalfHeight(averageLum, point.drawHeight);
            // A square of side 2 * halfHeight centred on the path point. It serves as the circle
            // bounds, the square itself and the source of the diamond's rectangle.
            circleBounds.left = point.x - halfHeight;
            circleBounds.top = point.y - halfHeight;
            circleBounds.right = point.x + halfHeight;
            circleBounds.bottom = point.y + halfHeight;

            switch (parameters.halfToneParameters.halfTonePointStyle) {
                case CIRCLE:
                    // A 0..360 degree arc without the centre traces the full oval; with a FILL
                    // paint it becomes a disc.
                    canvas.drawArc(circleBounds, 0, 360, false, paint);
                    break;
                case SQUARE:
                    canvas.drawRect(circleBounds, paint);
                    break;
                case DIAMOND:
                    // Rotates 45 degrees about the square's own centre to turn it into a diamond.
                    // save/restore keeps the rotation from affecting the next point.
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    canvas.rotate(45.f);
                    canvas.translate(-circleBounds.centerX(), -circleBounds.centerY());
                    canvas.drawRect(circleBounds, paint);
                    canvas.restore();
                    break;
                case RING:
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    // The ring and the star are defined in unit space, so the canvas is moved to
                    // the point and scaled by the dot's diameter before drawing. Restoring
                    // afterwards undoes both.
                    canvas.scale(2 * halfHeight, 2 * halfHeight);
                    canvas.drawArc(ringBounds, 0, 360, false, paint);
                    canvas.restore();
                    break;
                case STAR:
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    canvas.scale(2 * halfHeight, 2 * halfHeight);
                    canvas.drawPath(StarShapedTile.STAR_PATH, paint);
                    canvas.restore();
                    break;
                // Styles without a case draw nothing, but progress is still reported.
                default:
                    break;
            }

            final float pathProgress = path.getProgress();
            if (pathProgress >= 0.f) {
                task.reportProgress("draw", pathProgress);
            }
        }
    }

    /**
     * Colour-weighted dots that give the path's progress the full "draw" range.
     */
    public void drawPointPath(final int[] pixels, final Paint paint, final Path path, final int outColor, final boolean negative) {
        drawPointPath(pixels, paint, path, outColor, negative, 1.f, 0.f);
    }

    /**
     * Weighted point variant. Brightness goes through outColor's channels, can be inverted with
     * negative, and progress is mapped to progress * pw + po.
     */
    public void drawPointPath(final int[] pixels, final Paint paint, final Path path, final int outColor, final boolean negative, final float pw, final float po) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        final Point point = new Point(0, 0);
        int i, n;
        float sx, sy, dx, dy, dsx, dsy, ssx, ssy, averageLum, halfHeight;
        final float red = Color.red(outColor) / 255.f;
        final float green = Color.green(outColor) / 255.f;
        final float blue = Color.blue(outColor) / 255.f;
        // The layouts set each pass's colour, which resets the paint's alpha.
        paint.setAlpha((int) (parameters.halfToneParameters.alpha * 255));

        final RectF circleBounds = new RectF();
        final RectF ringBounds = new RectF(-0.375f, -0.375f, 0.375f, 0.375f);

        final int smoothing = parameters.halfToneParameters.smoothing;

        if (parameters.halfToneParameters.halfTonePointStyle == Parameters.HalfTonePointStyle.RING) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.4f);
        }

        while (path.hasNext()) {
            path.next(point);
            sx = point.x * sourceHeight / destinationHeight;
            sy = point.y * sourceWidth / destinationWidth;
            dx = point.dx;
            dy = point.dy;
            int col;

            if (smoothing == 0) {
                if (sx < 0.f)
                    sx = 0.f;
                else if (sx >= sw)
                    sx = sw - 1;
                if (sy < 0.f)
                    sy = 0.f;
                else if (sy >= sh)
                    sy = sh - 1;
                col = pixels[(int) sx + (int) sy * sw];
                // Normalised by 765 * (r + g + b) / 3, so a pure primary yields that channel over
                // 255 and white yields the plain average.
                averageLum = (Color.red(col) * red + Color.green(col) * green + Color.blue(col) * blue) / (765f * (red + green + blue) / 3f);
            } else {
                averageLum = 0;
                n = 0;
                dsx = sourceTileHeight * dx / 20f;
                dsy = sourceTileHeight * dy / 20f;
                for (i = -smoothing; i <= smoothing; i++) {
                    ssx = sx + i * dsx;
                    ssy = sy + i * dsy;
                    if (ssx < 0.f)
                        ssx = 0.f;
                    else if (ssx >= sw)
                        ssx = sw - 1;
                    if (ssy < 0.f)
                        ssy = 0.f;
                    else if (ssy >= sh)
                        ssy = sh - 1;
                    col = pixels[(int) ssx + (int) ssy * sw];
                    averageLum += Color.red(col) * red + Color.green(col) * green + Color.blue(col) * blue;
                    n++;
                }
                if (n >= 0)
                    averageLum /= (765f * (red + green + blue) / 3f * n);
            }
            // Inverting makes dark areas produce large dots, as needed for the multiplied ink
            // layers. Example: a brightness of 0.2 becomes 0.8.
            if (negative)
                averageLum = 1.f - averageLum;
            halfHeight = getHalfHeight(averageLum, point.drawHeight);
            circleBounds.left = point.x - halfHeight;
            circleBounds.top = point.y - halfHeight;
            circleBounds.right = point.x + halfHeight;
            circleBounds.bottom = point.y + halfHeight;
            switch (parameters.halfToneParameters.halfTonePointStyle) {
                case CIRCLE:
                    canvas.drawArc(circleBounds, 0, 360, false, paint);
                    break;
                case SQUARE:
                    canvas.drawRect(circleBounds, paint);
                    break;
                case DIAMOND:
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    canvas.rotate(45.f);
                    canvas.translate(-circleBounds.centerX(), -circleBounds.centerY());
                    canvas.drawRect(circleBounds, paint);
                    canvas.restore();
                    break;
                case RING:
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    canvas.scale(2 * halfHeight, 2 * halfHeight);
                    canvas.drawArc(ringBounds, 0, 360, false, paint);
                    canvas.restore();
                    break;
                case STAR:
                    canvas.save();
                    canvas.translate(circleBounds.centerX(), circleBounds.centerY());
                    canvas.scale(2 * halfHeight, 2 * halfHeight);
                    canvas.drawPath(StarShapedTile.STAR_PATH, paint);
                    canvas.restore();
                    break;
                default:
                    break;
            }
            // Progress is reported only when the path is at the start of a line, scaled into this
            // pass's slice.
            final float pathProgress = path.getProgress();
            if (pathProgress >= 0.f) {
                task.reportProgress("draw", pathProgress * pw + po);
            }
        }
    }

    /**
     * Fixed horizontal bands drawn without a Path. Band centres sit at tile / 2, 3 * tile / 2 and
     * so on, and every destination column is sampled once.
     */
    public void drawStraight(final int[] pixels, final Paint paint) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();

        paint.setStyle(Paint.Style.FILL);

        // y is the band centre. The band spans y ± halfHeight at each column.
        for (float y = destinationTileHeight / 2f; y < destinationHeight; y += destinationTileHeight) {
            final float sy = (sourceHeight * y) / destinationHeight;
            final ArrayList<PointF> toPoints = new ArrayList<>();
            final ArrayList<PointF> backPoints = new ArrayList<>();
            int n, i;

            for (int x = 0; x < destinationWidth; x++) {
                final float sx = (x * sourceWidth) / destinationWidth;

                int col;
                // Positions outside the source read colour 0. That is black with brightness 0, so
                // the band narrows to its minimum width there.
                if ((int) sx < sw && sy < sh && sx >= 0.f && sy >= 0.f)
                    col = pixels[((int) sy * sw) + (int) sx];
                else
                    col = 0;
                final float averageLum = (float) (Color.red(col) + Color.green(col) + Color.blue(col)) / 765;
                final float halfHeight = getHalfHeight(averageLum, destinationTileHeight);

                toPoints.add(new PointF(x, y - halfHeight));
                backPoints.add(new PointF(x, y + halfHeight));

            }
            // Same closed outline as drawLinePath: along the top edge, back along the bottom edge,
            // then close.
            n = toPoints.size();
            if (n >= 2) {
                android.graphics.Path path = new android.graphics.Path();
                PointF p = toPoints.get(0);
                path.moveTo(p.x, p.y);
                for (i = 1; i < n; i++) {
                    p = toPoints.get(i);
                    path.lineTo(p.x, p.y);
                }
                for (i = n - 1; i >= 0; i--) {
                    p = backPoints.get(i);
                    path.lineTo(p.x, p.y);
                }
                p = toPoints.get(0);
                path.lineTo(p.x, p.y);
                path.close();

                canvas.drawPath(path, paint);
            }
            // Equals y / destinationHeight. Example: a band at y 750 in a 1500-pixel-high image
            // reports 0.5.
            final float progress = (0 + destinationWidth * y) / (float) (destinationWidth * destinationHeight);
            task.reportProgress("draw", progress);
        }
    }

    /**
     * Draws each destination column as short vertical strokes, one per band. The bands are shifted
     * by 3 * tile * cos(x * 6π / width), which gives three full cosine periods across the width.
     * Example: x = 0 shifts them down 3 tiles and x = width / 6 shifts them up 3 tiles.
     */
    public void drawWave(final int[] pixels, final Paint paint) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();

        for (int x = 0; x < destinationWidth; x++) {
            final float sx = (x * sourceWidth) / destinationWidth;
            final float offsetY = (float) (3 * destinationTileHeight * Math.cos(x * (6 * Math.PI / destinationWidth)));
            // With a negative shift, the first band centres start above the image. Their samples
            // fall outside the source and read colour 0, so they get the minimum width.
            for (float y = destinationTileHeight / 2f + offsetY; y < destinationHeight; y += destinationTileHeight) {
                final float sy = (sourceHeight * y) / destinationHeight;
                int col;

                if ((int) sx < sw && sy < sh && sx >= 0.f && sy >= 0.f)
                    col = pixels[((int) sy * sw) + (int) sx];
                else
                    col = 0;
                final float averageLum = (float) (Color.red(col) + Color.green(col) + Color.blue(col)) / 765;
                final float halfHeight = getHalfHeight(averageLum, destinationTileHeight);

                // Each stroke runs vertically from y - halfHeight to y + halfHeight at column x,
                // using the paint's stroke settings.
                canvas.drawLine(x, y - halfHeight, x, y + halfHeight, paint);
            }
            // Progress is the fraction of columns done, reported once per column.
            final float progress = (float) x / destinationWidth;
            task.reportProgress("draw", progress);
        }
    }

    /**
     * Concentric rings around the destination centre. Radii run from tile / 2 in steps of one tile
     * up to the half diagonal. Each sample draws a radial stroke whose length follows the
     * brightness under it.
     */
    public void drawCircular(final int[] pixels, final Paint paint) {
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        final float maxRadius = (float) Math.sqrt((destinationHeight * destinationHeight) + (destinationWidth * destinationWidth)) / 2f;


        for (float r = destinationTileHeight / 2f; r < maxRadius; r += destinationTileHeight) {
            final float da;
            // The angle step 1 / r gives about one pixel of arc per sample. The zero-radius guard
            // makes the step a full turn instead of dividing by zero.
            if (r == 0.f)
                da = (float) (2.f * Math.PI);
            else
                da = 1.f / r;
            // Example: r = 15 gives a step of 1/15 rad, so about 94 samples around the ring.
            for (float a = 0; a < 2.f * Math.PI; a += da) {
                final float cosa = (float) Math.cos(a);
                final float sina = (float) Math.sin(a);

                final float x = destinationWidth / 2 + r * cosa;
                final float y = destinationHeight / 2 + r * sina;

                final float sx = (sourceWidth * x) / destinationWidth;
                final float sy = (sourceHeight * y) / destinationHeight;

                int col;
                // Out-of-range positions read colour 0, so the stroke falls back to the minimum
                // width.
                if (sx < sw && sy < sh && sx >= 0.f && sy >= 0.f)
                    col = pixels[(int) sx + (int) sy * sw];
                else
                    col = 0;
                final float averageLum = (float) (Color.red(col) + Color.green(col) + Color.blue(col)) / 765;
                final float halfHeight = getHalfHeight(averageLum, destinationTileHeight);

                // The stroke runs along the radius (cos a, sin a), from halfHeight inside the ring
                // point to halfHeight outside it.
                canvas.drawLine(x - cosa * halfHeight, y - sina * halfHeight, x + cosa * halfHeight, y + sina * halfHeight, paint);
            }
            // Progress is reported once per ring as the radius over the half diagonal.
            final float progress = r / maxRadius;
            task.reportProgress("draw", progress);
        }
    }

    /**
     * Mutable step record that a Path fills on every next call. It carries the destination
     * position, the unit perpendicular (dx, dy) along which widths extend and smoothing samples
     * spread, the drawHeight that scales the half-width, and newLine.
     */
    public static class Point {
        public float x, y, dx, dy, drawHeight;
        /**
         * True on the last point of a line, the signal for drawLinePath to close and draw the
         * collected band.
         */
        public boolean newLine = true;

        /**
         * Leaves dx and dy at 0. The draw methods only use the Point as a buffer for path.next to
         * overwrite.
         */
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
            drawHeight = 0;
        }

        public Point(float x, float y, float dx, float dy, float drawHeight) {
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.drawHeight = drawHeight;
        }
    }

    /**
     * Iterator protocol shared by all layouts: call hasNext, then next to fill a Point.
     * getProgress returns a fraction in 0..1 right after a line wraps and a negative value
     * otherwise. Implementations keep their position internally, so each instance serves one walk.
     */
    public interface Path {
        boolean hasNext();

        void next(Point point);

        float getProgress();
    }

    /**
     * A straight path like typical text English paragraph
     * The returned point contains the orthogonal direction
     */
    public static class StraightPath implements Path {
        /**
         * Position in the unrotated extended frame. x advances one pixel per point and y moves
         * down one lineHeight per line.
         */
        float x, y;
        public boolean done;
        /**
         * extWidth and extHeight bound the destination rotated by the angle. Walking that larger
         * frame lets the rotated lines cover the image corners; cx, cy and extCx, extCy are the
         * two centres used for the rotation.
         */
        float width, height, dx, dy, extWidth, extHeight, cx, cy, extCx, extCy, cosa, sina;
        float lineHeight, angle;

        public StraightPath(float width, float height, float lineHeight, float angle) {
            x = 0;
            // The first line runs at half the line spacing, centring it in the first band.
            y = lineHeight / 2;
            done = false;

            this.width = width;
            this.height = height;
            this.lineHeight = lineHeight;
            this.angle = (float) (angle * Math.PI / 180.0);
            // dx and dy are only read when angle is 0. There they come out as about (0, 1), the
            // downward perpendicular of a horizontal line.
            dx = (float) Math.cos(angle + Math.PI / 2f);
            dy = (float) Math.sin(angle + Math.PI / 2f);

            // At 0 degrees there is no rotation, so the walking frame is the destination itself.
            if (angle == 0) {
                extWidth = width;
                extHeight = height;
            } else {
                // Bounding box of a w x h rectangle rotated by the angle: w|cos| + h|sin| by
                // h|cos| + w|sin|. Example: 2000x1500 at 90 degrees gives 1500x2000.
                extWidth = (float) (height * Math.abs(Math.sin(this.angle)) + width * Math.abs(Math.cos(this.angle)));
                extHeight = (float) (height * Math.abs(Math.cos(this.angle)) + width * Math.abs(Math.sin(this.angle)));
                cx = width / 2;
                cy = height / 2;
                extCx = extWidth / 2;
                extCy = extHeight / 2;
                cosa = (float) Math.cos(this.angle);
                sina = (float) Math.sin(this.angle);
                Log.d(TAG, "StraightPath: extWidth=" + extWidth + " extHeight=" + extHeight + " cosa=" + cosa + " sina=" + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            if (angle == 0) {
                point.x = x;
                point.y = y;
                point.dx = dx;
                point.dy = dy;
                point.drawHeight = lineHeight;
            } else {
                // Rotates (x, y) about the extended-frame centre and moves it to the destination
                // centre. Points near the frame edges land outside the image, which the draw
                // methods handle by clamping their samples.
                point.x = (x - extCx) * cosa - (y - extCy) * sina + cx;
                point.y = (x - extCx) * sina + (y - extCy) * cosa + cy;
                // Perpendicular (sin a, -cos a) of the rotated line direction (cos a, sin a).
                point.dx = sina;
                point.dy = -cosa;
                point.drawHeight = lineHeight;
            }
            // One point per pixel. On reaching extWidth, the current point is flagged as ending
            // its line, x restarts and y advances. Example: extHeight 1500 and lineHeight 30 give
            // lines at 15, 45 … 1485, and done follows after 1515.
            x++;
            if (x >= extWidth) {
                point.newLine = true;
                x = 0;
                y += lineHeight;
                if (y >= extHeight)
                    done = true;
            } else
                point.newLine = false;
        }

        public float getProgress() {
            // x is 0 only right after a wrap or before the first call, so progress is y /
            // extHeight once per line. Example: y 45 of 1500 gives 0.03.
            return x == 0.f ? y / extHeight : -1.f;
        }
    }

    /**
     * Same rotated frame as StraightPath, but it steps columnWidth per point, giving one grid cell
     * centre per point for the dot layouts.
     */
    public static class GridPath implements Path {
        float x, y;
        public boolean done;
        float width, height, columnWidth, dx, dy, extWidth, extHeight, cx, cy, extCx, extCy, cosa, sina;
        float lineHeight, angle;

        public GridPath(float width, float height, float columnWidth, float lineHeight, float angle) {
            x = 0;
            y = lineHeight / 2;
            done = false;

            this.width = width;
            this.height = height;
            this.columnWidth = columnWidth;
            this.lineHeight = lineHeight;
            this.angle = (float) (angle * Math.PI / 180.0);
            dx = (float) Math.cos(angle + Math.PI / 2f);
            dy = (float) Math.sin(angle + Math.PI / 2f);

            if (angle == 0) {
                extWidth = width;
                extHeight = height;
            } else {
                extWidth = (float) (height * Math.abs(Math.sin(this.angle)) + width * Math.abs(Math.cos(this.angle)));
                extHeight = (float) (height * Math.abs(Math.cos(this.angle)) + width * Math.abs(Math.sin(this.angle)));
                cx = width / 2;
                cy = height / 2;
                extCx = extWidth / 2;
                extCy = extHeight / 2;
                cosa = (float) Math.cos(this.angle);
                sina = (float) Math.sin(this.angle);
                Log.d(TAG, "StraightPath: extWidth=" + extWidth + " extHeight=" + extHeight + " cosa=" + cosa + " sina=" + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            if (angle == 0) {
                point.x = x;
                point.y = y;
                point.dx = dx;
                point.dy = dy;
                point.drawHeight = lineHeight;
            } else {
                point.x = (x - extCx) * cosa - (y - extCy) * sina + cx;
                point.y = (x - extCx) * sina + (y - extCy) * cosa + cy;
                point.dx = sina;
                point.dy = -cosa;
                point.drawHeight = lineHeight;
            }
            x += columnWidth;
            // A row continues while x - columnWidth / 2 is still below extWidth. Example: extWidth
            // 100 and columnWidth 30 give points at 0, 30, 60 and 90; the point at 90 is flagged
            // as ending the row.
            if (x - columnWidth / 2.f >= extWidth) {
                point.newLine = true;
                x = 0;
                y += lineHeight;
                // Rows stop once y - lineHeight / 2 reaches extHeight. Example: extHeight 100 and
                // lineHeight 30 give rows at 15, 45, 75 and 105.
                if (y - lineHeight / 2.f >= extHeight)
                    done = true;
            } else
                point.newLine = false;
        }

        public float getProgress() {
            // x returns to exactly 0 only at a row wrap, so progress is reported once per row.
            return x == 0.f ? y / extHeight : -1.f;
        }
    }

    /**
     * A wave path
     * The returned point contains the orthogonal direction
     */
    public static class WavePath implements Path {
        /**
         * Like StraightPath, but each line's y is displaced by a cosine of x before the optional
         * rotation.
         */
        float x, y;
        public boolean done;
        float waveHeight, width, height, dx, dy, extWidth, extHeight, cx, cy, extCx, extCy, cosa, sina;
        float lineHeight, angle, amplitude, frequency;

        public WavePath(float width, float height, float lineHeight, float angle, float amplitude, float frequency) {
            x = 0;
            y = this.lineHeight / 2;
            done = false;

            // waveHeight is the shorter destination side times amplitude. Points are displaced
            // upward by 0..2 * waveHeight, so the walked height is enlarged by 2 * waveHeight to
            // keep the lowest lines reaching the bottom. Example: 2000x1500 with amplitude 0.02
            // gives waveHeight 30 and height 1560.
            this.waveHeight = Math.min(width, height) * amplitude;
            height += 2 * waveHeight;
            this.width = width;
            this.height = height;
            this.lineHeight = lineHeight;
            this.angle = (float) (angle * Math.PI / 180.0);
            this.amplitude = amplitude;
            this.frequency = frequency;
            // As in StraightPath, dx and dy are only read at angle 0, where they are about (0, 1).
            dx = (float) Math.cos(angle + Math.PI / 2f);
            dy = (float) Math.sin(angle + Math.PI / 2f);

            // Lines start at y 0, and the enlarged height covers the range the waves move across.
            y = 0;

            if (angle == 0) {
                extWidth = width;
                extHeight = height;
            } else {
                extWidth = (float) (height * Math.abs(Math.sin(this.angle)) + width * Math.abs(Math.cos(this.angle)));
                extHeight = (float) (height * Math.abs(Math.cos(this.angle)) + width * Math.abs(Math.sin(this.angle)));
                cx = width / 2;
                cy = height / 2;
                extCx = extWidth / 2;
                extCy = extHeight / 2;
                cosa = (float) Math.cos(this.angle);
                sina = (float) Math.sin(this.angle);
                Log.d(TAG, "StraightPath: extWidth=" + extWidth + " extHeight=" + extHeight + " cosa=" + cosa + " sina=" + sina);
            }
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            if (angle == 0) {
                point.x = x;
                // Displacement is waveHeight * (cos - 1), between 0 and -2 * waveHeight. x *
                // frequency * π / width gives frequency / 2 full periods across the width, so
                // frequency 2 is one period.
                point.y = (float) (y - waveHeight + waveHeight * Math.cos(x * frequency * Math.PI / width));
                point.dx = dx;
                point.dy = dy;
                point.drawHeight = lineHeight;
            } else {
                // The displaced y is computed first and then rotated together with x, so the whole
                // wave pattern turns by the angle.
                final float disY = (float) (y - waveHeight + waveHeight * Math.cos(x * frequency * Math.PI / width));
                point.x = (x - extCx) * cosa - (disY - extCy) * sina + cx;
                point.y = (x - extCx) * sina + (disY - extCy) * cosa + cy;
                point.dx = sina;
                point.dy = -cosa;
                point.drawHeight = lineHeight;
            }
            // Same one-pixel stepping and line wrapping as StraightPath, ending once y reaches the
            // enlarged extHeight.
            x++;

            if (x >= extWidth) {
                point.newLine = true;
                x = 0;
                y += lineHeight;
                if (y >= extHeight)
                    done = true;
            } else
                point.newLine = false;
        }

        public float getProgress() {
            return x == 0.f ? y / extHeight : -1.f;
        }
    }

    /**
     * Rings of evenly spaced points around a centre. The first ring has radius lineHeight / 2.
     * Each ring moves out by deltaRadius, which is multiplied by wideningFactor after each ring.
     * Angular spacing is rounded so a whole number of points fits, with arc spacing close to
     * deltaRadius.
     */
    public static class CircularPointPath implements Path {
        float a, r, lineHeight, centerX, centerY, width, height, wideningFactor, deltaAngle, deltaRadius, maxRadius, dx, dy;
        public boolean done = false;

        public CircularPointPath(float width, float height, float lineHeight, float wideningFactor) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = width / 2;
            this.centerY = height / 2;
            this.lineHeight = lineHeight;
            // Half the diagonal is the farthest corner from the centre, so the rings reach every
            // corner.
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            // The target step is deltaRadius / r, which is 2 rad on the first ring whatever
            // lineHeight is. That rounds to round(π) = 3 points.
            this.deltaAngle = getDeltaAngle(r, 1.f / r * deltaRadius);
        }

        public CircularPointPath(float width, float height, float lineHeight, float wideningFactor, float cxr, float cyr) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = cxr * width;
            this.centerY = cyr * height;
            this.lineHeight = lineHeight;
            // For an off-centre origin, the radius must reach the farthest corner. Example: cxr
            // 0.33 on width 2000 puts the centre at 660, so wm = max(660, 1340) = 1340.
            final float wm = Math.max(this.centerX, width - this.centerX);
            final float hm = Math.max(this.centerY, height - this.centerY);
            this.maxRadius = (float) Math.sqrt(wm * wm + hm * hm);
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            this.deltaAngle = getDeltaAngle(r, 1.f / r * deltaRadius);
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            final float cosa = (float) Math.cos(a);
            final float sina = (float) Math.sin(a);
            point.x = centerX + r * cosa;
            point.y = centerY + r * sina;
            point.dx = cosa;
            point.dy = sina;
            // With wideningFactor 1, drawHeight equals the ring spacing.
            point.drawHeight = deltaRadius / wideningFactor;

            // TODO: integrate non constant lineheight and widening factor
            a += deltaAngle;
            // The ring wraps once the angle passes a full turn plus one step. At that point the
            // new ring's step is computed from the previous deltaRadius, and only then is
            // deltaRadius widened.
            if (a > 2f * Math.PI + deltaAngle) {
                point.newLine = true;
                a = 0f;
                r += deltaRadius;
                // Example: r 45 after the first ring with deltaRadius 30 gives a target of 0.667
                // rad, so 9 points of 2π/9 each.
                deltaAngle = getDeltaAngle(r, 1.f / r * deltaRadius);
                deltaRadius *= wideningFactor;

                // done is tested after the radius grows, so no ring is started at or beyond
                // maxRadius.
                if (r >= maxRadius)
                    done = true;
            } else
                point.newLine = false;
        }

        // Rounds the step so that a whole number of points fits on the circle
        public float getDeltaAngle(float radius, float target) {
            // n = round(2π / target) and the step is 2π / n. Example: a target of 0.5 rad gives n
            // 13 and a step of about 0.483.
            final int n = (int) Math.round(2f * Math.PI / target);
            return (float) (2f * Math.PI / n);
        }

        public float getProgress() {
            // a is exactly 0 only after a ring wraps, so progress is reported once per ring as r /
            // maxRadius.
            return a == 0 ? r / maxRadius : -1.f;
        }
    }

    /**
     * Ring walk like CircularPointPath, but with about one pixel of arc per step and no rounding.
     * drawLinePath turns each ring into a closed band of varying width.
     */
    public static class CircularPath implements Path {
        float a, r, lineHeight, centerX, centerY, width, height, wideningFactor, deltaAngle, deltaRadius, maxRadius, dx, dy;
        public boolean done = false;

        public CircularPath(float width, float height, float lineHeight, float wideningFactor) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = width / 2;
            this.centerY = height / 2;
            this.lineHeight = lineHeight;
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            // Example: r = 15 gives a step of 1/15 rad, so about 94 points on the first ring.
            this.deltaAngle = 1.f / r;
        }

        public CircularPath(float width, float height, float lineHeight, float wideningFactor, float cxr, float cyr) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = cxr * width;
            this.centerY = cyr * height;
            this.lineHeight = lineHeight;
            final float wm = Math.max(this.centerX, width - this.centerX);
            final float hm = Math.max(this.centerY, height - this.centerY);
            this.maxRadius = (float) Math.sqrt(wm * wm + hm * hm);
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            this.deltaAngle = 1.f / r;
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            final float cosa = (float) Math.cos(a);
            final float sina = (float) Math.sin(a);
            point.x = centerX + r * cosa;
            point.y = centerY + r * sina;
            point.dx = cosa;
            point.dy = sina;
            // drawHeight is the current ring spacing divided by wideningFactor.
            point.drawHeight = deltaRadius / wideningFactor;

            // TODO: integrate non constant lineheight and widening factor
            a += deltaAngle;
            if (a > 2f * Math.PI + deltaAngle) {
                point.newLine = true;
                a = 0f;
                r += deltaRadius;
                // deltaAngle gives a step of about 1 pixel along the circle of radius r
                deltaAngle = 1.f / r;
                // The spacing is widened after the new ring's radius and step are set, so the next
                // ring gap uses the larger value.
                deltaRadius *= wideningFactor;

                if (r >= maxRadius)
                    done = true;
            } else
                point.newLine = false;
        }


        public float getProgress() {
            // Progress is reported once per ring, when the angle has just been reset to 0.
            return a == 0 ? r / maxRadius : -1.f;
        }
    }

    /**
     * Single continuous spiral of points. The angle step keeps the arc between points close to
     * deltaRadius, and the radius grows by one deltaRadius per full turn. newLine is never raised.
     */
    public static class SpiralPointPath implements Path {
        float a, r, lineHeight, centerX, centerY, width, height, wideningFactor, deltaAngle, deltaRadius, maxRadius, dx, dy;
        public boolean done = false;

        public SpiralPointPath(float width, float height, float lineHeight, float wideningFactor) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = width / 2;
            this.centerY = height / 2;
            this.lineHeight = lineHeight;
            this.maxRadius = (float) Math.sqrt(height * height + width * width) / 2;
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            // deltaRadius / r is 2 rad at the start, whatever lineHeight is.
            this.deltaAngle = 1.f / r * deltaRadius;
        }

        public SpiralPointPath(float width, float height, float lineHeight, float wideningFactor, float cxr, float cyr) {
            a = 0;
            this.width = width;
            this.height = height;
            this.centerX = cxr * width;
            this.centerY = cyr * height;
            this.lineHeight = lineHeight;
            final float wm = Math.max(this.centerX, width - this.centerX);
            final float hm = Math.max(this.centerY, height - this.centerY);
            this.maxRadius = (float) Math.sqrt(wm * wm + hm * hm);
            this.wideningFactor = wideningFactor;
            this.deltaRadius = lineHeight;
            this.r = lineHeight / 2;
            this.deltaAngle = 1.f / r * deltaRadius;
        }

        public boolean hasNext() {
            return !done;
        }

        public void next(Point point) {
            final float cosa = (float) Math.cos(a);
            final float sina = (float) Math.sin(a);
            point.x = centerX + r * cosa;
            point.y = centerY + r * sina;
            point.dx = cosa;
            point.dy = sina;
            point.drawHeight = deltaRadius / wideningFactor;

            // TODO: integrate non constant lineheight and widening factor
            a += deltaAngle;
            // Adds deltaRadius for every full 2π of angle, in proportion to the step just taken.
            // Example: deltaRadius 30, r 15 and a step of 2 rad add 30 * 2 / 2π ≈ 9.55, giving r ≈
            // 24.55 and a next step of 30 / 24.55 ≈ 1.22 rad.
            r += deltaRadius * deltaAngle / (2.f * Math.PI);
            deltaAngle = 1.f / r * deltaRadius;
            // Widened by wideningFactor per turn, a step being deltaAngle of a 2π turn.
            deltaRadius *= (float) Math.pow(wideningFactor, deltaAngle / (2.f * Math.PI));

            // The spiral stops once its radius reaches the farthest-corner distance.
            if (r >= maxRadius)
                done = true;
            // No point ever ends a line, so every point is drawn on its own and nothing is grouped
            // into bands.
            point.newLine = false;
        }

        public float getProgress() {
            // a is 0 only before the first step, so after the walk starts this returns the
            // negative no-progress value.
            return a == 0 ? r / maxRadius : -1.f;
        }
    }
}
