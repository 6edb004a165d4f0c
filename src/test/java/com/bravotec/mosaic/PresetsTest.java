/*
 * Robolectric tests for the preset strip and grid, saving and deleting presets, the dice buttons,
 * and the JSON and diff helpers the presets use. Each UI test starts the app through TestSupport,
 * then drives it as a user would: it picks an action bar navigation row, chooses options menu
 * entries and fills in dialogs. After each step it idles and checks the model, the current
 * parameters, the PresetView children shown, or the files in presetsDir. Gallery tests must set
 * the static photo before registering MediaProvider, because each query reads it.
 */
package com.bravotec.mosaic;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bravotec.gui.AutoIcon;
import com.bravotec.mosaic.gui.FragmentDice;
import com.bravotec.mosaic.gui.FragmentParamsSmall;
import com.bravotec.mosaic.gui.FragmentPurchase;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.JSON;
import com.bravotec.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static com.bravotec.mosaic.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 4: the presets strip and grid, choosing, saving and deleting presets, the dice. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    /**
     * Indexes into the action bar navigation list passed to navigate: row 1 holds the small preset
     * strip and parameter panel, row 2 the dice buttons, row 3 the preset grid.
     */
    private static final int FILTERS_ROW = 1, DICE_ROW = 2, PRESETS_ROW = 3;

    @Test
    public void stripAndGridListTheAssetPresets() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        List<String> names = new ArrayList<>();
        for (Parameters preset : activity.getModel().presets) names.add(preset.metaParameters.name);
        // Every entry of the assets "presets" folder must give exactly one preset in the model.
        assertEquals(activity.getAssets().list("presets").length, names.size());

        navigate(activity, FILTERS_ROW);
        // Both containers must list the same names in the model's order, not merely the same set.
        assertEquals(names, shown(activity, R.id.presets_small_container));
        navigate(activity, PRESETS_ROW);
        assertEquals(names, shown(activity, R.id.presets_gridview));
    }

    @Test
    public void choosingAFreePresetSelectsIt() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, PRESETS_ROW);
        // A grid click is checked without idling first, so presetSelection and the parameters must
        // already hold the preset's name once the click returns.
        preset(activity, R.id.presets_gridview, "Bubbles").performClick();
        assertEquals("Bubbles", activity.getModel().presetSelection.metaParameters.name);
        assertEquals("Bubbles", activity.getParameters().metaParameters.name);

        navigate(activity, FILTERS_ROW);
        preset(activity, R.id.presets_small_container, "Square Grid").performClick();
        // The strip click is followed by an idle so that queued work runs before the checks, after
        // which the bottom container must hold the small parameter fragment.
        idle();
        assertEquals("Square Grid", activity.getParameters().metaParameters.name);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.bottom_container) instanceof FragmentParamsSmall);
    }

    @Test
    public void aProPresetInFreeModeOpensThePurchaseScreen() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, FILTERS_ROW);
        // The whole parameter set is serialised so that any change made by the refused preset
        // would show as a different JSON string.
        String before = JSON.objectToJSON(activity.getParameters());
        preset(activity, R.id.presets_small_container, "Heart Confetti").performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentPurchase);
        assertEquals(before, JSON.objectToJSON(activity.getParameters()));
        assertNull(activity.getModel().presetSelection);
    }

    @Test
    public void aSavedPresetIsShownAndLoadsAgain() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, PRESETS_ROW);
        save(activity, "Mine");
        assertTrue(shown(activity, R.id.presets_gridview).contains("Mine"));
        navigate(activity, FILTERS_ROW);
        assertTrue(shown(activity, R.id.presets_small_container).contains("Mine"));
        // After saving, the current parameters carry the new preset's fileName, and that file must
        // exist under presetsDir.
        assertTrue(new File(activity.presetsDir, activity.getParameters().metaParameters.fileName).exists());

        // A second app start must read the saved file back from disk into its model.
        MosaicActivity again = TestSupport.startApp();
        assertNotNull(again.getModel().getPresetByName("Mine"));
    }

    @Test
    public void savingWithAnEmptyNameIsRefused() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        int count = activity.getModel().presets.size();
        save(activity, "");
        // An empty name must raise the "at least one char" toast and leave the preset list at its
        // old size.
        assertEquals(activity.getString(R.string.main_name_must_have_at_least_one_char), ShadowToast.getTextOfLatestToast());
        assertEquals(count, activity.getModel().presets.size());
    }

    @Test
    public void deletingRemovesThePresetAndItsFile() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, FILTERS_ROW);
        int count = activity.getModel().presets.size();

        save(activity, "Current");
        assertTrue(shown(activity, R.id.presets_small_container).contains("Current"));
        // Deleting the current preset must also leave presetsDir empty, so "Current" was the only
        // saved file.
        menu(activity, R.string.menu_delete_preset);
        assertFalse(shown(activity, R.id.presets_small_container).contains("Current"));
        assertEquals(0, activity.presetsDir.list().length);

        navigate(activity, PRESETS_ROW);
        menu(activity, R.string.menu_reset_parameters);
        save(activity, "Pressed");
        // The grid's long click opens a confirmation dialog, and only its positive button performs
        // the delete.
        preset(activity, R.id.presets_gridview, "Pressed").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(activity, R.id.presets_gridview).contains("Pressed"));
        assertEquals(0, activity.presetsDir.list().length);

        menu(activity, R.string.menu_reset_parameters);
        save(activity, "All");
        // A file holding only "{" is not valid JSON and sits in presetsDir beside the saved
        // preset.
        Files.write(new File(activity.presetsDir, "broken.json").toPath(), "{".getBytes());
        menu(activity, R.string.menu_delete_all_presets);
        assertFalse(shown(activity, R.id.presets_gridview).contains("All"));
        // Delete all must remove the file of "All" but keep broken.json, and the preset count must
        // fall back to the asset count taken earlier.
        assertArrayEquals(new String[]{"broken.json"}, activity.presetsDir.list());
        assertEquals(count, activity.getModel().presets.size());
    }

    @Test
    public void theSmallTileSizeOptionChangesMinTileCount() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, FILTERS_ROW);
        preset(activity, R.id.presets_small_container, "Square Grid").performClick();
        idle();
        // "Square Grid" starts at 16 tiles, and choosing spinner entry 1 must raise minTileCount
        // to 40.
        assertEquals(16, activity.getParameters().subdivideParameters.minTileCount);
        Spinner tileSize = find(activity.findViewById(R.id.params_small_container), Spinner.class);
        tileSize.setSelection(1);
        idle();
        assertEquals(40, activity.getParameters().subdivideParameters.minTileCount);
    }

    @Test
    public void eachDiceButtonGivesANewResult() throws Exception {
        // The photo must exist before the provider is registered under the "media" authority,
        // because MediaProvider.query reads this static field.
        photo = TestSupport.makePhoto("gallery.png");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, photo);
        preset(activity, R.id.presets_small_container, "Square Grid").performClick();
        navigate(activity, DICE_ROW);

        // Each of the four dice buttons must be enabled and must replace the result bitmap with a
        // different object, a check of identity, not of pixel content.
        int[] buttons = {R.id.dice_small_roll_button, R.id.dice_small_red_roll_button,
                R.id.dice_medium_roll_button, R.id.dice_large_roll_button};
        for (int button : buttons) {
            Object before = activity.getResultBitmap();
            View view = activity.findViewById(button);
            assertTrue(view.isEnabled());
            view.performClick();
            TestSupport.waitForTask();
            assertNotNull(activity.getResultBitmap());
            assertNotSame(before, activity.getResultBitmap());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedPresetsIconTakesTheHueOfItsName() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, PRESETS_ROW);
        // a name whose hash code is negative
        save(activity, "Blue Mood");
        AutoIcon icon = preset(activity, R.id.presets_gridview, "Blue Mood").autoIcon;
        Bitmap drawn = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        icon.layout(0, 0, 30, 30);
        icon.draw(new Canvas(drawn));
        float[] hsv = new float[3];
        Color.colorToHSV(drawn.getPixel(15, 15), hsv);
        // floorMod keeps a negative hash code in 0..359, so a hash of -10 expects hue 350, where %
        // would give -10; the tolerance is 2 degrees.
        assertEquals(Math.floorMod("Blue Mood".hashCode(), 360), hsv[0], 2);
    }

    /** Public fields of kinds that the presets' own classes do not hold yet. */
    public static class Holder {
        /**
         * Holder exercises boxed, array, list, nested-object, Short and Date fields; level
         * defaults to 1 and date to the epoch, which the diff test relies on.
         */
        public Integer count;
        public Float[] weights;
        public ArrayList<String> names;
        public Inner inner = new Inner();
        public Short level = 1;
        public Date date = new Date(0);
    }

    public static class Inner {
        public String label = "";
    }

    @Test
    public void jsonReadsBoxedFieldsArraysListsAndHandlersOfNestedFields() {
        HashMap<String, JSON.JSONFieldHandler> handlers = new HashMap<>();
        // Handlers are keyed by the dotted path of a nested field, and this one turns the label
        // "x" read from JSON into "handled x".
        handlers.put("inner.label", (object, c, value) -> "handled " + value);
        Holder read = (Holder) JSON.jSONtoObject("{\"count\":3,\"weights\":[0.5,2],\"names\":[\"a\",\"b\"],"
                + "\"inner\":{\"label\":\"x\"}}", Holder.class, handlers);
        assertEquals(Integer.valueOf(3), read.count);
        // The JSON integer 2 must come back as the Float 2f inside a Float[] array.
        assertArrayEquals(new Float[]{0.5f, 2f}, read.weights);
        assertEquals(Arrays.asList("a", "b"), read.names);
        assertEquals("handled x", read.inner.label);
    }

    @Test
    public void diffsSeeShortAndDateChangesAndAreAppliedPastAMissingObject() {
        Holder changed = new Holder();
        changed.level = 2;
        changed.date = new Date(1000);
        // Only level and date differ from a default Holder, so the diff must name exactly these
        // two fields; the null and equal fields give none.
        ArrayList<Objects.Diff> diffs = Objects.diffObjects(new Holder(), changed, new String[0]);
        HashSet<String> names = new HashSet<>();
        for (Objects.Diff diff : diffs) names.add(diff.fieldFullName);
        assertEquals(new HashSet<>(Arrays.asList("level", "date")), names);

        Holder target = new Holder();
        target.inner = null;
        // A diff on inner.label is put first while target.inner is null, and the diffs after it
        // for level and date must still be applied.
        diffs.add(0, new Objects.Diff("inner.label", "", "y"));
        Objects.applyDiff(target, diffs);
        assertEquals(Short.valueOf((short) 2), target.level);
        assertEquals(new Date(1000), target.date);
    }

    @Test
    public void theDicePickAgainWhenAllOpenPresetsWerePickedLately() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        // one preset left, so the next pick finds only the last one
        activity.getModel().presets.removeIf(preset -> !preset.metaParameters.name.equals("Bubbles"));
        // The first pick must load Bubbles, the only preset left.
        activity.loadRandomPreset();
        // The second pick runs on a daemon thread joined for at most 10 seconds, so an endless
        // pick fails the assertion instead of hanging the test run.
        Thread again = new Thread(activity::loadRandomPreset);
        again.setDaemon(true);
        again.start();
        again.join(10000);
        assertFalse("the pick never ends", again.isAlive());
        assertEquals("Bubbles", activity.getParameters().metaParameters.name);
    }

    @Test
    public void aDiceRollShowsItsNewPhotoWhileItWorks() throws Exception {
        photo = TestSupport.makePhoto("gallery.png");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MosaicActivity activity = TestSupport.startApp();
        navigate(activity, DICE_ROW);
        // Async tasks are only added to a list and never run, so the checks see the screen while
        // the roll's task is still pending.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);

        activity.findViewById(R.id.dice_large_roll_button).performClick();
        idle();
        Drawable shown = ((ImageView) activity.findViewById(R.id.imgView)).getDrawable();
        assertNotNull(shown);
        // The image view must show the model's sourceBitmap object itself, wrapped in a
        // BitmapDrawable.
        assertSame(activity.getModel().sourceBitmap, ((BitmapDrawable) shown).getBitmap());
    }

    @Test
    public void aDiceFragmentWithoutAViewLetsTheModelChange() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        // The dice fragment is added by tag with no container, and it must still be resumed after
        // a parameters change has fired and the looper has idled.
        activity.getFragmentManager().beginTransaction().add(new FragmentDice(), "dice").commitNow();
        activity.getModel().fireParametersChanged();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("dice").isResumed());
    }

    // ==== Helpers

    private static File photo;

    /** The gallery: one row, the test photo. */
    private static class MediaProvider extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uri, projection, selection and sort order are ignored, so every query returns the
            // same single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.ORIENTATION});
            // The row gives id 1, the photo's absolute path as DATA, its file length as size, and
            // orientation 0.
            cursor.addRow(new Object[]{1, "gallery", photo.getAbsolutePath(), "image/png", photo.length(), 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries; the other operations return null or 0 and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Chooses a row of the action bar's navigation list. */
    private static void navigate(MosaicActivity activity, int row) {
        // Choosing the row is followed by an idle so that the fragment changes it triggers have
        // run before the caller inspects views.
        activity.getActionBar().setSelectedNavigationItem(row);
        idle();
    }

    /** Chooses the options menu entry with the given title. */
    private static void menu(MosaicActivity activity, int title) {
        // A fresh menu is filled through onPrepareOptionsMenu each time, then the entry is looked
        // up by its title string; this only works while that entry's title matches the given
        // resource.
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findMenuItem(activity.getString(title)));
        idle();
    }

    /** Menu Save, then the name typed in the prompt and OK. */
    private static void save(MosaicActivity activity, String name) {
        // Save opens a name prompt as the latest alert dialog; the name goes into its first
        // EditText, found depth-first, and OK confirms it.
        menu(activity, R.string.menu_save_preset);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        find(prompt.getWindow().getDecorView(), EditText.class).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The names of the presets shown in the strip or the grid. */
    private static List<String> shown(MosaicActivity activity, int containerId) {
        // Every child is cast to PresetView, so any other kind of child in the container fails the
        // cast.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(((PresetView) container.getChildAt(i)).textView.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first child whose label equals the name exactly, and fails with an
     * AssertionError naming the preset when none matches.
     */
    private static PresetView preset(MosaicActivity activity, int containerId, String name) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            PresetView view = (PresetView) container.getChildAt(i);
            if (view.textView.getText().toString().equals(name)) return view;
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Depth-first, pre-order search that tests the view itself before its children; it returns
     * null when nothing of the type is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
