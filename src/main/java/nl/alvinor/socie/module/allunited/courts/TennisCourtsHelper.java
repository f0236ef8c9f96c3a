package nl.alvinor.socie.module.allunited.courts;

import android.text.TextUtils;

import java.util.Collection;

import nl.alvinor.socie.model.AppendedMembership;

/**
 * Rules shared by the court reservation screens.
 */
public final class TennisCourtsHelper {
    private static final String TAG = "TennisCourtsHelper";

    private TennisCourtsHelper() {
    }

    /**
     * A new reservation's guests travel among its players as memberships without an external
     * reference (see NewReservationPlayersFragment); this counts them.
     */
    public static int getGuestAmount(Collection<AppendedMembership> players) {
        int guests = 0;
        if (players != null) {
            for (AppendedMembership player : players) {
                if (player != null && TextUtils.isEmpty(player.externalReference)) {
                    guests++;
                }
            }
        }
        return guests;
    }

    /** A new reservation's guest, as it travels among the players. */
    public static AppendedMembership newGuest(String name) {
        AppendedMembership guest = new AppendedMembership();
        guest.fullName = name;
        guest.avatarLetters = TextUtils.isEmpty(name) ? null : name.substring(0, 1);
        guest.isVisible = true;
        return guest;
    }
}
