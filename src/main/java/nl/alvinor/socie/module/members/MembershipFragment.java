/*
 * Shows one member's profile and keeps it up to date. loadMembership requests the membership; a
 * success stores it in membership and calls showMembership, which fills the header and rebuilds
 * the info rows. The "More" button only acts once membership is set. A fragment result from an
 * edit sheet triggers loadMembership again, and showMembership clears the old rows before adding
 * the new ones.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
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
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Person;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * A member's profile (argument membership_id): avatar, name and the contact data the member's
 * privacy settings show the reader. "More" opens the member's actions; the profile reloads when
 * one of the edit sheets saved it.
 */
public class MembershipFragment extends Fragment {
    private static final String TAG = "MembershipFragment";

    private String membershipId;
    /**
     * Null until the first successful response, which openMoreContactInfo checks before opening
     * its sheet.
     */
    private CommunityMembershipResponse membership;

    private View contentView;
    private View loadingAnimationView;
    private WidgetAvatar avatar;
    private TextView nameTextView;
    private TextView subtitleTextView;
    private ViewGroup infoContainer;

    public static MembershipFragment newInstance(String membershipId) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);

        MembershipFragment fragment = new MembershipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MembershipFragment() {
        super(R.layout.membership_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on each view creation, so reloads always use the id the fragment was created with.
        membershipId = requireArguments().getString("membership_id");

        contentView = view.findViewById(R.id.membership_content);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        avatar = view.findViewById(R.id.membership_avatar);
        nameTextView = view.findViewById(R.id.membership_name);
        subtitleTextView = view.findViewById(R.id.membership_subtitle);
        infoContainer = view.findViewById(R.id.membership_info_container);

        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.members_profile_title));

        view.findViewById(R.id.membership_more_button).setOnClickListener(v -> openMoreContactInfo());

        // Registered on the activity's fragment manager and tied to the view's lifecycle, so the
        // sheet's result reaches this fragment and the listener goes away with the view. The
        // result bundle is ignored; the profile is simply fetched again.
        requireActivity().getSupportFragmentManager().setFragmentResultListener(AbstractBottomSheetEditMembership.RESULT_MEMBERSHIP_EDITED,
                getViewLifecycleOwner(), (key, result) -> loadMembership());

        loadMembership();

        UtilAnalytics.logScreen(getContext(), "Membership");
    }

    private void openMoreContactInfo() {
        if (membership == null) {
            return;
        }
        // With no MEMBERS module, the sheet gets a null module id.
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        new BottomSheetMoreContactInfo(requireContext(), module != null ? module.get_id() : null, membership).show();
    }

    private void loadMembership() {
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse>(getContext()) {
                    @Override
                    public void onResponse(CommunityMembershipResponse response) {
                        // A response that arrives after the view is gone is dropped and not even
                        // stored in membership.
                        if (getView() == null) {
                            return;
                        }
                        membership = response;
                        showMembership();
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        if (getView() != null) {
                            loadingAnimationView.setVisibility(View.GONE);
                        }
                    }
                };

        // Each call starts a new request; the result listener can call this several times in one
        // view's life.
        new VolleyFeedLoader(listener, getContext()).getCommunityMembership(membershipId);
    }

    private void showMembership() {
        Context context = requireContext();

        avatar.setBorderRadiusRounded();
        avatar.setPlaceholderText(MembershipHelper.getAvatarLetters(membership.appendedMembership));
        avatar.setImageURI(MembershipHelper.getAvatarUrl(context, membership.appendedMembership));
        nameTextView.setText(MembershipHelper.getFullName(context, membership.appendedMembership));
        subtitleTextView.setText(membership.subtitle);
        subtitleTextView.setVisibility(TextUtils.isEmpty(membership.subtitle) ? View.GONE : View.VISIBLE);

        // Rows from an earlier load are removed first; without this, each reload after an edit
        // would add a second copy of every row.
        infoContainer.removeAllViews();
        // A missing person becomes a blank Person, so each field read below stays free of null
        // checks.
        Person person = membership.person != null ? membership.person : new Person();
        addInfo(R.string.common_email_address, person.emailAddress);
        addInfo(R.string.common_phone_number, person.phoneNumber);
        addInfo(R.string.members_mobile_number, person.mobileNumber);
        // A missing address passes null, which addInfo skips.
        addInfo(R.string.members_address, membership.address != null ? membership.address.fullAddress : null);
        addInfo(R.string.members_date_of_birth, person.birthDate);
        // A null gender is skipped before the helper is called.
        addInfo(R.string.common_gender, person.gender != null ? MembershipHelper.getGender(context, person.gender) : null);
        addInfo(R.string.members_about_me, person.about);

        // The content only becomes visible after a successful load. A failed load hides the
        // loading view and leaves the content as it was.
        contentView.setVisibility(View.VISIBLE);
        loadingAnimationView.setVisibility(View.GONE);
    }

    /** A labelled row, left out when there is no value (unknown, or hidden by the member). */
    private void addInfo(@StringRes int label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The row is inflated against the container without attaching it, then added, so it uses
        // the container's layout params.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.members_info_row, infoContainer, false);
        ((TextView) row.findViewById(R.id.info_label)).setText(label);
        ((TextView) row.findViewById(R.id.info_value)).setText(value);
        infoContainer.addView(row);
    }
}
