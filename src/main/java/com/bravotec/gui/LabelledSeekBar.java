/*
 * Wraps a SeekBar in a RelativeLayout with a label at the top left and the current value at the
 * right. It maps the bar's integer ticks 0..tickCount onto floats between min and max through a
 * gamma curve. The attribute-based init reads styled attributes, builds the views through the
 * label-based init, then applies tick count, range, integer mode and format. Every setter ends in
 * updateValue so the value text follows the state. Dragging fires change callbacks and releasing
 * the thumb fires set callbacks, while setValue moves the bar with callbacks held back by
 * disableNotification.
 */
package com.bravotec.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravotec.mosaic.R;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class LabelledSeekBar extends RelativeLayout {

    protected TextView labelTextView;
    protected TextView valueTextView;
    protected SeekBar seekBar;

    /**
     * True only around the setProgress call in setValue, so a progress change raised by that call
     * refreshes the text but reaches no listener.
     */
    protected boolean disableNotification = false;

    /**
     * The bar runs from tick 0 to tickCount inclusive, so the default 100 gives 101 positions.
     */
    protected int tickCount = 100;
    protected float min = 0.0f;
    protected float max = 100.0f;
    /**
     * Exponent applied to the tick ratio before scaling into the range; 1 gives a linear map, and
     * values above 1 give finer steps near min.
     */
    protected float gamma = 1.0f;

    protected boolean integerValues = false;
    /**
     * Both setIntegerValues and setFormat replace this, so whichever runs last decides the
     * display.
     */
    protected DecimalFormat format = new DecimalFormat("#.##");

    protected Set<Listener> listeners = new HashSet<Listener>();

    /**
     * Change callbacks fire on each progress change while dragging, set callbacks only when the
     * thumb is released; each pair gets the rounded and the exact value of the same tick. The
     * bodies are empty so a subclass overrides only what it needs.
     */
    public static abstract class Listener {
        public void onIntValueChange(int value) {
        }

        public void onFloatValueChange(float value) {
        }

        public void onIntValueSet(int value) {
        }

        public void onFloatValueSet(float value) {
        }
    }

    public LabelledSeekBar(Context context) {
        super(context);
        init(context, "");
    }

    public LabelledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelledSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LabelledSeekBar(Context context, String label) {
        super(context);
        init(context, label);
    }

    /**
     * Order matters: the views must exist before setTickCount calls seekBar.setMax, and
     * setIntegerValues replaces the format, so a format attribute is applied after it to take
     * effect.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelledSeekBar, 0,
                0);
        try {
            String label = a.getString(R.styleable.LabelledSeekBar_label);
            int tickCount = a.getInt(R.styleable.LabelledSeekBar_tickCount, 100);
            float min = a.getFloat(R.styleable.LabelledSeekBar_min, 0);
            float max = a.getFloat(R.styleable.LabelledSeekBar_max, 100);
            float gamma = a.getFloat(R.styleable.LabelledSeekBar_gamma, 1);
            String format = a.getString(R.styleable.LabelledSeekBar_format);
            boolean integerValues = a.getBoolean(R.styleable.LabelledSeekBar_integerValues, false);

            init(context, label);
            setTickCount(tickCount);
            setRange(min, max, gamma);
            setIntegerValues(integerValues);
            if (format != null)
                setFormat(format);
        } finally {
            a.recycle();
        }
    }

    /**
     * The seek bar is placed BELOW the label by id, so the label's id must be set before the seek
     * bar's layout rules are built.
     */
    protected void init(Context context, String label) {

        labelTextView = new TextView(context);
        labelTextView.setId(AndroidUtils.getUniqueId());
        labelTextView.setText(label);
        labelTextView.setTextAppearance(context,
                android.R.style.TextAppearance_DeviceDefault_Widget);

        LayoutParams labelLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayout.addRule(ALIGN_PARENT_LEFT, TRUE);
        labelLayout.leftMargin = 5;
        labelLayout.topMargin = 5;
        addView(labelTextView, labelLayout);

        valueTextView = new TextView(context);
        valueTextView.setId(AndroidUtils.getUniqueId());
        valueTextView.setTextAppearance(context,
                android.R.style.TextAppearance_DeviceDefault_Widget);
        LayoutParams valueLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLayout.addRule(ALIGN_PARENT_RIGHT, TRUE);
        valueLayout.leftMargin = 5;
        valueLayout.bottomMargin = 5;
        valueLayout.leftMargin = 50;
        addView(valueTextView, valueLayout);

        seekBar = new SeekBar(context);
        seekBar.setId(AndroidUtils.getUniqueId());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!disableNotification)
                    for (Listener listener : listeners) {
                        listener.onIntValueSet(intValue());
                        listener.onFloatValueSet(floatValue());
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Runs even when notifications are off, so the value text always tracks the bar.
                updateValue();
                if (!disableNotification)
                    for (Listener listener : listeners) {
                        listener.onIntValueChange(intValue());
                        listener.onFloatValueChange(floatValue());
                    }
            }
        });
        // Called from the constructor, so this is the field default of 100; the attribute path
        // changes it afterwards through setTickCount.
        seekBar.setMax(tickCount);

        LayoutParams seekLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        seekLayout.addRule(BELOW, labelTextView.getId());
        seekLayout.addRule(ALIGN_PARENT_LEFT, TRUE);
        seekLayout.topMargin = 5;
        seekLayout.bottomMargin = 5;
        addView(seekBar, seekLayout);

        // At progress 0 this shows min for any positive gamma, since 0 raised to it is 0.
        updateValue();
    }

    public void setLabel(CharSequence label) {
        labelTextView.setText(label);
    }

    public CharSequence getLabel() {
        return labelTextView.getText();
    }

    public void setTextAppearance(Context context, int resId) {
        labelTextView.setTextAppearance(context, resId);
        valueTextView.setTextAppearance(context, resId);
    }

    /**
     * Only the display changes; the bar position is not snapped to whole values, and intValue does
     * the rounding on read.
     */
    public void setIntegerValues(boolean integerValues) {
        this.integerValues = integerValues;
        if (integerValues)
            format = new DecimalFormat("#");
        else
            format = new DecimalFormat("#.##");
        updateValue();
    }

    /**
     * The tick is kept, so the shown value moves to the same relative position in the new range.
     */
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

    /**
     * The progress number is kept, so the same tick now stands for a different ratio: tick 50 is
     * half way with 100 ticks but a quarter with 200.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        seekBar.setMax(tickCount);
        updateValue();
    }

    /**
     * The value is snapped to the nearest tick and clamped to the range, so getValue may differ
     * from what was passed. updateValue is called again to cover a tick that did not change and so
     * raised no progress callback.
     */
    public void setValue(float value) {
        disableNotification = true;
        seekBar.setProgress(valueToTick(value));
        disableNotification = false;
        updateValue();
    }

    public void setFormat(String formatStr) {
        this.format = new DecimalFormat(formatStr);
        updateValue();
    }

    public float getValue() {
        return floatValue();
    }

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    public int intValue() {
        return Math.round(tickToValue(seekBar.getProgress()));
    }

    public float floatValue() {
        return tickToValue(seekBar.getProgress());
    }

    /**
     * Example with min 0, max 100, gamma 2 and tickCount 100: tick 50 gives ratio 0.5, curved
     * 0.25, value 25. The clamp keeps float rounding, or a tick past tickCount, inside [min, max].
     */
    public float tickToValue(int tick) {
        float ratio = tick / (float) tickCount;
        float curvedRatio = (float) Math.pow(ratio, gamma);
        float value = min + curvedRatio * (max - min);

        if (value <= min)
            value = min;
        else if (value >= max)
            value = max;
        return value;
    }

    /**
     * Inverse of tickToValue: in the same setup value 25 gives curved ratio 0.25, ratio 0.5 and
     * tick 50. A value below min makes the base negative; for a fractional 1/gamma Math.pow then
     * returns NaN, which passes neither clamp but still rounds to 0.
     */
    public int valueToTick(float value) {

        float curvedRatio = (value - min) / (max - min);
        float ratio = (float) Math.pow(curvedRatio, (1.0f / gamma));
        float tick = ratio * tickCount;

        if (tick <= 0)
            tick = 0;
        else if (tick >= tickCount)
            tick = tickCount;

        return Math.round(tick);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Formats from the bar's progress rather than a stored float, so the text always shows the
     * snapped value.
     */
    protected void updateValue() {
        final int tick = seekBar.getProgress();
        valueTextView.setText(format.format(tickToValue(tick)));
    }
}
