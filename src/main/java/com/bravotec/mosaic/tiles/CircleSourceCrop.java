/*
 * Shows a region of a source bitmap cut to a disc instead of painting flat colors. GENERATOR
 * requests only the SOURCE part of a sample and turns it into a tile pointing at the sampled
 * region. borderClip then limits drawing to the circle of radius 0.5 centered in the unit square.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.ColorSample;
import com.bravotec.mosaic.engine.SourceCropTile;
import com.bravotec.mosaic.engine.Tile;
import com.bravotec.mosaic.engine.TileAttributes;
import com.bravotec.mosaic.engine.TileGenerator;

public class CircleSourceCrop extends SourceCropTile {

   public CircleSourceCrop(Bitmap source, float sourceX, float sourceY, float sourceTileWidth, float sourceTileHeight) {
      super(source, sourceX, sourceY, sourceTileWidth, sourceTileHeight);
   }

   public final static TileGenerator GENERATOR = new TileGenerator() {
      {
         colorSampleFlags = ColorSample.SOURCE;
      }

      @Override
      public Tile getTile(ColorSample colorSample, float bestFit, TileAttributes attrs) {
         Tile tile = null;
         // A sample without a source yields null. Otherwise the crop takes the sample's bitmap,
         // position and size, and tileFit is set to 0 whatever bestFit is.
         if (colorSample.hasSource()) {
            tile = new CircleSourceCrop(colorSample.source,
                                        colorSample.sourceX, colorSample.sourceY,
                                        colorSample.sourceWidth, colorSample.sourceHeight);
            tile.tileFit = 0;
         }
         return tile;
      }
   };

   public final static RectF RECT1_1 = new RectF(0, 0, 1, 1);
   public final static Path CIRCLE_PATH = new Path();

   static {
      CIRCLE_PATH.addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
   }

   @Override
   public void borderClip(Canvas canvas) {
      // Intersected with the clip already set, which holds the circle, so the circle limits what
      // is drawn.
      canvas.clipPath(CIRCLE_PATH);
   }

}
