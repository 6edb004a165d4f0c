/*
 * Abstract base for fragments that show one model bitmap, chosen by the subclass through
 * getBitmap, and let the user crop the source or result image. Cropping is driven by model
 * messages. A crop or crop-source message lays a CropView over the picture, bounded by the image
 * as displayed. Accept maps the crop rectangle back to bitmap pixels and calls cropSource or
 * cropResult; accept and cancel both remove the overlay. Source and result messages refresh the
 * picture on the UI thread. cropping, cropType and cropView are the state these handlers share.
 */
package com.bravotec.mosaic.gui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.CropView;
import com.bravotec.gui.PictureView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.InterfaceState;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.util.Log;

import java.util.Observable;
import java.util.Observer;

public abstract class FragmentPicture extends Fragment {

    private static final String TAG = FragmentPicture.class.toString();
    /**
     * SOURCE and RESULT are the values of cropType. Its default of 0 matches neither, so the
     * switch in onCreateView starts no crop until a crop message has set it.
     */
    private static final int SOURCE = 1;
    private static final int RESULT = 2;
    protected PictureView pictureView;

    protected Observer modelObserver;
    protected ViewGroup rootView;
    /**
     * Non-null only between a crop start and stopCropping.
     */
    protected CropView cropView = null;
    /**
     * Set true by the crop messages and false on accept or cancel.
     */
    protected boolean cropping = false;
    protected int cropType;

    public FragmentPicture() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast to ViewGroup so the crop overlay can be added as a child.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_picture2, container, false);

        final MosaicActivity activity = (MosaicActivity) getActivity();

        pictureView = (PictureView) rootView.findViewById(R.id.imgView);
        AndroidUtils.fixBackgroundRepeat(pictureView);

        // A null bitmap leaves the picture view as the layout defines it.
        if (getBitmap(activity) != null) {
            pictureView.setImageBitmapAndFit(getBitmap(activity));
        }
        // Restores the crop overlay when the view is rebuilt while the model is still in the
        // CROPPING state.
        cropping = (activity.getModel().interfaceState == InterfaceState.CROPPING);
        if (cropping) {
            switch(cropType) {
                case SOURCE:
                    startCroppingSource(activity);
                    break;
                case RESULT:
                    startCroppingResult(activity);
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final MosaicActivity activity = (MosaicActivity) getActivity();

        modelObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Message message = (Message) data;
                if (message.type == MessageType.USER_ACTION_CROP) {
                    cropping = true;
                    cropType = RESULT;
                    startCroppingResult(activity);
                } else if (message.type == MessageType.USER_ACTION_CROP_SOURCE) {
                    cropping = true;
                    cropType = SOURCE;
                    startCroppingSource(activity);



                } else if (message.type == MessageType.USER_ACTION_CROP_ACCEPTED) {
                    cropping = false;

                    // Accept without an active overlay applies no crop and only runs stopCropping.
                    if (cropView != null) {
                        RectF cropBounds = cropView.getCropBounds();
                        PictureView imageView = (PictureView) rootView.findViewById(R.id.imgView);
                        if (imageView != null) {
                            Matrix ivMatrix = imageView.getImageMatrix();

                            // Map the crop rectangle from view coordinates back to bitmap coordinates
                            Matrix invMatrix = new Matrix();
                            // Example: with an image matrix that scales by 0.5 and then moves by
                            // (10,20), the view rectangle (60,70)-(110,120) maps to bitmap
                            // (100,100)-(200,200).
                            ivMatrix.invert(invMatrix);
                            invMatrix.mapRect(cropBounds);

                            // Rounds to the nearest pixel, so 99.6 becomes 100.
                            int left = Math.round(cropBounds.left);
                            int right = Math.round(cropBounds.right);
                            int top = Math.round(cropBounds.top);
                            int bottom = Math.round(cropBounds.bottom);

                            if (cropType == SOURCE) {
                                activity.getModel().cropSource(new Rect(left, top, right, bottom));
                            } else {
                                activity.getModel().cropResult(new Rect(left, top, right, bottom));
                            }

                            Log.d(TAG, "crop(" + FragmentPicture.this.hashCode() + "):" + cropBounds);

                        }
                    }
                    // Runs whether or not a crop was applied, so the overlay always goes away on
                    // accept.
                    stopCropping(activity);
                } else if (message.type == MessageType.USER_ACTION_CROP_CANCEL) {
                    cropping = false;
                    stopCropping(activity);
                } else if (message.type == MessageType.RESULT ||
                        message.type == MessageType.SOURCE) {
                    final PictureView pictureView = (PictureView) rootView.findViewById(R.id.imgView);
                    Log.d(TAG, "source or result picture changed : " + message.type);
                    if (pictureView != null) {
                        // The model may notify from a background thread, and view changes must
                        // happen on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "******* in " + getClass().toString() + " setting pictureView bitmap to : " + activity.getModel().resultBitmap);
                                // Whatever was cropped last, the picture shows this fragment's bitmap.
                                pictureView.setImageBitmapAndFit(getBitmap(activity));
                            }
                        });
                    }
                }
            }
        };

        activity.getModel().addObserver(modelObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        final MosaicActivity activity = (MosaicActivity) getActivity();
        // Unchecked cast, as in onResume; it removes the observer added there.
        activity.getModel().deleteObserver(modelObserver);
    }

    /**
     *
     * @return the bitmap shown by this fragment, or null if there is none.
     */
    abstract public Bitmap getBitmap(MosaicActivity activity);


    /**
     * Creates a new CropView and bounds it to the on-screen rectangle of the source bitmap.
     * Example: a 1000x500 bitmap with scale 0.5 and offset (0,125) gives bounds (0,125)-(500,375).
     * With no source bitmap it returns before the overlay is added, leaving cropView set but not
     * attached.
     */
    protected void startCroppingSource(MosaicActivity activity) {
        Log.d(TAG, "starCropping");
        cropView = new CropView(activity);
        PictureView imageView = (PictureView) rootView.findViewById(R.id.imgView);
        if (imageView != null) {
            Matrix ivMatrix = imageView.getImageMatrix();
            Bitmap bm = activity.getModel().sourceBitmap;
            if (bm == null) return;
            RectF bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());
            ivMatrix.mapRect(bounds);
            cropView.setBounds(bounds);
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Added last, so it is drawn above the picture view and fills the whole fragment.
        rootView.addView(cropView, params);

    }


    /**
     * Same steps as startCroppingSource, bounded by the result bitmap instead.
     */
    protected void startCroppingResult(MosaicActivity activity) {
        Log.d(TAG, "starCropping");
        cropView = new CropView(activity);
        PictureView imageView = (PictureView) rootView.findViewById(R.id.imgView);
        if (imageView != null) {
            Matrix ivMatrix = imageView.getImageMatrix();
            Bitmap bm = activity.getModel().resultBitmap;
            RectF bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());
            ivMatrix.mapRect(bounds);
            cropView.setBounds(bounds);
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootView.addView(cropView, params);

    }

    /**
     * Clearing cropView lets the next crop start with a fresh overlay and tells the accept handler
     * there is nothing to apply.
     */
    protected void stopCropping(Context ctx) {
        rootView.removeView(cropView);
        cropView = null;
    }
}
