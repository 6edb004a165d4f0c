/*
 * Spreads per-channel color error from each pixel to neighbours not yet visited, and keeps the
 * error collected for every pixel in three int arrays indexed y*width + x. getTargetColor adds the
 * error already collected at a pixel to the desired color. putColor sends the difference between
 * that target and the color actually used to the right, lower-left, lower and lower-right
 * neighbours. Because error only flows right and down, pixels must be visited row by row, left to
 * right.
 */
package com.bravotec.util;

import android.graphics.Color;

/**
 * how to use this thing:
 * for every pixel,
 *    target_color = diffusion.getTargetColor(x, y, desiredColor);
 *    actual_color = optimizationForParticularColorSpace(target_color);
 *    diffusion.putColor(x, y, actual_color, target_color); // distribute error
 */
public class ErrorDiffusion
{
    protected int[] red, green, blue;
    protected int width, height;
    /**
     * These default weights add up to 16/16, so they share out the whole error, apart from what
     * falls off the border or is lost to int truncation.
     */
    protected float kRight = 7.0f / 16.0f;
    protected float kBottomLeft = 3.0f / 16.0f;
    protected float kBottom = 5.0f / 16.0f;
    protected float kBottomRight = 1.0f / 16.0f;

    public ErrorDiffusion(int width, int height)
    {
        this.width = width;
        this.height = height;
        int size = width*height;
        this.red = new int[size];
        this.green = new int[size];
        this.blue = new int[size];
    }

    public void putColor(int x, int y, int usedColor, int targetColor)
    {
        int  rErr = Color.red(targetColor) - Color.red(usedColor);
        int  gErr = Color.green(targetColor) - Color.green(usedColor);
        int  bErr = Color.blue(targetColor) - Color.blue(usedColor);

        // In this mode three weights are redrawn on every call, each scaled by
        // Numeric.rndRealRange(0.7, 1.3). This replaces what setDiffusionType set, while
        // kBottomRight stays 0.
        if(diffusionType == DiffusionType.WEAK_SEMI_RANDOM)
        {
            kRight = 1.0f / 8.0f*Numeric.rndRealRange(0.7f, 1.3f);
            kBottomLeft = 1.0f / 16.0f*Numeric.rndRealRange(0.7f, 1.3f);
            kBottom = 1.0f / 16.0f*Numeric.rndRealRange(0.7f, 1.3f);
        }

        if(x < width - 1)
        {
            // The float product is added and the sum is truncated back to int. An error of 10 with
            // weight 7/16 adds 4 to a zero entry.
            this.red[y*width + x + 1] += rErr * kRight;
            this.green[y*width + x + 1] += gErr * kRight;
            this.blue[y*width + x + 1] += bErr * kRight;
        }

        // Each neighbour is skipped when it would fall outside the image, so error bound for
        // beyond the left, right or bottom edge is dropped.
        if(x > 0 && y < height - 1)
        {
            this.red[(y+1)*width + x - 1] += rErr * kBottomLeft;
            this.green[(y+1)*width + x - 1] += gErr * kBottomLeft;
            this.blue[(y+1)*width + x - 1] += bErr * kBottomLeft;
        }

        if(y < height - 1)
        {
            this.red[(y+1)*width + x] += rErr * kBottom;
            this.green[(y+1)*width + x] += gErr * kBottom;
            this.blue[(y+1)*width + x] += bErr * kBottom;

            if(x < width - 1)
            {
                this.red[(y+1)*width + x + 1] += rErr * kBottomRight;
                this.green[(y+1)*width + x + 1] += gErr * kBottomRight;
                this.blue[(y+1)*width + x + 1] += bErr * kBottomRight;
            }
        }
    }

    public int getTargetColor(int x, int y, int idealColor)
    {
        // Clamps each channel to 0..255. For example, ideal red 250 plus collected error 12 gives
        // 255.
        return Color.rgb(bound(this.redError(x, y) + Color.red(idealColor)), bound(this.greenError(x, y) + Color.green(idealColor)),
            bound(this.blueError(x, y) + Color.blue(idealColor)));
    }

    public final int redError(int x, int y)
    {
        return red[y*width + x];
    }

    public final int greenError(int x, int y)
    {
        return green[y*width + x];
    }

    public final int blueError(int x, int y)
    {
        return blue[y*width + x];
    }

    protected final int bound(int rgb)
    {
        return Math.min(Math.max(0, rgb), 255);
    }

    protected DiffusionType diffusionType;
    public void setDiffusionType(DiffusionType diffusionType)
    {
        this.diffusionType = diffusionType;
        // A null type throws NullPointerException at this switch.
        switch(diffusionType)
        {
            case FLOYD_STEINBERG:
                kRight = 7.0f / 16.0f;
                kBottomLeft = 3.0f / 16.0f;
                kBottom = 5.0f / 16.0f;
                kBottomRight = 1.0f / 16.0f;
                break;
            case WEAK_SEMI_RANDOM:
                kRight = 3.0f / 16.0f;
                kBottomLeft = 1.0f / 16.0f;
                kBottom = 2.0f / 16.0f;
                kBottomRight = 0.0f;
                break;
        }
    }

    public static enum DiffusionType
    {
        FLOYD_STEINBERG,
        WEAK_SEMI_RANDOM
    }
}
