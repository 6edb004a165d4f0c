/*
 * A button that paints its current color as a rectangle over its normal drawing. Clicking it opens
 * ColorPickerActivity for a result, passing the button's view id and current color. The button
 * changes only when setColor is called. setColor stores the new color, tells the single optional
 * listener and redraws.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bravotec.mosaic.ColorPickerActivity;

public class ColorButton extends Button {
    private static final String TAG = ColorButton.class.toString();
	/**
	 * Request code passed to startActivityForResult, so the hosting activity can recognise the
	 * picker's reply in onActivityResult.
	 */
	public static final int GET_COLOR = 12001;
	protected Listener listener;
    /**
     * Starts as black until setColor is called.
     */
    protected int color = Color.BLACK;
    protected Paint paint = new Paint();
	public ColorButton(final Context context) {
		super(context);
		init(context);
	}
	public ColorButton(Context context, AttributeSet attrs, int defStyle)   {
		super(context, attrs, defStyle);
		init(context);
	}
	public ColorButton(Context context, AttributeSet attrs)   {
		super(context, attrs);
		init(context);
	}

	/**
	 * The click listener keeps the construction context; the picker can be launched only through
	 * it.
	 */
	protected void init(final Context context) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ColorButton clicked!");
            	Intent intent = new Intent(context, ColorPickerActivity.class);
            	// startActivityForResult needs an Activity, so with any other context a click only
            	// logs.
            	if (context instanceof Activity) {
		    		Activity activity = (Activity)context;
                	// The view id goes along so the result can be routed back to this button;
                	// buttons sharing an id, or with no id set, cannot be told apart.
                	intent.putExtra("COLOR_TARGET", getId());
                	intent.putExtra("DEFAULT_COLOR", getColor());
		    		Log.d(TAG, "color picker requested with default color = " + getColor());
                	activity.startActivityForResult(intent, GET_COLOR);
            	}

            }
        });
	}

	/**
     * Set the color to be displayed and notify the listener.
     */
	public void setColor(int color) {
		this.color  = color;
		// The listener is optional; with none set, the color still changes and redraws.
		if (listener != null) {
			listener.onColorChange(color);
		}
		this.invalidate();
	}
    public int getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw runs first, so the color rectangle covers the button's own text and
        // background.
        super.onDraw(canvas);
        paint.setColor(color);
        // The rectangle is inset 5 pixels on every side, leaving the button's edge visible around
        // it.
        canvas.drawRect(5, 5, canvas.getWidth()-5, canvas.getHeight()-5, paint);
    }
    
    public void setListener(Listener listener) {
    	this.listener = listener;
    }
    /**
     * Being abstract with a no-op method, callers subclass it and override onColorChange only if
     * needed.
     */
    public static abstract class Listener {
    	public void onColorChange(int newColor) {}
    }

}
