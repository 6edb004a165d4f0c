/*
 * Shows the dice roll buttons and enables or disables three of them from the shared Model held by
 * the hosting MosaicActivity. onCreateView inflates the layout and runs sync once. While the
 * fragment is resumed, an observer on the model reruns sync on parameters, preset-selection,
 * source or result messages, and onPause unregisters it. sync only reads the model and changes
 * nothing but the buttons' enabled flags.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Settings;

import java.util.Observable;
import java.util.Observer;

public class FragmentDice extends Fragment {

    /**
     * Kept so the observer can reach the buttons after onCreateView returns; it stays null when no
     * container is given.
     */
    protected View rootView;
    protected Observer observer;

    public FragmentDice() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (container == null) return null;
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_dice, container, false);

        Activity act = getActivity();

        // With any other host the buttons keep the enabled state set in the layout.
        if (act instanceof MosaicActivity) {
            MosaicActivity activity = (MosaicActivity)act;

            sync(rootView, activity.getModel());

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity act = getActivity();
        // A headless instance has no view to sync, so it observes nothing.
        if (act instanceof MosaicActivity && rootView != null) {
            final MosaicActivity activity = (MosaicActivity)act;

            // A new observer is built on each resume, and onPause must remove this same instance,
            // or the model keeps calling back into a paused fragment.
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The cast assumes the model always notifies with a Message.
                    Message message = (Message)data;
                    if ( message.type == MessageType.PARAMETERS ||
                         message.type == MessageType.PRESETS_SELECTION ||
                         message.type == MessageType.SOURCE ||
                         message.type == MessageType.RESULT) {

                        sync(rootView, activity.getModel());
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
            MosaicActivity activity = (MosaicActivity)act;
            activity.getModel().deleteObserver(observer);
        }
    }


    /**
     * Rules: the small red button needs a preset selection unless the app is in DEV mode; the
     * medium and small buttons need a source bitmap; the small one also needs at least one
     * parameterization. Example: source loaded, zero parameterizations, no preset, FREE mode gives
     * red off, medium on, small off.
     */
    protected void sync(View rootView, Model model) {

        Button bigButton = (Button)rootView.findViewById(R.id.dice_large_roll_button);
        Button smallRedButton = (Button)rootView.findViewById(R.id.dice_small_red_roll_button);
        Button mediumButton = (Button)rootView.findViewById(R.id.dice_medium_roll_button);
        Button smallButton = (Button)rootView.findViewById(R.id.dice_small_roll_button);

        // Reads the array length, so parameterizations must not be null.
        boolean hasParameterizations = model.getParameters().parameterizations.length > 0;

        if (model.presetSelection == null && model.settings.appMode != Settings.AppMode.DEV) {
            smallRedButton.setEnabled(false);
        } else {
            smallRedButton.setEnabled(true);
        }

        if (model.sourceBitmap == null) {
            mediumButton.setEnabled(false);
            smallButton.setEnabled(false);
        } else {
            mediumButton.setEnabled(true);
            smallButton.setEnabled(hasParameterizations);
        }



    }

}
