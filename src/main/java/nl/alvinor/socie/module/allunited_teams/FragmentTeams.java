/*
 * Serves two screens, chosen by whether the arguments hold team_id. Without it, the module's teams
 * load into a plain list of names. Tapping a team navigates to team_matches_fragment with that
 * team's id and name. With it, the team's matches load once and are split by begin time into
 * coming and past lists. The radio group then switches which list is shown without a new request.
 */
package nl.alvinor.socie.module.allunited_teams;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AllUnitedTeam.AllUnitedTeamMatch;
import nl.alvinor.socie.model.Module;

/**
 * Root of the teams module: the module's teams; a tapped team opens this screen again
 * (team_matches_fragment, with team_id and team_name) to list that team's coming matches or its
 * results.
 */
public class FragmentTeams extends Fragment {
    private static final String TAG = "FragmentTeams";

    private String moduleId;
    private String teamId;
    private String teamName;
    private ListView listView;
    /**
     * Both lists are refilled on each response and reused by showMatches on every radio change.
     */
    private final List<AllUnitedTeamMatch> upcoming = new ArrayList<>();
    private final List<AllUnitedTeamMatch> results = new ArrayList<>();

    public FragmentTeams() {
        super(R.layout.fragment_teams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = requireArguments();
        moduleId = arguments.getString("module_id");
        teamId = arguments.getString("team_id");
        teamName = arguments.getString("team_name");
        Module module = (Module) arguments.getSerializable("module");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The team name on the matches screen, otherwise the module name, otherwise empty.
        ToolbarHelper.init(toolbar, teamId != null ? teamName : module != null ? module.getName() : "");
        listView = view.findViewById(R.id.list_view);

        RadioGroup matchesGroup = view.findViewById(R.id.matches_group);
        if (teamId == null) {
            // The teams screen has no choice between coming matches and results.
            matchesGroup.setVisibility(View.GONE);
            loadTeams();
        } else {
            matchesGroup.setOnCheckedChangeListener((group, checkedId) -> showMatches());
            loadMatches();
        }
    }

    private void loadTeams() {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedTeam[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedTeam... teams) {
                // An answer that arrives after the fragment lost its context is dropped.
                if (getContext() == null) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (AllUnitedTeam team : teams) {
                    names.add(team.name);
                }
                // Names keep the order of teams, so a list position indexes the teams array
                // directly.
                listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, row, position, id) -> {
                    Bundle data = new Bundle();
                    data.putString("module_id", moduleId);
                    data.putString("team_id", teams[position]._id);
                    data.putString("team_name", teams[position].name);
                    NavigationHelper.navigate(getContext(), R.id.team_matches_fragment, data);
                });
            }
        }, getContext()).getAllUnitedTeams(moduleId);
    }

    private void loadMatches() {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedTeamMatch[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedTeamMatch... matches) {
                Date now = new Date();
                upcoming.clear();
                results.clear();
                for (AllUnitedTeamMatch match : matches) {
                    (match.beginDate.after(now) ? upcoming : results).add(match);
                }
                showMatches();
            }
        }, getContext()).getAllUnitedTeamMatches(moduleId, teamId);
    }

    private void showMatches() {
        if (getContext() == null) {
            return;
        }
        // Any checked button other than results, including none checked (-1), shows the coming
        // matches.
        boolean isUpcoming = ((RadioGroup) requireView().findViewById(R.id.matches_group)).getCheckedRadioButtonId() != R.id.matches_results;
        listView.setAdapter(new AdapterTeamMatch(getContext(), isUpcoming ? upcoming : results, isUpcoming, teamName));
    }
}
