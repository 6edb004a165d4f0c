package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs selecting a sub-range of [absMin, absMax]. Values are kept as doubles and
 * handed out in the type of absMin (Integer values are rounded).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    protected final T absMin;
    protected final T absMax;
    protected double selectedMin;
    protected double selectedMax;
    protected boolean notifyWhileDragging = false;
    protected OnRangeSeekBarChangeListener<T> listener;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float density;
    protected float thumbRadius;
    /**
     * True while the min thumb is dragged, false for the max thumb.
     */
    protected boolean draggingMin;

    public RangeSeekBar(T absMin, T absMax, Context context) {
        super(context);
        this.absMin = absMin;
        this.absMax = absMax;
        selectedMin = absMin.doubleValue();
        selectedMax = absMax.doubleValue();
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toT(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toT(selectedMax);
    }

    /**
     * Clamped to the range; pushes the max thumb up if needed. The listener is not notified.
     */
    public void setSelectedMinValue(T value) {
        selectedMin = clamp(value.doubleValue());
        selectedMax = Math.max(selectedMin, selectedMax);
        invalidate();
    }

    /**
     * Clamped to the range; pushes the min thumb down if needed. The listener is not notified.
     */
    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value.doubleValue());
        selectedMin = Math.min(selectedMin, selectedMax);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    protected T toT(double value) {
        if (absMin instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(value));
        if (absMin instanceof Float)
            return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    protected double clamp(double value) {
        return Math.max(absMin.doubleValue(), Math.min(absMax.doubleValue(), value));
    }

    protected float valueToX(double value) {
        double span = absMax.doubleValue() - absMin.doubleValue();
        double fraction = span == 0 ? 0 : (value - absMin.doubleValue()) / span;
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    protected double xToValue(float x) {
        double fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return clamp(absMin.doubleValue() + fraction * (absMax.doubleValue() - absMin.doubleValue()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit at the same place, a touch on the left
                // takes the min thumb so that it can still move left.
                float minX = valueToX(selectedMin);
                float maxX = valueToX(selectedMax);
                draggingMin = Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX);
                // keeps a scrolling parent from taking over the drag
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                drag(x);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x);
                if (notifyWhileDragging)
                    notifyListener();
                break;
            case MotionEvent.ACTION_UP:
                drag(x);
                notifyListener();
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyListener();
                break;
        }
        return true;
    }

    protected void drag(float x) {
        // The thumbs do not cross: each is stopped at the other's position.
        double value = xToValue(x);
        if (draggingMin)
            selectedMin = Math.min(value, selectedMax);
        else
            selectedMax = Math.max(value, selectedMin);
        invalidate();
    }

    protected void notifyListener() {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
