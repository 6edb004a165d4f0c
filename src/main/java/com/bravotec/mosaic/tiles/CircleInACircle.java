/*
 * Paints a colors[0] disc over the whole unit square and then a smaller colors[1] disc on its
 * middle, so colors[0] shows as a ring. GENERATOR asks for two colors, and cloneWithColors keeps
 * the passed array as is.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

/**
 * Two concentric circles, one inside the other.
 */
public class CircleInACircle extends CircleShapedTile {

   protected static RectF OUTER_CIRCLE = new RectF(0, 0, 1, 1);
   /**
    * The inset is 0.3 on every side, so the inner disc is 0.4 across and the outer ring is 0.3
    * thick.
    */
   protected static RectF INNER_CIRCLE = new RectF(0.3f, 0.3f, 0.7f, 0.7f);

   public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new CircleInACircle(), 2);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      CircleInACircle newTile = new CircleInACircle();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      paint.setAntiAlias(true);
      setColor(paint, colors[0]);
      canvas.drawOval(OUTER_CIRCLE, paint);
      setColor(paint, colors[1]);
      canvas.drawOval(INNER_CIRCLE, paint);
      paint.setAntiAlias(false);
   }

}
