/*
 * Builds a horizontal strip of PresetView buttons, one for each entry in the model's presets, and
 * rebuilds the whole strip whenever the model sends a PRESETS message. Tapping a preset either
 * selects it and opens the filter-parameters screen or, when the user lacks access, asks the
 * activity to request that preset's access level. After every layout pass the scroll view is moved
 * so the selected preset sits at its left edge. onCreateView must run before onResume, because it
 * captures the activity and model that the observer and the click handlers use.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.mosaic.PresetView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

import java.util.Observable;
import java.util.Observer;

public class FragmentPresetsSmall extends Fragment {

    private static final String TAG = FragmentPresetsSmall.class.toString();

    /**
     * Kept so that the layout listener and the observer rebuild and scroll the same inflated view.
     */
    protected View rootView;
    protected Observer observer;
    protected MosaicActivity activity;
    /**
     * Set only when the host is a MosaicActivity; onResume and onPause use it without a null
     * check.
     */
    protected Model model;

    public FragmentPresetsSmall(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presets_small, container, false);
        Activity activity = getActivity();
        if (activity != null && activity instanceof MosaicActivity) {
            this.activity = (MosaicActivity) activity;

            model = this.activity.getModel();
            addPresetButtonsFromModel(rootView, model);
        }

        // The listener fires after each layout, including the one that follows a rebuild. Child
        // left positions are valid only after layout, so the scroll to the selection is redone
        // here.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollToSelection(rootView);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new observer is made on each resume and removed in onPause, so exactly one is
        // registered while the fragment is resumed.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Message message = (Message) data;
                if(message.type == MessageType.PRESETS){
                    // Views can only be changed on the UI thread. Clearing first matters: adding
                    // without it would show every preset twice after the second PRESETS message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearPresetButtons(rootView);
                            addPresetButtonsFromModel(rootView, model);
                        }
                    });
                }
            }
        };
        model.addObserver(observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips removal when onResume has not yet created an observer.
        if(observer != null){
            model.deleteObserver(observer);
        }
    }

    /**
     * Locking the presets list stops other code that locks the same list from changing it during
     * the loop. A change during iteration would throw ConcurrentModificationException.
     */
    private void addPresetButtonsFromModel(View rootView, Model model) {
        synchronized (model.presets) {
            for (final Parameters parameters : model.presets) {
                addPresetButton(rootView, model, parameters);
            }
        }
    }

    private void clearPresetButtons(View rootView) {
        LinearLayout presetButtonsContainer = (LinearLayout) rootView.findViewById(R.id.presets_small_container);
        presetButtonsContainer.removeAllViews();
    }

    /**
     * When the container view is not found, nothing is added and no error is raised.
     */
    private void addPresetButton(View rootView, final Model model, final Parameters parameters) {
        final LinearLayout presetButtonsContainer = (LinearLayout) rootView.findViewById(R.id.presets_small_container);

        if(presetButtonsContainer != null){
            PresetView presetView = new PresetView(getActivity());

            presetView.setModelAndParameters(getActivity(), model, parameters);
            presetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presets the user cannot use are never selected; instead the preset's
                    // required access level is passed on to the activity's access request.
                    if(model.userHasAccess(parameters)){
                        model.setPresetSelection(parameters);
                        activity.display(MosaicActivity.Screen.FILTER_PARAMS);
                    }
                    else{
                        Activity act = getActivity();
                        if (act instanceof MosaicActivity) {
                            ((MosaicActivity) act).requestAccess(parameters.metaParameters.access);
                        }
                    }
                }
            });

            // Returning true consumes the long press, so lifting the finger afterwards does not
            // also fire the click listener.
            presetView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the container accepts
            // it. The width of 0 and weight of 1 are set here, but the width is replaced below.
            LinearLayout.LayoutParams lp = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // Margins are given in centimetres and converted to pixels, so spacing looks the same
            // at any screen density: 0.05 cm on each side and 0.1 cm on top.
            lp.leftMargin = (int) AndroidUtils.cmToPixels(getActivity(), 0.05f);
            lp.rightMargin = (int) AndroidUtils.cmToPixels(getActivity(), 0.05f);
            lp.topMargin = (int) AndroidUtils.cmToPixels(getActivity(), 0.1f);

            int sizeInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
            // Buttons are square, and together with the top margin they fill the bottom bar's
            // height. For example, a 120 px bar with a 15 px top margin gives a 105 by 105 px
            // button.
            lp.height = lp.width = sizeInPixels - lp.topMargin;
            presetButtonsContainer.addView(presetView, lp);
        }
    }

    /**
     * HorizontalScrollView limits scrollTo to the content range. A selected preset near the end
     * therefore may not reach the left edge, and the view scrolls only as far as the strip allows.
     */
    protected void scrollToSelection(View rootView) {
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.presets_small_hor_scroll);
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.presets_small_container);
        if(scrollView != null && container != null){
            for(int i = 0; i < container.getChildCount(); i++){
                View v = container.getChildAt(i);
                if(v instanceof PresetView){
                    PresetView presetView = (PresetView) v;
                    if(presetView.isSelected()){
                        scrollView.scrollTo(presetView.getLeft(), 0);
                        return;
                    }
                }
            }
        }
    }
}
