/*
 * Application subclass with a static int GENERAL_TRACKER, a constant property id string and a
 * three-value TrackerName enum.
 */
package com.bravotec.mosaic.gui;

import android.app.Application;

public class MosaicApplication extends Application {
    private static final String TAG = MosaicApplication.class.toString();
    public static int GENERAL_TRACKER = 0;

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
      APP_TRACKER,
      GLOBAL_TRACKER,
      ECOMMERCE_TRACKER,
    }

}
