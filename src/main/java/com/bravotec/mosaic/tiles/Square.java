/*
 * Fills the unit square with its single color and reports every edge as that color, so
 * neighbouring tiles can match it; its generator asks for one color.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class Square extends SquareShapedTile {
	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new Square(),1);

	public NColorTile cloneWithColors(int[] colors) {
		Square cloned = new Square();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint paint) {
		setColor(paint,colors[0]);
		canvas.drawRect(0, 0, 1, 1, paint);
	}

	@Override
	public boolean hasEdgeInfo() {
		return true;
	}

	@Override
	public Edge getEdgeInfo(Edge.Location edgeLocation) {
		// Both stakes, at positions 0 and 1, carry the same color because the tile is plain.
		return new Edge(new Edge.Stake(0, null, colors[0]), new Edge.Stake(1, null, colors[0]));
	}
}
