/*
 * Loads one KNLTB player by the number passed in the arguments and fills a container with labelled
 * rows once the response arrives. onViewCreated finds the views, starts the request and logs the
 * screen. The callbacks then use the views kept in fields. A success calls showPlayer, which adds
 * a row per non-empty value and hides the loading view; a failure only hides the loading view.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A KNLTB player (argument tennisBondsnummer): club, levels and ratings, each shown when known.
 */
public class KnltbPlayerFragment extends Fragment {
    private static final String TAG = "KnltbPlayerFragment";

    /**
     * These views are set in onViewCreated and used later by the response callbacks.
     */
    private Toolbar toolbar;
    private ViewGroup container;
    private View loadingAnimationView;

    public static KnltbPlayerFragment newInstance(String tennisBondsnummer) {
        Bundle args = new Bundle();
        // This key must match the one read in onViewCreated.
        args.putString("tennisBondsnummer", tennisBondsnummer);

        KnltbPlayerFragment fragment = new KnltbPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public KnltbPlayerFragment() {
        // Passing the layout lets Fragment inflate the view itself, so there is no onCreateView.
        super(R.layout.knltb_player_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        container = view.findViewById(R.id.knltb_player_container);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        ToolbarHelper.init(toolbar, getString(R.string.members_knltb_player_title));

        VolleyFeedLoader.SocieVolleyFeedListener<KnltbPlayer> listener = new VolleyFeedLoader.SocieVolleyFeedListener<KnltbPlayer>(getContext()) {
            @Override
            public void onResponse(KnltbPlayer player) {
                // getView() is null once the view is destroyed, and a late response is then
                // dropped instead of touching views that are gone.
                if (getView() != null) {
                    showPlayer(player);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // The base listener's failure handling runs first; the view check below then only
                // hides the loading animation.
                super.onRequestFailed(statusCode, errorMessage);

                if (getView() != null) {
                    loadingAnimationView.setVisibility(View.GONE);
                }
            }
        };
        // requireArguments throws if the fragment was created without arguments, for example other
        // than through newInstance.
        new VolleyFeedLoader(listener, getContext()).getKnltbPlayer(requireArguments().getString("tennisBondsnummer"));

        UtilAnalytics.logScreen(getContext(), "KNLTB Player");
    }

    private void showPlayer(KnltbPlayer player) {
        // The toolbar keeps its generic title unless the player has a non-empty full name.
        if (!TextUtils.isEmpty(player.getFullName())) {
            toolbar.setTitle(player.getFullName());
        }
        // The rows appear in the order of these calls, and empty values are skipped, so the list
        // only holds known data.
        addInfo(R.string.members_knltb_number, player.getTennisBondsnummer());
        addInfo(R.string.members_knltb_club, player.getClubName());
        addInfo(R.string.members_knltb_level_single, player.getTennisLevelSingle());
        addInfo(R.string.members_knltb_level_double, player.getTennisLevelDouble());
        addInfo(R.string.members_knltb_rating_single, player.getTennisRatingSingle());
        addInfo(R.string.members_knltb_rating_double, player.getTennisRatingDouble());
        addInfo(R.string.members_knltb_padel_level, player.getPadelLevel());
        addInfo(R.string.members_knltb_padel_rating, player.getPadelRating());
        addInfo(R.string.members_knltb_match_rating, player.getMatchRating());
        loadingAnimationView.setVisibility(View.GONE);
    }

    private void addInfo(@StringRes int label, String value) {
        // An empty or null value adds no row at all, not even a blank one.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The row is inflated against the container without attaching it, so it gets that
        // container's layout params, and is then added explicitly.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.members_info_row, container, false);
        ((TextView) row.findViewById(R.id.info_label)).setText(label);
        ((TextView) row.findViewById(R.id.info_value)).setText(value);
        container.addView(row);
    }
}
