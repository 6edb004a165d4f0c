/*
 * A read-only counterpart of the labelled text field: a label at the left and a TextView to its
 * right on the same baseline, whose text callers set and read. It reads the LabelledTextField
 * attributes for label and text_width and has no listeners.
 */
package com.bravotec.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotec.mosaic.R;

public class LabelledTextView extends RelativeLayout {

    protected TextView variableText;
    protected TextView labelTextView;
    protected Object[] values;

    public LabelledTextView(Context context) {
        super(context);
        init(context, "", 200f);
    }

    public LabelledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Uses the text-field styleable, so in XML this view takes the same label and text_width
        // attributes as LabelledTextField.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelledTextField, 0,
                0);
        try {
            String label = a.getString(R.styleable.LabelledTextField_label);
            float text_width = a.getDimension(R.styleable.LabelledTextField_text_width, 200f);
            init(context, label, text_width);
        } finally {
            a.recycle();
        }
    }

    /**
     * text_width is not used, since the text width is fixed at 400 px.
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


        variableText = new TextView(context);
        variableText.setId(AndroidUtils.getUniqueId());

        variableText.setTextAppearance(context,
                android.R.style.TextAppearance_DeviceDefault_Widget);

        LayoutParams editLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayout.addRule(RIGHT_OF, labelTextView.getId());
        // These rules refer to the label by the id set on it above, so that id must exist before
        // the view is added.
        editLayout.addRule(ALIGN_BASELINE, labelTextView.getId());

        // Fixed at 400 px without density scaling; longer text wraps onto more lines, since this
        // view is not single-line.
        editLayout.width = 400;
        editLayout.leftMargin = 50;
        addView(variableText, editLayout);
    }

    public void setLabel(CharSequence label) {
        labelTextView.setText(label);
    }

    public CharSequence getLabel() {
        return labelTextView.getText();
    }

    public void setText(CharSequence text) {
        this.variableText.setText(text);
    }

    public CharSequence getText() {
        return variableText.getText();
    }
}
