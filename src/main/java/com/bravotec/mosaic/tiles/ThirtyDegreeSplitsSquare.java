/*
 * Fills the square with colors[0] and covers one side of a line through the centre with colors[1].
 * The line is turned in 30-degree steps, and twelve two-color generators cover rotations 0 to 11,
 * a full circle.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

public class ThirtyDegreeSplitsSquare extends SquareShapedTile {
	protected int rotation;

	public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();
	static {
		for (int i = 0; i < 12; i++)
			GENERATOR.addTileGenerator(new NColorTileGenerator(new ThirtyDegreeSplitsSquare(i),2));

	}

	public ThirtyDegreeSplitsSquare(int rotation) {
		super();
		this.rotation = rotation;
	}

	public NColorTile cloneWithColors(int[] colors) {
		ThirtyDegreeSplitsSquare cloned = new ThirtyDegreeSplitsSquare(rotation);
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		canvas.save();
		// draw the background color
		setColor(ownPaint, colors[0]);
		canvas.drawRect(0, 0, 1, 1, ownPaint);
		ownPaint.setAntiAlias(true);
		// draw the bottom color
		canvas.translate(0.5f, 0.5f);
		// Each step is 30 degrees; rotation 3, for example, gives 90 degrees, so the colored side
		// moves from the left to the top.
		canvas.rotate(rotation * 30);
		canvas.translate(-0.5f, -0.5f);
		setColor(ownPaint, colors[1]);

		// Spans from x = -1 to the centre line at x = 0.5 and from y = -1 to 2, so the shape still
		// covers half the tile after any turn.
		canvas.drawRect(-1, -1, 0.5f, 2, ownPaint);

		canvas.restore();
		ownPaint.setAntiAlias(false);
	}

}
