/*
 * Shows one of the user's memberships as a row with avatar, full name and an admin label. A tap
 * switches the app to that membership. setMembership stores the membership and refreshes all three
 * parts through MembershipHelper and SocieAuthHandler. onClick writes the membership id to the
 * default shared preferences and restarts the app from the splash screen in a fresh task.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class UserMembershipView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView roleAdminTextView;

    /**
     * Null until setMembership is called; clicking or binding reads it.
     */
    private AppendedMembership membership;

    public UserMembershipView(Context context) {
        super(context);

        inflate(context, R.layout.user_membership_view, this);

        setOnClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        roleAdminTextView = findViewById(R.id.role_admin_text_view);

        avatarView.setBorderRadiusRounded();
    }

    /**
     * Only membership_id is written, unlike UserAppView. community_id keeps its current value, so
     * the switch stays within the open community. The flags clear the current task and start the
     * splash screen as the root of a new one.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences sharedPreferencesHelper = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesHelper.edit();
        sharedPreferencesEditor.putString("membership_id", membership._id);
        sharedPreferencesEditor.apply();

        Intent intent = new Intent(getContext(), ActSplashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getContext().startActivity(intent);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        updateView();
    }

    private void updateView() {
        updateAvatar();
        updateName();
        updateRoleText();
    }

    /**
     * If the URL gives no image, the avatar's placeholder text comes from the letters
     * MembershipHelper derives.
     */
    private void updateAvatar() {
        String photoUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
        String photoPlaceholderText = MembershipHelper.getAvatarLetters(membership);

        avatarView.setImageURI(photoUrl);
        avatarView.setPlaceholderText(photoPlaceholderText);
    }

    private void updateName() {
        String fullName = MembershipHelper.getFullName(getContext(), membership);
        nameTextView.setText(fullName);
    }

    /**
     * Needs DataController to hold an open community. The admin check is made for this
     * membership's id within that community, so the label depends on the pair of ids and not on
     * the current user.
     */
    private void updateRoleText() {
        String communityId = DataController.getInstance().getCommunity().get_id();
        boolean hasRoleAdmin = SocieAuthHandler.getInstance().hasRole(communityId, membership._id, "admin");
        if (hasRoleAdmin) {
            roleAdminTextView.setVisibility(View.VISIBLE);
        } else {
            roleAdminTextView.setVisibility(View.GONE);
        }
    }
}
