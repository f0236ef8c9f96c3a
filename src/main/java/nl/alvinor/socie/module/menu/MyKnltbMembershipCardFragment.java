/*
 * Full-screen bottom sheet that fetches the user's KNLTB membership card as HTML and shows it in a
 * WebView, hiding a loading animation when the page finishes. In portrait, the WebView's width and
 * height are swapped and the view is turned a quarter turn, so the card is shown sideways across
 * the screen; in landscape it stays unrotated. onViewCreated wires the toolbar and WebView,
 * applies the rotation for the current configuration and starts the request, and
 * onConfigurationChanged applies the rotation again. The direction of the portrait turn follows
 * the landscape side the display was last turned to.
 */
package nl.alvinor.socie.module.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.KnltbMembershipCardResponse;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class MyKnltbMembershipCardFragment extends AbstractBottomSheetFullScreen {

	/**
	 * Quarter-turn angles used in portrait: 90 by default, and 270 once the display has last been
	 * seen at ROTATION_270.
	 */
	private static final int PORTRAIT_LEFT_ORIENTATION_WEB_VIEW_ROTATION = 90;
	private static final int PORTRAIT_RIGHT_ORIENTATION_WEB_VIEW_ROTATION = 270;

	private WebView webView;
	/**
	 * False until a ROTATION_270 display rotation is observed; a ROTATION_90 sets it back to
	 * false.
	 */
	private boolean isLastRotationRight;
	private View loadingAnimationView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching to the container; the view returned by the superclass call is
		// not used.
		return inflater.inflate(R.layout.my_knltb_membership_card_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitleText(R.string.tennis_knltb_my_membership_card);
		toolbar.setLeftVisibility(false);
		toolbar.setRightText(R.string.common_done);
		// Done dismisses the sheet, and the left toolbar button is hidden.
		toolbar.setRightOnClickListener(v -> dismiss());

		webView = view.findViewById(R.id.web_view);
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is enabled for the card HTML, and built-in zoom controls let the user enlarge
		// it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// loadingAnimationView is assigned further down, before the request that leads to
				// a page load is started.
				loadingAnimationView.setVisibility(View.GONE);
			}
		});

		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

		// Must run after webView is looked up, because it reads and changes the WebView's layout
		// params.
		updateWebViewRotation(getResources().getConfiguration());

		loadKnltbMembershipCard();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateWebViewRotation(newConfig);
	}

	private void updateWebViewRotation(Configuration newConfig) {
		//Reset
		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = 0;
		webView.setRotation(0);
		webView.setTranslationX(0);
		webView.requestLayout();

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Posted twice so that the size is measured after the reset layout request above has
			// been processed, not against the previous rotated size.
			webView.post(()-> {
				webView.post(()-> {
					int layoutHeight = webView.getHeight();
					int layoutWidth = webView.getWidth();

					ViewGroup.LayoutParams layoutParamsInside = webView.getLayoutParams();
					// Width and height are swapped so that, after a quarter turn, the view covers
					// the same area it did unrotated.
					layoutParamsInside.width = layoutHeight;
					layoutParamsInside.height = layoutWidth;

					int rotation;
					if (isLastRotationRight) {
						rotation = PORTRAIT_RIGHT_ORIENTATION_WEB_VIEW_ROTATION;
					} else {
						rotation = PORTRAIT_LEFT_ORIENTATION_WEB_VIEW_ROTATION;
					}
					webView.setRotation(rotation);
					// Rotation pivots on the view's center, which the swap has moved. For example,
					// a view measured 1000 wide and 1800 high becomes 1800 wide, and shifting it
					// by (1000 - 1800) / 2 = -400 lines its center up with the original area
					// again.
					webView.setTranslationX((layoutWidth - layoutHeight) / 2f);
					webView.requestLayout();
				});
			});
		}

		// Only the landscape rotations change the flag. In portrait (ROTATION_0 or ROTATION_180),
		// the value from the last landscape turn is kept and used by the posted rotation.
		if (getActivity() != null) {
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

			if (rotation == Surface.ROTATION_270) {
				isLastRotationRight = true;
			} else if (rotation == Surface.ROTATION_90) {
				isLastRotationRight = false;
			}
		}

	}

	private void loadKnltbMembershipCard() {
		// A new loader is created for each call, and the listener fills the WebView when the
		// response arrives.
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnKnltbMembershipCardListener(), getContext());
		volleyFeedLoader.getKnltbMembershipCard();
	}

	private class OnKnltbMembershipCardListener extends VolleyFeedLoader.SocieVolleyFeedListener<KnltbMembershipCardResponse> {

		@Override
		public void onResponse(KnltbMembershipCardResponse response) {
			// With a null response or empty HTML nothing is loaded, so onPageFinished does not
			// fire and the loading animation stays visible.
			if (response != null && !TextUtils.isEmpty(response.html)) {
				// Uses a null base URL, the text/html MIME type and the default encoding.
				webView.loadDataWithBaseURL(null, response.html, "text/html", null, null);
			}
		}
	}
}
