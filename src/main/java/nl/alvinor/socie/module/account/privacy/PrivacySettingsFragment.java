/*
 * Shows and edits one membership's privacy settings in a full-screen bottom sheet. It resolves the
 * membership id, loads the editable privacy record, then the user's groups, and builds the toggle
 * rows only after both calls return. Toggles, the visibility dialog and the group picker all write
 * into the shared membershipPrivacy object. Saving copies that object into a patch body and, on
 * success, reloads the user's own membership before closing. Church apps whose members module is
 * not editable use the Scipio load and patch calls, and church apps also get a first-name format
 * choice and one combined address toggle.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipExtraField;
import nl.alvinor.socie.model.MembershipPrivacyValue;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.model.Person;
import nl.alvinor.socie.model.ScipioFirstNameFormat;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Screen state runs one way: network results fill membershipPrivacy and myGroups, the views read
 * them once to set their initial state, and then the views' listeners write user choices back into
 * membershipPrivacy until save reads it.
 */
public class PrivacySettingsFragment extends AbstractBottomSheetFullScreen {

    /**
     * Resolved in setMembershipId and used as the target of both the load and the patch request,
     * so it must be set before either request is made.
     */
    private String membershipId;
    /**
     * The single mutable record for the whole screen: toggle listeners, the visibility dialog and
     * SelectGroupsFragment all hold or change this same instance, and patchMembershipPrivacy reads
     * it. It stays null until the load returns, and also after a failed load.
     */
    private CommunityEditableMembershipPrivacy membershipPrivacy;
    /**
     * Null until the groups request returns, and also after that request fails; getSelectedGroups
     * then treats every selection as empty.
     */
    private MyGroupsResponse myGroups;

    private BottomSheetToolbar toolbar;
    private TextView profileVisibilityButton;
    private View selectedGroupsView;
    private TextView selectedGroupsCountTextView;
    private TextView selectedGroupNamesTextView;
    private ViewGroup visibleProfileDataViewGroup;
    private VisibleProfileDataGroupView personalizationGroupView;
    private VisibleProfileDataGroupView firstNameOrInitialsGroupView;
    private VisibleProfileDataGroupView personalInformationGroupView;
    private VisibleProfileDataGroupView contactInformationGroupView;
    private VisibleProfileDataGroupView addressGroupView;
    private VisibleProfileDataGroupView additionalInformationGroupView;
    private View loadingAnimationView;

    private OnSavedListener onSavedListener;

    /**
     * The id travels in the arguments bundle under "membership_id" so it survives fragment
     * re-creation; setMembershipId reads the same key back.
     */
    public static PrivacySettingsFragment newInstance(String membershipId) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        PrivacySettingsFragment fragment = new PrivacySettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout below is used as the view; the super call's return value is ignored.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.privacy_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before loadEditableMembershipPrivacy, because both load endpoints take
        // membershipId.
        setMembershipId();
        // initToolbar looks the toolbar up through requireView, so it only works from this point
        // on, when the view already exists.
        initToolbar();

        profileVisibilityButton = view.findViewById(R.id.profile_visibility_button);
        selectedGroupsView = view.findViewById(R.id.selected_groups_view);
        selectedGroupsCountTextView = view.findViewById(R.id.selected_groups_count_text_view);
        selectedGroupNamesTextView = view.findViewById(R.id.selected_group_names_text_view);
        visibleProfileDataViewGroup = view.findViewById(R.id.visible_profile_data_view_group);
        personalizationGroupView = view.findViewById(R.id.personalization_group_view);
        firstNameOrInitialsGroupView = view.findViewById(R.id.first_name_or_initials_group_view);
        personalInformationGroupView = view.findViewById(R.id.personal_information_group_view);
        contactInformationGroupView = view.findViewById(R.id.contact_information_group_view);
        addressGroupView = view.findViewById(R.id.address_group_view);
        additionalInformationGroupView = view.findViewById(R.id.additional_information_group_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // The click handlers are attached before the load finishes, so each handler has to cope
        // with membershipPrivacy still being null.
        initProfileVisibilityButton();
        initSelectedGroupsView();
        loadEditableMembershipPrivacy();
        // When the window regains focus, for example after the group picker closes, only the
        // visibility label and the selected-groups summary are refreshed. The toggle rows are not
        // rebuilt, because they already hold their own state.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            updateProfileVisibility();
            updateSelectedGroups();
        });
        UtilAnalytics.logScreen(getContext(), "MEMBER_PRIVACY_UPDATE");
    }

    public void setOnSavedListener(OnSavedListener onSavedListener) {
        this.onSavedListener = onSavedListener;
    }

    /**
     * Both the toolbar's left button and the base sheet's cancel path end here. Nothing is sent to
     * the server, so any edits made to membershipPrivacy are simply dropped along with the
     * fragment.
     */
    @Override
    public void cancel() {
        madeChanges();
        super.cancel();
    }

    /**
     * An explicit argument wins. If it is missing or null, the id falls back to the signed-in
     * user's own membership. If neither exists, membershipId stays null and is passed to the
     * requests as null.
     */
    private void setMembershipId() {
        if (getArguments() != null) {
            membershipId = getArguments().getString("membership_id");
        }
        if (membershipId == null) {
            Membership membership = DataController.getInstance().getMeMembership();
            if (membership != null) {
                membershipId = membership.get_id();
            }
        }
    }

    private void initToolbar() {
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_privacy_settings);
        // The left button cancels without saving, and the right button sends the patch.
        // patchMembershipPrivacy disables both buttons until the request chain finishes.
        toolbar.setLeftOnClickListener((v) -> cancel());
        toolbar.setRightOnClickListener((v) -> patchMembershipPrivacy());
    }

    private void initProfileVisibilityButton() {
        profileVisibilityButton.setOnClickListener((v) -> {
            // Clicks that arrive before the privacy record loads, after a failed load, or while
            // the fragment is detached do nothing.
            if (getContext() == null || membershipPrivacy == null) {
                return;
            }
            ProfileVisibilityDialog dialog = new ProfileVisibilityDialog(getContext(), membershipPrivacy.visibilityLevel);
            // The chosen level is stored right away on the shared record, and both summaries are
            // refreshed. Choosing SPECIFIED_GROUPS opens the group picker at once, so the user can
            // fill the group list that this level depends on.
            dialog.setOnSelectListener((visibilityLevel -> {
                membershipPrivacy.visibilityLevel = visibilityLevel;
                updateProfileVisibility();
                updateSelectedGroups();
                if (visibilityLevel == MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
                    showSelectGroups();
                }
            }));
            dialog.show();
        });
    }

    private void initSelectedGroupsView() {
        selectedGroupsView.setOnClickListener((v) -> showSelectGroups());
    }

    /**
     * Passes the current myGroups, which may be null if the groups request failed. It also hands
     * over the same membershipPrivacy instance, so any change the picker makes to that object is
     * what gets saved here.
     */
    private void showSelectGroups() {
        SelectGroupsFragment selectGroupsFragment = SelectGroupsFragment.newInstance(myGroups);
        selectGroupsFragment.setMembershipPrivacy(membershipPrivacy);
        selectGroupsFragment.show(getChildFragmentManager(), "SELECT_GROUPS");
    }

    private void loadEditableMembershipPrivacy() {
        // A failed request is routed into onResponse(null). The flow still moves on to
        // loadMyGroups and the loading animation still hides, but updatePrivacySettingsView then
        // returns early because the record is null.
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy> listener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy>() {
            @Override
            public void onResponse(CommunityEditableMembershipPrivacy editableMembershipPrivacy) {
                membershipPrivacy = editableMembershipPrivacy;
                // If the server gives no visibility level, a default is derived from whether the
                // user's own membership is currently visible. This means the dialog, the summaries
                // and the patch body always start from a concrete level.
                if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == null) {
                    if (MembershipHelper.isMembershipVisible(DataController.getInstance().getMeMembership())) {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.VISIBLE;
                    } else {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.HIDDEN;
                    }
                }
                loadMyGroups();
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                onResponse(null);
            }
        };
        // The same app-type and module check chooses the Scipio endpoints in
        // patchMembershipPrivacy, so a record is always saved through the same API family it was
        // loaded from.
        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            new VolleyFeedLoader(listener, getContext()).getEditableScipioMembershipPrivacy(membershipId);
        } else {
            new VolleyFeedLoader(listener, getContext()).getEditableMembershipPrivacy(membershipId);
        }
    }

    /**
     * Runs only after the privacy record has been handled, so updatePrivacySettingsView can see
     * both results. A failure here leaves myGroups null but still builds the view.
     */
    private void loadMyGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse>() {
            @Override
            public void onResponse(MyGroupsResponse myGroupsResponse) {
                myGroups = myGroupsResponse;
                updatePrivacySettingsView();
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                onResponse(null);
            }
        };
        new VolleyFeedLoader(listener, getContext()).getMyGroups();
    }

    /**
     * Builds every row once from the loaded record. Each call appends new child views to the group
     * views, so it is only reached once, from the groups listener, rather than from the focus
     * reload.
     */
    private void updatePrivacySettingsView() {
        if (getContext() == null || membershipPrivacy == null) {
            return;
        }

        updateProfileVisibility();
        updateSelectedGroups();

        // Each row starts checked unless its field is HIDDEN. Its listener writes VISIBLE or
        // HIDDEN back into the matching field of membershipPrivacy.
        VisibleProfileDataView photoView = getVisibleProfileDataView(R.string.common_profile_picture, membershipPrivacy.photo, (value) -> membershipPrivacy.photo = value);
        VisibleProfileDataView aboutView = getVisibleProfileDataView(R.string.members_about_me, membershipPrivacy.about, (value) -> membershipPrivacy.about = value);

        personalizationGroupView.setTitle(R.string.members_personalization);
        personalizationGroupView.addView(photoView);
        personalizationGroupView.addView(aboutView);

        // Both option views are created in every app type, because the extra-field loop below
        // fills their descriptions whatever the type. They are only attached to the screen in
        // church apps.
        final PrivacySelectOptionView firstNameView = new PrivacySelectOptionView(getContext());
        final PrivacySelectOptionView initialsView = new PrivacySelectOptionView(getContext());

        if (Util.isAppType(getContext(), "CHURCH")) {
            firstNameView.setTitle(R.string.members_first_name);
            firstNameView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.FIRST_NAME);
            // The two options act as a radio pair: each click stores its format on the record and
            // unchecks the other view by hand.
            firstNameView.setOnClickListener((v) -> {
                membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.FIRST_NAME;
                firstNameView.setChecked(true);
                initialsView.setChecked(false);
            });

            initialsView.setTitle(R.string.members_initials);
            initialsView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.INITIALS);
            initialsView.setOnClickListener((v) -> {
                membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.INITIALS;
                firstNameView.setChecked(false);
                initialsView.setChecked(true);
            });

            firstNameOrInitialsGroupView.setTitle(R.string.members_first_name_format);
            firstNameOrInitialsGroupView.setVisibility(View.VISIBLE);
            firstNameOrInitialsGroupView.addView(firstNameView);
            firstNameOrInitialsGroupView.addView(initialsView);
        } else {
            firstNameOrInitialsGroupView.setVisibility(View.GONE);
        }

        VisibleProfileDataView birthDateView = getVisibleProfileDataView(R.string.members_date_of_birth, membershipPrivacy.birthDate, (value) -> membershipPrivacy.birthDate = value);
        VisibleProfileDataView genderView = getVisibleProfileDataView(R.string.common_gender, membershipPrivacy.gender, (value) -> membershipPrivacy.gender = value);

        personalInformationGroupView.setTitle(R.string.members_personal_information);
        personalInformationGroupView.addView(birthDateView);
        personalInformationGroupView.addView(genderView);

        VisibleProfileDataView emailAddressView = getVisibleProfileDataView(R.string.common_email_address, membershipPrivacy.emailAddress, (value) -> membershipPrivacy.emailAddress = value);
        VisibleProfileDataView phoneNumberView = getVisibleProfileDataView(R.string.common_phone_number, membershipPrivacy.phoneNumber, (value) -> membershipPrivacy.phoneNumber = value);
        VisibleProfileDataView mobileNumberView = getVisibleProfileDataView(R.string.members_mobile_number, membershipPrivacy.mobileNumber, (value) -> membershipPrivacy.mobileNumber = value);
        // Single toggle that controls all address parts at once (shown for church apps)
        VisibleProfileDataView scipioFullAddressView = new VisibleProfileDataView(getContext());
        // The description can be a multi-line full address, so up to ten lines are allowed instead
        // of the default.
        scipioFullAddressView.setTitle(R.string.members_address);
        scipioFullAddressView.setDescriptionMaxLines(10);
        // The combined toggle starts checked only when none of the six address parts is HIDDEN,
        // and a null part counts as visible. For example, city HIDDEN with the other five VISIBLE
        // gives an unchecked toggle.
        scipioFullAddressView.setChecked(
                membershipPrivacy.streetName != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.houseNumber != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.addition != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.postalCode != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.city != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.country != MembershipPrivacyValue.HIDDEN
        );
        // Toggling writes all six parts together. Turning it on in the example above sets city
        // back to VISIBLE along with the rest, so the parts can no longer differ from each other.
        scipioFullAddressView.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                membershipPrivacy.streetName = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.houseNumber = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.addition = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.postalCode = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.city = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.country = MembershipPrivacyValue.VISIBLE;
            } else {
                membershipPrivacy.streetName = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.houseNumber = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.addition = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.postalCode = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.city = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.country = MembershipPrivacyValue.HIDDEN;
            }
        });

        contactInformationGroupView.setTitle(R.string.members_contact_information);
        contactInformationGroupView.addView(emailAddressView);
        contactInformationGroupView.addView(phoneNumberView);
        contactInformationGroupView.addView(mobileNumberView);
        if (Util.isAppType(getContext(), "CHURCH")) {
            contactInformationGroupView.addView(scipioFullAddressView);
        }

        // These per-part rows are built in every app type and get their descriptions below, but
        // church apps never attach them. There the combined toggle is the only way to change the
        // address parts.
        VisibleProfileDataView streetNameView = getVisibleProfileDataView(R.string.members_street, membershipPrivacy.streetName, (value) -> membershipPrivacy.streetName = value);
        VisibleProfileDataView houseNumberView = getVisibleProfileDataView(R.string.members_house_number, membershipPrivacy.houseNumber, (value) -> membershipPrivacy.houseNumber = value);
        VisibleProfileDataView additionView = getVisibleProfileDataView(R.string.members_addition, membershipPrivacy.addition, (value) -> membershipPrivacy.addition = value);
        VisibleProfileDataView postalCodeView = getVisibleProfileDataView(R.string.members_zip_code, membershipPrivacy.postalCode, (value) -> membershipPrivacy.postalCode = value);
        VisibleProfileDataView cityView = getVisibleProfileDataView(R.string.members_city, membershipPrivacy.city, (value) -> membershipPrivacy.city = value);
        VisibleProfileDataView countryView = getVisibleProfileDataView(R.string.members_country, membershipPrivacy.country, (value) -> membershipPrivacy.country = value);

        if (Util.isAppType(getContext(), "CHURCH")) {
            addressGroupView.setVisibility(View.GONE);
        } else {
            addressGroupView.setTitle(R.string.members_address);
            addressGroupView.setVisibility(View.VISIBLE);
            addressGroupView.addView(streetNameView);
            addressGroupView.addView(houseNumberView);
            addressGroupView.addView(additionView);
            addressGroupView.addView(postalCodeView);
            addressGroupView.addView(cityView);
            addressGroupView.addView(countryView);
        }

        // Descriptions show the user's current value next to each toggle. Any part missing from
        // the membership simply leaves that description unset.
        if (membershipPrivacy.membership != null) {
            Person person = membershipPrivacy.membership.person;
            if (person != null) {
                aboutView.setDescription(person.about);

                LocalDate birthDate = membershipPrivacy.membership.person.getBirthDate();
                if (birthDate != null) {
                    birthDateView.setDescription(birthDate.toString(DateTimeFormat.shortDate()));
                }

                // The raw gender value is turned into display text by MembershipHelper before it
                // is shown.
                genderView.setDescription(MembershipHelper.getGender(getContext(), person.gender));

                emailAddressView.setDescription(person.emailAddress);
                phoneNumberView.setDescription(person.phoneNumber);
                mobileNumberView.setDescription(person.mobileNumber);
            }

            Address address = membershipPrivacy.membership.address;
            if (address != null) {
                streetNameView.setDescription(address.getStreetName());
                houseNumberView.setDescription(address.getHouseNumber());
                additionView.setDescription(address.getAddition());
                postalCodeView.setDescription(address.getPostalCode());
                cityView.setDescription(address.getCity());
                countryView.setDescription(address.getCountry());
                scipioFullAddressView.setDescription(membershipPrivacy.membership.address.fullAddress);
            }

            // Extra fields are sorted by key. The two Scipio name keys only fill the first-name
            // and initials descriptions and get no toggle. scipioChurchState gets a toggle in the
            // personalization group under a fixed title. Every other field gets a toggle titled
            // with its own fieldName in the additional-information group, and that group is made
            // visible only when such a field exists.
            MembershipExtraField[] extraFields = membershipPrivacy.membership.extraFields;
            if (extraFields != null && extraFields.length > 0) {
                additionalInformationGroupView.setTitle(R.string.members_additional_information);
                for (MembershipExtraField extraField : extraFields) {
                    if (getContext() == null || extraField == null) {
                        continue;
                    }
                    if ("scipioFirstName".equalsIgnoreCase(extraField.key)) {
                        firstNameView.setDescription(extraField.value);
                        continue;
                    }
                    if ("scipioInitials".equalsIgnoreCase(extraField.key)) {
                        initialsView.setDescription(extraField.value);
                        continue;
                    }
                    VisibleProfileDataView extraFieldView = new VisibleProfileDataView(getContext());
                    extraFieldView.setDescription(extraField.value);
                    if ("scipioChurchState".equalsIgnoreCase(extraField.key)) {
                        extraFieldView.setTitle(R.string.members_ecclesiastical_state);
                        personalizationGroupView.addView(extraFieldView);
                    } else {
                        extraFieldView.setTitle(extraField.fieldName);
                        additionalInformationGroupView.setVisibility(View.VISIBLE);
                        additionalInformationGroupView.addView(extraFieldView);
                    }
                    final String id = extraField._id;
                    // A field counts as visible unless the record's map marks its id as HIDDEN. A
                    // field with no id, or a record with no map at all, therefore starts checked.
                    extraFieldView.setChecked(
                            id == null ||
                                    membershipPrivacy.extraFields == null ||
                                    membershipPrivacy.extraFields.get(id) != MembershipPrivacyValue.HIDDEN
                    );
                    // A toggle is written to the map by the field's id, which the save sends.
                    extraFieldView.setOnCheckedChangeListener((v, isChecked) -> {
                        // The map is created lazily the first time a toggle changes, so a record
                        // that arrived without extra-field settings can still store them.
                        if (membershipPrivacy.extraFields == null) {
                            membershipPrivacy.extraFields = new HashMap<>();
                        }
                        membershipPrivacy.extraFields.put(id, isChecked ? MembershipPrivacyValue.VISIBLE : MembershipPrivacyValue.HIDDEN);
                    });
                }
            }
        }
    }

    /**
     * Shared builder for the single-field rows. The caller passes a lambda that assigns to one
     * field of membershipPrivacy, which is how a toggle reaches the record without needing a row
     * class per field.
     */
    private VisibleProfileDataView getVisibleProfileDataView(int titleResId, MembershipPrivacyValue value, OnPrivacyValueChangedListener onPrivacyValueChangedListener) {
        VisibleProfileDataView view = new VisibleProfileDataView(getContext());
        view.setTitle(titleResId);
        view.setChecked(value != MembershipPrivacyValue.HIDDEN);
        view.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                onPrivacyValueChangedListener.onChange(MembershipPrivacyValue.VISIBLE);
            } else {
                onPrivacyValueChangedListener.onChange(MembershipPrivacyValue.HIDDEN);
            }
        });
        return view;
    }

    /**
     * Sets the button label from the level, or clears it when there is no record or no level. The
     * profile-data section is hidden only for HIDDEN, because with a hidden profile the per-field
     * settings have no effect. A null record or level keeps the section shown.
     */
    private void updateProfileVisibility() {
        if (membershipPrivacy == null || membershipPrivacy.visibilityLevel == null) {
            profileVisibilityButton.setText(null);
        } else {
            switch (membershipPrivacy.visibilityLevel) {
                case VISIBLE:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_visible_title);
                    break;
                case MY_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_my_groups_title);
                    break;
                case SPECIFIED_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_specified_groups_title);
                    break;
                case HIDDEN:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_hidden_title);
                    break;
            }
        }

        if (membershipPrivacy == null || membershipPrivacy.visibilityLevel == null || membershipPrivacy.visibilityLevel != MembershipPrivacyVisibilityLevel.HIDDEN) {
            if (visibleProfileDataViewGroup.getVisibility() != View.VISIBLE) {
                visibleProfileDataViewGroup.setVisibility(View.VISIBLE);
            }
        } else {
            visibleProfileDataViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The summary appears only for SPECIFIED_GROUPS. It shows the number of selected groups and
     * their names joined by ", ". With no selection it shows a message in red, for example "0"
     * plus the warning text when none of the user's groups match the saved ids.
     */
    private void updateSelectedGroups() {
        if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
            selectedGroupsView.setVisibility(View.VISIBLE);

            List<AppendedGroup> selectedGroups = getSelectedGroups();
            selectedGroupsCountTextView.setText(getString(R.string.user_memberships_selected_groups, String.valueOf(selectedGroups.size())));

            if (selectedGroups.isEmpty()) {
                selectedGroupNamesTextView.setText(R.string.user_memberships_no_selected_groups);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtRed));
            } else {
                Editable selectedGroupNames = new SpannableStringBuilder();
                for (AppendedGroup group : selectedGroups) {
                    if (selectedGroupNames.length() > 0) {
                        selectedGroupNames.append(", ");
                    }
                    selectedGroupNames.append(GroupHelper.getName(getContext(), group));
                }
                selectedGroupNamesTextView.setText(selectedGroupNames);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
            }
        } else {
            selectedGroupsView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the saved group ids back to the user's group objects so their names can be shown. Ids
     * that match none of the loaded groups are left out. An empty list comes back when either
     * input is missing.
     */
    private List<AppendedGroup> getSelectedGroups() {
        List<AppendedGroup> selectedGroups = new ArrayList<>();

        if (myGroups == null || membershipPrivacy == null || membershipPrivacy.visibilityGroupIds == null) {
            return selectedGroups;
        }

        // Results follow this array order: admin groups first, then circles, districts, teams and
        // others. Null arrays and null entries are skipped.
        final AppendedGroup[][] myGroupArrays = new AppendedGroup[][]{
                myGroups.adminGroups,
                myGroups.circles,
                myGroups.districts,
                myGroups.teams,
                myGroups.others
        };

        for (AppendedGroup[] myGroupArray : myGroupArrays) {
            if (myGroupArray == null) {
                continue;
            }
            for (AppendedGroup appendedGroup : myGroupArray) {
                if (appendedGroup == null || appendedGroup._id == null || !membershipPrivacy.visibilityGroupIds.contains(appendedGroup._id)) {
                    continue;
                }
                selectedGroups.add(appendedGroup);
            }
        }

        return selectedGroups;
    }

    /**
     * Builds a new patch body field by field from the record instead of sending the record itself.
     * When no record was loaded, the body is sent with its default field values.
     */
    private void patchMembershipPrivacy() {
        CommunityEditableMembershipPrivacyPatchInput body = new CommunityEditableMembershipPrivacyPatchInput();

        if (membershipPrivacy != null) {
            body.visibilityLevel = membershipPrivacy.visibilityLevel;
            body.visibilityGroupIds = membershipPrivacy.visibilityGroupIds;

            body.scipioFirstNameFormat = membershipPrivacy.scipioFirstNameFormat;

            body.photo = membershipPrivacy.photo;
            body.about = membershipPrivacy.about;

            body.birthDate = membershipPrivacy.birthDate;
            body.gender = membershipPrivacy.gender;

            body.emailAddress = membershipPrivacy.emailAddress;
            body.phoneNumber = membershipPrivacy.phoneNumber;
            body.mobileNumber = membershipPrivacy.mobileNumber;

            body.streetName = membershipPrivacy.streetName;
            body.houseNumber = membershipPrivacy.houseNumber;
            body.addition = membershipPrivacy.addition;
            body.postalCode = membershipPrivacy.postalCode;
            body.city = membershipPrivacy.city;
            body.country = membershipPrivacy.country;

            // The extra-field settings are copied into a new map, so toggles made while the
            // request is in flight do not change the body already handed to the loader. This map
            // is always non-null whenever a record exists.
            body.extraFields = new HashMap<>();
            if (membershipPrivacy.extraFields != null) {
                body.extraFields.putAll(membershipPrivacy.extraFields);
            }
        }

        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext()).patchEditableScipioMembershipPrivacy(membershipId, body);
        } else {
            new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext()).patchEditableMembershipPrivacy(membershipId, body);
        }
        // Both toolbar buttons are disabled and the loader is shown, so the sheet cannot be
        // cancelled or saved again while the request chain runs. onMembershipPrivacyPatchFailed
        // undoes this.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared recovery for a failure at either step of the save chain: it leaves the user's edits
     * in place so they can retry.
     */
    private void onMembershipPrivacyPatchFailed() {
        toolbar.setLeftEnabled(true);
        toolbar.setRightEnabled(true);
        loadingAnimationView.setVisibility(View.GONE);
    }

    /**
     * The save is a two-step chain. After the patch succeeds, the user's own membership is fetched
     * again, and only that second response closes the sheet.
     */
    private class OnMembershipPrivacyPatchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            new VolleyFeedLoader(new OnMembershipLoadedListener(), getContext()).getMeMembership();
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * Runs only after a patch succeeded and the membership reloaded. It closes the sheet, shows a
     * confirmation, notifies the saved listener, and marks membershipId in DataController as
     * needing an update, so other screens can refresh that object.
     */
    private class OnMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {

        @Override
        public void onResponse(Membership membership) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            if (onSavedListener != null) {
                onSavedListener.onSave();
            }
            DataController.getInstance().setObjectIdToUpdate(membershipId);
            UtilAnalytics.logEvent(getContext(), "USER_PRIVACY_SAVED");
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * Implemented by lambdas in updatePrivacySettingsView, each of which assigns to one field of
     * membershipPrivacy.
     */
    @FunctionalInterface
    private interface OnPrivacyValueChangedListener {
        void onChange(MembershipPrivacyValue privacyValue);
    }

    /**
     * Called only after both the patch and the membership reload have succeeded, never on cancel
     * or on failure.
     */
    @FunctionalInterface
    public interface OnSavedListener {
        void onSave();
    }
}
