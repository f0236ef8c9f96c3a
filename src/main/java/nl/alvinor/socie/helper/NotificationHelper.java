/*
 * Turns a received Notification into display text and a destination, and follows items for push
 * notifications through VolleyFeedLoader. getLocalizedMessage and openNotification treat a
 * notification as a plain message when it has no object reference, no message key, or the key
 * CONTENT_ATTACHED. Other notifications are phrased and routed by their reference.
 * openNotification tries, in order, the media viewer for a photo, a FragmentNavigation from
 * getNavigationForReference, and then the notification detail screen. Unread ids are kept per
 * membership as a string set in the default SharedPreferences, and markAsRead removes ids from it.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.NotificationMessageKey;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.navigation.NavGraphs;
import nl.alvinor.socie.util.Util;

/**
 * Following items for push notifications, and showing and opening received notifications.
 */
public final class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    private NotificationHelper() {
    }

    /**
     * Follows the item (idKey = idValue) of the module for notifications of the given type
     * (COMMENT, LIKE, PHOTO, ...); the listener receives the new follower's id.
     */
    public static void enableNotifications(Context context, String moduleId, String type, String idKey, String idValue, VolleyFeedLoader.SocieVolleyFeedListener<KeyId> listener) {
        // A new loader is made for each call. The request and its reply go through
        // VolleyFeedLoader to the listener.
        new VolleyFeedLoader(listener, context).setFollower(moduleId, type, idKey, idValue);
    }

    /**
     * The notification's text. Reactions, mentions and group events are phrased from the
     * sender's and the group's names, with the sender in bold; plain messages are shown as sent.
     */
    public static SpannableString getLocalizedMessage(Context context, Notification notification) {
        // Unlike openNotification, this method has no null check on notification.
        var reference = notification.objectReference;
        NotificationMessageKey messageKey = reference != null ? reference.messageKey : null;
        // CONTENT_ATTACHED is handled like a plain message: the raw text is shown, and a null
        // message gives an empty string.
        if (messageKey == null || messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
            return new SpannableString(notification.message != null ? notification.message : "");
        }

        String sender = MembershipHelper.getFullName(context, reference.senderAppendedMembership);
        // The group named is the one the item was posted in, or else the reference's own group.
        // When both are null, GroupHelper.getName returns the unknown-group string.
        String group = GroupHelper.getName(context, reference.postedInAppendedGroup != null ? reference.postedInAppendedGroup : reference.appendedGroup);
        int format;
        switch (messageKey) {
            case NEW_COMMENT:
                format = R.string.notifications_new_comment;
                break;
            case NEW_LIKE:
                format = R.string.notifications_new_like;
                break;
            case MEMBERSHIP_MENTIONED:
                format = R.string.notifications_mentioned;
                break;
            case GROUP_INVITE:
                format = R.string.notifications_group_invite;
                break;
            case GROUP_MEMBER_REQUEST:
                format = R.string.notifications_group_member_request;
                break;
            case GROUP_BECAME_ADMIN:
                format = R.string.notifications_group_became_admin;
                break;
            case GROUP_BECAME_MEMBER:
                format = R.string.notifications_group_became_member;
                break;
            // Keys with no format string fall back to the raw message, the same as plain messages.
            default:
                return new SpannableString(notification.message != null ? notification.message : "");
        }

        // Every format receives the sender first and the group second, and a format may use only
        // one of them.
        String text = context.getString(format, sender, group);
        SpannableString message = new SpannableString(text);
        // The sender is located by its first occurrence in the formatted text. A translation that
        // omits it gives -1, so no span is set. An empty name is skipped because it would give a
        // zero-length span.
        int senderStart = text.indexOf(sender);
        if (senderStart >= 0 && !sender.isEmpty()) {
            message.setSpan(new StyleSpan(Typeface.BOLD), senderStart, senderStart + sender.length(), 0);
        }
        return message;
    }

    /**
     * Where the notification's content lives: a FragmentNavigation to the comments of a moment, to a
     * group's timeline or to the root of its module, or null when the app has no screen for it.
     */
    public static Object getNavigationForReference(Context context, Notification notification) {
        var reference = notification.objectReference;
        if (reference == null) {
            return null;
        }

        // A moment takes precedence over a group id. A comment in a group therefore opens the
        // comments screen, with the group passed along when known.
        if (reference.moment_id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", reference.module_id);
            bundle.putString("idKey", "moments");
            bundle.putString("idValue", reference.moment_id);
            if (reference.postedInAppendedGroup != null) {
                bundle.putSerializable("group", reference.postedInAppendedGroup);
            }
            return new FragmentNavigation(R.id.comments_fragment, bundle);
        }

        if (reference.group_id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("group_id", reference.group_id);
            return new FragmentNavigation(R.id.group_timeline_fragment, bundle);
        }

        // The fallback is the module's root screen, which needs both a loaded module and a
        // NavController for the context. openNotification acts only on FragmentNavigation results,
        // so any other value returned here leads to the detail screen.
        Module module = reference.module_id != null ? DataController.getInstance().getModule(reference.module_id) : null;
        NavController navController = NavigationHelper.getNavController(context);
        if (module != null && navController != null) {
            return NavGraphs.getModuleNavigation(context, navController.getGraph(), module);
        }

        return null;
    }

    /**
     * Opens what the notification is about: its photo, its content, or else (and always for
     * plain messages) its detail screen. markAsRead takes it out of the unread set first.
     */
    public static void openNotification(Context context, Notification notification, boolean markAsRead) {
        if (context == null || notification == null) {
            return;
        }
        if (markAsRead) {
            // The notification is marked read before any routing, so it leaves the unread set even
            // when it ends on the detail screen.
            markAsRead(context, notification);
        }

        var reference = notification.objectReference;
        boolean isMessage = reference == null || reference.messageKey == null || reference.messageKey == NotificationMessageKey.CONTENT_ATTACHED;
        if (!isMessage) {
            Activity activity = Util.getActivityByContext(context);
            // The photo viewer needs a FragmentActivity because it is shown through that
            // activity's support FragmentManager. With any other context the code falls through to
            // normal navigation.
            if (reference.photo_id != null && activity instanceof FragmentActivity) {
                showNotificationPhoto((FragmentActivity) activity, notification);
                return;
            }

            Object navigation = getNavigationForReference(context, notification);
            if (navigation instanceof FragmentNavigation) {
                FragmentNavigation fragmentNavigation = (FragmentNavigation) navigation;
                NavigationHelper.navigate(context, fragmentNavigation.fragmentResourceId, fragmentNavigation.bundle);
                return;
            }
        }

        // Reached for plain messages and for references with no usable photo or
        // FragmentNavigation.
        Bundle bundle = new Bundle();
        bundle.putSerializable("notification", notification);
        NavigationHelper.navigate(context, R.id.notification_fragment, bundle);
    }

    /**
     * Shows the notification's photo in the media viewer.
     */
    public static void showNotificationPhoto(FragmentActivity activity, Notification notification) {
        MediaViewerFragment.newInstance(notification).show(activity.getSupportFragmentManager(), "MEDIA_VIEWER");
    }

    private static void markAsRead(Context context, Notification notification) {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership == null) {
            return;
        }

        // The key includes the membership id, so each membership signed in on the device keeps its
        // own unread set.
        String key = meMembership.get_id() + "_notificationCounter";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied because SharedPreferences requires the set it returns not to be
        // modified in place.
        Set<String> unread = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        // A write happens only when the id was actually in the set, so reopening a notification
        // that is already read stores nothing.
        if (unread.remove(notification._id)) {
            preferences.edit().putStringSet(key, unread).apply();
        }
    }
}
