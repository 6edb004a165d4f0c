/*
 * Draws a hexagon shaded like a cube seen corner-on, in one averaged color per tile. Static paths
 * hold the hexagon inscribed in the square's circle of radius 0.5 and two rhombi joining the
 * center to three neighbouring corners. borderClip clips to the hexagon, and coreDraw fills it in
 * the base color before painting the rhombi in two shades of that color.
 */
package com.bravotec.mosaic.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.engine.ColorSample;
import com.bravotec.mosaic.engine.ShadedColorTile;
import com.bravotec.mosaic.engine.Tile;
import com.bravotec.mosaic.engine.TileAttributes;
import com.bravotec.mosaic.engine.TileGenerator;

public class Cube extends ShadedColorTile {
   public Cube(int color) {
      this.color = color;
   }

   public static final Paint ownPaint = new Paint();

   public final static Path HEXAGON_PATH = new Path();
   public final static Path DIAMOND1_PATH;
   public final static Path DIAMOND2_PATH;

   static {
      HEXAGON_PATH.reset();
      // Corners sit at (i+0.5)·60°, giving 30°, 90° … 330°. With y growing downward, 90° is the
      // bottom point (0.5, 1) and 270° the top point (0.5, 0). i = 6 and 7 land again on the 30°
      // and 90° corners.
      for (int i = 0; i < 8; i++) {
         float angle = (float)((i+0.5) * Math.PI / 3.0);
         float xPos = (float) (0.5 + .5 * Math.cos(angle));
         float yPos = (float) (0.5 + .5 * Math.sin(angle));
         if (i == 0) {
            HEXAGON_PATH.moveTo(xPos, yPos);
         }
         else {
            HEXAGON_PATH.lineTo(xPos, yPos);
         }
      }

      DIAMOND1_PATH = new Path();
      DIAMOND1_PATH.reset();
      DIAMOND1_PATH.moveTo(0.5f, 0.5f);
      // Steps 1 to 3 reach the 90°, 150° and 210° corners: (0.5, 1), about (0.067, 0.75) and
      // (0.067, 0.25). This rhombus is the left face.
      for (int i = 1; i < 4; i++) {
         float angle = (float)((i+0.5) * Math.PI / 3.0);
         float xPos = (float) (0.5 + .5 * Math.cos(angle));
         float yPos = (float) (0.5 + .5 * Math.sin(angle));
         DIAMOND1_PATH.lineTo(xPos, yPos);
      }
      DIAMOND1_PATH.lineTo(0.5f, 0.5f);

      DIAMOND2_PATH = new Path();
      DIAMOND2_PATH.reset();
      DIAMOND2_PATH.moveTo(0.5f, 0.5f);
      // Steps 3 to 5 reach about (0.067, 0.25), (0.5, 0) and (0.933, 0.25), the top face. The
      // right face, from 330° to 90°, keeps the base color.
      for (int i = 3; i < 6; i++) {
         float angle = (float)((i+0.5) * Math.PI / 3.0);
         float xPos = (float) (0.5 + .5 * Math.cos(angle));
         float yPos = (float) (0.5 + .5 * Math.sin(angle));
         DIAMOND2_PATH.lineTo(xPos, yPos);
      }
      DIAMOND2_PATH.lineTo(0.5f, 0.5f);

      ownPaint.setAntiAlias(true);
   }

   @Override
   public void borderClip(Canvas canvas) {
      canvas.clipPath(HEXAGON_PATH);
   }


   @Override
   public void coreDraw(Canvas canvas, Paint paint) {

      int topColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
      ownPaint.setColor(topColor);
      // changeColorValue gets factor 0.7 for the left rhombus and 1.2 for the top one. Each result
      // is rebuilt with Color.argb so that both shades carry the tile's alpha.
      int bottomColor = BitmapUtils.changeColorValue(
            topColor,
            0.7f
      );
      bottomColor = Color.argb(alpha, Color.red(bottomColor), Color.green(bottomColor), Color.blue(bottomColor));
      int rightColor = BitmapUtils.changeColorValue(
            topColor,
            1.2f
      );
      rightColor = Color.argb(alpha, Color.red(rightColor), Color.green(rightColor), Color.blue(rightColor));

      setColor(ownPaint, color);
      canvas.drawPath(HEXAGON_PATH, ownPaint);
      ownPaint.setAntiAlias(true);
      setColor(ownPaint, bottomColor);
      canvas.drawPath(DIAMOND1_PATH, ownPaint);
      setColor(ownPaint, rightColor);
      canvas.drawPath(DIAMOND2_PATH, ownPaint);
      ownPaint.setAntiAlias(false);
   }

   public final static TileGenerator GENERATOR = new TileGenerator() {
      {
         colorSampleFlags = ColorSample.AVERAGE_COLOR | ColorSample.SUBSAMPLE6x6;
      }

      @Override
      public Tile getTile(ColorSample colorSample, float bestFit, TileAttributes tileAttributes) {
         // The fit is the distance between the overall average and the 6x6 subsample.
         Tile tile = null;
         // Both the 6x6 subsample and the average color must be present, or null is returned.
         if (colorSample.hasAverageColor() && colorSample.hasSubSample6x6()) {
            int[] rgb = new int[]{Color.red(colorSample.averageColor),
                  Color.green(colorSample.averageColor),
                  Color.blue(colorSample.averageColor)};
            // The average color is split into red, green and blue for filterColors, together with
            // the attributes' color parameters and palette. It is then fused back, and element 0
            // becomes the cube's color.
            ShadedColorTile.filterColors(rgb, tileAttributes.parameters.colorParameters, tileAttributes.palette);
            rgb = BitmapUtils.fuseComponentSeparatedColors(rgb);
            tile = new Cube(rgb[0]);
            tile.tileFit = colorSample.distanceBetweenAverageAndSubsample6x6();
         }
         return tile;
      }
   };

}
