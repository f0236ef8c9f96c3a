package nl.alvinor.socie.data;

import android.content.Context;

/**
 * The outcome of a step that may take several requests (an upload, for example): onSuccess with
 * the result, or onFailure. Called on the main thread.
 */
public abstract class SocieCallback<T> {
    private static final String TAG = "SocieCallback";

    private final Context context;

    public SocieCallback(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure();
}
