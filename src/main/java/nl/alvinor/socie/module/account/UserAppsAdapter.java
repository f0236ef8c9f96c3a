/*
 * Feeds the horizontal "other apps" list in the switcher sheet. It shows one UserAppView tile per
 * community other than the one now open, and can add one trailing add-app tile. setUserMemberships
 * filters and stores the list. getItemCount and getItemViewType then place the add tile right
 * after the last membership. Only membership tiles receive data when bound.
 */
package nl.alvinor.socie.module.account;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.nested.UserMemberships;

public class UserAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int USER_APP_VIEW_TYPE = 1;
    private static final int ADD_USER_APP_VIEW_TYPE = 2;

    /**
     * Holds only the filtered memberships. Position i of a membership tile indexes this list
     * directly.
     */
    private final ArrayList<UserMemberships> userMemberships = new ArrayList<>();

    /**
     * Fixed at construction, so the add tile cannot be switched on or off later without a new
     * adapter.
     */
    private final boolean isAddAppButtonVisible;

    public UserAppsAdapter(boolean isAddAppButtonVisible) {
        this.isAddAppButtonVisible = isAddAppButtonVisible;
    }

    /**
     * Replaces the list with every entry whose community is non-null and whose id differs,
     * ignoring case, from the open community's id. If no community is open, the list stays empty,
     * and at most the add tile remains. For example, communities A, B and C with B open give A and
     * C.
     */
    public void setUserMemberships(@NonNull Collection<UserMemberships> userMemberships) {
        this.userMemberships.clear();

        Community currentCommunity = DataController.getInstance().getCommunity();
        if (currentCommunity != null) {
            String currentCommunityId = currentCommunity.get_id();
            for (UserMemberships nextUserMemberships : userMemberships) {
                if (nextUserMemberships.community != null && !currentCommunityId.equalsIgnoreCase(nextUserMemberships.community._id)) {
                    this.userMemberships.add(nextUserMemberships);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Every tile gets wrap-content width and match-parent height, so tiles line up side by side in
     * the horizontal list. Any view type other than the membership type builds the add tile.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);

        if (viewType == USER_APP_VIEW_TYPE) {
            UserAppView userAppView = new UserAppView(parent.getContext());
            viewHolder = new UserAppViewHolder(userAppView);
        } else {
            AddUserAppView addUserAppView = new AddUserAppView(parent.getContext());
            viewHolder = new AddUserAppViewHolder(addUserAppView);
        }

        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    /**
     * The add tile is not bound, so it never reads from the list; this keeps its position, which
     * is past the end of the list, from being used as an index.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder genericViewHolder, int position) {
        if (genericViewHolder instanceof UserAppViewHolder) {
            UserMemberships userMemberships = this.userMemberships.get(position);
            UserAppViewHolder userAppViewHolder = (UserAppViewHolder) genericViewHolder;
            userAppViewHolder.view.setUserMembership(userMemberships);
        }
    }

    /**
     * For example, 3 memberships with the add tile enabled gives 4 items, and 0 memberships with
     * it enabled still gives 1.
     */
    @Override
    public int getItemCount() {
        int itemCount = userMemberships.size();

        if (isAddAppButtonVisible) {
            itemCount++;
        }

        return itemCount;
    }

    /**
     * Positions below the list size are memberships, and any later position is the add tile. With
     * 3 memberships, positions 0 to 2 are tiles and position 3 is the add tile.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < userMemberships.size()) {
            return USER_APP_VIEW_TYPE;
        } else {
            return ADD_USER_APP_VIEW_TYPE;
        }
    }

    private static final class UserAppViewHolder extends RecyclerView.ViewHolder {

        private final UserAppView view;

        private UserAppViewHolder(@NonNull UserAppView view) {
            super(view);

            this.view = view;
        }
    }

    private static final class AddUserAppViewHolder extends RecyclerView.ViewHolder {

        private AddUserAppViewHolder(@NonNull AddUserAppView view) {
            super(view);
        }
    }
}
