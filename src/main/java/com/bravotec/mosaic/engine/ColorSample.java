/*
 * Summarises the colors of a rectangle of a bitmap for one tile, computing only the parts asked
 * for by bit flags. getColorSample creates the object, fills the 6x6 and 8x8 grid samples, records
 * the source rectangle, and then derives averageColor from the finest grid available. The distance
 * methods read averageColor together with one grid, so both flags must have been set when the
 * sample was built.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.mosaic.BitmapUtils;

/**
 * The flags are distinct bits, so they can be OR-ed together; for example AVERAGE_COLOR |
 * SUBSAMPLE8x8 gives 17, and both hasAverageColor and hasSubSample8x8 then return true.
 */
public class ColorSample {
    public static final int AVERAGE_COLOR = 1;
    public static final int RANDOM_COLOR = 2;
    public static final int FULLSAMPLE = 4;
    public static final int SUBSAMPLE6x6 = 8;
    public static final int SUBSAMPLE8x8 = 16;
    public static final int SOURCE = 32;

    public int flags;

    // Filled in by getColorSample() according to the flags.
    public int averageColor; //already a color (not split components).
    public int[] fullSample;
    public int[] subSample6x6; //red/green/blue components (not colors). 3 entries per sample.
    public int[] subSample8x8; //red/green/blue components (not colors). 3 entries per sample.
    public int randomColor;
    public Bitmap source = null;
    public float sourceX;
    public float sourceY;
    public float sourceWidth;
    public float sourceHeight;

    /**
     * Only the flags are stored here; the other fields keep their defaults until getColorSample
     * fills them.
     */
    public ColorSample(int flags) {
        this.flags = flags;
    }

    public static ColorSample getColorSample(int flags, Bitmap source, float sourceX, float sourceY, float sourceWidth, float sourceHeight) {
        ColorSample colorSample = new ColorSample(flags);
        if (colorSample.hasSubSample6x6()) {
            colorSample.subSample6x6 = getSubSample(source, 6, 6, sourceX, sourceY, sourceWidth, sourceHeight);
        }
        if (colorSample.hasSubSample8x8()) {
            colorSample.subSample8x8 = getSubSample(source, 8, 8, sourceX, sourceY, sourceWidth, sourceHeight);
        }
        if (colorSample.hasSource()) {
            colorSample.source = source;
            colorSample.sourceX = sourceX;
            colorSample.sourceY = sourceY;
            colorSample.sourceWidth = sourceWidth;
            colorSample.sourceHeight = sourceHeight;
        }
        // The 8x8 grid is preferred, then the 6x6 grid, and a full average over the rectangle is
        // computed only when neither grid was requested.
        if (colorSample.hasAverageColor()) {
            if (colorSample.hasSubSample8x8()) {
                colorSample.averageColor = BitmapUtils.averageOfSplitComponentColorsAsInt(colorSample.subSample8x8);
            } else if (colorSample.hasSubSample6x6()) {
                colorSample.averageColor = BitmapUtils.averageOfSplitComponentColorsAsInt(colorSample.subSample6x6);
            } else {
                colorSample.averageColor = BitmapUtils.getAverageColor(source, sourceX, sourceY, sourceWidth, sourceHeight);
            }
        }
        return colorSample;
    }

    /**
     * Samples one pixel at the centre of each cell of a grid laid over the rectangle and returns
     * the values row by row, three ints (red, green, blue) per cell. For example, sourceX 0 and
     * sourceWidth 12 with 6 columns give dx 2, so the columns are read at x = 1, 3, …, 11, and a
     * 6x6 grid fills 108 entries.
     */
    public static int[] getSubSample(Bitmap source, int subSampleHorizontal, int subSampleVertical, float sourceX, float sourceY, float sourceWidth, float sourceHeight) {
        int totalSubSamples = subSampleHorizontal * subSampleVertical;
        int[] r = new int[totalSubSamples * 3];
        float dx = sourceWidth / subSampleHorizontal;
        float dy = sourceHeight / subSampleVertical;
        int i = 0;
        for (int py = 0; py < subSampleVertical; py++) {
            // Math.round of a double returns a long, hence the cast back to int.
            int y = (int) Math.round(sourceY + dy * (py + 0.5));
            for (int px = 0; px < subSampleHorizontal; px++) {
                int x = (int) Math.round(sourceX + dx * (px + 0.5));
                // Clamps to the nearest edge pixel so that rectangles reaching past the bitmap
                // still sample valid pixels instead of making getPixel throw.
                if (x < 0) {
                    x = 0;
                } else if (x >= source.getWidth()) {
                    x = source.getWidth() - 1;
                }
                if (y < 0) {
                    y = 0;
                } else if (y >= source.getHeight()) {
                    y = source.getHeight() - 1;
                }
                int c = source.getPixel(x, y);
                //We store the red/green/blue components separately, not the raw RGB color.
                r[i++] = Color.red(c);
                r[i++] = Color.green(c);
                r[i++] = Color.blue(c);
            }
        }
        return r;
    }

    public boolean hasAverageColor() {
        return (flags & AVERAGE_COLOR) != 0;
    }

    public boolean hasRandomColor() {
        return (flags & RANDOM_COLOR) != 0;
    }

    public boolean hasFullSample() {
        return (flags & FULLSAMPLE) != 0;
    }

    public boolean hasSubSample6x6() {
        return (flags & SUBSAMPLE6x6) != 0;
    }

    public boolean hasSubSample8x8() {
        return (flags & SUBSAMPLE8x8) != 0;
    }

    public boolean hasSource() {
        return (flags & SOURCE) != 0;
    }

    /**
     * Sums rgbDistanceInt from the average color to each of the 64 grid points and divides by the
     * array length, which is 192 for the 8x8 array. Both subSample8x8 and averageColor must have
     * been filled; otherwise the array is null, or averageColor keeps its default of 0.
     */
    public float distanceBetweenAverageAndSubsample8x8() {
        float d = 0;
        int a_red = Color.red(averageColor);
        int a_green = Color.green(averageColor);
        int a_blue = Color.blue(averageColor);
        for (int i = 0; i < 8 * 8; i++) {
            int c_red = subSample8x8[i * 3];
            int c_green = subSample8x8[i * 3 + 1];
            int c_blue = subSample8x8[i * 3 + 2];
            d += BitmapUtils.rgbDistanceInt(c_red, c_green, c_blue, a_red, a_green, a_blue);
        }
        return d / subSample8x8.length;
    }

    /**
     * Works the same way on the 36 points of the 6x6 grid, dividing by its array length of 108.
     */
    public float distanceBetweenAverageAndSubsample6x6() {
        float d = 0;
        int a_red = Color.red(averageColor);
        int a_green = Color.green(averageColor);
        int a_blue = Color.blue(averageColor);
        for (int i = 0; i < 6 * 6; i++) {
            int c_red = subSample6x6[i * 3];
            int c_green = subSample6x6[i * 3 + 1];
            int c_blue = subSample6x6[i * 3 + 2];
            d += BitmapUtils.rgbDistanceInt(c_red, c_green, c_blue, a_red, a_green, a_blue);
        }
        return d / subSample6x6.length;
    }
}
