/*
 * Shows a crop of the source bitmap as a square tile. The generator asks only for the source
 * sample and passes its bitmap and crop region to the constructor; it returns null when the sample
 * has no source.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bravotec.mosaic.engine.ColorSample;
import com.bravotec.mosaic.engine.SourceCropTile;
import com.bravotec.mosaic.engine.Tile;
import com.bravotec.mosaic.engine.TileAttributes;
import com.bravotec.mosaic.engine.TileGenerator;

public class SquareSourceCrop extends SourceCropTile {

	public static final TileGenerator GENERATOR = new TileGenerator() {
		{
		// source crop
		colorSampleFlags = ColorSample.SOURCE;
		}
		@Override
		public Tile getTile(ColorSample colorSample, float bestFit, TileAttributes attrs) {
			if(colorSample.hasSource()) {
				Tile t = new SquareSourceCrop(colorSample.source, colorSample.sourceX, colorSample.sourceY,
						colorSample.sourceWidth, colorSample.sourceHeight);
				// The fit is fixed at 0 for every crop, whatever the sample holds.
				t.tileFit = 0;
				return t;
			} else return null;
		}
	};


	public SquareSourceCrop(Bitmap source, float sourceX, float sourceY,
							float sourceTileWidth, float sourceTileHeight) {
		super(source, sourceX, sourceY, sourceTileWidth, sourceTileHeight);

	}

	public void borderClip(Canvas canvas) {
		// Drawing is limited to the unit square.
		canvas.clipRect(RECT1_1);
	}

}
