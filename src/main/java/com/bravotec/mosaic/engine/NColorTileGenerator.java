/*
 * Builds mosaic tiles that fill a fixed shape with colorCount colors chosen from an 8x8 or 6x6
 * sample of the source. The constructor draws a scratch copy of the example tile once at each
 * size, with slot i painted as gray i+1, so every cached pixel records which color slot covers it.
 * getTile either uses the sampled slot colors directly or, when the attributes carry color
 * combinations, scores candidate color sets by a weighted blend of edge continuity and source
 * distance and keeps the lowest. The scratch tile and the per-count combination lists stored in
 * the tile attributes are reused across calls, so calls sharing a generator or attributes object
 * must not overlap.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.Collections;

import java.util.ArrayList;
import java.util.LinkedList;

public class NColorTileGenerator extends TileGenerator {

    /**
     * Template that is cloned, with the chosen colors, for every tile returned.
     */
    protected NColorTile example;
    protected int colorCount;
    /**
     * Scratch tile whose colors are overwritten for each candidate scored in getTile.
     */
    protected NColorTile tempTile;
    /**
     * Row-major slot maps of width 6 and 8: each entry is the covering slot index plus one, or 0
     * where the tile draws nothing, since a new bitmap starts fully transparent.
     */
    protected int[] tilePixels6x6, tilePixels8x8;

    public NColorTileGenerator(NColorTile example, int colorCount) {
        colorSampleFlags=ColorSample.SUBSAMPLE8x8;
        this.example=example;
        this.colorCount=colorCount;
        // Each color slot is drawn as gray level (index + 1) so the red channel maps pixels to slots
        int[] colors=new int[colorCount];
        for (int i=0;i<colors.length;i++) colors[i]=Color.rgb(i+1,i+1,i+1);
        tempTile=example.cloneWithColors(colors);
        Paint paint;
        Bitmap bm;
        Canvas c;
        paint=new Paint();
        // Anti-aliasing is off so edge pixels keep exact gray levels; blended grays would read as
        // the wrong slot number.
        paint.setAntiAlias(false);
        bm=Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        c=new Canvas(bm);
        tempTile.setLocation(null, 0, 0, 6, 6, 0, 0);
        tempTile.draw(c, paint, null);
        tilePixels6x6=new int[6*6];
        bm.getPixels(tilePixels6x6, 0, 6, 0, 0, 6, 6);
        // Keeping only the red channel yields the slot number, e.g. slot 2 is drawn as rgb(3,3,3)
        // and stored as 3.
        for (int i=0;i<tilePixels6x6.length;i++) tilePixels6x6[i]=Color.red(tilePixels6x6[i]);
        bm.recycle();
        bm=Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        c=new Canvas(bm);
        tempTile.setLocation(null, 0, 0, 8, 8, 0, 0);
        tempTile.draw(c, paint, null);
        tilePixels8x8=new int[8*8];
        bm.getPixels(tilePixels8x8, 0, 8, 0, 0, 8, 8);
        for (int i=0;i<tilePixels8x8.length;i++) tilePixels8x8[i]=Color.red(tilePixels8x8[i]);
        bm.recycle();
    }

    /**
     * Modifies colors in place. A palette takes priority; the minimum-distance rule applies only
     * when there is no palette and the array has at least six entries.
     */
    public void filterColors(int[] colors, Parameters.ColorParameters cp, int[] palette) {
        if (palette != null) {
            limitColorsToPalette(colors, palette, cp.inTileColorExclusion);
        } else if (cp.dualColorMinDistance > 0 && colors.length >= 6) {
            enforceMinDistanceToColors(colors, cp.dualColorMinDistance);
        }
    }

    @Override
    public Tile getTile(ColorSample colorSample, float bestFit, TileAttributes tileAttributes) {
        NColorTile bestTile=null;
        // The combinations list acts only as a switch here; its contents are never read.
        if (tileAttributes.colorCombinations != null) {
            ArrayList<int[]> possibleColors;
            // With at least colorCount edge colors, candidates are ordered selections of edge
            // colors, built once per colorCount and cached in the attributes, with the sampled
            // colors placed in the trailing slot.
            if (tileAttributes.edgeColors != null && tileAttributes.edgeColors.size() >= colorCount) {
                int[] tileColors = null;
                if (colorSample.hasSubSample8x8()) {
                    int[] colors = getTileColors(tilePixels8x8, colorCount, colorSample.subSample8x8, 8, 8);
                    filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
                    tileColors = BitmapUtils.fuseComponentSeparatedColors(colors);
                } else if (colorSample.hasSubSample6x6()) {
                    int[] colors = getTileColors(tilePixels6x6, colorCount, colorSample.subSample6x6, 6, 6);
                    filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
                    tileColors = BitmapUtils.fuseComponentSeparatedColors(colors);
                }
                // The sampled set is left out when every one of its colors is already an edge
                // color, or when no sample was available.
                boolean doNotAdd = true;
                if (tileColors != null) {
                    for (int tc : tileColors) {
                        if (!tileAttributes.edgeColors.contains(tc)) {
                            doNotAdd = false;
                            break;
                        }
                    }
                }
                ArrayList<int[]> edgeColorCombinations;
                if (tileAttributes.tileColorCombinations == null) {
                    tileAttributes.tileColorCombinations = new SparseArray<>();
                    edgeColorCombinations = generateAllColorCombinationsPlusNullSlot(
                            Collections.intArray(tileAttributes.edgeColors), colorCount);
                    tileAttributes.tileColorCombinations.put(colorCount, edgeColorCombinations);
                } else {
                    edgeColorCombinations = tileAttributes.tileColorCombinations.get(colorCount);
                    if (edgeColorCombinations == null) {
                        edgeColorCombinations = generateAllColorCombinationsPlusNullSlot(
                                Collections.intArray(tileAttributes.edgeColors), colorCount);
                        tileAttributes.tileColorCombinations.put(colorCount, edgeColorCombinations);
                    }
                }
                possibleColors = edgeColorCombinations;
                if (!doNotAdd) {
                    // This writes into the cached list's trailing null slot; it is cleared again
                    // after scoring.
                    possibleColors.set(edgeColorCombinations.size() - 1, tileColors);
                }
            } else {
                int[] tileColors = null;
                if (colorSample.hasSubSample8x8()) {
                    int[] colors = getTileColors(tilePixels8x8, colorCount, colorSample.subSample8x8, 8, 8);
                    filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
                    tileColors = BitmapUtils.fuseComponentSeparatedColors(colors);
                } else if (colorSample.hasSubSample6x6()) {
                    int[] colors = getTileColors(tilePixels6x6, colorCount, colorSample.subSample6x6, 6, 6);
                    filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
                    tileColors = BitmapUtils.fuseComponentSeparatedColors(colors);
                }
                // Sampled and edge colors are pooled, and every ordered selection of colorCount
                // distinct values from the pool is tried; a pool with fewer distinct values than
                // that tries the sampled colors alone.
                if (tileAttributes.edgeColors != null && tileAttributes.edgeColors.size() != 0) {
                    int[] tileAndEdgeColors = new int[tileColors.length + tileAttributes.edgeColors.size()];
                    for (int i = 0; i < tileAndEdgeColors.length; i++) {
                        if (i < tileColors.length)
                            tileAndEdgeColors[i] = tileColors[i];
                        else
                            tileAndEdgeColors[i] = tileAttributes.edgeColors.get(i - tileColors.length);
                    }
                    // Example: sampled {A,B} and edge {C} with colorCount 2 give a pool {A,B,C}
                    // and six candidates, [A,B], [A,C], [B,A], [B,C], [C,A] and [C,B].
                    possibleColors = generateAllColorCombinations(tileAndEdgeColors, colorCount);
                    if (possibleColors.isEmpty())
                        possibleColors.add(tileColors);
                } else {
                    possibleColors = new ArrayList<>();
                    possibleColors.add(tileColors);
                }
            }
            int[] bestColors = null;
            float bestColorsMatch = Float.POSITIVE_INFINITY;
            for (int[] colors : possibleColors) {
                if (colors != null) {
                    // Setting the colors on the shared scratch tile makes getEdgeInfo reflect the
                    // current candidate.
                    NColorTile t = tempTile;
                    t.setColors(colors);
                    float continuityTotal = 0;
                    float ponderation = tileAttributes.parameters.subdivideParameters.continuityPonderation;
                    if (tileAttributes.parameters.subdivideParameters.continuityPonderation > 0) {
                        Edge te = t.getEdgeInfo(Edge.Location.TOP);
                        if (tileAttributes.topEdge != null && te != null) {
                            // Each edge contributes half its distance to the neighbour's edge.
                            continuityTotal += Edge.edgeDistance(tileAttributes.topEdge, te, 0) / 2;
                        }
                        // A candidate is dropped as soon as its weighted continuity alone exceeds
                        // the best fit so far.
                        if (ponderation * continuityTotal > bestFit) continue;
                        te = t.getEdgeInfo(Edge.Location.LEFT);
                        if (tileAttributes.leftEdge != null && te != null) {
                            continuityTotal += Edge.edgeDistance(tileAttributes.leftEdge, te, 0) / 2;
                        }
                        if (ponderation * continuityTotal > bestFit) continue;
                    }
                    // The distance routine takes colors in component-separated form, the same form
                    // getTileColors yields.
                    int[] separatedColors = BitmapUtils.separateColorComponents(colors);
                    // This is the largest source distance that still keeps the total at bestFit:
                    // with bestFit 10, ponderation 0.5 and continuity 4 it is (10 - 2) / 0.5 = 16,
                    // and 2 + 0.5 * 16 = 10.
                    float sourceBudget = (bestFit - ponderation * continuityTotal) / (1 - ponderation);
                    float sourceTotal = 0;
                    if (colorSample.hasSubSample8x8()) {
                        sourceTotal = getTileToSourceDistance(tilePixels8x8, colorCount, colorSample.subSample8x8, separatedColors, 8, 8, sourceBudget);
                    } else if (colorSample.hasSubSample6x6()) {
                        sourceTotal = getTileToSourceDistance(tilePixels6x6, colorCount, colorSample.subSample6x6, separatedColors, 6, 6, sourceBudget);
                    }
                    float totalDistance = ponderation * continuityTotal + (1 - ponderation) * sourceTotal;
                    // The strict comparison keeps the earlier of two tied candidates, and each
                    // accepted candidate tightens bestFit for the ones after it.
                    if (totalDistance < bestFit) {
                        bestFit = totalDistance;
                        bestColors = colors;
                        // tileMatch keeps only the source part of the score, while tileFit holds
                        // the blended total.
                        bestColorsMatch = sourceTotal;
                    }
                }
            }
            // Resetting the last entry returns the cached list's trailing slot to null for the
            // next call; for a list built locally it only discards an entry.
            possibleColors.set(possibleColors.size() - 1, null);
            // bestColors is still null when no candidate scored below the incoming bestFit, and
            // the fit recorded is then that incoming value.
            bestTile = example.cloneWithColors(bestColors);
            bestTile.tileFit = bestFit;
            bestTile.tileMatch = bestColorsMatch;
        } else if (colorSample.hasSubSample8x8()) {
            int[] colors = getTileColors(tilePixels8x8, colorCount, colorSample.subSample8x8, 8, 8);
            filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
            bestTile = example.cloneWithColors(BitmapUtils.fuseComponentSeparatedColors(colors));
            bestTile.tileFit = getTileToSourceDistance(tilePixels8x8, colorCount, colorSample.subSample8x8, colors, 8, 8, bestFit);
            bestTile.tileMatch = bestTile.tileFit;
        } else if (colorSample.hasSubSample6x6()) {
            int[] colors = getTileColors(tilePixels6x6, colorCount, colorSample.subSample6x6, 6, 6);
            filterColors(colors, tileAttributes.parameters.colorParameters, tileAttributes.palette);
            bestTile = example.cloneWithColors(BitmapUtils.fuseComponentSeparatedColors(colors));
            bestTile.tileFit = getTileToSourceDistance(tilePixels6x6, colorCount, colorSample.subSample6x6, colors, 6, 6, bestFit);
            bestTile.tileMatch = bestTile.tileFit;
        }
        return bestTile;
    }

    /**
     * Depth-first enumeration without recursion: c is the current depth, stack holds the palette
     * index chosen at each earlier depth, and i scans for the next value. It returns every ordered
     * selection of colorCount distinct values, so {1,2,3} with colorCount 2 gives [1,2], [1,3],
     * [2,1], [2,3], [3,1], [3,2]. A value repeated in the palette yields repeated selections.
     */
    protected static ArrayList<int[]> generateAllColorCombinations(int[] palette, int colorCount) {
        ArrayList<int[]> result=new ArrayList<>();
        ArrayList<Integer> combination=new ArrayList<>();
        int c=0;
        int i=0;
        LinkedList<Integer> stack=new LinkedList<>();
        while (true) {
            if (i >= palette.length) {
                if (combination.size() > 0) {
                    combination.remove(combination.size() - 1);
                    // Backtracking resumes the scan just after the index that was chosen at the
                    // previous depth.
                    i = stack.pop() + 1;
                    c--;
                } else
                    break;
            } else if (!combination.contains(palette[i])) {
                combination.add(palette[i]);
                if (c == colorCount - 1) {
                    result.add(Collections.intArray(combination));
                    combination.remove(combination.size() - 1);
                    i++;
                } else {
                    stack.push(i);
                    c++;
                    i = 0;
                }
            } else
                i++;
        }
        return result;
    }

    /**
     * Enumerates the same ordered selections as generateAllColorCombinations, then appends a null
     * entry that getTile fills with the sampled colors and clears again after scoring.
     */
    protected static ArrayList<int[]> generateAllColorCombinationsPlusNullSlot(int[] palette, int colorCount) {
        ArrayList<int[]> result=new ArrayList<>();
        ArrayList<Integer> combination=new ArrayList<>();
        int c=0;
        int i=0;
        LinkedList<Integer> stack=new LinkedList<>();
        while (true) {
            if (i >= palette.length) {
                if (combination.size() > 0) {
                    combination.remove(combination.size() - 1);
                    i = stack.pop() + 1;
                    c--;
                } else
                    break;
            } else if (!combination.contains(palette[i])) {
                combination.add(palette[i]);
                if (c == colorCount - 1) {
                    result.add(Collections.intArray(combination));
                    combination.remove(combination.size() - 1);
                    i++;
                } else {
                    stack.push(i);
                    c++;
                    i = 0;
                }
            } else
                i++;
        }
        // Trailing slot reserved for the tile's own sampled colors
        result.add(null);
        return result;
    }

}
