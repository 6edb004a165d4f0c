/*
 * Builds the background tab and ties each control to a field of the activity's
 * backgroundParameters: the colour choice spinner, the user colour button, the absorption rate
 * field and the border size seek bar. The last call pairs the spinner value USER_SET with the
 * colour button's id, tying the button's visibility to that choice. Bindings are made once per
 * onCreateView, while the fragment is attached to an activity.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.model.Parameters;

public class BackgroundFragment extends Fragment {

    private static final String TAG = BackgroundFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_background, container, false);

        Activity activity = getActivity();
        if (activity != null) {

            // The host must be a TabbedActivity; any other non-null activity makes this cast throw
            // ClassCastException.
            TabbedActivity tabbedActivity = (TabbedActivity) activity;

            LabelledSpinner spinnerColor =
                    (LabelledSpinner) rootView.findViewById(R.id.background_color_spinner);
            Object[] colors = Parameters.BackgroundColor.values();
            spinnerColor.addArrayAdapter(tabbedActivity, R.array.background_colors, colors);

            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(),
                    tabbedActivity.getParameters().backgroundParameters,
                    "backgroundColor", spinnerColor);

            ParametersSync.linkFieldToColorButton(tabbedActivity.getModel(),
                    tabbedActivity.getParameters().backgroundParameters,
                    "userColor", rootView, R.id.background_color_button);

            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(),
                    tabbedActivity.getParameters().backgroundParameters,
                    "absorptionRate", rootView, R.id.absorption_rate_fieldView);

            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(),
                    tabbedActivity.getParameters().backgroundParameters,
                    "borderSize", rootView, R.id.background_border_size_seekBar);

            // The value and id arrays are given together, one spinner value per controlled view
            // id.
            ParametersSync.linkSpinnerValueToViewVisibility(
                    rootView,
                    R.id.background_color_spinner,
                    new Object[] {Parameters.BackgroundColor.USER_SET},
                    new int[] {R.id.background_color_button});
        }
        return rootView;
    }
}
