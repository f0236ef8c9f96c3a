/*
 * Feeds the "sign in as" list with the user's memberships, leaving out the one currently in use.
 * It builds on ExpandableRecyclerViewAdapter: the list goes to the base class through setItems,
 * and view types the base class reports as positive are handled by the base class. Rows of the
 * type defined here become UserMembershipView rows. The list is read once from DataController when
 * the adapter is constructed and is not refreshed afterwards.
 */
package nl.alvinor.socie.module.account;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.ExpandableRecyclerViewAdapter;

public class UserMembershipsAdapter extends ExpandableRecyclerViewAdapter {
    /**
     * Given to the base adapter as its collapsed count.
     */
    private static final int COLLAPSED_MEMBERSHIP_COUNT = 3;
    private static final int MEMBERSHIP_VIEW_TYPE = 1;

    private final List<Membership> memberships = new ArrayList<>();

    /**
     * Drops the entry whose id matches the current membership's id, ignoring case. For example,
     * memberships m1, m2 and m3 with m2 in use leave m1 and m3.
     */
    public UserMembershipsAdapter() {
        super(COLLAPSED_MEMBERSHIP_COUNT);

        String meMembershipId = DataController.getInstance().getMeMembership().get_id();
        for (Membership nextMembership : DataController.getInstance().getMeMemberships()) {
            if (!nextMembership.get_id().equalsIgnoreCase(meMembershipId)) {
                memberships.add(nextMembership);
            }
        }

        setItems(memberships);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == MEMBERSHIP_VIEW_TYPE) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            UserMembershipView userMembershipView = new UserMembershipView(parent.getContext());
            viewHolder = new UserMembershipViewHolder(userMembershipView);
            viewHolder.itemView.setLayoutParams(layoutParams);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    /**
     * position indexes the memberships list directly, so rows of this type must sit at the first
     * positions, before any rows the base class adds.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserMembershipViewHolder) {
            AppendedMembership appendedMembership = memberships.get(position).appendedMembership;
            UserMembershipViewHolder userMembershipViewHolder = (UserMembershipViewHolder) viewHolder;
            userMembershipViewHolder.view.setMembership(appendedMembership);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    /**
     * A positive value from the base class marks one of its own rows and is passed through. Zero
     * or below means a membership row.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);

        if (itemViewType > 0) {
            return itemViewType;
        } else {
            return MEMBERSHIP_VIEW_TYPE;
        }
    }

    private static final class UserMembershipViewHolder extends RecyclerView.ViewHolder {

        private final UserMembershipView view;

        private UserMembershipViewHolder(@NonNull UserMembershipView view) {
            super(view);

            this.view = view;
        }
    }
}
