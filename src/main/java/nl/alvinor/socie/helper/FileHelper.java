/*
 * Stores bitmaps in the app's private files directory under names suffixed with a community id,
 * downloads remote images and files on background tasks, and reads bytes, names and sizes from
 * content URIs. The path-based instance methods read context and community_id, so they need an
 * instance built with the two-argument constructor. DownloadImage fetches a URL, decodes it and
 * saves it through saveBitmap under the hash key, then flags the image id in default shared
 * preferences and reports to a splash-screen caller; RetrieveByteArray fetches raw bytes for a PDF
 * viewer caller. The static openFile overloads build an authorized file URL, send PDFs to the
 * in-app viewer and offer a download dialog when no app opens other types.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.common.io.ByteStreams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilServer;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves both null, so
     * use that form only for the static helpers.
     */
    private Context context;
    private String community_id;

    /**
     * Passed to Bitmap.compress in saveBitmap and to ImageHelper.compressBitmap for picked images.
     */
    private static final int BITMAP_COMPRESS_QUALITY = 95; // 0 - 100
    private static final int BYTES_IN_KB = 1024;
    /**
     * Longest side handed to ImageHelper.resizeBitmap before a picked image is rotated and
     * compressed.
     */
    private static final int MAX_BITMAP_SIZE = 2048; // Max width/height bitmap

    public FileHelper() {}
    public FileHelper(Context context, String community_id) {
        this.context = context;
        this.community_id = community_id;
    }

    /**
     * Joins the files directory path, the name and the community id directly with no separators;
     * for example, files dir "/x/files", name "abc" and community "c1" give "/x/filesabcc1", so
     * the same name is stored apart per community.
     */
    private String getFileURL(String fileName) {
        return context.getFilesDir().getPath() + fileName + community_id;
    }

    public boolean fileExists(String fileName) {
        File file = new File(getFileURL(fileName));
        return file.exists();
    }

    /**
     * Returns what File.delete reports, so a file that does not exist gives false; any exception
     * is recorded and also gives false.
     */
    public boolean deleteFile(String fileName) {
        try {
            File file = new File(getFileURL(fileName));
            return file.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "File Delete Failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * Writes PNG to the community-scoped path and returns Bitmap.compress's result, or false if
     * opening or writing throws.
     */
    public boolean saveBitmap(String fileName, Bitmap bitmap) {
        boolean result = false;

        try {
            FileOutputStream out = new FileOutputStream(getFileURL(fileName));
            result = bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, out);
            out.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to save File: " + e.getMessage());
        }

        return result;
    }

    /**
     * Decodes with RGB_565, two bytes per pixel and no alpha, using a 16 KB temp buffer. Returns
     * null when the file is missing, cannot be decoded or reading throws.
     */
    public Bitmap getBitmap(String fileName) {
        try {
            Bitmap b;
            File f = new File(getFileURL(fileName));
            if (f.exists()) {
                FileInputStream inputStream = new FileInputStream(f);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * BYTES_IN_KB];
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                b = BitmapFactory.decodeStream(inputStream, null, options);

                inputStream.close();
                return b;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    /**
     * Returns at once; the download, save and preference flag happen later on the task, and only
     * an ActSplashscreen activity hears the outcome.
     */
    public void downloadAndStoreBitmap(String imgUrl, String urlHash, String image_id, Context context, Activity activity) {
        new DownloadImage(imgUrl, urlHash, image_id, context, activity).execute();
    }

    /**
     * Non-static so doInBackground can call the outer saveBitmap, which stores the image under key
     * with this helper's community id.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private final String key;
        private final String image_id;
        private final Context context;
        private final Activity listener;

        public DownloadImage(String imgUrl, String urlHash, String image_id, Context context, Activity listener) {
            this.url = imgUrl;
            this.key = urlHash;
            this.image_id = image_id;
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Downloading: " + key);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A 301 or 302 that reaches this check is followed once by opening the Location
                // header; the second connection's response is not checked for another redirect.
                HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                c.setInstanceFollowRedirects(true);
                int status = c.getResponseCode();
                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM;
                if (redirect) {
                    String newUrl = c.getHeaderField("Location");
                    c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }
                // A 404 gives false directly; other error codes reach getInputStream, which throws
                // for them, so they end in the catch and also give false.
                if (c.getResponseCode() == 404) {
                    return false;
                }

                InputStream inputStream = c.getInputStream();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * BYTES_IN_KB];
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                c.disconnect();
                // A body that BitmapFactory cannot decode gives null here, and the task reports
                // false.
                if (bitmap != null) {
                    return saveBitmap(key, bitmap);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

                if (e.getMessage() != null) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.d(TAG, key + " image stored.");

                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefs.putBoolean("image_stored"+image_id, true);
                prefs.apply();
            } else {
                Log.e(TAG, key + " image not stored..");
            }

            // Callers that are not ActSplashscreen get only the log and the preference flag.
            if (listener instanceof ActSplashscreen) {
                ((ActSplashscreen) listener).onImageDownloadedResult(result, key);
            }
        }
    }

    /**
     * Static, so it keeps no reference to a FileHelper; the listener is kept as Object and checked
     * by type when the task ends.
     */
    private static class RetrieveByteArray extends AsyncTask<String, Void, byte[]> {
        private final Object listener;

        RetrieveByteArray(Object listener) {
            this.listener = listener;
        }

        @Override
        protected byte[] doInBackground(String... url) {
            try {
                HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url[0]).openConnection());
                c.setInstanceFollowRedirects(true);
                int status = c.getResponseCode();
                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM;
                if (redirect) {
                    String newUrl = c.getHeaderField("Location");
                    c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }
                if (c.getResponseCode() == 404) {
                    return null;
                }

                // Only a 200 response is read; any other code that was not turned into an
                // exception gives null.
                InputStream stream = (c.getResponseCode() == 200) ? new BufferedInputStream(c.getInputStream()) : null;

                if (stream == null) {
                    return null;
                }

                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

                byte[] buffer = new byte[BYTES_IN_KB];
                int bytesRead;
                // Copies in 1 KB chunks until read returns -1; a 2500-byte body arrives as 1024,
                // 1024 and 452 bytes.
                while ((bytesRead = stream.read(buffer, 0, BYTES_IN_KB)) != -1) {
                    bytesOut.write(buffer, 0, bytesRead);
                }

                bytesOut.flush();
                stream.close();
                c.disconnect();

                return bytesOut.toByteArray();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final byte[] bytes) {
            if (listener instanceof ActPdfViewer) {
                ((ActPdfViewer) listener).onFileDownloadedResult(bytes);
            }
        }
    }

    // Provides a file url by file_id with the authentication token added
    public static String getFileUrl(String fileId) {
        // Returns null when no community is loaded. A missing token leaves an empty value after
        // the encoded "bearer " prefix, so the URL is still built and ends in
        // "?Authorization=bearer%20".
        if (DataController.getInstance().getCommunity() == null) {
            return null;
        }

        String community_id = DataController.getInstance().getCommunity().get_id();
        String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files/" + fileId;
        url += "?Authorization=bearer%20" + (SocieAuthHandler.getInstance().getSocieToken() != null ? SocieAuthHandler.getInstance().getSocieToken() : "");

        return url;
    }

    /**
     * Callback pair for BitmapUriToBytesRunnable; exactly one of the two is called per run.
     */
    public interface OnBytesListener {
        void onBytes(byte[] bytes);
        void onFail();
    }

    /**
     * Does its work on whatever thread runs it and calls the listener on that same thread, so
     * callers must post UI work themselves.
     */
    public static class BitmapUriToBytesRunnable implements Runnable {
        private final Context context;
        private final Uri uri;
        private final OnBytesListener listener;

        public BitmapUriToBytesRunnable(Context context, Uri uri, OnBytesListener listener) {
            this.context = context;
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Order is resize to MAX_BITMAP_SIZE, then rotate using the URI's data, then
                // compress with the URI; an IOException or OutOfMemoryError at any step becomes
                // onFail.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                if (bitmap != null) {
                    Bitmap resizedBitmap = ImageHelper.resizeBitmap(bitmap, MAX_BITMAP_SIZE);
                    Bitmap rotatedBitmap = ImageHelper.rotateBitmap(context, uri, resizedBitmap);

                    byte[] bytes = ImageHelper.compressBitmap(uri, rotatedBitmap, BITMAP_COMPRESS_QUALITY);

                    listener.onBytes(bytes);
                } else {
                    listener.onFail();
                }
            } catch (IOException | OutOfMemoryError e) {
                listener.onFail();
            }
        }
    }

    /**
     * Starts RetrieveByteArray; the bytes reach the listener only if it is an ActPdfViewer.
     */
    public void UriToBytesArray(Object listener, String url) {
        RetrieveByteArray byteArrayTask = new RetrieveByteArray(listener);
        byteArrayTask.execute(url);
    }

    /**
     * Never returns null: if opening or copying throws IOException, whatever was copied so far is
     * returned, which may be an empty array.
     */
    public static byte[] getBytes(Context context, Uri uri) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            ByteStreams.copy(in, outputStream);
        } catch (IOException ignored) {
        } finally {
            try {
                if (in != null) in.close();
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs; otherwise, or if that column is
     * absent, uses the path's last segment, so "/docs/report.pdf" gives "report.pdf".
     */
    public static String getFileName(@NonNull Context context, @NonNull Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (displayNameIndex != -1) {
                        result = cursor.getString(displayNameIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Rounds to the nearest KB, so 1536 bytes gives 1.5 and then 2, and 511 bytes gives 0; an
     * IOException also leaves 0.
     */
    public static int getSizeInKb(Context context, Uri uri) {
        int sizeInKb = 0;
        try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            long sizeInBytes = fileDescriptor.getStatSize();
            sizeInKb = Math.round( (1.0f * sizeInBytes) / BYTES_IN_KB);
        } catch (IOException ignored) {
        }

        return sizeInKb;
    }

    /**
     * The overloads default type to file.fileType and fragment to null.
     */
    public static void openFile(Context context, MomentFile file) {
        openFile(context, file, file.fileType);
    }

    public static void openFile(Context context, MomentFile file, String type) {
        openFile(context, file, type, null);
    }

    public static void openFile(Context context, MomentFile file, Fragment fragment) {
        openFile(context, file, file.fileType, fragment);
    }

    public static void openFile(Context context, MomentFile file, String type, Fragment fragment) {
        // A null context or file does nothing.
        if (context == null || file == null) { return; }

        String url = getFileUrl(file.get_id());

        // MIME type is compared without case, so "APPLICATION/PDF" also opens the in-app viewer.
        if ("application/pdf".equalsIgnoreCase(type)) {
            Intent intent = new Intent(context, ActPdfViewer.class);
            intent.putExtra("title", file.title);
            intent.putExtra("url", url);
            intent.putExtra("file_id", file.get_id());
            context.startActivity(intent);
        } else {
            try {
                // startActivity throws when no installed app handles the URL and type; the catch
                // turns that into the download dialog.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setDataAndType(Uri.parse(url), type);
                context.startActivity(intent);
            } catch (Exception e) {
                dialogDownload(context, file, type, fragment);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The download uses the fragment when one was given, otherwise the activity found from the
     * context; the URL is rebuilt at click time, so it carries the token current then.
     */
    private static void dialogDownload(Context context, MomentFile file, String type, Fragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.common_dialog_no_app_title);
        dialog.setMessage(R.string.common_dialog_no_app_message);
        dialog.setPositiveButton(R.string.common_file_download, (dialogInterface, which) -> {
            if (fragment != null) {
                DownloadHelper.downloadFile(fragment, getFileUrl(file.get_id()), type, file.title, file.get_id());
            } else {
                DownloadHelper.downloadFile(Util.getActivityByContext(context), getFileUrl(file.get_id()), type, file.title, file.get_id());
            }
        });
        dialog.setNegativeButton(R.string.common_cancel, null);
        dialog.show();
    }
}
