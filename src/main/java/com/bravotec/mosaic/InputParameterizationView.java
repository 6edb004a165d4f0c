/*
 * Shows one parameterization as a horizontal row holding either a spinner of named options or a
 * seek bar. The user's choice is written into model.parameterizationValues at this view's index,
 * and the model is then asked to reapply the parameterizations to the given Parameters. init takes
 * the model from the hosting activity, and sync must be called afterwards to build the widget for
 * the parameterization's type. An option change also sends an analytics event and records usage.
 * Seek-bar ticks are mapped to and from the parameterization's min..max range by tickToValue and
 * valueToTick.
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.Equality;
import com.bravotec.util.JSON;
import com.bravotec.util.Objects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InputParameterizationView extends LinearLayout
{
    private static final String TAG = InputParameterizationView.class.toString();
    protected MosaicActivity activity;
    protected Model model;
    protected SeekBar seekBar;
    protected Parameters.Parameterization parameterization;
    protected Parameters.ParameterOption currentOption;
    protected int index = 0;
    /**
     * Keyed by JSON field name. init fills it with one handler that serves both changedValue and
     * referenceValue.
     */
    private final HashMap<String, JSON.JSONFieldHandler> diffHandlers = new HashMap<String, JSON.JSONFieldHandler>();

    public InputParameterizationView(Context context)
    {
        super(context);
        init(context);
    }

    public InputParameterizationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public InputParameterizationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context)
    {
        setOrientation(HORIZONTAL);
        // activity and model are set only when the context is a TabbedActivity, which is cast as a
        // MosaicActivity. sync and the listeners dereference both fields.
        if (context instanceof TabbedActivity)
        {
            this.activity = (MosaicActivity) context;
            this.model = this.activity.getModel();
        }

        // Converts a JSON value to the type of the parameters field named by the object's
        // fieldFullName, looked up on the model's current parameters. On any exception it logs a
        // warning and returns null.
        JSON.JSONFieldHandler diffHandler = new JSON.JSONFieldHandler()
        {
            @Override
            public Object makeObjectForField(JSONObject object, Class<?> clazz, Object field)
            {
                Object o;
                try
                {
                    String fieldFullName = object.getString("fieldFullName");
                    Field dstField = Objects.getField(model.getParameters(), fieldFullName);
                    Class<?> fieldClazz = dstField.getType();
                    o = JSON.jSONObjectToObject(field, fieldClazz);
                }
                catch (Exception e)
                {
                    Log.w(TAG, "Problem handing json value " + object + " in diffHandler.");
                    o = null;
                }
                return o;
            }
        };

        diffHandlers.put("changedValue", diffHandler);
        diffHandlers.put("referenceValue", diffHandler);
    }

    /**
     * NONE removes all children, while OPTIONS and SEEKBAR each add one new widget next to
     * whatever children are already present.
     */
    public void sync(Context context, final Parameters parameters, final Parameters.Parameterization parameterization, final int index)
    {
        this.parameterization = parameterization;
        this.index = index;
        if (parameterization.parameterType == Parameters.ParameterType.NONE)
        {
            removeAllViews();
        }
        else if (parameterization.parameterType == Parameters.ParameterType.OPTIONS)
        {
            ArrayList<String> spinnerArray = new ArrayList<String>();

            // Every option is checked before any is used. A single null option or null name ends
            // sync with a warning, and no widget is added.
            for (final Parameters.ParameterOption option : parameterization.options)
            {
                if (option == null || option.name == null)
                {
                    Log.w(TAG, "parameterization contains a null option");
                    return;
                }
            }

            for (final Parameters.ParameterOption option : parameterization.options)
            {
                spinnerArray.add(option.name);
                // An option whose value equals DEFAULT is stored only while the slot is still
                // empty, so an earlier choice survives. If several options are DEFAULT, the first
                // one wins.
                if (Parameters.ParameterOption.DEFAULT.equals(option.value) && model.parameterizationValues[index] == null)
                {
                    model.parameterizationValues[index] = option;
                }
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            Spinner optionSpinner = new Spinner(context);
            optionSpinner.setAdapter(spinnerArrayAdapter);
            optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    // pos indexes the options array directly, because the spinner entries were
                    // added in the same order as that array.
                    Parameters.ParameterOption selectedOption = parameterization.options[pos];
                    currentOption = selectedOption;
                    // When the stored value already equals the selected option, as after
                    // setSelection restores a stored option, nothing is reapplied or reported.
                    if (!Equality.equal(model.parameterizationValues[index], selectedOption))
                    {
                        model.parameterizationValues[index] = selectedOption;

                        model.applyParameterizationWithCurrentOptions(parameters);

                        Log.d(TAG, "************ PARAM SEND GA");
                        activity.sendGoogleAnalyticsEvent("Parameters",
                                "Select", parameterization.parameterName + ":" + selectedOption.name);
                        activity.getModel().usageStats.parameterSet(activity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            // Restores the stored option. getSelectionIndex falls back to 0 when nothing is stored
            // or no option matches.
            optionSpinner.setSelection(getSelectionIndex());
            // The spinner row has a fixed height of 0.75 cm, converted to pixels for the device.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) AndroidUtils.cmToPixels(getContext(), .75f));
            addView(optionSpinner, params);
        }
        else if (parameterization.parameterType == Parameters.ParameterType.SEEKBAR)
        {
            seekBar = new SeekBar(context);
            // The bar has 100 ticks. tickToValue and valueToTick both read this maximum, so
            // changing it rescales both mappings.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only the user's moves count; the progress set below from the stored
                    // value changes nothing.
                    if (!fromUser) return;
                    // For example, with min 0 and max 2, progress 25 stores 0.5 as a Float and
                    // then reapplies the parameterizations.
                    float value = tickToValue(progress);
                    model.parameterizationValues[index] = value;
                    model.applyParameterizationWithCurrentOptions(parameters);
                }
            });
            // A stored value that is not a Number, such as an option left by an OPTIONS
            // parameterization, is ignored, and the bar stays at 0.
            Object val = model.parameterizationValues[index];
            if (val != null && val instanceof Number)
            {
                float value = ((Number)val).floatValue();
                seekBar.setProgress(valueToTick(value));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(seekBar, params);
        }

    }

    /**
     * Matches the stored option by reference (==), not equals, so only the same option instance
     * counts. It returns 0 when the slot is empty or no entry matches.
     */
    public int getSelectionIndex()
    {
        int index = 0;
        Object option = model.parameterizationValues[this.index];
        if (option != null)
        {
            for(int i = 0; i < parameterization.options.length; i++)
            {
                if (option == parameterization.options[i])
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Maps a tick linearly into min..max and then clamps it. For example, with min 10 and max 20,
     * tick 30 of 100 gives 10 + 10 * 0.3 = 13.
     */
    public float tickToValue(int tick)
    {
        int tickCount = seekBar.getMax();
        float value = parameterization.min + (parameterization.max - parameterization.min) * (float)tick/(float)tickCount;
        if (value <= parameterization.min)
        {
            value = parameterization.min;
        }
        else if (value >= parameterization.max)
        {
            value = parameterization.max;
        }
        return value;
    }

    /**
     * Inverse of tickToValue, rounded to the nearest tick and clamped to 0..max. For example, with
     * min 10 and max 20, value 13 gives 0.3 * 100 = 30, and value 25 clamps to 100. When min
     * equals max, the float division gives NaN or infinity: NaN passes both tests and Math.round
     * turns it into 0, while positive infinity clamps to the max.
     */
    public int valueToTick(float value)
    {
        int tickCount = seekBar.getMax();
        float tick = (value - parameterization.min)/(parameterization.max - parameterization.min) * tickCount;
        int intTick;
        if (tick <= 0)
        {
            intTick = 0;
        }
        else if (tick >= tickCount)
        {
            intTick = tickCount;
        }
        else
        {
            intTick = Math.round(tick);
        }

        return intTick;
    }
}
