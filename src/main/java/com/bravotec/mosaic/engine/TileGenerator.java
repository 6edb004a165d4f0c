package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.mosaic.BitmapUtils;

import java.util.ArrayList;

public abstract class TileGenerator {
    public int colorSampleFlags = 0;

    public ColorSample getColorSample(Bitmap source, float x, float y, float width, float height) {
        return ColorSample.getColorSample(colorSampleFlags, source, x, y, width, height);
    }

    public abstract Tile getTile(ColorSample colorSample, float knownTileFit, TileAttributes tileAttributes);

    /**
     * Averages the source RGB over every pixel labelled with each pattern value 1..fixedNumColors;
     * the result is flat triples.
     */
    public static int[] getTileColors(int[] tilePattern, int fixedNumColors, int[] sourceColors, int width, int height) {
        // process for this spot a normalized tile and return it
        float[] colorSums = new float[fixedNumColors * 3];
        int[] colorCounts = new int[fixedNumColors];
        int index = 0;
        for (int y = 0;y < height;y++) {
            for (int x = 0;x < width;x++) {
                // Pattern values are 1-based; 0 or values above fixedNumColors mark pixels that
                // add to no color.
                int paletteIndex = tilePattern[index] - 1;
                if (paletteIndex >= 0 && paletteIndex < fixedNumColors) {
                    // advance count
                    colorCounts[paletteIndex]++;
                    // advance color
                    colorSums[paletteIndex * 3] += sourceColors[index * 3];
                    colorSums[paletteIndex * 3 + 1] += sourceColors[index * 3 + 1];
                    colorSums[paletteIndex * 3 + 2] += sourceColors[index * 3 + 2];
                }
                index++;
            }
        }
        int[] tileColors = new int[fixedNumColors * 3];
        for (int i = 0;i < fixedNumColors;i++) {
            int count = colorCounts[i];
            // A color no pixel uses becomes black (0, 0, 0), not NaN.
            if (count == 0) {
                colorSums[i * 3] = 0;
                colorSums[i * 3 + 1] = 0;
                colorSums[i * 3 + 2] = 0;
            } else {
                colorSums[i * 3] /= count;
                colorSums[i * 3 + 1] /= count;
                colorSums[i * 3 + 2] /= count;
            }
            tileColors[i * 3] = Math.round(colorSums[i * 3]);
            tileColors[i * 3 + 1] = Math.round(colorSums[i * 3 + 1]);
            tileColors[i * 3 + 2] = Math.round(colorSums[i * 3 + 2]);
        }
        return tileColors;
    }

    /**
     * Returns the mean per-pixel RGB distance, or Float.MAX_VALUE as soon as the running sum shows
     * it cannot beat previousTileFit.
     */
    public static float getTileToSourceDistance(int[] tilePattern, int fixedNumColors, int[] sColors, int[] tileColors, int width, int height, float previousTileFit) {
        // given a tile pattern and colors, get the diff vs source.
        float matchResult = 0.F;
        int paletteIndex = 0;
        // Turns the per-pixel bound into a total: a fit of 10 over 4x4 pixels stops at a sum of
        // 160.
        float maxFit = previousTileFit * (width * height);
        int index = 0;
        int i = 0;
        for (int y = 0;y < height;y++) {
            for (int x = 0;x < width;x++) {
                // average RGB difference
                int r = sColors[i++];
                int g = sColors[i++];
                int b = sColors[i++];
                paletteIndex = tilePattern[index] - 1;
                // tileColors holds one triple per color, so values past the triples add nothing.
                if (paletteIndex >= 0 && paletteIndex < tileColors.length / 3) {
                    matchResult += BitmapUtils.rgbDistanceInt(r, g, b, tileColors[paletteIndex*3], tileColors[paletteIndex*3+1], tileColors[paletteIndex*3+2]);
                    if (matchResult >= maxFit) {
                        return Float.MAX_VALUE;
                    }
                }
                index++;
            }
        }
        matchResult /= (width * height);
        return matchResult;
    }

    // force all used colors in tile colors to closely resemble palette colors. Optionally exclude used colors from another used color if they're similar.
    public static void limitColorsToPalette(int[] tileColors, int[] palette, boolean eliminateDuplicates) {
        ArrayList<Integer> excludedColors = new ArrayList<Integer>();

        int[] colors = new int[tileColors.length / 3];
        for (int i = 0;i < colors.length;i++) {
            colors[i] = Color.rgb(tileColors[i * 3], tileColors[i * 3 + 1], tileColors[i * 3 + 2]);
        }
        for (int i = 0;i < colors.length;i++) {
            // With eliminateDuplicates, each color already chosen is excluded, so later tile
            // colors must take other palette entries.
            colors[i] = BitmapUtils.closestColor(colors[i], palette, excludedColors);
            if (eliminateDuplicates) {
                excludedColors.add(colors[i]);
            }
        }
        for (int i = 0;i < colors.length;i++) {
            tileColors[i * 3] = Color.red(colors[i]);
            tileColors[i * 3 + 1] = Color.green(colors[i]);
            tileColors[i * 3 + 2] = Color.blue(colors[i]);
        }
    }

    // tile colors are like a cloud. These utilities clamp them so that any near the average tile color are forced to be a minimum distance from the color. In case of extreme overlap, the color of one such tile is sharply distorted.
    public static void enforceMinDistanceToColors(int[] tileColors, float minDistance) {
        // first, get the average color
        int[] average = BitmapUtils.averageOfSplitComponentColors(tileColors);
        for (int i = 0;i < tileColors.length / 3;i++) {
            float d = BitmapUtils.rgbDistanceInt(tileColors[i*3], tileColors[i*3+1], tileColors[i*3+2], average[0], average[1], average[2]);
            // other than overlaps, just consider the stuff within minDistance/2.
            if (d < minDistance / 2) {
                // check if we get a singularity
                float dr = tileColors[i*3] - average[0];
                float dg = tileColors[i*3+1] - average[1];
                float db = tileColors[i*3+2] - average[2];
                // A color exactly on the average has no direction; (1,1,1) gives it one so it
                // still moves.
                if (dr == 0 && dg == 0 && db == 0) {
                    dr = dg = db = 1;
                }
                // check the distance
                float ds = Math.abs(dr) + Math.abs(dg) + Math.abs(db);
                // ds is the L1 length of the offset; the push scales with how far short of
                // minDistance/2 the color is.
                float factor = ((minDistance / 2) - d) / ds / 2;
                // Each channel is clamped into 0..255 after the push.
                tileColors[i*3  ] = (int) Math.min(255, Math.max(0, tileColors[i*3  ] + dr * factor));
                tileColors[i*3+1] = (int) Math.min(255, Math.max(0, tileColors[i*3+1] + dg * factor));
                tileColors[i*3+2] = (int) Math.min(255, Math.max(0, tileColors[i*3+2] + db * factor));
            }
        }
    }

}
