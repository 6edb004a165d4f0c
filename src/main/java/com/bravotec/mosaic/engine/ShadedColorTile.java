package com.bravotec.mosaic.engine;

import com.bravotec.mosaic.model.Parameters;

// tile defined by a single main color
public abstract class ShadedColorTile extends TransformableTile {

    public int color;

    /**
     * A null palette leaves the colors array unchanged.
     */
    public static void filterColors(int[] colors, Parameters.ColorParameters parameters, int[] palette) {
        // limit colors to a palette
        if (palette != null) {
            TileGenerator.limitColorsToPalette(colors, palette, parameters.inTileColorExclusion);
        }
    }

    @Override
    public int getAverageColor() {
        return color;
    }

}
