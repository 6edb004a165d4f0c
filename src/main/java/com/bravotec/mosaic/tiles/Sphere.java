/*
 * Builds a one-color shaded ball from a color sample. The generator needs both the average color
 * and a 6x6 subsample, passes the average through the color parameters and palette, and scores the
 * tile by how far the subsample strays from the average. coreDraw clips to the inscribed circle
 * and layers a vertical gradient, a darkening radial gradient, a lower shadow and a white
 * highlight. All of this goes through the static ownPaint shared by every Sphere.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.engine.ColorSample;
import com.bravotec.mosaic.engine.ShadedColorTile;
import com.bravotec.mosaic.engine.Tile;
import com.bravotec.mosaic.engine.TileAttributes;
import com.bravotec.mosaic.engine.TileGenerator;

public class Sphere extends ShadedColorTile {
	public final static RectF RECT1_1 = new RectF(0, 0, 1, 1);
	/**
	 * Shared by all instances; coreDraw overwrites its color and shader on every call, and its
	 * anti-aliasing is set once below.
	 */
	public final static Paint ownPaint = new Paint();
	public final static Path CIRCLE_PATH = new Path();
	static {
		CIRCLE_PATH.addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		ownPaint.setAntiAlias(true);
	}

	public static final TileGenerator GENERATOR = new TileGenerator() {
		{
			// average color and 6x6 sub-sample
			colorSampleFlags = ColorSample.AVERAGE_COLOR | ColorSample.SUBSAMPLE6x6;
		}

		@Override
		public Tile getTile(ColorSample colorSample, float bestFit, TileAttributes attrs) {
			// Without either part of the sample the generator offers no tile.
			if (!colorSample.hasAverageColor()
					|| !colorSample.hasSubSample6x6())
				return null;
			// Pick a sample color that is of an average color.
			int color = colorSample.averageColor;
			// The color is split into red, green and blue values for filterColors and fused
			// afterwards; element 0 of the fused array is used as the tile color.
			int[] colors = new int[] { Color.red(color), Color.green(color), Color.blue(color) };
			ShadedColorTile.filterColors(colors, attrs.parameters.colorParameters, attrs.palette);
			colors = BitmapUtils.fuseComponentSeparatedColors(colors);
			Sphere t = new Sphere(colors[0]);
			// The fit is the distance between the average color and the 6x6 subsample, so a flat
			// patch of source image gives a small value.
			t.tileFit = colorSample.distanceBetweenAverageAndSubsample6x6();
			return t;
		}

	};

	public Sphere(int color) {
		super();
		this.color = color;
	}

	public void borderClip(Canvas canvas) {
		// Intersected with the clip already set, which holds the circle.
		canvas.clipPath(CIRCLE_PATH);
	}

	public void coreDraw(Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
		canvas.save();
		canvas.clipPath(CIRCLE_PATH);
		int fillColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

		ownPaint.setColor(fillColor);

		// Factors 0.2 and 1.5 give a darker and a lighter version of the fill; the next two lines
		// put the tile's alpha back on both results.
		int darkerColor = BitmapUtils.changeColorValue(fillColor, 0.2f);
		int lighterColor = BitmapUtils.changeColorValue(fillColor, 1.5f);
		darkerColor = Color.argb(alpha, Color.red(darkerColor), Color.green(darkerColor), Color.blue(darkerColor));
		lighterColor = Color.argb(alpha, Color.red(lighterColor), Color.green(lighterColor), Color.blue(lighterColor));

		// vertical gradient
		LinearGradient linGradient = new LinearGradient(0, 0.9f, 0, 0.1f, fillColor, lighterColor,
				Shader.TileMode.CLAMP);
		// The gradient runs from fillColor at y = 0.9 up to lighterColor at y = 0.1, with CLAMP
		// keeping the end colors beyond that span, so the top of the ball is lighter.
		ownPaint.setShader(linGradient);
		canvas.drawRect(RECT1_1, ownPaint);

		// radial gradient
		RadialGradient radGrad = new RadialGradient(0.5f, 0.3f, 1.6f, 0, darkerColor, Shader.TileMode.CLAMP);
		// Centred at (0.5, 0.3) with radius 1.6, it fades from transparent (0) to darkerColor,
		// darkening toward the rim away from the upper centre.
		ownPaint.setShader(radGrad);
		canvas.drawRect(RECT1_1, ownPaint);

		// shadow
		// radial gradient
		radGrad = new RadialGradient(0.5f, 1.1f, 0.65f, fillColor, 0, Shader.TileMode.CLAMP);
		// Shadow centred below the tile at (0.5, 1.1) with radius 0.65, fading fillColor to
		// transparent toward the top.
		ownPaint.setShader(radGrad);
		canvas.drawRect(RECT1_1, ownPaint);
		// Clearing the shader makes the highlight a solid white fill.
		ownPaint.setShader(null);
		ownPaint.setColor(Color.WHITE);

		// Highlight oval 0.1 wide and 0.08 high near the top centre.
		canvas.drawOval(new RectF(0.45f, 0.12f, 0.55f, 0.2f), ownPaint);

		canvas.restore();
		// Only the caller's paint is reset here; ownPaint keeps anti-aliasing on.
		paint.setAntiAlias(false);
	}

}
