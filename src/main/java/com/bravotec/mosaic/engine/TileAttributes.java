/*
 * Bundles the context passed with each ColorSample to TileGenerator.getTile: the parameters, the
 * palette, the colour combinations and the chance of a random tile pick.
 */
package com.bravotec.mosaic.engine;

import android.util.SparseArray;

import com.bravotec.mosaic.model.Parameters;

import java.util.ArrayList;
import java.util.HashMap;

// extra info the generator and selector can use
public class TileAttributes {
    public Parameters parameters;
    public int[] palette;
    public HashMap<Integer, ArrayList<int[]>> colorCombinations;
    /**
     * Neither this nor the four edges are set by the constructor, so they stay null until
     * assigned.
     */
    public SparseArray<ArrayList<int[]>> tileColorCombinations;
    /**
     * Read by TileGeneratorSet as a probability between 0 and 1.
     */
    public float tilePickRandomness = 0.F;

    public Edge leftEdge;
    public Edge rightEdge;
    public Edge topEdge;
    public Edge bottomEdge;

    ArrayList<Integer> edgeColors;


    public TileAttributes(Parameters parameters, int[] palette, HashMap<Integer, ArrayList<int[]>> colorCombinations, float tilePickRandomness) {
        this.parameters = parameters;
        this.palette = palette;
        this.colorCombinations = colorCombinations;
        this.tilePickRandomness = tilePickRandomness;
    }
}
