/*
 * Wraps a RangeSeekBar whose thumb runs over 0..1 with a label and a text showing the current
 * value. The thumb position is snapped to a tick in 0..tickCount, and tickToValue maps that tick
 * to min..max through a gamma curve, while valueToTick inverts it for setValue. Each setter that
 * changes the mapping or the format calls updateValue to redraw the text, and a change from the
 * bar is passed to every listener as both an int and a float. Only the bar's selected minimum is
 * read or set.
 */
package com.bravotec.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class LabelledRangeSeekBar extends RelativeLayout {

    /**
     * The callbacks have empty default bodies; the bar's change listener calls onIntValueSet and
     * onFloatValueSet once each, per listener, per change.
     */
    public static abstract class Listener {
        public void onIntValueChange(int value) {}
        public void onFloatValueChange(float value) {}
        public void onIntValueSet(int value) {}
        public void onFloatValueSet(float value) {}
    }

    /**
     * Raised by setValue around its programmatic thumb move so that listeners are not told about
     * it.
     */
    protected boolean disableNotification = false;
    protected int tickCount = 100;
    protected float min = 0f;
    protected float max = 100f;
    /**
     * Exponent of the tick-to-value curve: 1 is linear, and values above 1 give finer steps near
     * min.
     */
    protected float gamma = 1f;
    /**
     * Switches only the display pattern; the values themselves stay floats.
     */
    protected boolean integerValues = false;
    protected DecimalFormat format = new DecimalFormat("#.##");

    protected Set<Listener> listeners = new HashSet<Listener>();

    protected RangeSeekBar<Float> seekBar;
    protected TextView labelTextView;
    protected TextView valueTextView;

    public LabelledRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LabelledRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelledRangeSeekBar(Context context) {
        super(context);
        init(context, "");
    }

    public LabelledRangeSeekBar(Context context, String label) {
        super(context);
        init(context, label);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.bravotec.mosaic.R.styleable.LabelledSeekBar, 0, 0);
        try {
            String label = a.getString(com.bravotec.mosaic.R.styleable.LabelledSeekBar_label);
            int tickCount = a.getInt(com.bravotec.mosaic.R.styleable.LabelledSeekBar_tickCount, 100);
            float min = a.getFloat(com.bravotec.mosaic.R.styleable.LabelledSeekBar_min, 0f);
            float max = a.getFloat(com.bravotec.mosaic.R.styleable.LabelledSeekBar_max, 100f);
            float gamma = a.getFloat(com.bravotec.mosaic.R.styleable.LabelledSeekBar_gamma, 1f);
            String format = a.getString(com.bravotec.mosaic.R.styleable.LabelledSeekBar_format);
            boolean integerValues = a.getBoolean(com.bravotec.mosaic.R.styleable.LabelledSeekBar_integerValues, false);

            // The widgets are built before the setters run because every setter calls updateValue,
            // which reads seekBar and valueTextView.
            init(context, label);

            setTickCount(tickCount);
            setRange(min, max, gamma);
            setIntegerValues(integerValues);

            // Applied after setIntegerValues, which replaces the pattern, so an explicit format
            // attribute wins.
            if (format != null)
                setFormat(format);
        } finally {
            a.recycle();
        }
    }

    protected void init(Context context, String label) {

        labelTextView = new TextView(context);
        labelTextView.setId(AndroidUtils.getUniqueId());
        labelTextView.setText(label);
        labelTextView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Widget);
        RelativeLayout.LayoutParams labelTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelTextViewLayoutParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        labelTextViewLayoutParams.leftMargin = 5;
        labelTextViewLayoutParams.topMargin = 5;
        addView(labelTextView, labelTextViewLayoutParams);


        valueTextView = new TextView(context);
        valueTextView.setId(AndroidUtils.getUniqueId());
        valueTextView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Widget);
        RelativeLayout.LayoutParams valueTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueTextViewLayoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        valueTextViewLayoutParams.leftMargin = 5;
        valueTextViewLayoutParams.bottomMargin = 5;
        valueTextViewLayoutParams.leftMargin = 50;
        addView(valueTextView, valueTextViewLayoutParams);

        // The bar's own scale is 0..1; the thumb's position times tickCount, rounded, is the tick
        // in 0..tickCount that tickToValue reads.
        seekBar = new RangeSeekBar<Float>(0f, 1f, context);
        seekBar.setId(AndroidUtils.getUniqueId());
        // Refreshes the text before notifying, then sends each listener the new value as an int
        // and a float unless disableNotification is set.
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {

                updateValue();
                if (!disableNotification)
                    for (Listener listener : listeners) {
                        listener.onIntValueSet(intValue());
                        listener.onFloatValueSet(floatValue());
                    }
            }
        });

        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.addRule(RelativeLayout.BELOW, labelTextView.getId());
        seekBarLayoutParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        seekBarLayoutParams.topMargin = 5;
        seekBarLayoutParams.bottomMargin = 5;
        addView(seekBar, seekBarLayoutParams);

        // Fills in the text for the thumb's starting position.
        updateValue();
    }

    public void setLabel(CharSequence label) {
        labelTextView.setText(label);
    }

    public CharSequence getLabel() {
        return labelTextView.getText();
    }

    public void setTextAppearance(Context context, int textAppearance) {
        labelTextView.setTextAppearance(context, textAppearance);
        valueTextView.setTextAppearance(context, textAppearance);
    }

    public void setIntegerValues(boolean integerValues) {
        this.integerValues = integerValues;
        // The integer pattern "#" shows 7.6 as "8"; the default "#.##" shows 3.14159 as "3.14".
        format = integerValues ? new DecimalFormat("#") : new DecimalFormat("#.##");
        updateValue();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        updateValue();
    }

    public void setRange(float min, float max, float gamma) {
        this.min = min;
        this.max = max;
        this.gamma = gamma;
        updateValue();
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        updateValue();
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        updateValue();
    }

    public void setValue(float value) {
        // With min 0, max 100, gamma 1 and 100 ticks, setValue(42) moves the thumb to tick 42,
        // position 0.42; because the value is snapped to a tick, getValue may differ slightly from
        // what was set.
        disableNotification = true;
        seekBar.setSelectedMinValue((float)valueToTick(value) / tickCount);
        disableNotification = false;
        updateValue();
    }

    public void setFormat(String format) {
        this.format = new DecimalFormat(format);
        updateValue();
    }

    public float getValue() {
        return floatValue();
    }

    public int intValue() {
        // Rounds the float value, so 42.6 gives 43.
        return Math.round(tickToValue(Math.round(seekBar.getSelectedMinValue() * tickCount)));
    }

    public float floatValue() {
        return tickToValue(Math.round(seekBar.getSelectedMinValue() * tickCount));
    }

    public float tickToValue(int tick) {
        // With min 0, max 100, gamma 2 and 100 ticks, tick 50 gives 0.5 squared, 0.25, so 25; the
        // result is then clamped to min..max.
        float value = min + (max - min) * (float)Math.pow((float)tick / tickCount, gamma);
        if (value <= min) value = min;
        else if (value >= max) value = max;
        return value;
    }

    public int valueToTick(float value) {
        // Inverse of tickToValue: with the same settings, 25 gives the square root of 0.25, 0.5,
        // so tick 50. A value below min ends at tick 0, either through the clamp or because
        // Math.round turns the NaN from a negative base into 0.
        float numerator = value - min;
        float norm = (float)Math.pow(numerator / (max-min), 1f / gamma);
        float tick = norm * tickCount;
        if (tick <= 0) return 0;
        else if (tick >= tickCount) return tickCount;
        else return Math.round(tick);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void updateValue() {
        // Derives the tick from the thumb the same way intValue and floatValue do, so the text
        // matches what listeners receive.
        int progress = Math.round(seekBar.getSelectedMinValue() * tickCount);
        String textValue = format.format(tickToValue(progress));
        valueTextView.setText(textValue);
    }

}
