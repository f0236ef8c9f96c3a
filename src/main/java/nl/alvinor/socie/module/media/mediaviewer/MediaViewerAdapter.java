/*
 * Supplies ViewPager2 with one page fragment per item in a mixed list of serializable media
 * objects, choosing the fragment class by each item's runtime type. Every fragment it creates is
 * remembered by position. That lets MediaViewerFragment reach the current page, for example to
 * forward menu clicks or decide whether to show the menu.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.nested.KeyId;

public class MediaViewerAdapter extends FragmentStateAdapter {

    /**
     * Maps position to the fragment createFragment made for it. Entries are never removed, so a
     * position holds the latest fragment created there.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();
    private final Context context;
    private final FragmentManager fragmentManager;
    private final MediaAlbum album;
    private final List<? extends Serializable> items;

    public MediaViewerAdapter(@NonNull final Fragment fragment, final MediaAlbum album, final List<? extends Serializable> items) {
        super(fragment);
        this.context = fragment.getContext();
        // The child fragment manager is captured so getFragment can search it for pages that the
        // pager restored itself.
        this.fragmentManager = fragment.getChildFragmentManager();
        this.album = album;
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(final int position) {
        final Serializable item = items.get(position);
        final Fragment fragment;

        // Types are tested in this order and the first match wins. Only photo and media-item pages
        // also receive the album.
        if (item instanceof AlbumPhotosResponse) {
            fragment = MediaViewerPhotoFragment.newInstance(album, (AlbumPhotosResponse) item);
        } else if (item instanceof MediaItem) {
            fragment = MediaViewerMediaItemFragment.newInstance(album, (MediaItem) item);
        } else if (item instanceof MomentFile) {
            fragment = MediaViewerVideoFragment.newInstance((MomentFile) item);
        } else if (item instanceof KeyId) {
            fragment = MediaViewerImageFragment.newInstance((KeyId) item);
        } else if (item instanceof String) {
            // A plain string is treated as a URI and typed through the content resolver. For
            // example, a content URI typed "video/mp4" opens as a video. A string whose resolved
            // type is null, or not video/, opens as an image.
            final String itemString = (String) item;
            final Uri itemUri = Uri.parse(itemString);
            final String mimeType = context.getContentResolver().getType(itemUri);

            if (mimeType != null && mimeType.startsWith("video/")) {
                fragment = MediaViewerVideoFragment.newInstance(itemUri);
            } else {
                fragment = MediaViewerImageFragment.newInstance(itemString);
            }
        } else if (item instanceof Notification) {
            fragment = MediaViewerNotificationFragment.newInstance((Notification) item);
        } else {
            // An item of any other type gets an empty Fragment, so the pager still has a page at
            // that position.
            fragment = new Fragment();
        }

        // Recorded after the page is chosen, so getFragment finds it for this position.
        fragments.put(position, fragment);

        return fragment;
    }

    /**
     * Returns null for a position whose fragment has not been created yet. Pages that the pager
     * restored after a recreation were not made by createFragment; they are found by the pager's
     * tag, "f" followed by the item id.
     */
    @Nullable
    public Fragment getFragment(final int index) {
        final Fragment fragment = fragments.get(index);
        return fragment != null ? fragment : fragmentManager.findFragmentByTag("f" + getItemId(index));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
