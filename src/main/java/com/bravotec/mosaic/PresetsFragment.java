/*
 * Presets tab that lays out one PresetView per model preset, in rows of up to three, inside the
 * preset_buttons_container layout. onCreateView builds the rows when the activity is a
 * TabbedActivity. While the fragment is resumed, an observer on the MosaicActivity's model clears
 * and rebuilds them on each PRESETS message. A tap makes the preset current in the model; a long
 * press opens an info dialog that can delete unprotected, file-backed presets. After each layout
 * of the root view, the fragment looks for a selected tile in the presets grid view and scrolls to
 * it.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

import java.util.Observable;
import java.util.Observer;

/**
 * Presets tab. Shows a button for each preset.
 */
public class PresetsFragment extends Fragment {

    private static final String TAG = PresetsFragment.class.toString();

    /**
     * Kept so the model observer and the layout listener can reach the button container.
     */
    protected View rootView;


    protected Model model;

    /**
     * Created anew in each onResume and removed in onPause, so it is registered only while the
     * fragment is resumed.
     */
    protected Observer observer;

    /**
     * Set only in onCreateView when the activity is a TabbedActivity; the dialog's delete action
     * goes through it.
     */
    private TabbedActivity tabbedActivity;

    /**
     * Maximum number of tiles per row. It is also each row's weight sum, so a tile with weight 1
     * takes a third of the row width.
     */
    private int columnCount = 3;

    private int cellWidth = 0;

    private int cellHeight = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presets, container, false);

        Activity activity = getActivity();

        if (activity != null && activity instanceof TabbedActivity) {
            tabbedActivity = (TabbedActivity)activity;
            model = tabbedActivity.getModel();
            addPresetButtonsFromModel(rootView, model);
        }

        // Runs after every relayout, including the one that follows a rebuild of the tiles.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollToSelection(rootView);
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rebuild the preset buttons whenever the preset list changes
        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;

                    if (message.type == MessageType.PRESETS) {
                        // Clearing first keeps the rebuild from appending a second copy of every
                        // tile.
                        clearPresetButtons(rootView);
                        addPresetButtonsFromModel(rootView, model);
                    }
                }
            };
            activity.getModel().addObserver(observer);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            MosaicActivity activity = (MosaicActivity) act;
            activity.getModel().deleteObserver(observer);
        }
    }



    private void addPresetButtonsFromModel(View rootView, Model model) {
        // Holds the presets list's monitor during iteration, matching any code that changes the
        // list under the same lock.
        synchronized (model.presets) {
            for (Parameters parameters: model.presets) {
                addPresetButton(rootView, model, parameters);
            }
        }
    }

    private void clearPresetButtons(View rootView) {
        LinearLayout presetButtonsContainer = (LinearLayout) rootView.findViewById(R.id.preset_buttons_container);
        presetButtonsContainer.removeAllViews();
    }


    /**
     * Appends one tile to the last row if that row has fewer than columnCount tiles, and otherwise
     * to a new row; for example, 7 presets give rows of 3, 3 and 1. Does nothing if the layout has
     * no preset container.
     */
    private void addPresetButton(View rootView, final Model model, final Parameters parameters) {
        LinearLayout presetButtonsContainer = (LinearLayout) rootView.findViewById(R.id.preset_buttons_container);

        if (presetButtonsContainer != null) {
            PresetView presetView = new PresetView(getActivity());

            // configure the button view
            presetView.setModelAndParameters(getActivity(), model, parameters);

            // set button action
            presetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the model is changed; each tile's highlight follows from its own
                    // syncIsSelected.
                    model.setPresetSelection(parameters);
                }
            });

            // set button action
            presetView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPresetDialogBox(parameters);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // make the button square once its width is known
            // Height is set to the measured width on the first layout pass, then the listener
            // removes itself so it runs once per button.
            presetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layout = presetView.getLayoutParams();
                    layout.height = presetView.getWidth();
                    presetView.setLayoutParams(layout);
                    presetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            // A width of 0 with weight 1 makes the row share its width by weight instead of by
            // content size.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


            // add this button object
            if (presetButtonsContainer.getChildCount() > 0) {
                TableRow row = (TableRow)presetButtonsContainer.getChildAt(presetButtonsContainer.getChildCount()-1);
                if (row.getChildCount() < columnCount) {

                    row.addView(presetView, lp);
                    return;
                }
            }
            TableRow row = new TableRow(getActivity());
            // 8 pixels of top padding separate consecutive rows.
            row.setPadding(0,8,0,0);
            row.setWeightSum(columnCount);
            TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    presetButtonsContainer.addView(row, rowLayoutParams);
            row.addView(presetView, lp);
        }
    }

    /**
     * The text is the name followed by the optional author and comment; a preset named "Dots" with
     * an empty author and comment gives "Filter Dots" and a newline. Delete and keep buttons are
     * added only when the preset is not protected and has a file name; otherwise the dialog shows
     * just the text.
     */
    public void showPresetDialogBox(final Parameters parameters) {
        String message = "Filter " + parameters.metaParameters.name + "\n"
                + (parameters.metaParameters.author.isEmpty() ? "" :  "by " + parameters.metaParameters.author)
                + (parameters.metaParameters.comment.isEmpty() ? "" :  parameters.metaParameters.comment);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Filter")
                        .setMessage(message);

        boolean deletable = !parameters.metaParameters.protect && !parameters.metaParameters.fileName.isEmpty();
        if (deletable) {
            builder
                    .setPositiveButton("Delete this filter", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Deletion is handed to the TabbedActivity captured in onCreateView.
                            tabbedActivity.deleteParameters(parameters);
                        }
                    })
                    .setNegativeButton("Keep this filter", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                        }
                    });
        }
        builder.show();
    }

    /**
     * Checks only the grid view's direct children and scrolls horizontally to the left edge of the
     * first selected PresetView. Nothing happens when the layout has no presets_gridview.
     */
    protected void scrollToSelection(View rootView)
    {
        GridView gridView = (GridView)rootView.findViewById(R.id.presets_gridview);

        if (gridView != null) {
            for (int i = 0; i < gridView.getChildCount(); i++)
            {
                View v = gridView.getChildAt(i);
                if (v instanceof PresetView)
                {
                    PresetView presetView = (PresetView)v;
                    if (presetView.isSelected())
                    {
                        gridView.scrollTo(presetView.getLeft(), 0);
                        break;
                    }
                }
            }
        }
    }


}
