package nl.alvinor.socie.helper;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * Helper class for showing Toasts
 */
public final class ToastHelper {

    private ToastHelper() {
        // Private constructor.
    }

    /**
     * Holds the toasts shown by this class so the next call can cancel them; at most one of these
     * toasts is left showing.
     */
    private final static Collection<Toast> EXISTING_TOASTS = new ArrayList<>();

    /**
     * show Socie Toast
     *
     * @param context   : Application context
     * @param textToast : text of toast.
     */
    public static void showSocieToast(Context context, int textToast) {
        if (context != null) {
            ToastHelper.showSocieToast(context, context.getResources().getText(textToast));
        }
    }

    /**
     * show Socie Toast
     *
     * @param context   : Application context
     * @param textToast : text of toast.
     */
    public static void showSocieToast(Context context, int textToast, int iconText) {
        if (context != null) {
            showSocieToast(context, context.getResources().getText(textToast), context.getResources().getText(iconText));
        }
    }

    /**
     * show Socie Toast
     *
     * @param context   : Application context
     * @param textToast : text of toast.
     */
    public static void showSocieToast(Context context, CharSequence textToast) {
        showSocieToast(context, textToast, null);
    }

    /**
     * show Socie Toast
     *
     * @param context   : Application context
     * @param textToast : text of toast.
     */
    public static void showSocieToast(Context context, CharSequence textToast, CharSequence iconText) {
        // Cancelling happens even when context is null or the thread has no Looper, so such a call
        // still clears the previous toast.
        cancelExistingToasts();

        // A Toast needs a thread with a Looper; without one, nothing is shown or recorded.
        if (context != null && Looper.myLooper() != null) {
            View toastView = View.inflate(context, R.layout.toast_default, null);
            TextView toastTextView = toastView.findViewById(R.id.text_toast);
            toastTextView.setText(textToast);
            // The icon view is only made visible here, when iconText is given.
            if (iconText != null) {
                TextView toastIcon = toastView.findViewById(R.id.text_toast_icon);
                toastIcon.setVisibility(View.VISIBLE);
                toastIcon.setText(iconText);
            }
            Toast toast = new Toast(context);
            toast.setGravity((Gravity.CENTER_VERTICAL), 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
            EXISTING_TOASTS.add(toast);
        }

    }

    private static void cancelExistingToasts() {
        for (Toast toast : EXISTING_TOASTS) {
            toast.cancel();
        }
        // Cleared after cancelling so cancelled toasts are not cancelled again and are not kept
        // referenced.
        EXISTING_TOASTS.clear();
    }

    /**
     * Show socie error Toast
     *
     * @param context       : Application context
     * @param error_message : error message from Backend. if send failed show generic error showed.
     */
    public static void showSocieErrorToast(Context context, ErrorMessage error_message) {
        if (context != null) {
            // Backend text is used only when it is non-empty; a null message or empty text falls
            // back to a generic string.
            if (error_message != null && !TextUtils.isEmpty(error_message.getErrorMessage())) {
                showSocieToast(context, error_message.getErrorMessage());
            } else {
                // API 19 and older get a separate failure text.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    showSocieToast(context, context.getResources().getString(R.string.common_failed_to_connect_old_version));
                } else {
                    showSocieToast(context, context.getResources().getString(R.string.common_request_failed));
                }
            }
        }
    }

}
