package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;

import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.Numeric;

import java.util.ArrayList;

public class SubdivisableGridMosaicProducer extends GenericMosaicProducer {
    private static final String TAG = SubdivisableGridMosaicProducer.class.toString();

    protected float iterateProgress = 0;
    protected int maxHorizontalTiles, maxVerticalTiles;
    protected Tile[] tilesByPosition; // Used to find neighbours to blend, if need is needed

    // Used for tile position/size in tilesByPosition
    protected float effectiveDestinationMinTileWidth, effectiveDestinationMinTileHeight;

    public SubdivisableGridMosaicProducer(SuperParameters superParameters, Parameters parameters, Bitmap source) {
        super(superParameters, parameters, source);
    }

    @Override
    public Bitmap makeMosaic(Task task) {
        // The expected work is estimated as the average of the tile count at the largest size and
        // the tile count at the smallest size, then scaled down by 3000. This value only weights
        // the "iterate" progress item against "draw".
        float initWork = (destinationWidth/destinationTileWidth*destinationHeight/destinationTileHeight +
                destinationWidth/destinationMinTileWidth*destinationHeight/destinationMinTileHeight)/2;
        initWork /= 3000f;
        task.declareTaskItem("iterate", initWork);
        task.declareTaskItem("draw", 1);
        return super.makeMosaic(task);
    }

    @Override
    public void initDimensions() {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();

        // User defined dimensions coherence
        setSquareTileDimensions(Math.max(sourceWidth, sourceHeight) / parameters.subdivideParameters.minTileCount);

        if (sourceWidth > sourceHeight) {
            destinationWidth = superParameters.largestDimensionResolution;
            destinationHeight = (int)(superParameters.largestDimensionResolution * sourceHeight / sourceWidth);
            destinationTileWidth = destinationTileHeight = (float)(destinationWidth)/parameters.subdivideParameters.minTileCount;
            destinationMinTileWidth = destinationMinTileHeight = (float)(destinationWidth)/parameters.subdivideParameters.maxTileCount;
            scalingX = scalingY = destinationTileWidth / sourceTileWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;
        } else {
            destinationWidth = (int) (superParameters.largestDimensionResolution * sourceWidth / sourceHeight);
            destinationHeight = superParameters.largestDimensionResolution;
            destinationTileWidth = destinationTileHeight = (float)(destinationHeight)/parameters.subdivideParameters.minTileCount;
            // Only this branch truncates the minimum tile size to an int, so portrait and square
            // images can get a slightly smaller minimum than landscape ones.
            destinationMinTileWidth = destinationMinTileHeight = (int)((float)(destinationHeight)/parameters.subdivideParameters.maxTileCount);
            scalingX = scalingY = destinationTileWidth / sourceTileWidth;
            sourceMinTileWidth = sourceMinTileHeight = destinationMinTileWidth / scalingX;
        }

        // Continuity iterator
        if (parameters.subdivideParameters.continuityPonderation > 0 &&
                parameters.subdivideParameters.gridType == Parameters.GridType.SQUARE) {

            // Create an array to allow the access of tiles by position
            maxHorizontalTiles = (int)Math.ceil(destinationWidth/destinationMinTileWidth);
            maxVerticalTiles = (int)Math.ceil(destinationHeight/destinationMinTileHeight);
            tilesByPosition = new Tile[maxHorizontalTiles*maxVerticalTiles];

            // Find very minimal tile dimensions, to find adjacency
            effectiveDestinationMinTileWidth = destinationTileWidth;
            // Halves the top-level tile size until it falls below twice the minimum size. This
            // gives the smallest cell size that subdivision can actually reach, because each split
            // halves a tile. For example, a top size of 100 with a minimum of 30 halves to 50,
            // then stops at 25.
            while (effectiveDestinationMinTileWidth >= destinationMinTileWidth*2) {
                effectiveDestinationMinTileWidth /= 2;
            }
            effectiveDestinationMinTileHeight = destinationTileHeight;
            while (effectiveDestinationMinTileHeight >= destinationMinTileHeight*2) {
                effectiveDestinationMinTileHeight /= 2;
            }
        }
    }

    @Override
    public void iterate() {
        if (parameters.subdivideParameters.gridType == Parameters.GridType.SQUARE) {
            int j = 0;
            for (float y = 0; y < sourceHeight; y += sourceTileHeight, j++) {
                int i = 0;
                for (float x = 0; x < sourceWidth; x += sourceTileWidth, i++) {
                    // Ensure that source tile doesn't cross halfway multiple of destination tile
                    // (to avoid one pixel vertical/horizontal color border jitters)
                    float dx = i*destinationTileWidth;
                    // A coordinate that lands exactly on .5 is nudged down so that it rounds
                    // consistently. This avoids one-pixel seams between neighbouring tiles.
                    if (dx-(int)dx == 0.5f) dx -=0.001;
                    float dy = j*destinationTileHeight;
                    if (dy-(int)dy == 0.5f) dy -=0.001;
                    getTilesAt(
                            x, y, sourceTileWidth, sourceTileHeight,
                            dx, dy, destinationTileWidth, destinationTileHeight);
                }
            }
        } else {
            float triHeight;
            float triWidth;
            if (parameters.subdivideParameters.gridType == Parameters.GridType.EQUILATERAL_90) {
                // These parameters are used to space each equilateral tiles
                triHeight = (float)(sourceTileHeight * Math.pow(3, 0.5) / 4);
                triWidth = sourceTileWidth + sourceTileWidth / 2f;
            } else { // default EQUILATERAL
                triWidth = (float) (sourceTileHeight * Math.pow(3, 0.5) / 2);
                triHeight = (sourceTileWidth + sourceTileWidth / 2f) / 2;
            }

            int j = 0;
            // Starting one step before 0 lets partial tiles cover the top and left borders.
            for (float y = -triHeight; y < sourceHeight; y += triHeight, j++) {
                float dY = y*scalingY;
                if (dY-(int)dY == 0.5f) dY -=0.001;
                // Every odd row is shifted by half a horizontal step
                for (float x = -triWidth + triWidth / 2f *(j%2); x < sourceWidth; x += triWidth) {
                    float dX = x*scalingX;
                    if (dX-(int)dX == 0.5f) dX -=0.001;
                    getTilesAt(
                            x, y, sourceTileWidth, sourceTileHeight,
                            dX, dY, destinationTileWidth, destinationTileHeight);
                }
            }
        }
    }

    @Override
    public void getTilesAt(float sourceX, float sourceY, float sourceWidth, float sourceHeight, float destinationX, float destinationY, float destinationWidth, float destinationHeight) {
        Tile bestTile = findBestTile(sourceX, sourceY, sourceWidth, sourceHeight, destinationX, destinationY, destinationWidth, destinationHeight);
        if (bestTile != null) { // There's a tile for this pos
            // Recursion if we can also accept smaller chunks and delta is out of requirements
            boolean split = false;
            // A split is only considered when both halves would still be at least the minimum
            // destination size. This also bounds the recursion depth.
            if (destinationWidth/2 >= destinationMinTileWidth && destinationHeight/2 >= destinationMinTileHeight) {
                // Modify difference to be less or greater than 0 according to threshold setting
                // So if mismatch is greater than threshold, it will be in negative values
                // If it is much greater, value will be more near -1
                float mismatchDegree =
                        (255f*3f*parameters.subdivideParameters.recursionMismatchThreshold - bestTile.getTileMatch())
                                /(255f*3f*parameters.subdivideParameters.recursionMismatchThreshold);
                mismatchDegree = Math.min(1,Math.max(-1,mismatchDegree));
                // mismatchDegree: -1 = mismatch was much greater than threshold
                //                  0 = mismatch was same as threshold
                //                 >0 = mismatch was less than threshold

                // Modify theshold only for the tiles that are on the center of image, so we ask for
                // a tile differences more precise
                float centerDegree = 0;
                if (parameters.subdivideParameters.recursionCenterFavoring != 0) {
                    // Define the radius of our center of interest.
                    // As percentage relative to image's diagonal and based on user radius setting setting
                    float centerX = this.source.getWidth()/2, centerY = this.source.getHeight()/2;
                    // The radius is half the source diagonal, scaled by focusRadius plus the
                    // inverse of the tile's share of the image width. Larger tiles therefore get a
                    // smaller added term, and sub-tiles get a larger one.
                    float radiusRelativeToSourceMax = (float) (Math.sqrt(centerX * centerX + centerY * centerY)
                            * (parameters.subdivideParameters.focusRadius +
                                    // If radius is 0, still add a delta of focus depending on tile's scale
                                    (1/(destinationTileWidth /destinationWidth))));

                    centerDegree = Numeric.distance(centerX, centerY, sourceX+sourceWidth/2, sourceY+sourceHeight/2);
                    // This normalises the distance to the radius. A distance of 0 gives -1, a
                    // distance equal to the radius gives 0, and anything at or beyond twice the
                    // radius is clamped to 1.
                    centerDegree = (-radiusRelativeToSourceMax + centerDegree) / radiusRelativeToSourceMax;
                    centerDegree = Math.min(1, Math.max(-1, centerDegree));
                    // centerDegree: -1 = tile is right in the center (warm)
                    //                0 = tile is on radius border
                    //              >  0 = tile is outside the border
                }

                // Combine center and mismatch ponderation according to user center setting
                // Here, negative value will gives true and cause a recursion
                split = ((parameters.subdivideParameters.recursionCenterFavoring * centerDegree + (1-parameters.subdivideParameters.recursionCenterFavoring) * mismatchDegree) < 0);
            }

            // Then add in case there's no recursion or we're allowed to draw both recursion and father
            if (!split || parameters.subdivideParameters.drawSubdividedTile) {
                tileList.add(bestTile);

                // Store that tile in an array by his best matching position
                if (tilesByPosition != null) {
                    // Walks the tile's destination area at a step of one minimal cell, sampling
                    // each cell's centre (offset by half a cell), and records this tile in every
                    // cell it covers. Later tiles overwrite earlier ones in the cells they share.
                    for (float y = bestTile.destinationY+(effectiveDestinationMinTileHeight/2); y <= bestTile.destinationY+bestTile.destinationTileHeight; y+=effectiveDestinationMinTileHeight) {
                        for (float x = bestTile.destinationX+(effectiveDestinationMinTileWidth/2); x <= bestTile.destinationX+bestTile.destinationTileWidth; x+=effectiveDestinationMinTileWidth) {
                            int gridX = (int)Math.floor(x/effectiveDestinationMinTileWidth);
                            int gridY = (int)Math.floor(y/effectiveDestinationMinTileHeight);
                            // Only the upper bounds are checked here. A tile placed at a negative
                            // destination coordinate would give a negative gridX or gridY, and
                            // that is not guarded.
                            if (gridX < maxHorizontalTiles && gridY < maxVerticalTiles) // Security for borders
                                tilesByPosition[gridY*maxHorizontalTiles+gridX] = bestTile;
                        }
                    }
                }

                // Report progress
                if (parameters.subdivideParameters.gridType == Parameters.GridType.SQUARE) {
                    // Progress is measured as the fraction of the source area covered. Child tiles
                    // that are drawn in addition to their parent add their area again.
                    iterateProgress += (sourceWidth*sourceHeight)/(this.sourceWidth*this.sourceHeight);
                } else {
                    // Equilateral tiles count for a third of their area
                    iterateProgress += (sourceWidth*sourceHeight)/(this.sourceWidth*this.sourceHeight*3);
                }
                task.reportProgress("iterate", iterateProgress);
            }

            // Division of tile into four or six new chunks
            if (split) {
                if (parameters.subdivideParameters.gridType == Parameters.GridType.SQUARE) {
                    for (int j = 0; j < 2; j++) {
                        for (int i = 0; i < 2; i++) {
                            getTilesAt(sourceX+(i*sourceWidth/2), sourceY+(j*sourceHeight/2),
                                    sourceWidth/2, sourceHeight/2,
                                    destinationX+(i*destinationWidth/2), destinationY+(j*destinationHeight/2),
                                    destinationWidth/2, destinationHeight/2);
                        }
                    }
                } else if (parameters.subdivideParameters.gridType == Parameters.GridType.EQUILATERAL) {
                    // The six sub-tiles are centred around the parent at offsets of √3/8 and √3/4
                    // of the width, with each sub-tile half the parent's size. Centres A5 and A6
                    // fall outside the parent's horizontal span.
                    float centerA1X = sourceX + ((0.5f - ((float) Math.sqrt(3) / 8)) * sourceWidth);
                    float centerA1Y = sourceY + (0.375f * sourceHeight);
                    float centerA2X = sourceX + ((0.5f + ((float) Math.sqrt(3) / 8)) * sourceWidth);
                    float centerA2Y = sourceY + (0.375f * sourceHeight);
                    float centerA3X = sourceX + (0.5f * sourceWidth);
                    float centerA3Y = sourceY + (0.75f * sourceHeight);
                    float centerA4X = sourceX + (0.5f * sourceWidth);
                    float centerA4Y = sourceY;
                    float centerA5X = sourceX + ((0.5f - ((float) Math.sqrt(3) / 4)) * sourceWidth);
                    float centerA5Y = sourceY + (0.75f * sourceHeight);
                    float centerA6X = sourceX + ((0.5f + ((float) Math.sqrt(3) / 4)) * sourceWidth);
                    float centerA6Y = sourceY + (0.75f * sourceHeight);
                    float squareSizeX = sourceWidth / 4;
                    float squareSizeY = sourceHeight / 4;

                    getTilesAt(centerA1X - squareSizeX, centerA1Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA1X - squareSizeX) * scalingX, (centerA1Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);

                    getTilesAt(centerA2X - squareSizeX, centerA2Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA2X - squareSizeX) * scalingX, (centerA2Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);

                    getTilesAt(centerA3X - squareSizeX, centerA3Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA3X - squareSizeX) * scalingX, (centerA3Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);

                    getTilesAt(centerA4X - squareSizeX, centerA4Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA4X - squareSizeX) * scalingX, (centerA4Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);

                    getTilesAt(centerA5X - squareSizeX, centerA5Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA5X - squareSizeX) * scalingX, (centerA5Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);

                    getTilesAt(centerA6X - squareSizeX, centerA6Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA6X - squareSizeX) * scalingX, (centerA6Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                } else if (parameters.subdivideParameters.gridType == Parameters.GridType.EQUILATERAL_90) {
                    // This is the same six-way split as EQUILATERAL, but with the x and y roles
                    // swapped for the rotated grid.
                    float centerA1Y = sourceY + ((0.5f - ((float) Math.sqrt(3) / 8)) * sourceHeight);
                    float centerA1X = sourceX + (0.375f * sourceWidth);
                    float centerA2Y = sourceY + ((0.5f + ((float) Math.sqrt(3) / 8)) * sourceHeight);
                    float centerA2X = sourceX + (0.375f * sourceWidth);
                    float centerA3Y = sourceY + (0.5f * sourceHeight);
                    float centerA3X = sourceX + (0.75f * sourceWidth);
                    float centerA4Y = sourceY + (0.5f * sourceHeight);
                    float centerA4X = sourceX;
                    float centerA5Y = sourceY + ((0.5f - ((float) Math.sqrt(3) / 4)) * sourceHeight);
                    float centerA5X = sourceX + (0.75f * sourceWidth);
                    float centerA6Y = sourceY + ((0.5f + ((float) Math.sqrt(3) / 4)) * sourceHeight);
                    float centerA6X = sourceX + (0.75f * sourceWidth);
                    float squareSizeX = sourceWidth / 4;
                    float squareSizeY = sourceHeight / 4;

                    getTilesAt(centerA1X - squareSizeX, centerA1Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA1X - squareSizeX) * scalingX, (centerA1Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                    getTilesAt(centerA2X - squareSizeX, centerA2Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA2X - squareSizeX) * scalingX, (centerA2Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                    getTilesAt(centerA3X - squareSizeX, centerA3Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA3X - squareSizeX) * scalingX, (centerA3Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                    getTilesAt(centerA4X - squareSizeX, centerA4Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA4X - squareSizeX) * scalingX, (centerA4Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                    getTilesAt(centerA5X - squareSizeX, centerA5Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA5X - squareSizeX) * scalingX, (centerA5Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                    getTilesAt(centerA6X - squareSizeX, centerA6Y - squareSizeY, 2 * squareSizeX, 2 * squareSizeY,
                            (centerA6X - squareSizeX) * scalingX, (centerA6Y - squareSizeY) * scalingX,
                            scalingX * 2 * squareSizeX, scalingY * 2 * squareSizeY);
                }
            }
        }
    }

    @Override
    protected ArrayList<Integer> addEdgeInfoIfNeeded(TileAttributes attributes, float destinationX, float destinationY, float destinationWidth, float destinationHeight) {
        // This condition uses "!= 0", while initDimensions uses "> 0". With a negative
        // ponderation, tilesByPosition would be null here.
        if (parameters.subdivideParameters.continuityPonderation != 0 &&
                parameters.subdivideParameters.gridType == Parameters.GridType.SQUARE) {
            ArrayList<Integer> potentialNextColors = new ArrayList<>();
            ArrayList<Edge> tmpEdges = new ArrayList<>();

            // For every edge needed (top and left), fetch the neighbouring tile bottom/right edge (if exist)

            // Top edge
            int gridY = (int) Math.floor((destinationY-(effectiveDestinationMinTileHeight/2))/effectiveDestinationMinTileHeight);
            Tile lastNeighbour = null;
            for (float x = destinationX+(effectiveDestinationMinTileWidth/2); x < destinationX+destinationWidth; x+=effectiveDestinationMinTileWidth) {
                int gridX = (int)Math.floor(x/effectiveDestinationMinTileWidth);
                // Security for borders
                if (gridX < 0  || gridY < 0 || gridX >= maxHorizontalTiles || gridY >= maxVerticalTiles) {
                    continue;
                }
                Tile neighbourTile = tilesByPosition[gridY*maxHorizontalTiles+gridX];
                // Consecutive samples that hit the same neighbour are merged into a single edge,
                // whose length counts the samples. A null neighbour leaves lastNeighbour
                // unchanged, so a later sample that hits the same tile again still extends its
                // edge.
                if (neighbourTile != lastNeighbour && neighbourTile != null) {
                    lastNeighbour = neighbourTile;
                    Edge info = neighbourTile.getEdgeInfo(Edge.Location.BOTTOM);
                    tmpEdges.add(info);
                    if (info != null) {
                        for (Edge.Stake stake : info.stakes)
                            if (!potentialNextColors.contains(stake.followingColor))
                                potentialNextColors.add(stake.followingColor);
                    }
                } else if (lastNeighbour != null) {
                    // Increase length for every double or more samplers hitting same tile
                    Edge info = tmpEdges.get(tmpEdges.size()-1);
                    // This increments the length on the neighbour's own Edge object, unless
                    // getEdgeInfo returns a fresh copy each time.
                    if (info != null)
                        info.length++;
                }
            }
            // Fuse all neighbours edges for the top edge
            attributes.topEdge = fuseEdges(tmpEdges);

            // Left edge
            tmpEdges = new ArrayList<>();
            int gridX = (int) Math.floor((destinationX-(effectiveDestinationMinTileWidth/2))/effectiveDestinationMinTileWidth);
            lastNeighbour = null;
            for (float y = destinationY+(effectiveDestinationMinTileHeight/2); y < destinationY+destinationHeight; y+=effectiveDestinationMinTileHeight) {
                gridY = (int)Math.floor(y/effectiveDestinationMinTileHeight);
                // Security for borders
                if (gridX < 0  || gridY < 0 || gridX >= maxHorizontalTiles || gridY >= maxVerticalTiles) {
                    continue;
                }
                Tile neighbourTile = tilesByPosition[gridY*maxHorizontalTiles+gridX];
                if (neighbourTile != lastNeighbour && neighbourTile != null) {
                    lastNeighbour = neighbourTile;
                    Edge info = neighbourTile.getEdgeInfo(Edge.Location.RIGHT);
                    tmpEdges.add(info);
                    if (info != null) {
                        for (Edge.Stake stake : info.stakes)
                            if (!potentialNextColors.contains(stake.followingColor))
                                potentialNextColors.add(stake.followingColor);
                    }
                } else if (lastNeighbour != null) {
                    // Increase length for every double or more samplers hitting same tile
                    Edge info = tmpEdges.get(tmpEdges.size()-1);
                    if (info != null)
                        info.length++;
                }
            }
            // Fuse all neighbours edges for the left edge
            attributes.leftEdge = fuseEdges(tmpEdges);
            // The returned list contains each following colour only once, in first-seen order. It
            // returns null when continuity does not apply.
            return potentialNextColors;
        }
        return null;
    }

    // Function to fuse all edges from different neighbours to create the current smaller tile edge
    protected static Edge fuseEdges(ArrayList<Edge> edges) {
        // An empty list gives no edge, and a single edge is returned as-is without being copied or
        // rescaled.
        if (edges.isEmpty())
            return null;
        if (edges.size() == 1)
            return edges.get(0);
        Edge fusedEdge = new Edge();
        // Null edges count for nothing, so their span is skipped. If every edge is null,
        // totalLength is 0 and the divisions below produce NaN or infinity.
        int totalLength = 0;
        for (Edge edge : edges)
            if (edge != null)
                totalLength += edge.length;

        float lastPosition = 0;
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = edges.get(i);
            if (edge != null) {
                // Copy all the stakes except the last one of each non-final edge
                int stakeCount = edge.stakes.size();
                for (int j = 0; j < stakeCount; j++) {
                    Edge.Stake stake = edge.stakes.get(j);
                    // The last stake of a non-final edge shares its position with the next edge's first stake
                    // If last tile, ensure we add to complete a full edge (at position 1.0)
                    if ((i != edges.size()-1) && (j >= stakeCount-1))
                        continue;
                    // Modify the relative steak position relative to new border length
                    float newPosition = lastPosition + (stake.position*edge.length/totalLength);
                    // Force 1.0 position for stake if it's the last neighbour
                    if (i == edges.size()-1 && j == edge.stakes.size()-1)
                        newPosition = 1.0f;
                    Edge.Stake newStake = new Edge.Stake(newPosition, stake.angle, stake.followingColor);
                    fusedEdge.stakes.add(newStake);
                }
                // The offset advances by each edge's share of the total length, so the fused
                // positions run from 0 to 1 across the neighbours in order.
                lastPosition += (float)edge.length/totalLength;
            }
        }
        return fusedEdge;
    }
}
