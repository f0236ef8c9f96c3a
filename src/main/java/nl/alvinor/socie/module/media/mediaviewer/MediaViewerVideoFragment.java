/*
 * Shows one pager page that plays a video, either a server file streamed over HTTP or a local uri.
 * onViewCreated reads the arguments and finds the views. It then starts a worker thread that
 * builds a still image for the backdrop, builds the player, and attaches a
 * MediaViewerTouchListener bound to the parent fragment. Playback starts on resume, stops and
 * rewinds on pause, and the player is released on destroy. The menu offers one option, which
 * downloads server videos into a folder named after the community.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.util.Util;

public class MediaViewerVideoFragment extends Fragment implements OnMenuClickListener {

    /**
     * Set only when no moment_file argument exists.
     */
    private Uri uri;
    /**
     * Looked up by id in onViewCreated; it stays null for local uri pages and when the id is
     * unknown.
     */
    private File file;
    private MediaViewerPlayerView playerView;

    @Nullable
    private ImageView backgroundImageView;

    @Nullable
    private View overlayViewGroup;

    /**
     * Stays null when neither source yields a media source.
     */
    @Nullable
    private ExoPlayer exoPlayer;

    public MediaViewerVideoFragment() {
        super(R.layout.media_viewer_video_fragment);
    }

    public static MediaViewerVideoFragment newInstance(MomentFile file) {
        Bundle args = new Bundle();
        // Read first in onViewCreated, so it takes precedence over a uri.
        args.putSerializable("moment_file", file);

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaViewerVideoFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        // Stored as a string and parsed back into a Uri in onViewCreated.
        args.putSerializable("uri", uri.toString());

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MomentFile momentFile = (MomentFile) this.requireArguments().getSerializable("moment_file");
        if (momentFile != null) {
            // The file is fetched fresh from DataController by its id, not taken from the
            // serialized argument.
            this.file = DataController.getInstance().getFile(momentFile.get_id());
        } else {
            this.uri = Uri.parse(this.requireArguments().getString("uri"));
        }

        this.backgroundImageView = view.findViewById(R.id.background_image_view);
        this.playerView = view.findViewById(R.id.player_view);
        this.overlayViewGroup = view.findViewById(R.id.overlay_view_group);

        // Downloading an image or decoding a video frame blocks, so it runs off the main thread
        // while the player is built below; the result is posted back to the UI thread.
        new Thread(new LoadBackgroundImageRunnable()).start();

        this.initPlayerView();

        this.initShadowGradient();
    }

    private void initPlayerView() {
        MediaSource mediaSource = null;

        if (this.file != null) {
            Uri videoUri = Uri.parse(FileHelper.getFileUrl(this.file.get_id()));
            // Streams with the user agent "socie" and default timeouts; the final true allows
            // redirects between http and https.
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("socie", DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)).createMediaSource(videoUri);
        } else if (this.uri != null) {
            // DefaultDataSourceFactory reads local content and file uris.
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this.getContext(), "socie")).createMediaSource(this.uri);
        }

        if (mediaSource != null) {
            this.exoPlayer = new SimpleExoPlayer.Builder(this.getContext()).build();
            // Preparing only loads the media; playback begins when onResume sets playWhenReady.
            this.exoPlayer.prepare(mediaSource);

            // The parent's toolbar is passed as a second overlay, so it fades along with this
            // page's overlay group.
            View toolbarView = this.getParentFragment().getView().findViewById(R.id.top_view_group);
            // The listener is given the parent fragment, whose view must contain the view pager
            // and which is dismissed after a fling if it is a DialogFragment.
            final MediaViewerTouchListener viewerTouchListener = new MediaViewerTouchListener(this.getParentFragment(), this.playerView, this.backgroundImageView, overlayViewGroup, toolbarView);
            this.playerView.setPlayer(this.exoPlayer);
            this.playerView.setOnTouchListener(viewerTouchListener);

            PlayerControlView playerControlView = this.getView().findViewById(R.id.player_control_view);
            playerControlView.setPlayer(this.exoPlayer);
        }
    }

    @Override
    public void onMenuClick() {
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(this.getContext().getString(R.string.fa_cloud_download_alt));
        bottomSheetOption.setLabel(this.getContext().getString(R.string.common_download));
        bottomSheetOption.setOnClickListener(new OnDownloadClickListener());

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(bottomSheetOption);

        GenericBottomSheet genericBottomSheet = GenericBottomSheet.darkTheme(this.getContext());
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.exoPlayer != null) {
            this.exoPlayer.setPlayWhenReady(false);
            // Rewinding on pause makes the video start from the beginning each time the page
            // resumes.
            this.exoPlayer.seekTo(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.exoPlayer != null) {
            this.exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.exoPlayer != null) {
            // Released only when the fragment itself is destroyed, not when its view is.
            this.exoPlayer.release();
        }
    }

    private void initShadowGradient() {
        int start = ContextCompat.getColor(getContext(), R.color.bgPopUp);

        // The four colors are spread evenly, so the shade fades from full bgPopUp at the top to
        // transparent one third of the way down and stays clear below.
        int[] gradientColors = {start, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        overlayViewGroup.setBackground(gradientDrawable);
    }

    private class OnDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A page from a local uri has no server file, and without a current community there is
            // no folder name; in both cases nothing is downloaded.
            if (file == null || DataController.getInstance().getCommunity() == null) {
                return;
            }

            Activity activity = Util.getActivityByContext(getContext());

            String url = FileHelper.getFileUrl(file.get_id());
            // The mime type is fixed as MP4, whatever the file's real format.
            String mimeType = "video/mp4";

            String type = getString(R.string.common_video);
            String communityName = DataController.getInstance().getCommunity().getName();
            if (TextUtils.isEmpty(communityName)) {
                // TextUtils.isEmpty also treats a null name as empty, so the app name is used in
                // both cases.
                communityName = MediaViewerVideoFragment.this.getString(R.string.app_name);
            }

            // For example, a community named Club with the label Video gives the folder
            // "Club/Video".
            String path = communityName + "/" + type;
            // The full URL is passed as the file name.
            String name = url;

            DownloadHelper.downloadFile(activity, url, mimeType, path, name);
        }
    }

    private class LoadBackgroundImageRunnable implements Runnable {
        /**
         * Lets the IOException that close() declares escape run() undeclared.
         */
        @SneakyThrows
        @Override
        public void run() {
            Bitmap inputBitmap = null;

            // A server file uses its first image in the large size; a local uri uses a
            // representative frame chosen by the retriever.
            if (file != null && file.getImages() != null && !file.getImages().isEmpty()) {
                inputBitmap = ImageHelper.getBitmapFromUrl(ImageHelper.getLargeImageById(getContext(), file.getImages().get(0).get_id()));
            } else if (uri != null) {
                MediaMetadataRetriever metaRetriever = null;

                try {
                    metaRetriever = new MediaMetadataRetriever();
                    // The view's context stays set when the fragment detaches while this runs.
                    metaRetriever.setDataSource(playerView.getContext(), uri);
                    inputBitmap = metaRetriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    // A uri the retriever cannot read or decode leaves the page without a backdrop.
                } finally {
                    // close() is available from Android Q; older releases use release().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        metaRetriever.close();
                    } else {
                        metaRetriever.release();
                    }
                }
            }

            if (inputBitmap != null) {
                // Drawing onto a new bitmap of the same size gives a mutable ARGB_8888 copy,
                // whatever config the source bitmap had.
                Bitmap bitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(inputBitmap, 0, 0, null);

                SetBackgroundImageRunnable setBackgroundImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, bitmap);
                // getActivity() returns null once the fragment is detached, and the bitmap is then
                // dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(setBackgroundImageRunnable);
                }
            }
        }
    }
}
