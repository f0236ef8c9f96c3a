package nl.alvinor.socie.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import nl.alvinor.socie.R;

/**
 * Where the app's server lives. The host is the string resource server_host, which the system
 * property socie.host overrides (tests and the start command point it at the local stub server).
 */
public final class UtilServer {
    private static final String TAG = "UtilServer";
    public static final String HOST_PROPERTY = "socie.host";

    private static Context appContext;

    private UtilServer() {
    }

    /** Called once by the Application, so the resource can be read without a caller's context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Base URL of the REST server, always ending in "/". */
    public static String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if ((host == null || host.isEmpty()) && appContext != null) {
            host = appContext.getString(R.string.server_host);
        }
        if (host == null || host.isEmpty()) {
            throw new IllegalStateException("No server host: set " + HOST_PROPERTY + " or call UtilServer.init");
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /** True for a debuggable build of the app. */
    public static boolean inDebugMode() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
