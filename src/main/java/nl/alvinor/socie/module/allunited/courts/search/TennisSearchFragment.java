/*
 * A buddy search screen loads the club's tennis players once and leaves out the member that
 * DataController reports as the current user. It shows them in a list narrowed by the search
 * field. Every keystroke and every load result calls filter, which rebuilds the shown subset from
 * the full list using the current query. The empty message appears only after loading has ended
 * with nothing left to show. Tapping a row opens that member through MembershipHelper.
 */
package nl.alvinor.socie.module.allunited.courts.search;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Find a tennis buddy: the club's other players, filtered by the typed name; a tap opens the
 * member's profile.
 */
public class TennisSearchFragment extends Fragment {
    private static final String TAG = "TennisSearchFragment";

    /**
     * The full loaded list, minus the current user; the adapter's shown list is always a subset
     * rebuilt from it.
     */
    private final List<AppendedMembership> players = new ArrayList<>();
    private final PlayersAdapter adapter = new PlayersAdapter();
    private TextView emptyTextView;
    /**
     * Keeps the empty message hidden while the request is still pending.
     */
    private boolean isLoaded;
    /**
     * Kept trimmed and lower-cased; the empty string means no filter.
     */
    private String query = "";

    public TennisSearchFragment() {
        // Passing the layout to the Fragment constructor lets Fragment inflate it, so no
        // onCreateView is needed.
        super(R.layout.tennis_search_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tennis_search_find_buddy);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> NavigationHelper.navigateUp(getContext()));

        emptyTextView = view.findViewById(R.id.search_empty_text_view);
        RecyclerView recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        EditText searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Locale.ROOT is used here and in filter, so the query and the names are
                // case-folded the same way on any device locale.
                query = editable.toString().trim().toLowerCase(Locale.ROOT);
                adapter.filter();
            }
        });

        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<AppendedMembership[]>() {
            @Override
            public void onResponse(AppendedMembership... members) {
                Membership me = DataController.getInstance().getMeMembership();
                players.clear();
                for (AppendedMembership member : members) {
                    // A member is kept when the current user is unknown or the member has no id;
                    // otherwise ids are compared case-insensitively.
                    if (member != null && (me == null || member._id == null || !member._id.equalsIgnoreCase(me.get_id()))) {
                        players.add(member);
                    }
                }
                isLoaded = true;
                adapter.filter();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // A failure leaves the list as it was, which is empty on the first load, and marks
                // loading as finished so the empty message can show.
                isLoaded = true;
                adapter.filter();
            }
        }, getContext()).getTennisPlayers();
    }

    private final class PlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AppendedMembership> shown = new ArrayList<>();

        /**
         * A player matches when the query is empty or their lower-cased full name contains it as a
         * substring; players without a full name only appear while the query is empty.
         */
        void filter() {
            shown.clear();
            for (AppendedMembership player : players) {
                if (query.isEmpty() || (player.fullName != null && player.fullName.toLowerCase(Locale.ROOT).contains(query))) {
                    shown.add(player);
                }
            }
            notifyDataSetChanged();
            // Guarded because the text view is only set once the view has been created.
            if (emptyTextView != null) {
                emptyTextView.setVisibility(isLoaded && shown.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tennis_search_item, parent, false);
            // The ViewHolder is an empty anonymous subclass because RecyclerView.ViewHolder is
            // abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AppendedMembership player = shown.get(position);
            WidgetAvatar avatar = holder.itemView.findViewById(R.id.search_avatar_view);
            avatar.setBorderRadiusRounded();
            avatar.setPlaceholderText(player.avatarLetters);
            if (player.photo != null) {
                avatar.setImageURI(player.photo);
            }
            TextView nameTextView = holder.itemView.findViewById(R.id.search_name_text_view);
            nameTextView.setText(player.fullName);
            // The click listener is set on every bind, so a recycled row opens the player it shows
            // now.
            holder.itemView.setOnClickListener(v -> MembershipHelper.openMembership(v.getContext(), player));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
