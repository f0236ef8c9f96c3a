package nl.alvinor.socie.helper;

import android.content.Context;

import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.MediaAlbum;

public final class MediaAlbumHelper {
    private static final String TAG = "MediaAlbumHelper";

    private MediaAlbumHelper() {
    }

    /**
     * Admins and moderators may create, edit and remove albums.
     */
    public static boolean isAlbumModerator() {
        SocieAuthHandler authHandler = SocieAuthHandler.getInstance();
        return authHandler.hasRole("admin") || authHandler.hasRole("moderator");
    }

    /**
     * The album's cover image, or null when it has none.
     */
    public static String getImageUrl(Context context, MediaAlbum album) {
        return album != null ? ImageHelper.getLargeImageById(context, album.getImage_id()) : null;
    }
}
