package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.bravotec.util.GridCircleContainer;
import com.bravotec.util.Numeric;

import java.util.ArrayList;

public class RandomMosaicProducer implements MosaicProducer {

	// logging
	private final static String TAG = RandomMosaicProducer.class.getName();

	// paint to draw with
	protected Paint paint = new Paint();

	// complex object
	protected RecursiveTileParameters parameters;

	// variable for tile generation
	protected int subTileHorizontalCount;
	protected int subTileVerticalCount;
	protected ArrayList<int[]> subTiles;
	protected float tileWidth;
	protected float tileHeight;
	protected float destinationTileWidth;
	protected float destinationTileHeight;
	protected boolean adaptive;
	protected float perPixelDistanceThreshold;
	protected int maxSubdivides;
	protected boolean prefillBackground;

	protected RecursiveTileParameters mosaicParameters;

	// make the random tile producer
	public RandomMosaicProducer() {

		// create the paint can
		paint.setAntiAlias(true);

		// parameters
		parameters = null;

		// tile related
		subTileHorizontalCount = 8;
		subTileVerticalCount = 8;
		subTiles = new ArrayList<int[]>();
		tileWidth = 200;
		tileHeight = 200;
		destinationTileWidth = 512;
		destinationTileHeight = 512;
		adaptive = true;
		perPixelDistanceThreshold = 50;
		maxSubdivides = 5;
		prefillBackground = false;

		// init this instance
		init();

	}

	// make the random tile producer
	public RandomMosaicProducer(RecursiveTileParameters parameters) {

		// create the paint can
		paint.setAntiAlias(true);

		// parameters
		this.parameters = null;

		// tile related
		subTileHorizontalCount = 8;
		subTileVerticalCount = 8;
		subTiles = new ArrayList<int[]>();
		tileWidth = 200;
		tileHeight = 200;
		destinationTileWidth = 512;
		destinationTileHeight = 512;
		adaptive = true;
		perPixelDistanceThreshold = 50;
		maxSubdivides = 5;
		prefillBackground = false;

		// init this instance
		init();

		// add the parameters
		this.parameters = parameters;

	}

	public void setSquareTileDimensions(int size) {
		tileWidth = tileHeight = size;
	}

	/**
	 * Renders each tile template once onto an 8x8 grid and keeps, per cell, the 1-based colour
	 * index that covers it. Cells whose value falls outside 1..arity are skipped by getTileColors
	 * and getTileFit.
	 */
	public void init() {

		// generate all the sub tiles
		for (int ti = 0; ti < getTileCount(); ++ti) {

			// create the tile colour palette
			Bitmap b = Bitmap.createBitmap(subTileHorizontalCount,
					subTileVerticalCount, Bitmap.Config.ARGB_8888);

			// get the color counts
			int[] tileColors = new int[getColorCountForTile(ti)];
			for (int ci = 0; ci < tileColors.length; ++ci) {
				// Colour index ci is stored as grey level ci+1, so a red value of 0 never names a
				// colour.
				tileColors[ci] = Color.rgb(ci + 1, ci + 1, ci + 1);
			}

			// get a canonical pixel map of this tile
			Canvas c = new Canvas(b);
			// applyEffect is false, and parameters is still null when this runs from either
			// constructor, so no random transform or border changes the template.
			drawTile(c, ti, 0, 0, subTileHorizontalCount, subTileVerticalCount,
					tileColors, 0, false);

			// and convert it back to an array
			int[] pixels = new int[subTileHorizontalCount * subTileVerticalCount];
			b.getPixels(pixels, 0, subTileHorizontalCount, 0, 0,
					subTileHorizontalCount, subTileVerticalCount);

			// creates the red component of each pixel (will be r=g=b since tiles
			// are greyscale)
			for (int i = 0; i < pixels.length; ++i)
				pixels[i] = Color.red(pixels[i]);

			// add this tile to the list
			subTiles.add(pixels);

			// recycle the bitmap
			b.recycle();
		}

	}

	@Override
	public Bitmap makeMosaic(Bitmap source) {
		
		long startTime = System.currentTimeMillis();

		// get the size of the source image
		int sw = source.getWidth();
		int sh = source.getHeight();
		Log.d(TAG, "---------source dim:" + sw + "x" + sh);

		// set the tile size so that the tile count gives the right overall destination size
		setSquareTileDimensions(Math.min(sw, sh) / parameters.tileCount);

		// build the output bitmap (maybe larger depending on the desired output size param)
		int dw, dh;
		float scaling;
		// The longer side takes destinationLargestDimension and the shorter side keeps the aspect
		// ratio. For a 1000x800 source and 2000: dw=2000, dh=1600, destination tiles are 1600/20 =
		// 80, and scaling is 2.
		if (sw > sh) {
			dw = parameters.destinationLargestDimension;
			dh = (int) ((float) (parameters.destinationLargestDimension * sh) / (float) sw);
			destinationTileWidth = destinationTileHeight = (int) ((float) dh / parameters.tileCount);
		} else {
			dw = (int) ((float) (parameters.destinationLargestDimension * sw) / (float) sh);
			dh = parameters.destinationLargestDimension;
			destinationTileWidth = destinationTileHeight = (int) ((float) dw / parameters.tileCount);
		}
		// scaling maps source coordinates to destination coordinates and is used on both axes. The
		// aspect ratio is kept, so the two axes differ only by rounding.
		scaling = (float) dw / (float) sw;

		Log.d(TAG, "creating destination bitmap size=" + dw + "x" + dh + " with destinationTileSize=" + destinationTileWidth);
		
		// create the mosaic destination bitmap
		Bitmap dest = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);

		// create the no-effect bitmap and make it equal to dest if no
		// post-effects
		Canvas cvLoRes = new Canvas(dest);
		Bitmap bmpNoVFX = null;
		Canvas cvNoVFX = null;
		// With no post effects, the unaffected image is dest itself and cvNoVFX stays null, so
		// findBestTile draws each tile only once.
		if (requiresNoEffectBitmap()) {
			bmpNoVFX = hasPostEffects() ? Bitmap.createBitmap(dw, dh,
					Bitmap.Config.ARGB_8888) : dest;
			cvNoVFX = hasPostEffects() ? new Canvas(bmpNoVFX) : null;
		}

		// clear the picture to background color
		paint.setColor(parameters.backgroundColor);
		// The background must be painted before plotting, because the random plots leave gaps
		// wherever no circle fits.
		cvLoRes.drawRect(0, 0, cvLoRes.getWidth(), cvLoRes.getHeight(), paint);

		// find best tiles
		randomPlot3(source, cvNoVFX, bmpNoVFX, sw, sh, dw, dh, scaling, cvLoRes);
		
		// return the picture
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "makeMosaic: " + (endTime-startTime) + "ms");
		return dest;
	}

	/**
	 * Paints a 100x100 grid of source samples so that uncovered areas show the image's own
	 * colours. Each cell is drawn 1 px larger on every side so rounding leaves no seams between
	 * cells. Here x walks rows and y walks columns.
	 */
	private void prefillBackground(Bitmap source, Canvas cvLoRes, int sw, int sh, int dw,
			int dh) {
		// fill the background with a coarse sampling of the source image
		if (prefillBackground) {
			Paint p = new Paint();
			int SX = 100;
			int SY = 100;
			for (int x = 0; x < SX; ++x) {
				for (int y = 0; y < SY; ++y) {
					int color = source.getPixel((int) ((y + .5f) * sw / SX),
									(int) ((x + .5f) * sh / SY));
					p.setColor(color);
					cvLoRes.drawRect((dw*y)/SX-1, (x*dh)/SY-1, (dw*(y+1))/SX+1, (dh*(x+1))/SY+1, p);
				}
			}
		}
	}

	/**
	 * Older variant of the random plot. Unlike randomPlot3, it passes the radius as the tile size,
	 * so that tile's square starts at the centre minus the radius.
	 */
	private void randomPlot1(Bitmap source, Canvas cvNoVFX, Bitmap bmpNoVFX, int sw, int sh,
			int dw, int dh, float scaling, Canvas cvLoRes) {
		int N = 10000;
		int maxSteps = 1000;

		// the minimum radius = 0.005 the width of the canvas
		float minRadius = (sw / 200f);

		// the radius grows by this step on each revolution of the spiral
		float radiusStep = minRadius / 2f;

		prefillBackground(source, cvLoRes, sw, sh, dw, dh);
		
		GridCircleContainer grid = new GridCircleContainer(dw, dh, minRadius*scaling, minRadius*scaling, 50);

		for (int i = 0; i < N; ++i) {
			// the first point is actually at the origin location being explored
			float x = 0, y = 0, maxRadius = 10000f;
			
			// try to find a clear spot
			int steps = 0;
			do {
				PointF p = grid.getRandomClearPosition(minRadius*scaling);
				if (p == null) return;
				x = p.x;
				y = p.y;
			} while (maxRadius<minRadius && steps<maxSteps);
			x /= scaling;
			y /= scaling;

			// now that we have a clear space of at least 'minR' around this point 
			// make the max radius the max possible radius (minimum of the 4 directions to the sides)
			maxRadius = Math.min(maxRadius, Math.min(Math.min(x, sw-x),Math.min(y, sh-y)));

			if (i%10==0)
				Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxRadius);
			
			// get the colour at the search location
			int initialColor = source.getPixel((int) x, (int) y);
			
			// process this location 
			int currentColor = initialColor;
			float distance = 0f;
			float radius = minRadius;
			float angle = 0f;
			steps = 0;
			do {
				// find the new (x,y) for the next step down the ray
				float nx = x + (float) Math.cos(angle)*radius;
				float ny = y + (float) Math.sin(angle)*radius;
				
				// find its colour
				currentColor = source.getPixel((int) nx, (int) ny);

				// measure its RGB distance to the initial colour
				distance = BitmapUtils.rgbDistanceInt(initialColor, currentColor);
				
				// advance along the spiral by a constant arc length; the radius grows by
				// radiusStep on each full revolution
				float strideAngle  = (float) (Math.PI/3f) * radiusStep / radius;
				angle += strideAngle;
				float stepRatio = (float) (strideAngle / (Math.PI*2f)); // ratio of the stride angle over a full revolution
				radius += radiusStep * stepRatio; // adjust the radius
				
				steps++;
			} while (distance<100f && radius<maxRadius); // threshold determines how colours must match before we agree to stop

			// get the best matching tile in that area
			findBestTile(grid, 
					source, 
					cvLoRes, 
					bmpNoVFX, 
					cvNoVFX,
					x-radius, y-radius, 
					radius, radius, 
					scaling*(x-radius), scaling*(y-radius), 
					scaling*radius, scaling*radius, 0);
		}
	}


	/**
	 * Variant without a grid: tiles may overlap. The colour threshold shrinks by a factor of 0.998
	 * per tile down to 70, so later tiles cover tighter colour patches.
	 */
	private void randomPlot2(Bitmap source, Canvas cvNoVFX, Bitmap bmpNoVFX, int sw, int sh,
			int dw, int dh, float scaling, Canvas cvLoRes) {
		int N = 1000;

		// the minimum radius = 0.005 the width of the canvas
		float minRadius = (sw / 200f);
		float radiusStep = minRadius / 2f;
		float maxDistance = 800;
		float minMaxDistance = 70;
		float maxDistanceMult = 0.998f;
		
		for (int i = 0; i < N; ++i) {
			// the first point is actually at the origin location being explored
			float x = Numeric.rndRealRange(minRadius, sw-minRadius);
			float y = Numeric.rndRealRange(minRadius, sh-minRadius);
			float maxRadius = Math.min(1024,Math.min(Math.min(x, sw-x),Math.min(y, sh-y)));

			if (i%10==0)
				Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxRadius);
			
			// get the colour at the search location
			int initialColor = source.getPixel((int) x, (int) y);
			
			// process this location 
			int currentColor = initialColor;
			float distance = 0f;
			float radius = minRadius;
			float angle = 0f;
			int steps = 0;
			do {
				// find the new (x,y) for the next step down the ray
				float nx = x + (float) Math.cos(angle)*radius;
				float ny = y + (float) Math.sin(angle)*radius;
				
				// find its colour
				currentColor = source.getPixel((int) nx, (int) ny);

				// measure its RGB distance to the initial colour
				distance = BitmapUtils.rgbDistanceInt(initialColor, currentColor);
				
				// advance along the spiral by a constant arc length; the radius grows by
				// radiusStep on each full revolution
				float strideAngle  = (float) (Math.PI/3f) * radiusStep / radius;
				angle += strideAngle;
				float stepRatio = (float) (strideAngle / (Math.PI*2f)); // ratio of the stride angle over a full revolution
				radius += radiusStep * stepRatio; // adjust the radius
				
				steps++;
			} while (distance<maxDistance && radius<maxRadius); // threshold determines how colours must match before we agree to stop

			// Example: after 100 tiles the threshold is about 800*0.998^100 ≈ 655.
			maxDistance = Math.max(minMaxDistance, maxDistance*maxDistanceMult);
			
			// get the best matching tile in that area
			findBestTile(null, 
					source, 
					cvLoRes, 
					bmpNoVFX, 
					cvNoVFX,
					x-radius, y-radius, 
					radius, radius, 
					scaling*(x-radius), scaling*(y-radius), 
					scaling*radius, scaling*radius, 0);
		}
	}


	/**
	 * Places up to N circular tiles at random clear spots. The grid works in destination
	 * coordinates, so sizes are multiplied by scaling going in, and positions are divided by it
	 * coming out.
	 */
	private void randomPlot3(Bitmap source, Canvas cvNoVFX, Bitmap bmpNoVFX, int sw, int sh,
			int dw, int dh, float scaling, Canvas cvLoRes) {
		int N = 10000;
		int maxSteps = 1000;

		// the minimum radius = 0.0025 the largest dimension of the canvas
		float minRadius = Math.max(sw, sh) / 400f;

		// the radius grows by this step on each revolution of the spiral
		float radiusStep = minRadius / 2f;

		prefillBackground(source, cvLoRes, sw, sh, dw, dh);
		
		// The grid cell is a fiftieth of the longer source side, expressed in destination pixels.
		float cellSize = Math.max(sw, sh)/ 50 * scaling;
		GridCircleContainer grid = new GridCircleContainer(dw, dh, cellSize, cellSize, 50);

		for (int i = 0; i < N; ++i) {
			// the first point is actually at the origin location being explored
			float x = 0, y = 0, maxRadiusOnCleared = 10000f;
			
			// try to find a clear spot with enough clearance
			int steps = 0;
			do {
				GridCircleContainer.Circle c = grid.getRandomClearPositionWithClearance(minRadius*scaling, minRadius*scaling);
				// A null result means the grid has no clear spot left, which ends the whole plot
				// early.
				if (c == null) return;
				x = c.x;
				y = c.y;
				maxRadiusOnCleared = c.radius;
				steps++;
				if (steps>5) Log.d(TAG, "looking for clear space with enough radius step=" + steps);
			} while (maxRadiusOnCleared<minRadius && steps<maxSteps);
			if (maxRadiusOnCleared<minRadius && steps==maxSteps) return; // give up after the maximum number of attempts
			
			x /= scaling;
			y /= scaling;
			maxRadiusOnCleared /= scaling;

			// now that we have a clear space of at least 'minR' around this point 
			// make the max radius the max possible radius (minimum of the 4 directions to the sides and the size of the clear space)
			float maxRadius = Math.min(maxRadiusOnCleared, Math.min(Math.min(x, sw-x),Math.min(y, sh-y)));

			if (i%10==0)
				Log.d(TAG, "tile " + i + " at " + x + ", " + y + " maxr=" + maxRadius);
			
			// get the colour at the search location
			int initialColor = source.getPixel((int) x, (int) y);
			
			// process this location 
			int currentColor = initialColor;
			float distance = 0f;
			float radius = minRadius;
			float angle = 0f;
			steps = 0;
			do {
				// find the new (x,y) for the next step down the ray
				float nx = x + (float) Math.cos(angle)*radius;
				float ny = y + (float) Math.sin(angle)*radius;
				
				// find its colour
				currentColor = source.getPixel((int) nx, (int) ny);

				// measure its RGB distance to the initial colour
				distance = BitmapUtils.rgbDistanceInt(initialColor, currentColor);
				
				// advance along the spiral by a constant arc length; the radius grows by
				// radiusStep on each full revolution
				float strideAngle  = (float) (Math.PI/3f) * radiusStep / radius;
				angle += strideAngle;
				float stepRatio = (float) (strideAngle / (Math.PI*2f)); // ratio of the stride angle over a full revolution
				radius += radiusStep * stepRatio; // adjust the radius
				
				steps++;
			} while (distance<200f && radius<maxRadius); // threshold determines how colours must match before we agree to stop
			// The last step can overshoot maxRadius, so the radius is clamped back before use as a
			// bounding box.
			radius = Math.min(maxRadius, radius);

			// get the best matching tile in that area
			findBestTile(grid, 
					source, 
					cvLoRes, 
					bmpNoVFX, 
					cvNoVFX,
					x-radius, y-radius, 
					2*radius, 2*radius, 
					scaling*(x-radius), scaling*(y-radius), 
					2*scaling*radius, 2*scaling*radius, 0);
		}
	}

	
	// find the best tile to represent this area
	private void findBestTile(GridCircleContainer grid, 
			Bitmap source,
			Canvas c, 
			Bitmap bmpNoVFX, 
			Canvas cvNoVFX, 
			float sX,
			float sY, 
			float sW, 
			float sH, 
			float dX, 
			float dY, 
			float dW,
			float dH, 
			int recursionLevel
			) {

		// find the best matching tile
		int bestTileIdx = 0;// always match tile 0 (it is the solid colour and
							// best final fallback
		float bestTileFit = Float.MAX_VALUE;
		int[] bestTileColors = null;

		// calculate the average colours at each locations (to find which tile
		// template will fit best)
		int[] rgb = new int[subTileHorizontalCount * subTileVerticalCount * 3];

		// sample the source image at the center of each subtile
		int index = 0;
		float ssx = sW / (float) subTileHorizontalCount;
		float ssy = sH / (float) subTileVerticalCount;
		for (int yy = 0; yy < subTileVerticalCount; ++yy) {
			int y = (int) Math.round(sY + ssy * (yy + 0.5));

			for (int xx = 0; xx < subTileHorizontalCount; ++xx) {
				// get coords at center of subtile
				int x = (int) Math.round(sX + ssx * (xx + 0.5));

				// get the pixel (black outside the source)
				int c0 = 0;
				// Samples outside source count as black. Squares overhanging an edge are therefore
				// pulled toward dark tiles.
				if (x >= 0 && x < source.getWidth() && y >= 0
						&& y < source.getHeight())
					c0 = source.getPixel(x, y);

				// get the rgb values
				rgb[index++] = Color.red(c0);
				rgb[index++] = Color.green(c0);
				rgb[index++] = Color.blue(c0);
			}
		}

		// find best tile
		for (int tileIdx = 0; tileIdx < getTileCount(); ++tileIdx) {

			// get the colours for this tile
			int[] tileColors = getTileColors(rgb, tileIdx, sX, sY, sW, sH);

			// get the fit at this size
			float tileFit = getTileFit(rgb, bmpNoVFX, tileIdx, tileColors, dX,
					dY, dW, dH, bestTileFit);

			// test if best so far
			if (tileFit < bestTileFit) {
				bestTileFit = tileFit;
				bestTileIdx = tileIdx;
				bestTileColors = tileColors;
			}

		}

		// draw the best tile
		if (bestTileColors != null) {
			// blend the colours
			int[] fusedColors = new int[bestTileColors.length / 3];
			for (int fi = 0; fi < fusedColors.length; ++fi) {
				// get the rgb components
				fusedColors[fi] = Color.rgb(bestTileColors[fi*3], 
						bestTileColors[fi*3+1],
						bestTileColors[fi*3+2]);
			}

			// update the grid layout
			if (grid != null) {
				// The circle is recorded in destination coordinates, which are the units the grid
				// was built in.
				grid.addCircle(dX+dW/2f, dY+dH/2f, dW/2f);
			}
			
			// draw the filtered best tile in the dest
			drawTile(c, bestTileIdx, dX, dY, dW, dH, fusedColors, recursionLevel,
					true);

			// does the 'no visual FX' bitmap need a copy as well?
			if (cvNoVFX != null)
				drawTile(cvNoVFX, bestTileIdx, dX, dY, dW, dH, fusedColors,
						recursionLevel, false);
		}
	}

	// gets the tile mean colours. returns 3 values (r, g, b) per tile colour
	public int[] getTileColors(int[] rgb, int tileIndex, float sX, float sY,
			float sW, float sH) {
		// get the tile map pixel array
		int[] tilePixels = subTiles.get(tileIndex);

		// find the arity of that tile
		int arity = getColorCountForTile(tileIndex);

		// find the colour mean pixels for this tile
		float[] tileMeanPixels = new float[arity * 3];

		// prepare for processing
		int[] tileCount = new int[arity];
		for (int ai = 0; ai < arity; ++ai) {
			tileCount[ai] = 0;
			tileMeanPixels[ai * 3] = 0;
			tileMeanPixels[ai * 3 + 1] = 0;
			tileMeanPixels[ai * 3 + 2] = 0;
		}

		// maintain index
		int mapi = 0;

		// compute the mean r,g,b pixel color for each tile color
		for (int yt = 0; yt < subTileVerticalCount; ++yt) {
			for (int xt = 0; xt < subTileHorizontalCount; ++xt) {
				// get the arity index (tile template)
				int ai = tilePixels[mapi] - 1;

				// 'add in' this pixel
				if (ai >= 0 && ai < arity) {
					tileCount[ai]++;

					// get the pixel color
					tileMeanPixels[ai * 3] += rgb[mapi * 3];
					tileMeanPixels[ai * 3 + 1] += rgb[mapi * 3 + 1];
					tileMeanPixels[ai * 3 + 2] += rgb[mapi * 3 + 2];
				}

				// next map index
				++mapi;
			}
		}

		// post-processing the means
		int[] meanRgb = new int[arity * 3];
		for (int ai = 0; ai < arity; ++ai) {
			// do we mean the numbers?
			if (tileCount[ai] == 0) {
				// no pixel for this colour: use black
				tileMeanPixels[ai * 3] = 0;
				tileMeanPixels[ai * 3 + 1] = 0;
				tileMeanPixels[ai * 3 + 2] = 0;
			} else {
				tileMeanPixels[ai * 3] /= (float) tileCount[ai];
				tileMeanPixels[ai * 3 + 1] /= (float) tileCount[ai];
				tileMeanPixels[ai * 3 + 2] /= (float) tileCount[ai];
			}
			meanRgb[ai * 3] = Math.round(tileMeanPixels[ai * 3]);
			meanRgb[ai * 3 + 1] = Math.round(tileMeanPixels[ai * 3 + 1]);
			meanRgb[ai * 3 + 2] = Math.round(tileMeanPixels[ai * 3 + 2]);
		}

		// apply the palette to the colours
		ArrayList<Integer> paletteExcluded = new ArrayList<Integer>();

		// this is for page-global palette
		if (parameters != null && parameters.palette != null) {
			int[] pixelColors = new int[meanRgb.length / 3];
			// fuse this color (one color per arity element)
			for (int fi = 0; fi < pixelColors.length; ++fi) {
				// get the rgb components
				pixelColors[fi] = Color.rgb(meanRgb[fi * 3],
						meanRgb[fi * 3 + 1], meanRgb[fi * 3 + 2]);
			}

			// process all pixel colours (apply global/local palette)
			for (int fi = 0; fi < pixelColors.length; ++fi) {
				// get the closest color that is available
				pixelColors[fi] = BitmapUtils.closestColor(pixelColors[fi],
						parameters.palette, paletteExcluded);
				// Each chosen colour is excluded from later picks, so a two-colour tile never gets
				// the same palette entry twice.
				paletteExcluded.add(pixelColors[fi]);
			}

			// put the new colours back in place
			for (int fi = 0; fi < pixelColors.length; ++fi) {
				meanRgb[fi * 3] = Color.red(pixelColors[fi]);
				meanRgb[fi * 3 + 1] = Color.green(pixelColors[fi]);
				meanRgb[fi * 3 + 2] = Color.blue(pixelColors[fi]);
			}
		} else if (parameters != null) {
			// this is for proximity enforcement (active when global palette not
			// used)
			if (parameters.dualColorMinDistance> 0f && meanRgb.length == 6) {
				// compute the distance
				float meanDist = BitmapUtils.rgbDistanceInt(meanRgb[0],
						meanRgb[1], meanRgb[2], meanRgb[3], meanRgb[4],
						meanRgb[5]);

				// is it too close ?
				if (meanDist < parameters.dualColorMinDistance) {
					// normalise the vector of difference between both colors
					float diffr = meanRgb[0] - meanRgb[3];
					float diffg = meanRgb[1] - meanRgb[4];
					float diffb = meanRgb[2] - meanRgb[5];

					// identical colours: push them apart along the grey axis
					if (diffr == 0f && diffg == 0f && diffb == 0f) {
						diffr = 1f;
						diffg = 1f;
						diffb = 1f;
					}

					// Normalises by the sum of absolute differences, an L1 measure. For example, a
					// diff of (10,0,0), a required distance of 30, and a measured distance of 10
					// give diffCoef 1, so each colour moves 10 away from the other on red.
					// Clamping to 0..255 can leave them closer than required.
					float totalDist = Math.abs(diffr) + Math.abs(diffg)
							+ Math.abs(diffb);

					// move the two new colours in opposite direction
					float diffCoef = (parameters.dualColorMinDistance - meanDist)
							/ totalDist / 2;
					meanRgb[0] = (int) Math.min(255, Math.max(0, meanRgb[0]
							+ diffr * diffCoef));
					meanRgb[1] = (int) Math.min(255, Math.max(0, meanRgb[1]
							+ diffg * diffCoef));
					meanRgb[2] = (int) Math.min(255, Math.max(0, meanRgb[2]
							+ diffb * diffCoef));
					meanRgb[3] = (int) Math.min(255, Math.max(0, meanRgb[3]
							- diffr * diffCoef));
					meanRgb[4] = (int) Math.min(255, Math.max(0, meanRgb[4]
							- diffg * diffCoef));
					meanRgb[5] = (int) Math.min(255, Math.max(0, meanRgb[5]
							- diffb * diffCoef));
				}
			}
		}

		// use it
		return meanRgb;
	}

	// finds the fit for a given tile located at a given location
	public float getTileFit(int[] rgb, Bitmap sourceBitmap, int tileIndex,
			final int[] tileRgb, float dX, float dY, float dW, float dH,
			float giveupValue) {
		// get the tile map pixel array
		int[] tilePixels = subTiles.get(tileIndex);

		// find the arity of the tile
		int arity = getColorCountForTile(tileIndex);

		// compute distance to current fit
		float pixelDistance = 0f;
		// giveupValue is a per-subtile average, so it is scaled to a running-sum bound. An 8x8
		// grid with best 12 stops once the sum reaches 768.
		float maxPxDistance = giveupValue
				* (subTileHorizontalCount * subTileVerticalCount);

		// judge by comparing pixel colour to tile colour
		int mapi = 0;
		int rgbi = 0;
		for (int yt = 0; yt < subTileVerticalCount; ++yt) {
			for (int xt = 0; xt < subTileHorizontalCount; ++xt) {
				// get rgb of this subtile
				int ar = rgb[rgbi++];
				int ag = rgb[rgbi++];
				int ab = rgb[rgbi++];

				// get the arity index (tile template)
				int ai = tilePixels[mapi] - 1;

				// compute distance to actual colour
				if (ai >= 0 && ai < tileRgb.length * 3) {
					int mr = tileRgb[ai * 3];
					int mg = tileRgb[ai * 3 + 1];
					int mb = tileRgb[ai * 3 + 2];
					pixelDistance += BitmapUtils.rgbDistanceInt(ar, ag, ab, mr, mg, mb);
					// An early exit is only valid when the fit is the pixel distance alone. With
					// continuity weighting, a large pixel sum could still win overall.
					if (parameters.tileContinuity == 0f // when this param is
														// non-zero, continuity
														// is desired for the
														// tile placement.
														// Lets not break early.
							&& pixelDistance >= maxPxDistance)
						return Float.MAX_VALUE; // no need to compute full fit,
												// does not make it
				}

				// next map index
				++mapi;
			}
		}
		
		// get the final distance
		pixelDistance /= (float) (subTileHorizontalCount * subTileVerticalCount);

		// check continuity?
		float continuityDistance = 0f;
		if (parameters.tileContinuity != 0f) {
			// get the size of a tile on the canvas
			float cTileWidth = dW / (float) subTileHorizontalCount;
			float cTileHeight = dH / (float) subTileVerticalCount;
			int SW = sourceBitmap.getWidth();
			int SH = sourceBitmap.getHeight();

			// check the top border
			int validSamples = 0;
			// The row sampled lies half a subtile above the tile, in whatever is already drawn
			// there. Row 0 and rows outside the bitmap are skipped.
			int yLineIndex = Math.round(dY - cTileHeight / 2f);
			if (yLineIndex > 0 && yLineIndex < SH) {
				for (int xt = 0; xt < subTileHorizontalCount; ++xt) {
					// get tile index at this color (on to-be-placed tile)
					int potentialTileColorIndex = tilePixels[xt] - 1;
					if (potentialTileColorIndex >= 0
							&& potentialTileColorIndex < tileRgb.length * 3) {
						int potentialTileR = tileRgb[potentialTileColorIndex * 3];
						int potentialTileG = tileRgb[potentialTileColorIndex * 3 + 1];
						int potentialTileB = tileRgb[potentialTileColorIndex * 3 + 2];

						// get the pixel at the border of the canvas (for the
						// same pixel position)
						int xLineIndex = Math.round(dX + (xt + .5f)*cTileWidth); 
						if (xLineIndex<SW) {
								int color = sourceBitmap.getPixel(xLineIndex, yLineIndex);
							int r = Color.red(color);
							int g = Color.green(color);
							int b = Color.blue(color);

							// record the distance and count this sample
							validSamples++;
							continuityDistance += BitmapUtils.rgbDistanceInt(
									potentialTileR, potentialTileG,
									potentialTileB, r, g, b);
						}
					}
				}
			}

			// check the left border
			int xLineIndex = Math.round(dX - cTileWidth / 2f);
			if (xLineIndex > 0 && xLineIndex < SW) {
				for (int yt = 0; yt < subTileHorizontalCount; ++yt) {
					// get tile index at this color (on to-be-placed tile)
					int potentialTileColorIndex = tilePixels[yt
							* subTileHorizontalCount] - 1;
					if (potentialTileColorIndex >= 0
							&& potentialTileColorIndex < tileRgb.length * 3) {
						int potentialTileR = tileRgb[potentialTileColorIndex * 3];
						int potentialTileG = tileRgb[potentialTileColorIndex * 3 + 1];
						int potentialTileB = tileRgb[potentialTileColorIndex * 3 + 2];

						// get the pixel at the border of the canvas (for the
						// same pixel position)
						yLineIndex = Math.round(dY + (yt + .5f)*cTileHeight); 
						if (yLineIndex<SH) {
								int color = sourceBitmap.getPixel(xLineIndex, yLineIndex);
							int r = Color.red(color);
							int g = Color.green(color);
							int b = Color.blue(color);

							// record the distance and count this sample
							validSamples++;
							continuityDistance += BitmapUtils.rgbDistanceInt(
									potentialTileR, potentialTileG,
									potentialTileB, r, g, b);
						}
					}
				}
			}

			// validSamples is 0 when both borders fall outside the bitmap; the distance then stays 0.
			continuityDistance /= Math.max(1, validSamples);

		}

		// compute total distance
		float totalDistance = parameters.tileContinuity * continuityDistance
				+ (1f - parameters.tileContinuity) * pixelDistance;

		return totalDistance;
	}

	// draw a given tile on the canvas, optionally applying the tile effects
	public void drawTile(Canvas c, int tileIndex, float x, float y, float w, float h, int[] rgb,
			int recursionLevel, boolean applyEffect) {
		// save the clipping rectangle and establish ours
		c.save();

		// setup clip & transforms
		c.translate(x, y);
		c.scale(w, h);

		// apply the effects?
		if (applyEffect && parameters != null && parameters.applyTileTransforms) {
			// rotate and/or scale on unit rectangle
			c.translate(0.5f, 0.5f);

			// compute angle and scaling
			float angle = Numeric.rndRealRange(parameters.minAngle, parameters.maxAngle);
			float scaling = Numeric.rndRealRange(parameters.minScaling, parameters.maxScaling);

			if (angle != 0f)
				c.rotate(angle);
			if (scaling != 1f)
				c.scale(scaling, scaling);

			c.translate(-0.5f, -0.5f);
		}

		// allow maximum drawing size
		c.clipRect(0, 0, 1, 1);

		// draw the border?
		if (applyEffect && parameters != null
				&& parameters.borderStyle != RecursiveTileParameters.BorderStyle.NONE) {
			int sw = 1;// drawn on unit rectangle
			int sh = 1;

			// get the basic background color for this tile
			int color = Color.BLACK;

			// which color?
			switch (parameters.borderColor) {
			default:
				color = Color.BLACK;
				break;
			case WHITE:
				color = Color.WHITE;
				break;
			case DARKEN:
				int prominentColor = BitmapUtils.averageColors(rgb);
				color = BitmapUtils.changeColorValue(prominentColor, 0.6f);
				break;
			case LIGHTEN:
				prominentColor = BitmapUtils.averageColors(rgb);
				color = BitmapUtils.changeColorValue(prominentColor, 1.3f);
				break;
			}

			// draw a rectangle (on the entire destination rectangle) of the
			// background color
			if (parameters.borderStyle != RecursiveTileParameters.BorderStyle.CIRCLE_EMPTY) {
				paint.setColor(color);
				c.drawRect(0f, 0f, sw, sh, paint);
			}

			// compute the border thickness for this circle
			float effectiveThickness = parameters.getActualBorderThickness()
					* (parameters.constantBorderThickness ? (float) Math
							.pow(2.0, recursionLevel) : 1f);

			// clip the tile to the inside of the border
			switch (parameters.borderStyle) {
			case SQUARE:
				c.clipRect(new RectF(effectiveThickness,
						effectiveThickness,
						sw - effectiveThickness, sh
								- effectiveThickness));
				break;
			case CIRCLE:
				Path outerCircle = new Path();
				outerCircle.addCircle(0.5f, 0.5f, 0.5f - effectiveThickness,
						Path.Direction.CW);
				c.clipPath(outerCircle, Region.Op.INTERSECT);
				break;
			case CIRCLE_EMPTY:
				outerCircle = new Path();
				outerCircle.addCircle(0.5f, 0.5f, 0.5f - effectiveThickness,
						Path.Direction.CW);
				c.clipPath(outerCircle, Region.Op.INTERSECT);
				break;
			}

		}

		// apply the rendering to the canvas
		drawTile(c, tileIndex, rgb);

		// back to clipping bounds
		c.restore();
	}

	// get the number of tiles to be used by this producer
	public int getTileCount() {
		// This must match the number of templates handled by drawTile(Canvas, int, int[]) and
		// getColorCountForTile, because init and findBestTile loop over all of them.
		return 6;
	}

	// get the number of colors to be used by this tile (tile 0 is a solid
	// colour, the others use two)
	public int getColorCountForTile(int tile) {
		switch (tile) {
		case 0:
			return 1;
		default:
			return 2;
		}
	}

	// draw a tile with a given index on the unit square [0-1] x [0-1]
	public void drawTile(Canvas c, int tile, int[] rgb) {

		// draw the first color (that one everywhere)
		paint.setColor(rgb[0]);
		c.drawRect(0, 0, 1, 1, paint);

		// draw the shape in the second color
		if (tile != 0) {
			// draw it on the unit square (dest coords)
			paint.setColor(rgb[1]);
			switch (tile) {
			case 1:
				c.drawOval(new RectF(0, 0, 1, 1), paint);
				break;
			case 2:
				// Tiles 2 to 5 are ovals centred on an edge. The unit clip cuts them to a half
				// disc on the left, right, top or bottom.
				c.drawOval(new RectF(-0.5f, 0f, 0.5f, 1), paint);
				break;
			case 3:
				c.drawOval(new RectF(0.5f, 0f, 1.5f, 1), paint);
				break;
			case 4:
				c.drawOval(new RectF(0, -0.5f, 1, 0.5f), paint);
				break;
			case 5:
				c.drawOval(new RectF(0, 0.5f, 1, 1.5f), paint);
				break;
			}
		}

	}

	/**
	 * Reads parameters without a null check, so it must only be called once parameters is set.
	 */
	public boolean hasPostEffects() {
		return parameters.applyTileTransforms
				|| parameters.borderStyle != RecursiveTileParameters.BorderStyle.NONE;
	}

	/**
	 * The unaffected copy is needed only when continuity is weighted, because getTileFit then
	 * reads neighbouring pixels from it.
	 */
	public boolean requiresNoEffectBitmap() {
		return parameters.tileContinuity > 0;
	}

}
