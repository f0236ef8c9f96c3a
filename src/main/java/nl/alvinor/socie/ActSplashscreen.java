/*
 * The launcher screen: it shows a community logo stored on an earlier start, then tries to sign in
 * with saved credentials. When login returns false, StartFlow opens ActStart as the only screen of
 * the task. A successful sign-in hands control to StartFlow.start. A refused sign-in, through the
 * Socie or Firebase callback, opens ActStart with ActLogin on top. Once StartFlow has loaded the
 * community, onStartLoaded downloads the logo once per community, and onImageDownloadedResult
 * shows it if this screen is still open.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import nl.alvinor.socie.act_user.ActLogin;
import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * The launcher. With saved credentials it signs in and loads the chosen membership's community
 * (StartFlow); without them it opens ActStart. It shows the community logo stored on an earlier
 * start.
 */
public class ActSplashscreen extends AppCompatActivity implements VolleyFeedLoader.SocieLoginListener {
    private static final String TAG = "ActSplashscreen";

    /** FileHelper file name of the stored community logo. */
    private static final String LOGO_FILE = "logo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splashscreen);

        // The logo is shown before signing in so it appears at once. On a first start there is no
        // community_id yet, so nothing is shown.
        showStoredLogo();

        // A false result means no sign-in was started, so none of the login callbacks will follow.
        if (!SocieAuthHandler.getInstance().login(this)) {
            StartFlow.open(this, ActStart.class);
        }
    }

    @Override
    public void onSocieLoginSuccess() {
        // StartFlow decides whether a membership is chosen and loads the data before opening the
        // next screen.
        StartFlow.start(this);
    }

    @Override
    public void onSocieLoginFailed(int statusCode, ErrorMessage errorMessage) {
        // The server's error is shown before the user is sent to sign in again.
        ToastHelper.showSocieErrorToast(this, errorMessage);
        openLogin();
    }

    /**
     * The saved credentials were refused: the user signs in again.
     */
    public void onFirebaseLoginFailed() {
        openLogin();
    }

    private void openLogin() {
        Intent start = new Intent(this, ActStart.class);
        // The existing task is cleared so nothing before the login screens stays reachable with
        // Back.
        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // In startActivities the last intent ends up on top, so ActLogin is shown and Back from it
        // lands on ActStart.
        startActivities(new Intent[]{start, new Intent(this, ActLogin.class)});
        finish();
    }

    /**
     * Called by StartFlow once the community is loaded: stores its logo for the next start.
     */
    void onStartLoaded() {
        String communityId = getCommunityId();
        String logoUrl = getLogoUrl(DataController.getInstance().getCustomization());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The logo is downloaded only when a community and a large logo URL exist and the
        // image_stored preference for that community id is not yet true.
        if (communityId != null && logoUrl != null && !preferences.getBoolean("image_stored" + communityId, false)) {
            new FileHelper(this, communityId).downloadAndStoreBitmap(logoUrl, LOGO_FILE, communityId, this, this);
        }
    }

    /**
     * A null result counts as not stored, because Boolean.TRUE.equals(null) is false.
     */
    public void onImageDownloadedResult(Boolean result, String key) {
        Log.d(TAG, "Logo " + key + (Boolean.TRUE.equals(result) ? " stored" : " not stored"));
        // StartFlow finishes this screen right after onStartLoaded, so a logo that arrives once
        // the screen is finishing is only shown on a later start.
        if (Boolean.TRUE.equals(result) && !isFinishing()) {
            showStoredLogo();
        }
    }

    private void showStoredLogo() {
        String communityId = getCommunityId();
        if (communityId == null) {
            return;
        }
        // The FileHelper is scoped to the community id, so each community keeps its own "logo"
        // file. The result is null when none was stored.
        Bitmap logo = new FileHelper(this, communityId).getBitmap(LOGO_FILE);
        if (logo != null) {
            ImageView imageView = findViewById(R.id.image_view);
            imageView.setImageBitmap(logo);
        }
    }

    private String getCommunityId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("community_id", null);
    }

    private static String getLogoUrl(Customization customization) {
        // Missing customization or images yield null, which stops the download in onStartLoaded.
        if (customization == null || customization.images == null) {
            return null;
        }
        // images maps an image name to its sizes, and only the "large" size of "logo" is used.
        Map<String, String> logo = customization.images.get("logo");
        return logo != null ? logo.get("large") : null;
    }
}
