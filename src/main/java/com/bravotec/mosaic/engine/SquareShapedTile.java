/*
 * Defines a square tile shape in the unit square. Clipping keeps drawing inside the square, and
 * two static triangle paths split it along the diagonal from (1,0) to (0,1). drawEdges outlines
 * the square in black and then draws each side's stakes as coloured segments.
 */
package com.bravotec.mosaic.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class SquareShapedTile extends NColorTile {
    public final static RectF RECT1_1 = new RectF(0, 0, 1, 1);

    /**
     * LOWER_TRIANGLE covers the corner at the origin and UPPER_TRIANGLE the corner at (1,1). Each
     * path returns to its first point, and together the two fill the square.
     */
    static public final Path LOWER_TRIANGLE;
    static public final Path UPPER_TRIANGLE;
    static {
        LOWER_TRIANGLE = new Path();
        LOWER_TRIANGLE.reset();
        LOWER_TRIANGLE.moveTo(0, 0);
        LOWER_TRIANGLE.lineTo(1, 0);
        LOWER_TRIANGLE.lineTo(0, 1);
        LOWER_TRIANGLE.lineTo(0, 0);

        UPPER_TRIANGLE = new Path();
        UPPER_TRIANGLE.reset();
        UPPER_TRIANGLE.moveTo(1, 1);
        UPPER_TRIANGLE.lineTo(1, 0);
        UPPER_TRIANGLE.lineTo(0, 1);
        UPPER_TRIANGLE.lineTo(1, 1);
    }

    @Override
    public void borderClip(Canvas canvas) {
        // Intersected with the clip already set, the tile's square or the outer square, both of
        // which hold this square.
        canvas.clipRect(RECT1_1);
    }

    /**
     * Draws with a stroked paint. The black border runs from 0.06 to 0.94 with width 0.12. Then
     * each stake's followingColor runs up to the next stake, at 0.06 on the top and left sides and
     * at 0.94 on the bottom and right. A missing edge, or one with fewer than two stakes, draws
     * nothing.
     */
    public void drawEdges(Canvas canvas, Paint paint) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.06f*2);
        paint.setColor(0xff000000);
        canvas.drawRect(0.03f*2, 0.03f*2, 0.94f, 0.94f, paint);
        paint.setStrokeWidth(0.05f*2);

        Edge edge = getEdgeInfo(Edge.Location.TOP);
        if (edge != null) {
            for (int i = 0; i < edge.stakes.size() - 1; i++) {
                paint.setColor(edge.stakes.get(i).followingColor);
                canvas.drawLine(edge.stakes.get(i).position, 0.03f*2, edge.stakes.get(i + 1).position, 0.03f*2, paint);
            }
        }
        edge = getEdgeInfo(Edge.Location.BOTTOM);
        if (edge != null) {
            for (int i = 0; i < edge.stakes.size() - 1; i++) {
                paint.setColor(edge.stakes.get(i).followingColor);
                canvas.drawLine(edge.stakes.get(i).position, 0.94f, edge.stakes.get(i + 1).position, 0.94f, paint);
            }
        }
        edge = getEdgeInfo(Edge.Location.LEFT);
        if (edge != null) {
            for (int i = 0; i < edge.stakes.size() - 1; i++) {
                paint.setColor(edge.stakes.get(i).followingColor);
                canvas.drawLine(0.03f*2, edge.stakes.get(i).position, 0.03f*2, edge.stakes.get(i + 1).position, paint);
            }
        }
        edge = getEdgeInfo(Edge.Location.RIGHT);
        if (edge != null) {
            for (int i = 0; i < edge.stakes.size() - 1; i++) {
                paint.setColor(edge.stakes.get(i).followingColor);
                canvas.drawLine(0.94f, edge.stakes.get(i).position, 0.94f, edge.stakes.get(i + 1).position, paint);
            }
        }
        // Only the style goes back to fill; the colour and stroke width set here stay on the paint
        // the caller passed in.
        paint.setStyle(Paint.Style.FILL);
    }

}
