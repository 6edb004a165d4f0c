/*
 * Builds the criss-cross settings tab by inflating its layout and, when it is hosted by a
 * TabbedActivity, binding each control to a named field of the activity's crissCrossParameters
 * through ParametersSync. The activity's model is passed along with every link. Spinners first get
 * an adapter that pairs a string-array resource with enum constants, and are then linked. Seek
 * bars and the check box are looked up inside the root view by id. Outside a TabbedActivity, the
 * layout is returned with no bindings.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.model.Parameters;

public class FragmentCrissCross extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crisscross, container, false);

        Activity activity = getActivity();
        // The bindings need the activity's model and parameters, so without a TabbedActivity host
        // the controls are left unbound.
        if (activity != null && activity instanceof TabbedActivity)
        {
            TabbedActivity tabbedActivity = (TabbedActivity) activity;

            LabelledSpinner ribbonStyleSpinner = (LabelledSpinner) rootView.findViewById(R.id.ribbon_style_spinner);
            // The RibbonStyle constants are passed to the adapter alongside the label array
            // resource. The adapter is added before the link call, which works on the spinner.
            Object[] values = Parameters.RibbonStyle.values();
            ribbonStyleSpinner.addArrayAdapter(tabbedActivity, R.array.ribbon_styles, values);
            // Fields are named by string here, so each string must match a field name in
            // crissCrossParameters. A rename on that side is not caught at compile time.
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ribbonStyle", ribbonStyleSpinner);

            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "gapWidth", rootView, R.id.gap_width_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ribbonWidthRange", rootView, R.id.ribbon_width_range_seekBar);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "shadows", rootView, R.id.shadows_checkBox);

            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "changeColorThreshold", rootView, R.id.change_color_threshold_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "alternateOverUnder", rootView, R.id.alternate_over_under_seekBar);

            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "underRibbonContrastThreshold", rootView, R.id.under_ribbon_contrast_threshold_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "orderedBorderColors", rootView, R.id.ordered_colors_seekBar);

            LabelledSpinner ribbonDitheringSpinner = (LabelledSpinner) rootView.findViewById(R.id.ribbon_dithering_spinner);
            // The values array is reused for the dithering enum, with the same adapter-then-link
            // order as the ribbon style spinner.
            values = Parameters.DitheringType.values();
            ribbonDitheringSpinner.addArrayAdapter(tabbedActivity, R.array.dithering_styles, values);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ditheringType", ribbonDitheringSpinner);
        }

        return rootView;
    }
}
