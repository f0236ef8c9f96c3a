/*
 * Lets the user send a typed message as a ticket and closes once the server accepts it.
 * getTicketTitle, getHintText and send(loader, message) are the points a subclass overrides to
 * change the screen and the request while keeping the validation and button handling. The send
 * button is disabled while the request runs. OnTicketSentListener either finishes the screen or
 * re-enables the button.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * Reports content to the community: extras module_id, page_id (optional), and the reported
 * object as idKey (e.g. "comment_id") with idValue. Sends the typed message as a ticket.
 */
public class ActTicket extends AppCompatActivity {
    private static final String TAG = "ActTicket";

    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ticket);
        // The title comes from an overridable method, so a subclass's title applies as the toolbar
        // is set up.
        ToolbarHelper.init(this, getTicketTitle());

        messageEditText = findViewById(R.id.message_edit_text);
        messageEditText.setHint(getHintText());
        findViewById(R.id.send_button).setOnClickListener(view -> send());
    }

    protected String getTicketTitle() {
        return getString(R.string.common_report);
    }

    protected int getHintText() {
        return R.string.start_ticket_hint;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void send() {
        String message = messageEditText.getText().toString().trim();
        // The message is trimmed first, so whitespace alone counts as empty and nothing is sent.
        if (TextUtils.isEmpty(message)) {
            ToastHelper.showSocieToast(this, R.string.common_post_invalid_input);
            return;
        }

        // Disabling the button stops repeated taps from sending duplicate tickets while the
        // request is running. It is enabled again only on failure.
        findViewById(R.id.send_button).setEnabled(false);
        // Each send gets a new loader with its own listener bound to this screen.
        send(new VolleyFeedLoader(new OnTicketSentListener(), this), message);
    }

    protected void send(VolleyFeedLoader loader, String message) {
        // With no extras at all, an empty Bundle is used, so every value, including the optional
        // page_id, is passed on as null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        loader.postTicket(extras.getString("module_id"), extras.getString("page_id"),
                extras.getString("idKey"), extras.getString("idValue"), message);
    }

    private final class OnTicketSentListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {
        private OnTicketSentListener() {
            super(ActTicket.this);
        }

        @Override
        public void onResponse(Object response) {
            ToastHelper.showSocieToast(ActTicket.this, R.string.start_ticket_sent);
            // On success the screen closes, so the button stays disabled.
            finish();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener's failure handling runs first, then the button is enabled so the
            // user can retry.
            super.onRequestFailed(statusCode, errorMessage);
            findViewById(R.id.send_button).setEnabled(true);
        }
    }
}
