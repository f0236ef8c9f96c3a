/*
 * The first step of a reservation: it builds a checkbox list of candidate players and a guest
 * counter, then hands the ticked players plus generated guests to the court-time step. Candidates
 * come from the user's cached membership, the cached family memberships and a tennis-players
 * request. They are merged by lower-cased id, the first occurrence is kept, and only memberships
 * with an external reference qualify. showPlayers runs after the cached candidates are added and
 * again after the request, adding boxes only for players not yet shown. State lives in fields, so
 * ticks and the guest count outlast a re-created view of this fragment.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;

/**
 * The first step of a new reservation: the players (the user, then family members, then the
 * club's other members) and the number of guests. Guests travel among the players as memberships
 * without an external reference (TennisCourtsHelper.getGuestAmount counts them). Arguments:
 * "module_id" and "module".
 */
public class NewReservationPlayersFragment extends Fragment {
    private static final String TAG = "NewReservationPlayersFragment";
    /**
     * Upper bound of the guest counter; setGuestAmount clamps the count to the range 0 to 3.
     */
    private static final int MAX_GUESTS = 3;

    /** Candidate players by membership id; the user first. */
    private final Map<String, AppendedMembership> players = new LinkedHashMap<>();
    /**
     * Uses the same keys as players, in display order. next reads ticks from here, so only players
     * with a box can be selected.
     */
    private final Map<String, CheckBox> checkBoxes = new LinkedHashMap<>();
    private String meMembershipId;
    private ViewGroup playersViewGroup;
    private TextView guestsTextView;
    /**
     * A field rather than view state, so the count survives Back from the next step and is redrawn
     * by setGuestAmount in onViewCreated.
     */
    private int guestAmount;

    public NewReservationPlayersFragment() {
        super(R.layout.new_reservation_players_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.courts_new_reservation);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> {
            // This fragment's parent is the nav host, and the nav host's parent is the dialog that
            // holds the reservation, so the back arrow closes the whole reservation.
            Fragment dialog = getParentFragment() != null ? getParentFragment().getParentFragment() : null;
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismiss();
            }
        });

        playersViewGroup = view.findViewById(R.id.players_view_group);
        guestsTextView = view.findViewById(R.id.guests_text_view);
        view.findViewById(R.id.guests_decrease_button).setOnClickListener(v -> setGuestAmount(guestAmount - 1));
        view.findViewById(R.id.guests_increase_button).setOnClickListener(v -> setGuestAmount(guestAmount + 1));
        view.findViewById(R.id.next_button).setOnClickListener(v -> next());
        // Shows the current count, which is 0 when the fragment is first created.
        setGuestAmount(guestAmount);

        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null && meMembership.appendedMembership != null) {
            meMembershipId = meMembership.get_id();
            AppendedMembership me = meMembership.appendedMembership;
            // addPlayer drops members without an external reference, and such members count as
            // guests. A copy carrying the user's reference keeps the user in the list and out of
            // the guest count, and leaves the cached membership unchanged.
            if (TextUtils.isEmpty(me.externalReference)) {
                AppendedMembership withReference = new AppendedMembership();
                withReference._id = me._id;
                withReference.fullName = me.fullName;
                withReference.avatarLetters = me.avatarLetters;
                withReference.photo = me.photo;
                withReference.image_id = me.image_id;
                withReference.isVisible = me.isVisible;
                withReference.externalReference = DataController.getInstance().getUserMembershipExternalReference();
                me = withReference;
            }
            addPlayer(me);
        }
        List<AppendedMembership> family = DataController.getInstance().getMeFamilyMemberships();
        if (family != null) {
            for (AppendedMembership member : family) {
                addPlayer(member);
            }
        }
        showPlayers();

        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<AppendedMembership[]>() {
            @Override
            public void onResponse(AppendedMembership... members) {
                for (AppendedMembership member : members) {
                    addPlayer(member);
                }
                // The response can arrive after the view is gone; showPlayers then returns at
                // once, and the players are still kept for a later view.
                showPlayers();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
            }
        }, getContext()).getTennisPlayers();
    }

    private void addPlayer(AppendedMembership member) {
        if (member != null && member._id != null && !TextUtils.isEmpty(member.externalReference)
                && !players.containsKey(member._id.toLowerCase())) {
            // The key is lower-cased, so ids that differ only in letter case appear once. The
            // user, added first, wins over the same member in later lists.
            players.put(member._id.toLowerCase(), member);
        }
    }

    private void showPlayers() {
        if (getView() == null) {
            return;
        }
        for (Map.Entry<String, AppendedMembership> entry : players.entrySet()) {
            // The boxes outlive the view; a view made again (Back from the next step) gets new ones
            // with the same ticks.
            CheckBox previous = checkBoxes.get(entry.getKey());
            // A box still attached to the current group means the player is already shown, so
            // skipping it shows each player once per view.
            if (previous != null && previous.getParent() == playersViewGroup) {
                continue;
            }
            CheckBox checkBox = new CheckBox(getContext());
            // Compared without regard to case because the keys are lower-cased.
            boolean isMe = entry.getKey().equalsIgnoreCase(meMembershipId);
            String name = entry.getValue().fullName;
            checkBox.setText(isMe ? getString(R.string.courts_me, name) : name);
            // The user always plays in their own reservation.
            checkBox.setChecked(isMe || previous != null && previous.isChecked());
            // Disabled so the user's tick cannot be removed.
            checkBox.setEnabled(!isMe);
            checkBoxes.put(entry.getKey(), checkBox);
            playersViewGroup.addView(checkBox);
        }
    }

    private void setGuestAmount(int guestAmount) {
        // Example: 3 + 1 clamps to 3, and 0 − 1 clamps to 0.
        this.guestAmount = Math.max(0, Math.min(MAX_GUESTS, guestAmount));
        guestsTextView.setText(String.valueOf(this.guestAmount));
    }

    private void next() {
        ArrayList<AppendedMembership> selected = new ArrayList<>();
        for (Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isChecked()) {
                // Never null, because every box key was put into players before its box was made.
                selected.add(players.get(entry.getKey()));
            }
        }
        // Each guest is a new membership named with the guest string and without an external
        // reference, so the next step can count the guests with getGuestAmount.
        for (int i = 0; i < guestAmount; i++) {
            selected.add(TennisCourtsHelper.newGuest(getString(R.string.courts_guest)));
        }
        // With no ticked player and no guest there is nothing to reserve, so the button does
        // nothing.
        if (selected.isEmpty()) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable("module", requireArguments().getSerializable("module"));
        // An ArrayList, so it can go into the Bundle as a Serializable.
        arguments.putSerializable("players", selected);
        NavHostFragment.findNavController(this).navigate(R.id.new_reservation_court_time_fragment, arguments);
    }
}
