/*
 * Shows one community the user belongs to as a tappable tile with its logo and name, and switches
 * the app to that community when tapped. setUserMembership stores the membership and refreshes
 * both child views. onClick then saves the community id and a membership id into the default
 * shared preferences and restarts the app from the splash screen. A membership must be set before
 * the tile is bound or clicked, because both paths read it.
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
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

public class UserAppView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar appLogoView;
    private final TextView appNameTextView;

    /**
     * Null until setUserMembership runs; set by the adapter's bind for each row, so a recycled
     * tile switches to the new row's data.
     */
    private UserMemberships userMembership;

    public UserAppView(Context context) {
        super(context);

        inflate(context, R.layout.user_app_view, this);

        setOnClickListener(this);

        appLogoView = findViewById(R.id.app_logo_view);
        appNameTextView = findViewById(R.id.app_name_text_view);
    }

    /**
     * Takes the id from the first entry of the memberships list, so that list must hold at least
     * one entry. Both ids are put in the shared preferences before the activity starts: apply()
     * updates the in-memory preferences at once and writes to disk in the background, so the
     * splash screen already reads the new values. FLAG_ACTIVITY_CLEAR_TASK only takes effect
     * together with FLAG_ACTIVITY_NEW_TASK. With both flags, the current task is cleared and the
     * splash screen becomes the root of a new task.
     */
    @Override
    public void onClick(View view) {
        String membershipId = userMembership.memberships.get(0).appendedMembership._id;

        SharedPreferences sharedPreferencesHelper = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesHelper.edit();
        sharedPreferencesEditor.putString("community_id", userMembership.community._id);
        sharedPreferencesEditor.putString("membership_id", membershipId);
        sharedPreferencesEditor.apply();

        Intent intent = new Intent(getContext(), ActSplashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getContext().startActivity(intent);
    }

    public void setUserMembership(UserMemberships userMembership) {
        this.userMembership = userMembership;

        updateView();
    }

    private void updateView() {
        updateLogo();
        appNameTextView.setText(userMembership.community.name);
    }

    /**
     * Logo loading is handed to AvatarHelper with the whole membership, not just a URL.
     */
    private void updateLogo() {
        AvatarHelper.setUserMembership(appLogoView, userMembership);
    }
}
