/*
 * Draws a disc of colors[0] with a five-pointed star of colors[1] on top, the path being rebuilt
 * on every draw. The star's outer points touch the circle, since they lie at radius 0.5 from the
 * centre.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class StarInACircle extends CircleShapedTile {
	public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new StarInACircle(), 2);

	public NColorTile cloneWithColors(int[] colors) {
		StarInACircle cloned = new StarInACircle();
		cloned.colors = colors;
		return cloned;
	}

	public void coreDraw(Canvas canvas, Paint ownPaint) {
		// draw the background color
		setColor(ownPaint, colors[0]);
		// The disc is filled before anti-aliasing is switched on, so its rim is drawn without
		// smoothing.
		canvas.drawOval(new RectF(0, 0, 1, 1), ownPaint);
		ownPaint.setAntiAlias(true);
		setColor(ownPaint, colors[1]);
		// Inner vertices lie at 0.45 of the outer radius: 0.225 of the tile.
		float ratio = 45 / 100f;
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
		// Each pass adds an inner vertex at an odd multiple of pi/5 and an outer one at the next
		// even multiple; for i = 0 these are about (0.632, 0.318) and (0.976, 0.345). Ten passes
		// cover the same five points twice.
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

}
