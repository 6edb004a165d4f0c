/*
 * Inflates the parameterization tab and, under a TabbedActivity, hands the current parameters'
 * parameterization list to the ParameterizationsView in the layout.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.mosaic.ParameterizationsView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;

public class FragmentParameterization extends Fragment {

    public FragmentParameterization() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_parameterization, container, false);

        Activity act = getActivity();


        if (act!=null && act instanceof TabbedActivity) {
            final TabbedActivity activity = (TabbedActivity)act;

            // The layout must hold a ParametersizationsView with this id, or the cast throws
            // ClassCastException.
            ParameterizationsView parameterizationsView = (ParameterizationsView)rootView.findViewById(R.id.parameterizationsView);
            // The activity is passed as the context along with the list returned by getParameters.
            parameterizationsView.sync(act, activity.getParameters().parameterizations);

        }

        return rootView;
    }

}
