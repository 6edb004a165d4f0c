/*
 * Holds app-wide settings: the app tier, save format, and view and save resolutions and qualities.
 * requireFull and requireDev derive feature gates from appMode alone.
 */
package com.bravotec.mosaic.model;

import com.bravotec.mosaic.TabbedActivity;

public class Settings {
    public enum AppMode { NONE, FREE, PRO, DEV }
    public AppMode appMode = AppMode.FREE;
    public AppMode forcedAppMode = AppMode.NONE;
    public String buildName = "";

    public enum WorkMode { GUIDED, STREAMLINED }

    public enum SaveFormat { JPEG, PNG }
    public SaveFormat saveFormat = SaveFormat.JPEG;

    public int sourceViewResolution = 1600;
    public int destinationViewResolution = 1600;
    public int destinationSaveResolution = 1600;
    public int jpegShareQuality = 95;
    public int jpegSaveQuality = 95;
    public int pngSaveQuality = 95;

    /**
     * Returns true for any mode but FREE, including NONE.
     */
    public boolean requireFull(TabbedActivity activity) {
        return (appMode != AppMode.FREE);
    }

    public boolean requireDev(TabbedActivity activity) {
        return (appMode == AppMode.DEV);
    }
}
