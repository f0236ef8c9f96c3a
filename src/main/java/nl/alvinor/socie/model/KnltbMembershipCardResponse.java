package nl.alvinor.socie.model;

/**
 * The tennis membership card, rendered by the server as HTML.
 */
public class KnltbMembershipCardResponse {
    public String html;
}
