/*
 * Draws four colored bands, two horizontal and two vertical, in an order that makes them look
 * woven. No background is filled, so the corners and the gaps between bands are left unpainted by
 * this tile.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class CrissCrossedSquare extends SquareShapedTile {

   public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new CrissCrossedSquare(), 4);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      CrissCrossedSquare newTile = new CrissCrossedSquare();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      setColor(paint, colors[0]);
      canvas.drawRect(0, 0.1f, 1, 0.45f, paint);
      setColor(paint, colors[1]);
      canvas.drawRect(0.55f, 0, 0.9f, 1, paint);
      setColor(paint, colors[2]);
      canvas.drawRect(0, 0.55f, 1, 0.90f, paint);
      setColor(paint, colors[3]);
      // colors[3] is split into y 0 to 0.1 and y 0.45 to 1. That skips the colors[0] band's rows,
      // so that band stays on top, while this band passes over colors[2].
      canvas.drawRect(0.1f, 0, 0.45f, 0.1f, paint);
      canvas.drawRect(0.1f, 0.45f, 0.45f, 1f, paint);
   }
}
