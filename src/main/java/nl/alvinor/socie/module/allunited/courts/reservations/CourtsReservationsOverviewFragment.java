/*
 * Shows one pager tab per tennis day, each a TennisCourtsFragment for that date, with a button to
 * start a new reservation. onViewCreated reads the module argument, sets up the toolbar and
 * button, shows a single loading page, and then requests the days. The button has to be looked up
 * before the request, because the response reads its size and sets its visibility. When days
 * arrive, the loading page is replaced by the day pages, and the button is shown only if at least
 * one day came back. A failed request is handled as an empty day list.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

import org.joda.time.LocalDate;

public class CourtsReservationsOverviewFragment extends ViewPagerFragment {

    private Module module;
    private View newReservationButton;

    public CourtsReservationsOverviewFragment() {
        super(R.layout.courts_reservations_overview_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            module = (Module) arguments.getSerializable("module");
        }

        initToolbar();
        initNewReservationButton();
        initLoadingView();
        loadTennisDays();
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        toolbar.setTitle(getString(R.string.tennis_court_reservation_overview));
    }

    private void initNewReservationButton() {
        newReservationButton = requireView().findViewById(R.id.new_reservation_button);
        newReservationButton.setOnClickListener(v ->
                NewReservationFragment.newInstance(module.get_id())
                        .show(getChildFragmentManager(), "NEW_RESERVATION"));
    }

    private void initLoadingView() {
        // A single loading page with no tab titles fills the pager until the day list arrives.
        setFragments(Collections.singletonList(new LoadingFragment()), Collections.emptyList());
    }

    private void loadTennisDays() {
        new VolleyFeedLoader(new OnTennisDaysLoadedListener(), getContext()).getTennisDays();
    }

    private void updateTennisDays(TennisDay... tennisDays) {
        // getContext returns null once the fragment is no longer attached, and in that case
        // nothing is built.
        Context context = getContext();
        if (context == null) {
            return;
        }
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> tabTitles = new ArrayList<>();
        // Each day becomes one page whose arguments carry the module and the day's begin date as a
        // LocalDate. Its tab is titled with the capitalized day-of-week name from DateHelper.
        for (TennisDay tennisDay : tennisDays) {
            if (tennisDay == null || tennisDay.getBeginDate() == null) {
                return;
            }
            LocalDate localDate = new LocalDate(tennisDay.getBeginDate());
            LocalDate today = LocalDate.now();
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putSerializable("date", localDate);
            TennisCourtsFragment fragment = new TennisCourtsFragment();
            fragment.setArguments(bundle);
            // Each page gets the button's footprint as extra space below its last item.
            fragment.setDividerDecorationLastItemBottomSpace(getNewReservationButtonSpace());
            CharSequence title = StringHelper.capitalize(DateHelper.getDayOfWeek(context, localDate));
            fragments.add(fragment);
            tabTitles.add(String.valueOf(title));
        }
        // With an empty array this sets empty lists, which removes the loading page.
        setFragments(fragments, tabTitles);
    }

    /**
     * Returns twice the bottom margin plus the height, read at call time. Example: a 16px margin
     * and a 56px height give (16 << 1) + 56 = 88px. Layout params without margins give just the
     * height.
     */
    private int getNewReservationButtonSpace() {
        int newReservationButtonSpace = 0;

        ViewGroup.LayoutParams layoutParams = newReservationButton.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            newReservationButtonSpace = marginLayoutParams.bottomMargin;
        }

        newReservationButtonSpace <<= 1;
        newReservationButtonSpace += newReservationButton.getHeight();

        return newReservationButtonSpace;
    }

    private class OnTennisDaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]> {
        @Override
        public void onResponse(TennisDay... tennisDays) {
            // Pages are rebuilt before the button visibility is set; an empty array both empties
            // the pager and hides the button.
            updateTennisDays(tennisDays);
            if (tennisDays.length > 0) {
                newReservationButton.setVisibility(View.VISIBLE);
            } else {
                newReservationButton.setVisibility(View.GONE);
            }
        }

        /**
         * Calling onResponse with no arguments passes an empty array, so a failure looks like a
         * day list with no days.
         */
        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onResponse();
        }
    }
}
