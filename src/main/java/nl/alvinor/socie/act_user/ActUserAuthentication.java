package nl.alvinor.socie.act_user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * Started for result (request code 1346) when a module needs membership rights the user lacks,
 * e.g. a guest opening a profile (optional extra "membership"). It asks the user to request the
 * activation of their membership; RESULT_OK once the request is sent.
 */
public class ActUserAuthentication extends AppCompatActivity {
    private static final String TAG = "ActUserAuthentication";

    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_authentication);
        ToolbarHelper.init(this, getString(R.string.start_activation_title));

        emailEditText = findViewById(R.id.email_edit_text);
        if (savedInstanceState == null) {
            emailEditText.setText(SocieAuthHandler.getInstance().getUserEmail());
        }
        findViewById(R.id.send_button).setOnClickListener(view -> send());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void send() {
        String email = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.start_field_required));
            return;
        }

        findViewById(R.id.send_button).setEnabled(false);
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Object>(this) {
            @Override
            public void onResponse(Object response) {
                ToastHelper.showSocieToast(ActUserAuthentication.this, R.string.start_activation_sent);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                findViewById(R.id.send_button).setEnabled(true);
            }
        }, this).postMembershipActivation(email);
    }
}
