/*
 * Shows a label with a single-line EditText to its right and reports the text to listeners when
 * the field loses focus, not on each keystroke. Both the code and the XML constructors end in the
 * same three-argument init, which builds the two views and places them by id.
 */
package com.bravotec.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotec.mosaic.R;

import java.util.HashSet;
import java.util.Set;

public class LabelledTextField extends RelativeLayout {

    /**
     * Called once per focus loss with the live text, whether or not it changed.
     */
    public static abstract class Listener {
        public void onTextChange(CharSequence text) {
        }
    }

    protected EditText editText;
    protected TextView labelTextView;
    protected Object[] values;
    protected Set<Listener> listeners = new HashSet<Listener>();

    public LabelledTextField(Context context) {
        super(context);
        // Same width as the attribute default, with an empty label.
        init(context, "", 200f);
    }

    public LabelledTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelledTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelledTextField, 0,
                0);
        try {
            String label = a.getString(R.styleable.LabelledTextField_label);
            // getDimension returns pixels, converting units such as dp from the resource.
            float text_width = a.getDimension(R.styleable.LabelledTextField_text_width, 200f);
            init(context, label, text_width);
        } finally {
            a.recycle();
        }
    }

    /**
     * text_width is not used, since the field width is fixed at 400 px below.
     */
    protected void init(Context context, String label, float text_width) {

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


        editText = new EditText(context);
        editText.setId(AndroidUtils.getUniqueId());
        editText.setSingleLine();
        // Focus loss is the only trigger: setText and setNumbersOnly fire no callback, and typed
        // text is not reported until focus leaves the field.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    for (Listener listener : listeners) {
                        // EditText.getText returns its Editable itself, so a listener that keeps
                        // it sees later edits; toString gives a snapshot.
                        listener.onTextChange(getText());
                    }
            }
        });

        LayoutParams editLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayout.addRule(RIGHT_OF, labelTextView.getId());
        editLayout.addRule(ALIGN_BASELINE, labelTextView.getId());

        // A fixed pixel width, not scaled for screen density, which replaces the WRAP_CONTENT
        // width above.
        editLayout.width = 400;
        editLayout.leftMargin = 50;
        addView(editText, editLayout);
    }

    public void setLabel(CharSequence label) {
        labelTextView.setText(label);
    }

    public CharSequence getLabel() {
        return labelTextView.getText();
    }

    public void setText(CharSequence text) {
        this.editText.setText(text);
    }

    /**
     * Input is limited to digits; signs and decimal points would need further InputType flags.
     */
    public void setNumbersOnly() {
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
