/*
 * Tab for the subdivision settings. When hosted by a TabbedActivity, it binds four seek bars
 * through ParametersSync: two to fields of the activity's parameters and two to fields of their
 * subdivideParameters. Fields are passed by name as strings, so the compiler does not check them
 * against the parameter classes.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment deals with the recursive subdivision algorithm.
 */
public class SubdivisionFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subdivision, container, false);

        Activity activity = getActivity();

        // With any other activity the seek bars stay unbound.
        if (activity != null && activity instanceof TabbedActivity) {
            TabbedActivity tabbedActivity = (TabbedActivity) activity;
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters(), "tileCount", rootView, R.id.tileCountSeekBar);
            // The recursion-depth seek bar is bound to the field named maxTileCount.
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters(), "maxTileCount", rootView, R.id.recursionDepthSeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "recursionMismatchThreshold", rootView, R.id.subdivide_threshold_SeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "recursionCenterFavoring", rootView, R.id.subdivide_centerdness_SeekBar);
        }

        return rootView;
    }

}
