package nl.alvinor.socie.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.data.DataController;

/**
 * Receives push messages. A message about a notification (data "membership_id" and
 * "notification_id") adds that id to the membership's unread set
 * "&lt;membershipId&gt;_notificationCounter", which the menu badge and the notifications list read.
 */
public class SocieFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "SocieFirebaseMessagingService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String membershipId = data.get("membership_id");
        String notificationId = data.get("notification_id");
        if (membershipId == null || notificationId == null) {
            return;
        }

        String key = membershipId + "_notificationCounter";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        synchronized (SocieFirebaseMessagingService.class) {
            // A copy: the set getStringSet returns must not be changed.
            Set<String> unread = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
            unread.add(notificationId);
            preferences.edit().putStringSet(key, unread).apply();
        }

        // The notifications list reloads when it becomes visible again.
        new Handler(Looper.getMainLooper()).post(() -> DataController.getInstance().setModuleTypeToUpdate("NOTIFICATIONS"));
    }
}
