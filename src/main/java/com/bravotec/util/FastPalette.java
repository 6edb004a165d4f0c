/*
 * Finds the palette color nearest to a given color by squared RGB distance. The constructor sorts
 * the palette by grey sum r+g+b (0 to 765) and builds greyToIndex, which maps every possible grey
 * sum to a position in the sorted list. getClosestColor2 starts at that position and walks outward
 * in both directions, while getClosestColor scans the whole palette. sort must run before
 * computeGreyToIndex, which is the order the constructor uses.
 */
package com.bravotec.util;

import android.graphics.Color;

import com.bravotec.mosaic.BitmapUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * code for quickly finding the closest color in a palette.
 */
public class FastPalette
{
    int [] sortedColors;
    /**
     * Holds one entry per grey sum from 0 to 765.
     */
    int [] greyToIndex = new int[766];

    public FastPalette(int[] colors)
    {
        sort(colors);
        computeGreyToIndex();
    }

    protected void sort(int[] colors)
    {
        ArrayList<Integer> array = Collections.arrayList(colors);
        // java.util.Collections.sort is stable, so colors with equal grey sums keep their input
        // order.
        java.util.Collections.sort(array, new Comparator<Integer>() {
            @Override
            public int compare(Integer color1, Integer color2) {
                int grey1 = getGrey(color1);
                int grey2 = getGrey(color2);
                return Integer.valueOf(grey1).compareTo(Integer.valueOf(grey2));
            }
        });
        sortedColors = Collections.intArray(array);
    }

    public static int getGrey(int color)
    {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return r + g + b;
    }

    public void computeGreyToIndex()
    {
        // Each grey value g gets the index of the first color whose grey sum exceeds g, and sums
        // at or above the largest grey map to the last index. For greys [100, 300], sums 0..99 map
        // to 0 and 100..765 map to 1. An empty palette leaves every entry at -1.
        int greyIndex = 0;
        for(int index = 0; index < sortedColors.length; index++)
        {
            int color = sortedColors[index];
            int grey = getGrey(color);
            for(; greyIndex < grey; greyIndex++)
            {
                greyToIndex[greyIndex] = index;
            }
        }
        for(; greyIndex < 766; greyIndex++)
        {
            greyToIndex[greyIndex] = sortedColors.length - 1;
        }
    }

    public int getClosestColor2(int color)
    {
      // Sentinels far outside 0..765 that mark a side as finished. Once one side is set, the
      // comparison below always picks the other side, and the loop ends when both are set.
      final int MINGREY = -1000000;
      final int MAXGREY = 1000000;

      int paletteSize = sortedColors.length;
      int colorR = Color.red(color);
      int colorG = Color.green(color);
      int colorB = Color.blue(color);
      int colorGrey = colorR + colorG + colorB;

      int startIndex = greyToIndex[colorGrey];
      int bestMatchColor = sortedColors[startIndex];
      float bestMatchDelta = BitmapUtils.rgbDistanceSquared(color, bestMatchColor);

      // walk up+down through the list from the start index
      int j1 = startIndex, j2 = startIndex; 
      int grey1 = colorGrey, grey2 = colorGrey;
      while(grey1 != MINGREY || grey2 != MAXGREY)
      {
          // Steps toward whichever side has the smaller grey gap, and takes the upper side on a
          // tie.
          if(colorGrey - grey1 < grey2 - colorGrey)
          {
              j1--;
              if(j1 < 0)
              {
                  grey1 = MINGREY;
                  continue;
              }

              int c = sortedColors[j1];
              int cRed = Color.red(c);
              int cGreen = Color.green(c);
              int cBlue = Color.blue(c);

              grey1 = colorR + colorG + colorB;
              // Rests on (dr+dg+db)² ≤ 3·(dr²+dg²+db²). When the squared grey gap passes three
              // times the best squared distance, this side's walk ends.
              if(Numeric.sqr(colorGrey - grey1) > 3.0f * bestMatchDelta)
              {
                  grey1 = MINGREY;
                  continue;
              }

              float delta = Numeric.sqr(colorR - cRed) + Numeric.sqr(colorG - cGreen) + Numeric.sqr(colorB - cBlue);
              // Strict > keeps the earlier match on ties.
              if(bestMatchDelta > delta)
              {
                  bestMatchDelta = delta;
                  bestMatchColor = c;
              }
          }
          else 
          {
              j2++;
              if(j2 >= paletteSize)
              {
                  grey2 = MAXGREY;
                  continue;
              }

              int c = sortedColors[j2];
              int cRed = Color.red(c);
              int cGreen = Color.green(c);
              int cBlue = Color.blue(c);

              grey2 = colorR + colorG + colorB;
              if(Numeric.sqr(colorGrey - grey2) > 3.0f * bestMatchDelta)
              {
                  grey2 = MAXGREY;
                  continue;
              }

              float delta = Numeric.sqr(colorR - cRed) + Numeric.sqr(colorG - cGreen) + Numeric.sqr(colorB - cBlue);
              if(bestMatchDelta > delta)
              {
                  bestMatchDelta = delta;
                  bestMatchColor = c;
              }
          }
      }
      return bestMatchColor;
    }

    public int getClosestColor(int color)
    {
        int paletteSize = sortedColors.length;
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);

        // A brute-force scan from the first sorted entry. Strict < keeps the lowest-grey entry
        // among equally close colors, and an empty palette throws ArrayIndexOutOfBoundsException
        // here.
        int bestMatchColor = sortedColors[0];
        int cRed = Color.red(bestMatchColor);
        int cGreen = Color.green(bestMatchColor);
        int cBlue = Color.blue(bestMatchColor);

        float bestMatchDelta = Numeric.sqr(colorR - cRed) + Numeric.sqr(colorG - cGreen) + Numeric.sqr(colorB - cBlue);
        for(int j = 1; j < paletteSize; j++)
        {
            int c = sortedColors[j];
            cRed = Color.red(c);
            cGreen = Color.green(c);
            cBlue = Color.blue(c);

            float delta = Numeric.sqr(colorR - cRed) + Numeric.sqr(colorG - cGreen) + Numeric.sqr(colorB - cBlue);
            if(delta < bestMatchDelta)
            {
                bestMatchDelta = delta;
                bestMatchColor = c;
            }
        }

        return bestMatchColor;
    }
}
