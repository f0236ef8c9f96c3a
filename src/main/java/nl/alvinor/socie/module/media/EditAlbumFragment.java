/*
 * Edit variant of the album sheet: newInstance puts the album in the arguments, onViewCreated
 * prefills the fields from it, and send asks the loader to update that album's title and summary
 * under its module and page ids.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.MediaAlbum;

/**
 * Changes an album's title and summary (moderators).
 */
public class EditAlbumFragment extends AlbumFormFragment {
    private static final String TAG = "EditAlbumFragment";

    /**
     * The album is kept in the arguments, so it is still there after the fragment is recreated.
     */
    public static EditAlbumFragment newInstance(MediaAlbum album) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        EditAlbumFragment fragment = new EditAlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills only on first creation; after recreation the fields restore what the user
        // typed, which prefilling again would overwrite.
        if (savedInstanceState == null) {
            MediaAlbum album = getAlbum();
            setFields(album.getTitle(), album.getSummary());
        }
    }

    @Override
    protected int getHeaderText() {
        return R.string.media_edit_album;
    }

    @Override
    protected int getSavedText() {
        return R.string.media_album_updated;
    }

    @Override
    protected void send(VolleyFeedLoader loader, String title, String summary) {
        MediaAlbum album = getAlbum();
        // The update is addressed by the album's module, page and own id, the same three ids the
        // base listener flags after saving.
        loader.updateMediaAlbum(album.module_id, album.getPage_id(), album.get_id(), title, summary);
    }

    private MediaAlbum getAlbum() {
        return (MediaAlbum) requireArguments().getSerializable("album");
    }
}
