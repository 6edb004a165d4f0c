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

import java.util.ArrayList;

/**
 * Draws mosaices made up of a pre-set number of tiles.
 * Supports recursive, non-recursive and adaptive mosaic making, with non-integer scaling factor.
 * <p/>
 * Subclasses may override getting tile count, drawing tile etc.
 */
public class TileSetMosaicProducer implements MosaicProducer {
  private static final String TAG = TileSetMosaicProducer.class.getName();
  protected Paint paint = new Paint();
  /**
   * Stores per-sample red values: 0 for unused pixels, otherwise 1 + index of the color in getColorCountForTile()
   */
  protected ArrayList<int[]> subTiles;
  /**
   * The number of horizontal samples to make for a tile in the original bitmap
   */
  protected int subTileHorizontalCount;
  /**
   * The number of vertical samples to make for a tile in the original bitmap
   */
  protected int subTileVerticalCount;
  /**
   * The width of tiles in the source bitmap.
   */
  protected float tileWidth;
  /**
   * The height of tiles in the source bitmap.
   */
  protected float tileHeight;
  /**
   * Maximum number of subdivisions
   */
  protected int maxSubdivides;
  /**
   * Mosaic making parameters
   */
  protected RecursiveTileParameters parameters;


  protected RecursiveTileParameters mosaicParameters;
  protected boolean adaptive;
  protected float perPixelDistanceThreshold;
  protected float destinationTileWidth;
  protected float destinationTileHeight;


  public TileSetMosaicProducer() {
    paint.setAntiAlias(true);
    parameters = null;  // by default we do not assign any parameters
    this.subTileHorizontalCount = 8;
    this.subTileVerticalCount = 8;
    subTiles = new ArrayList<int[]>();
    this.tileWidth = 200.0f;
    this.tileHeight = 200.0f;
    destinationTileWidth = 512;
    destinationTileHeight = 512;

    adaptive = true;
    perPixelDistanceThreshold = 50;
    maxSubdivides = 5;
    init();
  }

  /**
   * Ctor for MosaicParameters
   *
   * @param parameters see MosaicParameters
   */
  public TileSetMosaicProducer(RecursiveTileParameters parameters) {
    paint.setAntiAlias(true);
    this.parameters = null;  // by default we do not assign any parameters
    this.subTileHorizontalCount = 8;
    this.subTileVerticalCount = 8;
    subTiles = new ArrayList<int[]>();
    this.tileWidth = 200.0f;
    this.tileHeight = 200.0f;
    destinationTileWidth = 512;
    destinationTileHeight = 512;

    adaptive = true;
    perPixelDistanceThreshold = 50;
    maxSubdivides = 5;
    init();

    this.parameters = parameters;
  }

  public void setSquareTileDimensions(int size) {
    this.tileHeight = this.tileWidth = size;
  }

  /**
   * Initialize the internal map of tiles to compare tiles to.
   */
  public void init() {

    for (int index = 0; index < getTileCount(); ++index) {
      Bitmap tile = Bitmap.createBitmap(subTileHorizontalCount, subTileVerticalCount, Bitmap.Config.ARGB_8888);

      // create dummy colors for map making
      int[] colors = new int[getColorCountForTile(index)];
      for (int i = 0; i < colors.length; ++i) {
        // Each color slot i is painted with gray level i + 1, so a red value of 0 in the mask
        // means no slot covers that sample. This only holds while a tile has fewer than 255
        // colors, since slot 254 would already map to 255.
        colors[i] = Color.rgb(i + 1, i + 1, i + 1);
      }
      Canvas cv = new Canvas(tile);
      // The mask is drawn with isDestination false, so no random transforms and no borders are
      // applied. Each sample then records only the tile's geometry.
      drawTile(cv, index, 0, 0, subTileHorizontalCount, subTileVerticalCount, colors, 0, false);

      // pick up red value and store in a map of colors -> dummy colors
      int[] pixels = new int[subTileHorizontalCount * subTileVerticalCount];
      tile.getPixels(pixels, 0, subTileHorizontalCount, 0, 0, subTileHorizontalCount, subTileVerticalCount);
      for (int i = 0; i < pixels.length; ++i) {
        // The stored value is the red channel. Antialiased edges can blend two gray levels into an
        // in-between value, so that sample is counted against a neighbouring slot, or against none
        // when it falls to 0.
        pixels[i] = Color.red(pixels[i]);
      }
      subTiles.add(pixels);

      // Only the extracted int array is kept, so the sampling bitmap can be freed right away.
      tile.recycle();
    }
  }

  /**
   * Produces a mosaic
   *
   * @param bitmap original image
   * @return a mosaic bitmap resulting from combining the original image and the internal map of tiles
   */
  @Override
  public Bitmap makeMosaic(Bitmap bitmap) {
    long startTime = System.currentTimeMillis();

    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    // Integer division sets the source tile size. With w=1000, h=600 and tileCount=10, tiles are
    // 60 px square. If the shorter side is smaller than tileCount, the size is 1 px, so the walks
    // below still advance.
    setSquareTileDimensions(Math.max(1, Math.min(w, h) / parameters.tileCount));

    // size of tiles in destination context
    int totalWidth, totalHeight;
    if (w > h) {
      totalWidth = parameters.destinationLargestDimension;
      // The destination keeps the source aspect ratio, and its longer side is
      // destinationLargestDimension. With 1000x600 and a largest dimension of 2000, the result is
      // 2000x1200 with 120 px tiles.
      totalHeight = (int) ((float) (totalWidth * h) / w);
      // Destination tiles are square and sized from the shorter side. The longer side is covered
      // by as many tiles as the source walk produces, and any extra tiles fall beyond the bitmap
      // edge.
      destinationTileHeight = (int) (destinationTileWidth = (int) ((float) totalHeight / parameters.tileCount));
    } else {
      totalHeight = parameters.destinationLargestDimension;
      totalWidth = (int) ((float) (totalHeight * w) / h);
      destinationTileWidth = (int) (destinationTileHeight = (int) ((float) totalWidth / parameters.tileCount));
    }

    Log.d(TAG, "creating destination bitmap size=" + totalWidth + "x" + totalHeight + " with destinationTileSize=" + destinationTileWidth);
    // output mosaic bitmap
    Bitmap destination = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(destination);

    // if continuity is set, then we will need this bitmap to read pixels for color comparison when making tiles
    Bitmap continuitySourceBitmap = null;
    Canvas continuitySourceCanvas = null;
    if (requiresNoEffectBitmap()) {
      // When there are post effects, continuity has to read an unmodified copy of what was drawn.
      // Without effects, the destination itself already holds those pixels, so it is reused and no
      // second canvas is created.
      continuitySourceBitmap = hasPostEffects() ? Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888) : destination;
      continuitySourceCanvas = hasPostEffects() ? new Canvas(continuitySourceBitmap) : null;
    }

    // start with clear background
    paint.setColor(parameters.backgroundColor);
    // The continuity checks sample the destination before neighbours are drawn, so this fill is
    // what unfilled areas return.
    c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);

    // walk through bitmap
    // Y walk
    int tilerIndexY = 0;
    // The float step lets a partial last row or column start inside the image. The part outside it
    // is sampled as color 0 in findBestTile.
    for (float y = 0; y < h; y += tileHeight) {

      // X walk
      int tilerIndexX = 0;
      for (float x = 0; x < w; x += tileWidth) {
        findBestTile(bitmap, c, continuitySourceBitmap, continuitySourceCanvas, x, y, tileWidth, tileHeight, tilerIndexX * destinationTileWidth, tilerIndexY * destinationTileHeight, destinationTileWidth, destinationTileHeight, 0);
        ++tilerIndexX;
      }

      ++tilerIndexY;
    }

    long endTime = System.currentTimeMillis();
    Log.d(TAG, "makeMosaic: " + (endTime - startTime) + "ms");
    return destination;
  }

  /**
   * This function will find the best tile, draw it and continue to subdivide if required
   *
   * @param bitmap                bitmap to take pixels from when finding tiles colors
   * @param c                     canvas to draw on
   * @param continuitySourceBitmap bitmap to take pixels from when computing continuity score
   * @param continuitySourceCanvas target canvas to draw "without effects" on
   * @param x                     X position in @bitmap
   * @param y                     Y position in @bitmap
   * @param w                     width in @bitmap
   * @param h                     height in @bitmap
   * @param dx                    X position in @c
   * @param dy                    Y position in @c
   * @param dw                    width in @c
   * @param dh                    height in @c
   * @param subdivideCount        recursion level. used to determine subdivide depth and have tiles get smaller the deeper we go in recursion
   */
  private void findBestTile(Bitmap bitmap, Canvas c, Bitmap continuitySourceBitmap, Canvas continuitySourceCanvas, float x, float y, float w, float h, float dx, float dy, float dw, float dh, int subdivideCount) {

    // look at sourceColors for this tile and try to find the tile that best represents the underlying pixels
    int bestTileIndex = 0;
    // Starting at MAX_VALUE lets the first tile always win. It also turns off the early exit in
    // getTileFit for that first call.
    float bestMatch = Float.MAX_VALUE;
    int[] bestColorPalette = null;

    // read pixels from source bitmap using the subdivision count and assume we are looking for tiles that will match these pixels as close
    // as possible
    int[] sourceColors = new int[subTileHorizontalCount * subTileVerticalCount * 3];
    float dxx = w / subTileHorizontalCount;
    float dyy = h / subTileVerticalCount;
    int i = 0;
    for (int ty = 0; ty < subTileVerticalCount; ++ty) {
      // Each sample is taken at the center of its sub-cell, not at its corner. With w=60 and 8
      // samples, the x offsets are 3.75, 11.25 and so on.
      int yy = (int) Math.round(y + dyy * (ty + 0.5));
      for (int tx = 0; tx < subTileHorizontalCount; ++tx) {
        int xx = (int) Math.round(x + dxx * (tx + 0.5));
        int color = 0;
        // Samples that fall outside the source read as 0, which is transparent black, and are
        // compared as black.
        if (xx >= 0 && xx < bitmap.getWidth() && yy >= 0 && yy < bitmap.getHeight())
          color = bitmap.getPixel(xx, yy);
        sourceColors[i++] = Color.red(color);
        sourceColors[i++] = Color.green(color);
        sourceColors[i++] = Color.blue(color);
      }
    }

    // find tile best fit for this area in source area
    Log.d(TAG, "----------- testing tiles");
    for (int tileIndex = 0; tileIndex < getTileCount(); ++tileIndex) {

      // function that gets the most appropriate colors for this tile and goal sourceColors
      int[] colorPalette = getTileColors(sourceColors, tileIndex, x, y, w, h);

      // Passing the current bestMatch lets getTileFit stop early and return MAX_VALUE. That value
      // never beats bestMatch, so an aborted tile is never chosen.
      float match = getTileFit(sourceColors, continuitySourceBitmap, tileIndex, colorPalette, dx, dy, dw, dh, bestMatch);

      if (match < bestMatch) {
        bestMatch = match;
        bestTileIndex = tileIndex;
        bestColorPalette = colorPalette;
      }
    }

    // decide whether we should keep going (if adaptive set)
    boolean subdivide = false;
    if (adaptive && subdivideCount < parameters.maxSubdivides) {
      // df1 is positive when the match is better than the threshold and negative when it is worse,
      // clamped to [-1, 1]. A value of 0 means the match equals the threshold exactly.
      float df1 = (parameters.recursionMismatchThreshold - bestMatch) / parameters.recursionMismatchThreshold;
      df1 = Math.min(1, Math.max(-1, df1));
      float df2 = 0;

      if (parameters.recursionCenterFavoring != 0) {
        float cx = bitmap.getWidth() / 2;
        float cy = bitmap.getHeight() / 2;
        // The focus radius is a fraction of the half-diagonal, widened by 1/2^(level+1). At level
        // 0 that adds 0.5, and at level 1 it adds 0.25, so deeper levels need to be closer to the
        // center to subdivide.
        float threshold = (float) (Math.sqrt(cx * cx + cy * cy) * (parameters.focusRadius + 1d / Math.pow(2, subdivideCount + 1)));
        float ccx = x + w / 2;
        float ccy = y + h / 2;
        float centerDistance = Numeric.distance(cx, cy, ccx, ccy);
        float centerate = -threshold + centerDistance;
        // df2 is negative inside the radius, which pushes toward subdivision, and positive outside
        // it. It is clamped like df1.
        df2 = centerate / threshold;
        df2 = Math.min(1, Math.max(-1, df2));
      }
      // recursionCenterFavoring blends the two signals. A value of 0 uses only match quality, and
      // a value of 1 uses only the distance from the center.
      float df = parameters.recursionCenterFavoring * df2 + (1.f - parameters.recursionCenterFavoring) * df1;
      // subdivide if df < 0, don't if df > 0
      subdivide = df < 0;
    }

    // A parent tile is drawn under its four children only when drawSubdividedTile is set.
    // Otherwise a subdivided area is painted only by its children.
    if (!subdivide || parameters.drawSubdividedTile) {

      // draw tile
      if (bestColorPalette != null) {
        int[] castColors = new int[bestColorPalette.length / 3];
        for (int j = 0; j < castColors.length; ++j) {
          castColors[j] = Color.rgb(bestColorPalette[j * 3 + 0], bestColorPalette[j * 3 + 1], bestColorPalette[j * 3 + 2]);
        }
        drawTile(c, bestTileIndex, dx, dy, dw, dh, castColors, subdivideCount, true);
        Log.d(TAG, "drew at " + dx + "," + dy + " to " + (dx + dw) + "," + (dy + dh));
        if (continuitySourceCanvas != null) {
          // The same tile and colors are repeated on the no-effect canvas so later continuity
          // checks see them, without transforms or borders since isDestination is false.
          drawTile(continuitySourceCanvas, bestTileIndex, dx, dy, dw, dh, castColors, subdivideCount, false);
        }
      }

    }
    if (subdivide) {
      // recurse: sub-divide in 4
      int kw = 2;
      int kh = 2;
      for (int ky = 0; ky < kh; ++ky) {
        for (int kx = 0; kx < kw; ++kx) {
          // Each level halves both the source and destination extents. Depth is bounded by
          // parameters.maxSubdivides, not by the maxSubdivides field.
          findBestTile(bitmap, c, continuitySourceBitmap, continuitySourceCanvas, x + kx * w / kw, y + ky * h / kh, w / kw, h / kh, dx + kx * dw / kw, dy + ky * dh / kh, dw / kw, dh / kh, subdivideCount + 1);
        }
      }
    }

  }

  /**
   * Find closest colors for a tile index and the colors of the tile in the source image.
   * <p/>
   * Subclasses may define:
   * number of colors for given tile type
   * how to draw a given tile in a canvas using a given set of colors
   *
   * @param sourceColors color of the bitmap in the target mosaic tile
   * @param tileIndex    index of tile to check
   * @param x            x position in source bitmap of tile
   * @param y            y position in source bitmap of tile
   * @param w            width of tile in source bitmap
   * @param h            height of tile in source bitmap
   * @return ideal tiny colors to reproduce @sourceColors
   */
  public int[] getTileColors(int[] sourceColors, int tileIndex, float x, float y, float w, float h) {
    int dw = subTileHorizontalCount;
    int dh = subTileVerticalCount;
    int[] tilePixels = subTiles.get(tileIndex);
    int colorCount = getColorCountForTile(tileIndex);

    float[] fcolor = new float[colorCount * 3];
    int[] fcolorCount = new int[colorCount];
    for (int i = 0; i < colorCount; ++i) {
      fcolorCount[i] = 0;
      fcolor[i * 3 + 0] = 0;
      fcolor[i * 3 + 1] = 0;
      fcolor[i * 3 + 2] = 0;
    }

    int ii = 0;
    for (int yy = 0; yy < dh; ++yy) {
      for (int xx = 0; xx < dw; ++xx) {
        // Mask values are 1-based, so after subtracting 1, uncovered samples become -1 and are
        // skipped.
        int rindex = tilePixels[ii] - 1;
        ++ii;
        if (rindex < 0 || rindex >= colorCount)
          continue;
        ++fcolorCount[rindex];
        // Source samples are laid out in the same row-major order as the mask, three ints per
        // sample.
        fcolor[rindex * 3 + 0] += sourceColors[(xx + (yy * dw)) * 3 + 0];
        fcolor[rindex * 3 + 1] += sourceColors[(xx + (yy * dw)) * 3 + 1];
        fcolor[rindex * 3 + 2] += sourceColors[(xx + (yy * dw)) * 3 + 2];
      }
    }

    int[] colorOutput = new int[colorCount * 3];
    for (int i = 0; i < colorCount; ++i) {
      int div = fcolorCount[i];
      // A slot that covers no sample gets black.
      if (div == 0) {
        fcolor[i * 3 + 0] = 0;
        fcolor[i * 3 + 1] = 0;
        fcolor[i * 3 + 2] = 0;
      } else {
        fcolor[i * 3 + 0] /= div;
        fcolor[i * 3 + 1] /= div;
        fcolor[i * 3 + 2] /= div;
      }
      colorOutput[i * 3 + 0] = Math.round(fcolor[i * 3]);
      colorOutput[i * 3 + 1] = Math.round(fcolor[i * 3 + 1]);
      colorOutput[i * 3 + 2] = Math.round(fcolor[i * 3 + 2]);
    }

    ArrayList<Integer> except = new ArrayList<Integer>();

    if (parameters != null) {
      if (parameters.palette != null) {
        // constrained to a palette
        int[] castColors = new int[colorOutput.length / 3];
        for (int j = 0; j < castColors.length; ++j) {
          castColors[j] = Color.rgb(colorOutput[j * 3 + 0], colorOutput[j * 3 + 1], colorOutput[j * 3 + 2]);
        }

        for (int i = 0; i < castColors.length; i++) {
          // Each slot takes the nearest palette color not already used by an earlier slot. As a
          // result, two slots in one tile never share a palette color, so the palette needs at
          // least as many entries as colors per tile.
          castColors[i] = BitmapUtils.closestColor(castColors[i], parameters.palette, except);
          except.add(castColors[i]);
        }

        // copy back to result
        for (int i = 0; i < castColors.length; i++) {
          colorOutput[i * 3 + 0] = Color.red(castColors[i]);
          colorOutput[i * 3 + 1] = Color.green(castColors[i]);
          colorOutput[i * 3 + 2] = Color.blue(castColors[i]);
        }
      } else if (parameters.dualColorMinDistance > 0 && colorOutput.length == 6) {
        // dual-color tiles with minimum color distance between the two colors
        float dist = BitmapUtils.rgbDistanceInt(colorOutput[0], colorOutput[1], colorOutput[2], colorOutput[3], colorOutput[4], colorOutput[5]);
        if (dist < parameters.dualColorMinDistance) {
          // colors too close
          float dr = (colorOutput[0] - colorOutput[3]);
          float dg = (colorOutput[1] - colorOutput[4]);
          float db = (colorOutput[2] - colorOutput[5]);
          if (dr == 0 && dg == 0 && db == 0) {
            // Identical colors have no direction to separate along, so a fixed direction is used.
            dr = dg = db = 1;
          }
          float totalDist = Math.abs(dr) + Math.abs(dg) + Math.abs(db);
          float diffCoef = (parameters.dualColorMinDistance - dist);
          diffCoef /= totalDist;
          // Each color moves half the missing distance along the L1-normalized difference.
          // Clamping to 0..255 can leave the final distance below the minimum.
          diffCoef /= 2;
          colorOutput[0] = (int) Math.min(255, Math.max(0, colorOutput[0] + dr * diffCoef));
          colorOutput[1] = (int) Math.min(255, Math.max(0, colorOutput[1] + dg * diffCoef));
          colorOutput[2] = (int) Math.min(255, Math.max(0, colorOutput[2] + db * diffCoef));
          colorOutput[3] = (int) Math.min(255, Math.max(0, colorOutput[3] - dr * diffCoef));
          colorOutput[4] = (int) Math.min(255, Math.max(0, colorOutput[4] - dg * diffCoef));
          colorOutput[5] = (int) Math.min(255, Math.max(0, colorOutput[5] - db * diffCoef));
        }
      }
    }

    return colorOutput;
  }

  /**
   * Finds how well a tile matches for a given set of pixels and palette
   *
   * @param original               sampled source colors (red, green, blue per sample)
   * @param continuitySourceBitmap bitmap to take already drawn pixels from when computing continuity score
   * @param tileIndex              index of tile to check.
   * @param colorFound             the colors of this tile as given by getTileColors() called before.
   * @param dx                     X position of the tile in the destination bitmap
   * @param dy                     Y position of the tile in the destination bitmap
   * @param dw                     width of the tile in the destination bitmap
   * @param dh                     height of the tile in the destination bitmap
   * @param bestMatch              if current match exceedes this value, lookup will be cancelled and Float.MAX_VALUE will be returned
   * @return Float.MAX_VALUE if bestMatch was exceeded, otherwise a number between 0=perfect and larger for less-than-perfect
   */
  public float getTileFit(int[] original, Bitmap continuitySourceBitmap, int tileIndex, int[] colorFound, float dx, float dy, float dw, float dh, float bestMatch) {
    int dwx = subTileHorizontalCount;
    int dhh = subTileVerticalCount;

    int[] tilePixels = subTiles.get(tileIndex);
    getColorCountForTile(tileIndex);

    float match = 0;
    int i = 0;

    // our threshold is bestMatch * count of pixels of tile
    float matchThreshold = bestMatch * (dwx * dhh);

    for (int yy = 0; yy < dhh; ++yy) {
      for (int xx = 0; xx < dwx; ++xx) {
        int oRed = original[i++];
        int oGreen = original[i++];
        int oBlue = original[i++];
        // This indexes the mask by position, while `original` is read sequentially. Both follow
        // the same row-major order.
        int rindex = tilePixels[(xx + (yy * dwx))] - 1;
        // Because this bound is three times the color count, only rindex < 0 is actually rejected
        // here.
        if (rindex < 0 || rindex >= colorFound.length * 3)
          continue;
        int sumRed = colorFound[rindex * 3 + 0];
        int sumGreen = colorFound[rindex * 3 + 1];
        int sumBlue = colorFound[rindex * 3 + 2];

        match += BitmapUtils.rgbDistanceInt(oRed, oGreen, oBlue, sumRed, sumGreen, sumBlue);

        // The early exit is only possible without continuity. Continuity changes the final blend,
        // so the raw sum can no longer be compared with bestMatch.
        if (parameters.tileContinuity == 0 && match >= matchThreshold) {
          // no need to carry on
          return Float.MAX_VALUE;
        }
      }
    }
    // average match (per-pixel distance)
    match /= dwx * dhh;

    // apply tile continuity rule
    float contDist = 0;
    if (parameters.tileContinuity != 0) {
      float dwf = dw / dwx;
      float dhf = dh / dhh;
      int iw = continuitySourceBitmap.getWidth();
      int ih = continuitySourceBitmap.getHeight();
      int count = 0;
      // top side
      int yy = Math.round(dy - dhf / 2);
      if (yy > 0 && yy < ih) {
        for (int tx = 0; tx < dwx; ++tx) {
          // The first mask row gives the tile's own color along its top edge.
          int rindex = tilePixels[tx] - 1;
          if (rindex < 0 || rindex >= colorFound.length * 3)
            continue;
          int sumRed = colorFound[rindex * 3 + 0];
          int sumGreen = colorFound[rindex * 3 + 1];
          int sumBlue = colorFound[rindex * 3 + 2];
          // sample just above the tile
          int sx = Math.round((0.5f + tx) * dwf + dx);
          if (sx < iw) {
            int c = continuitySourceBitmap.getPixel(sx, yy);
            int oRed = Color.red(c);
            int oGreen = Color.green(c);
            int oBlue = Color.blue(c);
            // Color.BLACK is opaque black, so the initial background or the transparent fill does
            // not always equal it.
            if (c != Color.BLACK) {
              Log.d(TAG, "############ not null at " + sx + " " + yy + ":" + oRed + "," + oGreen + "," + oBlue);
            }
            ++count;
            contDist += BitmapUtils.rgbDistanceInt(sumRed, sumGreen, sumBlue, oRed, oGreen, oBlue);
          }
        }
      }
      // left side
      int xx = Math.round(dx - dwf / 2);
      if (xx > 0 && xx < iw) {
        // This counts dwx rows and steps the mask by dwx, so it assumes the mask is square, which
        // is true with the 8x8 defaults.
        for (int ty = 0; ty < dwx; ++ty) {
          int rindex = tilePixels[dwx * ty] - 1;
          if (rindex < 0 || rindex >= colorFound.length * 3)
            continue;
          int sumRed = colorFound[rindex * 3 + 0];
          int sumGreen = colorFound[rindex * 3 + 1];
          int sumBlue = colorFound[rindex * 3 + 2];
          // sample just left of the tile
          int sy = Math.round((0.5f + ty) * dhf + dy);
          if (sy < ih) {
            int c = continuitySourceBitmap.getPixel(xx, sy);
            int oRed = Color.red(c);
            int oGreen = Color.green(c);
            int oBlue = Color.blue(c);
            ++count;
            contDist += BitmapUtils.rgbDistanceInt(sumRed, sumGreen, sumBlue, oRed, oGreen, oBlue);
          }
        }
      }
      // If no neighbour was sampled, for example at the top-left corner, contDist stays 0 and
      // favours any tile.
      if (count > 0) {
        contDist /= count;
      }
      Log.d(TAG, "continuityDistance=" + contDist + " sampleCount= " + count);
    }

    // tileContinuity blends neighbour agreement with source fidelity. Both terms are per-sample
    // RGB distances.
    return parameters.tileContinuity * contDist + (1 - parameters.tileContinuity) * match;
  }

  /**
   * Draws a single tile using the given colors.
   *
   * @param canvas         target canvas
   * @param tileIndex      the index of the tile whose colors we want to draw
   * @param x              top-left of the target in @canvas
   * @param y              top-left of the target in @canvas
   * @param w              width of the target in @canvas
   * @param h              height of the target in @canvas
   * @param c              the colors to use to draw this tile
   * @param recursionLevel 0 is the original tile, 1 the subdivision of original, 2 the subdivision of subdivision, etc...
   * @param isDestination  true to apply post-effects like tile transforms and borders
   */
  public void drawTile(Canvas canvas, int tileIndex, float x, float y, float w, float h, int[] c, int recursionLevel, boolean isDestination) {
    canvas.save();
    canvas.translate(x, y);
    // After scaling, the tile's own drawing works in a unit square, 0..1 on each axis.
    canvas.scale(w, h);

    // apply tile transforms
    if (isDestination && parameters != null && parameters.applyTileTransforms) {
      // Rotation and scaling happen around the tile center. The transform comes from new random
      // values on each call.
      canvas.translate(0.5f, 0.5f);

      float angle = Numeric.rndRealRange(parameters.minAngle, parameters.maxAngle);
      float scale = Numeric.rndRealRange(parameters.minScaling, parameters.maxScaling);
      if (angle != 0)
        canvas.rotate(angle);
      if (scale != 1)
        canvas.scale(scale, scale);

      canvas.translate(-0.5f, -0.5f);
    }

    // border effect
    canvas.clipRect(0, 0, 1, 1);
    if (isDestination && parameters != null && parameters.borderStyle != RecursiveTileParameters.BorderStyle.NONE) {

      // fill for border
      int borderColor;
      switch (parameters.borderColor) {
        case WHITE:
          borderColor = Color.WHITE;
          break;
        case DARKEN:
          int darkenAverage = BitmapUtils.averageColors(c);
          borderColor = BitmapUtils.changeColorValue(darkenAverage, 0.6f);
          break;
        case LIGHTEN:
          int lightenAverage = BitmapUtils.averageColors(c);
          borderColor = BitmapUtils.changeColorValue(lightenAverage, 1.3f);
          break;
        default:
          borderColor = Color.BLACK;
          break;
      }
      // 1. paint the whole background with border color,
      // except for empty circles.
      if (parameters.borderStyle != RecursiveTileParameters.BorderStyle.CIRCLE_EMPTY) {
        paint.setColor(borderColor);
        canvas.drawRect(0, 0, 1, 1, paint);
      }

      // 2. now apply the mask
      float thickness = parameters.getActualBorderThickness() * (parameters.constantBorderThickness ? (float) Math.pow(2, recursionLevel) : 1);
      switch (parameters.borderStyle) {
        case SQUARE:
          // ( 0 == no border)
          canvas.clipRect(new RectF(thickness, thickness, 1 - thickness, 1 - thickness));
          break;
        case CIRCLE:
          Path circle = new Path();
          circle.addCircle(.5f, .5f, .5f - thickness, Path.Direction.CW);
          canvas.clipPath(circle, Region.Op.INTERSECT);
          break;
        case CIRCLE_EMPTY:
          Path emptyCircle = new Path();
          emptyCircle.addCircle(.5f, .5f, .5f - thickness, Path.Direction.CW);
          canvas.clipPath(emptyCircle, Region.Op.INTERSECT);
          break;
      }
    }

    drawTile(canvas, tileIndex, c);
    canvas.restore();
  }

  /**
   * @return the number of different tile types.
   */
  public int getTileCount() {
    return 6;
  }

  /**
   * @param tileIndex a type of tile
   * @return the number of different colors necessary to represent this type of tile
   */
  public int getColorCountForTile(int tileIndex) {
    // Tile 0 is a single-color square. Every other tile has a background and an oval, which makes
    // two colors.
    return tileIndex == 0 /* SQUARE */ ? 1 : 2;
  }

  /**
   * Draw a single tile using the given colors.
   *
   * @param canvas    target canvas
   * @param tileIndex the index of the tile whose colors we want to draw
   * @param c         the colors to use to draw this tile
   */
  public void drawTile(Canvas canvas, int tileIndex, int[] c) {
    // c[0] always fills the cell. c[1] is only read for indexes other than 0, so its length has to
    // match getColorCountForTile.
    paint.setColor(c[0]);
    canvas.drawRect(0, 0, 1, 1, paint);
    if (tileIndex == 0 /* SQUARE */) {
      return;
    }
    paint.setColor(c[1]);
    switch (tileIndex) {
      case 1: /* ROUND */
        canvas.drawOval(new RectF(0, 0, 1, 1), paint);
        break;
      case 2: /* LEFT */
        // Half of this oval lies outside the unit square. The clip from the caller cuts it to a
        // half-disc.
        canvas.drawOval(new RectF(-.5f, 0, .5f, 1), paint);
        break;
      case 3: /* RIGHT */
        canvas.drawOval(new RectF(.5f, 0, 1.5f, 1), paint);
        break;
      case 4: /* TOP */
        canvas.drawOval(new RectF(0, -.5f, 1, .5f), paint);
        break;
      case 5: /* BOTTOM */
        canvas.drawOval(new RectF(0, .5f, 1, 1.5f), paint);
        break;
    }
  }

  /**
   *
   * @return true if there is a need to apply post-processing effects like border, scaling, etc...
   */
  public boolean hasPostEffects() {
    // This needs parameters to be non-null. makeMosaic and findBestTile already require it.
    return parameters.applyTileTransforms || parameters.borderStyle != RecursiveTileParameters.BorderStyle.NONE;
  }

  public boolean requiresNoEffectBitmap() {
    return parameters.tileContinuity > 0;
  }

}
