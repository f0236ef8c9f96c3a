/*
 * Shows the details of one MediaAlbum passed in as a serializable "album" argument. The screen has
 * a toolbar, a blurred background image loaded on a separate thread, the title, a line with the
 * publish date and photo count, and a linkified summary. It also recolours the hosting
 * MainActivity's bottom navigation, and the status bar, depending on whether this fragment is the
 * primary navigation fragment.
 */
package nl.alvinor.socie.module.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Date;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MediaAlbum;

import org.joda.time.DateTime;

public class AlbumInformationFragment extends Fragment {

    /**
     * Assigned from the arguments in onViewCreated; every setup method below reads it, so they
     * must run after that assignment.
     */
    private MediaAlbum album;

    public AlbumInformationFragment() {
        super(R.layout.album_information_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caller must supply arguments holding a MediaAlbum under the key "album".
        // requireArguments throws when there are none at all.
        Bundle arguments = requireArguments();
        album = (MediaAlbum) arguments.getSerializable("album");


        setupToolbar();
        setupBackgroundImage();
        setupNameText();
        setupPublishDatePhotoCountText();
        setupSummaryText();
        // The first view is treated as primary, so the bgDark and txtBlue navigation colours are
        // applied.
        updateBottomNavigationColor(true);

    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Before the view exists there is no toolbar to touch. When the fragment stops being
        // primary, the status bar is painted with the app's primary colour instead of setting up
        // the toolbar.
        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                setupToolbar();
            } else {
                int color = ColorHelper.getPrimaryColor(getContext());
                ToolbarHelper.paintStatusBar(getActivity(), color);
            }
            updateBottomNavigationColor(isPrimaryNavigationFragment);
        }

        updateBottomNavigationColor(isPrimaryNavigationFragment);
    }

    private void setupToolbar() {
        String title = getString(R.string.media_album_information);
        int titleTextColor = getResources().getColor(R.color.txtPrimary);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, titleTextColor);
        toolbar.setTitle(title);
    }

    /**
     * When primary, the background is bgDark with a txtBlue selected icon. Otherwise the
     * background is white, and the selected icon uses the primary colour only when that colour is
     * dark, falling back to txtBlue for a light primary.
     */
    private void updateBottomNavigationColor(boolean isPrimaryNavigationFragment) {
        // Only MainActivity offers the bottom navigation setters, so other hosts are left
        // unchanged.
        if (getActivity() instanceof MainActivity) {
            int iconBackgroundColor;
            int iconSelectedColor;
            if (isPrimaryNavigationFragment) {
                iconBackgroundColor = ContextCompat.getColor(requireContext(), R.color.bgDark);
                iconSelectedColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
            } else {
                iconBackgroundColor = ContextCompat.getColor(requireContext(), R.color.white);
                int primaryColor = ColorHelper.getPrimaryColor(getContext());
                if (!ColorHelper.isDarkColor(primaryColor)) {
                    iconSelectedColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
                } else {
                    iconSelectedColor = primaryColor;
                }
            }

            MainActivity activity = (MainActivity) requireActivity();
            activity.setBottomNavigationBackgroundColor(iconBackgroundColor);
            activity.setBottomNavigationSelectedIconColor(iconSelectedColor);
        }
    }

    /**
     * SOCIE albums with an image id use the thumbnail URL. Any other album, or a thumbnail lookup
     * that returns null, falls back to MediaAlbumHelper.getImageUrl.
     */
    private void setupBackgroundImage() {
        String imageUrl = null;
        String imageId = album.getImage_id();
        if (album.getType().equalsIgnoreCase("SOCIE") && !TextUtils.isEmpty(imageId)) {
            imageUrl = ImageHelper.getThumbImageById(getContext(), imageId);
        }
        if (imageUrl == null) {
            imageUrl = MediaAlbumHelper.getImageUrl(getContext(), album);
        }
        // A final copy is needed so the anonymous Runnable can use the URL.
        String finalImageUrl = imageUrl;

        // The download runs off the main thread. The result is posted back with runOnUiThread
        // because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = ImageHelper.getBitmapFromUrl(finalImageUrl);
                // A null bitmap, or a fragment no longer attached to an activity, ends the work
                // without touching any view.
                if (bitmap != null && getActivity() != null) {
                    ImageHelper.blurImage(getContext(), bitmap);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The view is gone when the user left the screen before the image arrived.
                            if (getView() != null) {
                                ImageView imageView = getView().findViewById(R.id.background_image);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

            }
        }).start();
    }

    private void setupNameText() {
        TextView textView = requireView().findViewById(R.id.title_text);
        textView.setText(album.getTitle());
    }

    private void setupPublishDatePhotoCountText() {
        TextView textView = requireView().findViewById(R.id.publish_date_photo_count_text);

        Date publishDate = album.getPublishDate();

        // The photo text is always built. With a publish date it is joined to the formatted date
        // through the common_separate_dot format; without one it is shown alone.
        String photoCountText = getString(R.string.common_photos_many, String.valueOf(album.getPhotoCount()));
        if (publishDate != null) {
            DateTime dateTime = new DateTime(publishDate);
            String text = getString(R.string.common_separate_dot, DateHelper.formatDate(getContext(), dateTime), photoCountText);
            textView.setText(text);
        } else {
            textView.setText(photoCountText);
        }
    }

    private void setupSummaryText() {
        TextView textView = requireView().findViewById(R.id.summary_text);
        String text = album.getSummary();
        TextViewHelper.setLinkifiedText(textView, text);

        // TextUtils.isEmpty treats null as empty, so a null or empty summary hides the view and it
        // takes no space.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        }
    }
}
