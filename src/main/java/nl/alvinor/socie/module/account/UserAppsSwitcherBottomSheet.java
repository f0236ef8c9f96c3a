/*
 * A bottom sheet that lets the user switch accounts. It lists the user's other memberships in the
 * current community, under a header showing the current membership, and a horizontal row of other
 * communities. The memberships list comes from a UserMembershipsAdapter built from DataController
 * when the sheet is constructed. The community row is loaded from the network through
 * VolleyFeedLoader. When that response arrives, the listener fills UserAppsAdapter, swaps the
 * loading animation for the content, and hides the community section if it has no items.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public final class UserAppsSwitcherBottomSheet extends BottomSheetDialog {

    /**
     * Created when the sheet is constructed, so DataController must already hold the current
     * membership and the membership list at that point.
     */
    private final UserMembershipsAdapter userMembershipsAdapter = new UserMembershipsAdapter();
    /**
     * Assigned in initOtherAppsRecyclerView, which onCreate calls before the load starts. The
     * response listener can therefore rely on it being non-null.
     */
    private UserAppsAdapter userAppsAdapter;

    private AppendedMembership membership;

    public UserAppsSwitcherBottomSheet(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        setContentView(R.layout.user_apps_switcher_bottom_sheet);
    }

    /**
     * The init steps run in this order so that the adapter exists before loadUserMemberships
     * starts the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        membership = DataController.getInstance().getMeMembership().appendedMembership;

        MyMembershipHeaderView myMembershipHeaderView = findViewById(R.id.my_membership_header_view);
        myMembershipHeaderView.setMembership(membership);

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnCancelClickListener());

        expandBottomSheet();
        initSignInAsVisibility();
        initSignInAsText();
        initSignInAsRecyclerView();
        initOtherAppsText();
        initOtherAppsRecyclerView();
        loadUserMemberships();
    }

    /**
     * setSkipCollapsed makes a drag-down from expanded dismiss the sheet instead of stopping at
     * the collapsed height.
     */
    private void expandBottomSheet() {
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The section is shown only with more than one membership. The adapter drops the current
     * membership, so with exactly one there is nothing to list.
     */
    private void initSignInAsVisibility() {
        List<Membership> meMemberships = DataController.getInstance().getMeMemberships();

        View signInAsViewGroup = findViewById(R.id.sign_in_as_view_group);
        if (meMemberships != null && meMemberships.size() > 1) {
            signInAsViewGroup.setVisibility(View.VISIBLE);
        } else {
            signInAsViewGroup.setVisibility(View.GONE);
        }
    }

    private void initSignInAsText() {
        String signInAsText = getContext().getString(
                R.string.user_memberships_sign_in_as,
                "");

        TextView signInAsTextView = findViewById(R.id.sign_in_as_text_view);
        signInAsTextView.setText(signInAsText);
    }

    private void initSignInAsRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        SocieDividerDecoration divider = new SocieDividerDecoration(getContext());

        RecyclerView recyclerView = findViewById(R.id.sign_in_as_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userMembershipsAdapter);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * The checks run in order and the first match wins, so the all-united check comes before every
     * named app type. Any other app type falls back to the generic other-apps text.
     */
    private void initOtherAppsText() {
        String otherAppsText;
        if (Util.isAppTypeAllUnited(getContext())) otherAppsText = getContext().getString(R.string.common_other_clubs);

        else if (Util.isAppType(getContext(), "CHURCH")) otherAppsText = getContext().getString(R.string.common_other_churches);

        else if (Util.isAppType(getContext(), "RKK")) otherAppsText = getContext().getString(R.string.common_other_parishes);

        else if (Util.isAppType(getContext(), "SCHOOLS")) otherAppsText = getContext().getString(R.string.common_other_schools);

        else if (Util.isAppType(getContext(), "MIDWIVES")) otherAppsText = getContext().getString(R.string.common_other_midwives);

        else if (Util.isAppType(getContext(), "SCOUTING_NL")) otherAppsText = getContext().getString(R.string.common_other_associations);

        else otherAppsText = getContext().getString(R.string.common_other_apps);

        TextView otherAppsTextView = findViewById(R.id.other_apps_text_view);
        otherAppsTextView.setText(otherAppsText);
    }

    private void initOtherAppsRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userAppsAdapter = new UserAppsAdapter(isAddAppButtonVisible());

        RecyclerView recyclerView = findViewById(R.id.apps_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userAppsAdapter);
    }

    /**
     * Non-premium apps always show the add tile. Premium apps show it only when the stored flag
     * "hasMultiplePremiumCommunities" is true, and a missing flag counts as false.
     */
    private boolean isAddAppButtonVisible() {
        boolean showAddAppButton;
        boolean isPremiumApp = Util.isPremiumApp(getContext());
        if (isPremiumApp) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean hasMultiplePremiumCommunities = sharedPreferences.getBoolean("hasMultiplePremiumCommunities", false);
            showAddAppButton = hasMultiplePremiumCommunities;
        } else {
            showAddAppButton = true;
        }

        return showAddAppButton;
    }

    private void loadUserMemberships() {
        OnUserMembershipsLoadedListener onUserMembershipsLoadedListener = new OnUserMembershipsLoadedListener(getContext());

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onUserMembershipsLoadedListener, getContext());
        volleyFeedLoader.getMembershipsAvailable();
    }

    /**
     * Runs only after the response has filled the adapter. Before that, the whole content view is
     * hidden behind the loading animation.
     */
    private void updateOtherAppsVisibility() {
        TextView otherAppsTextView = findViewById(R.id.other_apps_text_view);
        RecyclerView appsRecyclerView = findViewById(R.id.apps_recycler_view);

        boolean isOtherAppsVisible = isOtherAppsVisible();
        if (isOtherAppsVisible) {
            otherAppsTextView.setVisibility(View.VISIBLE);
            appsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            otherAppsTextView.setVisibility(View.GONE);
            appsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The count includes the add tile. So with the add tile enabled, the section stays visible
     * even when no other community was returned.
     */
    private boolean isOtherAppsVisible() {
        return userAppsAdapter.getItemCount() > 0;
    }

    private class OnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private final class OnUserMembershipsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> {

        private OnUserMembershipsLoadedListener(Context context) {
            super(context);
        }

        /**
         * The list is set first so that the visibility check that follows sees the new item count.
         */
        @Override
        public void onResponse(UserMemberships... userMembershipsArray) {
            List<UserMemberships> userMembershipsList = Arrays.asList(userMembershipsArray);

            userAppsAdapter.setUserMemberships(userMembershipsList);

            findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
            findViewById(R.id.content_view).setVisibility(View.VISIBLE);

            updateOtherAppsVisibility();
        }
    }
}
