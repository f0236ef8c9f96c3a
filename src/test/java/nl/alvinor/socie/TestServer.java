package nl.alvinor.socie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.stubserver.StubServer;
import nl.alvinor.socie.util.UtilServer;

/**
 * The one shared test helper: starts the stub server (once per Robolectric sandbox) and points
 * UtilServer at it, signs in a seeded account, and idles the main looper until an answer is in.
 */
public final class TestServer {
    private static final long TIMEOUT_MILLIS = 10_000;
    private static StubServer server;
    /** The activities started here, closed at the end of their test. */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private TestServer() {
    }

    /** The running server; also (re)points socie.host at it, so call it from each test. */
    public static synchronized StubServer start() {
        try {
            if (server == null) {
                server = new StubServer();
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(UtilServer.HOST_PROPERTY, server.getBaseUrl());
        return server;
    }

    /**
     * Signs in as the app does (sign-in stand-in, then getSocieToken), waits until SocieAuthHandler
     * holds the account's token, clears DataController and writes the community_id/membership_id
     * prefs (null leaves them out).
     */
    public static void signIn(Context context, String email, String password, String communityId, String membershipId) {
        start();
        FirebaseAuth.getInstance().signOut();
        DataController.clear();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("community_id", communityId)
                .putString("membership_id", membershipId)
                .commit();
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        idleUntil("sign-in", signIn::isComplete);
        if (!signIn.isSuccessful()) {
            throw new AssertionError("Sign-in of " + email + " failed", signIn.getException());
        }
        String idToken = signIn.getResult().getUser().getIdToken(false).getResult().getToken();
        final int[] status = {-1};
        new VolleyFeedLoader(new VolleyFeedLoader.SocieLoginListener() {
            @Override
            public void onSocieLoginSuccess() {
                status[0] = 200;
            }

            @Override
            public void onSocieLoginFailed(int statusCode, ErrorMessage errorMessage) {
                status[0] = statusCode;
            }
        }, context).getSocieToken(idToken, email, membershipId);
        idleUntil("server token", () -> status[0] != -1);
        if (status[0] != 200 || !email.equalsIgnoreCase(SocieAuthHandler.getInstance().getUserEmail())) {
            throw new AssertionError("Token exchange for " + email + " failed: " + status[0]);
        }
    }

    /**
     * Starts the app as a user with saved credentials would: the credentials and the prefs
     * community_id/membership_id (null leaves them out) are stored, ActSplashscreen signs in and
     * loads the community, and the MainActivity it opens is created, resumed and returned.
     */
    public static MainActivity startMain(String email, String password, String communityId, String membershipId) {
        start();
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        DataController.clear();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("community_id", communityId)
                .putString("membership_id", membershipId)
                .commit();
        SecurePreferences credentials = new SecurePreferences(context);
        credentials.put("AUTH_USERNAME", email);
        credentials.put("AUTH_PASSWORD", password);

        ActSplashscreen splash = track(Robolectric.buildActivity(ActSplashscreen.class)).setup().get();
        Intent next = nextStartedActivity(splash);
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("The start of " + email + " opened " + next.getComponent().getClassName());
        }
        return launch(MainActivity.class, next);
    }

    /** startMain for an account whose membership the start picks itself (it has only one). */
    public static MainActivity startMain(String email, String password) {
        return startMain(email, password, null, null);
    }

    /** Idles until the activity has started another one; returns (and takes) that intent. */
    public static Intent nextStartedActivity(Activity activity) {
        idleUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity of a started intent, then idles. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = track(Robolectric.buildActivity(type, intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Keeps the controller, so that closeActivities closes its activity. */
    public static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /**
     * Closes the activities started here; each test that starts one calls it when it ends. An
     * answer to one of their requests may come in after their test; their windows must be gone by
     * then, or it lays out screens whose data the next test's DataController.clear() removed.
     */
    public static void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
        controllers.clear();
    }

    /** Runs the main looper, with short sleeps for Volley's threads, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view at or below view that shows exactly the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view with a click listener around the text. */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("Nothing to click with " + text);
        }
        view.performClick();
    }
}
