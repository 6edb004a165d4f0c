/*
 * Builds the tile border settings screen by inflating its layout and, when a host activity is
 * present, binding each control to a field of the host's tileParameters through ParametersSync.
 * The draw-border checkbox, thickness field, color spinner and constant-thickness checkbox are
 * each linked by passing the model, the parameter object, the field name as a string and the view.
 * Field names travel as strings, so the compiler does not check them against the parameter class.
 * A final call ties the color spinner, thickness field and constant-thickness checkbox to the
 * draw-border checkbox.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravotec.gui.LabelledSeekBar;
import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.model.Parameters;

/**
 * Fragment showing Tile Border settings
 */
public class FragmentTileBorder extends Fragment {
    private static final String TAG = FragmentTileBorder.class.getName();

    private ImageView paletteView;
    private LabelledSeekBar paletteSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tile_border, container, false);

        Activity activity = this.getActivity();
        if (activity != null) {
            // The cast throws ClassCastException if the host is not a TabbedActivity; with no host
            // at all the layout is returned with no bindings.
            TabbedActivity ta = (TabbedActivity) activity;

            ParametersSync.linkFieldToCheckBox(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "drawBorder", rootView, R.id.borderCheckBox);

            ParametersSync.linkFieldToFieldView(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "borderThickness", rootView, R.id.border_thickness_FieldView);

            LabelledSpinner colorSpinner = (LabelledSpinner) rootView.findViewById(R.id.borderColorSpinner);
            Parameters.BorderColor[] values = Parameters.BorderColor.values();
            // The spinner is filled with the BorderColor values, in declaration order, alongside
            // the border_colors strings before it is linked to the borderColor field.
            colorSpinner.addArrayAdapter(ta, R.array.border_colors, values);
            ParametersSync.linkFieldToSpinner(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "borderColor", colorSpinner);

            ParametersSync.linkFieldToCheckBox(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "constantBorderThickness", rootView, R.id.constantBorderThicknessCheckBox);

            ParametersSync.linkCheckBoxValueToViewVisibility(
                    rootView, R.id.borderCheckBox, true, new int[]{
                        R.id.borderColorSpinner,
                        R.id.border_thickness_FieldView,
                        R.id.constantBorderThicknessCheckBox
                    }
            );

        }
        return rootView;
    }
}
