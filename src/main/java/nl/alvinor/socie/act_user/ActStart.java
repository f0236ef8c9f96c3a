package nl.alvinor.socie.act_user;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;

/**
 * The welcome screen shown without a session; its button opens ActLogin.
 */
public class ActStart extends AppCompatActivity {
    private static final String TAG = "ActStart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        findViewById(R.id.login_button).setOnClickListener(view -> startActivity(new Intent(this, ActLogin.class)));
    }
}
