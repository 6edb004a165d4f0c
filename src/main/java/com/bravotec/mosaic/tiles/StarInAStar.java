/*
 * Fills the inherited star path with colors[0] and then the same path again in colors[1], scaled
 * by half about the tile centre. The result is a star nested inside a star.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.StarShapedTile;

public class StarInAStar extends StarShapedTile {
	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new StarInAStar(), 2);

	public NColorTile cloneWithColors(int[] colors) {
		StarInAStar cloned = new StarInAStar();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		ownPaint.setAntiAlias(true);
		setColor(ownPaint, colors[0]);
		canvas.drawPath(STAR_PATH, ownPaint);

		canvas.save();
		// The translate, scale, translate sequence shrinks the path about (0.5, 0.5) so the inner
		// star shares the outer star's centre.
		canvas.translate(0.5f, 0.5f);
		canvas.scale(1/2f,1/2f);
		canvas.translate(-0.5f, -0.5f);

		setColor(ownPaint, colors[1]);
		canvas.drawPath(STAR_PATH, ownPaint);
		canvas.restore();

		ownPaint.setAntiAlias(false);
	}

}
