/*
 * Builds the algorithm settings screen and binds each control to a field of the activity's shared
 * Parameters through ParametersSync. The controls are grouped by algorithm (subdivision grid,
 * random placement, criss cross, half tone), followed by tile and general options. Spinner
 * selections also decide which containers and controls are visible. Two range bars are created in
 * code rather than in the layout: one for the subdivision tile count and one for the random
 * placement tile size. Each has a listener that writes the chosen range into Parameters, and an
 * Observer on the model that redraws the bar and its labels when a PARAMETERS message arrives;
 * onDestroyView removes those observers.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotec.gui.LabelledSpinner;
import com.bravotec.gui.RangeSeekBar;
import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Parameters;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment for the algorithm settings
 */
public class FragmentAlgo extends Fragment {
    private static final String TAG = FragmentAlgo.class.toString();
    /**
     * Exponent of the curve between tile size slider positions and stored sizes; sizeToSeekBar and
     * seekBarToSize both read it, so the two stay inverse of each other whatever its value.
     */
    private static final float GAMMA = 2f;
    /**
     * Shows at most one decimal digit, so a size of 0.125 reads as 12.5% and 0.1 as 10%.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.#");
    /**
     * Created in initTileCountSeekBar over the range 1 to 300; its two thumbs hold minTileCount
     * and maxTileCount.
     */
    protected RangeSeekBar<Integer> subdivisionTileCountSeekBar;
    protected TextView subdivisionTileCountTextView;
    protected TextView subdivisionsTextView;
    protected RangeSeekBar<Float> rpTileSizeSeekBar;
    protected TextView rpTileSizeTextView;
    /**
     * Kept in fields so onDestroyView can remove exactly the observers that this view registered.
     */
    protected Observer tileCountObserver;
    protected Observer rpTileSizeObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment's container attaches the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_algo, container, false);
        Activity activity = getActivity();
        // All binding needs the TabbedActivity's model and Parameters; under any other host the
        // layout is returned with no control linked.
        if (activity != null && activity instanceof TabbedActivity) {
            final TabbedActivity tabbedActivity = (TabbedActivity) activity;
            // algo
            LabelledSpinner algoSpinner = (LabelledSpinner) rootView.findViewById(R.id.spinnerAlgo);
            // The labels come from R.array.algos and the values from Algo.values(), and both are
            // handed to the spinner together.
            Object[] algoValues = Algo.values();
            algoSpinner.addArrayAdapter(tabbedActivity, R.array.algos, algoValues);
            // Fields are named by string, so renaming a field in Parameters means changing the
            // matching string in these calls as well.
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters(), "algo", algoSpinner);

            // subdivisions
            LabelledSpinner gridTypeSpinner = (LabelledSpinner) rootView.findViewById(R.id.subdivisions_grid_type_spinner);
            Object[] gridTypeValues = Parameters.GridType.values();
            gridTypeSpinner.addArrayAdapter(tabbedActivity, R.array.grid_types, gridTypeValues);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "gridType", gridTypeSpinner);
            // The tile count range is one control setting two fields, so it is built by hand in
            // initTileCountSeekBar instead of through a single-field link.
            initTileCountSeekBar(tabbedActivity, rootView);
            // These bind to subdivideParameters, the nested object for the subdivision settings,
            // not to the top-level Parameters.
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "recursionMismatchThreshold", rootView, R.id.subdivide_threshold_SeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "recursionCenterFavoring", rootView, R.id.subdivide_centerdness_SeekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().subdivideParameters, "continuityPonderation", rootView, R.id.tile_continuity_SeekBar);

            // random placement
            initRPTileSizeSeekBar(tabbedActivity, rootView);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "sizeCount", rootView, R.id.sizeCountSeekBar);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "spacing", rootView, R.id.spacing_fieldView);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "proportionalSpacing", rootView, R.id.proportional_spacing_checkBox);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "clearPositionRetries", rootView, R.id.packingSeekBar);
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().randomPlacementParameters, "circleGrowthThreshold", rootView, R.id.circle_growth_threshold_fieldView);

            // criss cross
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ribbonCount", rootView, R.id.ribbon_count_seekBar);
            LabelledSpinner ribbonStyleSpinner = (LabelledSpinner) rootView.findViewById(R.id.ribbon_style_spinner);
            // The values variable is reused below for the dithering spinner.
            Object[] values = Parameters.RibbonStyle.values();
            ribbonStyleSpinner.addArrayAdapter(tabbedActivity, R.array.ribbon_styles, values);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ribbonStyle", ribbonStyleSpinner);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "gapWidth", rootView, R.id.gap_width_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ribbonWidthRange", rootView, R.id.ribbon_width_range_seekBar);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "shadows", rootView, R.id.shadows_checkBox);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "changeColorThreshold", rootView, R.id.change_color_threshold_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "alternateOverUnder", rootView, R.id.alternate_over_under_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "underRibbonContrastThreshold", rootView, R.id.under_ribbon_contrast_threshold_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "orderedBorderColors", rootView, R.id.ordered_colors_seekBar);
            // Dithering choice for the criss cross ribbons, set up the same way as the ribbon
            // style spinner.
            LabelledSpinner ribbonDitheringSpinner = (LabelledSpinner) rootView.findViewById(R.id.ribbon_dithering_spinner);
            values = Parameters.DitheringType.values();
            ribbonDitheringSpinner.addArrayAdapter(tabbedActivity, R.array.dithering_styles, values);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().crissCrossParameters, "ditheringType", ribbonDitheringSpinner);

            // half tone
            LabelledSpinner halfToneLayoutSpinner = (LabelledSpinner) rootView.findViewById(R.id.half_tone_layout_spinner);
            Object[] halfToneLayoutValues = Parameters.HalfToneLayout.values();
            halfToneLayoutSpinner.addArrayAdapter(tabbedActivity, R.array.half_tone_layouts, halfToneLayoutValues);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "halfToneLayout", halfToneLayoutSpinner);
            LabelledSpinner halfTonePointStyleSpinner = (LabelledSpinner) rootView.findViewById(R.id.half_tone_point_style_spinner);
            Object[] halfTonePointStyleValues = Parameters.HalfTonePointStyle.values();
            halfTonePointStyleSpinner.addArrayAdapter(tabbedActivity, R.array.half_tone_point_styles, halfTonePointStyleValues);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "halfTonePointStyle", halfTonePointStyleSpinner);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "lineCount", rootView, R.id.half_tone_line_count_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "minLineWidth", rootView, R.id.half_tone_min_line_width_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "maxLineWidth", rootView, R.id.half_tone_max_line_witdh_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "angle", rootView, R.id.half_tone_angle_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "waveAmplitude", rootView, R.id.half_tone_amplitude_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "waveFrequency", rootView, R.id.half_tone_frequency_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "widening", rootView, R.id.half_tone_widening_seekBar);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "smoothing", rootView, R.id.half_tone_smoothing_seekBar);
            ParametersSync.linkFieldToColorButton(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "outColor", rootView, R.id.half_tone_color_button);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().halfToneParameters, "alpha", rootView, R.id.half_tone_alpha_seekBar);

            // half tone layout specific parameters
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.half_tone_layout_spinner, new Object[]{Parameters.HalfToneLayout.STRAIGHT, Parameters.HalfToneLayout.WAVE}, new int[]{R.id.half_tone_angle_seekBar});
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.half_tone_layout_spinner, new Object[]{Parameters.HalfToneLayout.GRID,
                    Parameters.HalfToneLayout.RGB_GRID, Parameters.HalfToneLayout.CYM_GRID, Parameters.HalfToneLayout.WAVE}, new int[]{R.id.half_tone_angle_seekBar});
            // Amplitude and frequency bars go with the wave-based layouts.
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.half_tone_layout_spinner, new Object[]{Parameters.HalfToneLayout.WAVE, Parameters.HalfToneLayout.MIXED_RGB,
                    Parameters.HalfToneLayout.WAVE_RGB}, new int[]{R.id.half_tone_amplitude_seekBar, R.id.half_tone_frequency_seekBar});
            // Widening goes with the two circular layouts.
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.half_tone_layout_spinner, new Object[]{Parameters.HalfToneLayout.CIRCULAR, Parameters.HalfToneLayout.CIRCULAR_RGB}, new int[]{R.id.half_tone_widening_seekBar});

            // The point style spinner goes with the layouts built from points or grids.
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.half_tone_layout_spinner, new Object[]{Parameters.HalfToneLayout.GRID, Parameters.HalfToneLayout.RGB_GRID,
                            Parameters.HalfToneLayout.CYM_GRID
                            , Parameters.HalfToneLayout.CIRCULAR_POINTS, Parameters.HalfToneLayout.SPIRAL_POINTS, Parameters.HalfToneLayout.CIRCULAR_POINTS_RGB
                            , Parameters.HalfToneLayout.RGB_GRID_MIXED_RESOLUTION},
                    new int[]{R.id.half_tone_point_style_spinner});

            // tile
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "tilePickRandomness", rootView, R.id.tile_pick_randomness_fieldView);

            // general
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters(), "randomOrderPainting", rootView, R.id.randomOrderDrawingCheckBox);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters(), "paintLargestTilesFirst", rootView, R.id.draw_largest_tiles_first_checkBox);

            // algo specific containers
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.spinnerAlgo, new Object[]{Algo.GRID}, new int[]{R.id.algo_subdivision_container});
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.spinnerAlgo, new Object[]{Algo.RANDOM}, new int[]{R.id.algo_random_placement_container});
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.spinnerAlgo, new Object[]{Algo.CRISSCROSS}, new int[]{R.id.algo_criss_cross_container});
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.spinnerAlgo, new Object[]{Algo.HALFTONE}, new int[]{R.id.algo_half_tone_container});

            // algo specific parameters
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, R.id.spinnerAlgo, new Object[]{Algo.GRID, Algo.RANDOM}, new int[]{R.id.tile_pick_randomness_fieldView, R.id.randomOrderDrawingCheckBox, R.id.transparency_section});
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // Removes the observers added with the view, so the model no longer keeps and updates the
        // bars of a screen that was left.
        if (activity instanceof TabbedActivity) {
            ((TabbedActivity) activity).getModel().deleteObserver(tileCountObserver);
            ((TabbedActivity) activity).getModel().deleteObserver(rpTileSizeObserver);
        }
    }

    /**
     * Adds the tile count range bar into algo_tilecount_container, wires it both ways with
     * Parameters and shows the current values. It is called from onCreateView once per created
     * view.
     */
    private void initTileCountSeekBar(final TabbedActivity activity, View rootView) {
        RelativeLayout container = ((RelativeLayout) rootView.findViewById(R.id.algo_tilecount_container));
        subdivisionTileCountSeekBar = new RangeSeekBar<Integer>(1, 300, activity);
        subdivisionTileCountSeekBar.setNotifyWhileDragging(true);
        // Full width under the subdivisions label. The label's id is the layout anchor, so the bar
        // must stay in the same RelativeLayout as that label.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.BELOW, R.id.algo_tilecount_subdivisions);
        container.addView(subdivisionTileCountSeekBar, param);
        subdivisionTileCountTextView = ((TextView) rootView.findViewById(R.id.algo_tilecount_count));
        subdivisionsTextView = ((TextView) rootView.findViewById(R.id.algo_tilecount_subdivisions));
        // Captured once: the listener writes into this object, while updateTileCountSeekBar calls
        // getParameters() again on each run.
        final Parameters parameters = activity.getModel().getParameters();
        subdivisionTileCountSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Stores the dragged range directly in the Parameters fields, then refreshes the
                // bar and labels from those fields.
                parameters.subdivideParameters.minTileCount = minValue;
                parameters.subdivideParameters.maxTileCount = maxValue;
                updateTileCountSeekBar(activity);
            }
        });
        // Keeps the bar and labels in step when parameters change elsewhere, for example when they
        // are loaded, until the view is destroyed. Every notification from the model must carry a
        // Message, or this cast fails.
        tileCountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Message msg = (Message) o;
                if (msg.type == MessageType.PARAMETERS) {
                    updateTileCountSeekBar(activity);
                }
            }
        };
        // Registered before the first refresh, so the bar starts from the stored counts and also
        // follows later changes.
        activity.getModel().addObserver(tileCountObserver);
        updateTileCountSeekBar(activity);
    }

    /**
     * Moves the thumbs to the stored counts and rewrites both labels. The range label shows the
     * largest count reachable by doubling from the minimum, which can be lower than the stored
     * maximum.
     */
    protected void updateTileCountSeekBar(TabbedActivity activity) {
        Parameters parameters = activity.getModel().getParameters();
        int minCount = parameters.subdivideParameters.minTileCount;
        int maxCount = parameters.subdivideParameters.maxTileCount;
        // A thumb is set only when it differs from the stored value, so a refresh started by the
        // bar's own listener leaves matching thumbs untouched.
        if (subdivisionTileCountSeekBar.getSelectedMinValue().intValue() != minCount) {
            subdivisionTileCountSeekBar.setSelectedMinValue(minCount);
        }
        if (subdivisionTileCountSeekBar.getSelectedMaxValue().intValue() != maxCount) {
            subdivisionTileCountSeekBar.setSelectedMaxValue(maxCount);
        }
        // Number of whole doublings from the minimum that fit under the maximum, truncated by the
        // int cast. With min 10 and max 100 the ratio is 10 and log2 of 10 is about 3.32, so
        // recursionCount is 3 and the label reads 10 - 80. When min equals max, the result is 0.
        int recursionCount = (int) (Math.log((float)maxCount/(float)minCount) / Math.log(2));
        subdivisionTileCountTextView.setText(minCount+" - "+((int)(minCount*Math.pow(2, recursionCount))));
        String subdTxt;
        // Singular wording is used only for exactly one subdivision; zero produces "0
        // subdivisions".
        if (recursionCount == 1) {
            subdTxt = "1 subdivision";
        } else {
            subdTxt = recursionCount+" subdivisions";
        }
        subdivisionsTextView.setText(subdTxt);
    }

    /**
     * Counterpart of initTileCountSeekBar for the random placement tile sizes, with the bar placed
     * below algo_rp_tilesize_title.
     */
    private void initRPTileSizeSeekBar(final TabbedActivity activity, View rootView) {
        RelativeLayout container = ((RelativeLayout) rootView.findViewById(R.id.algo_rp_tilesize_container));
        // Positions on this bar run from 0 to 1 and are slider positions, not sizes. They go
        // through seekBarToSize before being stored.
        rpTileSizeSeekBar = new RangeSeekBar<Float>(0f, 1.0f, activity);
        rpTileSizeSeekBar.setNotifyWhileDragging(true);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.BELOW, R.id.algo_rp_tilesize_title);
        container.addView(rpTileSizeSeekBar, param);
        rpTileSizeTextView = ((TextView) rootView.findViewById(R.id.algo_rp_tilesize_count));
        final Parameters parameters = activity.getModel().getParameters();
        rpTileSizeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                // Thumb positions are squared into sizes, so a thumb at 0.5 stores a size of 0.25.
                parameters.randomPlacementParameters.minTileSize = seekBarToSize(minValue);
                parameters.randomPlacementParameters.maxTileSize = seekBarToSize(maxValue);
                updateRPTileSizeSeekBar(activity);
            }
        });
        // Same role as tileCountObserver, but for the tile size bar and its percentage label.
        rpTileSizeObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Message msg = (Message) o;
                if (msg.type == MessageType.PARAMETERS) {
                    updateRPTileSizeSeekBar(activity);
                }
            }
        };
        activity.getModel().addObserver(rpTileSizeObserver);
        updateRPTileSizeSeekBar(activity);
    }

    /**
     * Puts the thumbs at the positions that match the stored sizes and writes the range as
     * percentages.
     */
    protected void updateRPTileSizeSeekBar(TabbedActivity activity) {
        Parameters parameters = activity.getModel().getParameters();
        float minTileSize = parameters.randomPlacementParameters.minTileSize;
        float maxTileSize = parameters.randomPlacementParameters.maxTileSize;
        // The stored size is turned into a thumb position before the comparison, because the bar
        // holds positions rather than sizes.
        if (rpTileSizeSeekBar.getSelectedMinValue() != sizeToSeekBar(minTileSize)) {
            rpTileSizeSeekBar.setSelectedMinValue(sizeToSeekBar(minTileSize));
        }
        if (seekBarToSize(rpTileSizeSeekBar.getSelectedMaxValue()) != sizeToSeekBar(maxTileSize)) {
            rpTileSizeSeekBar.setSelectedMaxValue(sizeToSeekBar(maxTileSize));
        }
        // Sizes are fractions of 1, so 0.05 and 0.5 read as "5% - 50%".
        rpTileSizeTextView.setText(FORMAT.format(minTileSize * 100f) + "% - " + FORMAT.format(maxTileSize * 100f)+"%");
    }

    /**
     * Inverse of seekBarToSize, taking a square root because GAMMA is 2. A size of 0.25 puts the
     * thumb at 0.5, which gives small sizes more of the bar's travel.
     */
    public float sizeToSeekBar(float size) {
        return (float)Math.pow(size, 1/GAMMA);
    }

    /**
     * Squares a thumb position into a size: 0.5 gives 0.25 and 1 gives 1, so the 0 to 1 bar spans
     * sizes 0 to 1.
     */
    public float seekBarToSize(float seekBarSelection) {
        return (float)Math.pow(seekBarSelection, GAMMA);
    }
}
