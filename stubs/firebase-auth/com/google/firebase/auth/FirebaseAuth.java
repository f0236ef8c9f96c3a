// Stand-in for the sign-in service's client (com.google.firebase.auth), which no registry here
// serves. It checks email and password with the stub server's sign-in route at UtilServer's host
// (off the main thread) and answers with real play-services Tasks. Only what the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.alvinor.socie.util.UtilServer;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Kept only in memory, so each new process starts signed out, whereas the real client restores
     * the persisted signed-in user.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Sends email and password to the stub server's auth/sign_in route, not to the Firebase
     * service.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        executor.execute(() -> {
            try {
                FirebaseUser user = userFrom(post("auth/sign_in", body));
                currentUser = user;
                source.setResult(() -> user);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public void signOut() {
        // Only clears this field, whereas the real client also removes the stored session and
        // notifies its auth-state listeners.
        currentUser = null;
    }

    /** A fresh ID token for the user (the stub server's auth/id_token route). */
    Task<GetTokenResult> refreshIdToken(FirebaseUser user) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        JsonObject body = new JsonObject();
        body.addProperty("id_token", user.idToken);
        executor.execute(() -> {
            try {
                FirebaseUser fresh = userFrom(post("auth/id_token", body));
                user.idToken = fresh.idToken;
                String token = fresh.idToken;
                source.setResult(() -> token);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static FirebaseUser userFrom(JsonObject answer) {
        return new FirebaseUser(answer.get("email").getAsString(), answer.get("id_token").getAsString());
    }

    /** POSTs JSON to the stub server; maps its refusals to the exceptions the real client raises. */
    private static JsonObject post(String path, JsonObject body) throws FirebaseException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UtilServer.getHost() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status < 400) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            JsonObject error = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String code = error.has("code") ? error.get("code").getAsString() : "ERROR_INTERNAL_ERROR";
            String message = error.has("errorMessage") ? error.get("errorMessage").getAsString() : "HTTP " + status;
            switch (status) {
                case 404:
                    throw new FirebaseAuthInvalidUserException(code, message);
                case 400:
                case 401:
                    throw new FirebaseAuthInvalidCredentialsException(code, message);
                case 429:
                    throw new FirebaseTooManyRequestsException(message);
                default:
                    throw new FirebaseAuthException(code, message);
            }
        } catch (IOException | RuntimeException e) {
            throw new FirebaseNetworkException(String.valueOf(e));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
