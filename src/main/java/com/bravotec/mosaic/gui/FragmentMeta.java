/*
 * Binds the meta fields of the current parameters to the widgets of the meta tab when the host is
 * a TabbedActivity. Each widget is linked through ParametersSync to a field of metaParameters,
 * named by a string, together with the model. The protect check box also has its own click
 * handler. That handler updates the in-memory flag and then writes the flag to the preset file on
 * disk, but only for parameters that have a file name.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;

public class FragmentMeta extends Fragment {

    public FragmentMeta() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_meta, container, false);

        Activity act = getActivity();


        // Under any other host the inflated layout is returned with no bindings.
        if (act!=null && act instanceof TabbedActivity) {
            final TabbedActivity activity = (TabbedActivity)act;

            // The file name and date go to the text-view variant and the other text fields to the
            // text-field variant. Each string must match the field's name.
            ParametersSync.linkFieldToTextField(activity.getModel(), activity.getParameters().metaParameters, "name", rootView, R.id.metaNameTextField);
            ParametersSync.linkFieldToTextView(activity.getModel(), activity.getParameters().metaParameters, "fileName", rootView, R.id.metaFileNameTextView);
            ParametersSync.linkFieldToTextView(activity.getModel(), activity.getParameters().metaParameters, "date", rootView, R.id.metaDateTextView);
            ParametersSync.linkFieldToTextField(activity.getModel(), activity.getParameters().metaParameters, "author", rootView, R.id.metaAuthorTextField);
            ParametersSync.linkFieldToTextField(activity.getModel(), activity.getParameters().metaParameters, "comment", rootView, R.id.metaCommentTextField);
            ParametersSync.linkFieldToImageButton(activity.getModel(), activity.getParameters().metaParameters, "imageUri", rootView, R.id.metaImageButton);


            // Kept final so the anonymous click listener can read its checked state.
            final CheckBox protectCheckBox = (CheckBox)rootView.findViewById(R.id.metaProtectCheckBox);
            ParametersSync.linkFieldToCheckBox(activity.getModel(), activity.getParameters().metaParameters, "protect", protectCheckBox);
            // This listener runs alongside the link made above.
            protectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-memory flag is set first, so it changes even when nothing is written
                    // to disk.
                    activity.getParameters().metaParameters.protect = protectCheckBox.isChecked();
                    // An empty file name means the parameters have no preset file yet, so only the
                    // in-memory flag changes. fileName must not be null.
                    if (!activity.getParameters().metaParameters.fileName.isEmpty()) {
                        activity.getModel().setProtectedFlagOnParametersFile(activity, activity.presetsDir, activity.getParameters().metaParameters.fileName, protectCheckBox.isChecked());
                    }
                }
            });

        }

        return rootView;
    }

}
