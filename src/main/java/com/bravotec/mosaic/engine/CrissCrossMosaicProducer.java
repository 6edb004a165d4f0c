/*
 * Turns a source bitmap into a woven picture: each column of tiles carries one vertical ribbon,
 * each row carries one horizontal ribbon, each ribbon has a palette color, and at every crossing
 * one ribbon is drawn over the other. makeMosaic runs the steps in order. computeDimensions lays
 * out the column and row sizes, and computePalette picks and sorts the colors.
 * computeColorsByRowAndColumn averages the source for each cell and gives each ribbon a starting
 * color. drawTiles then walks the cells row by row, recoloring ribbons and choosing which one lies
 * on top, before drawTileAt paints the cell. The layout arrays and ribbon color arrays are shared
 * state that the later steps read and drawTiles keeps rewriting while it paints.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.Shader;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.Collections;
import com.bravotec.util.ErrorDiffusion;
import com.bravotec.util.Log;
import com.bravotec.util.Numeric;

import java.util.ArrayList;

/**
 * Cells form a grid whose columns and rows may have different sizes, and every cell holds exactly
 * one crossing of a column ribbon and a row ribbon.
 */
public class CrissCrossMosaicProducer extends GenericMosaicProducer {
    public static final String TAG = CrissCrossMosaicProducer.class.toString();

    protected int[] palette;            // Palette in use
    protected int[] subsampledImage;    // Source image after subsampling
    /**
     * Indexed as y * horizontalTileCount + x, in the same row-major order as subsampledImage.
     */
    protected int[] targetImage;        // Subsampled image mapped to palette colors

    // number of columns and rows
    protected int horizontalTileCount;
    protected int verticalTileCount;

    protected float columnWidths[];      // how wide is column i on screen
    protected float rowHeights[];        // how high is row i on screen
    protected float columnPos[];         // position of left border of column i
    /**
     * Both position arrays are rewritten in computeColorsByRowAndColumn from the running source
     * offsets, so they hold valid values even when computeDimensions leaves them at zero.
     */
    protected float rowPos[];            // position of top of row i (in pixels!)

    // Palette index arrays for column and row colors
    protected int[] columnColorIndexes;
    /**
     * Each entry is an index into palette, not a color. drawTiles may overwrite entries, so a
     * ribbon's color can change partway along its length.
     */
    protected int[] rowColorIndexes;

    // The various length parameters are defined in 0-1 tile units.
    protected Path horizontalTransitionPath;             // Outline for horizontal ribbon transitions
    protected Path verticalTransitionPath;               // Outline for vertical ribbon transitions
    /**
     * A fraction of the tile, equal to 1 minus gapWidth, so a gap of 0.2 gives ribbons 0.8 tiles
     * thick.
     */
    protected float ribbonThickness;                     // Thickness of each ribbon
    protected LinearGradient horizontalShadow;           // Shading for horizontal ribbon shadow
    protected LinearGradient verticalShadow;             // Shading for vertical ribbon shadow

    protected float length1;             // start of the ribbon band within a tile
    protected float length2;             // end of the ribbon band within a tile
    protected float length1i;            // inner edge of the first border stripe
    protected float length2i;            // inner edge of the second border stripe

    public CrissCrossMosaicProducer(SuperParameters superParameters, Parameters parameters, Bitmap source) {
        super(superParameters, parameters, source);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // These functions differ from the generic producer, so are overridden
    @Override
    public void initDimensions() {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        // Source tiles are square, with a side equal to the larger source dimension divided by
        // ribbonCount.
        setSquareTileDimensions(Math.max(sourceWidth, sourceHeight) / parameters.crissCrossParameters.ribbonCount);

        // The larger side of the destination is set to largestDimensionResolution and the other
        // side keeps the source aspect ratio. The tile side comes from the shorter destination
        // side, so ribbonCount ribbons fit across it. For a 2000x1000 source, a resolution of 1000
        // and 10 ribbons give a 1000x500 destination with 50-pixel tiles.
        if (sourceWidth > sourceHeight) {
            destinationWidth = superParameters.largestDimensionResolution;
            destinationHeight = (int) (superParameters.largestDimensionResolution * sourceHeight / sourceWidth);
            destinationTileWidth =
                    destinationTileHeight =
                            (destinationHeight / parameters.crissCrossParameters.ribbonCount);
            destinationMinTileWidth =
                    destinationMinTileHeight =
                            (destinationHeight / parameters.crissCrossParameters.ribbonCount);
            // A single factor for both axes, because both destination sides are scaled from the
            // source by the same ratio.
            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;
        } else {
            destinationWidth = (int) (superParameters.largestDimensionResolution * sourceWidth / sourceHeight);
            destinationHeight = superParameters.largestDimensionResolution;
            destinationTileWidth =
                    destinationTileHeight =
                            (int) (destinationWidth / parameters.crissCrossParameters.ribbonCount);
            destinationMinTileWidth =
                    destinationMinTileHeight =
                            (int) (destinationWidth / parameters.crissCrossParameters.ribbonCount);
            scalingX = scalingY = destinationWidth / sourceWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;
        }
    }

    @Override
    public Bitmap makeMosaic(Task task) {
        this.task = task;
        // The timestamps taken between steps only feed the debug log below.
        long pre = System.currentTimeMillis();
        // Must come before the "iterate" item is declared, since that item's weight uses the tile
        // counts set here. For example, 60 by 40 tiles weigh 2400 / 6000 = 0.4.
        computeDimensions();
        task.declareTaskItem("prepare", 0.03f);
        task.declareTaskItem("palette", 1.0f);
        task.declareTaskItem("iterate", verticalTileCount * horizontalTileCount / 6000.0f);
        task.declareTaskItem("draw", 1.0f);
        createDestinationBitmap();
        fillBackground();
        task.reportProgress("prepare", 1.0f);
        long create = System.currentTimeMillis();
        // The palette must exist before the colors step, which maps each averaged cell color to a
        // palette index. That step must finish before drawTiles, which reads the ribbon color
        // arrays it fills.
        computePalette();
        long computePalette = System.currentTimeMillis();
        computeColorsByRowAndColumn();
        long columnsAndRows = System.currentTimeMillis();
        drawTiles();
        long now = System.currentTimeMillis();
        Log.d(TAG, "%%%%%%%%% makeMosaic: " + (now - pre) + "ms");
        Log.d(TAG, "    - create&fill: " + (create - pre) + "ms");
        Log.d(TAG, "    - palette: " + (computePalette - create) + "ms");
        Log.d(TAG, "    - rows&columns: " + (columnsAndRows - computePalette) + "ms");
        Log.d(TAG, "    - drawTiles: " + (now - columnsAndRows) + "ms");
        return destination;
    }

    @Override
    public void iterate() {

    }

    public void computePalette() {
        // A palette supplied by the parameters wins. Otherwise up to 50 principal colors are taken
        // from the whole source.
        int[] pal = parameters.getPalette(source);
        if (pal != null) {
            palette = pal;
        } else {
            palette = BitmapUtils.getPrincipalColors(source, 50, 0.0, 0.0, sourceWidth, sourceHeight);
        }
        // The ordered-border mode in computeColorsByRowAndColumn hands the lower half of this
        // sorted palette to rows and the upper half to columns.
        palette = BitmapUtils.sortColorsByValue(palette);
        task.reportProgress("palette", 1.0f);
    }

    public void computeDimensions() {
        // With a range of zero every column and row gets exactly the base tile size. The count is
        // rounded up, so the last column or row may reach past the destination edge.
        if (parameters.crissCrossParameters.ribbonWidthRange == 0) {
            horizontalTileCount = (int) Math.ceil(destinationWidth / destinationTileWidth);
            verticalTileCount = (int) Math.ceil(destinationHeight / destinationTileHeight);
            columnWidths = new float[horizontalTileCount];
            columnPos = new float[horizontalTileCount];
            rowHeights = new float[verticalTileCount];
            rowPos = new float[verticalTileCount];
            for (int x = 0; x < horizontalTileCount; ++x) {
                columnWidths[x] = destinationTileWidth;
            }
            for (int y = 0; y < verticalTileCount; ++y) {
                rowHeights[y] = destinationTileHeight;
            }
        } else {
            ArrayList<Float> wid = new ArrayList<>();
            ArrayList<Float> pos = new ArrayList<>();
            // widths vary by a factor of sqrt(1 + range) around the tile width
            float ribbonWRange = (float) Math.sqrt(1.0f +
                    parameters.crissCrossParameters.ribbonWidthRange);
            float minWidth = destinationTileWidth / ribbonWRange;
            float maxWidth = destinationTileWidth * ribbonWRange;
            float x = 0;
            float w;
            // Columns are added until their total reaches the destination width, so the last
            // column can overrun the edge. The number of columns depends on the random draws.
            while (x < destinationWidth) {
                pos.add(x);
                if (destinationWidth - x < maxWidth && (destinationWidth - x) > minWidth) {
                    float remaining = destinationWidth - x;
                }
                w = Numeric.rndRealRange(minWidth, maxWidth);
                wid.add(w);
                x += w;
            }
            // The tile count is only known after the loop, so the arrays are built from the lists
            // rather than allocated up front.
            horizontalTileCount = wid.size();
            columnWidths = Collections.floatArray(wid);
            columnPos = Collections.floatArray(pos);
            wid = new ArrayList<>();
            pos = new ArrayList<>();
            float maxHeight, minHeight;
            minHeight = destinationTileHeight / ribbonWRange;
            maxHeight = destinationTileHeight * ribbonWRange;
            float h;        // -- Compute row heights
            float y = 0;
            // Rows are generated the same way as columns, drawing random heights between minHeight
            // and maxHeight until they cover the destination height.
            while (y < destinationHeight) {
                pos.add(y);
                if (destinationHeight - y < maxWidth && (destinationHeight - y) > minWidth) {
                    float remaining = destinationHeight - y;
                }
                h = Numeric.rndRealRange(minHeight, maxHeight);
                wid.add(h);
                y += h;
            }
            verticalTileCount = wid.size();
            rowHeights = Collections.floatArray(wid);
            rowPos = Collections.floatArray(pos);
        }
    }

    // Column and row concept:
    //   suppose columns and rows 'actually' end at pixel defined in rowPos and columnPos.
    //   then it follows, that begin of $rows[i] =  $rowPos[i] / scalingY
    //                      height of $rows[i] =  $rowHeights[i] / scalingY
    //   and similarly for columns
    public void computeColorsByRowAndColumn() {
        // A flat grid with one entry per cell, holding the averaged source color and its nearest
        // palette index.
        subsampledImage = new int[horizontalTileCount * verticalTileCount];
        targetImage = new int[horizontalTileCount * verticalTileCount];
        int imageIndex = 0;

        float size = verticalTileCount * horizontalTileCount;
        float rPos = 0.0f;
        for (int y = 0; y < verticalTileCount; ++y) {
            float cPos = 0;
            // Converts destination sizes back to source pixels. A 50-pixel row at a scaling of 0.5
            // averages 100 source rows.
            float height = rowHeights[y] / scalingY;
            // Positions are rebuilt as the running source offset times the scaling, which keeps
            // them consistent with the widths used for sampling.
            rowPos[y] = rPos * scalingY;
            for (int x = 0; x < horizontalTileCount; ++x) {
                float width = columnWidths[x] / scalingX;
                columnPos[x] = cPos * scalingX;
                int col = BitmapUtils.getAverageColor(source, cPos, rPos, width, height);
                cPos += width;
                subsampledImage[imageIndex] = col;
                targetImage[imageIndex] = BitmapUtils.closestColorIndex(col, palette, null);
                ++imageIndex;
                // Sampling uses the first 90% of the "iterate" progress, and ribbon color
                // assignment uses the last 10%.
                task.reportProgress("iterate", 0.9f * imageIndex / size);
            }
            rPos += height;
        }

        // Compute most likely color for each row and column
        // this is based on 'target' array
        columnColorIndexes = new int[horizontalTileCount];
        rowColorIndexes = new int[verticalTileCount];
        int x = 0;
        int y = 0;
        boolean vertical = true;
        int[] counts = new int[palette.length];
        // ordered border colors
        int verticalOrderOffset = palette.length / 2;
        int horizontalOrderOffset = palette.length - verticalOrderOffset;

        // Alternates column 0, row 0, column 1, row 1 and so on. Once one side runs out, the loop
        // keeps assigning only the other side until both are done.
        while ((x < horizontalTileCount || y < verticalTileCount)) {
            int winningColorIndex;
            // Check for ordered colors
            if (Numeric.rndReal(1) <= parameters.crissCrossParameters.orderedBorderColors) {
                if (vertical) {
                    winningColorIndex = verticalOrderOffset + (x % horizontalOrderOffset);
                } else {
                    winningColorIndex = y % verticalOrderOffset;
                }
            } else {
                // zero counts
                for (int i = 0; i < palette.length; ++i) {
                    counts[i] = 0;
                }
                // A column votes with the target color of every cell in it. Rows already assigned
                // (i < y) take back the vote of their own color, because those cells may already
                // be covered by that row's ribbon.
                if (vertical) {
                    for (int i = 0; i < verticalTileCount; ++i) {        // loop over current column
                        ++counts[targetImage[i * horizontalTileCount + x]];
                        if (i < y) {
                            --counts[rowColorIndexes[i]];
                        }
                    }
                } else {
                    // The same vote applies to a row, discounting the colors of columns already
                    // assigned (i < x).
                    for (int i = 0; i < horizontalTileCount; ++i) {        // loop over current row
                        ++counts[targetImage[y * horizontalTileCount + i]];
                        if (i < x) {
                            --counts[columnColorIndexes[i]];
                        }
                    }
                }
                int best = -1;
                int colorIndex = -1;
                // The strict comparison means a tie goes to the lowest palette index.
                for (int i = 0; i < palette.length; ++i) {
                    if (counts[i] > best) {
                        best = counts[i];
                        colorIndex = i;
                    }
                }
                winningColorIndex = colorIndex;
            }
            // Store keeper to appropriate row or column, and move to next row or column
            if (vertical) {
                columnColorIndexes[x] = winningColorIndex;
            } else {
                rowColorIndexes[y] = winningColorIndex;
            }
            // Switches sides only while the other side still has ribbons left to assign, which is
            // what lets the loop finish off the longer side alone.
            if (vertical) {
                ++x;
                if (y < verticalTileCount) {
                    vertical = false;
                }
            } else {
                ++y;
                if (x < horizontalTileCount) {
                    vertical = true;
                }
            }
            task.reportProgress("iterate", 0.9f + 0.1f * (float) (x + y) / (verticalTileCount + horizontalTileCount));
        }
    }


    /**
     * Prepares for drawing by pre-calculating the ribbon lengths, shadows and transition paths
     */
    public void prepareDraw() {
        ribbonThickness = 1.0f - parameters.crissCrossParameters.gapWidth;
        length1 = (1.0f - ribbonThickness) / 2.0f;
        length2 = length1 + ribbonThickness;
        length1i = length1 + ribbonThickness / 4.0f;
        length2i = length2 - ribbonThickness / 4.0f;
        horizontalTransitionPath = new Path();
        verticalTransitionPath = new Path();
        horizontalShadow = new LinearGradient(0, length2, 0, 1, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        verticalShadow = new LinearGradient(length2, 0, 1, 0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        horizontalTransitionPath.reset();
        horizontalTransitionPath.moveTo(-length1, length1);
        horizontalTransitionPath.lineTo(2, length1);
        horizontalTransitionPath.lineTo(2, length2);
        horizontalTransitionPath.lineTo(0, length2);
        horizontalTransitionPath.lineTo(-length1, length1);
        verticalTransitionPath.reset();
        verticalTransitionPath.moveTo(length1, -length1);
        verticalTransitionPath.lineTo(length1, 2);
        verticalTransitionPath.lineTo(length2, 2);
        verticalTransitionPath.lineTo(length2, 0);
        verticalTransitionPath.lineTo(length1, -length1);
    }

    @Override
    public void drawTiles() {
        prepareDraw();
        int index = 0;

        // fill the destination with squares
        int destColor = 0;
        int desiredColorIndex;
        int colorIndex;
        ErrorDiffusion diffusion = null;
        // WEAK_DIFFUSION uses the same error diffusion grid but with its weak semi-random
        // spreading type.
        if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.DIFFUSION) {
            diffusion = new ErrorDiffusion(horizontalTileCount, verticalTileCount);
        } else if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.WEAK_DIFFUSION) {
            diffusion = new ErrorDiffusion(horizontalTileCount, verticalTileCount);
            diffusion.setDiffusionType(ErrorDiffusion.DiffusionType.WEAK_SEMI_RANDOM);
        }
        // Determine which ribbon is on top
        // overUnder = 0 means the column (vertical) ribbon is over, =1 means the row (horizontal) ribbon is over
        int overUnder = 0;

        float size = verticalTileCount * horizontalTileCount;
        for (int y = 0; y < verticalTileCount; ++y) {
            // each row starts on the opposite ribbon from the previous one
            overUnder = y % 2;
            for (int x = 0; x < horizontalTileCount; ++x) {
                // Picks the color this cell should ideally show. RANDOM adds noise that shrinks as
                // the palette grows, about 0.1 for 100 colors. The diffusion types add the error
                // carried from neighboring cells. Any other type uses the precomputed nearest
                // palette color.
                switch (parameters.crissCrossParameters.ditheringType) {
                    case RANDOM:
                        destColor = BitmapUtils.addNoise(subsampledImage[index],
                                (float) (1.0 / Math.sqrt(palette.length)));
                        desiredColorIndex = BitmapUtils.closestColorIndex(destColor, palette, null);
                        break;
                    case DIFFUSION:
                    case WEAK_DIFFUSION:
                        destColor = diffusion.getTargetColor(x, y, subsampledImage[index]);
                        desiredColorIndex = BitmapUtils.closestColorIndex(destColor, palette, null);
                        break;
                    default:
                        desiredColorIndex = targetImage[index];
                        break;
                }
                boolean newColorInserted = false;
                // alternateOverUnder is the chance of forcing a flip of the top ribbon, which
                // gives a regular weave. The ribbon that lands on top is recolored only if its
                // color is too far from the desired one.
                if (Numeric.rndReal(1) < parameters.crissCrossParameters.alternateOverUnder) {
                    // Swap which will be over and which under
                    overUnder = 1 - overUnder;
                    if (overUnder == 0) { // column ribbon goes over
                        // replace column color if it is too far from the desired one
                        colorIndex = columnColorIndexes[x];
                        float distance = BitmapUtils.rgbDistanceInt(palette[desiredColorIndex], palette[colorIndex]);
                        // Thresholds are fractions of 255 * 3, so a changeColorThreshold of 0.1
                        // allows a distance of up to 76.5 before recoloring.
                        if (distance > parameters.crissCrossParameters.changeColorThreshold * (255 * 3)) {
                            newColorInserted = true;
                            columnColorIndexes[x] = desiredColorIndex;
                            colorIndex = desiredColorIndex;
                        }
                    } else {
                        colorIndex = rowColorIndexes[y];
                        float distance = BitmapUtils.rgbDistanceInt(palette[desiredColorIndex], palette[colorIndex]);
                        if (distance > parameters.crissCrossParameters.changeColorThreshold * (255 * 3)) {
                            newColorInserted = true;
                            rowColorIndexes[y] = desiredColorIndex;
                            colorIndex = desiredColorIndex;
                        }
                    }
                } else {
                    // If either ribbon already has the desired color, that ribbon goes on top. A
                    // mismatch with the column means the row matched, so the row (1) goes over. If
                    // both match, the choice is random.
                    if (desiredColorIndex == columnColorIndexes[x] || desiredColorIndex == rowColorIndexes[y]) {
                        colorIndex = desiredColorIndex;
                        if (desiredColorIndex != columnColorIndexes[x]) {
                            overUnder = 1;
                        } else if (desiredColorIndex != rowColorIndexes[y]) {
                            overUnder = 0;
                        } else {
                            overUnder = Numeric.rnd(2);
                        }
                    } else {
                        float vDist = BitmapUtils.rgbDistanceInt(palette[desiredColorIndex], palette[columnColorIndexes[x]]);
                        float hDist = BitmapUtils.rgbDistanceInt(palette[desiredColorIndex], palette[rowColorIndexes[y]]);
                        float distToNearestColor = Math.min(hDist, vDist);
                        // When neither ribbon is close enough, the farther ribbon is recolored and
                        // put on top, leaving the nearer ribbon's color for its other cells. Equal
                        // distances are decided at random.
                        if (distToNearestColor > parameters.crissCrossParameters.changeColorThreshold * (255 * 3)) {
                            newColorInserted = true;
                            if (hDist > vDist || (hDist == vDist && Numeric.rnd(2) == 0)) {
                                overUnder = 1;
                                rowColorIndexes[y] = desiredColorIndex;
                                colorIndex = desiredColorIndex;
                            } else {
                                overUnder = 0;
                                columnColorIndexes[x] = desiredColorIndex;
                                colorIndex = desiredColorIndex;
                            }
                        } else {
                            // Otherwise no color changes, and whichever ribbon is nearer to the
                            // desired color is shown on top.
                            if (hDist < vDist) {
                                overUnder = 1;
                                colorIndex = rowColorIndexes[y];
                            } else if (hDist > vDist) {
                                overUnder = 0;
                                colorIndex = columnColorIndexes[x];
                            } else {
                                // randomly choose
                                int i = Numeric.rnd(2);
                                overUnder = i;
                                colorIndex = i == 0 ? columnColorIndexes[x] : rowColorIndexes[y];
                            }
                        }
                    }
                }
                // Check whether there is too much contrast between the under ribbon and the bridging ribbon
                if (parameters.crissCrossParameters.underRibbonContrastThreshold < 1) {
                    if (overUnder == 0) {
                        int underColorIndex = rowColorIndexes[y];
                        float contrast = BitmapUtils.rgbDistanceInt(palette[underColorIndex], palette[colorIndex]);
                        if (contrast > parameters.crissCrossParameters.underRibbonContrastThreshold * (255 * 3)) {
                            rowColorIndexes[y] = desiredColorIndex;
                        }
                    } else {
                        int underColorIndex = columnColorIndexes[x];
                        float contrast = BitmapUtils.rgbDistanceInt(palette[underColorIndex], palette[colorIndex]);
                        if (contrast > parameters.crissCrossParameters.underRibbonContrastThreshold * (255 * 3)) {
                            columnColorIndexes[x] = desiredColorIndex;
                        }
                    }
                }
                if (parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.DIFFUSION
                        || parameters.crissCrossParameters.ditheringType == Parameters.DitheringType.WEAK_DIFFUSION) {
                    // Need to inform dithering engine what happened
                    diffusion.putColor(x, y, palette[colorIndex], destColor);
                }
                // drawTileAt reads the ribbon arrays again, so it paints any recoloring done just
                // above.
                drawTileAt(x, y, overUnder, newColorInserted);
                ++index;
            }
            task.reportProgress("draw", (float) y / verticalTileCount);
        }
    }

    /**
     * Paints one cell in unit coordinates: save and restore keep the translate and scale from
     * piling up between cells. The under ribbon is painted first, so the over ribbon covers it
     * where they cross.
     */
    public void drawTileAt(int x, int y, int overUnder, boolean newColor) {
        canvas.save();
        canvas.translate(columnPos[x], rowPos[y]);
        canvas.scale(columnWidths[x], rowHeights[y]);
        if (overUnder == 0)     // vertical strip over horizontal one
        {
            // draw horizontal (row) ribbon underneath
            int underColor = palette[rowColorIndexes[y]];
            paint.setColor(underColor);
            // The horizontal band runs from length1 to length2 across the full cell width. With a
            // ribbon thickness of 0.8 that is 0.1 to 0.9.
            canvas.drawRect(0, length1, 1, length2, paint);

            if (parameters.crissCrossParameters.ribbonStyle != Parameters.RibbonStyle.PLAIN) {
                int c1 = underColor;
                int c2 = underColor;
                // OUTSET lightens the leading edge by 1.2 and darkens the trailing edge by 0.7.
                // The border styles use one factor on both edges. Each stripe is a quarter of the
                // ribbon thickness, for example 0.1 to 0.3 and 0.7 to 0.9.
                switch (parameters.crissCrossParameters.ribbonStyle) {
                    case OUTSET:
                        c1 = BitmapUtils.changeColorValue(underColor, (float) 1.2);
                        c2 = BitmapUtils.changeColorValue(underColor, (float) 0.7);
                        break;
                    case DARK_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(underColor, (float) 0.7);
                        break;
                    case LIGHT_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(underColor, (float) 1.2);
                        break;
                }

                paint.setColor(c1);
                canvas.drawRect(0, length1, 1, length1i, paint);
                paint.setColor(c2);
                canvas.drawRect(0, length2i, 1, length2, paint);
            }

            int overColor = palette[columnColorIndexes[x]];
            paint.setColor(overColor);
            canvas.drawRect(length1, 0, length2, 1, paint);
            if (parameters.crissCrossParameters.ribbonStyle != Parameters.RibbonStyle.PLAIN) {
                int c1 = overColor;
                int c2 = overColor;
                switch (parameters.crissCrossParameters.ribbonStyle) {
                    case OUTSET:
                        c1 = BitmapUtils.changeColorValue(overColor, (float) 1.2);
                        c2 = BitmapUtils.changeColorValue(overColor, (float) 0.7);
                        break;
                    case DARK_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(overColor, (float) 0.7);
                        break;
                    case LIGHT_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(overColor, (float) 1.2);
                        break;
                }

                paint.setColor(c1);
                canvas.drawRect(length1, 0, length1i, 1, paint);
                paint.setColor(c2);
                canvas.drawRect(length2i, 0, length2, 1, paint);
            }

            // Fades from opaque black at length2 to clear at the cell edge, filling the gap to the
            // right of the vertical ribbon. The shader is cleared afterwards so later solid fills
            // are not shaded.
            if (parameters.crissCrossParameters.shadows) {
                paint.setShader(verticalShadow);
                canvas.drawRect(length2, 0, 1, 1, paint);
                paint.setShader(null);
            }
        } else {
            // draw vertical (column) ribbon underneath
            int underColor = palette[columnColorIndexes[x]];
            paint.setColor(underColor);
            canvas.drawRect(length1, 0, length2, 1, paint);
            if (parameters.crissCrossParameters.ribbonStyle != Parameters.RibbonStyle.PLAIN) {
                int c1 = underColor;
                int c2 = underColor;
                switch (parameters.crissCrossParameters.ribbonStyle) {
                    case OUTSET:
                        c1 = BitmapUtils.changeColorValue(underColor, (float) 1.2);
                        c2 = BitmapUtils.changeColorValue(underColor, (float) 0.7);
                        break;
                    case DARK_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(underColor, (float) 0.7);
                        break;
                    case LIGHT_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(underColor, (float) 1.2);
                        break;
                }

                paint.setColor(c1);
                canvas.drawRect(length1, 0, length1i, 1, paint);
                paint.setColor(c2);
                canvas.drawRect(length2i, 0, length2, 1, paint);
            }

            int overColor = palette[rowColorIndexes[y]];
            paint.setColor(overColor);
            // The horizontal ribbon is drawn last here, so it covers the vertical one in the
            // crossing square.
            canvas.drawRect(0, length1, 1, length2, paint);

            // ribbon border style
            if (parameters.crissCrossParameters.ribbonStyle != Parameters.RibbonStyle.PLAIN) {
                int c1 = overColor;
                int c2 = overColor;
                switch (parameters.crissCrossParameters.ribbonStyle) {
                    case OUTSET:
                        c1 = BitmapUtils.changeColorValue(overColor, (float) 1.2);
                        c2 = BitmapUtils.changeColorValue(overColor, (float) 0.7);
                        break;
                    case DARK_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(overColor, (float) 0.7);
                        break;
                    case LIGHT_BORDER:
                        c1 = c2 = BitmapUtils.changeColorValue(overColor, (float) 1.2);
                        break;
                }

                paint.setColor(c1);
                canvas.drawRect(0, length1, 1, length1i, paint);
                paint.setColor(c2);
                canvas.drawRect(0, length2i, 1, length2, paint);
            }

            // The shadow for a horizontal ribbon on top falls in the gap below it, from length2
            // down to the bottom of the cell.
            if (parameters.crissCrossParameters.shadows) {
                paint.setShader(horizontalShadow);
                canvas.drawRect(0, length2, 1, 1, paint);
                paint.setShader(null);
            }
        }
        canvas.restore();
    }
}
