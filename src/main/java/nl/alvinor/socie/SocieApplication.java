package nl.alvinor.socie;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;

import nl.alvinor.socie.util.UtilServer;

public class SocieApplication extends Application {
    private static final String TAG = "SocieApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        UtilServer.init(this);
        // Options come from the google_app_id/google_api_key/project_id strings. The app may
        // already have been set up in this process (tests create an Application per test).
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        Fresco.initialize(this);
    }
}
