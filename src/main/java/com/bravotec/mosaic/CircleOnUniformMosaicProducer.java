/*
 * Turns a bitmap into a mosaic of cells, each a black square holding a disc in the mean colour of
 * the source area it covers. makeMosaic walks a fixed grid of source tiles and hands each one to
 * findBestTile. findBestTile averages a grid of point samples and sums their colour distance to
 * that mean, then either splits the tile into four quarters and recurses or draws the cell.
 * drawTile maps each cell onto a unit square, so the shape code draws between 0 and 1. All drawing
 * shares one Paint, whose colour is set before each fill.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * draw a black square, then display a uniformly coloured circle. Automatically choose the colour of the circle
 * to match that of the bitmap.
 */
public class CircleOnUniformMosaicProducer implements MosaicProducer{
    private static final String TAG = CircleOnUniformMosaicProducer.class.getName();

    // full recursive subdivision settings
    protected RecursiveTileParameters mosaicParameters;

    /**
     * Reused for every shape; each draw sets its colour first, so no colour carries over between
     * cells.
     */
    protected Paint paint = new Paint();

    // number of samples taken per tile along each axis
    protected int subTileWidth = 8;
    protected int subTileHeight = 8;

    /**
     * Source tile size and the size each tile gets in the output; their ratio scales the output,
     * so with both at 200 the result matches the source size.
     */
    protected float tileWidth = 200, tileHeight = 200;
    protected float destinationTileWidth = 200, destinationTileHeight = 200;

    // whether we produce the picture from a quadtree recursion (adaptative resolution)
    // or from an equal-partition
    protected boolean adaptive = true;

    // minimum per-pixel (color) distance, above which the tile is further subdivided
    protected float perPixelDistanceThreshold = 50.0f;

    // maximum number of divisions the adaptive scheme is allowed to perform
    protected int maxSubdivides = 4;

    public CircleOnUniformMosaicProducer() {
        init();
    }

    public void init() {
    }

    @Override
    public Bitmap makeMosaic(Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Output size is the source size times the destination/source tile ratio, truncated; e.g.
        // a 1000x750 source with source tiles of 200 and destination tiles of 400 would give
        // 2000x1500.
        Bitmap dst = Bitmap.createBitmap((int) (srcWidth * destinationTileWidth / tileWidth),
                (int) (srcHeight * destinationTileHeight / tileHeight), Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dst);
        int dstJ = 0;
        // Float steps let the last row or column start inside the source and run past its edge;
        // samples that land outside read as black in getTileColor and getTileDistance.
        for (float srcY = 0; srcY < srcHeight; srcY += tileHeight, dstJ++) {
            int dstI = 0;
            for (float srcX = 0; srcX < srcWidth; srcX += tileWidth, dstI++) {

                // Each top-level tile starts at depth 0, and dstI and dstJ count tiles, so the
                // output cell is placed by index rather than by srcX and srcY.
                findBestTile(src, dstCanvas, srcX, srcY, tileWidth, tileHeight, dstI * destinationTileWidth,
                        dstJ * destinationTileHeight, destinationTileWidth, destinationTileHeight, 0);
            }
        }
        return dst;
    }

    /**
     * Fits one source rectangle to one output rectangle, splitting both into matching quarters in
     * the same order (top-left, top-right, bottom-left, bottom-right), so each child's source and
     * destination stay aligned.
     */
    private void findBestTile(Bitmap src, Canvas dstCanvas,
                              float srcX, float srcY, float srcWidth, float srcHeight,
                              float dstX, float dstY, float dstWidth, float dstHeight, int subdivideCount) {
        int tileColor = getTileColor(src, srcX, srcY, srcWidth, srcHeight);
        float tileDistance = getTileDistance(src, tileColor, srcX, srcY, srcWidth, srcHeight);

        // Splits only in adaptive mode, below maxSubdivides, and when the summed sample distance
        // exceeds the per-sample threshold times the sample count: 50 * 8 * 8 = 3200, an average
        // above 50 per sample. With maxSubdivides 4 the smallest source tile is 200 / 16 = 12.5
        // pixels.
        if (adaptive && subdivideCount < maxSubdivides &&
                tileDistance > perPixelDistanceThreshold * subTileWidth * subTileHeight) {
            // recursively fit sub-tiles
            for (int j = 0; j < 2; j++) {
                for (int i = 0; i < 2; i++) {
                    findBestTile(src, dstCanvas, srcX + i * srcWidth / 2.0f, srcY + j * srcHeight / 2.0f,
                            srcWidth / 2.0f, srcHeight / 2.0f,
                            dstX + i * dstWidth / 2.0f, dstY + j * dstHeight / 2.0f,
                            dstWidth / 2.0f, dstHeight / 2.0f,
                            subdivideCount + 1);
                }
            }
        } else {
            // draw the tile
            drawTile(dstCanvas, dstX, dstY, dstWidth, dstHeight, tileColor);
        }
    }

    /**
     * Returns an opaque colour whose channels are the rounded means of a subTileWidth by
     * subTileHeight grid of single-pixel samples, so detail lying between sample centres does not
     * affect the result.
     */
    public int getTileColor(Bitmap src, float srcX, float srcY, float srcWidth, float srcHeight) {

        // this algorithm computes the MEAN color over the tile samples
        float[] tileMeanColorComponents = new float[]{0, 0, 0};

        int tileColorCount = 0;
        // Dividing by count while offsetting by half a step spreads the samples over the whole
        // tile, e.g. 200 / 8 = 25, giving centres at 12.5, 37.5 ... 187.5.
        float subTileWidth = srcWidth / this.subTileWidth;
        float subTileHeight = srcHeight / this.subTileHeight;
        for (int y = 0; y < this.subTileHeight; y++) {

            // Rounding can put the last sample of an edge tile at or past the image border; the
            // bounds check below catches that.
            int subTileCenterY = (int) Math.round(srcY + subTileHeight * (y + 0.5));
            for (int x = 0; x < this.subTileWidth; x++) {

                int subTileCenterX = (int) Math.round(srcX + subTileWidth * (x + 0.5));
                int subTileColor = 0; // black
                // Out-of-image samples keep 0, adding nothing to any channel but still counting
                // toward the divisor, so a tile half off the edge comes out darker.
                if (subTileCenterX >= 0 && subTileCenterX < src.getWidth() &&
                        subTileCenterY >= 0 && subTileCenterY < src.getHeight()) {

                    // get from the source image
                    subTileColor = src.getPixel(subTileCenterX, subTileCenterY);
                }
                tileColorCount++;
                tileMeanColorComponents[0] += Color.red(subTileColor);
                tileMeanColorComponents[1] += Color.green(subTileColor);
                tileMeanColorComponents[2] += Color.blue(subTileColor);
            }
        }
        // tileColorCount equals the sample grid size, so this branch is taken only when a sample
        // count field is zero or negative.
        if (tileColorCount == 0) {
            tileMeanColorComponents[0] = tileMeanColorComponents[1] = tileMeanColorComponents[2] = 0;
        } else {
            tileMeanColorComponents[0] /= tileColorCount;
            tileMeanColorComponents[1] /= tileColorCount;
            tileMeanColorComponents[2] /= tileColorCount;
        }

        // Color.rgb sets alpha to 255 whatever the alpha of the samples was.
        return Color.rgb(
                Math.round(tileMeanColorComponents[0]),
                Math.round(tileMeanColorComponents[1]),
                Math.round(tileMeanColorComponents[2])
        );
    }

    /**
     * Sums BitmapUtils.rgbDistance between each sample and tileColor over the same positions
     * getTileColor uses; the total grows with the sample count, which is why findBestTile scales
     * its threshold by subTileWidth * subTileHeight.
     */
    public float getTileDistance(Bitmap src, int tileColor, float srcX, float srcY, float srcWidth, float srcHeight) {
        float tileDistance = 0.0f;
        float subTileHeight = srcHeight / this.subTileHeight;
        float subTileWidth = srcWidth / this.subTileWidth;
        for (int j = 0; j < this.subTileHeight; j++) {
            int subTileCenterY = (int) Math.round(srcY + subTileHeight * (j + 0.5));
            for (int i = 0; i < this.subTileWidth; i++) {
                int subTileCenterX = (int) Math.round(srcX + subTileWidth * (i + 0.5));
                int srcColor = 0; // black
                if (subTileCenterX >= 0 && subTileCenterX < src.getWidth() &&
                        subTileCenterY >= 0 && subTileCenterY < src.getHeight()) {

                    // get from the source image
                    srcColor = src.getPixel(subTileCenterX, subTileCenterY);
                }
                tileDistance += BitmapUtils.rgbDistance(srcColor, tileColor);
            }
        }
        return tileDistance;
    }

    /**
     * Maps the unit square onto the destination rectangle so drawTile(Canvas, int) can draw in
     * 0..1 coordinates; save and restore bracket the transform and clip so they do not pile up
     * across cells.
     */
    public void drawTile(Canvas dstCanvas, float dstX, float dstY, float dstWidth, float dstHeight, int tileColor) {
        dstCanvas.save();

        dstCanvas.translate(dstX, dstY);
        dstCanvas.scale(dstWidth, dstHeight);

        // Keeps any shape reaching past the unit square inside this cell.
        dstCanvas.clipRect(0, 0, 1, 1);
        drawTile(dstCanvas, tileColor);

        dstCanvas.restore();
    }


    /**
     * Reports two tile kinds; getColorCountForTile gives one colour for kind 0 and two for any
     * other index.
     */
    public int getTileCount() {
        return 2;
    }

    public int getColorCountForTile(int tileIndex) {
        return tileIndex == 0 ? 1 : 2;
    }

    /**
     * Paints the black backing square, then a disc inscribed in the unit square in the tile
     * colour, leaving black corners.
     */
    public void drawTile(Canvas dstCanvas, int tileColor) {
        paint.setColor(Color.BLACK);
        dstCanvas.drawRect(0, 0, 1, 1, paint);

        paint.setColor(tileColor);
        dstCanvas.drawOval(new RectF(0, 0, 1, 1), paint);
    }
}
