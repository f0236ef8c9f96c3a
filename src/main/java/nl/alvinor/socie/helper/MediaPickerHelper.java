/*
 * Offers a bottom sheet for picking media from the gallery, taking a photo or recording a video,
 * and turns the results that come back into a list of URIs. show builds the sheet. Each option's
 * listener dismisses the sheet and starts an activity on the given fragment under its own request
 * code, asking for the camera permission first when needed. The hosting fragment must forward its
 * onActivityResult and onRequestPermissionsResult calls here, and those calls route by request
 * code. For a photo, the camera writes into a file whose URI is kept in the static pictureUri
 * between launch and result.
 */
package nl.alvinor.socie.helper;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.BottomSheetOption;

public final class MediaPickerHelper {

    /**
     * Receives the picked URIs. onActivityResult calls it once per forwarded result, with an empty
     * list for an unknown request code or a null intent.
     */
    public interface Callback {
        void onResult(List<Uri> uris);
    }

    /**
     * These codes tag each started activity and permission request so forwarded results can be
     * routed. They must stay distinct from each other and from any other codes the host fragment
     * uses.
     */
    private static final int PICTURE_REQUEST_CODE = 20;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 398;
    private static final int CONTENT_REQUEST_CODE = 453;
    private static final int VIDEO_CAMERA_PERMISSION_REQUEST_CODE = 228;
    private static final int VIDEO_REQUEST_CODE = 543;

    /**
     * Output URI of the latest camera capture. showCamera sets it before launching, and it is read
     * back when PICTURE_REQUEST_CODE returns; being static, it is shared by every caller.
     */
    private static Uri pictureUri;

    private MediaPickerHelper() {}

    /**
     * By default several items may be picked, and video is neither offered as an option nor
     * accepted in the gallery.
     */
    public static void show(Fragment fragment) {
        show(fragment, true, false);
    }

    /**
     * All three options are built up front, but only those that apply are added: the gallery
     * always, the camera only from Lollipop, and video only when allowVideo is set. Every listener
     * holds the same sheet so that a tap can dismiss it.
     */
    public static void show(Fragment fragment, boolean allowMultiple, boolean allowVideo) {
        Context context = fragment.requireContext();
        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);

        View.OnClickListener mediaClickListener
                = new OnPhotoLibraryClickListener(fragment, bottomSheet, allowMultiple, allowVideo);
        View.OnClickListener cameraClickListener
                = new OnCameraClickListener(fragment, bottomSheet);
        View.OnClickListener videoClickListener
                = new OnVideoClickListener(fragment, bottomSheet);

        BottomSheetOption photoLibrary = new BottomSheetOption();
        photoLibrary.setIcon(context, R.string.fa_images);
        photoLibrary.setLabel(context, R.string.common_gallery);
        photoLibrary.setOnClickListener(mediaClickListener);

        BottomSheetOption camera = new BottomSheetOption();
        camera.setIcon(context, R.string.fa_camera);
        camera.setLabel(context, R.string.common_take_picture);
        camera.setOnClickListener(cameraClickListener);

        BottomSheetOption video = new BottomSheetOption();
        video.setIcon(context, R.string.fa_video);
        video.setLabel(context, R.string.common_record_video);
        video.setOnClickListener(videoClickListener);

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(photoLibrary);

        // Below Lollipop the camera option is left out, so the sheet shows just the gallery, plus
        // video when allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options.add(camera);
        }

        if (allowVideo) {
            options.add(video);
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Collects URIs for the given request code and always calls the callback, so a cancellation or
     * an unrelated code reaches the caller as an empty list.
     */
    public static void onActivityResult(int requestCode, @Nullable Intent data,
                                                  MediaPickerHelper.Callback callback) {
        List<Uri> uris = new ArrayList<>();

        switch (requestCode) {
            case CONTENT_REQUEST_CODE:
            case VIDEO_REQUEST_CODE:
                if (data != null) {
                    // A single pick arrives in getData and a multiple pick in ClipData, and both
                    // may be set, so clip items already taken from getData are skipped. For
                    // example, data A with clip items A and B yields [A, B].
                    if (data.getData() != null) {
                        uris.add(data.getData());
                    }

                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            ClipData.Item item = data.getClipData().getItemAt(i);
                            Uri uri = item.getUri();
                            if (!uris.contains(uri)) {
                                uris.add(uri);
                            }
                        }
                    }
                }
                break;
            // The camera writes to the file given as EXTRA_OUTPUT, so the URI stored by showCamera
            // is returned rather than anything from data.
            case PICTURE_REQUEST_CODE:
                uris.add(pictureUri);
                break;
        }

        callback.onResult(uris);
    }

    /**
     * Once the camera permission is granted, continues the action that needed it, choosing photo
     * or video by request code. Only the first grant result is checked, and an empty or denied
     * result shows a toast whatever the request code.
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, int... grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
                showCamera(fragment);
            } else if (requestCode == VIDEO_CAMERA_PERMISSION_REQUEST_CODE) {
                showVideoCamera(fragment);
            }
        } else {
            ToastHelper.showSocieToast(fragment.getContext(), R.string.common_download_permission_denied);
        }
    }

    /**
     * Creates a fresh temp JPEG in the app's external pictures directory and shares it through a
     * FileProvider. The authority is the package name plus .fileprovider, and it must match the
     * provider declared for the app.
     */
    private static void showCamera(Fragment fragment) {
        Context context = fragment.requireContext();

        try {
            File pictureFile = File.createTempFile("camera-", ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            pictureUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".fileprovider", pictureFile);
        } catch (IOException ignore) {
            // Without a file of its own the camera is not started, so no earlier capture is reused.
            return;
        }

        // EXTRA_OUTPUT makes the camera app write the full image to pictureUri.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        fragment.startActivityForResult(cameraIntent, PICTURE_REQUEST_CODE);
    }

    /**
     * No output location is passed, so the recorder chooses where to store the video and returns
     * its URI in the result intent, which is read under VIDEO_REQUEST_CODE.
     */
    private static void showVideoCamera(Fragment fragment) {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fragment.startActivityForResult(videoIntent, VIDEO_REQUEST_CODE);
    }

    /**
     * Opens the system content chooser for images, plus videos when allowed.
     */
    private static final class OnPhotoLibraryClickListener implements View.OnClickListener {

        private final Fragment fragment;
        private final Dialog dialog;
        private final boolean allowMultiple;
        private final boolean allowVideo;

        private OnPhotoLibraryClickListener(Fragment fragment, Dialog dialog, boolean allowMultiple,
                                      boolean allowVideo) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.allowMultiple = allowMultiple;
            this.allowVideo = allowVideo;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String[] mimeTypes;

                if (allowVideo) {
                    mimeTypes = new String[] { "image/*", "video/*" };
                } else {
                    mimeTypes = new String[] { "image/*" };
                }

                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }

            fragment.startActivityForResult(intent, CONTENT_REQUEST_CODE);
        }
    }

    /**
     * Starts the photo camera at once when the permission is held, and otherwise requests it. The
     * grant comes back through onRequestPermissionsResult, which then calls showCamera.
     */
    private static final class OnCameraClickListener implements View.OnClickListener {

        private final Fragment fragment;
        private final Dialog dialog;

        private OnCameraClickListener(Fragment fragment, Dialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            Context context = fragment.requireContext();

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                showCamera(fragment);
            } else {
                fragment.requestPermissions(new String[] { Manifest.permission.CAMERA },
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Follows the same flow as the camera option, but for video. A fragment with no context is
     * treated as lacking the permission and goes straight to the request.
     */
    private static final class OnVideoClickListener implements View.OnClickListener {

        private final Fragment fragment;
        private final Dialog dialog;

        private OnVideoClickListener(Fragment fragment, Dialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            Context context = fragment.getContext();

            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                showVideoCamera(fragment);
            } else {
                fragment.requestPermissions(new String[] { Manifest.permission.CAMERA },
                        VIDEO_CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }
}
