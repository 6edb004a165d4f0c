/*
 * Drives the mosaic activity under Robolectric to check the purchase screen and how a failed or
 * successful purchase sets the app mode and the PRO presets. It also covers a start-up claim link
 * and the analytics and rating prompts that follow a save. Each test starts the app through
 * TestSupport, presses views by id, then flushes queued work with TestSupport.idle before checking
 * the model, toasts, dialogs or started intents. Billing's paid flag is static state that some
 * tests set; unpay clears it after every test so a paid run cannot carry PRO mode into the next
 * one.
 */
package com.bravotec.mosaic;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravotec.mosaic.gui.FragmentPick;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.Settings;
import com.bravotec.standin.Analytics;
import com.bravotec.standin.Billing;
import com.bravotec.standin.ClaimServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseAndServicesTest {

    @After
    public void unpay() {
        Billing.setPaidForTest(false);
    }

    @Test
    public void purchaseScreenShowsPrice() {
        MosaicActivity activity = TestSupport.startApp();
        activity.findViewById(R.id.buy_pro_version_imageView).performClick();

        Button buy = (Button) activity.findViewById(R.id.purchase_pro_button);
        // The price must come last on the button label, on its own line; the whole label is the
        // failure message, so a wrong format shows what was actually rendered.
        assertTrue(buy.getText().toString(), buy.getText().toString().endsWith("\n$2.99"));
    }

    @Test
    public void unpaidPurchaseLeavesFreeAndProPresetLocked() throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("unpaid.png"));
        // In FREE mode a PRO preset leads to the purchase screen, which is where
        // purchase_pro_button is found.
        pressPreset(activity, Parameters.Access.PRO);
        activity.findViewById(R.id.purchase_pro_button).performClick();
        // Idling lets the purchase outcome reach the activity before the toast and the mode are
        // read.
        TestSupport.idle();

        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.AppMode.FREE, activity.getModel().settings.appMode);
        // Back on the filters, the PRO preset must still lead to the purchase button and must
        // leave presetSelection null.
        activity.display(MosaicActivity.Screen.VIEW_AND_FILTERS);
        pressPreset(activity, Parameters.Access.PRO);
        assertNotNull(activity.findViewById(R.id.purchase_pro_button));
        assertNull(activity.getModel().presetSelection);
    }

    @Test
    public void paidPurchaseUnlocksProPreset() throws Exception {
        // Set before the app starts, so the purchase made below succeeds.
        Billing.setPaidForTest(true);
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto("paid.png"));
        pressPreset(activity, Parameters.Access.PRO);
        activity.findViewById(R.id.purchase_pro_button).performClick();
        TestSupport.idle();

        assertEquals(Settings.AppMode.PRO, activity.getModel().settings.appMode);
        // A successful purchase must return to the picking screen and hide the buy icon.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentPick);
        assertEquals(View.GONE, activity.findViewById(R.id.buy_pro_version_imageView).getVisibility());
        activity.display(MosaicActivity.Screen.VIEW_AND_FILTERS);
        Parameters pro = pressPreset(activity, Parameters.Access.PRO);
        assertEquals(pro.metaParameters.name, activity.getModel().presetSelection.metaParameters.name);
        assertTrue(activity.getModel().isCurrentParameters(pro));
    }

    @Test
    public void paidPurchaseIsOwnedAtTheNextStart() {
        MosaicActivity first = TestSupport.startApp();
        // Called with a null view, the same way a click handler would be called; while unpaid, a
        // fresh start must still come up FREE.
        first.onPurchasePro(null);
        TestSupport.idle();
        assertEquals(Settings.AppMode.FREE, TestSupport.startApp().getModel().settings.appMode);

        Billing.setPaidForTest(true);
        first.onPurchasePro(null);
        TestSupport.idle();
        // The flag is cleared before restarting, so PRO at the next start can only come from what
        // the earlier paid purchase left behind.
        Billing.setPaidForTest(false);
        MosaicActivity next = TestSupport.startApp();
        TestSupport.idle();
        assertEquals(Settings.AppMode.PRO, next.getModel().settings.appMode);
        assertEquals(View.GONE, next.findViewById(R.id.buy_pro_version_imageView).getVisibility());
    }

    @Test
    public void refusedClaimLeavesFree() throws Exception {
        ClaimServer server = new ClaimServer();
        try {
            List<Runnable> queued = new ArrayList<>();
            // Async tasks are collected instead of run, so the test decides when the claim work
            // executes; the claim link is expected to queue exactly one task.
            ShadowPausedAsyncTask.overrideExecutor(queued::add);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MosaicActivity.class)
                    .setData(Uri.parse(server.url("/claim?id=1")));
            MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, intent).setup().get();

            assertEquals(1, queued.size());
            // The queued task runs on the test thread, and idling then delivers its outcome; the
            // mode must stay FREE.
            queued.get(0).run();
            TestSupport.idle();
            assertEquals(Settings.AppMode.FREE, activity.getModel().settings.appMode);
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void saveEventsReachAnalyticsAndPhotoLabIsProposedOnce() throws Exception {
        // Nine earlier saves are recorded, so the next save makes ten, which is the value the
        // first event must carry.
        usage().putInt("imagesSaved", 9).commit();
        MosaicActivity activity = makeMosaicAndShowPost("analytics.png");
        int before = Analytics.getEvents().size();

        activity.findViewById(R.id.post_save_button).performClick();
        activity.findViewById(R.id.post_save_button).performClick();
        TestSupport.idle();

        // Only events logged after the snapshot are compared, so events from start-up and from
        // making the mosaic are ignored.
        List<Analytics.Event> events = Analytics.getEvents().subList(before, Analytics.getEvents().size());
        // Two presses add exactly two events, the save count with value 10 and the photo lab
        // proposal; the second press adds neither another count nor another proposal.
        assertEquals(2, events.size());
        assertEquals("Save count", events.get(0).action);
        assertEquals(Long.valueOf(10), events.get(0).value);
        assertEquals("Propose 8Bit Photo Lab", events.get(1).action);
    }

    @Test
    public void ratingYesOpensStorePage() throws Exception {
        // These counters are set so that the save is followed by the rating dialog, and the photo
        // lab proposal is switched off so it cannot be the dialog that appears.
        usage().putInt("sessionCount", 3).putInt("filtersRunCount", 60).putInt("imagesSaved", 59)
                .putBoolean("dontPropose8BitPhotoLab", true).commit();
        MosaicActivity activity = makeMosaicAndShowPost("rating.png");

        activity.findViewById(R.id.post_save_button).performClick();
        // The positive button is the yes answer; pressing it should open the app's market page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        // Answering yes must also set the flag that stops later rating prompts.
        assertTrue(activity.getModel().usageStats.dontProposeRating);
    }

    /** Presses the first preset of the strip with the access; returns it. */
    private static Parameters pressPreset(MosaicActivity activity, Parameters.Access access) {
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.presets_small_container);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Every child of the strip is cast to PresetView; any other kind of child would fail
            // the test here.
            Parameters parameters = ((PresetView) strip.getChildAt(i)).parameters;
            if (parameters.metaParameters.access == access) {
                strip.getChildAt(i).performClick();
                TestSupport.idle();
                return parameters;
            }
        }
        // Reached only when no preset in the strip has the access asked for.
        throw new AssertionError("no " + access + " preset");
    }

    /** Makes a mosaic with the first FREE preset of the strip and shows the post screen. */
    private static MosaicActivity makeMosaicAndShowPost(String photoName) throws Exception {
        MosaicActivity activity = TestSupport.startApp();
        TestSupport.pickPhoto(activity, TestSupport.makePhoto(photoName));
        pressPreset(activity, Parameters.Access.FREE);
        activity.findViewById(R.id.params_small_make_mosaic_button).performClick();
        // Waits for the mosaic work that the button started before the screen is switched.
        TestSupport.waitForTask();
        // The post screen is shown directly, so no Done press is needed.
        activity.display(MosaicActivity.Screen.POST);
        return activity;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call returns a new editor, so callers must commit
     * before the app reads the values.
     */
    private static android.content.SharedPreferences.Editor usage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("usage", 0).edit();
    }
}
