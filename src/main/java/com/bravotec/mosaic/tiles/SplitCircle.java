/*
 * Draws a circle split across its middle, colors[0] on one half and colors[1] on the other, turned
 * in 90-degree steps by quarterTurns. Four two-color generators cover rotations 0 to 3.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class SplitCircle extends CircleShapedTile {
	protected int quarterTurns;

	public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();
	static {
		// Add four generators for the four rotations.
		GENERATOR.addTileGenerator(new NColorTileGenerator(new SplitCircle(0),2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new SplitCircle(1),2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new SplitCircle(2),2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new SplitCircle(3),2));
	}

	public SplitCircle(int quarterTurns) {
		super();
		this.quarterTurns = quarterTurns;
	}

	public NColorTile cloneWithColors(int[] colors) {
		SplitCircle cloned = new SplitCircle(quarterTurns);
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		canvas.save();
		float turn = quarterTurns * 90;
		// The circle path is rebuilt on each draw and clips all later fills to the tile's
		// inscribed circle.
		Path circle = new Path();
		circle.addCircle(0.5f, 0.5f, 0.5f,	Path.Direction.CW);
		// clip off outside the circle
		canvas.clipPath(circle, Region.Op.INTERSECT);

		// Pivots about the centre; the clip was set before the turn, so it stays the same circle.
		canvas.translate(0.5f, 0.5f);
		canvas.rotate(turn);
		canvas.translate(-0.5f, -0.5f);
		// draw background color
		setColor(ownPaint, colors[0]);
		// The rectangle spans -1 to 2 so that, after any turn, it still covers the whole clipped
		// circle.
		canvas.drawRect(-1, -1, 2, 2, ownPaint);
		ownPaint.setAntiAlias(true);
		// draw bottom color
		setColor(ownPaint,colors[1]);
		// Fills everything below y = 0.5; with quarterTurns 1 the clockwise turn moves this half
		// to the left side of the tile.
		canvas.drawRect(-1, 0.5f, 2, 2, ownPaint);
		ownPaint.setAntiAlias(false);

		// Removes both the clip and the rotation from the caller's canvas.
		canvas.restore();
	}
}
