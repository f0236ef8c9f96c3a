/*
 * Detail screen for one notification passed in the arguments under "notification". It shows the
 * notification in a NotificationView in detail mode, plus the first image when it has one, which
 * opens a media viewer on tap. It then marks the notification as read by removing its id from the
 * per-membership preference set that drives the menu badge.
 */
package nl.alvinor.socie.module.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.widget.WidgetAvatar;

public class NotificationFragment extends Fragment {

	private Notification notification;

	public NotificationFragment() {
		super(R.layout.notification_fragment);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// requireArguments throws if the fragment was created without arguments, so callers must
		// supply the serialized notification.
		notification = (Notification) requireArguments().getSerializable("notification");

		initToolbar();
		initImage();

		NotificationView notificationView = view.findViewById(R.id.notification_view);
		// Detail mode is set before the notification is bound to the view.
		notificationView.setDetailFragment(true);
		notificationView.setNotification(notification);

		markNotificationAsRead();
	}

	private void initToolbar() {
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		ToolbarHelper.init(toolbar);
	}

	private void initImage() {
		WidgetAvatar imageView = requireView().findViewById(R.id.image_view);
		// Hidden unless a non-empty large image URL is found for the first image; any further
		// images are ignored.
		imageView.setVisibility(View.GONE);
		if (notification.images != null && !notification.images.isEmpty()) {
			String imageId = notification.images.get(0).get_id();
			String url = ImageHelper.getLargeImageById(getContext(), imageId);
			if (!TextUtils.isEmpty(url)) {
				// A tap opens the same large URL in a media viewer.
				OnImageClickListener imageClickListener = new OnImageClickListener(url);
				imageView.setImageURI(url);
				imageView.setOnClickListener(imageClickListener);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void markNotificationAsRead() {
		Membership meMembership = DataController.getInstance().getMeMembership();

		if (meMembership != null) {
			String membershipId = meMembership.get_id();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Copy the stored set; the instance returned by getStringSet must not be modified
			Set<String> notificationCounter = new HashSet<>(prefs.getStringSet(membershipId + "_notificationCounter", new HashSet<>()));
			// Removing an id that is not in the set changes nothing. The set is written back even
			// when it becomes empty, and an empty set hides the menu badge.
			notificationCounter.remove(notification._id);

			SharedPreferences.Editor prefsEditor = prefs.edit();

			prefsEditor.putStringSet(membershipId + "_notificationCounter", notificationCounter);
			// apply() writes to disk asynchronously, while the in-memory preferences reflect the
			// change at once.
			prefsEditor.apply();
		}
	}

	private final class OnImageClickListener implements View.OnClickListener {

		private final String imageUrl;

		private OnImageClickListener(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View view) {
			// Uses the child fragment manager, so the viewer is tied to this fragment.
			MediaViewerFragment.newInstance(imageUrl).show(getChildFragmentManager(), "MEDIA_VIEWER");
		}
	}
}
