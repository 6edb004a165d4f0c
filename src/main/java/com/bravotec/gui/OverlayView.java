/*
 * Draws animated marks over other views, each an Element kept in draw order, with optional string
 * tags so that a newer element replaces the older one under the same tag. Adding an element starts
 * a background thread that about every 16 ms calls update on each element. While any element
 * reports more work, the thread posts invalidate to the UI thread so onDraw repaints. The element
 * list and the thread field are guarded by the view's own monitor, shared by the add and remove
 * methods, onDraw and the thread's loop.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class OverlayView extends View {

    private static final String TAG = OverlayView.class.toString();

    /**
     * update runs on the background thread under the view lock and returns true while the element
     * needs more frames; the default false suits static elements, which repaint only on
     * invalidate.
     */
    protected static abstract class Element {
        public abstract void draw(Canvas canvas);

        public boolean update() {
            return false;
        }
    }

    /**
     * x and y are in this view's coordinates; update recomputes radius and alpha, and draw reads
     * them.
     */
    protected class FocusPoint extends Element {
        protected int x, y;
        protected float radius;
        protected float maxRadius;

        public FocusPoint(int x, int y, float maxRadius) {
            Log.d(TAG, "New FocusPoint(" + x + ", " + y + ", " + maxRadius + ")");
            this.x = x;
            this.y = y;
            this.maxRadius = maxRadius;
        }

        protected long startTime = 0;
        protected int alpha = 0;

        @Override
        public void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            // A physical size of 0.05 cm, so the rings look the same on any screen density.
            float strokeWidth = AndroidUtils.cmToPixels(getContext(), 0.05f);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(alpha);

            RectF circle = new RectF(x - radius,
                    y - radius,
                    x + radius,
                    y + radius);
            canvas.drawArc(circle, 0.0f, 360, false, paint);

            // Inner rings are drawn only when they fit: with a 10 px stroke the second ring
            // appears once the radius passes 30 px, 25 px inside the outer one, and the third past
            // 60 px, 55 px inside, so neither inner radius goes below zero.
            if (radius > 3.0f * strokeWidth) {

                float inner_radius = radius - (5.0f / 2) * strokeWidth;
                circle = new RectF(x - inner_radius,
                        y - inner_radius,
                        x + inner_radius,
                        y + inner_radius);
                canvas.drawArc(circle, 0.0f, 360, false, paint);
            }
            if (radius > 6.0f * strokeWidth) {

                float inner_radius = radius - (11.0f / 2) * strokeWidth;
                circle = new RectF(x - inner_radius,
                        y - inner_radius,
                        x + inner_radius,
                        y + inner_radius);
                canvas.drawArc(circle, 0.0f, 360, false, paint);
            }
        }

        @Override
        public boolean update() {

            // One expansion lasts 2000 ms, then t wraps through the modulus and the ring restarts
            // from the centre.
            final long half_cycle = 2000;

            // The clock starts on the first update, so each point's pulse begins when the thread
            // first reaches it.
            if (startTime == 0)
                startTime = System.currentTimeMillis();

            float a;
            float t = ((float) ((System.currentTimeMillis() - startTime) % half_cycle)) / half_cycle;
            radius = maxRadius * t;

            // Alpha rises and falls as a triangle peaking at t = 0.5 and is then squared: at t =
            // 0.25, a = 0.5 and alpha = 63; at t = 0.5, alpha = 255.
            if (t > 0.5)
                a = 2.0f * (1.0f - t);
            else
                a = 2.0f * t;

            alpha = (int) (255.0f * a * a);

            // Always true, so a focus point keeps the update thread running until it leaves the
            // list.
            return true;
        }
    }

    /**
     * Ends after a pass in which no element reports pending work, which includes a pass over an
     * empty list.
     */
    protected class UpdateThread extends Thread {

        @Override
        public void run() {

            boolean updatesComplete = false;

            for (; !updatesComplete; ) {
                synchronized (OverlayView.this) {
                    updatesComplete = true;
                    for (Element element : elements) {
                        if (element.update())
                            updatesComplete = false;
                    }
                    // Clearing updateThread under the same lock as the check lets
                    // startUpdatesIfNeeded start a new thread for any later element.
                    if (updatesComplete)
                        updateThread = null;
                }

                if (!updatesComplete) {
                    Context c = getContext();
                    // invalidate must run on the UI thread, so it is posted through the Activity;
                    // with any other context no repaint is posted, though the loop keeps running.
                    if (c instanceof Activity) {
                        Activity a = (Activity) c;
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                    }
                }


                try {
                    // Roughly 60 passes per second; an interrupt only cuts one sleep short.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Non-null while a thread is running its loop; set under the view lock by startUpdatesIfNeeded
     * and cleared by the thread itself.
     */
    protected Thread updateThread;

    protected ArrayList<Element> elements = new ArrayList<>();
    /**
     * Holds only tagged elements; untagged ones are reachable only through the list.
     */
    protected HashMap<String, Element> tagsToElements = new HashMap<>();
    protected Paint paint = new Paint();

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFocusPoint(View v) {
        addFocusPoint(v, null);
    }

    /**
     * Targets the centre of v, converted from screen coordinates by subtracting this view's
     * on-screen origin. For example, this view at (0, 100) and a 200 by 80 view at (40, 300) give
     * a point at (140, 240); the pulse grows to 1.5 cm.
     */
    public void addFocusPoint(View v, String tag) {
        int[] location = new int[2];
        int[] viewLocation = new int[2];
        this.getLocationOnScreen(location);
        v.getLocationOnScreen(viewLocation);
        Log.d(TAG, "focus point x = " + (viewLocation[0] - location[0]) + " y = "
                + (viewLocation[1] - location[1]) + " w = " + v.getWidth() + " h = " + v.getHeight());
        Element element = new FocusPoint(viewLocation[0] - location[0] + v.getWidth() / 2, viewLocation[1] - location[1] + v.getHeight()
                / 2, AndroidUtils.cmToPixels(getContext(), 1.5f));
        addElement(element, tag);
    }

    /**
     * An element already under this tag is taken out of the list, so the new one goes to the end
     * of the draw order; a null tag always just adds. startUpdatesIfNeeded runs under the same
     * lock, which Java allows to be re-entered.
     */
    public synchronized void addElement(Element element, String tag) {

        if (tag != null) {
            if (tagsToElements.containsKey(tag))
                elements.remove(tagsToElements.get(tag));
            tagsToElements.put(tag, element);
        }

        elements.add(element);

        invalidate();
        startUpdatesIfNeeded();
    }

    /**
     * An unknown tag or an untagged element leaves everything unchanged.
     */
    public synchronized void removeElementByTag(String tag) {
        Element element = tagsToElements.get(tag);
        if (element != null) {
            elements.remove(element);
            tagsToElements.remove(tag);
            invalidate();
        }
    }

    /**
     * Holding the lock keeps the update thread's pass out, so a draw never sees an element half
     * updated or the list changing mid-loop.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        for (Element element : elements)
            element.draw(canvas);
    }

    public synchronized void startUpdatesIfNeeded() {
        if (updateThread == null) {
            updateThread = new UpdateThread();
            updateThread.start();
        }
    }

    /**
     * Empties only the draw list, while the tag map keeps its entries; with the list empty, the
     * thread's next pass finds no work and clears updateThread.
     */
    protected synchronized void clear() {
        elements.clear();
        invalidate();
    }

    /**
     * The screen holding the view is gone, so its elements are dropped and the update thread,
     * which a focus point keeps running, ends.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }
}
