/*
 * A horizontal row, built in code, with a weighted label TextView on the left and a fixed
 * next-item arrow image on the right, using margins given in centimetres and converted to pixels.
 * The XML constructors read the label from the first attribute of the ParamTitleView styleable
 * before building the row, so the label is in place when the TextView copies it.
 */
package com.bravotec.mosaic.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.mosaic.R;

public class ParamSectionView extends LinearLayout {

    protected String label;

    /**
     * This constructor builds the row without setting a label, so the TextView starts with null
     * text.
     */
    public ParamSectionView(Context context) {
        super(context);
        init(context);
    }

    public ParamSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParamSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParamTitleView, 0, 0);
        try {
            // first attribute of the styleable holds the label
            String label = a.getString(0);
            setLabel(label);
        } finally {
            a.recycle();
        }
        // Runs after setLabel above because init(context) copies label into the TextView only
        // once, when it creates it.
        init(context);
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        final int MARGIN_PX = (int) AndroidUtils.cmToPixels(context, 0.3f);
        final int VERT_MARGIN_PX = (int) AndroidUtils.cmToPixels(context, 0.15f);
        TextView textView = new TextView(context);
        textView.setId(1);
        textView.setText(label);
        textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Widget);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = MARGIN_PX;
        layoutParams.bottomMargin = VERT_MARGIN_PX;
        layoutParams.topMargin = VERT_MARGIN_PX;
        // Weight 1 lets the label take the width left over after the weight-0 arrow.
        layoutParams.weight = 1; // label
        addView(textView, layoutParams);

        ImageView nextItemImageView = new ImageView(context);
        nextItemImageView.setImageResource(R.drawable.ic_action_next_item);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 0;
        layoutParams.rightMargin = MARGIN_PX;
        layoutParams.bottomMargin = VERT_MARGIN_PX;
        layoutParams.topMargin = VERT_MARGIN_PX;
        addView(nextItemImageView, layoutParams);
    }

    /**
     * Stores the label and requests a redraw; init(context) reads this field when it creates the
     * TextView.
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }
}
