package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import nl.alvinor.socie.R;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Opens links outside the app.
 */
public final class ActionHelper {
    private static final String TAG = "ActionHelper";

    private ActionHelper() {
    }

    /**
     * Opens the url in another app (usually the browser). A url without a scheme gets http://.
     * Without an app that can open it, a toast says so.
     */
    public static void openUrlExternal(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + uri, e);
            ToastHelper.showSocieToast(context, R.string.common_dialog_no_app_title);
        }
    }

    /**
     * Opens the url and records the analytics action.
     */
    public static void openUrlExternal(Context context, String url, String action) {
        openUrlExternal(context, url);
        UtilAnalytics.logEvent(context, action);
    }

    /**
     * Opens the url and records the action for the item idValue, named by idKey.
     */
    public static void openUrlExternal(Context context, String url, String action, String idKey, String idValue) {
        openUrlExternal(context, url);
        UtilAnalytics.logEvent(context, action, idValue, idKey);
    }
}
