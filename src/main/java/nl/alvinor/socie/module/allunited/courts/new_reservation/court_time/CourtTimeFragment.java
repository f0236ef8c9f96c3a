/*
 * A tabbed screen lets the user pick a court and time for each day. It shows a single loading tab,
 * then requests the tennis days, and replaces the tabs with the result. Each day from today onward
 * becomes a TennisCourtsFragment tab titled with its capitalised day name. The "module" and
 * "players" arguments pass through unchanged, together with that tab's date. A failed request ends
 * in an empty tab set rather than a lasting loading tab.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.joda.time.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

/**
 * The second step of a new reservation: one tab per reservation day, each a TennisCourtsFragment
 * of the chosen players in which the user picks a court and time. Arguments: "module" and
 * "players" (an ArrayList of AppendedMembership, guests included).
 */
public class CourtTimeFragment extends ViewPagerFragment {
    private static final String TAG = "CourtTimeFragment";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout, so back navigation is only wired when one exists.
        if (toolbar != null) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());
        }
        setToolbarTitle(getString(R.string.courts_choose_court_time));
        // A single untitled loading page stands in until the days arrive and setFragments is
        // called again.
        setFragments(Collections.singletonList(new LoadingFragment()), Collections.emptyList());

        // Both callbacks end in showDays, so the loading page is replaced whether the request
        // succeeds or fails.
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]>() {
            @Override
            public void onResponse(TennisDay... tennisDays) {
                showDays(tennisDays);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // With no arguments the loop in showDays adds nothing, so the pager is set to zero
                // tabs.
                showDays();
            }
        }, getContext()).getTennisDays();
    }

    /**
     * The response can arrive after the fragment has lost its context or arguments, and in that
     * case nothing is changed.
     */
    private void showDays(TennisDay... tennisDays) {
        Context context = getContext();
        if (context == null || getArguments() == null) {
            return;
        }
        Serializable module = getArguments().getSerializable("module");
        Serializable players = getArguments().getSerializable("players");

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (TennisDay tennisDay : tennisDays) {
            // Days without a begin date are skipped because the tab's date and title both come
            // from it.
            if (tennisDay == null || tennisDay.getBeginDate() == null) {
                continue;
            }
            LocalDate date = new LocalDate(tennisDay.getBeginDate());
            // isBefore is strict, so today's tab is kept and only earlier days are dropped.
            if (date.isBefore(LocalDate.now())) {
                continue;
            }
            // Each tab gets its own Bundle: module and players are shared as they were received,
            // and only the date differs.
            Bundle arguments = new Bundle();
            arguments.putSerializable("module", module);
            arguments.putSerializable("date", date);
            arguments.putSerializable("players", players);
            TennisCourtsFragment fragment = new TennisCourtsFragment();
            fragment.setArguments(arguments);
            fragment.setIsCreatingReservation(true);
            fragments.add(fragment);
            // Titles are added in the same order as the fragments, so index i of each list
            // describes the same tab.
            titles.add(String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(context, date))));
        }
        setFragments(fragments, titles);
    }
}
