/*
 * Receives the server's details for a file, copies the returned fileType onto the MomentFile given
 * at construction, then opens that file with FileHelper.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.MomentFile;

/**
 * Opens a document once its details (the MIME type) have been loaded (VolleyFeedLoader.getFile).
 */
public class OnFileLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MomentFile> {
    private static final String TAG = "OnFileLoadedListener";

    private final Context context;
    private final MomentFile momentFile;

    public OnFileLoadedListener(Context context, MomentFile momentFile) {
        super(context);
        this.context = context;
        this.momentFile = momentFile;
    }

    @Override
    public void onResponse(MomentFile file) {
        // Only the type is taken from the response; the id and other fields of the held MomentFile
        // stay as they were.
        momentFile.fileType = file.fileType;
        FileHelper.openFile(context, momentFile);
    }
}
