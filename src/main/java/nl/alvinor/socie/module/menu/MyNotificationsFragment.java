/*
 * Lists the current member's notifications in a pull-to-refresh RecyclerView, with a toolbar link
 * to notification settings and an empty-state view. Notifications are requested through
 * VolleyFeedLoader only when a NOTIFICATIONS module exists; otherwise the list is cleared straight
 * away. Each completed load passes the items to the adapter, stops both loading indicators and
 * toggles the empty view. One second later it deletes the stored per-membership notification set
 * and asks MainActivity to refresh its notifications icon. When the fragment becomes the primary
 * navigation fragment again, it reloads only if the module was marked for update.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class MyNotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Created once with the fragment and reused across reloads; updateNotifications replaces its
	 * contents.
	 */
	private final NotificationsAdapter adapter = new NotificationsAdapter();
	private SwipeRefreshLayout swipeRefreshLayout;
	private NoResultsView noResultsView;
	private View loadingAnimationView;

	/**
	 * Passing the layout id lets Fragment inflate it, so no onCreateView override is needed.
	 */
	public MyNotificationsFragment() {
		super(R.layout.my_notifications_fragment);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		noResultsView = view.findViewById(R.id.no_results_view);
		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

		initToolbar();
		initRecyclerView();
		initNoResultsView();

		swipeRefreshLayout.setOnRefreshListener(this);
		// First load; the loading animation stays visible until updateNotifications or a failed
		// request hides it.
		loadNotifications();

		UtilAnalytics.logScreen(getContext(), "Notifications", null, null);
	}

	@Override
	public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
		super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

		// Ignored before the view exists or when another fragment becomes primary.
		if (getView() == null || !isPrimaryNavigationFragment) {
			return;
		}

		// Reload when the notifications module was marked for update while this fragment was not shown
		Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");

		if (module != null && DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
			loadNotifications();
		}
	}

	private void initToolbar() {
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		ToolbarHelper.init(toolbar);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the settings action is consumed; other items return false so they can be
				// handled elsewhere.
				if (item.getItemId() == R.id.action_notifications_settings) {
					NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void initRecyclerView() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext()) {
			@Override
			protected boolean isDrawableVisible(int position, int dataSize) {
				// Hides the divider only for adapter position 1; every other position draws one.
				return position != 1;
			}
		};

		RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(dividerItemDecoration);
	}

	private void initNoResultsView() {
		Typeface fontAwesomeTypefaceRegular = ResourcesCompat.getFont(requireContext(), R.font.fontawesome_regular);
		// Icon code shown with the regular Font Awesome typeface loaded above.
		noResultsView.setIcon("FAR_F0F3");
		noResultsView.setIconTypeface(fontAwesomeTypefaceRegular);
		noResultsView.setText(R.string.members_notifications_empty_text);
	}

	private void loadNotifications() {
		Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");

		if (module != null) {
			OnNotificationsLoadedListener onNotificationsLoadedListener = new OnNotificationsLoadedListener(getContext());
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onNotificationsLoadedListener, getContext());
			volleyFeedLoader.getMyNotifications();
		} else {
			// Without a NOTIFICATIONS module, an empty varargs call clears the list and shows the
			// empty view without any request.
			updateNotifications();
		}
	}

	private void updateNotifications(Notification... items) {
		// Skipped when the fragment has no context, for example when a response arrives after the
		// fragment was detached.
		if (getContext() != null) {
			adapter.setNotifications(getContext(), items);
			// Clearing the counter is scheduled after every successful load, including one that
			// returns no items.
			updateNotificationCounter();

			swipeRefreshLayout.setRefreshing(false);
			loadingAnimationView.setVisibility(View.GONE);

			//Check if we have results
			if (items.length > 0) {
				noResultsView.setVisibility(View.GONE);
			} else {
				noResultsView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateNotificationCounter() {
		if (getView() != null) {
			// Runs after one second, and only if the view still exists when this is called.
			getView().postDelayed(new UpdateNotificationsCounterRunnable(), 1000L);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh takes the same path as the first load.
		loadNotifications();
	}

	private final class OnNotificationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Notification[]> {

		private OnNotificationsLoadedListener(Context context) {
			super(context);
		}

		@Override
		public void onResponse(Notification... items) {
			updateNotifications(items);
		}

		@Override
		public void onRequestFailed(int code, ErrorMessage errorMessage) {
			// The superclass handles the error itself; this only stops both loading indicators and
			// keeps the current list.
			super.onRequestFailed(code, errorMessage);

			swipeRefreshLayout.setRefreshing(false);
			loadingAnimationView.setVisibility(View.GONE);
		}
	}

	private class UpdateNotificationsCounterRunnable implements Runnable {
		@Override
		public void run() {
			if (getContext() != null) {
				// Deletes the whole set stored for the current membership, which hides the badge
				// that MenuItemView derives from it; this needs both a context and a membership.
				if (DataController.getInstance().getMeMembership() != null) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(DataController.getInstance().getMeMembership().get_id() + "_notificationCounter");
					editor.apply();
				}
			}

			// The activity's icon is refreshed even when the preference could not be cleared.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).updateNotificationsIcon();
			}
		}
	}
}
