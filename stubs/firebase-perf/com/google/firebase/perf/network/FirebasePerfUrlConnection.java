// Stand-in for Firebase Performance's URL instrumentation, whose served version does not resolve
// here. It measures nothing and hands back the connection it is given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(URLConnection connection) {
        return connection;
    }
}
