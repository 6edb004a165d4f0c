/*
 * Draws an icon as an N-by-N grid of filled cells (3 by 3 by default) that share one hue, taken
 * from the hashCode of the object given to setObject. Brightness rises from 0.3 in the top-left
 * cell to 0.8 in the bottom-right cell. setObject must run before drawing for the hue to reflect
 * the object; until then baseH is 0.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AutoIcon extends View {
	
	protected float baseH;
	protected float baseS = 0.0f;
	protected float baseV = 0.5f;
    protected Paint paint = new Paint();
	protected float [] hsv = new float [3]; 
	protected int hash;
	protected Object object;
	protected int N = 3;
    
	public  AutoIcon(Context context)
    {
        super(context);
    }

    public AutoIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
    	hsv[0]=baseH;
    	// hsv[1] is the saturation slot, so the cells are drawn at saturation baseV (0.5), and
    	// baseS is not read.
    	hsv[1]=baseV;
    	
    	canvas.save();
    	 
    	// Scaling by width/N and height/N makes each cell one unit square, so drawRect(i, j, i+1,
    	// j+1) fills exactly one cell.
    	canvas.scale(((float)getWidth())/N, ((float)getHeight())/N);
    	for (int j=0; j<N; j++) {
        	for (int i=0; i<N; i++) {
        		// Brightness runs linearly in i+j across the range 0.3 to 0.8; with N=3, cell
        		// (1,1) gets 2/2/2*0.5+0.3 = 0.55.
        		float v = ((float)(i+j))/(N-1)/2*(0.8f-0.3f)+0.3f;
        		hsv[2]=v;
        		
        		int color = Color.HSVToColor(hsv);
        		paint.setColor(color);
        		canvas.drawRect(i, j, i+1, j+1, paint);
        	}
    	}
    	
    	// Undoes the scale so later drawing on this canvas uses pixel units again.
    	canvas.restore();
    }
    
    public void setObject(Object object) {
    	this.object = object;
    	hash = object.hashCode();
    	// A negative hashCode yields a negative remainder, e.g. -30, which is moved up by 360 (to
    	// 330) so that HSVToColor receives a hue in 0..360; a null object throws here.
    	baseH = (hash % 360 + 360) % 360;
    }
    
}
