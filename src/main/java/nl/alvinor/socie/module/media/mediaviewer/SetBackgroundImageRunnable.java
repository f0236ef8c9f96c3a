package nl.alvinor.socie.module.media.mediaviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Puts a (blurred) bitmap into a page's background image view; run it on the main thread.
 */
public class SetBackgroundImageRunnable implements Runnable {
    private static final String TAG = "SetBackgroundImageRunnable";

    @Nullable
    private final ImageView imageView;
    private final Bitmap bitmap;

    public SetBackgroundImageRunnable(@Nullable ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
