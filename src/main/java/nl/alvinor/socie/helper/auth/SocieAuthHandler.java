/*
 * Holds the app's single sign-in state: it signs in to Firebase with email and password, sends the
 * Firebase ID token to VolleyFeedLoader to obtain a Socie access token, and keeps that token with
 * its lifetime. setSocieToken stores the token, notes when it was set, and decodes the JWT payload
 * into a user id, an email and a roles object nested as community id, then membership id, then
 * role names. All role, membership and community queries read only that decoded roles object, so
 * they answer false, empty or zero until a token has been set. Token age drives the refresh and
 * expiry checks, and logout clears stored ids and the password before restarting at the start
 * screen.
 */
package nl.alvinor.socie.helper.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActLogin;
import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

/**
 * All state lives in instance fields of one shared object, so every screen sees the same token and
 * roles.
 */
public class SocieAuthHandler {
    public static final String SCIPIO_DEMO_COMMUNITY_ID = "5c2dd5315c4ba20d3e320482";
    public static final String CLUBAPP_DEMO_COMMUNITY_ID = "5c2dd38e5c4ba20d3e31fcca";
    public static final String SOCIE_DEMO_COMMUNITY_ID = "53076500e4b0e94cc2c20b6a";

    private static final String TAG = "SocieAuthHandler";

    private static SocieAuthHandler instance;
    private FirebaseAuth firebaseAuth;
    /**
     * Raw encoded access token as received; the decoded fields below are derived from it in
     * decoded().
     */
    private String socieToken;
    private String userEmail;
    private String user_id;
    /**
     * Shape read by the lookups below: each key is a community id whose value is an object mapping
     * membership ids to arrays of role strings.
     */
    private JsonObject userRoles;
    /**
     * Milliseconds since the epoch at the moment setSocieToken ran. Before any token both this and
     * expireTime are 0, so isTokenValid compares now against 0 and reports the token as expired.
     */
    private long timeStamp;
    private int expireTime; //in seconds
    /**
     * Set when a refresh request is sent and cleared only in setSocieToken, so a refresh already
     * in flight is not started a second time.
     */
    private boolean tokenIsRefreshing = false;

    private SocieAuthHandler() {
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Creates the instance lazily on first use; every later call returns that same object.
     */
    public static SocieAuthHandler getInstance() {
        if (instance == null) {
            instance = new SocieAuthHandler();
        }

        return instance;
    }

    /**
     * Replays credentials saved by an earlier successful sign-in. The membership id comes from
     * plain preferences and may be null, while username and password come from SecurePreferences.
     */
    public boolean login(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String membershipId = sharedPreferences.getString("membership_id", null);
        SecurePreferences securePreferences = new SecurePreferences(activity);
        String username = securePreferences.getString("AUTH_USERNAME");
        String password = securePreferences.getString("AUTH_PASSWORD");
        return login(activity, username, password, membershipId);
    }

    /**
     * Returns true as soon as a sign-in attempt has been started, not when it succeeds; success or
     * failure arrives later through VolleyFeedLoader or onFirebaseLoginFailed. Returns false
     * without doing anything when either credential is null or empty, as happens after logout
     * removed the password.
     */
    public boolean login(final Activity activity, final String username, final String password, final String membership_id) {
        if (username != null && username.length() != 0 && password != null && password.length() != 0) {
            final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

            // With a Firebase session already present, password sign-in is skipped and the ID
            // token is fetched with a forced refresh; only if that fetch fails does it fall back
            // to a full email and password sign-in.
            if (firebaseUser != null) {
                firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String firebaseToken = task.getResult().getToken();
                            // The exchange for a Socie token is handed to VolleyFeedLoader
                            // together with the Firebase account's email and the possibly null
                            // membership id.
                            new VolleyFeedLoader(activity, activity).getSocieToken(firebaseToken, firebaseAuth.getCurrentUser().getEmail(), membership_id);
                        } else {
                            Log.e(TAG, "Get token task failed. Firebase log in..");
                            firebaseLogin(activity, username, password, membership_id);
                        }
                    }
                });
            } else {
                firebaseLogin(activity, username, password, membership_id);
            }
            return true;
        }
        return false;
    }

    /**
     * Nothing happens, and no failure callback runs, when the activity is null or already
     * finishing, because every result is reported through toasts and callbacks on that activity.
     */
    private void firebaseLogin(
            final Activity activity,
            final String username,
            final String password,
            final String membership_id
    ) {
        //Firebase login
        if (activity != null && !activity.isFinishing()) {
            firebaseAuth.signInWithEmailAndPassword(username, password)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                            if (task.isSuccessful()) {
                                // Credentials are saved only after Firebase accepted them, so
                                // login(Activity) later replays a pair that has worked once.
                                SecurePreferences securePreferences = new SecurePreferences(activity);
                                securePreferences.put("AUTH_USERNAME", username);
                                securePreferences.put("AUTH_PASSWORD", password);

                                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

                                if (firebaseUser != null) {
                                    // Firebase login succeeded, so get the Firebase token.
                                    firebaseUser.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                //Now that Firebase is logged in, log in Socie
                                                String firebaseToken = task.getResult().getToken();
                                                new VolleyFeedLoader(activity, activity).getSocieToken(firebaseToken, firebaseAuth.getCurrentUser().getEmail(), membership_id);

                                            } else {
                                                Log.e(TAG, "Task failed");
                                                // Shows the exception's own message when there is
                                                // one; otherwise a generic failure text, and the
                                                // case is also sent to Crashlytics.
                                                if (task.getException() != null && task.getException().getLocalizedMessage() != null) {
                                                    Toast.makeText(activity, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(activity, R.string.common_login_failed, Toast.LENGTH_SHORT).show();
                                                    FirebaseCrashlytics.getInstance().recordException(task.getException());

                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                Log.w(TAG, "signInWithEmail", task.getException());
                                // Rethrowing the task's exception lets the catch clauses sort it
                                // by type; the specific Firebase types must stay above the general
                                // Exception clause or they would never be reached.
                                try {
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidUserException e) {
                                    Log.w(TAG, e.getMessage());
                                    Toast.makeText(activity, R.string.login_login_email_unknown, Toast.LENGTH_SHORT).show();
                                    // Only the login and splash screens are told about the
                                    // failure; any other activity gets just the toast.
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }
                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    Log.w(TAG, e.getMessage());
                                    Toast.makeText(activity, R.string.login_login_password_incorrect, Toast.LENGTH_SHORT).show();
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }
                                } catch (FirebaseTooManyRequestsException e) {
                                    Log.w(TAG, e.getMessage());
                                    Toast.makeText(activity, R.string.login_login_too_many_attempts, Toast.LENGTH_SHORT).show();
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }
                                } catch (Exception e) {
                                    Log.w(TAG, e.getMessage());
                                    // Unrecognised errors reuse the same message-or-generic choice
                                    // as a failed token fetch, then still notify the login or
                                    // splash screen.
                                    if (task.getException() != null && task.getException().getLocalizedMessage() != null) {
                                        Toast.makeText(activity, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, R.string.common_login_failed, Toast.LENGTH_SHORT).show();
                                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                                    }
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Removes the selected community and membership ids and the saved password but keeps the saved
     * username, so a later login(Activity) returns false until the user signs in again.
     */
    public void logoutAndRemovePreferences(Activity activity) {
        //Empty Preferences when user logs out.
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        sharedPreferencesEditor.remove("community_id");
        sharedPreferencesEditor.remove("membership_id");
        // apply writes the change asynchronously, so the following screen may start before the
        // preferences are on disk.
        sharedPreferencesEditor.apply();

        SecurePreferences securePreferences = new SecurePreferences(activity);
        securePreferences.removeValue("AUTH_PASSWORD");

        // Ends the sign-in session too, so the next login signs in the account typed then.
        firebaseAuth.signOut();

        //Go back to start screen
        Intent intent = new Intent(activity, ActStart.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; combined they empty the back stack,
        // so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        //Reset local data
        DataController.getInstance().setMeMembership(null);
    }

    public String getSocieToken() {
        return socieToken;
    }

    /**
     * Starts a refresh once half the token lifetime has passed while the token is still valid.
     * Example: expires_in 3600 gives a threshold of 1,800,000 ms after timeStamp; past 3,600,000
     * ms isTokenValid is false and no refresh is started here. The returned value is false on
     * every path.
     */
    public boolean shouldRefreshToken(Context context) {
        if (isTokenValid() && !tokenIsRefreshing) {
            if (System.currentTimeMillis() > (timeStamp + ((expireTime * 1000) / 2))) {
                refreshToken(context);
            }
        }
        return false;
    }

    /**
     * The flag is raised before the request goes out, so checks made while it is pending do not
     * send another one.
     */
    public void refreshToken(Context context) {
        tokenIsRefreshing = true;
        new VolleyFeedLoader(null, context).loginSocieRefresh();
    }

    /**
     * Decoding happens before the timestamp is taken; if the payload cannot be decoded the error
     * is logged in decoded() and the token, lifetime and timestamp are stored regardless.
     */
    public void setSocieToken(SocieToken socieToken) {
        this.socieToken = socieToken.getAccess_token();
        this.expireTime = socieToken.getExpires_in();
        decoded(this.socieToken);
        this.timeStamp = System.currentTimeMillis();
        this.tokenIsRefreshing = false;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Valid up to and including timeStamp plus expireTime seconds. Example: set at time T with
     * expires_in 600, it turns invalid once the clock passes T + 600,000 ms.
     */
    public boolean isTokenValid() {
        if (System.currentTimeMillis() > (timeStamp + (expireTime * 1000))) {
            Log.i(TAG, "Socie token expired");
            return false;
        }

        return true;
    }

    /**
     * Checks the role for the user's current membership taken from DataController; false when
     * there is no membership or when the community id, membership id or role is null.
     */
    public boolean hasRole(final String role) {
        if (DataController.getInstance().getMeMembership() == null) {
            return false;
        }

        String community_id = DataController.getInstance().getMeMembership().getCommunity_id();
        String membership_id = DataController.getInstance().getMeMembership().get_id();

        if (community_id != null && membership_id != null && role != null) {
            return hasRole(community_id, membership_id, role);
        }

        return false;
    }

    //Checks whether the given membership in the given community has the role
    public boolean hasRole(final String communityId, final String membershipId, final String role) {
        // All three levels compare case-insensitively. Example: roles {"c1":{"m1":["admin"]}} with
        // arguments "C1", "M1", "ADMIN" reaches the array and returns true; any missing level
        // falls through to false. The payload must have the nested object and array shape, or
        // getAsJsonObject and getAsJsonArray throw.
        if (userRoles != null) {
            for (Map.Entry<String, JsonElement> communityEntry : userRoles.entrySet()) {
                if (communityEntry.getKey().equalsIgnoreCase(communityId)) {
                    JsonObject membershipRoles = userRoles.getAsJsonObject(communityEntry.getKey());

                    for (Map.Entry<String, JsonElement> membershipEntry : membershipRoles.entrySet()) {
                        if (membershipEntry.getKey().equalsIgnoreCase(membershipId)) {
                            JsonArray rolesInCommunity = userRoles.getAsJsonObject(communityEntry.getKey()).getAsJsonArray(membershipEntry.getKey());

                            for (JsonElement element : rolesInCommunity) {
                                if (element.getAsString().equalsIgnoreCase(role)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    //Returns all membership IDs of the user in the given community
    public ArrayList<String> getCommunityMembershipIds(final String communityId) {
        ArrayList<String> membershipIds = new ArrayList<>();

        if (userRoles != null) {
            for (Map.Entry<String, JsonElement> communityEntry : userRoles.entrySet()) {
                if (communityEntry.getKey().equalsIgnoreCase(communityId)) {
                    JsonObject membershipRoles = userRoles.getAsJsonObject(communityEntry.getKey());

                    for (Map.Entry<String, JsonElement> membershipEntry : membershipRoles.entrySet()) {
                        membershipIds.add(membershipEntry.getKey());
                    }
                }
            }
        }

        return membershipIds;
    }

    /**
     * Stores the community and membership ids and returns true only when the token lists exactly
     * one community holding exactly one membership; each loop then runs once. In every other case
     * nothing is written and it returns false.
     */
    public boolean initSingleCommunityMembershipPreferences(final Context context) {
        if (userRoles != null && userRoles.entrySet().size() == 1) { //Only a single community?
            for (Map.Entry<String, JsonElement> communityEntry : userRoles.entrySet()) {
                if (userRoles.getAsJsonObject(communityEntry.getKey()).entrySet().size() == 1) { //Only a single membership?
                    for (Map.Entry<String, JsonElement> membershipEntry : userRoles.getAsJsonObject(communityEntry.getKey()).entrySet()) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                                .edit();
                        editor.putString("community_id", communityEntry.getKey());
                        editor.putString("membership_id", membershipEntry.getKey());
                        editor.apply();

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A JWT has three dot-separated parts, and only the second, the payload, is read. A missing
     * field makes get return null and the following getAsString throw, so fields assigned before
     * the failure hold new values while later ones keep the previous token's values.
     */
    private void decoded(String encodedToken) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            String[] split = encodedToken.split("\\.");
            JsonObject jwt = new JsonParser().parse(getJson(split[1])).getAsJsonObject();
            this.user_id = jwt.get("user_id").getAsString();
            userEmail = jwt.get("email").getAsString();
            userRoles = jwt.get("roles").getAsJsonObject();
            // Crashlytics gets a user id only when a non-empty one was decoded.
            if (user_id != null && !user_id.equalsIgnoreCase("")) {
                crashlytics.setUserId(this.user_id);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

            // Decode failures are reported to Crashlytics only outside debug mode; in debug builds
            // they are only logged.
            if (!UtilServer.inDebugMode()) {
                crashlytics.log("Failed to decode JWT token. Message: " + e.getMessage());
                crashlytics.recordException(e);
            }
        }
    }

    private String getJson(String encoded) {
        // URL_SAFE selects the base64url alphabet, which uses '-' and '_' where standard base64
        // uses '+' and '/'.
        byte[] decodedBytes = Base64.decode(encoded, Base64.URL_SAFE);
        return new String(decodedBytes, Charset.forName("UTF-8"));
    }

    /**
     * Uses the community currently loaded in DataController rather than the membership's own
     * community id, and returns false while either is not loaded.
     */
    public static boolean isMeMembershipGuest() {
        Community community = DataController.getInstance().getCommunity();
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (community != null && meMembership != null) {
            return SocieAuthHandler.getInstance().hasRole(community.get_id(), meMembership.get_id(), "guest");
        } else {
            return false;
        }
    }

    /**
     * Counts the communities in the decoded roles; 0 before any token has been decoded.
     */
    public int getCommunityCount() {
        if (userRoles != null) {
            return userRoles.entrySet().size();
        }

        return 0;
    }

    public boolean isAndroidDemoAccount() {
        // Calling equalsIgnoreCase on the constant keeps this false, rather than throwing, while
        // no email has been decoded.
        return "demo-account@app.example".equalsIgnoreCase(userEmail);
    }

    public boolean hasCommunityId(String communityId) {
        // True when the decoded roles list at least one membership for the community, matched
        // case-insensitively.
        return !getCommunityMembershipIds(communityId).isEmpty();
    }

    /**
     * Computes the same deadline as isTokenValid through Joda time, adding expireTime as seconds
     * to timeStamp. Example: timeStamp T and expireTime 3600 give expired once now is after T plus
     * one hour.
     */
    public boolean isTokenExpired() {
        long expiration_millis = new DateTime(timeStamp).plusSeconds(expireTime).getMillis();
        return new DateTime(expiration_millis).isBeforeNow();
    }
}
