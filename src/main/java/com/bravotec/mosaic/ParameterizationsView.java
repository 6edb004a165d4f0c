/*
 * Lists the model's parameterizations as ParameterizationView blocks stacked between a title and a
 * "+" button. The "+" button creates a parameterization, adds its block and adds it to
 * model.parameters. While the view is attached to a window, an Observer rebuilds every block from
 * the model's parameterizations whenever the model sends a PARAMETERS message. Removal is driven
 * by each child block, which calls removeParameterization and then updates the model itself.
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ParameterizationsView extends LinearLayout
{
    /**
     * Both activity and model are set only when the context is a MosaicActivity; otherwise they
     * stay null.
     */
    protected MosaicActivity activity;
    /**
     * A new observer is created on each attach and unregistered on detach, so a detached view
     * stops receiving model updates.
     */
    protected Observer observer;
    protected ArrayList<ParameterizationView> parameterizationViews = new ArrayList<>();
    protected Button addButton;
    protected Model model;

    public ParameterizationsView(Context context) {
        super(context);
        init(context);
    }

    public ParameterizationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParameterizationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(final Context context) {
        setOrientation(VERTICAL);
        {
            TextView titleTextView = new TextView(context);
            titleTextView.setId(1);
            titleTextView.setText(R.string.parameterization_view_title);
            titleTextView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Widget);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(titleTextView, params);
            addButton = new Button(context);
            addButton.setId(2);
            addButton.setText("+");
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(addButton, params1);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parameters.Parameterization parameterization = new Parameters.Parameterization();
                    // The default name uses the current block count. With two blocks the new one
                    // is "parameter 2", and after a removal a name can repeat.
                    parameterization.parameterName = "parameter " + parameterizationViews.size();
                    addParameterization(context, parameterization);
                    model.parameters.addParameterization(parameterization);
                }
            });
        }
        if (context instanceof MosaicActivity) {
            activity = (MosaicActivity)context;
            model = activity.getModel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Assumes every notification argument is a Message; anything other than a
                // PARAMETERS message is ignored.
                Message message = (Message) o;
                if (message.type == MessageType.PARAMETERS) {
                    sync(activity, model.getParameters().parameterizations);
                }
            }
        };
        model.addObserver(observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        model.deleteObserver(observer);
    }

    /**
     * Discards all existing blocks and builds one per array entry. Each rebuilt block is bound to
     * the model's own objects.
     */
    public void sync(Context context, Parameters.Parameterization[] parameterizations) {
        for (ParameterizationView parameterizationView: parameterizationViews) {
            removeView(parameterizationView);
        }
        parameterizationViews.clear();
        for (Parameters.Parameterization parameterization: parameterizations) {
            addParameterization(context, parameterization);
        }
    }

    public void addParameterization(Context context, Parameters.Parameterization parameterization) {
        ParameterizationView parameterizationView = new ParameterizationView(context, this);
        parameterizationView.sync(context, parameterization);
        parameterizationViews.add(parameterizationView);
        // With only the title and button present the count is 2, so the first block goes to index
        // 1.
        addView(parameterizationView, getChildCount() - 1); // insert just before add button
    }

    /**
     * Updates only the layout and the list; the calling block removes the parameterization from
     * the model.
     */
    public void removeParameterization(ParameterizationView parameterizationView) {
        removeView(parameterizationView);
        parameterizationViews.remove(parameterizationView);
    }
}
