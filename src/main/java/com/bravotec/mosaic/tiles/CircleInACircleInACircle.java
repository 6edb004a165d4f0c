/*
 * Paints three concentric discs from a three-color array, largest first, so each later disc covers
 * the middle of the one before. colors[0] and colors[1] show as rings around a colors[2] core;
 * GENERATOR asks for three colors, and cloneWithColors keeps the passed array as is.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

public class CircleInACircleInACircle extends CircleShapedTile {

   protected static RectF OUTER_CIRCLE = new RectF(0, 0, 1, 1);
   /**
    * Insets of 0.15 and 0.3 give radii 0.5, 0.35 and 0.2, so both rings are 0.15 thick and the
    * core is 0.4 across.
    */
   protected static RectF MIDDLE_CIRCLE = new RectF(0.15f, 0.15f, 0.85f, 0.85f);
   protected static RectF INNER_CIRCLE = new RectF(0.3f, 0.3f, 0.7f, 0.7f);

   public static final NColorTileGenerator GENERATOR =
         new NColorTileGenerator(new CircleInACircleInACircle(), 3);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      CircleInACircleInACircle newTile = new CircleInACircleInACircle();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      paint.setAntiAlias(true);
      setColor(paint, colors[0]);
      canvas.drawOval(OUTER_CIRCLE, paint);
      setColor(paint, colors[1]);
      canvas.drawOval(MIDDLE_CIRCLE, paint);
      setColor(paint, colors[2]);
      canvas.drawOval(INNER_CIRCLE, paint);
      paint.setAntiAlias(false);
   }

}
