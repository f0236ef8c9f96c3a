package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The video surface of a media viewer page. Its own controls are off (the page shows a
 * PlayerControlView in its overlay), so touches go to the page's touch listener.
 */
public class MediaViewerPlayerView extends PlayerView {
    private static final String TAG = "MediaViewerPlayerView";

    public MediaViewerPlayerView(Context context) {
        super(context);
        init();
    }

    public MediaViewerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setUseController(false);
    }
}
