/*
 * Shows the source bitmap and puts a crop button at the bottom-left of the RelativeLayout built by
 * FragmentPicture. Tapping the button logs an event, switches to the crop screen, sets the model's
 * interface state to CROPPING, fires a crop user action and hides the button. stopCropping shows
 * it again. The button is created in onCreateView, so stopCropping relies on the view having been
 * created first.
 */
package com.bravotec.mosaic.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.InterfaceState;
import com.bravotec.mosaic.model.MessageType;

public class FragmentSourcePicture extends FragmentPicture {

    protected Button cropButton;

    @Override
    public Bitmap getBitmap(MosaicActivity activity) {
        return activity.getSourceBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the parent's view to be a RelativeLayout, so that the alignment rules
        // below apply to the button.
        rootView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

        // The host must be a MosaicActivity; any other host throws ClassCastException here.
        final MosaicActivity activity = (MosaicActivity) getActivity();

        cropButton = new Button(activity);
        cropButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_big_crop, 0, 0);
        cropButton.setText(activity.getString(R.string.post_crop_button));
        cropButton.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendGoogleAnalyticsEvent("PreProcessing",
                        "Crop",
                        "Start");
                activity.setScreenToCrop();
                activity.getModel().interfaceState = InterfaceState.CROPPING;
                activity.getModel().fireUserAction(MessageType.USER_ACTION_CROP_SOURCE);
                // Hidden while cropping, so the crop cannot be started twice; stopCropping makes
                // it visible again.
                cropButton.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button to the bottom-left corner over the picture.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootView.addView(cropButton, params);

        return rootView;
    }

    @Override
    protected void stopCropping(Context context) {
        super.stopCropping(context);
        // The super call runs first, then the button that onClick hid is shown again.
        cropButton.setVisibility(View.VISIBLE);
    }

}
