/*
 * First cell of an album's grid. setAlbum fills the cover, title and photo count and shows the add
 * button only when the album allows adding photos; a null album clears the texts and hides both
 * buttons. The information button opens the album's information screen with the current album, and
 * the add button's action is supplied by the owner through setOnAddPhotosClickListener.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.MediaAlbum;

/**
 * The first cell of an album's grid: its cover, title and photo count, a button to its
 * information and, for who may add photos, an add button.
 */
public class AlbumHeaderView extends FrameLayout {
    private static final String TAG = "AlbumHeaderView";

    private SimpleDraweeView imageView;
    private TextView titleTextView;
    private TextView photoCountTextView;
    private View informationButton;
    private View addPhotosButton;

    /**
     * Read by openInformation; null until setAlbum is given an album.
     */
    private MediaAlbum album;

    public AlbumHeaderView(Context context) {
        super(context);
        init();
    }

    public AlbumHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.album_header_view, this);
        imageView = findViewById(R.id.album_image);
        titleTextView = findViewById(R.id.album_title_text);
        photoCountTextView = findViewById(R.id.album_photo_count_text);
        informationButton = findViewById(R.id.album_information_button);
        addPhotosButton = findViewById(R.id.add_photos_button);
        informationButton.setOnClickListener(v -> openInformation());
    }

    /** A null album (still loading) shows an empty header. */
    public void setAlbum(MediaAlbum album) {
        this.album = album;
        // The image is not reset here; only the texts and buttons are cleared.
        if (album == null) {
            titleTextView.setText(null);
            photoCountTextView.setText(null);
            informationButton.setVisibility(GONE);
            addPhotosButton.setVisibility(GONE);
            return;
        }
        imageView.setImageURI(MediaAlbumHelper.getImageUrl(getContext(), album));
        titleTextView.setText(album.getTitle());
        // The count is passed as a String, so the resource formats it as text, e.g. 12 becomes
        // "12".
        photoCountTextView.setText(getContext().getString(R.string.common_photos_many, String.valueOf(album.getPhotoCount())));
        informationButton.setVisibility(VISIBLE);
        // Follows the album's own flag, so the button is shown or hidden again each time setAlbum
        // runs.
        addPhotosButton.setVisibility(album.canAddPhotos ? VISIBLE : GONE);
    }

    /**
     * The header only holds this listener; what adding photos does is up to the owner.
     */
    public void setOnAddPhotosClickListener(OnClickListener listener) {
        addPhotosButton.setOnClickListener(listener);
    }

    private void openInformation() {
        // Ignores taps while no album is set.
        if (album != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("album", album);
            NavigationHelper.navigate(getContext(), R.id.album_information_fragment, arguments);
        }
    }
}
