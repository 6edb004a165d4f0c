/*
 * Exercises the photo sources and the mosaic run end to end under Robolectric with native graphics
 * and a fixed screen configuration. Gallery, camera and random picks must all end with the test
 * photo as the model's source bitmap, shown in the source picture fragment. A mosaic is made with
 * each algorithm's free preset and its colours checked against the photo's red left side and blue
 * right side. Other tests cover cancelling a run, reading a photo through another app's content
 * provider and closing its files, and stopping the overlay hint thread when the screen closes.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.gui.OverlayView;
import com.bravotec.mosaic.gui.FragmentPresetsSmall;
import com.bravotec.mosaic.gui.FragmentSourcePicture;
import com.bravotec.mosaic.gui.FragmentSourceThenResultPicture;
import com.bravotec.mosaic.gui.FragmentPick;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
public class PhotoAndMosaicTest {

    @Test
    public void galleryPickShowsPhoto() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        File photo = TestSupport.makePhoto("gallery.png");
        TestSupport.pickPhoto(activity, photo);

        assertShowsSource(activity, photo);
        // the filters' row is shown, so the pick row can be chosen again
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        activity.getActionBar().setSelectedNavigationItem(0);
        TestSupport.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentPick);
    }

    @Test
    public void cameraPhotoShowsAndCancelChangesNothing() throws Exception {
        // The camera feature and an activity handling the capture action are registered so a
        // camera app can be found for the capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // as on a device, the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MosaicActivity activity = TestSupport.startApp();
        File photo = TestSupport.makePhoto("camera.png");

        activity.findViewById(R.id.pick_camera_button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled capture with no data must leave no source and keep the pick screen with its
        // camera button.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertNull(activity.getModel().sourceBitmap);
        assertNotNull(activity.findViewById(R.id.pick_camera_button));

        activity.findViewById(R.id.pick_camera_button).performClick();
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera, another app, is handed the photo's file through the app's provider
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Files.copy(photo.toPath(), out);
        }
        // The OK result carries no data, so the app must find the photo through its own saved
        // path.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.idle();

        // currentPhotoPath is the file behind the content URI written above.
        assertShowsSource(activity, new File(activity.currentPhotoPath));
    }

    @Test
    public void randomPhotoFromGalleryOrToastWhenEmpty() throws Exception {
        // Outside the app's folders: their paths hold this class's name, and the app skips paths
        // with "Mosaic" (its own results)
        File photo = File.createTempFile("random", ".png");
        // createTempFile gives a path outside the app's folders, so the app does not skip it.
        photo.deleteOnExit();
        Files.copy(TestSupport.makePhoto("random.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        List<String> rows = new ArrayList<>();
        // Registered under the media authority so the app's gallery queries reach it; rows is
        // shared, so adding a path later changes the next query.
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider(rows));
        MosaicActivity activity = TestSupport.startApp();

        activity.findViewById(R.id.pick_random_button).performClick();
        TestSupport.idle();
        // An empty gallery must give the no-image toast and no source.
        assertEquals(activity.getString(R.string.main_no_image_in_gallery), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getModel().sourceBitmap);

        rows.add(photo.getAbsolutePath());
        activity.findViewById(R.id.pick_random_button).performClick();
        TestSupport.idle();
        assertShowsSource(activity, photo);
    }

    @Test
    public void eachAlgoMakesMosaicOfPhoto() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("mosaic.png"));

        for (Algo algo : Algo.values()) {
            // Every algorithm has a free preset, so the lookup finds one for each.
            choosePreset(activity, algo);
            activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
            TestSupport.waitForTask();

            Bitmap result = activity.getModel().resultBitmap;
            assertNotNull(algo.toString(), result);
            assertTrue(mainFragment(activity) instanceof FragmentSourceThenResultPicture);
            // The result must be shown as the same bitmap instance, not a copy.
            assertSame(algo.toString(), result, shownBitmap(activity));
            assertTrue(algo + " Done shown", doneShown(activity));
            assertEquals(algo + " made at the output resolution", 360, result.getWidth());
            // The left and right thirds are averaged, keeping clear of the red-blue boundary.
            int[] left = meanColor(result, 0, result.getWidth() / 3);
            int[] right = meanColor(result, result.getWidth() * 2 / 3, result.getWidth());
            // Halftone gives grey levels rather than the photo's hues, so it is checked by level;
            // the others by hue.
            if (algo == Algo.HALFTONE) {
                // White lines as wide as the photo is bright: red and blue both have (r+g+b)/765 = 1/3
                assertEquals(algo + " left grey", 85, left[0], 15);
                assertEquals(algo + " right grey", 85, right[2], 15);
            } else {
                // A margin of 40 on the 0 to 255 scale must separate the two channels.
                assertTrue(algo + " left is red", left[0] > left[2] + 40);
                assertTrue(algo + " right is blue", right[2] > right[0] + 40);
            }
            // Going back to the filters brings back the presets strip the next loop needs.
            withText(activity, R.string.ui_back_to_filters).performClick();
        }
        // Any failure in the loop would show a toast, so none must have appeared.
        assertNull("no failure told", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelDuringRunToastsAndGivesNoResult() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("cancel.png"));
        choosePreset(activity, Algo.GRID);
        List<Runnable> queued = new ArrayList<>();
        // Tasks are queued instead of run, so the cancel below happens before the task starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);

        activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The task runs only now, after the cancel.
        queued.get(0).run();
        TestSupport.waitForTask();

        assertEquals(activity.getString(R.string.main_mosaic_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getModel().resultBitmap);
        // After the cancel the source photo stays on screen.
        assertSame(activity.getModel().sourceBitmap, shownBitmap(activity));
        assertFalse(doneShown(activity));
    }

    @Test
    public void photoSharedByAnotherAppLoadsUprightAndItsFilesAreClosed() throws Exception {
        // Statics carry the photo and the opened descriptors, because the provider is built from
        // its class; the list is cleared since it outlives a test.
        sharedPhoto = TestSupport.makePhoto("shared.png");
        opened.clear();
        Robolectric.setupContentProvider(SharedPhotoProvider.class, "com.example.photos");
        MosaicActivity activity = TestSupport.startApp();
        activity.findViewById(R.id.pick_gallery_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/shared.png")));
        TestSupport.idle();

        Bitmap source = activity.getModel().sourceBitmap;
        // Expected 240 by 160, wider than tall.
        assertEquals(240, source.getWidth());
        assertEquals(160, source.getHeight());
        assertFalse(opened.isEmpty());
        // Every descriptor the provider handed out must have been closed by the app.
        for (ParcelFileDescriptor file : opened) assertFalse(file.getFileDescriptor().valid());
    }

    @Test
    public void focusHintAddedAfterLeavingStopsWhenTheScreenCloses() throws Exception {
        // Threads already running are recorded so only the ones started by this test are checked.
        Set<Thread> earlier = overlayThreads();
        ActivityController<MosaicActivity> controller = Robolectric.buildActivity(MosaicActivity.class).setup();
        controller.get().display(MosaicActivity.Screen.FILTER_PARAMS);
        TestSupport.idle();
        // left before the make-mosaic hint shows, 800 ms after the filter screen opened, and closed later
        controller.pause();
        Thread.sleep(1000);
        TestSupport.idle();
        Set<Thread> hint = overlayThreads();
        // Keeps only the overlay threads this test started.
        hint.removeAll(earlier);
        assertFalse(hint.isEmpty());

        controller.stop().destroy();
        for (Thread thread : hint) {
            // Each hint thread must end within two seconds of the screen being destroyed.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    /** The gallery's images: one row per path in rows. */
    private static class MediaProvider extends ContentProvider {
        /**
         * The caller's list, read at each query, so rows added later show up.
         */
        private final List<String> rows;

        MediaProvider(List<String> rows) {
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // add by column name skips columns absent from the projection, so any projection the
            // app asks for works.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                // The row's index serves as its id, each path is the image file, and orientation 0
                // means no rotation.
                cursor.newRow().add(MediaStore.Images.ImageColumns._ID, i)
                        .add(MediaStore.Images.ImageColumns.DATA, rows.get(i))
                        .add(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File sharedPhoto;
    private static final List<ParcelFileDescriptor> opened = new ArrayList<>();

    /** Another app's photo: its queries know no MediaStore column and give no row. */
    public static class SharedPhotoProvider extends MediaProvider {
        public SharedPhotoProvider() {
            // A public no-argument constructor is needed because the provider is created from its
            // class.
            super(new ArrayList<String>());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only and recorded so the test can check later that the app closed it.
            ParcelFileDescriptor file = ParcelFileDescriptor.open(sharedPhoto, ParcelFileDescriptor.MODE_READ_ONLY);
            opened.add(file);
            return file;
        }
    }

    /** The overlay's update threads now running. */
    private static Set<Thread> overlayThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The nested update thread is matched by its binary class name, with a dollar sign
            // before the nested name.
            if (thread.getClass().getName().equals(OverlayView.class.getName() + "$UpdateThread")) threads.add(thread);
        }
        return threads;
    }

    private static void assertShowsSource(MosaicActivity activity, File photo) {
        Bitmap source = activity.getModel().sourceBitmap;
        assertNotNull(source);
        // Ten pixels in from each side on the middle row, the photo must be pure red on the left
        // and pure blue on the right.
        assertEquals(Color.RED, source.getPixel(10, source.getHeight() / 2));
        assertEquals(Color.BLUE, source.getPixel(source.getWidth() - 10, source.getHeight() / 2));
        assertTrue(mainFragment(activity) instanceof FragmentSourcePicture);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.bottom_container) instanceof FragmentPresetsSmall);
        assertSame(source, shownBitmap(activity));
        // The model must keep the photo's absolute path as its source path.
        assertEquals(photo.getAbsolutePath(), activity.getModel().sourcePath);
    }

    /** Shows the filters, presses the FREE preset of the algo in the strip. */
    private static void choosePreset(MosaicActivity activity, Algo algo) {
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.presets_small_container);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each child of the strip is a preset view holding its parameters.
            Parameters parameters = ((PresetView) strip.getChildAt(i)).parameters;
            if (parameters.algo == algo && parameters.metaParameters.access == Parameters.Access.FREE) {
                strip.getChildAt(i).performClick();
                TestSupport.idle();
                return;
            }
        }
        // Reached only when the strip has no free preset of this algorithm.
        throw new AssertionError("no FREE preset for " + algo);
    }

    private static android.app.Fragment mainFragment(MosaicActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The shown view with the text, or null (the search skips views that are not visible). */
    private static View withText(MosaicActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The first match is returned if several views carry the text.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean doneShown(MosaicActivity activity) {
        return withText(activity, R.string.general_done) != null;
    }

    private static Bitmap shownBitmap(MosaicActivity activity) {
        // The image view must hold a bitmap drawable, or the cast throws.
        return ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.imgView)).getDrawable()).getBitmap();
    }

    /** Mean red, green, blue of the columns [x1, x2). */
    private static int[] meanColor(Bitmap bitmap, int x1, int x2) {
        long[] sum = new long[3];
        for (int x = x1; x < x2; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                sum[0] += Color.red(c);
                sum[1] += Color.green(c);
                sum[2] += Color.blue(c);
            }
        }
        // The cast to long comes before the multiply; an empty range gives n 0 and the long
        // division throws ArithmeticException.
        long n = (long) (x2 - x1) * bitmap.getHeight();
        // Integer division truncates: sums of 250 and 251 over 2 pixels give 250.
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }
}
