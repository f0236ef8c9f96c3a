package nl.alvinor.socie.module.media.mediaviewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

/**
 * An item of an album kept in an external feed: its image in the image page; a video item plays
 * in the video page instead.
 */
public class MediaViewerMediaItemFragment extends MediaViewerImageFragment {
    private static final String TAG = "MediaViewerMediaItemFragment";

    /**
     * The page for the item: a MediaViewerVideoFragment for a "video" item with an address, else
     * this image page.
     */
    public static Fragment newInstance(MediaAlbum album, MediaItem item) {
        if ("video".equalsIgnoreCase(item.type) && item.url != null) {
            return MediaViewerVideoFragment.newInstance(Uri.parse(item.url));
        }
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
        setImageUrl(item.url != null ? item.url : item.thumbnailUrl);
        super.onViewCreated(view, savedInstanceState);
    }
}
