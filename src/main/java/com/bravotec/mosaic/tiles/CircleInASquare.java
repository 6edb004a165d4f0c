/*
 * Fills the unit square with colors[0], then draws an anti-aliased colors[1] disc touching all
 * four sides, so only the corners keep the background. GENERATOR asks for two colors, and the edge
 * info reports the background color on every side.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

/**
 * Colored circle on a solid colored square background.
 */
public class CircleInASquare extends SquareShapedTile {

   public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new CircleInASquare(), 2);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      CircleInASquare newTile = new CircleInASquare();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      setColor(paint, colors[0]);
      canvas.drawRect(0, 0, 1, 1, paint);
      paint.setAntiAlias(true);
      setColor(paint, colors[1]);
      canvas.drawOval(new RectF(0, 0, 1, 1), paint);
      paint.setAntiAlias(false);
   }

   @Override
   public boolean hasEdgeInfo() {
      return true;
   }

   @Override
   public Edge getEdgeInfo(Edge.Location edgeLocation) {
      return new Edge(new Edge.Stake(0, null, colors[0]),
                      new Edge.Stake(1, null, colors[0]));
   }
}
