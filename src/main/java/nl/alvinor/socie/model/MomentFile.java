package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * A file attached to a moment or document. type is "VIDEO" or "DOCUMENT"; fileType is the MIME
 * type.
 */
public class MomentFile extends KeyId {
    public String type;
    public String fileType;
    public String extension;
    public String title;
}
