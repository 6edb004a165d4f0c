/*
 * Fills the mosaic by scattering roughly round tiles over the picture. A grid of occupied circles,
 * kept in destination pixels, proposes free spots. At each spot a spiral walk over the source
 * grows a radius until the colour changes too much or the room runs out. initDimensions must run
 * first, because it sets the source and destination sizes, the minimum and maximum tile sizes, and
 * the one scaling factor used to move between destination and source coordinates. iterate runs
 * randomPlot4, and each tile it places goes through getTilesAt, which asks the parent to build
 * tiles and records the circle in the grid so later spots avoid it.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.util.GridCircleContainer;
import com.bravotec.util.Numeric;

public class RandomPlacementMosaicProducer extends GenericMosaicProducer {

    private static final String TAG = RandomPlacementMosaicProducer.class.getName();

    /**
     * Circles already occupied, in destination pixels. Only randomPlot1, randomPlot3 and
     * randomPlot4 assign it, so it is null until one of them runs.
     */
    protected GridCircleContainer grid;

    /**
     * When true, the placement methods first paint a coarse copy of the source under the tiles. It
     * is false by default and protected, so subclasses can switch it on.
     */
    protected boolean prefillBackground = false;

    public RandomPlacementMosaicProducer(SuperParameters superParameters, Parameters parameters, Bitmap source) {
        super(superParameters, parameters, source);
    }

    @Override
    public void initDimensions() {//take into account aspect ratio of source to avoid distortions
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();

        // Tile sizes are fractions of the longer side: a 4000x3000 source with maxTileSize 0.05
        // gives 200-pixel tiles. The destination sizes use the longer destination side in the same
        // way.
        sourceTileWidth = sourceTileHeight = parameters.randomPlacementParameters.maxTileSize * Math.max(sourceWidth, sourceHeight);
        sourceMinTileWidth = sourceMinTileHeight = parameters.randomPlacementParameters.minTileSize * Math.max(sourceWidth, sourceHeight);
        destinationTileWidth = destinationTileHeight = parameters.randomPlacementParameters.maxTileSize * Math.max(destinationWidth, destinationHeight);
        destinationMinTileWidth = destinationMinTileHeight = parameters.randomPlacementParameters.minTileSize * Math.max(destinationWidth, destinationHeight);

        // The longer source side becomes largestDimensionResolution and the other side keeps the
        // ratio: 4000x3000 with resolution 2000 gives 2000x1500 and a scaling of 0.5 on both axes.
        if (sourceWidth > sourceHeight) {
            destinationWidth = superParameters.largestDimensionResolution;
            destinationHeight = (int)(superParameters.largestDimensionResolution * sourceHeight / sourceWidth);
            scalingX = scalingY = destinationWidth / sourceWidth;
        } else {
            destinationWidth = (int)(superParameters.largestDimensionResolution * sourceWidth / sourceHeight);
            destinationHeight = superParameters.largestDimensionResolution;
            scalingX = scalingY = destinationHeight / sourceHeight;
        }
    }

    @Override
    public Bitmap makeMosaic(Task task) {
        // estimate the work set depending on the average size of the tiles.
        float iterateEstimate = sourceWidth * sourceHeight/ (sourceMinTileWidth*sourceTileWidth) / 50.0f;

        task.declareTaskItem("iterate", iterateEstimate); //declare the iterate operation
        task.declareTaskItem("draw", 1.f); //declare the draw operation

        return super.makeMosaic(task); // call parent with modifications above
    }

    @Override
    public void iterate() {
        randomPlot4();
    }

    /**
     * Samples the source at the centres of a 100 by 100 grid and fills each matching destination
     * cell with that colour. Each cell is widened by one pixel on every side, so rounding leaves
     * no gaps between neighbours.
     */
    private void prefillBackground() {
        if (prefillBackground) {
            Paint paint = new Paint();
            for (int j = 0; j < 100; j++) {
                for (int i = 0; i < 100; i++) {
                    int color = source.getPixel((int)((i + 0.5f) * sourceWidth / 100), (int)((j + 0.5f) * sourceHeight / 100));
                    paint.setColor(color);
                    canvas.drawRect(destinationWidth * i / 100 - 1, destinationHeight * j / 100 - 1, (i + 1) * destinationWidth / 100 + 1, (j + 1) * destinationHeight / 100 + 1, paint);
                }
            }
        }
    }

    /**
     * Uses a fixed minimum radius of 1/200 of the source width and the same spiral colour test as
     * randomPlot4, stopping at a colour distance of 100. maxr starts at 10000, so only the source
     * edges bound the radius.
     */
    private void randomPlot1() {
        int N = 10000;
        int maxSteps = 1000;
        float tileWidth = sourceWidth / 200.0f;
        float stepR = tileWidth / 2;

        prefillBackground();

        grid = new GridCircleContainer(destinationWidth, destinationHeight, tileWidth * scalingX, tileWidth * scalingY, parameters.randomPlacementParameters.clearPositionRetries);

        for (int i = 0; i < N; i++) {
            float x, y, maxr;
            int steps = 0;
            do {
                PointF p = grid.getRandomClearPosition(tileWidth * scalingX);
                if (p==null)
                    return;
                x = p.x;
                y = p.y;
                maxr = 10000.0f;
            } while (maxr < tileWidth && steps < maxSteps);

            x /= scalingX;
            y /= scalingY;

            maxr = Math.min(maxr, Math.min(Math.min(x, sourceWidth - x), Math.min(y, sourceHeight - y)));
            if (i % 10 == 0) {
                Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxr);
            }
            int centralColor = source.getPixel((int) x, (int) y);
            float r, angle;
            r = tileWidth;
            angle = 0;
            float d;
            steps = 0;
            do {
                float xp = x + (float) Math.cos(angle) * r;
                float yp = y + (float) Math.sin(angle) * r;
                int col = source.getPixel((int) xp, (int) yp);
                d = BitmapUtils.rgbDistanceInt(centralColor, col);

                float deltaAngle = 2.0f* (float)Math.PI / 6.0f * stepR / r;
                angle += deltaAngle;
                r += stepR / (2.0f * Math.PI /deltaAngle);
                steps++;
            } while (d < 100 && r < maxr);

            getTilesAt(x - r, y- r, r, r, scalingX * (x - r), scalingY * (y - r), scalingX * r, scalingY * r);
        }
    }

    /**
     * Picks uniformly random centres, inset by one minimum tile width from the edges, with no
     * grid, so tiles may overlap. The colour cutoff starts at 800 and shrinks by 0.2% per tile,
     * down to 70.
     */
    private void randomPlot2() {
        int N = 1000;
        float tileWidth = sourceMinTileWidth;
        float stepR = tileWidth / 2;



        float maxDist = 800;
        float minMaxDist = 70;
        float maxDistMultiplier = 0.998f;



        for (int i = 0; i < N; i++) {
            float x, y, maxr;
            x = Numeric.rndRealRange(tileWidth, sourceWidth - tileWidth);
            y = Numeric.rndRealRange(tileWidth, sourceHeight - tileWidth);
            maxr = sourceTileWidth;
            if (i%10 == 0) {
                Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxr);
            }
            int centralColor = source.getPixel((int)x, (int)y);

            float r, angle;
            r = tileWidth;
            angle = 0;

            float deltaAngle, d;
            int steps = 0;
            do {
                float xp = x + (float) Math.cos(angle) * r;
                float yp = y + (float) Math.sin(angle) * r;
                int col = source.getPixel((int) xp, (int) yp);
                d = BitmapUtils.rgbDistanceInt(centralColor, col);

                deltaAngle = 2.0f* (float)Math.PI / 6.0f * stepR / r;
                angle += deltaAngle;
                r += stepR / (2.0f * Math.PI /deltaAngle);
                steps++;
            } while (d < maxDist && r < maxr);

            // After 1000 tiles the cutoff is about 800*0.998^1000, roughly 108, which is still
            // above the floor of 70.
            maxDist = Math.max(minMaxDist, maxDist * maxDistMultiplier);

            getTilesAt(x-r, y-r, r, r, scalingX*(x-r), scalingY*(y-r), scalingX*r, scalingY*r);
        }
    }

    /**
     * Works like randomPlot4, except that grid cells are 1/40 of the longer source side scaled to
     * the destination, free spots must also have the minimum radius of clearance, and the colour
     * test runs once before the limits are checked.
     */
    private void randomPlot3() {
        int N = 100000;
        int maxSteps = 1000;
        float tileWidth = sourceMinTileWidth / 2.0f;
        float maxTileWidth = sourceTileWidth / 2.0f;
        float stepR = tileWidth / 2;


        prefillBackground();

        float tileWidthInPixels = Math.max(sourceWidth, sourceHeight)/40.0f * scalingX;

        grid = new GridCircleContainer(destinationWidth, destinationHeight, tileWidthInPixels, tileWidthInPixels, parameters.randomPlacementParameters.clearPositionRetries);

        for (int i = 0; i < N; i++) {
            float x, y, maxr;
            int steps = 0;
            do {
                GridCircleContainer.Circle p = grid.getRandomClearPositionWithClearance(tileWidth*scalingX, tileWidth*scalingX);
                if (p==null)
                    return;
                x = p.x;
                y = p.y;
                maxr = p.radius;
                if (steps > 5) {
                    Log.d(TAG, "looking for clear space with enough radius step=" + steps);
                }
                steps++;
            } while (maxr < tileWidth && steps < maxSteps);
            if (maxr >= tileWidth && steps == maxSteps)
                return;

            float stopdiff = 255f*3f * parameters.randomPlacementParameters.circleGrowthThreshold.getValue(0,1,0.26f, destinationWidth, destinationHeight, x, y);

            x /= scalingX;
            y /= scalingY;
            maxr /= scalingX;
            maxr = Math.min(maxr, Math.min(maxTileWidth, Math.min(Math.min(x, sourceWidth - x), Math.min(y, sourceHeight - y))));
            if (i % 10 == 0) {
                Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxr);
            }
            int centralColor = source.getPixel((int) x, (int) y);
            float r, angle;
            r = tileWidth;
            angle = 0;
            float d;
            steps = 0;
            do {
                float xp = x + (float) Math.cos(angle) * r;
                float yp = y + (float) Math.sin(angle) * r;
                int col = source.getPixel((int) xp, (int) yp);
                d = BitmapUtils.rgbDistanceInt(centralColor, col);

                float deltaAngle = 2.0f* (float)Math.PI / 6.0f * stepR / r;
                angle += deltaAngle;
                r += stepR / (2.0f * Math.PI /deltaAngle);
                steps++;
            } while (d < stopdiff && r < maxr);

            r = Math.min(maxr, r); //ensures we don't get virtual circles wandering off source properly

            //snaps the radius to one of a discrete set of sizes
            if (parameters.randomPlacementParameters.sizeCount > 0) {
                float sizeFactor = (float)Math.pow(maxTileWidth / tileWidth, 1.0f / this.parameters.randomPlacementParameters.sizeCount);
                // The floor rounds r down to the next smaller size, so it never grows past the
                // measured radius.
                int sizeIndex = (int)Math.floor(Math.log(r / tileWidth) / Math.log(sizeFactor));
                r = (float)(tileWidth*Math.pow(sizeFactor, sizeIndex)) ;
            }

            getTilesAt(x - r, y- r, 2.0f*r, 2.0f*r, scalingX * (x - r), scalingY * (y - r), scalingX * 2.0f*r, scalingY * 2.0f*r);
        }
    }

    /**
     * Repeatedly asks the grid for a free spot, moves it to source coordinates, grows a radius by
     * a spiral colour test and may snap it to a size ladder. It then places a square tile of side
     * 2r and reports progress. Radii run from half the minimum tile size (tileWidth) to half the
     * maximum.
     */
    private void randomPlot4() {
        int N = 100000;
        int maxSteps = 1000;
        float tileWidth = sourceMinTileWidth / 2.0f;
        float maxTileWidth = sourceTileWidth / 2.0f;
        float stepR = tileWidth / 2;


        prefillBackground();


        float cellWidth, cellHeight;
        // Cells are 1/40 of the longer destination side, and the other side is split into a whole
        // number of cells: 1000x760 gives 25-pixel columns and 760/30 = 25.33-pixel rows.
        if (sourceWidth > sourceHeight) {
            cellWidth = destinationWidth/40.0f;
            cellHeight = (float)destinationHeight/ (int) (destinationHeight/cellWidth);
        } else {
            cellHeight = destinationHeight/40.0f;
            cellWidth = (float)destinationWidth/ (int) (destinationWidth/cellHeight);
        }

        grid = new GridCircleContainer(destinationWidth, destinationHeight, cellWidth, cellHeight, parameters.randomPlacementParameters.clearPositionRetries);

        // Switches to ordered mode when the largest radius in destination pixels is under half the
        // mean cell size, for example below 12.5 with 25-pixel cells.
        if (scalingX * maxTileWidth < (cellWidth + cellHeight) / 4.0f) {
            Log.d(TAG, "############## ORDERED MODE");
            grid.setOrderedMode(true);
        }


        for (int i = 0; i < N; i++) {
            float x, y, maxr;
            int steps = 0;
            do {
                // Asks again, up to maxSteps times, until a spot has at least the minimum radius
                // free. A null answer means the grid has no clear position left, and that ends the
                // pass.
                GridCircleContainer.Circle p = grid.getRandomClearPositionWithClearance(0f, tileWidth*scalingX);
                if (p==null)
                    return;
                x = p.x;
                y = p.y;
                maxr = p.radius;
                if (steps > 5) {
                    Log.d(TAG, "looking for clear space with enough radius step=" + steps);
                }
                steps++;
            } while (maxr < tileWidth && steps < maxSteps);
            if (maxr >= tileWidth && steps == maxSteps)
                return;

            // The colour cutoff for this spot is the growth threshold read at the destination
            // position, scaled by 255*3, so a value of 0.26 gives about 199.
            float stopdiff = 255f*3f * parameters.randomPlacementParameters.circleGrowthThreshold.getValue(0,1,0.26f, destinationWidth, destinationHeight, x, y);


            x /= scalingX;
            y /= scalingY;
            maxr /= scalingX;
            // In source units the radius is capped by the free room, by the maximum radius and by
            // the distance to each source edge, so spiral samples stay on the source.
            maxr = Math.min(maxr, Math.min(maxTileWidth, Math.min(Math.min(x, sourceWidth - x), Math.min(y, sourceHeight - y))));
            // Clamping to the last column and row covers a centre lying exactly on the right or
            // bottom edge.
            int centralColor = source.getPixel(Math.min((int) x, (int)sourceWidth - 1), Math.min((int) y, (int) sourceHeight - 1));
            float r, angle;
            r = tileWidth;
            angle = 0;
            float d = 0;
            steps = 0;
            // The test comes before the first sample, so a spot whose cap is already at or below
            // tileWidth keeps r = tileWidth without sampling.
            while (d < stopdiff && r < maxr) {
                float xp = x + (float) Math.cos(angle) * r;
                float yp = y + (float) Math.sin(angle) * r;
                int col = source.getPixel((int) xp, (int) yp);
                d = BitmapUtils.rgbDistanceInt(centralColor, col);

                // The angle step shrinks as r grows, so each step covers about the same arc,
                // (pi/3)*stepR, and r grows by stepR per full turn. With r=10 and stepR=5, the
                // angle moves 0.52 rad and r grows by 0.42.
                float deltaAngle = 2.0f* (float)Math.PI / 6.0f * stepR / r;
                angle += deltaAngle;
                r += stepR / (2.0f * Math.PI /deltaAngle);
                steps++;
            }

            r = Math.min(maxr, r); //ensures we don't get virtual circles wandering off source properly

            //snaps the radius to one of a discrete set of sizes
            if (parameters.randomPlacementParameters.sizeCount > 0) {
                // Sizes form a geometric ladder from tileWidth to maxTileWidth: a ratio of 8 with
                // sizeCount 3 gives factor 2 and sizes 10, 20, 40, 80. Then r=35 gives floor(log2
                // 3.5) = 1, so r becomes 20, while r=7 gives index -1 and r=5.
                float sizeFactor = (float)Math.pow(maxTileWidth / tileWidth, 1.0f / this.parameters.randomPlacementParameters.sizeCount);
                int sizeIndex = (int)Math.floor(Math.log(r / tileWidth) / Math.log(sizeFactor));
                r = (float)(tileWidth*Math.pow(sizeFactor, sizeIndex)) ;
            }

            // The box is centred on the spot, and the same box times the scaling gives its place
            // in the destination.
            getTilesAt(x - r, y - r, 2.0f * r, 2.0f * r, scalingX * (x - r), scalingY * (y - r), scalingX * 2.0f * r, scalingY * 2.0f * r);
            // Progress is 1 minus the fraction of grid tiles still listed in notFullTiles.
            task.reportProgress("iterate", 1.0f - (float) grid.notFullTiles.size() / grid.getTileCount());
        }

    }

    @Override
    public void getTilesAt(float left, float top, float width, float height, float mosaicLeft, float mosaicTop, float mosaicWidth, float mosaicHeight) {
        super.getTilesAt(left, top, width, height, mosaicLeft, mosaicTop, mosaicWidth, mosaicHeight);

        if (grid != null) {
            float x = mosaicLeft + mosaicWidth / 2.0f;
            float y = mosaicTop + mosaicHeight/ 2.0f;


            float padding = parameters.randomPlacementParameters.spacing.getValue(0, 2, 1, destinationWidth, destinationHeight, x, y);
            // Proportional spacing multiplies the radius, so padding 1.5 on a 20-pixel radius
            // gives 30. Otherwise it adds padding minus 1 times 2.5% of the longer destination
            // side, so 1.4 on a 1000-pixel side adds 10 pixels.
            if (parameters.randomPlacementParameters.proportionalSpacing)
                grid.addCircle(mosaicWidth / 2.0f + mosaicLeft, mosaicHeight / 2.0f + mosaicTop, mosaicWidth / 2.0f * padding);
            else {
                float cellSpacing = 0.025f * Math.max(destinationWidth, destinationHeight);
                grid.addCircle(mosaicWidth / 2.0f + mosaicLeft, mosaicHeight / 2.0f + mosaicTop,  mosaicWidth / 2.0f + (padding-1.0f)*cellSpacing);
            }
        }
    }
}
