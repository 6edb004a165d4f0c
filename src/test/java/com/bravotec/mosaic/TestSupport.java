package com.bravotec.mosaic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravotec.mosaic.gui.MosaicActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a photo made for the purpose, the app started small, a run waited for. */
public class TestSupport {

    /** A picture with a red left half and a blue right half. */
    public static Bitmap twoHalves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Halves by integer division: for width 241, red takes columns 0 to 119 and blue takes the
        // other 121.
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2, 0, width, height, paint);
        return bitmap;
    }

    /** A 240x160 photo of two halves, saved as PNG. */
    public static File makePhoto(String name) throws Exception {
        Bitmap bitmap = twoHalves(240, 160);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the app with small resolutions, so that mosaics are quick. */
    public static MosaicActivity startApp() {
        // Written with commit, which stores them at once, before setupActivity starts the activity
        // that reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("source_resolution", "240")
                .putString("output_display_resolution", "360")
                .putString("output_save_resolution", "360")
                .commit();
        return Robolectric.setupActivity(MosaicActivity.class);
    }

    /** Presses the gallery button and answers the pick with the photo. */
    public static void pickPhoto(MosaicActivity activity, File photo) {
        activity.findViewById(R.id.pick_gallery_button).performClick();
        // Null, and so a NullPointerException, if the click started no activity for result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** Waits until the running background task's progress dialog is gone. */
    public static void waitForTask() throws InterruptedException {
        // Read once: a dialog shown after this call is not waited for, and with none this only
        // idles once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives up after 120 seconds without failing.
        long end = System.currentTimeMillis() + 120000;
        while (dialog != null && dialog.isShowing() && System.currentTimeMillis() < end) {
            // Runs what the background task has posted to the main thread; the sleep gives that
            // thread time.
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
