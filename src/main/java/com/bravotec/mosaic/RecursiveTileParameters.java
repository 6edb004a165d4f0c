package com.bravotec.mosaic;

public class RecursiveTileParameters {

    public double tileWidth;

    public double tileHeight;

    public int width;

    public int height;

    public int[] palette;

    /**
     * Number of tiles
     */
    public int tileCount = 4;

    /**
     * The large dimension used for transformation. If the tile layout is known in this dimension, the other dimension
     * is computed so the tiles are not scaled (centered in the desired dimension).
     */
    public int destinationLargestDimension = 3200;

    public int backgroundColor = 0xFF000000;

    /**
     * // the minimum distance between the two transform colors
     */
    public float dualColorMinDistance = 0.0f;

    /**
     * // the probability that the next pixel will have the same color
     */
    public float tileContinuity = 0.0f;

    public boolean drawSubdividedTile = false;

    public int maxSubdivides = 5;

    public float recursionMismatchThreshold = 50;

    public float recursionCenterFavoring = 0;

    public float focusRadius = 0.25f; // 0 - 1

    public boolean applyTileTransforms = false;

    public float minAngle = 0.0f;
    public float maxAngle = 0.0f;
    public float minScaling = 1.0f;
    public float maxScaling = 1.0f;

    public BorderStyle borderStyle = BorderStyle.CIRCLE;

    public BorderColor borderColor = BorderColor.BLACK;

    /**
     * Maps the raw slider value to a style-specific thickness; for example CIRCLE at 250 gives
     * (250-50)/400 = 0.5, and SQUARE at 50 gives 0.001*1.065^50, about 0.023. NONE returns the raw
     * value.
     */
    public float getActualBorderThickness() {
        float actualBorderThickness = borderThickness;
        switch (borderStyle) {
            case CIRCLE:
            case CIRCLE_EMPTY:
                float minBorder = 50;
                float maxBorder = 450;
                // Circle styles map 50..450 linearly onto 0..1; values outside that range give
                // results below 0 or above 1.
                actualBorderThickness = (borderThickness - minBorder) / (maxBorder - minBorder);
                break;
            case SQUARE:
                // Exponential, so each extra step on the slider grows a square border by 6.5%.
                actualBorderThickness = (float)(0.001 * Math.pow(1.065, borderThickness));
                break;
        }
        return actualBorderThickness;
    }

    public float borderThickness = 50;

    public boolean constantBorderThickness = false;

    public enum BorderStyle {
        NONE,
        CIRCLE,
        SQUARE ,
        CIRCLE_EMPTY
    }

    public enum BorderColor {
        BLACK,
        WHITE,
        DARKEN,
        LIGHTEN,
        RANDOM_CLOSE,
        RANDOM_FAR
    }
}
