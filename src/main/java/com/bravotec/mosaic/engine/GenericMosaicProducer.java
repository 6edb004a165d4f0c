/*
 * Base for mosaic builders: it holds the source bitmap, the parameters and a set of tile
 * generators, paints a background onto a new destination bitmap, then places tiles chosen by
 * color. The constructor runs init, which calls the subclass's initDimensions before building the
 * generators and the palette combinations. makeMosaic creates the bitmap and canvas, fills the
 * background (which also leaves a border transform on the canvas), lets the subclass iterate, and
 * finally draws any deferred tiles. Each tile spot goes through getTilesAt and findBestTile, which
 * either draws the tile at once or queues it in tileList for drawTiles.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class GenericMosaicProducer {
    /**
     * Cap on the running product in initColors; once the count passes it, no larger combination
     * sizes are generated.
     */
    public static final int MAX_COLOR_COMBINATIONS = 10000;
    private static final String TAG = GenericMosaicProducer.class.getName();
    protected Bitmap source;
    protected Paint paint = new Paint();
    protected Task task;
    protected Parameters parameters = null;
    protected SuperParameters superParameters = null;
    protected TileGeneratorSet tileGenerator;
    protected float scalingX, scalingY;
    protected float destinationTileWidth;
    protected float destinationTileHeight;
    protected float destinationMinTileWidth;
    protected float destinationMinTileHeight;
    protected float sourceTileWidth;
    protected float sourceTileHeight;
    protected float sourceMinTileWidth;
    protected float sourceMinTileHeight;

    /**
     * createDestinationBitmap, fillBackground and findBestTile all read the destination size, so
     * initDimensions must set it before makeMosaic runs.
     */
    protected int destinationWidth;
    protected int destinationHeight;
    protected float sourceWidth;
    protected float sourceHeight;
    protected Canvas canvas;
    protected Bitmap destination;


    // used for NColor mosaic with finite number of colors
    HashMap<Integer, ArrayList<int[]>> colorCombinations = null;
    /**
     * Palette from parameters.getPalette; null means no finite palette, which also leaves
     * colorCombinations null.
     */
    protected int[] paramPalette = null;

    /**
     * Filled only when drawing is deferred; drawTiles paints it after iterate.
     */
    protected ArrayList<Tile> tileList = new ArrayList<>();

    public GenericMosaicProducer(final SuperParameters superParameters,
                                 final Parameters parameters,
                                 final Bitmap source) {

        this.superParameters = superParameters;
        this.parameters = parameters;
        this.source = source;
        // Because init calls the abstract initDimensions from this constructor, a subclass
        // override runs before that subclass's own field initializers and constructor body.
        init();
    }

    /**
     * Sets both source tile sides to one value; the destination tile sizes are left unchanged.
     */
    public void setSquareTileDimensions(float width) {
        this.sourceTileHeight = width;
        this.sourceTileWidth = width;
    }

    public void init() {
        initDimensions();
        initTileGenerator();
        initColors();
    }

    public void initTileGenerator() {
        tileGenerator = new TileGeneratorSet();
        for (Parameters.TileGenerationParameters tgp : parameters.tileGenerationParameters) {
            tileGenerator.addTileGenerator(tgp.getTileGenerator());
        }
    }

    abstract public void initDimensions();

    public void initColors() {
        // with a finite color palette, pre-generate the color combinations
        paramPalette = parameters.getPalette(source);
        // With no palette, or with continuity weighted zero, colorCombinations stays null.
        if ((paramPalette == null) || (parameters.subdivideParameters.continuityPonderation == 0))
            return;
        colorCombinations = new HashMap<>();
        int nColorCombinations = 1;
        for (int n = 1; n < paramPalette.length; ++n) {
            // the count grows quickly: stop once it exceeds MAX_COLOR_COMBINATIONS
            nColorCombinations *= paramPalette.length - (n - 1);
            if (nColorCombinations > MAX_COLOR_COMBINATIONS)
                break;
            colorCombinations.put(n, NColorTileGenerator.generateAllColorCombinations(paramPalette, n));
        }
    }

    public void createDestinationBitmap() {
        if (Log.hasDebug())
            Log.d(TAG, "creating destination bitmap size=" + destinationWidth + "x" + destinationHeight + " with destinationTileSize=" + destinationTileWidth);
        destination = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888);

        // The canvas wraps the destination, so everything drawn on it lands in the bitmap
        // getResult returns.
        canvas = new Canvas(destination);
    }


    public void fillBackground() {
        if (parameters.backgroundParameters.backgroundColor == Parameters.BackgroundColor.BLUR || parameters.backgroundParameters.backgroundColor == Parameters.BackgroundColor.STRONG_BLUR) {
            // Blur radius grows with the square root of the larger source side: 1024x768 gives 32,
            // and STRONG_BLUR triples it to 96.
            int R = (int) Math.sqrt(Math.max(source.getWidth(), source.getHeight()));
            if (parameters.backgroundParameters.backgroundColor == Parameters.BackgroundColor.STRONG_BLUR)
                R *= 3;
            long start = System.currentTimeMillis();
            Bitmap blured = BitmapUtils.blur(source, R);
            // The source area is stretched over the whole destination; the blurred copy is
            // recycled right after, since only this draw uses it.
            canvas.drawBitmap(blured, new Rect(0, 0, (int) sourceWidth, (int) sourceHeight), new Rect(0, 0, destinationWidth, destinationHeight), paint);
            long end = System.currentTimeMillis();
            if (Log.hasDebug())
                Log.d(TAG, "blur time = " + (end - start) + " ms");
            blured.recycle();

        } else if (parameters.backgroundParameters.backgroundColor == Parameters.BackgroundColor.SOURCE) {

            Rect src = new Rect(0, 0, (int) sourceWidth, (int) sourceHeight);
            Rect dest = new Rect(0, 0, destinationWidth, destinationHeight);
            canvas.drawBitmap(source, src, dest, paint);

        } else if (parameters.backgroundParameters.backgroundColor == Parameters.BackgroundColor.VIGNETTE) {
            int color = BitmapUtils.getQuickAverageColor(source);
            int brightCenterColor = BitmapUtils.changeColorValue(color, 1.4f);
            int darkThinColor = BitmapUtils.changeColorValue(color, 0.2f);
            // The gradient is centered on the destination and reaches the darkened color at half
            // the sum of width and height, then clamps that color outward.
            RadialGradient r = new RadialGradient(destinationWidth / 2, destinationHeight / 2, (destinationWidth + destinationHeight) / 2, brightCenterColor, darkThinColor, Shader.TileMode.CLAMP);
            paint.setShader(r);
            paint.setColor(0xFFFF0000);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            // The paint is shared with later drawing, so the shader is cleared or every later fill
            // would use the gradient.
            paint.setShader(null);


        } else {
            int color = 0;
            switch (parameters.backgroundParameters.backgroundColor) {
                case BLACK:
                    color = 0xFF000000;
                    break;
                case WHITE:
                    color = 0xFFFFFFFF;
                    break;
                case USER_SET:
                    color = parameters.backgroundParameters.userColor;
                    break;
                case DARKEN:
                    color = BitmapUtils.getQuickAverageColor(source);
                    color = BitmapUtils.changeColorValue(color, 0.70f);  // darken color
                    break;
                case LIGHTEN:
                    color = BitmapUtils.getQuickAverageColor(source);
                    color = BitmapUtils.changeColorValue(color, 1.2f);  // lighten color
                    break;
                case AVERAGE:  // use average color
                    color = BitmapUtils.getQuickAverageColor(source);
                    break;
                case DOMINANT: // use dominant color
                    color = BitmapUtils.getDominantColor(source);
                    break;
                // Any other value leaves color at 0, a fully transparent fill.
                default:
                    break;
            }
            paint.setColor(color);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }

        // The border shrinks the canvas: borderSize 0.1 gives scale 1/1.2 ≈ 0.833, and the
        // translate below centers the shrunk area, leaving about 8.3% of each side as margin.
        float scale = 1 / (1f + 2f * parameters.backgroundParameters.borderSize);

        if (Log.hasDebug())
            Log.d(TAG, "----------- scale: " + scale + " border: " + parameters.backgroundParameters.borderSize);

        // This transform stays on the canvas for all later tile drawing, so calling fillBackground
        // twice on one canvas would shrink the mosaic again.
        canvas.translate(destinationWidth * (1 - scale) / 2f, destinationHeight * (1 - scale) / 2f);
        canvas.scale(scale, scale);
    }


    public Bitmap getResult() {
        return destination;
    }

    /**
     * Warning: do not run in main thread, as this function is blocking
     */
    public Bitmap makeMosaic(Task task) {
        this.task = task;
        // Only preparation is declared here, with weight 0.03; drawTiles reports its progress
        // under the "draw" name.
        task.declareTaskItem("prepare", 0.03f);

        long start = System.currentTimeMillis();
        createDestinationBitmap();
        fillBackground();
        task.reportProgress("prepare", 1f);
        // Order matters: the background must be painted before iterate because findBestTile reads
        // destination pixels for absorption, and drawTiles runs last so deferred tiles cover the
        // background.
        iterate();
        drawTiles();
        long end = System.currentTimeMillis();
        if (Log.hasDebug())
            Log.d(TAG, "makeMosaic: " + (end - start) + "ms");
        return destination;
    }

    public abstract void iterate();

    public void getTilesAt(float x, float y, float w, float h, float tx, float ty, float tw, float th) {
        Tile tile = findBestTile(x, y, w, h, tx, ty, tw, th);
        // A null tile leaves the spot empty, for example when the background absorbs it.
        if (tile != null)
            if (parameters.hasDeferredDrawing())
                tileList.add(tile);
            else
                tile.draw(canvas, paint, parameters.tileParameters);
    }

    /**
     * add edge color information to the TileAttributes if necessary
     *
     * @param attributes the attributes of the tile being searched
     * @param tx         target x location
     * @param ty         target y location
     * @param tw         target width of tile
     * @param th         target height of tile
     * @return the list of edge colors or null if none is needed
     */
    protected ArrayList<Integer> addEdgeInfoIfNeeded(
            TileAttributes attributes,
            float tx, float ty, // target location
            float tw, float th // target size
    ) {
        // Returning null leaves the attributes without edge colors; an override can return a list
        // to be attached.
        return null;
    }

    /**
     * Find the best tile for a given location
     * <p>
     * Algorithm: determine target sample image area, get a tile
     *
     * @param x  source x location
     * @param y  source y location
     * @param sw source width of tile
     * @param sh source height of tile
     * @param tx target x location
     * @param ty target y location
     * @param tw target width of tile
     * @param th target height of tile
     * @return the tile, or null if none is drawn here
     */
    protected Tile findBestTile(float x, float y, float sw, float sh, float tx, float ty, float tw, float th) {
        ColorSample sample = tileGenerator.getColorSample(source, x, y, sw, sh);

        // Tile center in destination pixels, clamped to the bitmap: a center of −6 becomes 0 and
        // one past the right edge becomes destinationWidth−1, so getPixel below stays in range.
        int tileX = (int) Math.min(Math.max(0, tx + tw / 2), destinationWidth - 1);
        int tileY = (int) Math.min(Math.max(0, ty + th / 2), destinationHeight - 1);
        final float absorptionRate = parameters.backgroundParameters.absorptionRate.getValue(0, 1f, 0f, destinationWidth, destinationHeight, tileX, tileY);

        // Absorption: when the tile color is close to the background already painted under the
        // tile center, no tile is placed. With a rate of 0.1 the threshold is 3·255·0.1 = 76.5, so
        // a distance of 50 returns null.
        if (absorptionRate > 0) {
            int tileColor;

            if (sample.hasAverageColor()) {
                tileColor = sample.averageColor;
            } else {
                tileColor = BitmapUtils.getAverageColor(source, x, y, sw, sh);
            }
            int backgroundColor = destination.getPixel(tileX, tileY);
            float colorDistance = BitmapUtils.rgbDistanceInt(tileColor, backgroundColor);
            if (Math.abs(colorDistance) < 3 * 255 * absorptionRate) {
                return null;
            }
        }

        // get tile randomness at tile location
        float tileRandomness = parameters.tileParameters.tilePickRandomness.getValue(0, 1f, 0f, destinationWidth, destinationHeight, tileX, tileY);

        // edge information may be added to the tile attributes
        TileAttributes tileAttributes = new TileAttributes(parameters, paramPalette, colorCombinations, tileRandomness);
        // Edge colors are attached only when the hook returns a list; otherwise TileAttributes
        // keeps its own default.
        ArrayList<Integer> edgeColors = addEdgeInfoIfNeeded(tileAttributes, tx, ty, tw, th);
        if (edgeColors != null)
            tileAttributes.edgeColors = edgeColors;

        Tile tile = tileGenerator.getTile(sample, Float.MAX_VALUE, tileAttributes);
        if (tile != null) {
            tile.setLocation(source, tx, ty, tw, th, destinationWidth, destinationHeight);
            // Alpha is overridden only for non-default field styles; the field value is scaled to
            // 0–255 and rounded, so 0.5 becomes 128.
            if (parameters.tileParameters.alpha.fieldStyle != Parameters.FieldStyle.DEFAULT) {
                // set alpha value based on position in mosaic
                float alpha = parameters.tileParameters.alpha.getValue(0, 1f, 1f, destinationWidth, destinationHeight, tileX, tileY);
                tile.alpha = Math.round(255 * alpha);
            }
        }

        return tile;
    }

    public void drawTiles() {
        ArrayList<Tile> tiles = tileList;
        // Shuffling a copy keeps tileList itself in insertion order.
        if (parameters.randomOrderPainting) {
            tiles = new ArrayList<Tile>(tiles);
            Collections.shuffle(tiles);
        }
        if (parameters.paintLargestTilesFirst) {
            tiles = sortBySize(tiles);
        }

        // Progress runs from 0 to (n−1)/n; with no tiles the loop body never runs, so 0/0 is never
        // reported.
        int k = 0;
        float n = tiles.size();
        for (Tile tile : tiles) {
            tile.draw(canvas, paint, parameters.tileParameters);
            task.reportProgress("draw", k / n);
            ++k;
        }
    }

    /**
     * Groups tiles by exact destinationTileWidth, then emits the groups from widest to narrowest
     * while keeping input order inside each group: widths 10a, 20, 10b come out as 20, 10a, 10b.
     */
    protected ArrayList<Tile> sortBySize(ArrayList<Tile> tiles) {
        HashMap<Float, ArrayList<Tile>> map = new HashMap<>();
        ArrayList<Float> keys = new ArrayList<>();
        for (Tile tile : tiles) {
            float size = tile.destinationTileWidth;
            ArrayList<Tile> list = map.get(size);
            if (list == null) {
                keys.add(size);
                list = new ArrayList<>();
                map.put(size, list);
            }
            list.add(tile);
        }
        Collections.sort(keys);
        ArrayList<Tile> out = new ArrayList<>();
        for (int k = keys.size() - 1; k >= 0; --k) {
            Float key = keys.get(k);
            ArrayList<Tile> list = map.get(key);
            out.addAll(list);
        }
        return out;
    }
}
