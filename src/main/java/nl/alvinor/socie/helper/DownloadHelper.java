/*
 * Starts downloads of server files through the system DownloadManager. Both downloadFile overloads
 * first check the storage permission; if it is missing, they request it and return without
 * downloading. Otherwise enqueue builds the request from a cleaned folder (getFolder) and a
 * cleaned file name (getFileName), shows a toast and logs an analytics event.
 */
package nl.alvinor.socie.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Saves server files in Downloads/{path}/ through the system DownloadManager. Before
 * Android 10 that needs the storage permission; without it, the permission is asked and the
 * caller downloads again from onRequestPermissionsResult.
 */
public final class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Callers compare this code in onRequestPermissionsResult to know when to call downloadFile
     * again.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1402;

    private DownloadHelper() {
    }

    public static void downloadFile(Fragment fragment, String url, String mimeType, String path, String name) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (needsStoragePermission(context)) {
            // The result goes to this fragment's onRequestPermissionsResult; the url and name are
            // not kept, so the caller must still hold them to retry.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);
            return;
        }
        enqueue(context, url, mimeType, path, name);
    }

    public static void downloadFile(Activity activity, String url, String mimeType, String path, String name) {
        // The fragment overload returns the same way when the fragment has no context.
        if (activity == null) {
            return;
        }
        if (needsStoragePermission(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);
            return;
        }
        enqueue(activity, url, mimeType, path, name);
    }

    /**
     * A photo without a MIME type is saved as a JPEG.
     */
    public static void downloadPhoto(Activity activity, String url, String mimeType, String path, String name) {
        downloadFile(activity, url, mimeType != null ? mimeType : "image/jpeg", path, name);
    }

    private static boolean needsStoragePermission(Context context) {
        // From Android 10 on, no permission is checked or asked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private static void enqueue(Context context, String url, String mimeType, String path, String name) {
        // An empty url gives a failure toast instead of a request.
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showSocieToast(context, R.string.common_request_failed);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The same cleaned name serves as the notification title and as the file name.
        String fileName = getFileName(name, mimeType);
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // For example, path "Club/Docs" and name "report.pdf" give Downloads/Club/Docs/report.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFolder(path) + fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // No toast is shown for a started download and no event is logged if there is no download
        // service.
        if (downloadManager == null) {
            ToastHelper.showSocieToast(context, R.string.common_request_failed);
            return;
        }
        downloadManager.enqueue(request);

        ToastHelper.showSocieToast(context, R.string.common_download_started);
        // Logs both the raw name and the cleaned file name.
        UtilAnalytics.logEvent(context, "File Downloaded", name, fileName);
    }

    /**
     * The path's folders with unsafe characters replaced, ending in "/"; "" without a path.
     */
    private static String getFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        StringBuilder folder = new StringBuilder();
        for (String part : path.split("/")) {
            // Each segment is trimmed, and anything other than letters, digits, space, dot,
            // underscore or hyphen becomes "_". For example, " a/../b:c " becomes "a/b_c/".
            String safe = part.trim().replaceAll("[^\\p{L}\\p{N} ._-]", "_");
            // Empty, "." and ".." segments are dropped, so no segment can refer to the current or
            // parent folder.
            if (!safe.isEmpty() && !safe.equals(".") && !safe.equals("..")) {
                folder.append(safe).append('/');
            }
        }
        return folder.toString();
    }

    /**
     * The last path segment of name (names may be whole URLs), without query and unsafe
     * characters, with the extension of its MIME type when it has none.
     */
    private static String getFileName(String name, String mimeType) {
        String fileName = name != null ? name : "";
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        // For example, "files/My File.pdf?v=2" loses its query, keeps "My File.pdf" and becomes
        // "My_File.pdf".
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (fileName.isEmpty()) {
            // A null or empty name, or one ending in "/", becomes "download".
            fileName = "download";
        }

        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        // "download" with application/pdf becomes "download.pdf". A name with any dot is kept as
        // it is, and an unknown MIME type adds nothing.
        if (!fileName.contains(".") && extension != null) {
            fileName += "." + extension;
        }
        return fileName;
    }
}
