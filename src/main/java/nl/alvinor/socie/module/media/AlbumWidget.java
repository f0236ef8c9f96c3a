/*
 * Shows an album's cover, title and photo count in a vertical layout; setAlbum stores the album
 * and fills the views, and a tap anywhere opens the album screen with it.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.MediaAlbum;

/**
 * An album of a media page, large (a recent album): cover, title and photo count. Tapping it
 * opens the album.
 */
public class AlbumWidget extends LinearLayout {
    private static final String TAG = "AlbumWidget";

    /**
     * Protected, so subclasses can reach the cover image.
     */
    protected SimpleDraweeView imageView;
    private TextView titleTextView;
    private TextView photoCountTextView;

    private MediaAlbum album;

    public AlbumWidget(Context context) {
        super(context);
        init();
    }

    public AlbumWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Set before inflating, so the inflated children stack vertically.
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.album_widget, this);
        imageView = findViewById(R.id.album_image);
        titleTextView = findViewById(R.id.album_title_text);
        photoCountTextView = findViewById(R.id.album_photo_count_text);
        setOnClickListener(v -> openAlbum());
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;
        imageView.setImageURI(MediaAlbumHelper.getImageUrl(getContext(), album));
        titleTextView.setText(album.getTitle());
        // The count is passed as a String, matching the same resource's use in AlbumHeaderView.
        photoCountTextView.setText(getContext().getString(R.string.common_photos_many, String.valueOf(album.getPhotoCount())));
    }

    private void openAlbum() {
        // Ignores taps before setAlbum has run.
        if (album != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("album", album);
            NavigationHelper.navigate(getContext(), R.id.album_fragment, arguments);
        }
    }
}
