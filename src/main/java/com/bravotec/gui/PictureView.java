package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred with its aspect kept. getImageMatrix() maps bitmap pixels to
 * view coordinates.
 */
public class PictureView extends ImageView {

    protected Bitmap bitmap;

    public PictureView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * A null bitmap clears the view. Until the view has a size the fit waits for onSizeChanged.
     */
    public void setImageBitmapAndFit(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            setImageDrawable(null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Drawn at its pixel size, so the image matrix works in bitmap pixels whatever the
        // bitmap's density.
        drawable.setTargetDensity(bitmap.getDensity());
        setImageDrawable(drawable);
        fit();
    }

    protected void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }
}
