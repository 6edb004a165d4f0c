/*
 * Contract for turning a source bitmap into a mosaic bitmap.
 */
package com.bravotec.mosaic;

import android.graphics.Bitmap;

public interface MosaicProducer
{
    /*
     * Makes the mosaic.
     */
    public Bitmap makeMosaic(Bitmap sourceImage);
}
