/*
 * Shows the result bitmap when there is one and otherwise falls back to the source bitmap, which
 * may also be null.
 */
package com.bravotec.mosaic.gui;

import android.graphics.Bitmap;

public class FragmentSourceIfNoResultPicture extends FragmentPicture {

    @Override
    public Bitmap getBitmap(MosaicActivity activity) {
        Bitmap result = activity.getResultBitmap();
        if(result == null){
            result = activity.getSourceBitmap();
        }
        return result;
    }
}
