package com.bravotec.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.bravotec.gui.HSLColor;
import com.bravotec.util.Collections;
import com.bravotec.util.Numeric;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Bitmap and color helper functions.
 */
public class BitmapUtils {
    private static Context context;

    /**
     * For a bitmap, finds the dominant color.
     *
     * @param src The source bitmap.
     * @return The dominant color, as an RGB color.
     */
    public static int getDominantColor(Bitmap src)
    {
        // find the dominant color
        return getDominantColor(src, 0.0, 0.0, src.getWidth(), src.getHeight());
    }

    /**
     * For a bitmap, finds the dominant color.
     *
     * @param src The source bitmap.
     * @return The dominant color, as an RGB color.
     */
    public static int getDominantColor(Bitmap src, double x, double y, double width, double height)
    {
        final int N = 5; // colors
        // All pixels of a copy scaled to at most 100 px on its longer side are used; the region
        // arguments do not limit which pixels vote.
        int[] sampleColors = getPixelsFromDownsizedImage(src, 100);

        // find the dominant color
        int[] principalColors = getKMeansColors(src, N, sampleColors, x, y, width, height);
        // Each centroid gets one vote per sample within Manhattan distance 50 of it, so a sample
        // near two centroids counts for both.
        int[] votes = new int[N];
        float maxDiff = 50;
        for (int i = 0; i < N; ++i) {
            for (int color : sampleColors) {
                if (rgbDistanceInt(principalColors[i], color) < maxDiff) {
                    votes[i]++;
                }
            }
        }
        int max = -1;
        int col = 0;
        // On equal vote counts the lower centroid index wins, because the comparison is strict.
        for (int i = 0; i < N; ++i) {
            if (max < votes[i]) {
                max = votes[i];
                col = principalColors[i];
            }
        }
        return col;
    }

    /**
     * Given an image, return a set of principal colors. Runs Kmeans on random pixels
     * several times and keeps the set whose colors are farthest apart.
     */
    public static int[] getPrincipalColors(Bitmap src, int K, double x, double y, double width, double height)
    {
        final int N = 3; // number of voting rounds
        final int NPIXELS = 300;
        ArrayList<int[]> rounds = new ArrayList<int[]>();
        for (int i = 0; i < N; ++i) {
            rounds.add(getKMeansColors(src, K, NPIXELS, x, y, width, height));
        }
        float maxDist = Float.NEGATIVE_INFINITY;
        int bestSet = -1;
        for (int i = 0; i < N; ++i) {
            int[] colors = rounds.get(i);
            float sum = 0;
            // The score is the sum of pairwise Euclidean distances within one round; the round
            // whose centroids are spread widest is kept.
            for (int c1idx = 1; c1idx < colors.length; ++c1idx) {
                for (int c2idx = 0; c2idx < c1idx; ++c2idx) {
                    sum += rgbDistanceQuadratic(colors[c1idx],colors[c2idx]);
                }
            }
            // A round made entirely of NaN scores never beats NEGATIVE_INFINITY, which leaves
            // bestSet at -1 and makes rounds.get fail.
            if (sum > maxDist) {
                maxDist = sum;
                bestSet = i;
            }
        }
        return rounds.get(bestSet);
    }

    /**
     * Given an image, return a list of principal colors. This algorithm differs
     * by biasing towards hue+saturation. The first two entries are BLACK and WHITE,
     * the rest are lightness variants of the root colors found by Kmeans.
     * @param qty the number of desired colors, including BLACK and WHITE
     */
    public static int[] getPrincipalColors2(Bitmap src, int qty, double x, double y, double width, double height)
    {
        final int N = 10; // number of voting rounds
        final int NPIXELS = 300; // number of pixels to take into account
        // The number of root colors is the floor of the square root of qty, e.g. qty 10 gives K 3.
        int K = (int)Math.sqrt(qty); // number of groupings
        float alpha = 0.3f; // hue vs. saturation importance

        ArrayList<int[]> rounds = new ArrayList<int[]>();
        for (int i = 0; i < N; ++i) {
            rounds.add(getKMeansColorsByHueAndSaturation(src, K, NPIXELS, alpha, x, y, width, height));
        }
        float maxDist = Float.NEGATIVE_INFINITY;
        int bestSet = -1;
        for (int i = 0; i < N; ++i) {
            int[] colors = rounds.get(i);
            float sum = 0;
            for (int c1idx = 1; c1idx < colors.length; ++c1idx) {
                for (int c2idx = 0; c2idx < c1idx; ++c2idx) {
                    sum += rgbDistanceHS(colors[c1idx],colors[c2idx],alpha);
                }
            }
            if (sum > maxDist) {
                maxDist = sum;
                bestSet = i;
            }
        }
        int[] rootColors = rounds.get(bestSet);
        int[] colors = new int[qty];
        // Slots 0 and 1 are reserved for black and white, so qty-2 colors are spread over K roots.
        // For qty 10 and K 3, this gives ceil(8/3) = 3 variants per root.
        int nValuesPerRootColor = (int)Math.ceil((float)(qty-2)/(float)K);
        if(qty>=1) colors[0] = Color.BLACK;
        if(qty>=2) colors[1] = Color.WHITE;
        if(qty>=3) {
            Log.d("TAG", "principalColorCount =" + qty + " perRootColorCount =" + nValuesPerRootColor + " k=" + K);
        }
            // auxiliary colors
        for(int i = 2; i<qty; i++)
        {
            // Continuing qty 10: slots 2..4 go to root 0, slots 5..7 to root 1, and slots 8..9 to
            // root 2.
            int rootColorIndex = (i-2)/nValuesPerRootColor;
            int currentVariant = (i-2) % nValuesPerRootColor;
            // The last root may get fewer slots. Root 2 above gets min(3, 8-6) = 2, so its
            // lightnesses are spaced for 2 variants.
            int maxVariants = Math.min(nValuesPerRootColor, (qty - 2 - rootColorIndex * nValuesPerRootColor));
            Log.d("TAG", "i =" + i + " rootColorIndex =" + rootColorIndex + " valueIndex=" + currentVariant + " valueCount=" + maxVariants);

            float[] hsl = HSLColor.fromRGB(rootColors[rootColorIndex]);
            // Lightness is spread evenly and never reaches 0 or 100. With 3 variants the values
            // are 25, 50 and 75; with 2 variants they are 33.3 and 66.7. The scale of 0..100 is
            // what HSLColor.fromRGB and toRGB work in.
            hsl[2] = (float)(100*(currentVariant+1))/(float)(maxVariants+1);

            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    /**
     * Iterate until the Kmeans converges on K clusters, using randomly sampled pixels
     * from the given region.
     *
     * @param K the number of clusters
     * @param sampleCount the number of pixels to sample
     * @return The centroid colors.
     */
    public static int[] getKMeansColors(Bitmap src, int K, int sampleCount, double x, double y, double width, double height)
    {
        int[] clusters = new int[sampleCount];
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        for (int vidx = 0; vidx < sampleCount; ++vidx) {
            // Sample coordinates are clamped into the bitmap, so a region that reaches past the
            // edges piles its samples onto the border pixels.
            int xx = Math.min(srcWidth - 1, Math.max(0, Math.round(Numeric.rndRealRange((float) x, (float) (x + width)))));
            int yy = Math.min(srcHeight - 1, Math.max(0, Math.round(Numeric.rndRealRange((float) y, (float) (y + height)))));
            clusters[vidx] = src.getPixel(xx, yy);
        }

        // The bitmap's full width and height go in as the region, not the sampled width and
        // height; the overload below only passes them along and never reads the region.
        return getKMeansColors(src, K, clusters, x, y, srcWidth, srcHeight);
    }

    /**
     * Iterate until the Kmeans converges on K clusters.
     *
     * @param src bitmap supplying the image data
     * @param K the number of clusters
     * @param clusters The votes to cluster. This may be identical to all the image pixels,
     *                 or separated by some other criteria.
     * @return The single colors that were the centroids where the K-means converged.
     */
    public static int[] getKMeansColors(Bitmap src, int K, int[] clusters, double x,double y, double width, double height)
    {
        int sampleCount = clusters.length;

        // init K colors to random values
        int[] guessColors = new int[K];
        for (int vidx = 0; vidx < K; ++vidx) {
            guessColors[vidx] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }

        // voting: repeat clustering and revoting until things stabilize
        final float threshold = 1;
        float diff = Float.MAX_VALUE;
        // The groups are created once and emptied at the start of every pass, so each mean is
        // taken over that pass's assignments only.
        ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
        for (int idx = 0; idx < K; ++idx) {
            groups.add(new ArrayList<Integer>());
        }
        // The loop ends only when the total centroid movement is at most 1 in Euclidean RGB.
        while (diff > threshold) {
            for (ArrayList<Integer> group : groups) {
                group.clear();
            }
            // cluster the sampled colors
            for (int pix = 0; pix < sampleCount; ++pix)
            {
                int clr = clusters[pix];
                float minDist = Float.MAX_VALUE;
                int minIdx = -1;
                for (int idx = 0; idx < K; ++idx) {
                    float d = rgbDistanceQuadratic(clr, guessColors[idx]);
                    if (d < minDist) {
                        minDist = d;
                        minIdx = idx;
                    }
                }
                // K must be at least 1. With K 0, minIdx stays -1 and groups.get throws.
                groups.get(minIdx).add(clr);
            }

            // new guesses are the means of all the groups
            int[] means = new int[K];
            for (int idx = 0; idx < K; ++idx) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int clr: groups.get(idx)) {
                    sumR += Color.red(clr);
                    sumG += Color.green(clr);
                    sumB += Color.blue(clr);
                }
                // A group that received no samples has cnt 0. The float division then gives NaN,
                // Math.round turns NaN into 0, and that centroid becomes black.
                int cnt = groups.get(idx).size();
                int mr = Math.round((float)sumR/(float)cnt);
                int mg = Math.round((float)sumG/(float)cnt);
                int mb = Math.round((float)sumB/(float)cnt);

                means[idx] = Color.rgb(mr, mg, mb);
            }

            // the difference between previous guesses and new guesses is
            // the termination criterion
            diff = 0;
            // The loop stops adding once the sum passes the threshold, so diff is only a lower
            // bound; it is used for nothing but the loop test.
            for (int idx = 0; idx < K; ++idx) {
                diff += rgbDistanceQuadratic(guessColors[idx], means[idx]);
                if (diff > threshold) {
                    break; // no need to check further
                }
            }
            // The new means become the guesses only after diff has compared them with the old
            // guesses.
            guessColors = means;
        }

        return guessColors;
    }

    /**
     * Iterate until the Kmeans converges on a best representative set of colors.
     * This algorithm uses both hue and saturation, and is not affected by intensity.
     * This means that similar hues with different intensity or saturation are clustered
     * together.
     *
     * @param K is the number of clusters
     * @param sampleCount is the number of pixels taken into account
     * @param alpha indicates how much importance to attach to hue vs. saturation. Between 0 and 1
     * @return A list of modal colors. The length of the list is K.
     */
    public static int[] getKMeansColorsByHueAndSaturation(Bitmap src, int K, int sampleCount, float alpha,
                                                          double x, double y, double width, double height)
    {
        int[] clusters = new int[sampleCount];
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        for (int vidx = 0; vidx < sampleCount; ++vidx) {
            int xx = Math.min(srcWidth - 1, Math.max(0, Math.round(Numeric.rndRealRange((float) x, (float) (x + width)))));
            int yy = Math.min(srcHeight - 1, Math.max(0, Math.round(Numeric.rndRealRange((float) y, (float) (y + height)))));
            clusters[vidx] = src.getPixel(xx, yy);
        }

        // init K colors to random values
        int[] guessColors = new int[K];
        for (int vidx = 0; vidx < K; ++vidx) {
            guessColors[vidx] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }

        // voting: repeat clustering and revoting until things stabilize
        final float threshold = 1;
        float diff = Float.MAX_VALUE;
        // Unlike getKMeansColors, the groups are never cleared, so the means build up over all
        // passes.
        ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
        for (int idx = 0; idx < K; ++idx) {
            groups.add(new ArrayList<Integer>());
        }
        // The threshold is in the units of rgbDistanceHS: hue in degrees weighted by 1-alpha, and
        // saturation (0..1) weighted by alpha.
        while (diff > threshold) {
            // cluster the sampled colors
            for (int pix = 0; pix < sampleCount; ++pix)
            {
                int clr = clusters[pix];
                float minDist = Float.MAX_VALUE;
                int minIdx = -1;
                for (int idx = 0; idx < K; ++idx) {
                    // Assignment uses the hue and saturation distance, while the means are still
                    // averaged in RGB, so lightness still shifts the centroids.
                    float d = rgbDistanceHS(clr, guessColors[idx], alpha);
                    if (d < minDist) {
                        minDist = d;
                        minIdx = idx;
                    }
                }
                groups.get(minIdx).add(clr);
            }

            // new guesses are the means of all the groups
            int[] means = new int[K];
            for (int idx = 0; idx < K; ++idx) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int clr: groups.get(idx)) {
                    sumR += Color.red(clr);
                    sumG += Color.green(clr);
                    sumB += Color.blue(clr);
                }
                int cnt = groups.get(idx).size();
                int mr = Math.round((float)sumR/(float)cnt);
                int mg = Math.round((float)sumG/(float)cnt);
                int mb = Math.round((float)sumB/(float)cnt);

                means[idx] = Color.rgb(mr, mg, mb);
            }

            // the difference between previous guesses and new guesses is
            // the termination criterion
            diff = 0;
            for (int idx = 0; idx < K; ++idx) {
                diff += rgbDistanceHS(guessColors[idx], means[idx], alpha);
            }
            Log.d("delta","delta="+diff);
            guessColors = means;
        }

        return guessColors;
    }

    /**
     * Given a region of an image, return the average color.
     *
     * @param source the source image
     * @return the average color, or black if the region is empty
     */
    public static int getAverageColor(Bitmap source, double x, double y, float width, float height)
    {
        float redA = 0;
        float greenA = 0;
        float blueA = 0;
        float nbPixels = 0;
        // The region is clipped to the bitmap, and the right and bottom edges are inclusive: x1 is
        // floor(x+width), not one less.
        int x0 = Math.max(0, (int) Math.floor(x));
        int x1 = Math.min(source.getWidth() - 1, (int) Math.floor(width + x));
        int y0 = Math.max(0, (int) Math.floor(y));
        int y1 = Math.min(source.getHeight() - 1, (int) Math.floor(height + y));
        // A region clipped to a single row or column also counts as empty and returns black,
        // because the test uses <= and not <.
        if (x1 <= x0 || y1 <= y0) {
            return Color.BLACK;
        }
        int nr = (x1 - x0 + 1) * (y1 - y0 + 1);
        int pixels[] = new int[nr];
        source.getPixels(pixels, 0, x1 - x0 + 1, x0, y0, x1 - x0 + 1, y1 - y0 + 1);

        for (int k = 0; k < nr; ++k) {
            int col = pixels[k];
            int r = Color.red(col);
            int g = Color.green(col);
            int b = Color.blue(col);
            redA += r;
            greenA += g;
            blueA += b;
            nbPixels += 1;
        }

        return Color.argb(0xFF, Math.round(redA / nbPixels), Math.round(greenA / nbPixels),
                Math.round(blueA / nbPixels));
    }

    /* ***************************************************************
     * PIXEL SAMPLING
     * **************************************************************/

    /**
     * Create a representative scaled down copy of the source image so we may compute
     * our approximate dominant/principal colors faster.
     */
    private static Bitmap getDownsizedBitmap(Bitmap src, int largestDimension)
    {
        // The longer side becomes largestDimension, and the shorter side is truncated. For
        // example, 400x300 with 100 gives 100x75. A shorter side that truncates to 0 makes
        // createBitmap throw.
        float scale = (float) largestDimension / (float) Math.max(src.getWidth(), src.getHeight());
        int newWidth = (int) (src.getWidth() * scale);
        int newHeight = (int) (src.getHeight() * scale);
        Bitmap tmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new RectF(0, 0, newWidth, newHeight), paint);
        return tmp;
    }

    /**
     * Scale an image down to largestDimension pixels greatest dimension, and collect all of its
     * pixels in a flat array.
     */
    private static int[] getPixelsFromDownsizedImage(Bitmap src, int largestDimension)
    {
        Bitmap tmp = getDownsizedBitmap(src, largestDimension);

        int w = tmp.getWidth();
        int h = tmp.getHeight();
        int pixels[] = new int[w * h];
        tmp.getPixels(pixels, 0, w, 0, 0, w, h);

        // release scaled image
        tmp.recycle();

        return pixels;
    }

    /**
     * For a region of a bitmap, finds the two sampled colors that are farthest apart.
     * NOTE Only two colors are returned, regardless of the image.
     * NOTE This algorithm doesn't do clustering at all!
     *
     * @param src The source bitmap.
     * @return The two most extreme sampled colors of the tile, as RGB colors.
     */
    public static int[] get2Colors(Bitmap src, double x, double y, float width, float height)
    {
        int x0 = Math.max(0, (int) Math.floor(x));
        int x1 = Math.min(src.getWidth() - 1, (int) Math.floor(width + x));
        int y0 = Math.max(0, (int) Math.floor(y));
        int y1 = Math.min(src.getHeight() - 1, (int) Math.floor(height + y));
        // This uses the same inclusive clipping as getAverageColor. No check is made for an empty
        // or inverted region.
        int count = (x1 - x0 + 1) * (y1 - y0 + 1);
        int step = 100; // take every step-th pixel
        // Only pixels at flat indices 0, 100, 200, … are sampled. These run row by row through the
        // region, not on a grid.
        int sampleCount = count / step;

        int pixels[] = new int[count];
        src.getPixels(pixels, 0, x1 - x0 + 1, x0, y0, x1 - x0 + 1, y1 - y0 + 1);
        int[] colors = new int[sampleCount];
        for (int i = 0; i < sampleCount; ++i) {
            colors[i] = pixels[i * step];
        }

        float dist = -1f;
        int maxi = -1;
        int maxj = -1;
        for (int i = 0; i < colors.length; ++i) {
            int col = colors[i];
            int rc = Color.red(col);
            int gc = Color.green(col);
            int bc = Color.blue(col);
            for (int j = i + 1; j < colors.length; ++j) {
                int op = colors[j];
                int r = Color.red(op);
                int g = Color.green(op);
                int b = Color.blue(op);
                float thisDist = Math.abs(rc - r) + Math.abs(gc - g) + Math.abs(bc - b);
                if (thisDist > dist) {
                    dist = thisDist;
                    maxi = i;
                    maxj = j;
                }
            }
        }
        // Fewer than 2 samples (a region under 200 pixels) leaves maxi at -1 and the array index
        // throws. Equal distances keep the first pair found.
        return new int[]{colors[maxi], colors[maxj]};
    }

    /**
     * utility function -- measure the distance between two RGB colors
     */
    public static float rgbDistance(int c1, int c2)
    {
        // Manhattan RGB distance, in the range 0..765; alpha is ignored.
        return Math.abs(Color.red(c1) - Color.red(c2))
                + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2));
    }

    /**
     * utility function -- measure the distance between two RGB colors (integer)
     */
    public static float rgbDistanceInt(int c1, int c2)
    {
        int d1 = Color.red(c1) - Color.red(c2);
        int d2 = Color.green(c1) - Color.green(c2);
        int d3 = Color.blue(c1) - Color.blue(c2);
        if (d1 < 0) {
            d1 = -d1;
        }
        if (d2 < 0) {
            d2 = -d2;
        }
        if (d3 < 0) {
            d3 = -d3;
        }
        return d1 + d2 + d3;
    }

    /**
     * utility function -- measure the distance between two RGB colors (integer)
     */
    public static float rgbDistanceInt(int red1, int green1, int blue1, int red2, int green2, int blue2)
    {
        int d1 = red1 - red2;
        int d2 = green1 - green2;
        int d3 = blue1 - blue2;
        if (d1 < 0) {
            d1 = -d1;
        }
        if (d2 < 0) {
            d2 = -d2;
        }
        if (d3 < 0) {
            d3 = -d3;
        }
        return d1 + d2 + d3;
    }

    /**
     * Euclidean distance between two RGB colors
     */
    public static float rgbDistanceQuadratic(int c1, int c2)
    {
        return (float) Math.sqrt(
                Numeric.sqr(Color.red(c1) - Color.red(c2)) + Numeric.sqr(Color.green(c1) - Color.green(c2)) + Numeric.sqr(
                        Color.blue(c1) - Color.blue(c2)));
    }

    /**
     * utility function -- squared Euclidean distance between two colors
     */
    public static int rgbDistanceSquared(int c1, int c2)
    {
        return Numeric.sqr(Color.red(c1) - Color.red(c2)) + Numeric.sqr(Color.green(c1) - Color.green(c2))
                + Numeric.sqr(Color.blue(c1) - Color.blue(c2));
    }

    /**
     * a different distance metric using hue and saturation, but not intensity
     *
     * @param alpha is a parameter between 0 and 1, which indicates how much importance to accord to hue, vs. saturation
     */
    public static float rgbDistanceHS(int c1, int c2, float alpha)
    {
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];

        Color.colorToHSV(c1, hsv1);
        Color.colorToHSV(c2, hsv2);

        // judge based on alpha, how much importance to accord to hue vs. saturation
        return (float) Math.sqrt(
                // hue is presented in degrees from 0 to 360 (circle)
                Numeric.sqr((hsv1[0] - hsv2[0]) * (1 - alpha)) +
                        Numeric.sqr((hsv1[1] - hsv2[1]) * alpha));
    }

    /**
     * Find the closest color in a palette to the desired color.
     * Returns the palette color, *not* the index.
     *
     * @param preferred The color to match.
     * @param palette   The set of colors to match from.
     * @param used      Colors that are already being used and are not candidates. May be null.
     * @return Specific color that corresponds in the palette, or the color itself
     * if no suitable alternative could be found.
     */
    public static int closestColor(int preferred, int[] palette, ArrayList<Integer> used)
    {
        float dist = Float.MAX_VALUE;
        int closest = -1;
        for (int i = 0; i < palette.length; ++i)
        {
            // Used colors are matched by value, so every palette entry equal to a used color is
            // skipped, duplicates included.
            if (used != null && used.contains(palette[i])) continue; // do not bother checking inuse colors
            float ndist = rgbDistanceQuadratic(preferred, palette[i]);
            if (ndist < dist) {
                dist = ndist;
                closest = i;
            }
        }
        // On equal distances the earliest palette entry wins. An empty palette, or one where every
        // entry is used, returns the preferred color itself.
        if (closest >= 0) {
            return palette[closest];
        } else {
            return preferred;
        }
    }

    /**
     * Find the closest color in a palette to the desired color.
     * Returns the index in the palette, *not* the color.
     *
     * @param preferred The color to match.
     * @param palette   The set of colors to match from.
     * @param used      Colors that are already being used and are not candidates. May be null.
     * @return Index of the closest palette color, or -1 if no suitable color could be found.
     */
    public static int closestColorIndex(int preferred, int[] palette, ArrayList<Integer> used)
    {
        float dist = Float.MAX_VALUE;
        int closest = -1;
        for (int i = 0; i < palette.length; ++i)
        {
            if (used != null && used.contains(palette[i])) continue; // do not bother checking inuse colors
            float ndist = rgbDistanceQuadratic(preferred, palette[i]);
            if (ndist < dist) {
                dist = ndist;
                closest = i;
            }
        }
        if (closest < 0) {
            closest = -1;
        }
        return closest;
    }

    /**
     * The inverse of separateColorComponents. Takes an array of color
     * components, and converts back to flat array of colors.
     */
    public static int[] fuseComponentSeparatedColors(int[] colors)
    {
        // Trailing components that do not make a full triple are dropped. Values outside 0..255
        // are not clamped.
        int[] result = new int[colors.length / 3];
        for (int i = 0; i < result.length; ++i) {
            result[i] = Color.rgb(colors[i * 3], colors[i * 3 + 1], colors[i * 3 + 2]);
        }
        return result;
    }

    /**
     * Given a flat array of colors, returns an array of color components,
     * with each component separated. So, an individual color now occupies
     * three slots in the array.
     *
     * @param colors The array to separate.
     * @return consecutively numbered R,G,B components.
     */
    public static int[] separateColorComponents(int[] colors)
    {
        int[] result = new int[colors.length * 3];
        for (int i = 0; i < colors.length; ++i) {
            result[i * 3] = Color.red(colors[i]);
            result[i * 3 + 1] = Color.green(colors[i]);
            result[i * 3 + 2] = Color.blue(colors[i]);
        }
        return result;
    }

    /**
     * Given a set of colors, return an average color
     */
    public static int averageColors(int[] colors)
    {
        float totalR = 0;
        float totalG = 0;
        float totalB = 0;
        for (int c : colors) {
            totalR += Color.red(c);
            totalG += Color.green(c);
            totalB += Color.blue(c);
        }
        // The channels are truncated, not rounded. An empty array gives 0/0 = NaN, which the int
        // cast turns into 0, so the result is black.
        int r = (int) (totalR / colors.length);
        int g = (int) (totalG / colors.length);
        int b = (int) (totalB / colors.length);
        return Color.rgb(r, g, b);
    }

    /**
     * Finds the average color of a color array.
     * Assumption is that values and colors are interleaved!
     * This works by averaging each component.
     *
     * @param split Split components: R,G,B,R,G,B...
     * @return new R,G,B color in an array of integers.
     */
    public static int[] averageOfSplitComponentColors(int[] split) {
        float sumR = 0, sumG = 0, sumB = 0;
        // With fewer than 3 entries N is 0 and the result is all zeros, through the NaN-to-0 cast.
        int N = split.length / 3;
        for (int i = 0; i < N; ++i) {
            sumR += split[3 * i + 0];
            sumG += split[3 * i + 1];
            sumB += split[3 * i + 2];
        }
        return new int[] { (int) (sumR/N), (int)(sumG/N), (int)(sumB/N) };
    }

    public static int averageOfSplitComponentColorsAsInt(int[] split)
    {
        float sumR = 0, sumG = 0, sumB = 0;
        int N = split.length / 3;
        for (int i = 0; i < N; ++i) {
            sumR += split[3 * i + 0];
            sumG += split[3 * i + 1];
            sumB += split[3 * i + 2];
        }
        return Color.rgb((int)(sumR/N), (int)(sumG/N), (int)(sumB/N));
    }

    /**
     * change the lightness by a constant factor (it is locked between 0 and 1)
     */
    public static int changeColorValue(int c, float k)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        // Value is multiplied by k and capped at 1; only the upper end is clamped.
        hsv[2] = Math.min(1, hsv[2] * k);
        return Color.HSVToColor(hsv);
    }

    /**
     * utility function to add uniform noise to a color
     */
    public static int addNoise(int c, float amplitude)
    {
        // Each channel gets its own offset of up to ±255*amplitude, and the result is clamped to
        // 0..255. The alpha of the input is dropped.
        int nr = Math.round(Numeric.rndRealRange(-255 * amplitude, 255 * amplitude));
        int ng = Math.round(Numeric.rndRealRange(-255 * amplitude, 255 * amplitude));
        int nb = Math.round(Numeric.rndRealRange(-255 * amplitude, 255 * amplitude));
        return Color.rgb(
                Math.min(Math.max(Color.red(c) + nr, 0), 255),
                Math.min(Math.max(Color.green(c) + ng, 0), 255),
                Math.min(Math.max(Color.blue(c) + nb, 0), 255)
        );
    }

    /**
     * Returns a random pixel color from the square around (cx, cy), falling back to the
     * center pixel, or black if that is outside the bitmap too.
     */
    public static int getRandomPixelInCircle(Bitmap source, int cx, int cy, float radius)
    {
        int maxTries = 10;
        int width = source.getWidth();
        int height = source.getHeight();
        while (maxTries > 0) {
            // try to find a good pixel within the circle
            int x = (int) Numeric.rndRealRange(cx - radius, cx + radius);
            int y = (int) Numeric.rndRealRange(cy - radius, cy + radius);

            maxTries--;
            if (x < 0 || y < 0 || x >= width || y >= height) continue;

            return source.getPixel(x, y);
        }
        // failure to find a good pixel -> pick central pixel
        if (cx >= 0 && cy >= 0 && cx < width && cy < height) {
            return source.getPixel(cx, cy);
        }
        return Color.BLACK;
    }

    /**
     * A probabilistic version of 'average color'. Uses a bunch of random pixels.
     */
    public static int getQuickAverageColor(Bitmap source)
    {
        int nbSamples = 1000;
        float redA = 0;
        float greenA = 0;
        float blueA = 0;
        float nbPixels = 0;

        int width = source.getWidth();
        int height = source.getHeight();
        for (int k = 0; k < nbSamples; ++k) {
            // sample one point in the bitmap at random
            int x = Numeric.rnd(width);
            int y = Numeric.rnd(height);

            int col = source.getPixel(x, y);
            int r = Color.red(col);
            int g = Color.green(col);
            int b = Color.blue(col);
            redA += r;
            greenA += g;
            blueA += b;
            nbPixels += 1;
        }
        return Color.argb(0xFF, Math.round(redA / nbPixels), Math.round(greenA / nbPixels),
                Math.round(blueA / nbPixels));
    }

    public static int[] sortColorsByValue(int[] palette)
    {
        ArrayList<Integer> temp = Collections.arrayList(palette);
        // The HSV buffers are shared by all compare calls, so sorting is not reentrant. The
        // palette is ordered from darkest to brightest value.
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        java.util.Collections.sort(temp, new Comparator<Integer>()
        {
            public int compare(Integer c1, Integer c2)
            {
                Color.colorToHSV(c1, hsv1);
                Color.colorToHSV(c2, hsv2);
                return Float.compare(hsv1[2], hsv2[2]);
            }
        });
        return Collections.intArray(temp);
    }

    /**
     * Crops an image.
     *
     * @param src    The bitmap to crop.
     * @param x      The x where the top left begins.
     * @param y      The y where the top left begins.
     * @param width  How much wide the crop should be.
     * @param height The height of the crop.
     */
    public static Bitmap crop(Bitmap src, int x, int y, int width, int height)
    {
        Bitmap crop = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(crop);
        // Parts of the source rectangle that lie outside src leave those pixels of the crop
        // transparent.
        canvas.drawBitmap(src, new Rect(x, y, x + width, y + height), new Rect(0, 0, width, height),
                paint);
        return crop;
    }

    public static Bitmap resize(Bitmap src, int width, int height)
    {
        Bitmap crop = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(crop);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, width, height), paint);
        return crop;
    }

    public static Bitmap makePaletteBitmap(int[] palette, int width, int height)
    {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (palette != null) {
            Canvas canvas = new Canvas(bmp);
            // Stripe widths are fractional, so edges can be antialiased. An empty palette makes
            // colorWidth infinite and draws nothing.
            float colorWidth = width / (float) palette.length;
            Paint paint = new Paint();
            for (int i = 0; i < palette.length; i++) {
                paint.setColor(palette[i]);
                canvas.drawRect(i * colorWidth, 0, (i + 1) * colorWidth, height, paint);
            }
        }
        return bmp;
    }

    /**
     * Perform a simple alpha-blending blur.
     *
     * @param kernelSize the number of blending passes
     */
    public static Bitmap blur(Bitmap src, int kernelSize) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(dest);
        Canvas tempCanvas = new Canvas(temp);
        Paint paint = new Paint();

        // just paste the original image into the internal buffer
        destCanvas.drawBitmap(src, 0, 0, paint);

        for (int i = 0; i < kernelSize; i++) {
            paint.setAlpha(255);
            tempCanvas.drawBitmap(dest, 0, 0, paint);
            // Every pass blends a half-transparent copy of the current result over itself. Pass i
            // shifts by i/4+1 pixels, cycling +x, +y, -x, -y.
            paint.setAlpha(127);

            // blend a half-transparent copy shifted in one of four directions,
            // moving one pixel further out every four passes
            int dx = 0;
            int dy = 0;
            switch (i % 4) {
                case 0:
                    dx = i / 4 + 1;
                    break;
                case 1:
                    dy = i / 4 + 1;
                    break;
                case 2:
                    dx = -(i / 4 + 1);
                    break;
                case 3:
                    dy = -(i / 4 + 1);
                    break;
            }
            destCanvas.drawBitmap(temp, dx, dy, paint);
        }
        // release the temporary buffer
        temp.recycle();
        return dest;
    }

    public static Bitmap squareBlur(Bitmap src, int radius) {
        // The box width is 2*radius+1. For example, radius 2 averages 5 pixels with div 0.2.
        int kernelSize = radius * 2 + 1;
        float div = 1.f / (float) kernelSize;

        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];

        // collect all of the pixels
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        // process a row at a time, sum the pixels and store the averages
        {
            int[] lineBuf = new int[w];
            for (int row = 0; row < h; ++row) {
                int index0 = row * w;
                int xmin = -radius;
                int xmax = radius;
                // initial sums
                int r = Color.red(pixels[index0]) * (radius + 1);
                int g = Color.green(pixels[index0]) * (radius + 1);
                int b = Color.blue(pixels[index0]) * (radius + 1);
                for (int xx = 1; xx <= radius; ++xx) {
                    int col;
                    // Positions past the right edge repeat the last pixel, which also covers a
                    // radius larger than the row.
                    if (xx >= w) col = pixels[(index0) + (w - 1)];
                    else col = pixels[(index0) + xx];
                    r += Color.red(col);
                    g += Color.green(col);
                    b += Color.blue(col);
                }
                for (int x = 0; x < w; ++x) {
                    // store the blurred pixel
                    lineBuf[x] = Color.rgb((int) (r * div), (int) (g * div), (int) (b * div));
                    // subtract the pixel leaving the window (left)
                    r -= xmin <= 0 ? Color.red(pixels[index0]) : Color.red(pixels[index0 + xmin]);
                    g -= xmin <= 0 ? Color.green(pixels[index0]) : Color.green(pixels[index0 + xmin]);
                    b -= xmin <= 0 ? Color.blue(pixels[index0]) : Color.blue(pixels[index0 + xmin]);
                    xmin++;

                    // add the pixel entering the window (right)
                    int col;
                    xmax++;
                    if (xmax >= w) col = pixels[index0 + w - 1];
                    else col = pixels[index0 + xmax];
                    r += Color.red(col);
                    g += Color.green(col);
                    b += Color.blue(col);
                }

                // The row is written back only after the whole row is done, because the window
                // reads unblurred source pixels.
                for (int x = 0; x < w; ++x) {
                    pixels[index0 + x] = lineBuf[x];
                }
            }
        }

        {
            // The second pass runs down the columns of the row-blurred pixels, which makes the box
            // separable: rows first, then columns.
            int[] lineBuf = new int[h];
            for (int col = 0; col < w; ++col) {
                int index0 = col;
                int ymin = -radius;
                int ymax = radius;
                // initial sums
                int r = Color.red(pixels[index0]) * (radius + 1);
                int g = Color.green(pixels[index0]) * (radius + 1);
                int b = Color.blue(pixels[index0]) * (radius + 1);
                for (int yy = 1; yy <= radius; ++yy) {
                    int col2;
                    if (yy >= h) col2 = pixels[index0 + w * (h - 1)];
                    else col2 = pixels[index0 + w * yy];
                    r += Color.red(col2);
                    g += Color.green(col2);
                    b += Color.blue(col2);
                }
                for (int y = 0; y < h; ++y) {
                    // store the blurred pixel
                    lineBuf[y] = Color.rgb((int) (r * div), (int) (g * div), (int) (b * div));
                    // subtract the pixel leaving the window (top)
                    r -= ymin <= 0 ? Color.red(pixels[index0]) : Color.red(pixels[index0 + w * ymin]);
                    g -= ymin <= 0 ? Color.green(pixels[index0]) : Color.green(pixels[index0 + w * ymin]);
                    b -= ymin <= 0 ? Color.blue(pixels[index0]) : Color.blue(pixels[index0 + w * ymin]);
                    ymin++;

                    // add the pixel entering the window (bottom)
                    int col2;
                    ymax++;
                    if (ymax >= h) col2 = pixels[index0 + w * (h - 1)];
                    else col2 = pixels[index0 + w * ymax];
                    r += Color.red(col2);
                    g += Color.green(col2);
                    b += Color.blue(col2);
                }

                for (int y = 0; y < h; ++y) {
                    pixels[index0 + y * w] = lineBuf[y];
                }
            }
        }
        // The result is opaque, because Color.rgb sets alpha to 255 and discards the source alpha.
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }
    public static int getPixelSafe(Bitmap source, int x, int y)
    {
        // Coordinates are clamped to the nearest edge pixel instead of throwing. A bitmap of width
        // or height 0 still fails.
        int xx = Math.min(source.getWidth()-1, Math.max(0,x));
        int yy = Math.min(source.getHeight()-1, Math.max(0,y));
        return source.getPixel(xx, yy);
    }

    public static String colorToString(int c) {
        return "(" + Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ")";
    }

    public static void setContext(Context context) {
        BitmapUtils.context = context;
    }
}
