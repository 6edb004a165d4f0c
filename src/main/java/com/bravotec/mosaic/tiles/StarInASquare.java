/*
 * Fills the square with colors[0] and draws a five-pointed star of colors[1] over it, rebuilding
 * the star path on every draw. Its generator asks for two colors, and every edge reports the
 * background color.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class StarInASquare extends SquareShapedTile {
	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new StarInASquare(),2);

	public NColorTile cloneWithColors(int[] colors) {
		StarInASquare cloned = new StarInASquare();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {

		setColor(ownPaint, colors[0]);
		canvas.drawRect(0, 0, 1, 1, ownPaint);
		ownPaint.setAntiAlias(true);
		setColor(ownPaint, colors[1]);
		// Inner vertices lie at 0.45 of the outer radius 0.5, that is 0.225 from the centre.
		float ratio = 45/100f;
		int skip = 2;
		// draw a star
		Path star = new Path();
		// make a star-path
		star.reset();
		float centreX = 0.5f;
		float centreY = 0.5f;
		float sizeX = 0.5f;
		float sizeY = 0.5f;
		star.moveTo(0.5f, 0);
		// Ten passes with skip 2: each adds an inner vertex at angle (2i+1)pi/5 and an outer one
		// at (2i+2)pi/5, measured clockwise from the top. For i = 0 the outer vertex is about
		// (0.976, 0.345), just short of the right side.
		for (int i = 0; i < 5 * skip; i++)
		{
			float rad = (float) (Math.PI * (2 * i + 1) / 5);
			float x = centreX + sizeX * ratio
					* (float) Math.sin(rad);
			float y = centreY - sizeY * ratio
					* (float) Math.cos(rad);
			star.lineTo(x, y);
			rad = (float) (Math.PI * (2 * i + 2) / 5);
			x = centreX + sizeX * (float) Math.sin(rad);
			y = centreY - sizeY * (float) Math.cos(rad);
			star.lineTo(x, y);
		}
		star.lineTo(centreX, 1);
		canvas.drawPath(star, ownPaint);
		ownPaint.setAntiAlias(false);
	}

	/**
	 * Only the top point reaches a side, at the single point (0.5, 0), so every side is treated as
	 * plain colors[0].
	 */
	public boolean hasEdgeInfo() {
		return true;
	}

	public Edge getEdgeInfo(Edge.Location edgeLocation) {
		return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1, null,
				colors[0]));
	}
}
