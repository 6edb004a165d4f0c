/*
 * Drives the mosaic activity through saving and sharing a result, cropping the source and the
 * result, reusing a result as the source, and the settings screen. Most tests start from
 * mosaicOnResultScreen, which picks a generated photo, makes a mosaic with the strip's first FREE
 * preset and presses Done. The helpers find views by type and label with a tree walk, send a
 * synthetic touch drag to the crop view, click preference rows through the list adapter, and read
 * only the headers of written images to check their format and width. Crop menu items are located
 * by id in the window's decor view once pending work has been idled.
 */
package com.bravotec.mosaic;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotec.gui.CropView;
import com.bravotec.mosaic.gui.FragmentPurchase;
import com.bravotec.mosaic.gui.FragmentSourcePicture;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultAndSettingsTest {

    /**
     * View ids of the crop mode's accept and cancel items in the action bar; after a cancel,
     * looking up the accept id must find nothing.
     */
    private static final int MENU_CROP_ACCEPT = 5, MENU_CROP_CANCEL = 6;

    @Test
    public void saveWritesJpegNamedAfterPhotoAndTheNextFreeName() throws Exception {
        MosaicActivity activity = mosaicOnResultScreen("beach.png");
        // Saved pictures are expected in a Mosaics folder under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mosaics");

        // Saving is only checked while external storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.post_save_button).performClick();
        // A second save of the same photo must not overwrite the first: it adds the suffix 2,
        // giving beach_mosaic.jpg and then beach_mosaic2.jpg.
        activity.findViewById(R.id.post_save_button).performClick();
        TestSupport.idle();
        BitmapFactory.Options saved = bounds(new File(dir, "beach_mosaic.jpg"));
        assertEquals("image/jpeg", saved.outMimeType);
        // The saved width must equal resultForSaveBitmap, the save copy, rather than the bitmap on
        // screen.
        assertEquals(activity.getModel().resultForSaveBitmap.getWidth(), saved.outWidth);
        assertEquals("image/jpeg", bounds(new File(dir, "beach_mosaic2.jpg")).outMimeType);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must ask the media scanner to index the second file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(dir, "beach_mosaic2.jpg")), scan.getData());
        assertEquals(2, activity.getModel().usageStats.imagesSaved);

        // With storage unmounted, a third press must show the storage toast and must not write
        // beach_mosaic3.jpg.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.post_save_button).performClick();
        TestSupport.idle();
        assertEquals("Cannot save picture, the external storage is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "beach_mosaic3.jpg").exists());
    }

    @Test
    public void shareAsksForStorageThenStartsChooserWithProviderUri() throws Exception {
        MosaicActivity activity = mosaicOnResultScreen("beach.png");

        activity.findViewById(R.id.post_share_button).performClick();
        // The first share press must not open a chooser yet; it requests WRITE_EXTERNAL_STORAGE
        // instead.
        assertFalse(Intent.ACTION_CHOOSER.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The grant is recorded in the shadow application, then the result is delivered by hand
        // with the request code the activity used, which must continue the share into a chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSharedResult(activity, shadowOf(activity).getNextStartedActivity());

        // With the permission held, a second press shares straight away, and both shares are
        // counted.
        activity.findViewById(R.id.post_share_button).performClick();
        assertSharedResult(activity, shadowOf(activity).getNextStartedActivity());
        assertEquals(2, activity.getModel().usageStats.imagesShared);
    }

    @Test
    public void cropOfSourceCancelKeepsItAndAcceptCropsIt() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("beach.png"));
        View main = activity.findViewById(R.id.main_container);
        // The crop button is found by its label, since the search starts from the main container.
        View cropButton = findView(main, TextView.class, activity.getString(R.string.post_crop_button));

        cropButton.performClick();
        dragLeftEdgeToMiddle(activity);
        menuItem(activity, MENU_CROP_CANCEL).performClick();
        TestSupport.idle();
        // After a cancel the source keeps its width of 240, and both the crop view and the accept
        // item are gone.
        assertEquals(240, activity.getModel().sourceBitmap.getWidth());
        assertNull(findView(main, CropView.class, null));
        assertNull(activity.getWindow().getDecorView().findViewById(MENU_CROP_ACCEPT));

        cropButton.performClick();
        dragLeftEdgeToMiddle(activity);
        menuItem(activity, MENU_CROP_ACCEPT).performClick();
        // Dragging the left edge to the centre halves the width, 240 to 120 within one pixel for
        // rounding, and keeps the full height of 160.
        assertEquals(120, activity.getModel().sourceBitmap.getWidth(), 1);
        assertEquals(160, activity.getModel().sourceBitmap.getHeight());
        // The picture on screen must be the new cropped bitmap itself, not a copy of it.
        assertSame(activity.getModel().sourceBitmap, shownBitmap(activity));
        assertEquals(View.VISIBLE, cropButton.getVisibility());
        assertNull(findView(main, CropView.class, null));
    }

    @Test
    public void cropOfSourceGoesOnInTheViewMadeAgainAndCancels() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("beach.png"));
        findView(activity.findViewById(R.id.main_container), TextView.class, activity.getString(R.string.post_crop_button)).performClick();
        // Detaching and reattaching rebuilds the fragment's view while crop mode is on; cancel
        // must still work on the rebuilt view and leave the source 240 wide.
        Fragment picture = activity.getFragmentManager().findFragmentById(R.id.main_container);
        activity.getFragmentManager().beginTransaction().detach(picture).commitNow();
        activity.getFragmentManager().beginTransaction().attach(picture).commitNow();

        menuItem(activity, MENU_CROP_CANCEL).performClick();
        TestSupport.idle();
        assertNull(findView(activity.findViewById(R.id.main_container), CropView.class, null));
        assertEquals(240, activity.getModel().sourceBitmap.getWidth());
    }

    @Test
    public void cropOfResultCropsItForViewAndSave() throws Exception {
        MosaicActivity activity = mosaicOnResultScreen("beach.png");
        // The width before cropping is kept so the halving can be checked.
        int width = activity.getModel().resultBitmap.getWidth();

        activity.findViewById(R.id.post_crop_result_button).performClick();
        dragLeftEdgeToMiddle(activity);
        menuItem(activity, MENU_CROP_ACCEPT).performClick();
        // Half the old width, within two pixels for rounding.
        assertEquals(width / 2, activity.getModel().resultBitmap.getWidth(), 2);
        // The save copy must be cropped to the same width as the displayed result.
        assertEquals(activity.getModel().resultBitmap.getWidth(), activity.getModel().resultForSaveBitmap.getWidth());
        assertSame(activity.getModel().resultBitmap, shownBitmap(activity));
        assertNull(findView(activity.findViewById(R.id.main_container), CropView.class, null));
    }

    @Test
    public void useAsSourceMakesTheResultTheNewSource() throws Exception {
        MosaicActivity activity = mosaicOnResultScreen("beach.png");
        Bitmap result = activity.getModel().resultBitmap;

        activity.findViewById(R.id.post_use_as_source_button).performClick();
        // The result becomes the new source, the result is cleared, and the source picture screen
        // shows that same bitmap.
        assertSame(result, activity.getModel().sourceBitmap);
        assertNull(activity.getModel().resultBitmap);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentSourcePicture);
        assertSame(result, shownBitmap(activity));
    }

    @Test
    public void backLeavesTheResultForTheFilters() throws Exception {
        MosaicActivity activity = mosaicOnResultScreen("beach.png");

        // The back-to-filters label is searched for in the bottom bar; afterwards the preset strip
        // must be present again.
        findView(activity.findViewById(R.id.bottom_container), TextView.class, activity.getString(R.string.ui_back_to_filters)).performClick();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentSourcePicture);
        assertNotNull(activity.findViewById(R.id.presets_small_container));
    }

    @Test
    public void settingsResolutionsAndFormatAreUsedAfterLeavingSettings() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        // PRO mode is turned on first; in FREE mode these four preferences open no dialog, as the
        // next test checks.
        activity.getModel().enableProAppMode(true);
        // Navigation item 4 opens the settings fragment in the main container; item 0 leaves it
        // again, so the choices apply to the next mosaic.
        activity.getActionBar().setSelectedNavigationItem(4);
        TestSupport.idle();
        choose(activity, "source_resolution", "800");
        choose(activity, "output_display_resolution", "800");
        choose(activity, "output_save_resolution", "1024");
        choose(activity, "file_format", "PNG");
        activity.getActionBar().setSelectedNavigationItem(0);
        TestSupport.idle();

        // A 1200x800 photo is larger than the chosen limits: the source and the displayed result
        // come out 800 wide, while the saved file is 1024 wide.
        mosaicOnResultScreen(activity, bigPhoto("field.png"));
        assertEquals(800, activity.getModel().sourceBitmap.getWidth());
        assertEquals(800, activity.getModel().resultBitmap.getWidth());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.post_save_button).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mosaics");
        // The PNG format setting controls both the file extension and the encoding.
        BitmapFactory.Options saved = bounds(new File(dir, "field_mosaic.png"));
        assertEquals("image/png", saved.outMimeType);
        assertEquals(1024, saved.outWidth);
    }

    @Test
    public void settingsOtherPreferencesDoWhatTheySay() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        activity.getActionBar().setSelectedNavigationItem(4);
        TestSupport.idle();

        // Without PRO these rows must open no dialog at all, so the latest dialog stays null.
        for (String locked : new String[]{"source_resolution", "output_display_resolution", "output_save_resolution", "file_format"}) {
            click(activity, locked);
            assertNull(ShadowDialog.getLatestDialog());
        }
        click(activity, "contact");
        // The contact row starts a chooser that wraps an ACTION_SEND addressed to the support
        // address.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(activity.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(activity, "rate");
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.bravotec.mosaic", rate.getDataString());
        // Each open-source notice row opens a dialog titled with that library's name.
        String[][] notices = {{"os_range_seek_bar", "Range Seek Bar"},
                {"os_android_universal_image_loader", "Android Universal Image Loader"}, {"os_holo_colorpicker", "Holo ColorPicker"}};
        for (String[] notice : notices) {
            click(activity, notice[0]);
            assertEquals(notice[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // The purchase row must switch the main container to the purchase screen.
        click(activity, "purchase_pro");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentPurchase);
    }

    // ==== Helpers

    private static MosaicActivity mosaicOnResultScreen(String photoName) throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        return mosaicOnResultScreen(activity, TestSupport.makePhoto(photoName));
    }

    /** Picks the photo, makes a mosaic with the strip's first FREE preset and presses Done. */
    private static MosaicActivity mosaicOnResultScreen(MosaicActivity activity, File photo) throws Exception {
        // Presses only the first FREE preset; if the strip has none, the mosaic is made with
        // whatever is already selected.
        TestSupport.pickPhoto(activity, photo);
        ViewGroup strip = activity.findViewById(R.id.presets_small_container);
        for (int i = 0; i < strip.getChildCount(); i++) {
            PresetView preset = (PresetView) strip.getChildAt(i);
            if (preset.parameters.metaParameters.access == Parameters.Access.FREE) {
                preset.performClick();
                break;
            }
        }
        activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
        // Waits for the mosaic work to finish, then presses Done by its label to reach the result
        // screen.
        TestSupport.waitForTask();
        findView(activity.findViewById(R.id.main_container), TextView.class, activity.getString(R.string.general_done)).performClick();
        TestSupport.idle();
        return activity;
    }

    /** A 1200x800 photo, larger than the smallest resolution setting. */
    private static File bigPhoto(String name) throws Exception {
        File photo = TestSupport.makePhoto(name);
        Bitmap big;
        try (InputStream in = new FileInputStream(photo)) {
            // Decodes the generated photo, scales it to 1200x800 without filtering, then
            // overwrites the same file as PNG; the quality of 100 has no effect on PNG, which is
            // lossless.
            big = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 1200, 800, false);
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /**
     * Depth-first search that returns the first view, the starting one included, that is an
     * instance of the type and, when text is not null, whose text equals it; it returns null when
     * nothing matches. A non-null text is compared by casting to TextView, so the type must then
     * be a TextView or a subclass of it.
     */
    private static View findView(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Bitmap shownBitmap(MosaicActivity activity) {
        // Expects imgView to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgView)).getDrawable()).getBitmap();
    }

    /** The action bar's item, as shown to the user. */
    private static View menuItem(MosaicActivity activity, int id) {
        // Idling first lets pending menu updates be processed, so the item exists in the decor
        // view before it is looked up.
        TestSupport.idle();
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Drags the crop frame's left handle to the middle of the picture. */
    private static void dragLeftEdgeToMiddle(MosaicActivity activity) {
        // Idling first lets the crop view be created and laid out, so its bounds are real.
        TestSupport.idle();
        CropView cropView = (CropView) findView(activity.findViewById(R.id.main_container), CropView.class, null);
        float y = cropView.getCropBounds().centerY();
        float from = cropView.getCropBounds().left, to = cropView.getCropBounds().centerX();
        long time = SystemClock.uptimeMillis();
        // Down, move and up share one time and the centre y; moving from the left edge to centreX
        // carries the left handle to the middle, halving the crop width.
        cropView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, to, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Clicks the preference's row in the settings list. */
    private static void click(MosaicActivity activity, String key) {
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object; the row view is built fresh
            // from the adapter, as the list would build it. An unknown key matches no row, so
            // nothing is clicked.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        TestSupport.idle();
    }

    /** Opens the list preference and chooses the entry of the value. */
    private static void choose(MosaicActivity activity, String key, String value) {
        click(activity, key);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // The value's position in the entry values is used as the row in the dialog's list; a
        // value that is not present gives -1.
        int i = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
        // The latest dialog is the one that click has just opened for this preference.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        TestSupport.idle();
    }

    private static BitmapFactory.Options bounds(File file) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outWidth, outHeight and outMimeType are filled in and no pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private static void assertSharedResult(MosaicActivity activity, Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap a JPEG share whose stream is a content URI from the app's provider
        // named mosaic.jpg; the file behind it, in the external storage root, must be a JPEG as
        // wide as the save copy.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.bravotec.mosaic.provider", uri.getAuthority());
        assertEquals("mosaic.jpg", uri.getLastPathSegment());
        BitmapFactory.Options options = bounds(new File(Environment.getExternalStorageDirectory(), "mosaic.jpg"));
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.getModel().resultForSaveBitmap.getWidth(), options.outWidth);
    }
}
