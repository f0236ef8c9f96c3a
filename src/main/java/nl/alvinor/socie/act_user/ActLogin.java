package nl.alvinor.socie.act_user;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.StartFlow;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * Email and password sign-in. After the server's token arrives it continues like the splash
 * screen.
 */
public class ActLogin extends AppCompatActivity implements VolleyFeedLoader.SocieLoginListener {
    private static final String TAG = "ActLogin";

    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        ToolbarHelper.init(this, getString(R.string.start_login), false);

        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        // A logout keeps the username.
        if (savedInstanceState == null) {
            emailEditText.setText(new SecurePreferences(this).getString("AUTH_USERNAME"));
        }

        findViewById(R.id.login_button).setOnClickListener(view -> login());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void login() {
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String membershipId = PreferenceManager.getDefaultSharedPreferences(this).getString("membership_id", null);

        if (SocieAuthHandler.getInstance().login(this, email, password, membershipId)) {
            setFormEnabled(false);
        } else {
            EditText empty = TextUtils.isEmpty(email) ? emailEditText : passwordEditText;
            empty.setError(getString(R.string.start_field_required));
            empty.requestFocus();
        }
    }

    public void onFirebaseLoginFailed() {
        setFormEnabled(true);
    }

    @Override
    public void onSocieLoginSuccess() {
        StartFlow.start(this);
    }

    @Override
    public void onSocieLoginFailed(int statusCode, ErrorMessage errorMessage) {
        ToastHelper.showSocieErrorToast(this, errorMessage);
        setFormEnabled(true);
    }

    private void setFormEnabled(boolean enabled) {
        emailEditText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
        findViewById(R.id.login_button).setEnabled(enabled);
        findViewById(R.id.loading_animation_view).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
