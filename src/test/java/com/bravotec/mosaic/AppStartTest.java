/*
 * Starts the main activity under Robolectric and checks its first screen: the pick fragment fills
 * the main container, the pro-version image is present, the presets loaded from the assets match
 * that folder, every algorithm has a free preset, and the presets folder is the app's private one.
 */
package com.bravotec.mosaic;

import com.bravotec.mosaic.gui.FragmentPick;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsPickScreenWithAssetPresets() throws Exception {
        MosaicActivity activity = Robolectric.setupActivity(MosaicActivity.class);

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentPick);
        assertNotNull(activity.findViewById(R.id.buy_pro_version_imageView));
        // The model must hold as many presets as there are files in the assets presets folder.
        assertEquals(activity.getAssets().list("presets").length, activity.getModel().presets.size());
        for (Algo algo : Algo.values()) {
            boolean found = false;
            for (Parameters preset : activity.getModel().presets) {
                // The flag is or-ed over all presets, so one free preset of this algorithm is
                // enough to pass.
                found |= preset.algo == algo && preset.metaParameters.access == Parameters.Access.FREE;
            }
            assertTrue("a FREE preset for " + algo, found);
        }
        // getDir with mode 0 names the private folder the activity must use for saved presets.
        assertEquals(activity.getDir("presets", 0), activity.presetsDir);
    }
}
