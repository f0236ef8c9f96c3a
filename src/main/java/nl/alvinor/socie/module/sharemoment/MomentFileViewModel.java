package nl.alvinor.socie.module.sharemoment;

import android.net.Uri;

import nl.alvinor.socie.model.MomentFile;

/**
 * A document of a post being written: a picked file (uri and mimeType set) or one already on the
 * server (uri null).
 */
public class MomentFileViewModel {
    public MomentFile momentFile = new MomentFile();
    public Uri uri;
    public String mimeType;
}
