package com.bravotec.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows an image chosen by URI; a click picks one from the gallery.
 */
public class ImageButton extends ImageView {
    /**
     * Request code used with startActivityForResult. The picker does not hand back extras, so the
     * id of the clicked button is kept in imageTarget; the hosting activity hands the result to
     * onImageResult.
     */
    public static final int GET_IMAGE = 12002;
    protected static int imageTarget = View.NO_ID;
    protected Set<Listener> listeners = new HashSet<Listener>();

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.GRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    imageTarget = getId();
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    ((Activity) getContext()).startActivityForResult(intent, GET_IMAGE);
                }
            }
        });
    }

    /**
     * Shows the image only; listeners are not notified. A null or empty URI shows no image.
     */
    public void setImageUri(Uri uri) {
        if (uri == null || uri.toString().isEmpty())
            setImageDrawable(null);
        else
            setImageURI(uri);
    }

    /**
     * Called from the activity's onActivityResult for GET_IMAGE: the button that started the pick
     * shows the picked image and notifies its listeners.
     */
    public static void onImageResult(Activity activity, Intent data) {
        View target = activity.findViewById(imageTarget);
        if (target instanceof ImageButton) {
            ImageButton button = (ImageButton) target;
            button.setImageUri(data.getData());
            for (Listener listener : button.listeners)
                listener.onImageChange(data.getData());
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static abstract class Listener {
        public abstract void onImageChange(Uri uri);
    }
}
