package nl.alvinor.socie.module.sharemoment;

/**
 * A video of a post being written: its bytes and content type until uploaded, or only the id of
 * one already on the server (editing).
 */
public class MediaHolder {
    public String id;
    public byte[] bytes;
    public String type;
}
