package nl.alvinor.socie.module.media;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;

/**
 * Grid cell for one item of an album kept in an external feed (its thumbnail). Tapping it opens
 * the media viewer over the whole list at this cell's position.
 */
public class MediaItemWidget extends ImageWidget {
    private static final String TAG = "MediaItemWidget";

    private ArrayList<Serializable> items;

    public MediaItemWidget(Context context) {
        super(context);
        setOnClickListener(v -> {
            FragmentManager childFragmentManager = FragmentManager.findFragment(MediaItemWidget.this).getChildFragmentManager();
            MediaViewerFragment.newInstance(album, items, position).show(childFragmentManager, "MEDIA_VIEWER");
        });
    }

    public void setMediaItem(String moduleId, MediaAlbum album, ArrayList<Serializable> items, int position) {
        this.moduleId = moduleId;
        this.album = album;
        this.items = items;
        this.position = position;
        if (items.get(position) instanceof MediaItem) {
            MediaItem item = (MediaItem) items.get(position);
            String url = item.thumbnailUrl != null ? item.thumbnailUrl : item.url;
            if (url != null) {
                setImageURI(url);
            }
        }
    }
}
