/*
 * Answers display and permission questions about groups: a name and avatar letters with fallbacks,
 * image addresses through ImageHelper, navigation to a group's timeline, module lookup by type,
 * and admin checks over the group's membership entries. The methods are static and keep no state.
 * isCurrentUserAdmin reads the signed-in membership from DataController and passes its id through
 * isUserAdmin to getGroupMembership, so one case-insensitive id match decides admin status.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.nested.GroupMembership;

/**
 * Display and admin rules for groups. A group's memberships are keyed by membership id, and an
 * entry with isAdmin set makes that member an admin.
 */
public final class GroupHelper {
    private static final String TAG = "GroupHelper";

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private GroupHelper() {
    }

    /**
     * Context is needed only for the fallback: a null group or an empty name gives the localized
     * unknown-group string.
     */
    public static String getName(Context context, AppendedGroup group) {
        if (group != null && !TextUtils.isEmpty(group.name)) {
            return group.name;
        }
        return context.getString(R.string.common_group_unknown);
    }

    /**
     * The group's avatar letters; without them the first letters of the first two words of the
     * name, e.g. "Tennis Team 3" gives "TT"; "?" without either.
     */
    public static String getAvatarLetters(AppendedGroup group) {
        if (group != null && !TextUtils.isEmpty(group.avatarLetters)) {
            return group.avatarLetters;
        }
        // The trim check catches a name of only spaces, such as "  ", which trims to "" and would
        // otherwise reach codePointAt(0) on an empty word.
        if (group == null || TextUtils.isEmpty(group.name) || group.name.trim().isEmpty()) {
            return "?";
        }

        StringBuilder letters = new StringBuilder();
        // Splitting the trimmed name on runs of whitespace yields no empty words, so every word
        // has a first character. For "Tennis Team 3" the loop appends "T" and "T", and the "3" is
        // skipped because the builder already has length 2.
        for (String word : group.name.trim().split("\\s+")) {
            if (letters.length() < 2) {
                // appendCodePoint keeps a character outside the basic plane whole. Such a
                // character adds two chars, so on its own it fills the length check.
                letters.appendCodePoint(word.codePointAt(0));
            }
        }
        // Uppercasing uses the device locale, so the same name can give different letters on
        // devices set to different languages.
        return letters.toString().toUpperCase(Locale.getDefault());
    }

    public static String getAvatarUrl(Context context, AppendedGroup group) {
        // Without a size flag the large image is used.
        return getAvatarUrl(context, group, false);
    }

    /**
     * The group's image, or null when it has none.
     */
    public static String getAvatarUrl(Context context, AppendedGroup group, boolean thumbnail) {
        if (group == null || TextUtils.isEmpty(group.image_id)) {
            return null;
        }
        return thumbnail ? ImageHelper.getThumbImageById(context, group.image_id) : ImageHelper.getLargeImageById(context, group.image_id);
    }

    public static void openGroup(Context context, AppendedGroup group) {
        // Without a group id there is nothing to open, so the call does nothing.
        if (group == null || group._id == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The timeline screen receives the id under "group_id" and the whole group under "group".
        // NotificationHelper.getNavigationForReference sends only the id to the same screen.
        bundle.putString("group_id", group._id);
        bundle.putSerializable("group", group);
        NavigationHelper.navigate(context, R.id.group_timeline_fragment, bundle);
    }

    /**
     * The group's module of the given type, or null.
     */
    public static GroupModuleResponse getModule(AppendedGroup group, ModuleType type) {
        if (group != null && group.modules != null) {
            for (GroupModuleResponse module : group.modules) {
                // Types are compared as enum constants. The first non-null module of that type
                // wins, even when several share a type.
                if (module != null && module.type == type) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * The group's entry for the membership (ids compared ignoring case), or null.
     */
    public static GroupMembership getGroupMembership(GroupResponse group, String membershipId) {
        if (group != null && group.groupMemberships != null && membershipId != null) {
            for (GroupMembership groupMembership : group.groupMemberships) {
                // Calling equalsIgnoreCase on the given id means an entry with a null id never
                // matches. The first matching entry is returned.
                if (groupMembership != null && membershipId.equalsIgnoreCase(groupMembership.get_id())) {
                    return groupMembership;
                }
            }
        }
        return null;
    }

    public static boolean isUserAdmin(GroupResponse group, String membershipId) {
        GroupMembership groupMembership = getGroupMembership(group, membershipId);
        // An unknown membership, or a missing group, counts as not admin.
        return groupMembership != null && groupMembership.isAdmin;
    }

    /**
     * False without a signed-in membership.
     */
    public static boolean isCurrentUserAdmin(GroupResponse group) {
        // Without a signed-in membership the result is false before any group lookup.
        Membership meMembership = DataController.getInstance().getMeMembership();
        return meMembership != null && isUserAdmin(group, meMembership.get_id());
    }

    /**
     * Counts every entry with isAdmin set, so two entries for the same membership count twice. A
     * null group or membership list gives 0.
     */
    public static int getAdminCount(GroupResponse group) {
        int count = 0;
        if (group != null && group.groupMemberships != null) {
            for (GroupMembership groupMembership : group.groupMemberships) {
                if (groupMembership != null && groupMembership.isAdmin) {
                    count++;
                }
            }
        }
        return count;
    }
}
