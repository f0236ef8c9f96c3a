/*
 * Shows a refreshable list of the user's court reservations together with the current court
 * status, and opens the new-reservation dialog. onViewCreated reads the module argument, wires the
 * views, then starts two independent feed requests whose listeners push their results into the
 * shared adapter. Two flags record which request has answered, and the spinner and refresh
 * indicator stop only once both are set. Pull-to-refresh repeats both requests, and so does
 * regaining window focus when DataController reports an update for this module. The list's last
 * item gets bottom room matching the new-reservation button's footprint.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class CourtsReservationsFragment extends Fragment {

    private final CourtsReservationsAdapter courtsReservationsAdapter = new CourtsReservationsAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingAnimationView;
    private View newReservationButton;
    /**
     * Set by the reservations listener, including after a failed request, and read by the status
     * listener to decide whether loading is finished.
     */
    private boolean isMyReservationsLoaded;
    /**
     * Set by the status listener, or set directly when the preferences hide the status widget, so
     * the reservations listener never waits for a request that was not made.
     */
    private boolean isTennisCourtStatusLoaded;
    private Module module;
    /**
     * Height of the new-reservation button plus twice its bottom margin, measured after layout; it
     * stays 0 until the posted measurement runs.
     */
    private int verticalBottomSpace;

    public CourtsReservationsFragment() {
        super(R.layout.courts_reservations_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module has to be read first, because the toolbar title, the button click and the
        // status request all use it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            module = (Module) arguments.getSerializable("module");
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadMyReservations();
            loadTennisCourtStatus();
        });

        newReservationButton = view.findViewById(R.id.new_reservation_button);
        // Opens the new-reservation dialog as a child fragment for this module's id.
        newReservationButton.setOnClickListener(v ->
                NewReservationFragment.newInstance(module.get_id())
                        .show(getChildFragmentManager(), "NEW_RESERVATION"));
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        initToolbar();
        initRecyclerView();
        initVerticalBottomSpace();
        loadMyReservations();
        loadTennisCourtStatus();
        // Reloads both feeds on regaining window focus, but only when DataController's
        // removeObjectIdToUpdate returns true for this module id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            boolean isReloaded = DataController.getInstance()
                    .removeObjectIdToUpdate(module.get_id());
            if (isReloaded) {
                loadMyReservations();
                loadTennisCourtStatus();
            }
        });
        UtilAnalytics.logScreen(getContext(), "Tennis Courts Reservations");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(courtsReservationsAdapter);
        recyclerView.addItemDecoration(new CourtsReservationsDividerDecoration());
    }

    private void initVerticalBottomSpace() {
        // Posted so the button has been laid out and getHeight no longer returns 0. Example: a
        // 56px button with a 16px bottom margin gives 56 + (16 << 1) = 88px.
        newReservationButton.post(() -> {
            verticalBottomSpace = newReservationButton.getHeight();
            ViewGroup.LayoutParams layoutParams = newReservationButton.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                verticalBottomSpace += marginLayoutParams.bottomMargin << 1;
            }
        });
    }

    /**
     * Each call creates a fresh listener, and its response replaces the adapter's reservations.
     */
    private void loadMyReservations() {
        new VolleyFeedLoader(new OnMyReservationsLoadedListener(), getContext()).getTennisCourtReservations("ALLUNITED_COURTS_RESERVATIONS");
    }

    private void loadTennisCourtStatus() {
        // The status request is made only when preferences exist and do not hide the court status
        // widget.
        if (module.getPreferences() != null && !module.getPreferences().isWidgetCourtStatusHidden) {
            new VolleyFeedLoader(new OnTennisCourtStatusLoadedListener(), getContext()).getAllUnitedCourtStatus();
        } else {
            // No status to wait for, so the reservations alone end the loading state.
            isTennisCourtStatusLoaded = true;
        }
    }

    private class OnMyReservationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtReservation[]> {
        @Override
        public void onResponse(TennisCourtReservation... tennisCourtReservations) {
            courtsReservationsAdapter.setReservations(tennisCourtReservations);
            isMyReservationsLoaded = true;
            if (isTennisCourtStatusLoaded) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        /**
         * Calling onResponse with no arguments hands the adapter an empty array, so the loading
         * state still ends after a failure.
         */
        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onResponse();
        }
    }

    private class OnTennisCourtStatusLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppAllUnitedCourtStatus> {
        @Override
        public void onResponse(AppAllUnitedCourtStatus courtStatus) {
            courtsReservationsAdapter.setCourtStatus(courtStatus);
            isTennisCourtStatusLoaded = true;
            if (isMyReservationsLoaded) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        /**
         * A failure passes a null status to the adapter, so the loading state still ends.
         */
        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onResponse(null);
        }
    }

    private final class CourtsReservationsDividerDecoration extends SocieDividerDecoration {
        private CourtsReservationsDividerDecoration() {
            super(getResources().getDimensionPixelSize(R.dimen.spacing_half));
        }

        /**
         * The last adapter position gets a bottom offset of verticalBottomSpace instead of the
         * base divider spacing; every other position uses the base decoration.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter != null) {
                int lastItemPosition = adapter.getItemCount() - 1;
                int viewPosition = parent.getChildAdapterPosition(view);
                if (viewPosition == lastItemPosition) {
                    outRect.bottom = verticalBottomSpace;
                    return;
                }
            }
            super.getItemOffsets(outRect, view, parent, state);
        }

        /**
         * Tells the base decoration that spacing is visible only at the last position.
         */
        @Override
        protected boolean isSpacingVisible(int currentPosition, int lastItemPosition) {
            return currentPosition == lastItemPosition;
        }
    }
}
