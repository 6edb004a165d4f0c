/*
 * Builds the random-placement settings tab by inflating its layout and, when it is hosted by a
 * TabbedActivity, linking seek bars, field views and a check box to named fields of the activity's
 * randomPlacementParameters. The controls are found by id in the root view, and the links go
 * through ParametersSync. Outside a TabbedActivity, the layout is returned unbound.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentRandomPlacement extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_random_placement, container, false);

        Activity activity = getActivity();
        if (activity != null && activity instanceof TabbedActivity)
        {
            TabbedActivity tabbedActivity = (TabbedActivity) activity;

            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "sizeCount", rootView, R.id.sizeCountSeekBar);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "spacing", rootView, R.id.spacing_fieldView);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "proportionalSpacing", rootView, R.id.proportional_spacing_checkBox);
            // The field clearPositionRetries is bound to the control whose id is packingSeekBar,
            // so the field name and the id name differ.
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "clearPositionRetries", rootView, R.id.packingSeekBar);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "circleGrowthThreshold", rootView, R.id.circle_growth_threshold_fieldView);
        }

        return rootView;
    }
}
