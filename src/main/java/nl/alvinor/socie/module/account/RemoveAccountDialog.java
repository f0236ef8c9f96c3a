/*
 * Shows a full-width dialog that asks for the user's password before deleting the account. Cancel
 * dismisses it. Remove checks the password locally and sends a delete request only when it passes,
 * otherwise it shows a toast. A successful delete logs the event and logs the user out. A failed
 * one shows a toast and leaves the dialog open for another try.
 */
package nl.alvinor.socie.module.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class RemoveAccountDialog extends AppCompatDialog {

    private EditText passwordEditText;

    public RemoveAccountDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remove_account_dialog);

        // The window is stretched to full width and given a transparent background, so the
        // layout's own background and margins define how the dialog looks.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        passwordEditText = findViewById(R.id.password_edit_text);
        findViewById(R.id.cancel_button).setOnClickListener(new OnCancelClickListener());
        findViewById(R.id.remove_button).setOnClickListener(new OnRemoveClickListener());
    }

    private class OnCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class OnRemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Leading and trailing spaces are trimmed, so the password sent is the trimmed one.
            String password = passwordEditText.getText().toString().trim();

            // The lookaheads require at least one digit, one lowercase letter and one uppercase
            // letter, and matches() applies the 8 to 20 length to the whole string. "Secret12"
            // passes. "secret12" fails for lack of an uppercase letter, as does
            // "Secret1234567890123456" for being 22 characters. Failing input never reaches the
            // server.
            Pattern pattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");

            if (pattern.matcher(password).matches()) {
                VolleyFeedLoader loader = new VolleyFeedLoader(new OnAccountRemovedListener(), getContext());
                loader.deleteUser(password);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
            }
        }
    }

    private class OnAccountRemovedListener implements VolleyFeedLoader.VolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Only a successful delete logs out and clears preferences, through the activity
            // behind the dialog's context.
            UtilAnalytics.logEvent(getContext(), "User Account Removed");
            Activity activity = Util.getActivityByContext(getContext());
            SocieAuthHandler.getInstance().logoutAndRemovePreferences(activity);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage error) {
            // The dialog is not dismissed on failure, so the entered password stays available to
            // correct and send again.
            ToastHelper.showSocieToast(getContext(), R.string.common_status_failed, R.string.fa_exclamation_triangle);
        }
    }
}
