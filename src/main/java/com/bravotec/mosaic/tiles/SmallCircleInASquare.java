/*
 * Draws a square of colors[0] with a centred disc of colors[1], whose bounds come from the static
 * diameter; one generator asks for two colors. The disc never reaches the border, so every edge
 * reports the background color.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

/**
 * 1 color around a circle, 2nd color plain form
 * 
 */
public class SmallCircleInASquare extends SquareShapedTile {
	public static float diameter = 0.5f;
	/**
	 * Computed once when the class loads; with diameter 0.5 the bounds are (0.25, 0.25, 0.75,
	 * 0.75), and assigning diameter later does not move this rectangle.
	 */
	public static RectF CIRCLE = new RectF(0.5f - diameter / 2, 0.5f - diameter / 2,
			diameter / 2 + 0.5f, diameter / 2 + 0.5f);

	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(
			new SmallCircleInASquare(), 2);

	public NColorTile cloneWithColors(int[] colors) {
		SmallCircleInASquare cloned = new SmallCircleInASquare();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		// draw the background color
		setColor(ownPaint, colors[0]);
		canvas.drawRect(0, 0, 1, 1, ownPaint);
		// Anti-aliasing is enabled only for the disc, so the square's borders stay hard; it is
		// switched off again afterwards because the paint is passed in by the caller.
		ownPaint.setAntiAlias(true);
		setColor(ownPaint, colors[1]);
		canvas.drawOval(CIRCLE, ownPaint);

		ownPaint.setAntiAlias(false);
	}

	@Override
	public boolean hasEdgeInfo() {
		return true;
	}

	@Override
	public Edge getEdgeInfo(Edge.Location edgeLocation) {
		// Four edges, all with the same background color at each end
		return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1, null, colors[0]));
	}
}
