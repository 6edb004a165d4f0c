package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat, which support-v4 r7 lacks; hands on to
 * Context.checkSelfPermission. Holds only what the project calls.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23; the support library's calls checkPermission with this process's pid and
        // uid, and throws on null.
        return context.checkSelfPermission(permission);
    }
}
