/*
 * Splits a square corner to corner into a colors[0] triangle and a colors[1] triangle, in one of
 * four rotations. The static block puts four two-color generators, one per rotation, into a single
 * TileGeneratorSet. cloneWithColors keeps the rotation. coreDraw and getEdgeInfo must agree on
 * which sides the colors[0] triangle touches.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.NColorTileGenerator;
import com.bravotec.mosaic.engine.SquareShapedTile;
import com.bravotec.mosaic.engine.TileGeneratorSet;

/**
 * Two colors split along a diagonal, in one of four rotations.
 */
public class DiagonalSplitSquare extends SquareShapedTile {

   public static final TileGeneratorSet GENERATOR = new TileGeneratorSet();

   static {
      GENERATOR.addTileGenerator(new NColorTileGenerator(new DiagonalSplitSquare(0), 2));
      GENERATOR.addTileGenerator(new NColorTileGenerator(new DiagonalSplitSquare(1), 2));
      GENERATOR.addTileGenerator(new NColorTileGenerator(new DiagonalSplitSquare(2), 2));
      GENERATOR.addTileGenerator(new NColorTileGenerator(new DiagonalSplitSquare(3), 2));
   }

   // 0..3
   protected int quarterTurns;

   public DiagonalSplitSquare(int quarterTurns) {
      this.quarterTurns = quarterTurns;
   }

   @Override
   public NColorTile cloneWithColors(int[] cols) {
      DiagonalSplitSquare newTile = new DiagonalSplitSquare(quarterTurns);
      newTile.colors = cols;
      return newTile;
   }

   @Override
   public void coreDraw(Canvas canvas, Paint paint) {
      canvas.save();
      Path path = new Path();
      // Turning about the center (0.5, 0.5) maps the unit square onto itself. One quarter turn is
      // 90° clockwise on screen, moving the top-right corner to the bottom-right.
      canvas.translate(0.5f, 0.5f);
      canvas.rotate(quarterTurns * 90);
      canvas.translate(-0.5f, -0.5f);
      setColor(paint, colors[0]);
      // Before rotation, colors[0] fills the top-right half (0,0), (1,0), (1,1), and colors[1]
      // fills the bottom-left half.
      path.reset();
      path.moveTo(0, 0);
      path.lineTo(1, 0);
      path.lineTo(1, 1);
      path.lineTo(0, 0);
      canvas.drawPath(path, paint);
      setColor(paint, colors[1]);
      path.reset();
      path.moveTo(0, 0);
      path.lineTo(0, 1);
      path.lineTo(1, 1);
      path.lineTo(0, 0);
      canvas.drawPath(path, paint);
      // Both halves are painted again with anti-aliasing, so the soft diagonal blends over the
      // solid fill just drawn rather than over what lay under the tile.
      paint.setAntiAlias(true);
      setColor(paint, colors[0]);
      path.reset();
      path.moveTo(0, 0);
      path.lineTo(1, 0);
      path.lineTo(1, 1);
      path.lineTo(0, 0);
      canvas.drawPath(path, paint);
      setColor(paint, colors[1]);
      path.reset();
      path.moveTo(0, 0);
      path.lineTo(0, 1);
      path.lineTo(1, 1);
      path.lineTo(0, 0);
      canvas.drawPath(path, paint);

      canvas.restore();
      paint.setAntiAlias(false);
   }

   @Override
   public void drawEdges(Canvas canvas, Paint paint) {
      super.drawEdges(canvas, paint);
      paint.setColor(Color.WHITE);
      paint.setTextSize(0.5f);
      // Labels the tile with its rotation index as a white digit of size 0.5 in unit coordinates.
      canvas.drawText("" + quarterTurns, 0.2f, 0.8f, paint);
   }

   @Override
   public boolean hasEdgeInfo() {
      return true;
   }

   @Override
   public Edge getEdgeInfo(Edge.Location edgeLocation) {
      // colors[0] covers top and right at 0 turns, right and bottom at 1, bottom and left at 2,
      // and left and top at 3. Every other side gets colors[1], and so does every side if
      // quarterTurns is outside 0 to 3.
      if ((edgeLocation == Edge.Location.RIGHT || edgeLocation == Edge.Location.TOP) && quarterTurns == 0 ||
          (edgeLocation == Edge.Location.RIGHT || edgeLocation == Edge.Location.BOTTOM) && quarterTurns == 1 ||
          (edgeLocation == Edge.Location.LEFT || edgeLocation == Edge.Location.BOTTOM) && quarterTurns == 2 ||
          (edgeLocation == Edge.Location.LEFT || edgeLocation == Edge.Location.TOP) && quarterTurns == 3) {
         return new Edge(new Edge.Stake(0, null, colors[0]),
                         new Edge.Stake(1, null, colors[0]));
      }
      else {
         return new Edge(new Edge.Stake(0, null, colors[1]),
                         new Edge.Stake(1, null, colors[1]));
      }
   }

}
