/*
 * Supplies AlbumFormFragment with the header text, the saved text and the request that creates an
 * album. newInstance stores the module and page ids in the arguments, and send posts the entered
 * title and summary to that page through the loader the form passes in.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;

/**
 * Creates an album on a media page (moderators): its title and summary.
 */
public class NewAlbumFragment extends AlbumFormFragment {
    private static final String TAG = "NewAlbumFragment";

    public static NewAlbumFragment newInstance(String moduleId, String pageId) {
        Bundle arguments = new Bundle();
        arguments.putString("module_id", moduleId);
        arguments.putString("page_id", pageId);
        NewAlbumFragment fragment = new NewAlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getHeaderText() {
        return R.string.media_new_album;
    }

    @Override
    protected int getSavedText() {
        return R.string.media_album_created;
    }

    @Override
    protected void send(VolleyFeedLoader loader, String title, String summary) {
        // The ids are read from the arguments at send time, so the fragment must be made through
        // newInstance; with no arguments, requireArguments throws.
        loader.postMediaAlbum(requireArguments().getString("module_id"), requireArguments().getString("page_id"), title, summary);
    }
}
