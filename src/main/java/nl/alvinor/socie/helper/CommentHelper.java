package nl.alvinor.socie.helper;

import nl.alvinor.socie.model.Module;

public final class CommentHelper {
    private static final String TAG = "CommentHelper";

    private CommentHelper() {
    }

    /**
     * Documents take comments when their module's preferences allow it.
     */
    public static boolean canCommentOnDocument(Module module) {
        return module != null && module.getPreferences().canComment();
    }
}
