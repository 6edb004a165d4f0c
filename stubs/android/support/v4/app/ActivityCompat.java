package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: r7 has a class of this name without
 * requestPermissions, and this one shadows it whole, so it holds every member the project calls
 * (only requestPermissions). Hands on to Activity.requestPermissions.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls Activity.requestPermissions at every API level; the support library's instead
        // reports the current grants below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
