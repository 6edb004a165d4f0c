/*
 * Shows the activity's result bitmap through the shared FragmentPicture display.
 */
package com.bravotec.mosaic.gui;

import android.graphics.Bitmap;

public class FragmentResultPicture extends FragmentPicture {

    @Override
    public Bitmap getBitmap(MosaicActivity activity) {
        return activity.getResultBitmap();
    }
}
