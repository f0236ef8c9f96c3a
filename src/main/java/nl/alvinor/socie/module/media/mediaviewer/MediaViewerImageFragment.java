/*
 * Displays one zoomable image over a blurred copy of itself, with a shadow gradient and a
 * share/download menu, as a page of the media viewer. The image URL comes from the arguments,
 * either a KeyId resolved to a large-image URL through ImageHelper or a URL string. onViewCreated
 * resolves the URL first. It then starts a background thread that loads and blurs the backdrop,
 * sets up the foreground controller and touch handling, and paints the gradient. The page needs a
 * parent fragment whose view contains top_view_group.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;

public class MediaViewerImageFragment extends Fragment implements OnMenuClickListener {

	private static final String IMAGE_ID_KEY = "image_id";
	private static final String IMAGE_URL_KEY = "image_url";

	private ZoomableDraweeView foregroundImageView;
	private ImageView backgroundImageView;
	private View overlayViewGroup;

	private String imageUrl;

	public MediaViewerImageFragment() {
		super(R.layout.media_viewer_image_fragment);
	}

	public static MediaViewerImageFragment newInstance(final KeyId id) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable(IMAGE_ID_KEY, id);
		final MediaViewerImageFragment mediaViewerImageFragment = new MediaViewerImageFragment();
		mediaViewerImageFragment.setArguments(bundle);
		return mediaViewerImageFragment;
	}

	public static MediaViewerImageFragment newInstance(final String url) {
		final Bundle bundle = new Bundle();
		bundle.putString(IMAGE_URL_KEY, url);
		final MediaViewerImageFragment mediaViewerImageFragment = new MediaViewerImageFragment();
		mediaViewerImageFragment.setArguments(bundle);
		return mediaViewerImageFragment;
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A KeyId takes precedence if both keys are present. With neither, imageUrl keeps any
		// value given to setImageUrl, or stays null.
		if (getArguments() != null) {
			if (getArguments().containsKey(IMAGE_ID_KEY)) {
				final KeyId imageId = (KeyId) requireArguments().getSerializable(IMAGE_ID_KEY);
				imageUrl = ImageHelper.getLargeImageById(getContext(), imageId.get_id());
			} else if (getArguments().containsKey(IMAGE_URL_KEY)) {
				imageUrl = requireArguments().getString(IMAGE_URL_KEY);
			}
		}
		backgroundImageView = view.findViewById(R.id.background_image_view);
		foregroundImageView = view.findViewById(R.id.foreground_image_view);
		overlayViewGroup = view.findViewById(R.id.overlay_view_group);

		// The backdrop is loaded on its own thread. The blurred result is handed back to the main
		// thread, because only the main thread may touch views.
		new Thread(new LoadBackgroundImageRunnable()).start();
		initForegroundImage();
		initShadowGradient();
	}

	public void setImageUrl(final String imageUrl) {
		// This value is overwritten in onViewCreated when the arguments carry either key. Later
		// menu clicks use whatever is stored here.
		this.imageUrl = imageUrl;
	}

	private void initForegroundImage() {
		final Uri imageUri = Uri.parse(imageUrl);

		final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(imageUri)
				.build();

		foregroundImageView.setController(controller);

		// The touch listener gets the parent fragment and its top bar, so gestures on this page
		// can act on views outside it.
		final View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);
		final MediaViewerTouchListener touchListener = new MediaViewerTouchListener(getParentFragment(), foregroundImageView, backgroundImageView, overlayViewGroup, topViewGroup);
		foregroundImageView.setOnTouchListener(touchListener);
	}

	private class LoadBackgroundImageRunnable implements Runnable {

		@Override
		public void run() {
			final Bitmap bitmap = ImageHelper.getBitmapFromUrl(imageUrl);
			// If the bitmap cannot be loaded, the backdrop stays empty.
			if (bitmap != null) {
				ImageHelper.blurImage(getContext(), bitmap);
				final SetBackgroundImageRunnable setBackgroundImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, bitmap);
				// A fragment that is no longer attached when the thread finishes has no activity,
				// so the result is dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(setBackgroundImageRunnable);
				}
			}
		}
	}

	private void initShadowGradient() {
		final int shadowColor = ContextCompat.getColor(getContext(), R.color.bgPopUp);
		// The four colours are spread evenly down the overlay. The top third fades from shadow to
		// clear, the middle third stays clear, and the bottom third fades back to shadow.
		final int[] shadowColors = new int[]{shadowColor, Color.TRANSPARENT, Color.TRANSPARENT, shadowColor};
		final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		overlayViewGroup.setBackground(gradientDrawable);
	}

	@Override
	public void onMenuClick() {
		// Both listeners take the URL as it is at the time of the click.
		final OnShareClickListener shareOnClickListener = new OnShareClickListener(imageUrl);
		final OnDownloadClickListener downloadOnClickListener = new OnDownloadClickListener(imageUrl);

		final BottomSheetOption shareBottomSheetOption = new BottomSheetOption();
		shareBottomSheetOption.setIcon(getContext().getString(R.string.fa_share));
		shareBottomSheetOption.setLabel(getContext().getString(R.string.common_share));
		shareBottomSheetOption.setOnClickListener(shareOnClickListener);

		final BottomSheetOption downloadBottomSheetOption = new BottomSheetOption();
		downloadBottomSheetOption.setIcon(getContext().getString(R.string.fa_cloud_download_alt));
		downloadBottomSheetOption.setLabel(getContext().getString(R.string.common_download));
		downloadBottomSheetOption.setOnClickListener(downloadOnClickListener);

		// The options appear in this order, share first, then download.
		final List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
		bottomSheetOptions.add(shareBottomSheetOption);
		bottomSheetOptions.add(downloadBottomSheetOption);

		// The sheet uses the dark theme to match the viewer's backdrop.
		final GenericBottomSheet genericBottomSheet = GenericBottomSheet.darkTheme(getContext());
		genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
		genericBottomSheet.show();
	}
}
