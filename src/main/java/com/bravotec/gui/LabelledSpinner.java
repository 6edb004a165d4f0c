/*
 * Pairs a label with a Spinner to its right. The spinner's display strings come from a
 * string-array resource, while a parallel Object array supplies the values handed to callers.
 * addArrayAdapter must run before any selection or read, since setSelected, getSelected and the
 * selection callback all index into values by position. Each selection the Spinner reports,
 * programmatic ones included, is passed to every listener as the matching value object.
 */
package com.bravotec.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravotec.mosaic.R;

import java.util.HashSet;
import java.util.Set;

public class LabelledSpinner extends RelativeLayout {

    public static abstract class Listener {
        public abstract void onValueChange(Object value);
    }

    /**
     * Must line up index for index with the adapter's entries; null until addArrayAdapter is
     * called.
     */
    protected Spinner spinner;
    protected TextView labelTextView;
    protected Object[] values;
    protected Set<Listener> listeners = new HashSet<Listener>();

    public LabelledSpinner(Context context) {
        super(context);
        init(context, "");
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelledSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LabelledSpinner(Context context, String label) {
        super(context);
        init(context, label);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Reads the label from LabelledSeekBar's styleable (its label attribute), not from a
        // spinner-specific styleable.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelledSeekBar, 0,
                0);
        try {
            String label = a.getString(R.styleable.LabelledSeekBar_label);
            init(context, label);
        } finally {
            a.recycle();
        }
    }

    /**
     * Places the label at the left and the spinner to its right on the label's baseline; the
     * spinner has no adapter until addArrayAdapter.
     */
    @SuppressLint("NewApi")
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


        spinner = new Spinner(context);
        spinner.setId(AndroidUtils.getUniqueId());

        LayoutParams spinnerLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerLayout.addRule(RIGHT_OF, labelTextView.getId());
        spinnerLayout.addRule(ALIGN_BASELINE, labelTextView.getId());
        spinnerLayout.leftMargin = 50;
        addView(spinner, spinnerLayout);

        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (Listener listener : listeners) {
                    // position is the adapter index, so values needs an entry at every index the
                    // resource array has.
                    listener.onValueChange(values[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setLabel(CharSequence label) {
        labelTextView.setText(label);
    }

    public CharSequence getLabel() {
        return labelTextView.getText();
    }


    public void setSelectedPosition(int pos) {
        spinner.setSelection(pos);
    }

    /**
     * Compares each stored value with equals, so entries must be non-null; the first match wins
     * among duplicates, and with no match the selection stays as it was.
     */
    public void setSelected(Object value) {
        int i;
        for (i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    /**
     * The spinner reports -1 (AdapterView.INVALID_POSITION) when nothing is selected, which maps
     * to null here.
     */
    public Object getSelected() {
        int sel = getSelectedItemPosition();
        return sel >= 0 ? values[getSelectedItemPosition()] : null;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * labels_id names a string-array resource whose items are shown; the object at the same index
     * in values is what getSelected and listeners receive.
     */
    public void addArrayAdapter(Context context, int labels_id, Object[] values) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, labels_id,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        this.values = values;
    }
}
