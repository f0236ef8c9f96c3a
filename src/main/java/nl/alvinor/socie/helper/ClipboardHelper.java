/*
 * Copies text to the system clipboard as a plain-text clip labelled with common_copy_text, then
 * confirms with a toast.
 */
package nl.alvinor.socie.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import nl.alvinor.socie.R;

public final class ClipboardHelper {
    private static final String TAG = "ClipboardHelper";

    private ClipboardHelper() {
    }

    /**
     * Puts the text on the clipboard and confirms it with a toast.
     */
    public static void copyToClipBoard(Context context, String text) {
        // Empty text is still copied; only null is skipped.
        if (context == null || text == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, nothing is copied and no toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.common_copy_text), text));
            ToastHelper.showSocieToast(context, R.string.common_copied);
        }
    }
}
