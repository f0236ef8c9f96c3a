/*
 * Shows one reservation player as a main avatar followed by one small placeholder avatar per
 * guest. setReservationPlayer first removes every child of the avatar group except the main
 * avatar, so repeated calls do not stack guest avatars. It then fills the main avatar from the
 * player's membership and appends guest avatars built in code.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.widget.WidgetAvatar;

public class ReservationPlayerView extends FrameLayout {

    private final ViewGroup avatarsViewGroup;
    private final WidgetAvatar avatarView;

    public ReservationPlayerView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.reservation_player_view, this);

        avatarsViewGroup = findViewById(R.id.avatars_view_group);
        avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
    }

    public void setReservationPlayer(AllUnitedTennisCourtsReservationPlayer reservationPlayer) {
        // Iterate backwards so removing a child does not skip the next one
        for (int i = avatarsViewGroup.getChildCount() - 1; i >= 0; i--) {
            View childView = avatarsViewGroup.getChildAt(i);
            if (childView != avatarView) {
                avatarsViewGroup.removeView(childView);
            }
        }

        // A null player leaves only the main avatar, which keeps whatever text and image it
        // already had.
        if (reservationPlayer == null) {
            return;
        }

        // Without a membership, the main avatar also keeps its previous content.
        if (reservationPlayer.appendedMembership != null) {
            avatarView.setPlaceholderText(reservationPlayer.appendedMembership.avatarLetters);
            avatarView.setImageURI(reservationPlayer.appendedMembership.photo);
        }

        if (reservationPlayer.guestAmount > 0) {
            // ContextHelper converts GUEST_AVATAR_SIZE to pixels, and the result is used as both
            // width and height.
            int guestAvatarSize = ContextHelper.getDimensionPixelSize(getContext(), GUEST_AVATAR_SIZE);

            String guestOf = getResources().getString(R.string.tennis_court_reservation_guest_of);
            String placeholderText;

            // Guest avatars show the first character of the guest-of string, and an empty string
            // falls back to "I".
            if (!guestOf.isEmpty()) {
                placeholderText = guestOf.substring(0, 1);
            } else {
                placeholderText = "I";
            }

            // One avatar is added per guest; for example, a guestAmount of 3 appends three avatars
            // after the main one.
            for (int i = 0; i < reservationPlayer.guestAmount; i++) {
                WidgetAvatar viewGroupItemAvatar = new WidgetAvatar(getContext());
                viewGroupItemAvatar.setBorderRadiusRounded();
                viewGroupItemAvatar.setLayoutParams(new LinearLayout.LayoutParams(guestAvatarSize, guestAvatarSize));
                viewGroupItemAvatar.setPlaceholderText(placeholderText);
                avatarsViewGroup.addView(viewGroupItemAvatar);
            }
        }
    }

    /**
     * Size value passed to ContextHelper.getDimensionPixelSize for each guest avatar.
     */
    private static final int GUEST_AVATAR_SIZE = 32;
}
