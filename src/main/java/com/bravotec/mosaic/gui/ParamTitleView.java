/*
 * A horizontal title row, built in code, with a weighted label and an expand or collapse icon,
 * that shows or hides a separate content view when the row is clicked. It starts collapsed with no
 * content view; setExpandableView attaches one and applies the current state to it at once. Each
 * click goes through toggleExpand, which flips the state, swaps the icon and updates the content
 * view's visibility. The label comes from the first attribute of the ParamTitleView styleable when
 * inflated from XML.
 */
package com.bravotec.mosaic.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.mosaic.R;

public class ParamTitleView extends LinearLayout {

    protected String label;
    protected View expandableView;
    /**
     * False until the first click; the icon and the content view's visibility are kept matching
     * this flag.
     */
    protected boolean expanded;
    protected ImageView collapseExpandImageView;

    public ParamTitleView(Context context) {
        super(context);
        expanded = false;
        expandableView = null;
        init(context);
    }

    public ParamTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
        expandableView = null;
        init(context, attrs);
    }

    public ParamTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        expanded = false;
        expandableView = null;
        init(context, attrs);
    }

    /**
     * setLabel runs before init(context) so the TextView is created with the label already stored.
     */
    protected void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParamTitleView, 0, 0);
        try {
            // first attribute of the styleable holds the label
            String label = a.getString(0);
            setLabel(label);
        } finally {
            a.recycle();
        }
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
        layoutParams.weight = 1; // label
        addView(textView, layoutParams);

        collapseExpandImageView = new ImageView(context);
        // The expand icon matches the initial collapsed state; toggleExpand switches it to the
        // collapse icon when opened.
        collapseExpandImageView.setImageResource(R.drawable.ic_action_expand);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 0;
        layoutParams.rightMargin = MARGIN_PX;
        layoutParams.bottomMargin = VERT_MARGIN_PX;
        layoutParams.topMargin = VERT_MARGIN_PX;
        addView(collapseExpandImageView, layoutParams);

        // The listener sits on the whole row, so a click anywhere on it toggles.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });
    }

    public void setLabel(String label) {
       this.label = label;
        invalidate();
    }

    /**
     * Applies the current state right away, so a view attached after the row was expanded becomes
     * visible at once; GONE also frees its layout space.
     */
    public void setExpandableView(View view) {
        expandableView = view;
        if (expanded) {
            expandableView.setVisibility(VISIBLE);
        } else {
            expandableView.setVisibility(GONE);
        }
    }

    /**
     * The null checks let the row toggle its icon before any content view is attached; for
     * example, two clicks with none attached leave expanded false and the expand icon shown.
     */
    protected void toggleExpand() {
        if (expanded) {
            expanded = false;
            collapseExpandImageView.setImageResource(R.drawable.ic_action_expand);
            if (expandableView != null) {
                expandableView.setVisibility(GONE);
            }
        } else {
            expanded = true;
            collapseExpandImageView.setImageResource(R.drawable.ic_action_collapse);
            if (expandableView != null) {
                expandableView.setVisibility(VISIBLE);
            }
        }
    }

}
