/*
 * Shows one album photo in the shared image page. newInstance stores the album and the photo
 * response in the arguments, and onViewCreated turns the photo's id into its large-image address
 * before calling the parent.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;

/**
 * A photo of an album in the media viewer: the image page for the photo's large image.
 */
public class MediaViewerPhotoFragment extends MediaViewerImageFragment {
    private static final String TAG = "MediaViewerPhotoFragment";

    public static MediaViewerPhotoFragment newInstance(MediaAlbum album, AlbumPhotosResponse photo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        arguments.putSerializable("photo", photo);
        MediaViewerPhotoFragment fragment = new MediaViewerPhotoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AlbumPhotosResponse photo = (AlbumPhotosResponse) requireArguments().getSerializable("photo");
        // The photo's id, not a stored address, is passed to ImageHelper to build the large-image
        // address.
        setImageUrl(ImageHelper.getLargeImageById(getContext(), photo._id));
        super.onViewCreated(view, savedInstanceState);
    }
}
