/*
 * Fills the unit square with colors[0] and draws a colors[1] diamond whose corners are the
 * midpoints of the four sides, leaving four background triangles in the corners. GENERATOR asks
 * for two colors, and the edge info reports the background on every side.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;

public class DiamondInASquare extends SquareShapedTile {

   public static final NColorTileGenerator GENERATOR = new NColorTileGenerator(new DiamondInASquare(), 2);

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      DiamondInASquare newTile = new DiamondInASquare();
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      setColor(paint, colors[0]);
      canvas.drawRect(0, 0, 1, 1, paint);
      setColor(paint, colors[1]);
      Path path = new Path();
      path.reset();
      // The path starts and ends at the top midpoint (0.5, 0) and is drawn without anti-aliasing.
      path.moveTo(0.5f, 0);
      path.lineTo(1f, 0.5f);
      path.lineTo(0.5f, 1f);
      path.lineTo(0, 0.5f);
      path.lineTo(0.5f, 0f);
      canvas.drawPath(path, paint);
   }

   @Override
   public boolean hasEdgeInfo() {
      return true;
   }

   @Override
   public Edge getEdgeInfo(Edge.Location edgeLocation) {
      // Each side reports colors[0] at both stakes, because the diamond meets a side only at its
      // midpoint.
      return new Edge(new Edge.Stake(0, null, colors[0]),
                      new Edge.Stake(1, null, colors[0]));
   }

}
