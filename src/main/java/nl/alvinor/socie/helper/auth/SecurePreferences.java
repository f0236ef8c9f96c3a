/*
 * Stores string values encrypted with AES-GCM in one private SharedPreferences file, under names
 * that are the SHA-256 hash of the caller's key. The 256-bit AES key is random. It is made on
 * first construction and kept Base64-encoded in a second private file, so later instances read the
 * same key. Each value is stored as Base64 of a fresh 12-byte IV followed by the ciphertext and
 * its 128-bit tag, and getString splits that layout apart again. Failures to store or read are
 * logged, and a failed read returns null.
 */
package nl.alvinor.socie.helper.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Strings kept in the app's private SharedPreferences, encrypted (AES-GCM) with a key the app
 * makes on first use and keeps in its own private file. Names are stored hashed.
 */
public class SecurePreferences {
    private static final String TAG = "SecurePreferences";
    private static final String FILE = "secure_preferences";
    private static final String KEY_FILE = "secure_preferences_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * getString strips the same number of bytes as the IV prefix, so both sides depend on this
     * constant.
     */
    private static final int IV_LENGTH = 12;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        secretKey = new SecretKeySpec(loadKey(context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE)), "AES");
    }

    /** Stores the value; null removes it. */
    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV is drawn on every write because GCM must never reuse an IV under
            // the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The stored layout is IV then ciphertext with tag. For example, a 5-byte value gives
            // 12 + 5 + 16 = 33 bytes before Base64.
            byte[] stored = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            preferences.edit().putString(name(key), Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // The error is logged and swallowed, so any value stored earlier under this name stays
            // in place.
            Log.e(TAG, "Cannot store " + key, e);
        }
    }

    /** The value, or null when missing or unreadable. */
    public String getString(String key) {
        String stored = preferences.getString(name(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes. doFinal checks the tag, so altered data, a
            // different key, or a value shorter than the IV throws and yields null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + key, e);
            return null;
        }
    }

    public void removeValue(String key) {
        preferences.edit().remove(name(key)).apply();
    }

    private static byte[] loadKey(SharedPreferences keyPreferences) {
        String encoded = keyPreferences.getString("key", null);
        if (encoded == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            encoded = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit is used rather than apply so the key is written before any value encrypted
            // with it can be stored.
            keyPreferences.edit().putString("key", encoded).commit();
        }
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    private static String name(String key) {
        try {
            // Hashing gives fixed-length names. URL-safe Base64 of the 32-byte digest is 44
            // characters, padding included.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this failure is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
