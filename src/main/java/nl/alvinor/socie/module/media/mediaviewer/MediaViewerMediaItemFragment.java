/*
 * Shows one feed item in the shared image page. newInstance packs the album and the item into the
 * arguments, and onViewCreated chooses the item's address before handing over to the parent.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

/**
 * An item of an album kept in an external feed: its image in the image page.
 */
public class MediaViewerMediaItemFragment extends MediaViewerImageFragment {
    private static final String TAG = "MediaViewerMediaItemFragment";

    public static Fragment newInstance(MediaAlbum album, MediaItem item) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        arguments.putSerializable("media_item", item);
        MediaViewerMediaItemFragment fragment = new MediaViewerMediaItemFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        MediaItem item = (MediaItem) requireArguments().getSerializable("media_item");
        // The full address is tried first and the thumbnail is the fallback, the reverse of the
        // order the grid cell uses. The address is set before super.onViewCreated, the same order
        // the other image pages follow.
        setImageUrl(item.url != null ? item.url : item.thumbnailUrl);
        super.onViewCreated(view, savedInstanceState);
    }
}
