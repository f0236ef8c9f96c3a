/*
 * Every method ignores its Context and writes one info line under the tag UtilStatistics. Views
 * and actions differ only in their leading word. Item id and title are concatenated as they are,
 * so a null shows as "null".
 */
package nl.alvinor.socie.util;

import android.content.Context;
import android.util.Log;

/**
 * The analytics sink behind UtilAnalytics: every view and action is written to Logcat.
 */
public final class UtilStatistics {
    private static final String TAG = "UtilStatistics";

    private UtilStatistics() {
    }

    public static void logView(Context context, String screen) {
        Log.i(TAG, "view " + screen);
    }

    public static void logViewItem(Context context, String screen, String itemId, String itemTitle) {
        Log.i(TAG, "view " + screen + " item=" + itemId + " title=" + itemTitle);
    }

    public static void logAction(Context context, String action, String itemId, String itemTitle) {
        Log.i(TAG, "action " + action + " item=" + itemId + " title=" + itemTitle);
    }
}
