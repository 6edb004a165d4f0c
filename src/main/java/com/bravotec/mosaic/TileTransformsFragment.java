/*
 * Builds the tile-transform settings tab by inflating its layout and binding each checkbox, field
 * view, seek bar, spinner and color button to a field of the host activity's parameter objects
 * through ParametersSync. The binding needs the host to be a TabbedActivity, which supplies both
 * the model and the Parameters tree whose sub-objects (tileParameters, its tileTransform,
 * colorParameters) own the fields. When the fragment is not attached to an activity, the bare
 * layout is returned with no bindings.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravotec.gui.LabelledSeekBar;
import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.model.Parameters;

public class TileTransformsFragment extends Fragment {
    private static final String TAG = TileTransformsFragment.class.getName();

    private ImageView paletteView;
    private LabelledSeekBar paletteSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_tile_transforms, container, false);
        Activity activity = getActivity();
        // getActivity() is null while the fragment is detached, so binding is skipped rather than
        // failing on a null host.
        if (activity != null) {
            // The cast throws ClassCastException if this fragment is hosted by any other activity
            // type.
            TabbedActivity tabbedActivity = (TabbedActivity) activity;
            // Each link names its field by a string, which must match a field on the object passed
            // beside it; the view id selects the widget inside rootView.
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters(), "randomOrderPainting", rootView, R.id.randomOrderDrawingCheckBox);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters.tileTransform, "applyTileTransforms", rootView, R.id.transformsCheckBox);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters.tileTransform, "angle", rootView, R.id.angle_fieldView);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters.tileTransform, "scaling", rootView, R.id.scaling_fieldView);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().colorParameters, "dualColorMinDistance", rootView, R.id.minDistanceSeekBar);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "drawBorder", rootView, R.id.borderCheckBox);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "borderThickness", rootView, R.id.border_thickness_FieldView);
            // This widget is looked up here rather than by id inside ParametersSync because its
            // adapter must be set up before it is linked.
            LabelledSpinner borderColorSpinner = (LabelledSpinner) rootView.findViewById(R.id.borderColorSpinner);
            Parameters.BorderColor[] borderColors = Parameters.BorderColor.values();
            // Labels come from the border_colors resource and values come from the BorderColor
            // constants in their declaration order, so both lists have to line up entry for entry.
            borderColorSpinner.addArrayAdapter(tabbedActivity, R.array.border_colors, borderColors);
            // The adapter is already filled at this point, so the spinner has entries when it is
            // handed over to be linked to the borderColor field.
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "borderColor", borderColorSpinner);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "constantBorderThickness", rootView, R.id.constantBorderThicknessCheckBox);

            // Shadow settings are all kept on tileParameters, the same object that holds the
            // border settings above.
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "drawShadow", rootView, R.id.shadowCheckBox);
            ParametersSync.linkFieldToColorButton(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "shadowColor", rootView, R.id.shadowColorButton);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "shadowSpread", rootView, R.id.shadowSpreadSeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "shadowAngle", rootView, R.id.shadowAngleSeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "shadowLength", rootView, R.id.shadowLengthSeekBar);
        }
        return rootView;
    }
}
