/*
 * Static helpers for showing and opening community memberships: avatar letters and URLs, display
 * names, gender labels, visibility checks, edit rights and navigation to a member profile. Most of
 * them read the shared DataController singleton for the current user's membership, the community
 * and the MEMBERS module, so their answers follow that state as it loads or changes. Visibility
 * combines a membership's own flag with access to the MEMBERS module. openMembership sends users
 * without module access to authentication before it applies that visibility check and navigates.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActUserAuthentication;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipGender;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Person;
import nl.alvinor.socie.util.Util;

public class MembershipHelper {

    /**
     * Falls back to "?" when there is no membership or its letters are null or empty.
     */
    public static String getAvatarLetters(AppendedMembership membership) {
        if (membership != null && membership.avatarLetters != null && membership.avatarLetters.length() != 0) {
            return membership.avatarLetters;
        } else {
            return "?";
        }
    }

    /**
     * An image id takes precedence over the photo URL. With both set, the large image for the id
     * is returned; with neither, photo is returned as is, possibly null or empty.
     */
    public static String getAvatarUrl(Context context, String image_id, String photo) {
        String url = photo;
        if (!TextUtils.isEmpty(image_id)) url = ImageHelper.getLargeImageById(context, image_id);
        return url;
    }

    public static String getAvatarUrl(Context context, Person person) {
        return getAvatarUrl(context, person.image_id, person.photo);
    }

    public static String getAvatarUrl(Context context, AppendedMembership membership) {
        return getAvatarUrl(context, membership, false);
    }

    /**
     * Returns null unless the membership is visible or is the very object held as the current
     * user's appended membership. That check is by reference, so an equal copy of one's own
     * membership does not count. Within it, image_id overrides photo, and the flag chooses between
     * thumbnail and large size.
     */
    public static String getAvatarUrl(Context context, AppendedMembership membership, boolean thumbnail) {
        String url = null;
        if (membership != null) {
            if (isMembershipVisible(membership) || (DataController.getInstance().getMeMembership() != null && membership == DataController.getInstance().getMeMembership().appendedMembership)) {
                if (!TextUtils.isEmpty(membership.photo)) {
                    url = membership.photo;
                }

                if (!TextUtils.isEmpty(membership.image_id)) {
                    url = thumbnail ? ImageHelper.getThumbImageById(context, membership.image_id) :
                            ImageHelper.getLargeImageById(context, membership.image_id);
                }
            }
        }

        return url;
    }

    /**
     * Prefers the stored full name. Without one, it uses the "removed" label for a null member,
     * the "unknown" label for a nameless one, and an empty string when no context is given to read
     * the labels.
     */
    public static String getFullName(Context ctx, AppendedMembership member) {
        String name = null;

        if (member != null && member.fullName != null && member.fullName.length() > 0) {
            name = member.fullName;
        } else {
            if (ctx != null) {
                if (member == null) {
                    name = ctx.getString(R.string.common_membership_removed);
                } else {
                    //member != null but no name
                    name = ctx.getString(R.string.common_membership_unknown);
                }
            } else {
                name = "";
            }
        }

        return name;
    }

    /**
     * Joins the non-null parts with single spaces and trims the ends, so ("Jan", null, "Jansen")
     * gives "Jan Jansen". Empty strings are kept, so ("Jan", "", "Jansen") gives "Jan  Jansen"
     * with two spaces.
     */
    public static String getFullName(String firstName, String middleName, String lastName) {
        String name = "";
        if (firstName != null) {
            name = firstName + " ";
        }
        if (middleName != null) {
            name = name + middleName + " ";
        }
        if (lastName != null) {
            name = name + lastName;
        }
        return name.trim();
    }

    /**
     * Checks without any toast, since no context is passed.
     */
    public static boolean isMembershipVisible(AppendedMembership membership) {
        return isMembershipVisible(null, membership);
    }

    /**
     * A membership counts as visible only when it has an id, its isVisible flag is set and the
     * current user has access to the MEMBERS module. With a context, the first two failures show
     * different toasts, while lacking module access shows none.
     */
    public static boolean isMembershipVisible(Context context, AppendedMembership membership) {
        if (membership == null || membership._id == null) {
            if (context != null) {
                Toast.makeText(context, R.string.members_profile_error, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        if (membership.isVisible) {
            Module module = DataController.getInstance().getModuleByType("MEMBERS");
            return ModuleHelper.hasAccessToModule(module);
        } else {
            if (context != null) {
                Toast.makeText(context, R.string.members_profile_hidden, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Matches MALE or FEMALE ignoring case. Null and any other value give the "other" label.
     */
    public static String getGender(Context ctx, String gender) {
        if (gender != null) {
            if (gender.equalsIgnoreCase("MALE")) {
                return ctx.getString(R.string.common_gender_male);
            } else if (gender.equalsIgnoreCase("FEMALE")) {
                return ctx.getString(R.string.common_gender_female);
            } else {
                return ctx.getString(R.string.common_other);
            }
        } else {
            return ctx.getString(R.string.common_other);
        }
    }

    /**
     * Null or any value besides MALE and FEMALE gives the "other" label.
     */
    public static String getGender(Context ctx, MembershipGender gender) {
        if (gender == MembershipGender.MALE) {
            return ctx.getString(R.string.common_gender_male);
        } else if (gender == MembershipGender.FEMALE) {
            return ctx.getString(R.string.common_gender_female);
        } else
            return ctx.getString(R.string.common_other);
    }

    /**
     * Uses the membership's own visibility preference when it is set. Otherwise it falls back to
     * the community default, which counts as visible only when the whole settings chain is present
     * and profiles are not hidden by default.
     */
    public static boolean isMembershipVisible(Membership membership) {
        boolean isVisible = false;
        if (membership == null || membership.getPreferences() == null || membership.getPreferences().isMembershipVisible() == null) {
            Community community = DataController.getInstance().getCommunity();
            isVisible = community != null
                    && community.memberSettings != null
                    && community.memberSettings.privacy != null
                    && community.memberSettings.privacy.defaults != null
                    && !community.memberSettings.privacy.defaults.isProfileHidden;
        } else {
            isVisible = membership.getPreferences().isMembershipVisible();
        }
        return isVisible;
    }

    /**
     * Matches the id ignoring case against the current user's family memberships. A missing list
     * means no match.
     */
    private static boolean isScipioFamilyMember(String memberId) {
        List<AppendedMembership> memberships = DataController.getInstance().getMeFamilyMemberships();

        if (memberships == null) {
            return false;
        }

        for (AppendedMembership member : memberships) {
            if (member._id.equalsIgnoreCase(memberId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * One's own membership is editable outright, except where Util.isAppTypeAllUnited holds: there
     * it also needs a user external reference and the MEMBERS module's membershipEditable
     * preference. Another member is editable only in a CHURCH app, and only when the module allows
     * edits by a superior, the id is among the user's family memberships and the user's extra
     * fields contain scipioPePrivilege, whose value then decides.
     */
    public static boolean canEditMembership(String membershipId) {
        // Empty ids and a missing own membership are rejected before any lookup.
        if (membershipId == null || membershipId.length() <= 0 || DataController.getInstance().getMeMembership() == null) {
            return false;
        }

        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        String appType = DataController.getInstance().getCommunity().getAppType();

        boolean canEdit = false;

        if (DataController.getInstance().getMeMembership().get_id().equalsIgnoreCase(membershipId)) {
            if (Util.isAppTypeAllUnited(appType)) {
                //Allow editing of own membership if membershipEditable is true and a user account exists
                canEdit = DataController.getInstance().getUserMembershipExternalReference() != null
                        && module != null && module.getPreferences() != null && module.getPreferences().isMembershipEditable();

            } else {
                canEdit = true;
            }

        } else if ("CHURCH".equalsIgnoreCase(appType) && module != null && module.getPreferences() != null && module.getPreferences().isMembershipEditableBySuperior() && isScipioFamilyMember(membershipId) && DataController.getInstance().getMeMembership().getExtraFields() != null && DataController.getInstance().getMeMembership().getExtraFields().containsKey("scipioPePrivilege")) {
            canEdit = (Boolean) DataController.getInstance().getMeMembership().getExtraFields().get("scipioPePrivilege");
        }

        return canEdit;
    }

    /**
     * The order matters. A missing id shows an error toast. Next, a present MEMBERS module that
     * the user cannot access sends the user to authentication with the membership attached, under
     * request code 1346 for the activity to handle. If no activity can be found from the context,
     * that step is skipped. Only then is visibility checked and the profile opened by id.
     */
    public static void openMembership(Context context, AppendedMembership membership) {
        if (membership == null || membership._id == null) {
            ToastHelper.showSocieToast(context, R.string.members_profile_error);
            return;
        }

        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        if (module != null && !ModuleHelper.hasAccessToModule(module)) {
            Activity activity = Util.getActivityByContext(context);
            if (activity != null) {
                Intent activationIntent = new Intent(context, ActUserAuthentication.class);
                activationIntent.putExtra("membership", membership);
                activity.startActivityForResult(activationIntent, 1346);
                return;
            }
        }

        if (!isMembershipVisible(membership)) {
            ToastHelper.showSocieToast(context, R.string.members_profile_hidden);
            return;
        }

        Bundle data = new Bundle();
        data.putSerializable("membership_id", membership._id);
        NavigationHelper.navigate(context, R.id.membership_fragment, data);
    }

    /**
     * Returns the first non-null entry whose id matches userId ignoring case. Returns null when
     * either argument is null or nothing matches.
     */
    public static MembersResponse filterFirstMember(Iterable<MembersResponse> members, String userId) {
        if (members != null && userId != null) {
            for (MembersResponse member : members) {
                if (member != null) {
                    if (userId.equalsIgnoreCase(member._id)) {
                        return member;
                    }
                }
            }
        }
        return null;
    }
}
