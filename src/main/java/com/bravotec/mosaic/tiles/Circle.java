/*
 * Draws a one-color disc filling the unit square from 0 to 1, with anti-aliasing on only while the
 * oval is drawn. GENERATOR pairs a prototype Circle with a count of 1 color, and cloneWithColors
 * gives a fresh Circle holding the passed array itself.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.CircleShapedTile;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;

/**
 * One color circle.
 */
public class Circle extends CircleShapedTile {

   public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new Circle(), 1);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      Circle newTile = new Circle();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      paint.setAntiAlias(true);
      setColor(paint, colors[0]);
      canvas.drawOval(new RectF(0, 0, 1, 1), paint);
      paint.setAntiAlias(false);
   }
}
