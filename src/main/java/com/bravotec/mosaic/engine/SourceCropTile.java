package com.bravotec.mosaic.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bravotec.mosaic.BitmapUtils;

// in this tile, only the original bitmap is used for cropping.
// no modifications to tile content is done
public abstract class SourceCropTile extends TransformableTile {

    public final static RectF RECT1_1 = new RectF(0, 0, 1, 1);

    public Bitmap source;
    public Rect sourceRect;
    public float sourceX, sourceY, sourceTileWidth, sourceTileHeight;
    public SourceCropTile(Bitmap source, float sourceX, float sourceY, float sourceTileWidth, float sourceTileHeight) {
        this.source = source;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.sourceTileWidth = sourceTileWidth;
        this.sourceTileHeight = sourceTileHeight;
        // The rect is rounded and clamped to the bitmap bounds, so a tile that hangs over an edge
        // samples only the part that is inside.
        sourceRect = new Rect(Math.max(0, Math.round(sourceX)),
                Math.max(0, Math.round(sourceY)),
                Math.min(source.getWidth(), Math.round(sourceX + sourceTileWidth)),
                Math.min(source.getHeight(), Math.round(sourceY + sourceTileHeight)));
    }

    @Override
    public int getAverageColor() {
        // The average is taken from the unrounded, unclamped float area rather than from
        // sourceRect.
        return BitmapUtils.getAverageColor(source, sourceX, sourceY, sourceTileWidth, sourceTileHeight);
    }

    //this will draw a portion of source bitmap to the unit square
    @Override
    public void coreDraw(Canvas canvas, Paint paint) {
        borderClip(canvas);
        canvas.drawBitmap(source, sourceRect, RECT1_1, paint);
    }

}
