/*
 * On a click, downloads the image at imageUrl on a new thread into a fixed file in the app's cache
 * directory. It then returns to the main thread and either opens the share chooser for that file
 * through a FileProvider content URI or shows a request-failed toast. download and share run in
 * that order, and share runs only after a complete copy.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.util.Util;

/**
 * Shares an image through the system share sheet: it is downloaded into the cache first (its
 * address carries the session token, so the address itself is not shared).
 */
public class OnShareClickListener implements View.OnClickListener {
    private static final String TAG = "OnShareClickListener";

    private final String imageUrl;

    public OnShareClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        Activity activity = Util.getActivityByContext(v.getContext());
        // Nothing happens without an activity, which is needed to reach the main thread and start
        // the chooser, or without an address.
        if (activity == null || imageUrl == null) {
            return;
        }
        new Thread(() -> {
            // The file name is fixed, so each share overwrites the file from the previous one.
            File file = new File(activity.getCacheDir(), "shared_image.jpg");
            boolean saved = download(file);
            // The toast and startActivity must run on the main thread, while the network copy must
            // not.
            activity.runOnUiThread(() -> {
                if (saved) {
                    share(activity, file);
                } else {
                    ToastHelper.showSocieToast(activity, R.string.common_request_failed);
                }
            });
        }).start();
    }

    private boolean download(File file) {
        try (InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The image is copied 8192 bytes at a time until read returns -1 at the end of the
            // stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Image not downloaded", e);
            return false;
        }
    }

    private static void share(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority, the
        // package name plus ".fileprovider", is declared and covers the cache directory.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The flag lets the chosen app read the content URI without having storage access of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.media_share_image)));
    }
}
