/*
 * Fills the inherited heart path with colors[0], then draws a star of colors[1] at half size about
 * the tile centre. The star path is built once, when the class loads, and shared by every
 * instance.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.HeartShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class StarInAHeart extends HeartShapedTile {
	/**
	 * Inner vertices sit at 0.45 of the outer radius 0.5.
	 */
	public static final float SHORT_RATIO = 45 / 100f;

	public static final Path STAR_PATH = new Path();
	static {
		int skip = 2;
		// draw a star
		// make a star-path
		STAR_PATH.reset();
		float centreX = 0.5f;
		float centreY = 0.5f;
		float sizeX = 0.5f;
		float sizeY = 0.5f;
		// The path starts at the top outer point (0.5, 0), which is also the angle of the last
		// vertex the loop adds.
		STAR_PATH.moveTo(0.5f, 0);
		// With skip 2 the loop runs ten passes, alternating inner vertices at odd multiples of
		// pi/5 and outer vertices at even ones, so it goes round twice.
		for (int i = 0; i < 5 * skip; i++)
		{
			float rad = (float) (Math.PI * (2 * i + 1) / 5);
			float x = centreX + sizeX * SHORT_RATIO
					* (float) Math.sin(rad);
			float y = centreY - sizeY * SHORT_RATIO
					* (float) Math.cos(rad);
			STAR_PATH.lineTo(x, y);
			rad = (float) (Math.PI * (2 * i + 2) / 5);
			x = centreX + sizeX * (float) Math.sin(rad);
			y = centreY - sizeY * (float) Math.cos(rad);
			STAR_PATH.lineTo(x, y);
		}
		STAR_PATH.lineTo(centreX, 1);
	}

	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new StarInAHeart(), 2);

	public NColorTile cloneWithColors(int[] colors) {
		StarInAHeart cloned = new StarInAHeart();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		ownPaint.setAntiAlias(true);
		setColor(ownPaint, colors[0]);
		canvas.drawPath(HEART_PATH, ownPaint);

		canvas.save();
		// Scaling by half about (0.5, 0.5) maps the star's top point (0.5, 0) to (0.5, 0.25),
		// keeping the star inside the middle of the heart.
		canvas.translate(0.5f, 0.5f);
		canvas.scale(1/2f,1/2f);
		canvas.translate(-0.5f, -0.5f);

		setColor(ownPaint, colors[1]);
		canvas.drawPath(STAR_PATH, ownPaint);
		// Drops the scaling before the caller draws again.
		canvas.restore();

		ownPaint.setAntiAlias(false);
	}
}
