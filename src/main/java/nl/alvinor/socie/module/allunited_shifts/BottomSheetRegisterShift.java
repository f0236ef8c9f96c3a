/*
 * Bottom sheet that asks the user to confirm one shift action: registering, taking over or taking
 * back, or releasing. The constructor stores its arguments, fills the header, the cancel button,
 * the texts and main button and the release warning, then opens expanded. A tap on the main button
 * sends the matching request through VolleyFeedLoader, logs an analytics event and shows a loading
 * overlay. On success or failure the sheet closes through onBackPressed, and a failure also shows
 * an error toast. Each setup method returns early when its views are not found in the layout.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;

public class BottomSheetRegisterShift extends BottomSheetDialog {
    private final String moduleId;
    private final AllUnitedShift allUnitedShift;
    private final Action action;
    /**
     * Only read for TAKE_OVER; null when the sheet is built with the four-argument constructor.
     */
    private final AllUnitedShiftVolunteer takeOverFrom;

    /**
     * Shown after the main button is tapped and left visible until the response closes the sheet.
     */
    private final View animationLoadingContainer;

    public BottomSheetRegisterShift(Context context, String moduleId, AllUnitedShift allUnitedShift, Action action) {
        this(context, moduleId, allUnitedShift, action, null);
    }

    public BottomSheetRegisterShift(Context context, String moduleId, AllUnitedShift allUnitedShift, Action action, AllUnitedShiftVolunteer takeOverFrom) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        setContentView(R.layout.bottom_sheet_register_shift);

        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;
        this.action = action;
        this.takeOverFrom = takeOverFrom;

        animationLoadingContainer = findViewById(R.id.animation_loading_container);

        setupHeader();
        setupCancelButton();
        setupRegisterTextAndButton();
        setupReleaseWarning();

        // Opens at full height rather than at the peek height.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setupHeader() {
        WidgetShiftHeader shiftHeader = findViewById(R.id.widget_shift_header);

        if (shiftHeader == null) {
            return;
        }

        shiftHeader.updateContents(allUnitedShift);
    }

    private void setupCancelButton() {
        TextView cancelButton = findViewById(R.id.button_cancel);

        if (cancelButton == null) {
            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through onBackPressed, the same path the responses use.
                onBackPressed();
            }
        });
    }

    private void setupRegisterTextAndButton() {
        TextView textTitle = findViewById(R.id.text_title);
        TextView textDetails = findViewById(R.id.text_details);
        TextView buttonRegister = findViewById(R.id.button_register);

        if (textTitle == null || textDetails == null || buttonRegister == null) {
            return;
        }

        Resources resources = getContext().getResources();

        // Each action sets its own title, details, button colour and label; REGISTER and take-back
        // use green, take-over blue and RELEASE yellow.
        switch (action) {
            case REGISTER:
                textTitle.setText(resources.getString(R.string.allunited_shifts_register_shift));
                textDetails.setText(resources.getString(R.string.allunited_shifts_register_shift_details));
                buttonRegister.setBackground(resources.getDrawable(R.drawable.btn_primary_green_large));
                buttonRegister.setText(resources.getString(R.string.common_register));
                break;
            case TAKE_OVER:
                // Taking over a shift from yourself is shown as taking it back. It is matched by
                // external reference, ignoring case. When the current user is not a volunteer, or
                // there is no volunteer to take over from, the take-over texts are used.
                Membership myMembership = DataController.getInstance().getMeMembership();
                AllUnitedShiftVolunteer me = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, myMembership);

                if (me != null && takeOverFrom != null && takeOverFrom.getExternalReference().equalsIgnoreCase(me.getExternalReference())) {
                    textTitle.setText(resources.getString(R.string.allunited_shifts_take_back_shift));
                    textDetails.setText(resources.getString(R.string.allunited_shifts_take_back_shift_details));
                    buttonRegister.setBackground(resources.getDrawable(R.drawable.btn_primary_green_large));
                    buttonRegister.setText(resources.getString(R.string.common_take_back));
                }
                else {
                    textTitle.setText(resources.getString(R.string.allunited_shifts_take_over_shift));

                    // Without a volunteer to take over from, the details text keeps what the
                    // layout defines.
                    if (takeOverFrom != null) {
                        textDetails.setText(resources.getString(R.string.allunited_shifts_take_over_shift_details, takeOverFrom.appendedMembership.fullName));
                    }

                    buttonRegister.setBackground(resources.getDrawable(R.drawable.btn_primary_blue_large));
                    buttonRegister.setText(resources.getString(R.string.common_take_over));
                }
                break;
            case RELEASE:
                textTitle.setText(resources.getString(R.string.allunited_shifts_make_shift_available));
                textDetails.setText(resources.getString(R.string.allunited_shifts_make_shift_available_details));
                buttonRegister.setBackground(resources.getDrawable(R.drawable.btn_primary_yellow_large));
                buttonRegister.setText(resources.getString(R.string.common_make_available));
                break;
        }

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both outcomes end by closing the sheet, so at most one request is sent per sheet
                // from this button.
                VolleyFeedLoader.VolleyFeedListener listener = new VolleyFeedLoader.VolleyFeedListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        onBackPressed();
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                        onBackPressed();
                    }
                };

                // Looked up again at tap time, so the match uses the membership and shift data as
                // they are at that moment.
                Membership myMembership = DataController.getInstance().getMeMembership();
                AllUnitedShiftVolunteer me = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, myMembership);

                switch (action) {
                    case REGISTER:
                        new VolleyFeedLoader(listener, getContext()).registerAllUnitedShift(moduleId, allUnitedShift);
                        UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_REGISTERED");
                        break;
                    case TAKE_OVER:
                        new VolleyFeedLoader(listener, getContext()).takeOverAllUnitedShift(moduleId, allUnitedShift, takeOverFrom);

                        // Uses the same external-reference match as the title to choose between
                        // the take-back and take-over events.
                        if (me != null && takeOverFrom.getExternalReference().equalsIgnoreCase(me.getExternalReference())) {
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_TAKE_BACK");
                        }
                        else {
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_TAKE_OVER");
                        }
                        break;
                    case RELEASE:
                        // Releasing acts on the user's own volunteer entry, so no request or event
                        // is sent when the user is not a volunteer for this shift.
                        if (me != null) {
                            new VolleyFeedLoader(listener, getContext()).releaseAllUnitedShift(moduleId, me);
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_RELEASED");
                        }
                        break;
                }

                animationLoadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupReleaseWarning() {
        View releaseWarningContainer = findViewById(R.id.view_release_warning);

        if (releaseWarningContainer == null) {
            return;
        }

        // The warning is shown only for RELEASE; its icon and texts below are filled for every
        // action.
        if (action == Action.RELEASE) {
            releaseWarningContainer.setVisibility(View.VISIBLE);
        }
        else {
            releaseWarningContainer.setVisibility(View.GONE);
        }

        IconTextView warningIconTextView = findViewById(R.id.release_warning_icon_text_view);
        warningIconTextView.setIconText(R.string.fa_hand_paper);
        warningIconTextView.setIconBackgroundColor(ContextCompat.getColor(getContext(), R.color.btnPrimaryYellow));
        warningIconTextView.setTitleText(R.string.common_note);
        warningIconTextView.setDescriptionText(R.string.allunited_shifts_make_shift_available_warning);
    }

    /**
     * Chooses the texts, button colour, request and analytics event used by the sheet.
     */
    public enum Action {
        REGISTER,
        TAKE_OVER,
        RELEASE
    }
}
