package nl.alvinor.socie;

import nl.alvinor.socie.data.VolleyFeedLoader;

/**
 * A request about a membership to the community: extras type (e.g. "MEMBERSHIP_UNREGISTER") and
 * membership_id. Sends the typed message as a ticket.
 */
public class ActTicketRegister extends ActTicket {
    private static final String TAG = "ActTicketRegister";

    @Override
    protected String getTicketTitle() {
        return getString(R.string.common_unsubscribe);
    }

    @Override
    protected int getHintText() {
        return R.string.start_ticket_register_hint;
    }

    @Override
    protected void send(VolleyFeedLoader loader, String message) {
        loader.postTicketRegister(getIntent().getStringExtra("type"), getIntent().getStringExtra("membership_id"), message);
    }
}
