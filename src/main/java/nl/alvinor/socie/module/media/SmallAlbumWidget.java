package nl.alvinor.socie.module.media;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.R;

/**
 * An earlier album of a media page: an AlbumWidget with a smaller cover, two to a row.
 */
public class SmallAlbumWidget extends AlbumWidget {
    private static final String TAG = "SmallAlbumWidget";

    public SmallAlbumWidget(Context context) {
        super(context);
        init();
    }

    public SmallAlbumWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.media_small_album_image_height);
    }
}
