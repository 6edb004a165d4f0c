/*
 * Fills the inherited star path with its one color, turning anti-aliasing on only for that fill;
 * its generator asks for one color.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.StarShapedTile;

public class Star extends StarShapedTile {
	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new Star(), 1);

	public NColorTile cloneWithColors(int[] colors) {
		Star cloned = new Star();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		setColor(ownPaint, colors[0]);
		ownPaint.setAntiAlias(true);
		canvas.drawPath(STAR_PATH, ownPaint);
		ownPaint.setAntiAlias(false);
	}
}
