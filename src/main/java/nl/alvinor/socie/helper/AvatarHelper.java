package nl.alvinor.socie.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Community avatars: the customization's logo on its primary colour, with the community's first
 * letter as placeholder. A customization's images map an image name ("logo") to its sizes
 * ("thumb", "large") and their URLs.
 */
public final class AvatarHelper {
    private static final String TAG = "AvatarHelper";

    private AvatarHelper() {
    }

    /**
     * The current community's avatar, from its customization.
     */
    public static void setCustomization(WidgetAvatar avatar, Customization customization) {
        Community community = DataController.getInstance().getCommunity();
        String name = community != null ? community.getName() : null;
        if (customization != null) {
            setAvatar(avatar, name, customization.colors, customization.images);
        } else {
            setAvatar(avatar, name, null, null);
        }
    }

    /**
     * The avatar of another community the user belongs to.
     */
    public static void setUserMembership(WidgetAvatar avatar, UserMemberships userMemberships) {
        String name = userMemberships.community != null ? userMemberships.community.name : null;
        UserMemberships.MembershipsAvailableCustomization customization = userMemberships.customization;
        if (customization != null) {
            setAvatar(avatar, name, customization.colors, customization.images);
        } else {
            setAvatar(avatar, name, null, null);
        }
    }

    private static void setAvatar(WidgetAvatar avatar, String name, Map<String, String> colors, Map<String, Map<String, String>> images) {
        avatar.setPlaceholderText(TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase(Locale.getDefault()));

        String primaryColor = colors != null ? colors.get("primary") : null;
        if (primaryColor != null) {
            try {
                avatar.setBackgroundColor(Color.parseColor(primaryColor));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Not a colour: " + primaryColor);
            }
        }

        avatar.setImageURI(getLogoUrl(images));
    }

    /**
     * The logo's thumb URL, else its large one, else null.
     */
    private static String getLogoUrl(Map<String, Map<String, String>> images) {
        Map<String, String> logo = images != null ? images.get("logo") : null;
        if (logo == null) {
            return null;
        }
        return logo.get("thumb") != null ? logo.get("thumb") : logo.get("large");
    }
}
