/*
 * Shows the source picture until the model reports a result, then switches to the result bitmap
 * and shows a Done button at the bottom-right, which records usage and moves to the post screen.
 * resultAvailable links the two steps: RESULT messages set it, and getBitmap and onCreateView read
 * it, so a recreated view keeps the right picture and button state. When a result appears and Done
 * has never been used, a focus point is added to the overlay after a short delay. The observer is
 * active between onResume and onPause, and onPause also removes that focus point.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravotec.gui.OverlayView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.util.Log;

import java.util.Observable;
import java.util.Observer;

public class FragmentSourceThenResultPicture extends FragmentPicture {

    private static final String TAG = FragmentSourceThenResultPicture.class.toString();
    protected RelativeLayout rootView;
    protected Button acceptButton;
    protected Observer observer;
    /**
     * Starts false, so the first view shows the source and hides the button. Being a fragment
     * field, it outlives the view when the view is recreated.
     */
    protected boolean resultAvailable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;

            acceptButton = new Button(activity);
            acceptButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_big_forward, 0, 0);
            acceptButton.setText(activity.getString(R.string.general_done));
            acceptButton.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getModel().usageStats.doneButtonUsed(activity);
                    activity.setScreenToPost();
                }
            });

            // The button is hidden unless a RESULT message has already reported a non-null result.
            if(!resultAvailable){
                acceptButton.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootView.addView(acceptButton, params);
        }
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
                    final Message message = (Message) data;
                    // Every message is posted to the UI thread, but only RESULT messages change
                    // anything.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(message.type == MessageType.RESULT){
                                // A null result means there is nothing to accept, so the button is
                                // hidden and the picture goes back to the source.
                                if (activity.getModel().resultBitmap != null) {
                                    acceptButton.setVisibility(View.VISIBLE);
                                    final OverlayView overlay = activity.getOverlay();
                                    // The hint is shown only to users who have never pressed Done:
                                    // a count of 0 adds the focus point, and 1 or more skips it.
                                    if(overlay != null && activity.getModel().usageStats.doneButtonCount < 1){
                                        // The 800 ms wait runs on a separate thread so the UI
                                        // thread is not blocked, then the work is posted back to
                                        // the UI thread.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(800);
                                                } catch (InterruptedException e) {
                                                    //silent fail
                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The fragment may have been hidden or removed
                                                        // during the delay; in that case no focus point is
                                                        // added.
                                                        if(isVisible()){
                                                            overlay.addFocusPoint(acceptButton, "accept_mosaic_focus");
                                                        }
                                                    }
                                                });
                                            }
                                        }.start();
                                    }
                                    // The flag is set before the image update below, so getBitmap
                                    // already returns the result.
                                    resultAvailable = true;
                                } else {
                                    acceptButton.setVisibility(View.GONE);
                                    resultAvailable = false;
                                }
                                // getBitmap reads the flag set just above, so this shows the
                                // result, or the source after a null result.
                                pictureView.setImageBitmapAndFit(getBitmap(activity));
                            }
                        }
                    });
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
            OverlayView overlay = activity.getOverlay();
            if(overlay != null){
                // Uses the same tag given to addFocusPoint, so a pending hint does not stay over
                // the next screen.
                overlay.removeElementByTag("accept_mosaic_focus");
            }
        }
    }

    @Override
    public Bitmap getBitmap(MosaicActivity activity) {
        Log.d(TAG, ">> getBitmap");
        // Even when a result was reported, the source is returned if the activity currently has no
        // result bitmap.
        if(resultAvailable){
            Bitmap resultBitmap = activity.getResultBitmap();
            if(resultBitmap != null){
                Log.d(TAG, ">> returning result bitmap");
                return resultBitmap;
            }
        }
        Log.d(TAG, ">> returning source bitmap");
        return activity.getSourceBitmap();
    }
}
