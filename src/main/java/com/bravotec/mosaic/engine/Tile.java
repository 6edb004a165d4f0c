package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.model.Parameters;

/**
 * One placed mosaic piece: where it sits in the destination, how well it fits the source, and how
 * it draws itself.
 */
public abstract class Tile {
    protected Bitmap source;
    protected float destinationX;
    protected float destinationY;
    protected float destinationWidth;
    protected float destinationHeight;
    protected float destinationTileWidth;
    protected float destinationTileHeight;
    public int alpha = 255;

    public float getTileFit() {
        return tileFit;
    }

    public float getTileMatch() {
        return tileMatch;
    }

    /**
     * set the tile in its context (where in the source)
     * @param source
     * @param x
     * @param y
     * @param sWidth
     * @param sHeight
     */
    public void setLocation(Bitmap source, float x, float y, float sWidth, float sHeight, float destinationWidth, float destinationHeight) {
        this.source = source;
        destinationX = x;
        destinationY = y;
        // The sWidth and sHeight arguments are stored as the tile's destination size, not as a
        // size in the source.
        destinationTileWidth = sWidth;
        destinationTileHeight = sHeight;
        this.destinationWidth = destinationWidth;
        this.destinationHeight = destinationHeight;
    }

    // tile fit: distance to the source, lower is better.
    public float     tileFit;
    public float     tileMatch;

    /**
     * Defaults to no edge info; getEdgeInfo returns null unless a subclass overrides both.
     */
    public boolean hasEdgeInfo() {
      return false;
    }

    public Edge getEdgeInfo(Edge.Location location) { return null; }

    public abstract void draw(Canvas canvas, Paint paint, Parameters.TileParameters parameters);
}
