/*
 * Shows an adjustable crop rectangle (x1,y1)-(x2,y2) in view pixels over underlying content. The
 * area outside the rectangle is dimmed, and the rectangle gets a white border, rule-of-thirds
 * lines and a handle at the middle of each edge. ACTION_DOWN picks one edge or the whole box to
 * drag. Each ACTION_MOVE then applies the finger's shift since the previous event, clamped to the
 * view and to the optional bounds. The first size change sets a default crop, setBounds narrows
 * it, and getCropBounds returns a copy.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravotec.util.Log;
import com.bravotec.util.Numeric;

public class CropView extends View {

    private final static String TAG=CropView.class.toString();
	/**
	 * The infinite default means only the view edges limit the crop until setBounds is called.
	 */
	protected RectF bounds = new RectF(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	protected float x1 = 0;
	protected float x2 = 0;
	protected float y1 = 0;
	protected float y2 = 0;
	protected float lastTouchX = 0;
	protected float lastTouchY = 0;
	protected boolean initialized = false;
	protected final static int DRAG_NONE=0;
	protected final static int DRAG_X1=1;
	protected final static int DRAG_X2=2;
	protected final static int DRAG_Y1=3;
	protected final static int DRAG_Y2=4;
	protected final static int DRAG_BOX=5;
	/**
	 * Which part the current gesture moves, chosen on ACTION_DOWN and cleared on ACTION_UP.
	 */
	protected int drag = DRAG_NONE;
	protected float handleRadius = 100;
	protected int radius = 20;
	protected int smallRadius = radius / 4;
	protected int thickness = 3;
	protected int thirdsThickness = 2;

	public CropView(Context context)   {
		super(context);
		init(context);
	}
	public CropView(final Context context, AttributeSet attrs, int defStyle)   {
		super(context, attrs, defStyle);
		init(context);
	}
	public CropView(final Context context, AttributeSet attrs)   {
		super(context, attrs);
		init(context);
	}

	protected Paint paint = new Paint();
	protected Paint paint2 = new Paint();

	/**
	 * At density 2 (320 dpi), the touch radius is 1 cm, about 126 px. The handle radius is 0.3 cm,
	 * 37 px after truncation. smallRadius is 37/4 = 9, since integer division runs before round.
	 * Stroke thicknesses are max(1, 9/3) = 3 and max(1, 9/5) = 1.
	 */
	public void init(Context context) {
		handleRadius = AndroidUtils.cmToPixels(context, 1.0f);
		radius = (int) AndroidUtils.cmToPixels(context, 0.3f);
		smallRadius = Math.round(radius / 4);
		thickness = Math.round(Math.max(1, smallRadius / 3));
		thirdsThickness = Math.round(Math.max(1, smallRadius / 5));
	}

    @Override
    public void onDraw(Canvas canvas)
    {
    	// The four bands do not overlap: top and bottom span the full width, while left and right
    	// cover only y1 to y2.
    	paint.setColor(Color.BLACK);
    	paint.setAlpha(128);
    	paint.setStyle(Style.FILL);
    	// top
    	canvas.drawRect(0, 0, getWidth(), y1, paint);
    	// bottom
    	canvas.drawRect(0, y2, getWidth(), getHeight(), paint);
    	// left
    	canvas.drawRect(0, y1, x1, y2, paint);
    	// right
    	canvas.drawRect(x2, y1, getWidth(), y2, paint);

    	paint.setColor(Color.WHITE);
    	paint.setStyle(Style.STROKE);
    	paint.setStrokeWidth(thickness);
    	canvas.drawRect(x1, y1, x2, y2, paint);

        // thirds
    	float thirdX = (x2 - x1) / 3.0f;
    	float thirdY = (y2 - y1) / 3.0f;
    	paint.setAlpha(192);
    	paint.setStrokeWidth(thirdsThickness);
    	canvas.drawLine(x1, y1 + thirdY, x2, y1 + thirdY, paint);
    	canvas.drawLine(x1, y1 + 2.0f*thirdY, x2, y1 + 2.0f*thirdY, paint);
    	canvas.drawLine(x1 + thirdX, y1, x1 + thirdX, y2, paint);
    	canvas.drawLine(x1 + 2.0f*thirdX, y1, x1 + 2.0f*thirdX, y2, paint);
    	
    	// Each handle is a translucent white disc (paint2) with a smaller solid white dot (paint)
    	// on top.
    	paint.setStyle(Style.FILL);
    	// handles
    	paint2.setColor(Color.WHITE);
    	paint2.setAlpha(128);
    	paint2.setStyle(Style.FILL);
    	float y, x;
    	y = (y1 + y2)/2.0f;
    	// left
    	x = x1;
    	canvas.drawOval(new RectF(x-radius, y-radius, x+radius, y+radius), paint2);
    	canvas.drawOval(new RectF(x-smallRadius, y-smallRadius, x+smallRadius, y+smallRadius), paint);
    	// right
    	x = x2;
    	canvas.drawOval(new RectF(x-radius, y-radius, x+radius, y+radius), paint2);
    	canvas.drawOval(new RectF(x-smallRadius, y-smallRadius, x+smallRadius, y+smallRadius), paint);

    	// middle
    	x = (x1 + x2)/2.0f;
    	// top
    	y = y1;
    	canvas.drawOval(new RectF(x-radius, y-radius, x+radius, y+radius), paint2);
    	canvas.drawOval(new RectF(x-smallRadius, y-smallRadius, x+smallRadius, y+smallRadius), paint);
    	// bottom
    	y = y2;
    	canvas.drawOval(new RectF(x-radius, y-radius, x+radius, y+radius), paint2);
    	canvas.drawOval(new RectF(x-smallRadius, y-smallRadius, x+smallRadius, y+smallRadius), paint);

    	Log.d(TAG, "drawing crop at " + x1 + ", " + y1 + " - " + x2 + ", " + y2);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Only the first size change sets the default crop; later resizes keep the old coordinates
    	// unscaled.
    	if (!initialized) {
    		setDefaultCrop();
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Log.d(TAG, "finger at " + event.getX() + " " + event.getY());
    	// Masking drops the pointer-index bits so multi-touch variants match the plain action
    	// codes.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_DOWN:
        	float x, y;
        	x = event.getX();
        	y = event.getY();
    		lastTouchX = x;
    		lastTouchY = y;
    		
    		// left?
    		if (Numeric.distance(x, y, this.x1, (this.y1 + this.y2)/2) <= handleRadius) {
    			drag = DRAG_X1;
    			
    		// right?
    		} else if (Numeric.distance(x, y, this.x2, (this.y1 + this.y2)/2) <= handleRadius) {
    			drag = DRAG_X2;
    			
    		// top?
    		} else if (Numeric.distance(x, y, (this.x1 + this.x2)/2, this.y1) <= handleRadius) {
    			drag = DRAG_Y1;
    			
    		// bottom?
    		} else if (Numeric.distance(x, y, (this.x1 + this.x2)/2, this.y2) <= handleRadius) {
    			drag = DRAG_Y2;
    			
    		// inside?
    		} else if (this.x1 < x && x < this.x2) {
    			if (this.y1 < y && y < this.y2) {
        			drag = DRAG_BOX;
    			}
    			
    		// nothing
    		}
    		
    		Log.d(TAG, "finger at " + x + " " + y + " drag= " + drag);
    		break;
    		
    	case MotionEvent.ACTION_UP:
    		drag = DRAG_NONE;
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
			float dx, dy;
			
			// The shift is measured from the previous event, not from the down point, so moves
			// accumulate step by step.
			dx = event.getX() - lastTouchX;
			dy = event.getY() - lastTouchY;
			if (drag == DRAG_X1) {
				// A move that would put x1 at or past x2 is dropped whole, yet lastTouchX still
				// advances below, so that part of the motion is lost.
				if (this.x1 + dx < this.x2) {
					// allowed here
					this.x1 = Math.max(0, Math.max(bounds.left, this.x1 + dx));
					invalidate();
				}
				
			} else if (drag == DRAG_X2) {
				if (this.x2 + dx > this.x1) {
					// allowed here
					this.x2 = Math.min(getWidth(), Math.min(bounds.right, this.x2 + dx));
					invalidate();
				}
			} else if (drag == DRAG_Y1) {
				if (this.y1 + dy < this.y2) {
					// allowed here
					this.y1 = Math.max(0, Math.max(bounds.top, this.y1 + dy));
					invalidate();
				}
				
			} else if (drag == DRAG_Y2) {
				if (this.y2 + dy > this.y1) {
					// allowed here
					this.y2 = Math.min(getHeight(), Math.min(bounds.bottom, this.y2 + dy));
					invalidate();
				}

			} else if (drag == DRAG_BOX) {
				// Clamping the shift, not each edge, moves the box without resizing it. Example:
				// x1=10, x2=200, width 300 and dx=-30 give max(-30, -10) = -10, then min(-10, 100)
				// = -10.
				dx = Math.min(Math.max(dx, Math.max(-this.x1,bounds.left - this.x1)), Math.min(getWidth() - this.x2, bounds.right - this.x2));
				dy = Math.min(Math.max(dy, Math.max(-this.y1,bounds.top - this.y1)), Math.min(getHeight() - this.y2, bounds.bottom - this.y2));
				this.x1 += dx;
				this.x2 += dx;
				this.y1 += dy;
				this.y2 += dy;
				invalidate();
			}

			lastTouchX = event.getX();
			lastTouchY = event.getY();
		break;
    	}
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true;
	}
    
    /**
     * The right and bottom edges use width-1 and height-1, the last pixel inside the view.
     */
    public void setDefaultCrop() {
    	this.x1 = Math.max(0,bounds.left);
    	this.x2 = Math.min(getWidth()-1,bounds.right);
    	this.y1 = Math.max(0,bounds.top);
    	this.y2 = Math.min(getHeight()-1,bounds.bottom);
    	initialized = true;
    	Log.d(TAG, "crop set at " + this.x1 + ", " + this.y1 + " - " + this.x2 + ", " + this.y2);
    }
    
    public void setBounds(RectF bounds) {
    	// The caller's RectF is kept by reference, so later changes to it affect clamping.
    	this.bounds = bounds;
    	// The current crop is only clipped into the new bounds, not reset.
    	this.x1 = Math.max(bounds.left, this.x1);
    	this.x2 = Math.min(bounds.right, this.x2);
    	this.y1 = Math.max(bounds.top, this.y1);
    	this.y2 = Math.min(bounds.bottom, this.y2);
    }

    public RectF getCropBounds() {
    	// Each call returns a new RectF in view pixel coordinates, so callers may modify it
    	// freely.
    	return new RectF(this.x1, this.y1, this.x2, this.y2);
    }
    
    
	
}
