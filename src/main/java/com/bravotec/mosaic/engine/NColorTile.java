/*
 * Tile carrying an array of colors, reporting their average as its color, and letting subclasses
 * clone themselves with another color set.
 */
package com.bravotec.mosaic.engine;

import com.bravotec.mosaic.BitmapUtils;

public abstract class NColorTile extends TransformableTile {

    public int[] colors;

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public abstract NColorTile cloneWithColors(int[] colors);

    @Override
    public int getAverageColor() {
        return BitmapUtils.averageColors(colors);
    }
}
