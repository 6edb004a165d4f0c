package com.bravotec.gui;

import android.graphics.Color;

/**
 * Converts between colour ints and HSL, with hue in 0..360 and saturation and lightness in
 * 0..100.
 */
public class HSLColor {

    /**
     * The alpha of rgb is ignored.
     */
    public static float[] fromRGB(int rgb) {
        float r = Color.red(rgb) / 255f;
        float g = Color.green(rgb) / 255f;
        float b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float h = 0;
        float s = 0;
        float l = (max + min) / 2;
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == r)
                h = (g - b) / d + (g < b ? 6 : 0);
            else if (max == g)
                h = (b - r) / d + 2;
            else
                h = (r - g) / d + 4;
            h *= 60;
        }
        return new float[] {h, s * 100, l * 100};
    }

    /**
     * @return an opaque colour
     */
    public static int toRGB(float[] hsl) {
        float h = hsl[0] / 360f;
        float s = hsl[1] / 100f;
        float l = hsl[2] / 100f;
        float r, g, b;
        if (s == 0) {
            r = g = b = l;
        } else {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hueToRGB(p, q, h + 1f / 3f);
            g = hueToRGB(p, q, h);
            b = hueToRGB(p, q, h - 1f / 3f);
        }
        return Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    private static float hueToRGB(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1f / 6f) return p + (q - p) * 6 * t;
        if (t < 1f / 2f) return q;
        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6;
        return p;
    }
}
