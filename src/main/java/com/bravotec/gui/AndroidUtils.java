package com.bravotec.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Fallback counter for view IDs below API 17; it starts high, presumably to keep clear of
 * resource-generated IDs, and is neither synchronized nor persisted.
 */
public class AndroidUtils {
	protected static int uniqueId = 11111111;
	
	/**
	 * HTML backgrounds can be repeated by default, but with Android Bitmaps we have to explicitly 
	 * specify that we want that. This has to be done whenever the background is not the default
	 * of a bitmap the size of the view.
	 * 
	 * @param view 
	 * 			View who's background should be repeating
	 */
	public static void fixBackgroundRepeat(View view) {
	    Drawable bg = view.getBackground();
	    if (bg != null) {
	        if (bg instanceof BitmapDrawable) {
	            BitmapDrawable bmp = (BitmapDrawable) bg;
	            bmp.mutate(); // make sure that we aren't sharing state anymore
	            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        }
	    }		
	}

	public static float getDpi(Context context) {
		// Density is the scale relative to the 160 dpi baseline, so density 2.0 gives 320 dpi.
		return context.getResources().getDisplayMetrics().density * 160.0f;
	}

	public static float cmToPixels(Context context, float cm) {
		// One inch is 2.54 cm; at 320 dpi, 1 cm becomes 320 / 2.54, about 126 px.
		float inches = cm / 2.54f;
		return inches * getDpi(context);
	}

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}.
	 * This will return a new ID that is unique within the current application (and process)
	 */
	@SuppressLint("NewApi")
	public static int getUniqueId() {
		// Below API 17 the static counter is used, so IDs repeat after a process restart.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return View.generateViewId();
		} else {
			return uniqueId++;
		}
	}
	

}
