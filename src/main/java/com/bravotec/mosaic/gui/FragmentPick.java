/*
 * A start screen whose look depends on the app mode. In FREE mode the buy-pro image opens the
 * purchase screen. In any other mode that image is hidden and the title and background switch to
 * the pro drawables. sync runs on each resume and on every model notification while resumed, and
 * onPause unregisters the observer.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Settings;

import java.util.Observable;
import java.util.Observer;

public class FragmentPick extends Fragment {

    protected View rootView;
    protected Observer observer;

    public FragmentPick() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (container == null) return null;
        // rootView stays null when there is no container.
        rootView = inflater.inflate(R.layout.fragment_pick, container, false);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;

            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // No message-type filter here: any model change reruns sync.
                    sync(activity);
                }
            };
            activity.getModel().addObserver(observer);

            sync(activity);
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
     * Each call applies the same settings for the same mode, so running it on every notification
     * is harmless while appMode stays the same.
     */
    protected void sync(final MosaicActivity activity) {

        ImageView buyProButton = (ImageView)rootView.findViewById(R.id.buy_pro_version_imageView);
        if (activity.getModel().settings.appMode == Settings.AppMode.FREE) {
            buyProButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setScreenToPurchase();
                }
            });

        } else {
            // GONE frees the image's space in the layout.
            buyProButton.setVisibility(View.GONE);
            ImageView title = (ImageView)rootView.findViewById(R.id.pick_title_imageView);
            title.setImageResource(R.drawable.title_pro);
            ImageView background = (ImageView)rootView.findViewById(R.id.pick_background_imageView);
            background.setImageResource(R.drawable.background_pro);
        }
    }
}
