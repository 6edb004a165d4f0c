/*
 * Draws a unit-square tile filled with colors[0], with a quarter disc of colors[1] whose centre
 * sits on one corner chosen by quarterTurns. The static set holds four two-color generators, one
 * per rotation 0 to 3, each given a template instance with that rotation. getEdgeInfo reports
 * which two sides the disc covers, so those sides carry colors[1] and the other two carry
 * colors[0].
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class QuarterCircleInASquare extends SquareShapedTile {
	/**
	 * Number of 90-degree clockwise turns, 0 to 3, that move the disc from the top-left corner;
	 * cloneWithColors copies it to each clone.
	 */
	protected int quarterTurns;

	public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();
	static {
		// Add four generators for the four rotations.
		GENERATOR.addTileGenerator(new NColorTileGenerator(new QuarterCircleInASquare(0), 2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new QuarterCircleInASquare(1), 2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new QuarterCircleInASquare(2), 2));
		GENERATOR.addTileGenerator(new NColorTileGenerator(new QuarterCircleInASquare(3), 2));
	}

	public QuarterCircleInASquare(int quarterTurns) {
		super();
		this.quarterTurns = quarterTurns;
	}

	public NColorTile cloneWithColors(int[] colors) {
		QuarterCircleInASquare cloned = new QuarterCircleInASquare(quarterTurns);
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		canvas.save();
		setColor(ownPaint, colors[0]);
		canvas.drawRect(0, 0, 1, 1, ownPaint);
		ownPaint.setAntiAlias(true);

		// The translate, rotate, translate sequence pivots about the tile centre (0.5, 0.5), so
		// the rotated unit square lands back on itself.
		canvas.translate(0.5f, 0.5f);
		canvas.rotate(quarterTurns * 90);
		canvas.translate(-0.5f, -0.5f);
		setColor(ownPaint, colors[1]);

		// A radius-1 circle centred on the top-left corner before rotation; the top and left sides
		// lie wholly inside it, since every point (x, 0) with x ≤ 1 is within distance 1 of the
		// corner.
		canvas.drawOval(new RectF(-1, -1, 1, 1), ownPaint);

		ownPaint.setAntiAlias(false);
		// Undoes the rotation so later drawing on the caller's canvas is unaffected.
		canvas.restore();
	}

	public void drawEdges(Canvas canvas, Paint paint) {
		super.drawEdges(canvas, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(0.5f);
		// Labels the tile with its rotation digit in white, at text size 0.5 in tile units, over
		// the outline drawn by the superclass.
		canvas.drawText("" + quarterTurns, 0.2f, 0.8f, paint);
	}

	@Override
	public boolean hasEdgeInfo() {
		return true;
	}

	@Override
	public Edge getEdgeInfo(Edge.Location edgeLocation) {
		// Positive rotation turns clockwise on screen, so turn 1 moves the disc's corner to
		// top-right; the top and right sides are then covered, turn 2 covers bottom and right, and
		// turn 3 covers bottom and left.
		if ((edgeLocation == Edge.Location.LEFT || edgeLocation == Edge.Location.TOP) && quarterTurns == 0
				|| (edgeLocation == Edge.Location.RIGHT || edgeLocation == Edge.Location.TOP) && quarterTurns == 1
				|| (edgeLocation == Edge.Location.RIGHT || edgeLocation == Edge.Location.BOTTOM) && quarterTurns == 2
				|| (edgeLocation == Edge.Location.LEFT || edgeLocation == Edge.Location.BOTTOM) && quarterTurns == 3)
			return new Edge(new Edge.Stake(0, null, colors[1]), new Edge.Stake(1, null, colors[1]));
		return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1, null, colors[0]));
	}
}
