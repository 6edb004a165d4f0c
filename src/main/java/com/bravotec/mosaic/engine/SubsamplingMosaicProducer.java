/*
 * Builds a mosaic of flat square tiles by shrinking the source to one pixel per tile and drawing
 * each pixel as a filled square in its nearest palette colour. initDimensions sizes the
 * destination and the tile grid. makeMosaic then runs the background fill, palette selection,
 * subsampling and drawing in that order. The fields palette, fastPalette and subsampledImage carry
 * data from one step to the next. Progress goes to the Task stored by makeMosaic, whose
 * reportProgress can end the run by throwing TaskCanceledException.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.ErrorDiffusion;
import com.bravotec.util.FastPalette;
import com.bravotec.util.Log;

public class SubsamplingMosaicProducer extends GenericMosaicProducer {
    public static final String TAG = SubsamplingMosaicProducer.class.toString();

    public SubsamplingMosaicProducer(SuperParameters superParameters, Parameters parameters, Bitmap source) {
        super(superParameters, parameters, source);
    }

    // Source variables:
    // none. They are inherited.

    // Tile dimensions:
    @Override
    public void initDimensions() {
        // Step 0: establish the source dimensions.
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        // Step 1: set the size of a square tile. It's assumed square throughout this code.
        // We look at the largest of width/height. We divide it by the number of bands (ribbonCount). Squares have sides this long.
        setSquareTileDimensions(Math.max(sourceWidth, sourceHeight) /  parameters.crissCrossParameters.ribbonCount);
        // Step 2: establish the destination (scaled) size for both the picture and tiles.
        // We look at which dimension (vertical/horizontal) is the largest, we scale it to superParameters.largestDimensionResolution,
        // then we proportionnaly scale the other axis and square the tiles.
        if (sourceWidth > sourceHeight) {
            // Landscape case. For example, a 4000x3000 source with largestDimensionResolution 2000
            // and ribbonCount 10 gives a 2000x1500 destination and tiles of 1500 / 10 = 150, so
            // the ribbon count is applied to the shorter side.
            destinationWidth = superParameters.largestDimensionResolution;
            destinationHeight =(int)(superParameters.largestDimensionResolution * sourceHeight / sourceWidth);
            destinationTileWidth = destinationTileHeight = destinationHeight / parameters.crissCrossParameters.ribbonCount;
            destinationMinTileWidth = destinationMinTileHeight = destinationHeight / parameters.crissCrossParameters.ribbonCount;
            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX; // this is the source width covered by a minimum tile
        } else {
            // Portrait and square sources land here, so the width is the shorter or equal side and
            // it sets the tile size.
            destinationWidth = (int)(superParameters.largestDimensionResolution * sourceWidth / sourceHeight);
            destinationHeight = superParameters.largestDimensionResolution;
            destinationTileWidth = destinationTileHeight = (int)(destinationWidth / parameters.crissCrossParameters.ribbonCount);
            destinationMinTileWidth = destinationMinTileHeight = (int)(destinationWidth / parameters.crissCrossParameters.ribbonCount);
            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX; // this is the source width covered by a minimum tile
        }
        // Step 3: Count the tiles, expressed as a grid.
        horizontalTileCount = (int) Math.ceil(destinationWidth / destinationTileWidth);
        // These counts are the grid size used to allocate subsampledImage and to bound both loops
        // in drawTiles.
        verticalTileCount = (int) Math.ceil(destinationHeight / destinationTileHeight);
    }

    @Override
    public void iterate() {
        // the algorithm works for the whole image at once, so there is nothing to iterate.
    }

    @Override
    public Bitmap makeMosaic(Task task) {
        // Stored first because computePalette, computeColorsByRowAndColumn and drawTiles all
        // report progress through this.task.
        this.task = task;
        long t0 = System.currentTimeMillis();
        // The weights are only relative and sum to 1.54, so drawing accounts for about 65% of the
        // overall progress and palette work for about 32%.
        task.declareTaskItem("prepare", 0.03f);
        task.declareTaskItem("palette", 0.5f);
        task.declareTaskItem("iterate", 0.01f);
        task.declareTaskItem("draw", 1f);
        createDestinationBitmap();
        fillBackground();
        // Each reportProgress call throws TaskCanceledException once the task has been canceled,
        // so cancellation takes effect at these checkpoints.
        task.reportProgress("prepare", 1f);
        long t01 = System.currentTimeMillis();
        computePalette();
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
     * Grid width in tiles, set by initDimensions. It is also the row stride of subsampledImage.
     */
    protected int horizontalTileCount;

    protected int verticalTileCount;

    protected int[] palette;

    /**
     * Holds one ARGB pixel per tile in row-major order, filled by computeColorsByRowAndColumn.
     */
    protected int[] subsampledImage;

    /**
     * Nearest-colour lookup over the sorted palette, built in computePalette and queried once per
     * tile in drawTiles.
     */
    protected FastPalette fastPalette;

    /**
     * A palette from the parameters takes precedence. Only when that returns null are the 50
     * principal colours of the whole source extracted. In both cases the colours are sorted by
     * value before the FastPalette is built, so this must run before drawTiles.
     */
    public void computePalette() {
        int[] paramPalette = parameters.getPalette(source);
        if (paramPalette != null) {
            palette = paramPalette;
        } else {
            palette = BitmapUtils.getPrincipalColors(source, 50, 0.0, 0.0, sourceWidth, sourceHeight); // find the principal 50 colors.
        }
        palette = BitmapUtils.sortColorsByValue(palette);
        fastPalette = new FastPalette(palette);
        task.reportProgress("palette", 1f);
    }

    /**
     * Resizing to horizontalTileCount x verticalTileCount reduces each tile area to a single
     * pixel. getPixels with stride horizontalTileCount lays those pixels out row by row, so the
     * entry at y * horizontalTileCount + x matches the order in which drawTiles walks them. The
     * temporary bitmap is recycled once it has been copied.
     */
    public void computeColorsByRowAndColumn() {
        Bitmap subsampledSource = BitmapUtils.resize(source, horizontalTileCount, verticalTileCount);
        subsampledImage = new int[horizontalTileCount*verticalTileCount];
        subsampledSource.getPixels(subsampledImage, 0, horizontalTileCount, 0, 0, horizontalTileCount, verticalTileCount);
        subsampledSource.recycle();
        task.reportProgress("iterate", 1f);
    }

    @Override
    public void drawTiles() {
        ErrorDiffusion errorDiffusion = null;
        int color;
        int colorWithDiffusion = 0;
        // ErrorDiffusion is created only for the two diffusion types and is used below only under
        // those same types, so it stays null for every other type.
        if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.DIFFUSION) {
            errorDiffusion = new ErrorDiffusion(horizontalTileCount, verticalTileCount);
        } else if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.WEAK_DIFFUSION) {
            errorDiffusion = new ErrorDiffusion(horizontalTileCount, verticalTileCount);
            errorDiffusion.setDiffusionType(ErrorDiffusion.DiffusionType.WEAK_SEMI_RANDOM);
        }
        int index = 0;
        float tileCount = verticalTileCount * horizontalTileCount;
        for (int y = 0;y < verticalTileCount;y++) {
            for (int x = 0;x < horizontalTileCount;x++) {
                // apply dithering
                switch (parameters.crissCrossParameters.ditheringType) {
                    case RANDOM:
                        // The noise strength shrinks as the palette grows: 50 colours give 1 /
                        // sqrt(50), about 0.14.
                        int colorWithError = BitmapUtils.addNoise(this.subsampledImage[index], (float)(1.0 / Math.sqrt(palette.length)));
                        color = fastPalette.getClosestColor(colorWithError);
                        break;
                    case DIFFUSION:
                    case WEAK_DIFFUSION:
                        colorWithDiffusion = errorDiffusion.getTargetColor(x, y, this.subsampledImage[index]);
                        color = fastPalette.getClosestColor(colorWithDiffusion);
                        break;
                    default:
                        color = fastPalette.getClosestColor(this.subsampledImage[index]);
                        break;
                }
                // Each diffused tile records both its chosen palette colour and the target it was
                // matched from before the next tile is processed.
                if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.DIFFUSION || parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.WEAK_DIFFUSION) {
                    errorDiffusion.putColor(x, y, color, colorWithDiffusion);
                }

                paint.setColor(color);
                // Tile (x, y) covers destination pixels from x * destinationTileWidth up to (x +
                // 1) * destinationTileWidth. For example, with 150-pixel tiles, column 2 spans 300
                // to 450.
                canvas.drawRect(x * destinationTileWidth, y * destinationTileHeight, (x+1) * destinationTileWidth, (y+1) * destinationTileHeight, paint);
                index++;
            }
            task.reportProgress("draw", (float) y / verticalTileCount);
        }
    }
}
