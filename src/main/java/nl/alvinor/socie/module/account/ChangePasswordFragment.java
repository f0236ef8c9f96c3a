/*
 * Screen where a signed-in user replaces their password. Once the view is created, it binds the
 * two input fields, sets up the toolbar and save button, and logs a screen view. Saving checks the
 * new password locally, then sends the old and new passwords to the server. On success it shows a
 * confirmation, logs an event, stores the new password in secure preferences and navigates back.
 * Any failure shows an error toast.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class ChangePasswordFragment extends Fragment {

    private TextInputEditText oldPasswordEditText;
    private TextInputEditText newPasswordEditText;

    public ChangePasswordFragment() {
        super(R.layout.change_password_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPasswordEditText = view.findViewById(R.id.old_password_edit_text);
        newPasswordEditText = view.findViewById(R.id.new_password_edit_text);

        initToolbar();
        initSaveButton();

        UtilAnalytics.logScreen(getContext(), "Password Change", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                initToolbar();
            } else {
                ToolbarHelper.paintStatusBar(getActivity(), ColorHelper.getPrimaryColor(getContext()));
            }
        }
    }

    private void initToolbar() {
        String title = getString(R.string.user_account_change_password);

        int primaryContentColor = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar, primaryContentColor);
        toolbar.setTitle(title);
    }

    private void initSaveButton() {
        View saveButton = requireView().findViewById(R.id.save_button);
        saveButton.setOnClickListener(new OnSaveClickListener());
    }

    private class OnSaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Both values are trimmed, so leading or trailing spaces never reach the server; the
            // old password gets no local check at all.
            String oldPassword = oldPasswordEditText.getText().toString().trim();
            String newPassword = newPasswordEditText.getText().toString().trim();

            // matches() must cover the whole string, so the new password needs 8 to 20 characters
            // with at least one digit, one lowercase letter and one uppercase letter. For example,
            // "Secret123" passes, "secret123" fails for lacking an uppercase letter, and a
            // 21-character value fails on length.
            Pattern passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");
            Matcher passwordMatcher = passwordPattern.matcher(newPassword);

            if (passwordMatcher.matches()) {
                OnPasswordChangedListener listener = new OnPasswordChangedListener(newPassword);
                new VolleyFeedLoader(listener, getContext()).changeUserPassword(oldPassword, newPassword);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
            }
        }
    }

    private final class OnPasswordChangedListener implements VolleyFeedLoader.VolleyFeedListener<Void> {
        private final String newPassword;

        private OnPasswordChangedListener(String newPassword) {
            this.newPassword = newPassword;
        }

        @Override
        public void onResponse(Void response) {
            Context context = getContext();
            if (context == null) return; // Prevent possible crashes

            ToastHelper.showSocieToast(context, R.string.user_account_password_changed, R.string.fa_check);
            UtilAnalytics.logEvent(getContext(), "User Password Changed");
            // The value sent is stored, not the field, which may have been edited since.
            new SecurePreferences(getContext()).put("AUTH_PASSWORD", newPassword);
            NavigationHelper.navigateUp(context);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Every failure, whatever its status code or error message, is shown as an
            // incorrect-password toast.
            ToastHelper.showSocieToast(getContext(), R.string.login_login_password_incorrect, R.string.fa_exclamation_triangle);
        }
    }
}
