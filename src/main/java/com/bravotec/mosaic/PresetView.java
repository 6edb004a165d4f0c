/*
 * Square tile that presents one filter preset: an image loaded from the preset's URI or an
 * AutoIcon drawn from its name, a caption, a pro-access badge, a "new" badge and a highlight
 * border. setModelAndParameters fills all of these and must run before the view is attached,
 * because onAttachedToWindow registers the view as an observer of the model it stores. While
 * attached, PRESETS and PARAMETERS messages make syncIsSelected compare this tile's parameters
 * with the model's current ones and toggle the highlight. Children are added back to front, so the
 * highlight border is drawn over everything else.
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotec.gui.AutoIcon;
import com.bravotec.gui.HighlightBorder;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.Settings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class PresetView extends RelativeLayout implements Observer {
    private static final String TAG = PresetView.class.toString();

    protected Model model;

    /**
     * Preset shown by this tile; compared with the model's current parameters to decide whether
     * the tile is selected.
     */
    protected Parameters parameters;

    /**
     * filters dated after September 1st, 2014 are shown as new
     */
    private  static final long oldFiltersDate = new GregorianCalendar(2014,8,1).getTimeInMillis();

    /**
     * current selection status
     */
    protected boolean selected = false;

    /**
     * Shows the preset image when the preset has a non-empty URI; otherwise it is hidden and
     * autoIcon shows instead.
     */
    protected ImageView imageView;
    protected TextView textView;
    protected AutoIcon autoIcon;

    /**
     * Both badges sit in the parent's top-right corner, so when both are visible the attention
     * badge, added later, covers the access badge.
     */
    protected ImageView accessImageView;
    protected ImageView attentionImageView;
    /**
     * Shown only while the tile is selected; added last so it overlays the image and caption.
     */
    protected View highlight;

    public PresetView(Context context) {
        super(context);
        init(context);
    }

    public PresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PresetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the children first so that setModelAndParameters has views to fill.
     */
    public PresetView(Context context, Model model, Parameters parameters) {
        super(context);
        init(context);
        setModelAndParameters(context, model, parameters);
    }

    /**
     * Every constructor calls this, and the order of the addView calls sets the drawing order.
     */
    protected void init(Context context) {

        autoIcon = new AutoIcon(context);
        LayoutParams autoIconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        autoIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(autoIcon, autoIconLayoutParams);


        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(imageView, imageViewLayoutParams);
        imageView.setVisibility(GONE);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        // Black at alpha 190 of 255, about 75% opaque, so the name stays readable over any image.
        textView.setBackgroundColor(Color.argb(190,0,0,0));
        LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(textView, textViewLayoutParams);

        accessImageView = new ImageView(context);
        accessImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams accessImageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accessImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        accessImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(accessImageView, accessImageViewLayoutParams);
        accessImageView.setVisibility(GONE);

        attentionImageView = new ImageView(context);
        attentionImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams attentionImageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        attentionImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        attentionImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(attentionImageView, attentionImageViewLayoutParams);
        attentionImageView.setVisibility(GONE);

        highlight = new HighlightBorder(context, Color.rgb(150, 190, 250));
        LayoutParams highlightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        highlightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(highlight, highlightLayoutParams);
        highlight.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        // Passing the width spec for both dimensions makes the tile measure as a square whose
        // height equals its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needs model to be set already; a tile attached before setModelAndParameters has no model
        // to observe.
        model.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        model.deleteObserver(this);
    }

    /**
     * Fills every child from the preset and then syncs selection, so calling it again rebinds the
     * tile to another preset.
     */
    public void setModelAndParameters(Context context, Model model, Parameters parameters)
    {
        this.model = model;
        this.parameters = parameters;
        textView.setText(parameters.metaParameters.name);
        autoIcon.setObject(parameters.metaParameters.name);
        if (parameters.metaParameters.imageUri != null && !parameters.metaParameters.imageUri.isEmpty()) {
            autoIcon.setVisibility(GONE);

           // The image loader belongs to MosaicActivity; with any other context no load starts,
           // though imageView is still made visible.
           if (context instanceof MosaicActivity) {

            // A wait icon shows while loading, and a stop icon shows for an empty URI or a failed
            // load; decoded images are kept in the memory cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_big_wait ) // resource or drawable
                    .showImageForEmptyUri(R.drawable.ic_big_stop) // resource or drawable
                    .showImageOnFail(R.drawable.ic_big_stop ) // resource or drawable
                    .cacheInMemory(true)
                    .build();

                ImageLoader imageLoader = ((MosaicActivity) context).imageLoader;
            imageLoader.displayImage(parameters.metaParameters.imageUri, imageView, options);

            }
            imageView.setVisibility(VISIBLE);
        }
        else {
            autoIcon.setVisibility(VISIBLE);
            // Clearing the bitmap keeps a rebound tile from holding the previous preset's image.
            imageView.setImageBitmap(null);
            imageView.setVisibility(GONE);
        }


        // is it pro?
        if (parameters.metaParameters.access == Parameters.Access.PRO && model.settings.appMode != Settings.AppMode.PRO) {
            // Shown only for a PRO preset while the app is not in PRO mode; the same preset in PRO
            // mode gets no badge.
            accessImageView.setImageResource(R.drawable.ic_access_pro);
            accessImageView.setVisibility(VISIBLE);
        }
        else
        {
            accessImageView.setVisibility(GONE);
        }

        if (isNewFilter()) {
            attentionImageView.setImageResource(R.drawable.ic_filter_new);
            attentionImageView.setVisibility(VISIBLE);
        }
        else
            attentionImageView.setVisibility(GONE);

        // update selection view
        syncIsSelected();

        invalidate();
    }


    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {
            Message message = (Message) data;

            if (message.type == MessageType.PRESETS || message.type == MessageType.PARAMETERS) {
                syncIsSelected();
            }
        }
    }

    /**
     * Acts only when the state changes. Because selected starts false, the first call on a
     * non-current tile does nothing, while the first call on the current preset turns on the white
     * background and the highlight.
     */
    protected void syncIsSelected() {
        boolean newSelected = model.isCurrentParameters(parameters);
        if (newSelected != selected) {
            selected = newSelected;
            if (selected) {
                // The white background is taken away again when the tile is deselected.
                setBackgroundColor(Color.WHITE);
                highlight.setVisibility(VISIBLE);
            }
            else {
                setBackground(null);
                highlight.setVisibility(GONE);
            }
            invalidate();
        }
    }

    /**
     * A filter counts as new when it is dated after oldFiltersDate and its name is not yet in the
     * usage stats' used filter names. The badge is recomputed only in setModelAndParameters. The
     * unchecked cast requires the context to be a MosaicActivity.
     */
    protected boolean isNewFilter() {
        MosaicActivity activity = ((MosaicActivity) getContext());
        return parameters.metaParameters.date > oldFiltersDate && !activity.getModel().usageStats.usedFilterNames.contains(parameters.metaParameters.name);
    }

    /**
     * Overrides View.isSelected to report the state cached by syncIsSelected rather than the
     * view's own selected flag.
     */
    public boolean isSelected()
    {
        return selected;
    }
}
