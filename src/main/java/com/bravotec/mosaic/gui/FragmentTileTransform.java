/*
 * Builds the tile transform settings screen, binding the apply-transforms checkbox and the angle
 * and scaling fields to the nested tileTransform object of the host's tileParameters, then tying
 * the two fields to that checkbox. All bindings go through ParametersSync with field names given
 * as strings, which the compiler does not check.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;

/**
 * Fragment showing Tile Transform settings
 */
public class FragmentTileTransform extends Fragment {
    private static final String TAG = FragmentTileTransform.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tile_transform, container, false);

        Activity activity = this.getActivity();
        if (activity != null) {
            TabbedActivity ta = (TabbedActivity) activity;

            // These links target tileParameters.tileTransform, one level deeper than the border
            // and shadow screens, so the names given here refer to that nested object.
            ParametersSync.linkFieldToCheckBox(
                    ta.getModel(), ta.getParameters().tileParameters.tileTransform,
                    "applyTileTransforms", rootView, R.id.transformsCheckBox);

            ParametersSync.linkFieldToFieldView(
                    ta.getModel(), ta.getParameters().tileParameters.tileTransform,
                    "angle", rootView, R.id.angle_fieldView);

            ParametersSync.linkFieldToFieldView(
                    ta.getModel(), ta.getParameters().tileParameters.tileTransform,
                    "scaling", rootView, R.id.scaling_fieldView);

            ParametersSync.linkCheckBoxValueToViewVisibility(
                    rootView, R.id.transformsCheckBox, true, new int[]{
                    R.id.angle_fieldView,
                    R.id.scaling_fieldView
                }
            );

        }
        return rootView;
    }
}
