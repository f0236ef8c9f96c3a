/*
 * Runs the membership form in three steps. onViewCreated sets up the toolbar with Save disabled,
 * adds one row per key from getEditableFields and requests the membership. The response fills the
 * rows, attaches the change listeners and enables Save. Save collects the rows into one
 * CommunityMembershipPatchInput and sends a patch; on success it marks the id in DataController,
 * posts the result and dismisses. The fields map and genderGroup hold only the inputs that are
 * shown, so a key the subclass leaves out is null in the patch.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembershipGender;
import nl.alvinor.socie.model.Person;
import nl.alvinor.socie.model.members.CommunityMembershipPatchInput;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The profile editing sheet of one membership (arguments membership_id, avatar_letters). It loads
 * the profile, shows the fields the app type lets members edit (getEditableFields) and saves them
 * with one patch; then it marks the membership for reloading, sets the fragment result
 * RESULT_MEMBERSHIP_EDITED on its fragment manager and closes.
 */
public abstract class AbstractBottomSheetEditMembership extends AbstractBottomSheetFullScreen {
    private static final String TAG = "AbstractBottomSheetEditMembership";
    /**
     * The result bundle carries the edited membership's id under "membership_id".
     */
    public static final String RESULT_MEMBERSHIP_EDITED = "membership_edited";

    /**
     * These keys serve as map keys and EditText tags, and getLabel and getInputType switch on
     * them.
     */
    static final String ABOUT = "about";
    static final String BIRTH_DATE = "birthDate";
    static final String GENDER = "gender";
    static final String EMAIL_ADDRESS = "emailAddress";
    static final String PHONE_NUMBER = "phoneNumber";
    static final String MOBILE_NUMBER = "mobileNumber";
    static final String STREET_NAME = "streetName";
    static final String HOUSE_NUMBER = "houseNumber";
    static final String ADDITION = "addition";
    static final String POSTAL_CODE = "postalCode";
    static final String CITY = "city";

    /**
     * A LinkedHashMap keeps the order of getEditableFields. The gender key never enters it,
     * because gender is a radio group rather than a text field.
     */
    private final Map<String, EditText> fields = new LinkedHashMap<>();
    /**
     * It stays null when gender is not editable, and every use checks for that.
     */
    private RadioGroup genderGroup;
    private BottomSheetToolbar toolbar;
    private View loadingAnimationView;
    private String membershipId;

    /** The field keys (constants above) this app type lets members edit, in screen order. */
    protected abstract String[] getEditableFields();

    /**
     * The keys written here are the ones onViewCreated reads, so subclass factories should build
     * their arguments through this method.
     */
    static Bundle createArguments(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        args.putString("avatar_letters", avatarLetters);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is discarded, and this layout is used instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        membershipId = requireArguments().getString("membership_id");

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightText(R.string.common_save);
        toolbar.setRightOnClickListener(v -> save());
        // Save stays disabled until fillFields runs. Saving an unfilled form would send "" for
        // every shown field and clear the profile.
        toolbar.setRightEnabled(false);

        WidgetAvatar avatar = view.findViewById(R.id.edit_membership_avatar);
        avatar.setBorderRadiusRounded();
        avatar.setPlaceholderText(requireArguments().getString("avatar_letters"));

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        // The rows must exist before the response arrives, because fillFields finds them through
        // the map.
        addFields(view.findViewById(R.id.edit_membership_fields));
        loadMembership();
    }

    private void addFields(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String key : getEditableFields()) {
            // Gender gets its own row layout and is stored only in genderGroup.
            if (GENDER.equals(key)) {
                View row = inflater.inflate(R.layout.members_edit_gender_row, container, false);
                genderGroup = row.findViewById(R.id.edit_gender_group);
                container.addView(row);
                continue;
            }
            View row = inflater.inflate(R.layout.members_edit_field_row, container, false);
            ((TextView) row.findViewById(R.id.edit_field_label)).setText(getLabel(key));
            EditText editText = row.findViewById(R.id.edit_field_value);
            editText.setInputType(getInputType(key));
            editText.setTag(key);
            fields.put(key, editText);
            container.addView(row);
        }
    }

    private void loadMembership() {
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse>(getContext()) {
                    @Override
                    public void onResponse(CommunityMembershipResponse membership) {
                        // The response can arrive after the view is destroyed. In that case
                        // getView is null and nothing is touched.
                        if (getView() != null) {
                            fillFields(membership);
                        }
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        if (getView() != null) {
                            // After a failed load only the spinner goes. Save stays disabled, so
                            // an empty form cannot overwrite the profile.
                            loadingAnimationView.setVisibility(View.GONE);
                        }
                    }
                };
        new VolleyFeedLoader(listener, getContext()).getCommunityMembership(membershipId);
    }

    private void fillFields(CommunityMembershipResponse membership) {
        // A missing person becomes an empty Person, so setField receives null values, which
        // setText shows as empty text.
        Person person = membership.person != null ? membership.person : new Person();
        Address address = membership.address;
        setField(ABOUT, person.about);
        setField(BIRTH_DATE, person.birthDate);
        setField(EMAIL_ADDRESS, person.emailAddress);
        setField(PHONE_NUMBER, person.phoneNumber);
        setField(MOBILE_NUMBER, person.mobileNumber);
        // Without an address the address rows stay empty, so saving sends "" for each of them.
        if (address != null) {
            setField(STREET_NAME, address.getStreetName());
            setField(HOUSE_NUMBER, address.getHouseNumber());
            setField(ADDITION, address.getAddition());
            setField(POSTAL_CODE, address.getPostalCode());
            setField(CITY, address.getCity());
        }
        if (genderGroup != null) {
            // Any gender other than MALE or FEMALE, null included, checks the "other" button.
            genderGroup.check(person.gender == MembershipGender.MALE ? R.id.edit_gender_male
                    : person.gender == MembershipGender.FEMALE ? R.id.edit_gender_female : R.id.edit_gender_other);
            // The listener is attached after the check, so the initial selection does not call
            // madeChanges.
            genderGroup.setOnCheckedChangeListener((group, checkedId) -> madeChanges());
        }

        // Listeners come after filling, so only the user's own changes count.
        for (EditText editText : fields.values()) {
            editText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    madeChanges();
                }
            });
        }
        // Save is enabled only now, after every shown field holds the loaded value.
        toolbar.setRightEnabled(true);
        loadingAnimationView.setVisibility(View.GONE);
    }

    private void setField(String key, String value) {
        // Keys that are not shown have no EditText and are skipped.
        EditText editText = fields.get(key);
        if (editText != null) {
            editText.setText(value);
        }
    }

    /** Every shown field is sent; an emptied one is sent as "" and so cleared. */
    private void save() {
        CommunityMembershipPatchInput input = new CommunityMembershipPatchInput();
        input.about = getField(ABOUT);
        input.birthDate = getField(BIRTH_DATE);
        input.emailAddress = getField(EMAIL_ADDRESS);
        input.phoneNumber = getField(PHONE_NUMBER);
        input.mobileNumber = getField(MOBILE_NUMBER);
        input.streetName = getField(STREET_NAME);
        input.houseNumber = getField(HOUSE_NUMBER);
        input.addition = getField(ADDITION);
        input.postalCode = getField(POSTAL_CODE);
        input.city = getField(CITY);
        if (genderGroup != null) {
            int checked = genderGroup.getCheckedRadioButtonId();
            // When no button is checked, getCheckedRadioButtonId returns -1, which also maps to
            // "OTHER".
            input.gender = checked == R.id.edit_gender_male ? "MALE" : checked == R.id.edit_gender_female ? "FEMALE" : "OTHER";
        }

        // Save is disabled while the request runs, so a second tap cannot send another patch; it
        // is re-enabled only on failure.
        toolbar.setRightEnabled(false);
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<CommunityMembershipResponse>(getContext()) {
                    @Override
                    public void onResponse(CommunityMembershipResponse membership) {
                        ToastHelper.showSocieToast(getContext(), R.string.common_saved);
                        // The id is marked for updating even if the fragment has already been
                        // detached.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        // The result and dismiss happen only while the fragment is attached,
                        // because getParentFragmentManager throws otherwise.
                        if (isAdded()) {
                            Bundle result = new Bundle();
                            result.putString("membership_id", membershipId);
                            getParentFragmentManager().setFragmentResult(RESULT_MEMBERSHIP_EDITED, result);
                            dismiss();
                        }
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        if (getView() != null) {
                            toolbar.setRightEnabled(true);
                        }
                    }
                };
        new VolleyFeedLoader(listener, getContext()).patchCommunityMembership(membershipId, input);
    }

    private String getField(String key) {
        EditText editText = fields.get(key);
        // Values are trimmed, so "  Utrecht " is sent as "Utrecht". A key without a shown field
        // gives null.
        return editText != null ? editText.getText().toString().trim() : null;
    }

    private static int getLabel(String key) {
        switch (key) {
            case ABOUT:
                return R.string.members_about_me;
            case BIRTH_DATE:
                return R.string.members_date_of_birth;
            case EMAIL_ADDRESS:
                return R.string.common_email_address;
            case PHONE_NUMBER:
                return R.string.common_phone_number;
            case MOBILE_NUMBER:
                return R.string.members_mobile_number;
            case STREET_NAME:
                return R.string.members_street;
            case HOUSE_NUMBER:
                return R.string.members_house_number;
            case ADDITION:
                return R.string.members_addition;
            case POSTAL_CODE:
                return R.string.members_zip_code;
            case CITY:
            // CITY and any unknown key share the city label.
            default:
                return R.string.members_city;
        }
    }

    private static int getInputType(String key) {
        switch (key) {
            case ABOUT:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            case BIRTH_DATE:
                return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
            case EMAIL_ADDRESS:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PHONE_NUMBER:
            case MOBILE_NUMBER:
                return InputType.TYPE_CLASS_PHONE;
            // The address keys and any other key get text input that capitalizes each word.
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
    }
}
