/*
 * Builds a collapsible editor for one Parameters.FieldParameters: a header row with a style
 * spinner and an expand icon, and a hidden body with five labelled seek bars and a small grayscale
 * preview. Each widget listener writes its value into the shared fieldParameters object and calls
 * fireFieldChanged, which repaints the preview and passes that same object to the registered
 * listeners. Choosing a style shows only the bars that style uses. setField pushes a whole
 * parameter set into the widgets and getField hands out a copy, while the min and max given to
 * setRange bound both the value bar and the preview's gray scale.
 */
package com.bravotec.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravotec.mosaic.model.Parameters;

import java.util.HashSet;
import java.util.Set;

public class FieldView extends LinearLayout {
    /**
     * Class.toString() prefixes the name with "class ", so log lines are tagged "class
     * com.bravotec.gui.FieldView".
     */
    private static final String TAG = FieldView.class.toString();

    /**
     * The callback has an empty default body, so a subclass overrides only what it needs; onChange
     * receives the live fieldParameters object that the widgets keep writing into, not a copy.
     */
    public static abstract class Listener {
         public void onChange(Parameters.FieldParameters field) {}
    }

    /**
     * While true, fireFieldChanged still repaints the preview but skips the listeners.
     */
    protected boolean disableNotification = false;
    /**
     * Set by the header on a touch-down and not cleared again in this class, so from then on every
     * style change also opens the body.
     */
    protected boolean allowToggleVisibility = false;
    /**
     * Tracks whether the body is shown; the two visibility methods keep it in step with the icon.
     */
    protected boolean expanded = false;
    /**
     * Bounds used by the value bar and by the preview to scale field values to gray; set through
     * setRange(float, float).
     */
    protected float min = 0f;
    protected float max = 1f;
    /**
     * Passed as the default argument to FieldParameters.getValue each time the preview samples the
     * field.
     */
    protected float defaultValue = 0f;
    /**
     * Single shared object that every widget listener writes into and that both the listeners and
     * the preview read.
     */
    protected Parameters.FieldParameters fieldParameters = new Parameters.FieldParameters();
    /**
     * A HashSet, so adding the same listener twice registers it once, and the notification order
     * is unspecified.
     */
    protected Set<Listener> listeners = new HashSet<Listener>();

    // components
    protected LinearLayout topContainer;
    protected LabelledSpinner fieldStyleSpinner;
    protected ImageView collapseExpandImageView;
    protected LinearLayout bottomContainer;
    protected LabelledSeekBar valueSeekBar;
    protected LabelledSeekBar rangeSeekBar;
    protected LabelledSeekBar angleSeekBar;
    protected LabelledSeekBar sShapeSeekBar;
    protected LabelledSeekBar imbalanceSeekBar;
    /**
     * Preview drawn from fieldParameters; it is invalidated on each change.
     */
    protected FieldColorGraph fieldColorGraph;

    public FieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FieldView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Reads the optional styleable attributes, builds the header and the body, and applies the
     * min/max to the value bar.
     */
    protected void init(Context context, AttributeSet attrs) {
        // Defaults used when no attributes are given, as from the one-argument constructor: an
        // empty label, the "%" format and the range 0..1.
        String label = "";
        String format = "%";
        float min = 0;
        float max = 1;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.bravotec.mosaic.R.styleable.FieldView, 0, 0);
            try {
                // getString returns null when the attribute is absent, so the label is only ""
                // when attrs itself is null.
                label = a.getString(com.bravotec.mosaic.R.styleable.FieldView_label);
                min = a.getFloat(com.bravotec.mosaic.R.styleable.FieldView_min, 0f);
                max = a.getFloat(com.bravotec.mosaic.R.styleable.FieldView_max, 1f);
                format = a.getString(com.bravotec.mosaic.R.styleable.FieldView_format);
                // A missing format attribute falls back to the same "%" as the no-attributes case.
                if (format == null) { format = "%"; }
            } finally {
                a.recycle();
            }
        }

        setOrientation(LinearLayout.VERTICAL);

        // Intercepting lets the header see each touch-down before its children do; returning false
        // passes the touch on, so the spinner and the header click still work normally.
        topContainer = new LinearLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    allowToggleVisibility = true;
                }
                return false;
            }
        };
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(topContainer, topContainerLayoutParams);
        // A click anywhere on the header row opens or closes the body.
        topContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomContainerVisibility();
            }
        });

        fieldStyleSpinner = new LabelledSpinner(context);
        fieldStyleSpinner.setLabel(label);
        fieldStyleSpinner.addArrayAdapter(context, com.bravotec.mosaic.R.array.field_styles, Parameters.FieldStyle.values());
        // This listener reads the seek bars, which are assigned further down in init, so it must
        // not run before they exist.
        fieldStyleSpinner.addListener(new LabelledSpinner.Listener() {
            @Override
            public void onValueChange(Object value) {
                fieldParameters.fieldStyle = (Parameters.FieldStyle) value;
                // Each style shows only the bars it uses; a style not listed here leaves the bars'
                // visibilities unchanged.
                switch (fieldParameters.fieldStyle) {
                    case DEFAULT:
                        valueSeekBar.setVisibility(View.GONE);
                        rangeSeekBar.setVisibility(View.GONE);
                        angleSeekBar.setVisibility(View.GONE);
                        sShapeSeekBar.setVisibility(View.GONE);
                        imbalanceSeekBar.setVisibility(View.GONE);
                        break;
                    case CONSTANT:
                        valueSeekBar.setVisibility(View.VISIBLE);
                        rangeSeekBar.setVisibility(View.GONE);
                        angleSeekBar.setVisibility(View.GONE);
                        sShapeSeekBar.setVisibility(View.GONE);
                        imbalanceSeekBar.setVisibility(View.GONE);
                        break;
                    case RANDOM:
                        valueSeekBar.setVisibility(View.VISIBLE);
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        angleSeekBar.setVisibility(View.GONE);
                        sShapeSeekBar.setVisibility(View.GONE);
                        imbalanceSeekBar.setVisibility(View.GONE);
                        break;
                    case DIRECTIONAL:
                        valueSeekBar.setVisibility(View.VISIBLE);
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        angleSeekBar.setVisibility(View.VISIBLE);
                        sShapeSeekBar.setVisibility(View.VISIBLE);
                        imbalanceSeekBar.setVisibility(View.VISIBLE);
                        break;
                    case RADIAL:
                    case RADIAL_INVERSE:
                        valueSeekBar.setVisibility(View.VISIBLE);
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        angleSeekBar.setVisibility(View.GONE);
                        sShapeSeekBar.setVisibility(View.VISIBLE);
                        imbalanceSeekBar.setVisibility(View.VISIBLE);
                        break;
                }
                // A style change opens the body only after the header has been touched, so style
                // changes that happen before the user's first touch leave it collapsed.
                if (allowToggleVisibility)
                    setBottomContainerVisible();
                fireFieldChanged();
            }
        });
        LinearLayout.LayoutParams fieldStyleSpinnerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the spinner all the spare header width, leaving the icon, at weight 0, at
        // its natural size on the right.
        fieldStyleSpinnerLayoutParams.weight = 1f;
        topContainer.addView(fieldStyleSpinner, fieldStyleSpinnerLayoutParams);

        collapseExpandImageView = new ImageView(context);
        collapseExpandImageView.setImageResource(com.bravotec.mosaic.R.drawable.ic_action_expand);
        LinearLayout.LayoutParams collapseExpandImageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collapseExpandImageViewLayoutParams.weight = 0f;
        topContainer.addView(collapseExpandImageView, collapseExpandImageViewLayoutParams);

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bottomContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Indents the body by half a centimetre, converted to pixels for this display.
        bottomContainerLayoutParams.leftMargin = (int) AndroidUtils.cmToPixels(context, 0.5f);
        addView(bottomContainer, bottomContainerLayoutParams);

        // Its 0..1 range is provisional: setRange at the end of init replaces it with the
        // attribute bounds.
        valueSeekBar = new LabelledSeekBar(context, context.getString(com.bravotec.mosaic.R.string.fieldView_value_label));
        valueSeekBar.setRange(0f, 1f);
        valueSeekBar.setTickCount(100);
        valueSeekBar.setFormat(format);
        valueSeekBar.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        LinearLayout.LayoutParams valueSeekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueSeekBar.addListener(new LabelledSeekBar.Listener() {
            @Override
            public void onFloatValueChange(float value) {
                fieldParameters.value = value;
                fireFieldChanged();
            }
        });
        bottomContainer.addView(valueSeekBar, valueSeekBarLayoutParams);

        rangeSeekBar = new LabelledSeekBar(context, context.getString(com.bravotec.mosaic.R.string.fieldView_range_label));
        rangeSeekBar.setRange(0f, 1f);
        rangeSeekBar.setTickCount(100);
        // The range bar always uses "%", whatever format the attributes give.
        rangeSeekBar.setFormat("%");
        rangeSeekBar.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        LinearLayout.LayoutParams rangeSeekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rangeSeekBar.addListener(new LabelledSeekBar.Listener() {
            @Override
            public void onFloatValueChange(float value) {
                fieldParameters.range = value;
                Log.d(TAG, "range set to " + value);
                fireFieldChanged();
            }
        });
        bottomContainer.addView(rangeSeekBar, rangeSeekBarLayoutParams);

        angleSeekBar = new LabelledSeekBar(context, context.getString(com.bravotec.mosaic.R.string.fieldView_angle_label));
        // 360 ticks over 0..360 gives a spacing of 1 per tick, against 0.01 for the 0..1 bars with
        // 100 ticks.
        angleSeekBar.setRange(0f, 360f);
        angleSeekBar.setTickCount(360);
        angleSeekBar.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        LinearLayout.LayoutParams angleSeekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        angleSeekBar.addListener(new LabelledSeekBar.Listener() {
            @Override
            public void onFloatValueChange(float value) {
                fieldParameters.angle = value;
                fireFieldChanged();
            }
        });
        bottomContainer.addView(angleSeekBar, angleSeekBarLayoutParams);


        // The shape and imbalance bars span -1..1 with 200 ticks, twice the count of the 0..1
        // bars, so they keep the same 0.01 spacing.
        sShapeSeekBar = new LabelledSeekBar(context, context.getString(com.bravotec.mosaic.R.string.fieldView_sShape_label));
        sShapeSeekBar.setRange(-1f, 1f);
        sShapeSeekBar.setTickCount(200);
        sShapeSeekBar.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        LinearLayout.LayoutParams sShapeSeekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sShapeSeekBar.addListener(new LabelledSeekBar.Listener() {
            @Override
            public void onFloatValueChange(float value) {
                fieldParameters.sShapedness = value;
                fireFieldChanged();
            }
        });
        bottomContainer.addView(sShapeSeekBar, sShapeSeekBarLayoutParams);

        imbalanceSeekBar = new LabelledSeekBar(context, context.getString(com.bravotec.mosaic.R.string.fieldView_imbalance_label));
        imbalanceSeekBar.setRange(-1f, 1f);
        imbalanceSeekBar.setTickCount(200);
        imbalanceSeekBar.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        LinearLayout.LayoutParams imbalanceSeekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imbalanceSeekBar.addListener(new LabelledSeekBar.Listener() {
            @Override
            public void onFloatValueChange(float value) {
                fieldParameters.imbalance = value;
                fireFieldChanged();
            }
        });
        bottomContainer.addView(imbalanceSeekBar, imbalanceSeekBarLayoutParams);

        fieldColorGraph = new FieldColorGraph(context);
        // The preview is a square 2 cm on each side, converted to pixels.
        int s = (int) AndroidUtils.cmToPixels(context, 2f);
        LinearLayout.LayoutParams fieldColorGraphLayoutParams = new LinearLayout.LayoutParams(s, s);
        fieldColorGraph.setBackgroundResource(com.bravotec.mosaic.R.drawable.border);

        bottomContainer.addView(fieldColorGraph, fieldColorGraphLayoutParams);

        // The body starts collapsed; the header click, or a style change after a touch, opens it.
        bottomContainer.setVisibility(View.GONE);

        // Applied last because it needs valueSeekBar to exist; it overrides the 0..1 given to the
        // value bar above.
        setRange(min, max);
    }

    /**
     * Anything other than VISIBLE, whether GONE or INVISIBLE, is treated as collapsed and opened;
     * only a visible body is closed, with the icon and expanded flag updated to match.
     */
    protected void toggleBottomContainerVisibility() {
        if (bottomContainer.getVisibility() != View.VISIBLE)
            setBottomContainerVisible();
        else {
            bottomContainer.setVisibility(View.GONE);
            collapseExpandImageView.setImageResource(com.bravotec.mosaic.R.drawable.ic_action_expand);
            expanded = false;
        }
    }

    /**
     * Shared by the header toggle and the style listener so that both keep the icon and the
     * expanded flag in step with the body.
     */
    protected void setBottomContainerVisible() {
        bottomContainer.setVisibility(View.VISIBLE);
        collapseExpandImageView.setImageResource(com.bravotec.mosaic.R.drawable.ic_action_collapse);
        expanded = true;
    }


    /**
     * Sets the bounds of both the value bar and the preview's gray scale; the preview is not
     * invalidated here, so it picks up the new bounds on its next redraw.
     */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        valueSeekBar.setRange(min, max);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Repaints the preview on every call and then, unless disableNotification is set, hands each
     * listener the shared fieldParameters object.
     */
    public void fireFieldChanged() {
        fieldColorGraph.invalidate();
        if (!disableNotification)
            for (Listener listener : listeners)
                listener.onChange(fieldParameters);
    }

    /**
     * These setters change only the stored parameters: no widget is updated, the preview is not
     * invalidated and no listener is told; setField is the method that also updates the widgets.
     */
    public void setFieldStyle(Parameters.FieldStyle fs) {
        fieldParameters.fieldStyle = fs;
    }

    public void setValue(float value) {
        fieldParameters.value = value;
    }

    /**
     * Shares its name with setRange(float, float), but this overload sets the field's range
     * parameter, not the bar bounds.
     */
    public void setRange(float range) {
        fieldParameters.range = range;
    }

    public void setAngle(float angle) {
        fieldParameters.angle = angle;
    }

    public void setSShapedness(float sShapedness) {
        fieldParameters.sShapedness = sShapedness;
    }

    public void setImbalance(float imbalance) {
        fieldParameters.imbalance = imbalance;
    }

    /**
     * Passes the held object to value.copyInto rather than storing the caller's reference, then
     * pushes each of its fields to the matching widget and repaints the preview.
     */
    public void setField(Parameters.FieldParameters value) {
        value.copyInto(fieldParameters);
        fieldStyleSpinner.setSelected(fieldParameters.fieldStyle);
        valueSeekBar.setValue(fieldParameters.value);
        rangeSeekBar.setValue(fieldParameters.range);
        angleSeekBar.setValue(fieldParameters.angle);
        sShapeSeekBar.setValue(fieldParameters.sShapedness);
        imbalanceSeekBar.setValue(fieldParameters.imbalance);
        fieldColorGraph.invalidate();
    }

    /**
     * Returns the result of copy() rather than the held object that the widgets write into.
     */
    public Parameters.FieldParameters getField() {
        return fieldParameters.copy();
    }

    /**
     * Draws fieldParameters as a grayscale map, min as black and max as white, rendered block by
     * block into an offscreen bitmap whose allocation is reused while the view size stays the
     * same.
     */
    protected class FieldColorGraph extends View {
        protected Paint paint = new Paint();
        /**
         * Offscreen bitmap and the canvas that draws into it; both are replaced together whenever
         * the view size changes.
         */
        protected Bitmap cache = null;
        Canvas cacheCanvas = null;

        public FieldColorGraph(Context context) {
            super(context);
        }

        public FieldColorGraph(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FieldColorGraph(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void finalize() {
            if (cache != null)
               cache.recycle();
            try {
                super.finalize();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int w = canvas.getWidth();
            int h = canvas.getHeight();

            // The bitmap is made on the first draw and remade, after the old one is recycled, only
            // when the canvas size differs, so repeated redraws at one size reuse it.
            if (cache == null) {
                cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cache);
            } else if (cache.getWidth() != w || cache.getHeight() != h) {
                cache.recycle();
                cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cache);
            }

            paint.setColor(Color.rgb(50, 50, 50));
            Log.d(TAG, "drawing " + fieldParameters.fieldStyle + " " + fieldParameters.value + " " + fieldParameters.range + " " + fieldParameters.angle + " min=" + min + " max=" + max);

            // The field is sampled once per 5-pixel block, at the block's top-left corner, so a
            // 120 by 60 view gives 24 by 12 samples; blocks that run past the right or bottom edge
            // are clipped by the bitmap.
            int s = 5;
            for (int y = 0; y < h; y += s) {
                for (int x = 0; x < w; x += s) {
                    float v = fieldParameters.getValue(min, max, defaultValue, w, h, x, y);
                    // Maps min..max onto 0..1, so with min -1 and max 1 a sample of 0 becomes 0.5;
                    // when min equals max the result is NaN or infinite, and valueToColor turns
                    // NaN into black and clamps infinities.
                    v = (v - min) / (max - min);
                    int c = valueToColor(v);
                    paint.setColor(c);
                    cacheCanvas.drawRect(x, y, x + s, y + s, paint);
                }
            }

            // The whole cache has been repainted above before it is copied to the screen at the
            // origin.
            canvas.drawBitmap(cache, 0, 0, paint);
        }

        /**
         * Clamps x*255 to 0..255 and rounds it to a gray level, so 0.5 gives 128 and 1.2 gives
         * 255.
         */
        public int valueToColor(float x) {
            int g = Math.round(Math.max(0f, Math.min(255f, x * 255f)));
            return Color.rgb(g, g, g);
        }
    }
}
