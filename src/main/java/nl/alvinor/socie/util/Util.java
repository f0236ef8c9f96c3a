/*
 * Helpers shared across screens: finding the Activity behind a Context, comparing the build's
 * app_type resource with given type names, picking per-app-type labels for the apps list and the
 * search, hiding the soft keyboard and passing URLs from string resources to
 * ActionHelper.openUrlExternal. All app-type checks read the same resource. The two label methods
 * test their branches in the same order: first the AllUnited prefix check, then exact matches that
 * ignore letter case, then a generic fallback.
 */
package nl.alvinor.socie.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;

/**
 * App-wide utilities. The app type of this build is the string resource app_type (for example
 * SOCIE, CHURCH or ALLUNITED); every app type except SOCIE is a premium app for one community.
 */
public final class Util {
    private static final String TAG = "Util";

    private static final String APP_TYPE_SOCIE = "SOCIE";
    private static final String APP_TYPE_ALLUNITED = "ALLUNITED";

    private Util() {
    }

    /**
     * Walks the ContextWrapper chain to the Activity, or gives null when there is none.
     */
    public static Activity getActivityByContext(Context context) {
        // Each step unwraps one layer of ContextWrapper, because a view's context may wrap the
        // Activity several times. The loop ends with null at the first context that is not a
        // ContextWrapper.
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private static String getAppType(Context context) {
        return context.getString(R.string.app_type);
    }

    /**
     * A null context answers false instead of throwing. The match ignores letter case, so "church"
     * matches CHURCH.
     */
    public static boolean isAppType(Context context, String appType) {
        return context != null && getAppType(context).equalsIgnoreCase(appType);
    }

    public static boolean isAppTypeAllUnited(Context context) {
        return context != null && isAppTypeAllUnited(getAppType(context));
    }

    /**
     * AllUnited app types all start with ALLUNITED, in any letter case.
     */
    public static boolean isAppTypeAllUnited(String appType) {
        // Locale.ROOT keeps the upper-casing independent of the device language. Because the test
        // is a prefix, both ALLUNITED itself and any longer type that starts with it match.
        return appType != null && appType.toUpperCase(Locale.ROOT).startsWith(APP_TYPE_ALLUNITED);
    }

    /**
     * isAppType gives false for a null context, so a null context counts as premium here.
     */
    public static boolean isPremiumApp(Context context) {
        return !isAppType(context, APP_TYPE_SOCIE);
    }

    /**
     * The label of the "my apps" row, named after what this app type calls its communities.
     */
    @StringRes
    public static int getMyReadableAppType(Context context) {
        // AllUnited is checked by prefix, so every variant of it gets the clubs label. Any type
        // not listed, SOCIE included, falls through to the generic label.
        if (isAppTypeAllUnited(context)) {
            return R.string.apps_my_clubs;
        } else if (isAppType(context, "CHURCH")) {
            return R.string.apps_my_churches;
        } else if (isAppType(context, "RKK")) {
            return R.string.apps_my_parishes;
        } else if (isAppType(context, "SCHOOLS")) {
            return R.string.apps_my_schools;
        } else if (isAppType(context, "MIDWIVES")) {
            return R.string.apps_my_midwives;
        } else if (isAppType(context, "SCOUTING_NL")) {
            return R.string.apps_my_associations;
        }
        return R.string.apps_my_apps;
    }

    /**
     * Unlike getMyReadableAppType, this returns the resolved text. The context must not be null:
     * the checks tolerate null, but the final getString call on it does not.
     */
    public static String getSearchForReadableAppType(Context context) {
        int label;
        if (isAppTypeAllUnited(context)) {
            label = R.string.apps_search_club;
        } else if (isAppType(context, "CHURCH")) {
            label = R.string.apps_search_church;
        } else if (isAppType(context, "RKK")) {
            label = R.string.apps_search_parish;
        } else if (isAppType(context, "SCHOOLS")) {
            label = R.string.apps_search_school;
        } else if (isAppType(context, "MIDWIVES")) {
            label = R.string.apps_search_midwife;
        } else if (isAppType(context, "SCOUTING_NL")) {
            label = R.string.apps_search_association;
        } else {
            label = R.string.apps_search_app;
        }
        return context.getString(label);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // getSystemService can return null, hence the check. With a view that has no window, the
        // token passed is null.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each open method reads its URL from a string resource, so a build can supply its own address
     * without any change to the code.
     */
    public static void openPrivacy(Context context) {
        ActionHelper.openUrlExternal(context, context.getString(R.string.url_privacy));
    }

    public static void openTerms(Context context) {
        ActionHelper.openUrlExternal(context, context.getString(R.string.url_terms));
    }

    public static void openAppManagement(Context context) {
        ActionHelper.openUrlExternal(context, context.getString(R.string.url_app_management));
    }

    public static void openDemoWebsite(Context context) {
        ActionHelper.openUrlExternal(context, context.getString(R.string.url_demo_website));
    }
}
