package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.util.UtilServer;

/**
 * Image addresses on the server, and bitmap work for uploads and blurred backdrops.
 */
public final class ImageHelper {
    private static final String TAG = "ImageHelper";

    private static final int BLUR_RADIUS = 12;
    private static final int BLUR_PASSES = 2;

    private ImageHelper() {
    }

    public static String getLargeImageById(Context context, String imageId) {
        return getImageUrl(imageId, "large");
    }

    public static String getThumbImageById(Context context, String imageId) {
        return getImageUrl(imageId, "thumb");
    }

    /**
     * host + communities/{community_id}/images/{image_id}/{size}, with the token as query
     * parameter like FileHelper's file urls (image loaders send no headers); null without an id
     * or a current community.
     */
    private static String getImageUrl(String imageId, String size) {
        Community community = DataController.getInstance().getCommunity();
        if (TextUtils.isEmpty(imageId) || community == null) {
            return null;
        }
        String token = SocieAuthHandler.getInstance().getSocieToken();
        return UtilServer.getHost() + "communities/" + community.get_id() + "/images/" + imageId + "/" + size
                + "?Authorization=bearer%20" + (token != null ? token : "");
    }

    /**
     * Downloads and decodes an image; blocks, so call it off the main thread. The bitmap is
     * mutable, so blurImage can work on it. Null when anything fails.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                return BitmapFactory.decodeStream(input, null, options);
            }
        } catch (IOException e) {
            Log.w(TAG, "Image not loaded: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Blurs a mutable bitmap in place with repeated box blurs; an immutable one is left as it is.
     */
    public static void blurImage(Context context, Bitmap bitmap) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One box blur along rows (horizontal) or columns, averaging each channel over the window.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;

        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int pixel = horizontal ? in[line * width + k] : in[k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /**
     * Scales down so that the longer side is at most maxSize; smaller bitmaps come back as they
     * are.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }

        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * Turns the bitmap upright as the image's EXIF orientation says.
     */
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input != null) {
                orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "No orientation for " + uri, e);
        }

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * PNG for a .png source, JPEG at the given quality otherwise.
     */
    public static byte[] compressBitmap(Uri uri, Bitmap bitmap, int quality) {
        String path = uri != null && uri.getPath() != null ? uri.getPath().toLowerCase(Locale.ROOT) : "";
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(format, quality, output);
        return output.toByteArray();
    }
}
