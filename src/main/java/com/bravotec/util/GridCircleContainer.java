package com.bravotec.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The GridCircleContainer implements spatial indexing of circles.
 *
 * The 2D space is organized as a grid of Tiles.
 * Circles are assigned to Tiles they partially overlap. When a Tile is fully covered
 * by a Circle, it is marked full and is no longer used when searching for clear positions.
 *
 * Convenience methods are provided to get empty positions, paint data
 * (for debugging or otherwise) and Tile and basic Circle info.
 *
 */
public class GridCircleContainer {

  /**
   * Contains references to overlapping circles.
   * A "full" Tile is fully covered by the set of contained circles.
   *
   */
  protected static class Tile {

    /** The grid i index */
    public int i;
    /** The grid j index */
    public int j;
    /** Is this Tile considered full? */
    public boolean full = false;
    /** The list of add/encompassing Circles */
    public ArrayList<Circle> circles = new ArrayList<Circle>();

    /** Tells if the tile is empty or not. */
    public final boolean isEmpty() {
      return circles.isEmpty();
    }

    /**
     * Fast test to tell if a point is present in any of the tile's circle.
     *
     * @param x the x coordinate to test
     * @param y the y coordinate to test
     * @return true if the point is contained in any of the tile's circles
     */
    public final boolean pointContainedByCircle(float x, float y) {
      for (Circle circle : circles) {
        if (circle.contains(x, y)) {
          return true;
        }
      }
      return false;
    }

  }



  /**
   * To define the Circle information:
   * Radius and Center coordinates.
   *
   * Optimized to avoid recomputation of data.
   *
   */
  public static class Circle {

    /** The x coordinate of the center of the circle. */
    public float x=0;
    /** The y coordinate of the center of the circle. */
    public float y=0;
    /** The radius of the circle. */
    public float radius=0;
    /** The square radius of the circle. */
    public float sqrRadius;

    public Circle() {
    }

    /**
     * Creates a new circle object with center (x,y) and given radius.
     *
     * @param x the x coordinate for the center of the circle
     * @param y the y coordinate for the center of the circle
     * @param radius the circle radius
     */
    public Circle(float x, float y, float radius) {
      this.x=x;
      this.y=y;
      this.radius=radius;
      // Cached for contains() and the distance tests. It is set only by this constructor, so the
      // no-argument constructor leaves it at 0 even if radius is changed later.
      this.sqrRadius = radius*radius;
    }

    /**
     * Tells if the Circle geometrically contains the point (x,y)
     * @param x
     * @param y
     */
    public final boolean contains(float x, float y) {
      // The test is strict, so points on the edge are not contained.
      return Numeric.sqr(x-this.x)+Numeric.sqr(y-this.y) < sqrRadius;
    }

    /**
     * Creates a new Circle with same center but different radius.
     *
     * @param dRadius delta radius
     * @return a newly allocated Circle centered on the same point, with a variation of the radius
     */
    public Circle obtainConcentricCircle(float dRadius) {
      // This goes through the three-argument constructor, so sqrRadius is filled in.
      return new Circle(this.x, this.y, this.radius + dRadius);
    }
  }



  /** The 2D grid */
  protected Tile[] grid;

  /** Allows getRandomClearPositionWithClearance to use ordered Tiles instead of random ones */
  protected boolean orderedMode = false;
  /** The next orderedMode Tile index */
  protected int orderedTileIndex = 0;

  // Tuning paramaters //

  /** Maximum number of independently randomly generated grid tiles in the hope to find one that's not full */
  protected int maxStepsForRandomTile = 10;

  /** When looking for an available position, its maximum */
  protected int maxStepsForGetClearPosition = 50;
  protected int maxOverTileStepsForGetClearPosition = 100;

  /** The currently used circles */
  public ArrayList<Circle> circles = new ArrayList<Circle>();
  /** A temporary container for debugging circles */
  public ArrayList<Circle> debugCircles = new ArrayList<Circle>();

  /** List of not full grid tiles */
  public HashSet<Tile> notFullTiles = new HashSet<Tile>();
  /** Array of not full grid tiles */
  public ArrayList<Tile> notFullTilesArray = null;

  protected float width, height;
  /** How much horizontal space is covered by a tile? */
  protected float tileWidth;
  /** How much vertical space is covered by a tile? */
  protected float tileHeight;
  /** Cached value, could be useful */
  protected float tileDiagonal;
  /** How many tiles horizontally?  */
  protected int gridWidth;
  /** How many tiles vertically? */
  protected int gridHeight;
  /** The total number of tiles */
  protected int tileCount;
  /** The number of full tiles above which the array maintainance cost is too big to be worth it */
  protected int maxFullTilesForArrayMaintainance;

  /**
   * The unique and only constructor for GridCircleContainer objects
   *
   * @param width           the width of the space to be covered.
   * @param height          the height of the space to be covered.
   * @param tileWidth       the horizontal size of a single Tile.
   * @param tileHeight      the vertical size of a single Tile.
   * @param clearPositionRetries the maximum number of retries before giving up a getClearPosition() search
   */
  public GridCircleContainer(float width, float height, float tileWidth, float tileHeight, int clearPositionRetries) {
    this.width = width;
    this.height = height;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.tileDiagonal = Numeric.distance(0, 0, tileWidth, tileHeight);
    // Ceil adds a partial last column or row. Samples taken there can fall beyond width or height,
    // and the border check in the search methods rejects them.
    this.gridWidth=(int)Math.ceil(width/tileWidth);
    this.gridHeight=(int)Math.ceil(height/tileHeight);
    tileCount = gridWidth*gridHeight;
    // Truncated to an int. Example: a 10x10 grid gives 90.
    this.maxFullTilesForArrayMaintainance = (int)(gridWidth*gridHeight*0.9);

    // This replaces the default of 50. The value should be at least 1, since each search loop
    // always runs one pass anyway.
    this.maxStepsForGetClearPosition = clearPositionRetries;

    initGrid();
  }

  /**
   * Initializes the internal grid.
   */
  protected void initGrid() {
    // The index is gridWidth*j+i, matching getTileAt, and row-major order is what
    // getOrderedNotFullTile depends on.
    grid = new Tile[gridWidth*gridHeight];
    int idx=0;
    for (int j=0; j<gridHeight; j++) {
      for (int i=0; i<gridWidth; i++) {
        grid[idx] = new Tile();
        grid[idx].i = i;
        grid[idx].j = j;
        this.notFullTiles.add(grid[idx]);
        idx++;
      }
    }
  }

  /**
   * Add a Circle to the container.
   *
   * @param x the x coordinate of the center
   * @param y the y coordinate of the center
   * @param radius the radius of the circle
   */
  public void addCircle(float x, float y, float radius) {
    float minX, maxX;
    int minI, maxI, minJ, maxJ;
    float dy, dx;
    float tx1, tx2, ty1, ty2;

    Circle circle = new Circle(x, y, radius);

    circles.add(circle);

    // First, determine pessimistic tile boundaries
    minJ = gridIndexForY(y-radius);
    maxJ = gridIndexForY(y+radius);
    minJ = Math.max(0, minJ);
    maxJ = Math.min(gridHeight-1, maxJ);

    for (int j=minJ; j<=maxJ; j++) {
      // dy and dx are the row's top and bottom borders, both measured as offsets from the center
      // in units of the radius. If the signs differ, the row holds the center and the full width
      // of the circle is used.
      dy = (getGridLowY(j)-y)/radius;
      dx = (getGridHighY(j)-y)/radius;
      // Use the row border closest to the center (or the center itself if the
      // row contains it) to get the widest horizontal extent of the circle in this row
      if (dy<0 && dx>0)
        dy = 0;
      else
        dy = Math.min(1, Math.min(Math.abs(dy), Math.abs(dx)));
      // This is the half-chord at the row edge nearest the center. Example: an offset of 0.6r
      // gives a half-width of sqrt(1-0.36)*r = 0.8r.
      dx = (float)Math.sqrt(1-Numeric.sqr(dy))*radius;

      minX = x-dx;
      maxX = x+dx;

      minI=gridIndexForX(minX);
      maxI=gridIndexForX(maxX);

      minI = Math.max(0, minI);
      maxI = Math.min(gridWidth-1, maxI);
      for (int i=minI; i<=maxI; i++) {
        Tile tile = getTileAt(i, j);
        tile.circles.add(circle);

        // Compute if the circle completely covers the tile
        tx1 = getGridLowX(i);
        tx2 = getGridHighX(i);
        ty1 = getGridLowY(j);
        ty2 = getGridHighY(j);

        // All four corners must lie strictly inside the circle before the tile is marked full.
        // Since a circle is convex, the whole rectangle is then covered. Coverage by several
        // circles together is never detected here.
        if (circle.contains(tx1, ty1)
            && circle.contains(tx2, ty1)
            && circle.contains(tx1, ty2)
            && circle.contains(tx2, ty2)) {
          setFull(tile);
        }
      }
    }
  }

  protected void setFull(Tile tile) {
    tile.full = true;
    notFullTiles.remove(tile);
    // The cached array would still hold the tile that just became full. It is dropped and rebuilt
    // lazily by getRandomNotFullTile.
    notFullTilesArray = null; // remove the maintainance overhead
  }

  /**
   * Returns the total number of Tiles in the grid.
   *
   * @return the number of Tiles in the grid
   */
  public float getTileCount() {
    return tileCount;
  }

  /**
   * Returns the grid ordinate given a Real x coordinate.
   *
   * @param x
   * @return the grid column index, which may lie outside the grid range
   */
  public final int gridIndexForX(float x) {
    // Floor rather than a cast keeps negative coordinates in column -1 instead of rounding them to
    // 0.
    return (int)Math.floor(x / tileWidth);
  }

  /**
   * Returns the grid ordinate given a Real y coordinate.
   *
   * @param y
   * @return the grid row index, which may lie outside the grid range
   */
  public final int gridIndexForY(float y) {
    return (int)Math.floor(y / tileHeight);
  }

  /**
   * Returns the Real coordinate of the west border of the grid column corresponding to {@code i}.
   *
   * @param i the grid column number
   * @return the minimum Real x coordinate for the grid column
   */
  public final float getGridLowX(int i) {
    return i*tileWidth;
  }

  /**
   * Returns the Real coordinate of the east border of the grid column corresponding to {@code i}.
   *
   * @param i the grid column number
   * @return the maximum Real x coordinate for the grid column
   */
  public final float getGridHighX(int i) {
    return (i+1)*tileWidth;
  }

  /**
   * Returns the Real coordinate of the north border of the grid row corresponding to {@code j}.
   *
   * @param j the grid row number
   * @return the minimum Real y coordinate for the grid row
   */
  public final float getGridLowY(int j) {
    return j*tileHeight;
  }

  /**
   * Returns the Real coordinate of the south border of the grid row corresponding to {@code j}.
   *
   * @param j the grid row number
   * @return the maximum Real y coordinate for the grid row
   */
  public final float getGridHighY(int j) {
    return (j+1)*tileHeight;
  }

  /**
   * Retrieves the Tile with the matching grid ordinates.
   *
   * @param i
   * @param j
   * @return the matching Tile or null if the matching coordinate doesn't exist in the grid
   */
  public Tile getTileAt(int i, int j) {
    if (i<0 || i>=gridWidth || j<0 || j>=gridHeight) {
      return null;
    }
    // Row-major index. Out-of-range input returns null, so callers must stay within bounds.
    return grid[gridWidth*j+i];
  }

  /**
   * Retrieves a random position somewhere where there is no circle overlapping.
   * This means the search look for a not full Tile and then return a random position in it.
   *
   * @param distanceFromBorders make sure the point is at least at this distance from borders
   * @return a random position somewhere where there is no circles.
   */
  public PointF getRandomClearPosition(float distanceFromBorders) {
      while (true) {
        Tile tile = this.getRandomNotFullTile();
        if (tile == null) {
          return null;
        }

        int steps=0;

        boolean covered = false;
        boolean overTile = false;
        float x, y;

        do {
          // Compute a random position inside the tile ... boundaries
          x = Numeric.rndRealRange(getGridLowX(tile.i), getGridHighX(tile.i));
          y = Numeric.rndRealRange(getGridLowY(tile.j), getGridHighY(tile.j));

          // Take borders into account: a sample in the margin fails like a covered one, so a tile
          // that lies wholly in the margin is marked full below
          overTile = x<distanceFromBorders || x>=(width-distanceFromBorders)
              || y<distanceFromBorders || y>=(height-distanceFromBorders);

          // This checks only the tile's own circles. A circle counts for every tile its row span
          // reaches in addCircle.
          covered = overTile || tile.pointContainedByCircle(x, y);
          steps++;

          if (Log.hasDebug() && steps>5) {
            Log.d("GRID", "looking for clear position : step="+steps);
          }

          // the last test is to avoid infinite loops in degenerate cases
        } while (covered && steps<maxStepsForGetClearPosition);

        // Every sample in this tile was covered or in the margin, so the tile is marked full and
        // another tile is tried. This continues until getRandomNotFullTile returns null.
        if (covered) {
          setFull(tile);
          continue;
        }

        return new PointF(x, y);
      }
  }

  /**
   * Retrieves a random position somewhere where there is no circle overlapping,
   * with a clearance of at least {@code clearanceDistance}.
   * This means the search look for a not full Tile and then return a random position in it.
   *
   * @param distanceFromBorders make sure the point is at least at this distance from borders
   * @param clearanceDistance the minimum distance from another contained circle
   * @return a random circle with radius exactly as the clearance around the center point
   */
  public Circle getRandomClearPositionWithClearance(float distanceFromBorders, float clearanceDistance) {
      while (true) {
        Tile tile;

        if (this.orderedMode) {
          tile = getOrderedNotFullTile();
        } else {
          tile = getRandomNotFullTile();
        }

        if (tile == null) {
          return null;
        }

        int steps=0;
        float visibleRadius = 0;
        float x,y;
        boolean outterTile = false;

        do {
          // Compute a random position inside the tile ... boundaries
          x = Numeric.rndRealRange(getGridLowX(tile.i), getGridHighX(tile.i));
          y = Numeric.rndRealRange(getGridLowY(tile.j), getGridHighY(tile.j));

          // Take borders into account
          if (x<distanceFromBorders || x>=(width-distanceFromBorders)
              || y<distanceFromBorders || y>=(height-distanceFromBorders)) {
            outterTile = true;
            break;
          }

          // An empty tile has no bound on its radius, so the full scan over all circles is used.
          // It may return Float.MAX_VALUE.
          if (tile.isEmpty()) {
            visibleRadius = getLargestPossibleRadius(x, y);
          } else {
            // The tile already holds circles: limit the search to a tile diagonal
            visibleRadius = getLargestPossibleRadius(x, y, tileDiagonal);
          }
          steps++;

          // the last test is to avoid infinite loops in degenerate cases
        } while (visibleRadius<clearanceDistance && steps<maxStepsForGetClearPosition);

        // This also happens when the loop broke on the border check while visibleRadius was still
        // 0 and clearanceDistance was greater than 0. In that case the tile is marked full even
        // though it was never sampled.
        if (visibleRadius<clearanceDistance) {
          // All tests have failed: give up on this tile
          setFull(tile);
          continue;
        }

        if (outterTile) {
          continue;
        }

        return new Circle(x, y, visibleRadius);
      }
  }


  /**
   * Computes the largest radius that can fit with center in {@code (x,y)}
   * and without intersecting any other existing circle in the setup.
   *
   * @param x
   * @param y
   */
  public float getLargestPossibleRadius(float x, float y) {
    // largestPossibleRadius is modified
    // sqrLargestRadius is cached for the inner loop
    float largestPossibleRadius = Float.MAX_VALUE;
    float sqrLargestRadius = Float.MAX_VALUE;

    int i = 0;
    int circlesCount = circles.size();

    while (i<circlesCount) {
      Circle circle = circles.get(i);

      // Skip circles too far away to constrain the current radius
      float sqrDist = Numeric.sqrDistance(circle.x, circle.y, x, y);
      // Skip test is the expanded form of sqrDist >= (circle.radius + largestPossibleRadius)^2, so
      // the circle cannot cut into the current candidate. Example: radii 3 and 4 give 9 + 16 + 24
      // = 49 = 7^2. No square root is taken on this path.
      if (sqrDist >= circle.sqrRadius + sqrLargestRadius + 2*circle.radius*largestPossibleRadius) {
        i++;
        continue;
      }

      // Compute the radius that will make the new circle tangent to the current one
      float r = (float)Math.sqrt(sqrDist) - circle.radius;

      // A center on or inside an existing circle leaves no room at all, so the scan stops early
      // with 0.
      if (r<=0) {
        return 0;
      }

      // The skip test let only circles closer than the current bound through, so r is always
      // smaller here and the bound only shrinks.
      largestPossibleRadius = r;
      sqrLargestRadius = r*r;

      // Once enough circles have been scanned, switch to the tile based search when the
      // area it has to cover is small compared to the share of circles left to scan
      if (i>50) {
        // This compares the grid share covered by the square of side 2r around the point, times
        // 1.3, with the share of circles still unscanned. Example: r=10 on 20x20 tiles in a 10x10
        // grid gives 400/400/100*1.3 = 0.013, so the switch happens while more than 1.3% of the
        // circles are left.
        float optimalFillingRatio = (4*sqrLargestRadius)/tileHeight/tileWidth;
        optimalFillingRatio = optimalFillingRatio / gridWidth / gridHeight * 1.3f;
        float potentialFillingRatio = (float)(circlesCount-i) / circlesCount;
        if (optimalFillingRatio < potentialFillingRatio) {
          // The current radius bounds the tile search, so that search can only return this value
          // or a smaller one.
          return this.getLargestPossibleRadius(x, y, largestPossibleRadius);
        }
      }
      i++;
    }

    // Float.MAX_VALUE if no circle constrains the point, else the largestPossibleRadius
    return largestPossibleRadius;
  }

  /**
   * Computes the largest radius that can fit with center in (x,y)
   * and without intersecting any other existing circle in the setup.
   * I use a bounding box to traverse the tiles and find the largest radius.
   *
   * @param x
   * @param y
   * @param maxRadius given a precomputed maxRadius, constraint the search
   */
  public float getLargestPossibleRadius(float x, float y, float maxRadius) {
    // largestPossibleRadius is modified
    // sqrLargestRadius is cached for the inner loop
    float largestPossibleRadius = maxRadius;
    float sqrLargestRadius  = maxRadius*maxRadius;

    int oriI = gridIndexForX(x);
    int oriJ = gridIndexForY(y);
    int minI = gridIndexForX(x-maxRadius);
    int maxI = gridIndexForX(x+maxRadius);
    int minJ = gridIndexForY(y-maxRadius);
    int maxJ = gridIndexForY(y+maxRadius);

    minI = Math.max(0, minI);
    maxI = Math.min(gridWidth-1, maxI);
    minJ = Math.max(0, minJ);
    maxJ = Math.min(gridHeight-1, maxJ);

    int i, j;

    // Looks intuitive: just start from the center and expand radially
    j=oriJ;
    while (j>=minJ) {
      // This is never true inside the loop because of the while test. Clamping happens only
      // through the bounds.
      if (j<minJ)
        j = minJ;
      i=oriI;
      while (i>=minI) {
        if (i<minI)
          i=minI;
        // The tile is not null here: minI and minJ are clamped at 0 and maxI and maxJ at the last
        // index. oriI and oriJ must lie inside the grid, which the border filter in the callers
        // ensures for any point in range.
        Tile tile = getTileAt(i, j);
        for (Circle circle : tile.circles) {

          float sqrDist = Numeric.sqrDistance(circle.x, circle.y, x, y);
          // Same skip test as the full scan: it is true when the distance is at least
          // circle.radius + largestPossibleRadius, so only circles that would cut the current
          // radius are examined.
          if (sqrDist >= circle.sqrRadius + sqrLargestRadius + 2*circle.radius*largestPossibleRadius) {
            continue;
          }

          // Compute the radius that will make the new circle tangent to the current one
          float r = (float)Math.sqrt(sqrDist) - circle.radius;

          if (r<=0) {
            return 0;
          }

          largestPossibleRadius = r;
          sqrLargestRadius = r*r;

          // The window only shrinks as the radius drops, so tiles already passed stay valid. Rows
          // and columns not yet reached are skipped.
          minI = Math.max(minI, gridIndexForX(x-largestPossibleRadius));
          maxI = Math.min(maxI, gridIndexForX(x+largestPossibleRadius));
          minJ = Math.max(minJ, gridIndexForY(y-largestPossibleRadius));
          maxJ = Math.min(maxJ, gridIndexForY(y+largestPossibleRadius));
        }

        // Columns go right from oriI up to maxI, then jump to oriI-1 and go left until they drop
        // below minI. Rows follow the same pattern. maxI is read again on every step, so a shrink
        // takes effect at once.
        if (i>=oriI)
          if (i<maxI)
            i++;
          else
            i=oriI-1;
        else
          i--;
      }

      if (j>=oriJ)
        if (j<maxJ)
          j++;
        else
          j=oriJ-1;
      else
        j--;
    }


    // maxRadius if no circle constrains the point, else the largestPossibleRadius
    return largestPossibleRadius;
  }

  /**
   * To retrieve a random Tile where to test for availability of areas.
   *
   * @return the Tile to be tested for proximity with a new candidate circle
   */
  public Tile getRandomNotFullTile() {
    Tile tile;
    if (notFullTilesArray==null) {
      // Random picking is tried only while at most 90% of tiles are not full, that is, while at
      // least about 10% are full. The comparison is against the count of not-full tiles.
      if (notFullTiles.size()<=this.maxFullTilesForArrayMaintainance) {
        // not everything is full, so there is a good chance
        // to find a not full tile by random picking.
        int steps=0;
        do {
          tile = getTileAt(Numeric.rnd(gridWidth), Numeric.rnd(gridHeight));
          steps++;
        } while (tile.full && steps<this.maxStepsForRandomTile);
        if (!tile.full) {
          return tile;
        }
      }
      // Once built, this snapshot is reused until the next setFull drops it.
      notFullTilesArray = new ArrayList<Tile>(notFullTiles);
    }

    // null means every tile is full. Callers return null to their own caller in this case.
    if (notFullTilesArray.isEmpty()) {
      return null;
    } else {
      return notFullTilesArray.get(Numeric.rnd(notFullTilesArray.size()));
    }
  }

  /**
   * To retrieve an available tile in order, from top-left to right-bottom.
   *
   * @return the Tile to be tested for proximity with a new candidate circle
   */
  public Tile getOrderedNotFullTile() {
    // orderedTileIndex never moves backwards, so tiles marked full are skipped only once. The
    // order is row by row, because of the idx layout in initGrid.
    while (orderedTileIndex<tileCount && grid[orderedTileIndex].full) {
      orderedTileIndex++;
    }
    return (orderedTileIndex<tileCount)?grid[orderedTileIndex]:null;
  }


  // BASIC GRID DISPLAY //

  /**
   * Paints non-full tiles for visual debugging.
   *
   * @param canvas the canvas to paint free areas on
   */
  public void paintNonFull(Canvas canvas) {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFF0000);
    for (int j=0; j<gridHeight; j++) {
      for (int i=0; i<gridWidth; i++) {
        Tile tile = getTileAt(i, j);
        if (tile.full==true) {
          continue;
        }
        canvas.drawRect(getGridLowX(i), getGridLowY(j), getGridHighX(i), getGridHighY(j), paint);
      }
    }
  }


  /**
   * Paints full tiles for visual debugging.
   *
   * @param canvas the canvas to paint covered areas on
   */
  public void paintFull(Canvas canvas) {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFF0000);
    for (int j=0; j<gridHeight; j++) {
      for (int i=0; i<gridWidth; i++) {
        Tile tile = getTileAt(i, j);
        if (tile.full==false) {
          continue;
        }
        canvas.drawRect(getGridLowX(i), getGridLowY(j), getGridHighX(i), getGridHighY(j), paint);
      }
    }
  }

  /**
   * Paints all the circles on the container.
   *
   * @param canvas the target canvas
   */
  public void paintCircles(Canvas canvas) {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFF0000);
    for (Circle circle : circles) {
      // A new RectF is allocated for every circle.
      canvas.drawOval(new RectF(circle.x-circle.radius, circle.y-circle.radius, circle.x+circle.radius, circle.y+circle.radius), paint);
    }
    paint.setColor(0xFF00FF00);
    for (Circle circle : debugCircles) {
      canvas.drawOval(new RectF(circle.x-circle.radius, circle.y-circle.radius, circle.x+circle.radius, circle.y+circle.radius), paint);
    }
  }

  /**
   * Add a debug circle.
   *
   * @param circle a circle to be displayed on debug visualization
   */
  public void addDebugCircle(Circle circle) {
    debugCircles.add(circle);
  }






  /**
   * This alters the behaviour of getRandomClearPositionWithClearance() such that Tiles are taken
   * in order of appearance (from left to right, from top to bottom). By default, Tiles are
   * taken randomly.
   *
   * @param orderedMode the new mode to be set
   */
  public void setOrderedMode(boolean orderedMode) {
    this.orderedMode = orderedMode;
  }


}
