/*
 * A vertical layout that starts with one full-width parameter spinner and, when it is created
 * inside a TabbedActivity, keeps that activity's model. The spinner gets no adapter or listener
 * here, and the parameterization fields stay null until something sets them.
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

public class InputParameterizationsView extends LinearLayout
{
    protected Model model;
    protected Parameters.Parameterization[] parameterizations = null;
    protected Parameters.Parameterization currentParameterization = null;
    protected Spinner parameterSpinner;
    protected InputParameterizationView currentParameterizationView = null;

    public InputParameterizationsView(Context context)
    {
        super(context);
        init(context);
    }

    public InputParameterizationsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public InputParameterizationsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context)
    {
        setOrientation(VERTICAL);
        // Created in init, so the spinner exists whichever of the three constructors runs, and it
        // is always the first child.
        parameterSpinner = new Spinner(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(parameterSpinner, params);

        // With any other kind of context, model stays null.
        if (context instanceof TabbedActivity)
        {
            TabbedActivity activity = (TabbedActivity) context;
            this.model = activity.getModel();
        }
    }
}
