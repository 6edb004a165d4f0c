/*
 * Builds one PresetView per entry of the model's preset list and wires each view's gestures. A tap
 * selects the preset in the model if the user has access, and otherwise asks the activity to
 * request that access level. A long press opens an information dialog, which can offer deletion
 * through the activity. Every read of model.presets is made while holding that list's monitor.
 */
package com.bravotec.mosaic.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravotec.mosaic.PresetView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

public class PresetAdapter extends BaseAdapter {
    protected MosaicActivity activity;
    protected Model model;

    public PresetAdapter(MosaicActivity activity) {
        this.activity = activity;
        this.model = activity.getModel();
    }

    @Override
    public int getCount() {
        synchronized (model.presets) {
            return model.presets.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (model.presets) {
            return model.presets.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built on every call, so convertView is never reused.
        PresetView presetView = new PresetView(activity); // inflate XML instead?

        // Captured once so that both listeners act on the preset bound at this position, even if
        // the list changes later.
        final Parameters parameters;
        synchronized (model.presets) {
            parameters = model.presets.get(position);
        }
        presetView.setModelAndParameters(activity, model, parameters);
        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.userHasAccess(parameters)) {
                    model.setPresetSelection(parameters);
                } else {
                    activity.requestAccess(parameters.metaParameters.access);
                }
            }
        });
        presetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPresetDialogBox(parameters);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        return presetView;
    }

    public void showPresetDialogBox(final Parameters parameters) {

        // Author and comment lines are added only when they are non-empty. With an empty author
        // and comment "x", the name line is followed by a blank line and then "x". With author
        // "A", it becomes the name line, the by-label and "A", then "x".
        String message = activity.getString(R.string.presets_filter) + " " + parameters.metaParameters.name + "\n"
                + (parameters.metaParameters.author.isEmpty() ? "" : activity.getString(R.string.presets_by) + " " + parameters.metaParameters.author)
                + (parameters.metaParameters.comment.isEmpty() ? "" : "\n" + parameters.metaParameters.comment);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.presets_filter))
                .setMessage(message);

        // Only unprotected presets that have a file name get Delete and Keep buttons; any other
        // preset shows a dialog with no buttons.
        boolean canDelete = !parameters.metaParameters.protect && !parameters.metaParameters.fileName.isEmpty();
        if (canDelete) {
            builder.setPositiveButton(activity.getString(R.string.presets_delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.deleteParameters(parameters);
                }
            }).setNegativeButton(activity.getString(R.string.presets_keep), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // User chose to keep the preset.
                }
            });
        }
        builder.show();
    }
}
