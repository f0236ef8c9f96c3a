/*
 * Shows a notification's image in the shared image page. newInstance stores the notification in
 * the arguments. onViewCreated builds the large-image address of the notification's first image,
 * if it has one, and sets it before the parent's onViewCreated runs.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.Notification;

/**
 * A notification's image in the media viewer (its first image).
 */
public class MediaViewerNotificationFragment extends MediaViewerImageFragment {
    private static final String TAG = "MediaViewerNotificationFragment";

    public static MediaViewerNotificationFragment newInstance(Notification notification) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("notification", notification);
        MediaViewerNotificationFragment fragment = new MediaViewerNotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Notification notification = (Notification) requireArguments().getSerializable("notification");
        String imageUrl = null;
        if (notification.images != null && !notification.images.isEmpty()) {
            // Only the first attached image is used. Its large-image address is built by
            // ImageHelper from the image's id rather than taken from an address stored on the
            // notification.
            imageUrl = ImageHelper.getLargeImageById(getContext(), notification.images.get(0).get_id());
        }
        // The image page parses the address; an empty one shows nothing.
        setImageUrl(imageUrl != null ? imageUrl : "");
        super.onViewCreated(view, savedInstanceState);
    }
}
