/*
 * Renders a bitmap as a grid of bordered cells on a background colour, splitting a cell into
 * quarters where a bordered cell would not match the source's brightness. makeMosaic sizes the
 * grid to a quarter of the shorter source side, fills the output with the background colour and
 * hands each cell to drawOrSubdivide. drawOrSubdivide samples the cell's source area and compares
 * its mean grey with the grey a bordered cell would show, then recurses or calls drawTile.
 * drawTile draws a square or circular border band with the opposite colour inside, optionally
 * rotated and scaled at random. Nearly all settings come from the RecursiveTileParameters given to
 * the constructor.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.bravotec.util.Numeric;

public class ConstructionLinesMosaicProducer implements MosaicProducer {

    private static final String TAG = ConstructionLinesMosaicProducer.class.getName();

    // full recursive subdivision settings
    protected RecursiveTileParameters mosaicParameters;

    protected Paint paint = new Paint();
    /**
     * Set only by the one-argument constructor; makeMosaic and drawOrSubdivide read it without a
     * null check, so that constructor has to be used before making a mosaic.
     */
    protected RecursiveTileParameters parameters = null;

    // number of samples taken per tile along each axis
    protected int subTileHorizontalCount = 8;
    protected int subTileVerticalCount = 8;

    /**
     * tileWidth and tileHeight are overwritten by each makeMosaic call; destination cells are 400
     * pixels, so the output is scaled by 400 / tile size.
     */
    protected float tileWidth = 200, tileHeight = 200;
    protected float destinationTileWidth = 400, destinationTileHeight = 400;

    // whether we produce the picture from a quadtree recursion (adaptative resolution)
    // or from an equal-partition
    protected boolean adaptive = true;

    // minimum per-pixel (color) distance, above which the tile is further subdivided
    protected float perPixelDistanceThreshold = 50.0f;

    // maximum number of divisions the adaptive scheme is allowed to perform
    protected int maxSubdivides = 6;

    public ConstructionLinesMosaicProducer() {
        init();
    }

    public ConstructionLinesMosaicProducer(RecursiveTileParameters params) {
        init();
        this.parameters = params;
    }

    public void setSquareTileDimensions(int tileDimensions) {
        tileWidth = tileHeight = tileDimensions;
    }

    public void init() {
    }

    @Override
    public Bitmap makeMosaic(Bitmap src) {

        long t0 = System.currentTimeMillis();
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        // Integer division gives tiles a quarter of the shorter side; e.g. an 800x600 source gets
        // 150-pixel tiles, six columns (the last only partly over the source), four rows and an
        // output of 2133x1600.
        setSquareTileDimensions(Math.min(srcWidth, srcHeight) / 4);
        final Bitmap dst = Bitmap.createBitmap((int) (srcWidth * destinationTileWidth / tileWidth),
                (int) (srcHeight * destinationTileHeight / tileHeight), Bitmap.Config.ARGB_8888);
        final Canvas dstCanvas = new Canvas(dst);
        // The background shows wherever drawTile paints nothing: the whole cell when the border
        // style is NONE, and around cells that drawTile rotates or shrinks.
        paint.setColor(parameters.backgroundColor);
        dstCanvas.drawRect(0, 0, dstCanvas.getWidth(), dstCanvas.getHeight(), paint);

        int dstJ = 0;
        for (float srcY = 0; srcY < srcHeight; srcY += tileHeight, dstJ++) {
            int dstI = 0;
            for (float srcX = 0; srcX < srcWidth; srcX += tileWidth, dstI++) {

                drawOrSubdivide(src, dstCanvas, srcX, srcY, tileWidth, tileHeight, dstI * destinationTileWidth,
                        dstJ * destinationTileHeight, destinationTileWidth, destinationTileHeight, 0);
            }
        }
        long t1 = System.currentTimeMillis();
        Log.d(TAG, "makeMosaic: " + (t1 - t0) + "ms");
        return dst;
    }

    /**
     * Decides on brightness alone: it averages an 8 by 8 grid of pixel samples into mainColor and
     * compares that colour's grey with the coverage grey of a bordered cell at this depth.
     */
    private void drawOrSubdivide(Bitmap src, Canvas dstCanvas, float srcX, float srcY, float srcWidth, float srcHeight,
                                 float dstX, float dstY, float dstWidth, float dstHeight, int subdivideCount) {
        int tileIndex = 0;

        float tileDistance = Float.MAX_VALUE;

        // Holds the red, green and blue of each sample in turn, 8 * 8 * 3 = 192 ints, which
        // BitmapUtils fuses back into colours before averaging.
        int[] componentSeparatedColors = new int[subTileHorizontalCount * subTileVerticalCount * 3];
        float subTileWidth = srcWidth / this.subTileHorizontalCount;
        float subTileHeight = srcHeight / this.subTileVerticalCount;
        int j = 0;
        for (int y = 0; y < subTileVerticalCount; y++) {
            int subTileCenterY = (int) Math.round(srcY + (y + 0.5) * subTileHeight);
            for (int x = 0; x < subTileHorizontalCount; x++) {
                int subTileCenterX = (int) Math.round(srcX + (x + 0.5) * subTileWidth);
                // Samples off the image stay 0, pulling the mean toward black.
                int subTileColor = 0;
                if (subTileCenterX >= 0 && subTileCenterX < src.getWidth() && subTileCenterY >= 0 && subTileCenterY < src.getHeight()) {
                    subTileColor = src.getPixel(subTileCenterX, subTileCenterY);
                }
                componentSeparatedColors[j++] = Color.red(subTileColor);
                componentSeparatedColors[j++] = Color.green(subTileColor);
                componentSeparatedColors[j++] = Color.blue(subTileColor);

            }
        }

        int mainColor = BitmapUtils.averageColors(BitmapUtils.fuseComponentSeparatedColors(componentSeparatedColors));

        // grey level of the average source colour
        float mainColorGrey = (Color.red(mainColor) + Color.green(mainColor) + Color.blue(mainColor)) / (3.0f * 255.0f);

        // relative border thickness, doubled per level when it must stay constant on the output
        float borderThickness = parameters.getActualBorderThickness()*(parameters.constantBorderThickness ? (float)Math.pow(2,subdivideCount) : 1);
        // Fraction of the cell inside a square border of relative thickness t is (1 - 2t)^2; with
        // t = 0.1 that is 0.64, so a black border with white inside reads as grey 0.64 and a white
        // border with black inside as 0.36.
        float innerSurface = Numeric.sqr(1.0f - 2 * borderThickness);
        float tileColorGrey;
        if (isBlackBorder()) {
            tileColorGrey = innerSurface;
        } else {
            tileColorGrey = 1 - innerSurface;
        }


        // subdivide while the bordered tile is not as dark (black border) or as light (white border) as the source
        boolean isBorderSufficient = (isBlackBorder() && (tileColorGrey > mainColorGrey))
                || (!isBlackBorder() && (tileColorGrey < mainColorGrey));

        // tileDistance stays at Float.MAX_VALUE, so the distance test always passes and only the
        // grey test and maxSubdivides decide. Example with a black border, t = 0.1 and constant
        // thickness: a source grey of 0.5 is below 0.64, so the cell splits; at depth 1 t becomes
        // 0.2, coverage 0.36 is below 0.5, and the quarters are drawn.
        if (isBorderSufficient && subdivideCount < maxSubdivides &&
                tileDistance > perPixelDistanceThreshold * subTileHorizontalCount * subTileVerticalCount) {
            // recursively fit sub-tiles
            for (j = 0; j < 2; j++) {
                for (int i = 0; i < 2; i++) {
                    drawOrSubdivide(src, dstCanvas, srcX + i * srcWidth / 2.0f, srcY + j * srcHeight / 2.0f,
                            srcWidth / 2.0f, srcHeight / 2.0f,
                            dstX + i * dstWidth / 2.0f, dstY + j * dstHeight / 2.0f,
                            dstWidth / 2.0f, dstHeight / 2.0f,
                            subdivideCount + 1);
                }
            }
        } else {
            // draw the tile
            drawTile(dstCanvas, tileIndex, dstX, dstY, dstWidth, dstHeight, subdivideCount, true);
        }

    }

    public boolean isBlackBorder() {
        return parameters.borderColor == RecursiveTileParameters.BorderColor.BLACK;
    }

    /**
     * Maps the unit square onto the destination cell and draws in 0..1 coordinates; save and
     * restore undo the transform and every clip before the next cell.
     */
    public void drawTile(Canvas dstCanvas, int tileIndex, float dstX, float dstY, float dstWidth,
                         float dstHeight, int subdivideCount, boolean includeColorBorder) {

        dstCanvas.save();

        dstCanvas.translate(dstX, dstY);
        dstCanvas.scale(dstWidth, dstHeight);

        // Rotation and scaling pivot on the cell centre by moving there and back; a rotation of 0
        // or a scale of 1 is skipped. New random values are drawn for every cell, so repeated runs
        // differ.
        if (parameters != null && parameters.applyTileTransforms) {
            dstCanvas.translate(0.5f, 0.5f);
            float rotationAngle = Numeric.rndRealRange(parameters.minAngle, parameters.maxAngle);
            float scalingFactor = Numeric.rndRealRange(parameters.minScaling, parameters.maxScaling);
            if (rotationAngle != 0)
                dstCanvas.rotate(rotationAngle);
            if (scalingFactor != 1)
                dstCanvas.scale(scalingFactor, scalingFactor);
            dstCanvas.translate(-0.5f, -0.5f);
        }
        // Clipping after the transform cuts the drawing to the rotated and scaled square rather
        // than to the cell's own rectangle.
        dstCanvas.clipRect(0, 0, 1, 1);

        int backgroundColor, borderColor;
        // Without parameters, or with style NONE, nothing is drawn and the background colour
        // remains.
        if (parameters != null && parameters.borderStyle != RecursiveTileParameters.BorderStyle.NONE) {
            if (isBlackBorder()) {
                backgroundColor = Color.WHITE;
                borderColor = Color.BLACK;
            } else {
                backgroundColor = Color.BLACK;
                borderColor = Color.WHITE;
            }
            // The whole square is first filled with the border colour; the inner fill below is
            // clipped, so the border is the band that the clip leaves out.
            paint.setColor(borderColor);
            dstCanvas.drawRect(0, 0, 1, 1, paint);

            // Same thickness rule as drawOrSubdivide, so the drawn border matches the coverage
            // used there; with constant thickness each level doubles the relative value, e.g.
            // 0.05, 0.1, 0.2, keeping the border the same pixel width as cells halve.
            float borderThickness = parameters.getActualBorderThickness()*(parameters.constantBorderThickness ? (float)Math.pow(2,subdivideCount) : 1);
            RectF clipRect;
            switch (parameters.borderStyle) {
                case SQUARE:
                    clipRect = new RectF(borderThickness, borderThickness, 1 - borderThickness, 1 - borderThickness);
                    dstCanvas.clipRect(clipRect);
                    break;
                case CIRCLE:
                    Path p = new Path();
                    // A radius of 0.5 - t leaves a band of width t at the side midpoints, and the
                    // corners keep the full border colour.
                    p.addCircle(0.5f, 0.5f, 0.5f - borderThickness, Path.Direction.CW);
                    dstCanvas.clipPath(p, Region.Op.INTERSECT);
                    break;
                default:
                    break;
            }

            // fill the inside of the border
            paint.setColor(backgroundColor);
            dstCanvas.drawRect(0, 0, 1, 1, paint);
        }

        dstCanvas.restore();
    }


    /**
     * Reports six tile kinds for drawTile(Canvas, int, int[]); getColorCountForTile gives one
     * colour for kind 0 and two for the rest.
     */
    public int getTileCount() {
        return 6;
    }

    public int getColorCountForTile(int tileIndex) {
        return tileIndex == 0 ? 1 : 2;
    }

    /**
     * Fills the unit square with tileColors[0] and, for kinds 1 to 5, draws an oval in
     * tileColors[1]: a full inscribed disc, or a unit disc shifted by half a cell so only half of
     * it lies inside the square. Any index above 5 gets the square alone.
     */
    public void drawTile(Canvas dstCanvas, int tileIndex, int[] tileColors) {
        paint.setColor(tileColors[0]);
        dstCanvas.drawRect(0, 0, 1, 1, paint);

        if (tileIndex != 0) {
            paint.setColor(tileColors[1]);

            switch (tileIndex) {
                case 1:
                    dstCanvas.drawOval(new RectF(0, 0, 1, 1), paint);
                    break;
                case 2: // half-disc on the left edge
                    dstCanvas.drawOval(new RectF(-0.5f, 0, 0.5f, 1), paint);
                    break;
                case 3: // half-disc on the right edge
                    dstCanvas.drawOval(new RectF(0.5f, 0, 1.5f, 1), paint);
                    break;
                case 4: // half-disc on the top edge
                    dstCanvas.drawOval(new RectF(0, -0.5f, 1, 0.5f), paint);
                    break;
                case 5: // half-disc on the bottom edge
                    dstCanvas.drawOval(new RectF(0, 0.5f, 1, 1.5f), paint);
                    break;
                default:
                    break;
            }
        }
    }
}
