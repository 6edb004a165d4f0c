/*
 * Drives the parameters screen under Robolectric with native graphics: each test starts the app,
 * usually switches pro mode on, opens one section by clicking its title, moves that section's
 * controls and checks the matching field of the model's Parameters object. Small helpers reach
 * into the labelled widgets by child index (slider at child 2, spinner and text field at child 1),
 * so changing those widgets' child order breaks them. The paid flag is set through a static call
 * and cleared after every test. Further tests follow round trips through the colour picker, the
 * image picker, the preset file on disk and the palette builder.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravotec.gui.LabelledRangeSeekBar;
import com.bravotec.gui.LabelledSeekBar;
import com.bravotec.gui.LabelledSpinner;
import com.bravotec.gui.LabelledTextField;
import com.bravotec.mosaic.gui.FragmentAlgo;
import com.bravotec.mosaic.gui.FragmentColorAndTransparency;
import com.bravotec.mosaic.gui.FragmentMeta;
import com.bravotec.mosaic.gui.FragmentParameterization;
import com.bravotec.mosaic.gui.FragmentParams;
import com.bravotec.mosaic.gui.FragmentPurchase;
import com.bravotec.mosaic.gui.FragmentTileBorder;
import com.bravotec.mosaic.gui.FragmentTileShadow;
import com.bravotec.mosaic.gui.FragmentTileTransform;
import com.bravotec.mosaic.gui.FragmentTiles;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.Settings;
import com.bravotec.standin.Billing;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static com.bravotec.mosaic.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parameters screen: its sections, their controls, and the colour, image and palette round trips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParameterScreensTest {

    /**
     * Item ids handed to clickMenuItem; they must match the ids the activity gives its save and
     * reset menu items.
     */
    private static final int MENU_SAVE = 1, MENU_RESET = 4;

    @After
    public void unpay() {
        // The paid flag outlives a test, so without this reset a purchase in one test would unlock
        // pro screens in the next.
        Billing.setPaidForTest(false);
    }

    @Test
    public void sectionsOpenFromParametersScreenOncePro() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        // Navigation item 5 leads to the parameters; while unpaid the purchase screen is shown in
        // its place.
        activity.getActionBar().setSelectedNavigationItem(5);
        idle();
        assertTrue(main(activity) instanceof FragmentPurchase);
        // Paid is set before the click so the purchase button finds the purchase already done.
        Billing.setPaidForTest(true);
        activity.findViewById(R.id.purchase_pro_button).performClick();
        idle();
        // Selected again because the first selection ended on the purchase screen.
        activity.getActionBar().setSelectedNavigationItem(5);
        idle();
        assertTrue(main(activity) instanceof FragmentParams);
        // The parameterization section stays hidden outside dev mode; the dev-mode test below
        // expects it visible.
        assertEquals(View.GONE, activity.findViewById(R.id.parameters_parameterization_section).getVisibility());

        // Parallel arrays: clicking titles[i] must open sections[i], so both lists keep the same
        // order when a section is added.
        int[] titles = {R.id.algos_title, R.id.tiles_title, R.id.background_title, R.id.color_and_transparency_title,
                R.id.tile_transform_title, R.id.tile_border_title, R.id.tile_shadow_title, R.id.meta_title};
        Class<?>[] sections = {FragmentAlgo.class, FragmentTiles.class, BackgroundFragment.class,
                FragmentColorAndTransparency.class, FragmentTileTransform.class, FragmentTileBorder.class,
                FragmentTileShadow.class, FragmentMeta.class};
        for (int i = 0; i < titles.length; i++) {
            open(activity, titles[i]);
            assertEquals(sections[i], main(activity).getClass());
            // Back must return to the parameters screen each time, so the next title is clicked
            // from there.
            activity.onBackPressed();
            assertTrue(main(activity) instanceof FragmentParams);
        }
    }

    @Test
    public void algoSectionRangeBarAndSpinnerWriteFieldsAndPickTheContainer() throws Exception {
        // Pro mode is switched on directly in the model, skipping the purchase flow.
        MosaicActivity activity = startPro();
        Parameters p = activity.getModel().getParameters();
        open(activity, R.id.algos_title);
        // Child 2 of the range bar is its thumbs view; a tap at x 0, at the left end, is expected
        // to set the smallest tile count, 1.
        View tileCount = ((ViewGroup) activity.findViewById(R.id.algo_tilecount_container)).getChildAt(2);
        tileCount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tileCount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, p.subdivideParameters.minTileCount);
        // Choosing RANDOM must both set the algo and swap which settings container is visible.
        select(activity.findViewById(R.id.spinnerAlgo), Algo.RANDOM.ordinal());
        assertEquals(Algo.RANDOM, p.algo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.algo_random_placement_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.algo_subdivision_container).getVisibility());
    }

    @Test
    public void eachSectionControlWritesItsFieldAndFollowsIt() throws Exception {
        MosaicActivity activity = startPro();
        Parameters p = activity.getModel().getParameters();
        open(activity, R.id.tiles_title);
        // Ticking the circle box appends a tile generator named Circle as the last entry of the
        // array.
        activity.findViewById(R.id.tileCircleCheckBox).performClick();
        assertEquals("Circle", p.tileGenerationParameters[p.tileGenerationParameters.length - 1].name);
        open(activity, R.id.background_title);
        // Tick 50 is expected to map to a border size of 0.25.
        move(activity, R.id.background_border_size_seekBar, 50);
        assertEquals(0.25f, p.backgroundParameters.borderSize, 1e-6);
        open(activity, R.id.color_and_transparency_title);
        // Here the tick is the distance itself: 100 gives 100.
        move(activity, R.id.minDistanceSeekBar, 100);
        assertEquals(100f, p.colorParameters.dualColorMinDistance, 1e-6);
        open(activity, R.id.tile_transform_title);
        ViewGroup angle = (ViewGroup) activity.findViewById(R.id.angle_fieldView);
        // The angle field view holds the style spinner in its first child and the value bar in its
        // second; style CONSTANT then tick 100 is expected to give a constant 90.
        select(((ViewGroup) angle.getChildAt(0)).getChildAt(0), Parameters.FieldStyle.CONSTANT.ordinal());
        ((SeekBar) ((ViewGroup) ((ViewGroup) angle.getChildAt(1)).getChildAt(0)).getChildAt(2)).setProgress(100);
        assertEquals(Parameters.FieldStyle.CONSTANT, p.tileParameters.tileTransform.angle.fieldStyle);
        assertEquals(90f, p.tileParameters.tileTransform.angle.value, 1e-6);
        open(activity, R.id.tile_border_title);
        activity.findViewById(R.id.borderCheckBox).performClick();
        // A click on an unchecked box turns tile borders on.
        assertTrue(p.tileParameters.drawBorder);
        open(activity, R.id.meta_title);
        // The name reaches the parameters only once focus has left the field, which setName does.
        setName(activity, "Mine");
        assertEquals("Mine", p.metaParameters.name);
        open(activity, R.id.tile_shadow_title);
        // Tick 40 gives 0.4, so this bar moves the shadow length by 0.01 per tick.
        move(activity, R.id.shadowLengthSeekBar, 40);
        assertEquals(0.4f, p.tileParameters.shadowLength, 1e-6);

        // and back: a reset puts the defaults into the controls
        shadowOf(activity).clickMenuItem(MENU_RESET);
        // Read from the bar rather than from p, so this checks that the default shadow length,
        // 0.15, is pushed back into the control.
        assertEquals(0.15f, ((LabelledSeekBar) activity.findViewById(R.id.shadowLengthSeekBar)).floatValue(), 1e-6);
    }

    @Test
    public void tileBorderChangesTheMosaicMadeAfterBackTwice() throws Exception {
        MosaicActivity activity = startPro();
        // A photo is needed before any mosaic can be made.
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("photo.png"));
        // The helper returns a copy, so the baseline stays fixed even if the result bitmap is
        // replaced or reused later.
        Bitmap before = makeMosaic(activity);
        open(activity, R.id.tile_border_title);
        activity.findViewById(R.id.borderCheckBox).performClick();
        // Two back presses lead from the border section to the screen holding the small
        // make-mosaic button.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
        TestSupport.waitForTask();
        // sameAs compares pixels, so the border must visibly change the mosaic.
        assertFalse(before.sameAs(activity.getModel().resultBitmap));
    }

    @Test
    public void colourPickedInPickerLandsInShadowColour() throws Exception {
        MosaicActivity activity = startPro();
        open(activity, R.id.tile_shadow_title);
        activity.findViewById(R.id.shadowColorButton).performClick();
        // The colour button starts the picker for a result; the test builds that picker itself
        // from the same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(Color.RED);
        // button1 confirms the colour; the picker's result code and intent are then fed back to
        // the parameters screen by hand.
        picker.findViewById(R.id.button1).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Color.RED, activity.getModel().getParameters().tileParameters.shadowColor);
    }

    @Test
    public void metaImageAndProtectReachParametersAndPresetFile() throws Exception {
        MosaicActivity activity = startPro();
        Parameters p = activity.getModel().getParameters();
        open(activity, R.id.algos_title);
        // Tick 50 is expected to store 0.5 in the criss-cross ordered border colours, checked
        // after the preset is saved and read back.
        move(activity, R.id.ordered_colors_seekBar, 50);
        open(activity, R.id.meta_title);
        setName(activity, "Mine");
        shadowOf(activity).clickMenuItem(MENU_SAVE);
        // Read back from the presets folder under the file name the save gave, so the values are
        // checked as they come from disk.
        Parameters saved = Parameters.loadParametersFromFile(activity, activity.presetsDir, p.metaParameters.fileName);
        assertEquals(0.5f, saved.crissCrossParameters.orderedBorderColors, 1e-6);
        assertFalse(saved.metaParameters.protect);

        open(activity, R.id.meta_title);
        // No save follows this click, so the protect box must itself rewrite the preset file, as
        // the reload shows.
        activity.findViewById(R.id.metaProtectCheckBox).performClick();
        saved = Parameters.loadParametersFromFile(activity, activity.presetsDir, p.metaParameters.fileName);
        assertTrue(saved.metaParameters.protect);

        activity.findViewById(R.id.metaImageButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri image = Uri.fromFile(TestSupport.makePhoto("meta.png"));
        // The image comes back as a file URI; the model keeps its string form and the button shows
        // it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), p.metaParameters.imageUri);
        assertNotNull(((ImageView) activity.findViewById(R.id.metaImageButton)).getDrawable());
    }

    @Test
    public void paletteButtonFillsPaletteFromPhotoOnly() throws Exception {
        MosaicActivity activity = startPro();
        Parameters.PaletteParameters palette = activity.getModel().getParameters().colorParameters.palette;
        open(activity, R.id.color_and_transparency_title);
        activity.findViewById(R.id.make_palette_button).performClick();
        // Without a source photo the palette button leaves the palette empty.
        assertNull(palette.colors);

        // Back on the pick screen, a photo can be picked, as the palette needs one.
        activity.display(MosaicActivity.Screen.PICK);
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("photo.png"));
        open(activity, R.id.color_and_transparency_title);
        // Tick 1 is expected to ask for three colours; the test photo's red and blue must be among
        // them.
        move(activity, R.id.palette_color_count_seekBar, 1);
        activity.findViewById(R.id.make_palette_button).performClick();
        assertEquals(3, palette.colors.length);
        assertTrue(Arrays.asList(palette.colors[0], palette.colors[1], palette.colors[2]).containsAll(Arrays.asList(Color.RED, Color.BLUE)));
        assertNotNull(((ImageView) activity.findViewById(R.id.palette_imageView)).getDrawable());

        // cleared, the palette can be made again
        activity.clearPalette();
        // clearPalette empties the colours, and the button then fills them again.
        assertNull(palette.colors);
        activity.findViewById(R.id.make_palette_button).performClick();
        assertEquals(3, palette.colors.length);
    }

    @Test
    public void devModeParameterizationAddsAnOptionFromTheChange() throws Exception {
        // Started without pro mode; dev mode is set straight on the settings.
        MosaicActivity activity = TestSupport.startApp();
        Parameters p = activity.getModel().getParameters();
        activity.getModel().settings.appMode = Settings.AppMode.DEV;
        open(activity, R.id.meta_title);
        setName(activity, "Mine");
        // The preset is named and saved before the parameterization section is used.
        shadowOf(activity).clickMenuItem(MENU_SAVE);
        activity.display(MosaicActivity.Screen.PARAMETERS);
        // In dev mode the parameterization section is visible on the parameters screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parameters_parameterization_section).getVisibility());
        open(activity, R.id.parameterization_title);
        assertTrue(main(activity) instanceof FragmentParameterization);
        ViewGroup parameterizations = (ViewGroup) activity.findViewById(R.id.parameterizationsView);
        // The last child of the list adds a parameterization, giving one entry.
        parameterizations.getChildAt(parameterizations.getChildCount() - 1).performClick();
        assertEquals(1, p.parameterizations.length);

        open(activity, R.id.tile_shadow_title);
        move(activity, R.id.shadowLengthSeekBar, 40);
        open(activity, R.id.parameterization_title);
        parameterizations = (ViewGroup) activity.findViewById(R.id.parameterizationsView);
        // View id 4 in child 1 of the list turns the change just made into an option: the type
        // becomes OPTIONS, its first option mentions shadowLength, and the live shadow length is
        // back at the 0.15 default.
        parameterizations.getChildAt(1).findViewById(4).performClick();
        assertEquals(Parameters.ParameterType.OPTIONS, p.parameterizations[0].parameterType);
        assertTrue(p.parameterizations[0].options[0].value.toString().contains("shadowLength"));
        assertEquals(0.15f, p.tileParameters.shadowLength, 1e-6);
    }

    @Test
    public void labelledControlsShowTheirLabelAndFollowTheirThumb() throws Exception {
        MosaicActivity activity = startPro();
        open(activity, R.id.algos_title);
        assertEquals(activity.getString(R.string.ui_algo_algorithm),
                ((LabelledSpinner) activity.findViewById(R.id.spinnerAlgo)).getLabel().toString());

        // Built apart from any screen, measured at exactly 400 px wide with free height, then laid
        // out at that size.
        LabelledRangeSeekBar bar = new LabelledRangeSeekBar(activity, "Size");
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        // the thumb dragged to 30% of the bar, between its two thumb radii
        float radius = 10 * activity.getResources().getDisplayMetrics().density;
        // With density 1, for example, the radius is 10 and x = 10 + 0.3 × 380 = 124.
        float x = radius + 0.3f * (400 - 2 * radius);
        // Child 2 takes the touches; child 1 is the value label checked below.
        View thumbs = bar.getChildAt(2);
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        // 30% of the track is expected to read as 30, and the label must show the same.
        assertEquals(30, bar.intValue());
        assertEquals("30", ((TextView) bar.getChildAt(1)).getText().toString());
        // setValue must round-trip: 45 in gives 45 back.
        bar.setValue(45);
        assertEquals(45f, bar.getValue(), 1e-6);
    }

    private static MosaicActivity startPro() {
        MosaicActivity activity = TestSupport.startApp();
        activity.getModel().enableProAppMode(true);
        return activity;
    }

    /** Shows the parameters screen and clicks a section's title. */
    private static void open(MosaicActivity activity, int title) {
        // Each call shows the parameters screen again, so a title can be opened from any screen,
        // including another section.
        activity.display(MosaicActivity.Screen.PARAMETERS);
        // Idling lets the fragment transaction finish before the title view is looked up.
        idle();
        activity.findViewById(title).performClick();
        idle();
    }

    /** Moves a LabelledSeekBar's slider to a tick. */
    private static void move(MosaicActivity activity, int id, int tick) {
        ((SeekBar) ((ViewGroup) activity.findViewById(id)).getChildAt(2)).setProgress(tick);
    }

    /** Picks an entry of a LabelledSpinner. */
    private static void select(View labelledSpinner, int position) {
        ((Spinner) ((ViewGroup) labelledSpinner).getChildAt(1)).setSelection(position);
        // Selection callbacks are posted, so idling runs them before the caller asserts.
        idle();
    }

    /** Types a name into the meta name field and leaves it. */
    private static void setName(MosaicActivity activity, String name) {
        // Focus goes to the inner text child, then moves to the author field so the name field is
        // left.
        LabelledTextField field = (LabelledTextField) activity.findViewById(R.id.metaNameTextField);
        ((ViewGroup) field).getChildAt(1).requestFocus();
        field.setText(name);
        activity.findViewById(R.id.metaAuthorTextField).requestFocus();
    }

    /** Makes a mosaic from the filter screen's button and returns a copy of the result. */
    private static Bitmap makeMosaic(MosaicActivity activity) throws Exception {
        // The small make-mosaic button lives on the filter screen, so that screen is shown first.
        activity.display(MosaicActivity.Screen.FILTER_PARAMS);
        activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
        // The mosaic is made by a background task; its result is read only after it finishes.
        TestSupport.waitForTask();
        return activity.getModel().resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The fragment in the main container is the screen now shown.
     */
    private static Fragment main(MosaicActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }
}
