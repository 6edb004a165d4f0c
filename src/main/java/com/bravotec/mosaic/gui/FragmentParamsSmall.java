/*
 * Shows a compact editor for the model's selected preset and hints at the make-mosaic button.
 * onCreateView inflates the layout, fills its container through updateView and tags the root with
 * VIEWTAG. While the fragment is resumed, the view is rebuilt on every preset-selection message.
 * Until the make-mosaic button has been used once, the overlay is also asked to highlight it after
 * a delay. onPause removes both the observer and the highlight. model is read in onCreate and used
 * by updateView.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravotec.gui.OverlayView;
import com.bravotec.mosaic.InputParameterizationsView2;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.util.Log;

import java.util.Observable;
import java.util.Observer;

public class FragmentParamsSmall extends Fragment {

    /**
     * A unique object, so a view carrying this tag can be recognised by identity.
     */
    public static final Object VIEWTAG = new Object();
    private static final String TAG = FragmentParamsSmall.class.toString();

    protected Model model;
    protected Observer observer;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: the host must be a MosaicActivity, or this throws ClassCastException.
        MosaicActivity activity = (MosaicActivity) getActivity();
        model = activity.getModel();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity)act;

            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message)data;
                    if ( message.type == MessageType.PRESETS_SELECTION) {
                        Log.d(TAG, "Parameters changed, updating ParamsSmall.");
                        // getView() is null before the view exists or after it is destroyed;
                        // updateView then does nothing.
                        updateView(FragmentParamsSmall.this.getView());
                    }
                }
            };
            activity.getModel().addObserver(observer);

            final OverlayView overlay = activity.getOverlay();
            // Highlights only when the activity has an overlay, the view exists and the button
            // count is still zero.
            if (overlay != null &&
                rootView != null &&
                activity.getModel().usageStats.makeMosaicButtonCount < 1) {

                // Highlight the make-mosaic button after a short delay until it has been used once
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Waits 800 ms off the UI thread; an interrupt only cuts the wait
                            // short.
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the UI thread after the delay. The fragment may have
                                // been paused or hidden meanwhile, and a focus point added then
                                // would outlive the removal in onPause.
                                if (isVisible()) {
                                    overlay.addFocusPoint(rootView.findViewById(R.id.params_small_make_mosaic_button), "make_mosaic_focus");
                                }
                            }
                        });
                    }
                }.start();

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity)act;
            activity.getModel().deleteObserver(observer);

            OverlayView overlay = activity.getOverlay();
            if (overlay != null) {
                // Must use the same tag string passed to addFocusPoint, or the highlight stays.
                overlay.removeElementByTag("make_mosaic_focus");
            }
        }
    }


    /**
     * Rebuilds from scratch: removing all children first means repeated calls replace the editor
     * rather than stack copies. With no preset selection, an empty editor is still added.
     */
    protected void updateView(View rootView) {

        if (rootView != null) {

            LinearLayout filterContainer = (LinearLayout) rootView.findViewById(R.id.params_small_container);
            filterContainer.removeAllViews();

            InputParameterizationsView2 inputParameterizationView = new InputParameterizationsView2(rootView.getContext());
            if (model.getPresetSelection() != null) {
                inputParameterizationView.sync(rootView.getContext(), model.getPresetSelection().copy());
            }
            // Full width, height from content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            filterContainer.addView(inputParameterizationView, layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_params_small, container, false);
        // Passes rootView directly because getView() is still null while onCreateView runs.
        updateView(rootView);
        rootView.setTag(VIEWTAG);

        return rootView;
    }
}
