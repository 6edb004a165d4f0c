/*
 * Builds the tile shadow settings screen and, when a host activity is present, binds the shadow
 * checkbox, color button and the spread, angle and length seek bars to fields of the host's
 * tileParameters through ParametersSync. Field names travel as strings, so the compiler does not
 * check them against the parameter class. The last call ties the color row and the three seek bars
 * to the shadow checkbox.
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
import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;

/**
 * Fragment showing Tile Shadow settings
 */
public class FragmentTileShadow extends Fragment {
    private static final String TAG = FragmentTileShadow.class.getName();

    private ImageView paletteView;
    private LabelledSeekBar paletteSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tile_shadow, container, false);

        Activity activity = this.getActivity();
        if (activity != null) {
            // A host that is not a TabbedActivity makes this cast throw; a fragment with no host
            // returns its layout with no bindings.
            TabbedActivity ta = (TabbedActivity) activity;

            ParametersSync.linkFieldToCheckBox(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "drawShadow", rootView, R.id.shadowCheckBox);

            ParametersSync.linkFieldToColorButton(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "shadowColor", rootView, R.id.shadowColorButton);

            ParametersSync.linkFieldToSeekBar(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "shadowSpread", rootView, R.id.shadowSpreadSeekBar);

            ParametersSync.linkFieldToSeekBar(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "shadowAngle", rootView, R.id.shadowAngleSeekBar);

            ParametersSync.linkFieldToSeekBar(
                    ta.getModel(), ta.getParameters().tileParameters,
                    "shadowLength", rootView, R.id.shadowLengthSeekBar);

            // shadowColorRow is listed here instead of shadowColorButton, so the whole row, not
            // just the button, is the unit tied to the checkbox.
            ParametersSync.linkCheckBoxValueToViewVisibility(
                    rootView, R.id.shadowCheckBox, true, new int[]{
                    R.id.shadowColorRow,
                    R.id.shadowSpreadSeekBar,
                    R.id.shadowAngleSeekBar,
                    R.id.shadowLengthSeekBar
                }
            );

        }
        return rootView;
    }
}
