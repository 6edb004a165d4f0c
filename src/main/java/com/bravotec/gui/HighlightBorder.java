/*
 * Draws a single rectangular outline around the view's bounds in the given color, white by
 * default.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HighlightBorder extends View {

    protected float thickness = 0.03f;
    protected int color = Color.WHITE;

    protected Paint paint = new Paint();


    public HighlightBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HighlightBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightBorder(Context context) {
        super(context);
    }

    public HighlightBorder(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The stroke is 3% of the shorter side, so a 200 by 100 view gets a 3 px line; the stroke
        // is centred on the edge, so half of it falls outside the view.
        paint.setStrokeWidth(Math.min(getWidth(), getHeight()) * thickness);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }




}
