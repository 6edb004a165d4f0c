/*
 * A scrollable list with one row per parameterization of a Parameters object. sync stores the
 * parameters, clears the inner vertical container, and asks makeParameterLine to build each row.
 * Each row pairs an italic name label with an InputParameterizationView that is given the row's
 * index, so row i edits model.parameterizationValues[i].
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

public class InputParameterizationsView2 extends ScrollView
{
    protected Model model;
    protected Parameters parameters = null;
    protected Parameters.Parameterization[] parameterizations = null;
    protected LinearLayout container;
    protected InputParameterizationView currentParameterizationView = null;

    public InputParameterizationsView2(Context context)
    {
        super(context);
        init(context);
    }

    public InputParameterizationsView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public InputParameterizationsView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context)
    {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // ScrollView takes only one direct child, so every row goes into this container rather
        // than into the view itself.
        addView(container);

        if (context instanceof TabbedActivity)
        {
            TabbedActivity activity = (TabbedActivity) context;
            this.model = activity.getModel();
        }
    }

    public void sync(Context context, final Parameters parameters)
    {
        this.parameters = parameters;
        this.parameterizations = this.parameters.parameterizations;

        // Clearing first makes sync repeatable, because each call rebuilds every row from the
        // current parameterizations array.
        container.removeAllViews();

        for(int i = 0; i < parameterizations.length; i++)
        {
            Parameters.Parameterization parameterization = parameterizations[i];

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View parameterLine = makeParameterLine(context, parameterization, i);
            container.addView(parameterLine, params);
        }
    }

    protected View makeParameterLine(Context context, final Parameters.Parameterization parameterization, int index)
    {
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelTextView = new TextView(context);
        // Every label gets id 1, so the ids repeat across rows.
        labelTextView.setId(1);
        labelTextView.setText(parameterization.parameterName);
        labelTextView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Widget);
        labelTextView.setTypeface(null, Typeface.ITALIC);

        // Width 0 with weight 0.5 lets the weights alone split the row evenly between the label
        // and the input.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 0.5f;

        line.addView(labelTextView, params);

        InputParameterizationView inputParameterizationView = new InputParameterizationView(context);
        // The input view's sync uses the parameters field, so this method relies on sync having
        // stored that field first.
        inputParameterizationView.sync(context, parameters, parameterization, index);

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0.5f;

        line.addView(inputParameterizationView, params);
        return line;
    }

}
