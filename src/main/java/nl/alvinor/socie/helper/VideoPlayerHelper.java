/*
 * Plays a video URL inside a fragment's layout. YouTube embed URLs are shown in a WebView and any
 * other URL in an ExoPlayer PlayerView, and a link button opens the same URL in an external app.
 * The owning fragment forwards pause, resume and view destruction; the helper owns the ExoPlayer
 * until destroyView releases it. Fullscreen requests from the WebView are shown as a
 * WebVideoFragment dialog.
 */
package nl.alvinor.socie.helper;

import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.news.WebVideoFragment;

public class VideoPlayerHelper {

    private final Fragment fragment;
    /**
     * Set only when init takes the ExoPlayer branch, and set back to null by destroyView.
     */
    private SimpleExoPlayer player;
    private WebView videoWebView;
    private TextView btnExternalVideo;
    private PlayerView playerView;

    /**
     * The views are looked up once, here. The fragment's view must already exist; otherwise all
     * three view fields stay null.
     */
    public VideoPlayerHelper(Fragment fragment) {
        this.fragment = fragment;

        View view = fragment.getView();
        if (view != null) {
            this.btnExternalVideo = view.findViewById(R.id.btnExternalVideo);
            this.playerView = view.findViewById(R.id.playerView);
            this.videoWebView = view.findViewById(R.id.videoWebView);
        }
    }

    public void init(String url) {
        if (url != null) {
            // The normalized URL decides the player: only a URL starting with the YouTube embed
            // prefix goes to the WebView, and this same URL is what the external button opens.
            String videoUrl = StringHelper.getYouTubeUrl(url);
            if (videoUrl.startsWith("https://www.youtube.com/embed")) {
                // video was uploaded to youtube. Use webview to show video.
                this.videoWebView.setVisibility(View.VISIBLE);
                // JavaScript must be on for the embedded web player to run.
                this.videoWebView.getSettings().setJavaScriptEnabled(true);
                this.videoWebView.loadUrl(videoUrl);

                if (fragment != null) {
                    // This client shows the WebView's fullscreen video in a dialog on the
                    // fragment's child fragment manager.
                    this.videoWebView.setWebChromeClient(new WebVideoChromeClient());
                } else {
                    this.videoWebView.setWebChromeClient(new WebChromeClient());
                }
            } else {
                // other video. Use ExoPlayer to show video.
                if (this.fragment.getActivity() != null) {
                    FragmentActivity activity = this.fragment.getActivity();
                    this.player = new SimpleExoPlayer.Builder(activity).build();
                    this.playerView.setPlayer(this.player);
                    // RESIZE_MODE_ZOOM fills the whole view and crops the video instead of showing
                    // black bars.
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    this.playerView.setVisibility(View.VISIBLE);

                    // "socie" is the user agent sent on the HTTP requests for the video.
                    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(activity, "socie");
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
                    // Only prepares the media; playWhenReady stays false by default, so playback
                    // waits until the user presses play.
                    this.player.prepare(videoSource);

                }
            }

            // post a link users can use to open the video url in a external application
            this.btnExternalVideo.setVisibility(View.VISIBLE);
            this.btnExternalVideo.setOnClickListener(view -> {
                if (this.fragment != null && this.fragment.getContext() != null) {
                    ActionHelper.openUrlExternal(this.fragment.getContext(), videoUrl);
                }
            });
        }

        // Underline the external link button.
        this.btnExternalVideo.setPaintFlags(this.btnExternalVideo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Only stops ExoPlayer playback and keeps its position; playback stays paused after resume
     * until the user plays again.
     */
    public void pause() {
        if (this.videoWebView != null) {
            // Notify the WebView it is hidden so it can reduce its resource usage.
            videoWebView.onPause();
        }
        if (this.player != null) {
            if (this.player.getPlayWhenReady()) {
                this.player.setPlayWhenReady(false);
            }
        }
    }

    public void resume() {
        if (this.videoWebView != null) {
            this.videoWebView.onResume();
        }
    }

    public void destroyView() {
        // release player to prevent memory leak.
        if (player != null) {
            // Setting the field to null after release makes a later pause skip the released
            // player.
            player.release();
            player = null;
        }
    }

    private class WebVideoChromeClient extends WebChromeClient {

        /**
         * The dialog shown now, or null. It lets a dialog's destroy event tell a user close apart
         * from one caused by onHideCustomView.
         */
        private WebVideoFragment webVideoFragment;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Each fullscreen request makes a new dialog fragment that wraps the WebView's custom
            // view.
            WebVideoFragment shown = new WebVideoFragment(view);
            webVideoFragment = shown;
            // A dialog closed by the user (back), not by onHideCustomView, tells the WebView that
            // its fullscreen ended.
            shown.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                // The identity check keeps a dialog closed through onHideCustomView, which clears
                // the field before dismissing, or an older replaced dialog from calling back into
                // the WebView.
                if (event == Lifecycle.Event.ON_DESTROY && webVideoFragment == shown) {
                    callback.onCustomViewHidden();
                }
            });
            shown.show(fragment.getChildFragmentManager(), "WEB_VIDEO_FRAGMENT");
        }

        @Override
        public void onHideCustomView() {
            // Clearing the field before dismiss means this dialog's ON_DESTROY no longer matches,
            // so onCustomViewHidden is not sent back to the WebView that asked to hide.
            WebVideoFragment shown = webVideoFragment;
            webVideoFragment = null;
            if (shown != null) {
                shown.dismiss();
            }
        }

    }
}
