/*
 * Full-screen bottom sheet for setting a tennis court status, which is playable, closed or other,
 * together with a choice between next day and manually. The initial selection comes from two
 * Serializable arguments, a widget response and a court status, and the option listeners keep each
 * group to a single checked option. Saving with changes asks for confirmation, then sends a PATCH
 * through VolleyFeedLoader. On success it flags the overview and court-reservation module types
 * for update.
 */
package nl.alvinor.socie.module.overview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.OptionWidget;

public class AllUnitedTennisCourtSettingsFragment extends AbstractBottomSheetFullScreen {
    /**
     * Kept as a field so the confirm step can disable both toolbar buttons while the request runs.
     */
    private BottomSheetToolbar toolbar;

    private OptionWidget playableOptionWidget;
    private OptionWidget closedOptionWidget;
    private OptionWidget otherOptionWidget;
    private OptionWidget nextDayOptionWidget;
    private OptionWidget manuallyOptionWidget;

    /**
     * Either may be null; each non-null one contributes to the initially checked options.
     */
    private AllUnitedTennisCourtWidgetResponse widget;
    private AppAllUnitedCourtStatus courtStatus;

    /**
     * Both parameters are typed Serializable; onViewCreated only uses widget when it is an
     * AllUnitedTennisCourtWidgetResponse.
     */
    public static AllUnitedTennisCourtSettingsFragment newInstance(Serializable widget, Serializable courtStatus) {
        Bundle args = new Bundle();
        args.putSerializable("widget", widget);
        args.putSerializable("court_status", courtStatus);

        AllUnitedTennisCourtSettingsFragment fragment = new AllUnitedTennisCourtSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is not used; this fragment inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.allunited_tennis_court_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playableOptionWidget = view.findViewById(R.id.playable_option_widget);
        closedOptionWidget = view.findViewById(R.id.closed_option_widget);
        otherOptionWidget = view.findViewById(R.id.other_option_widget);
        nextDayOptionWidget = view.findViewById(R.id.next_day_option_widget);
        manuallyOptionWidget = view.findViewById(R.id.manually_option_widget);

        // An argument of another type, or none, leaves widget null, so only courtStatus then
        // decides the initial state.
        Serializable widgetArgument = requireArguments().getSerializable("widget");
        if (widgetArgument instanceof AllUnitedTennisCourtWidgetResponse) {
            widget = (AllUnitedTennisCourtWidgetResponse) widgetArgument;
        }

        if (getArguments() != null) {
            courtStatus = (AppAllUnitedCourtStatus) getArguments().getSerializable("court_status");
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.overview_tennis_court_status);
        // The left button cancels without saving; the right button goes through the save flow.
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(new OnSaveButtonClickListener());

        playableOptionWidget.setText(getString(R.string.overview_tennis_court_playable));
        // The two sources are combined with OR, so when both are present and disagree, two status
        // options can start checked; when both are null, none does.
        playableOptionWidget.setChecked((widget != null && widget.status == AllUnitedCourtStatus.OPEN) || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OPEN));
        playableOptionWidget.setOnClickListener(new OnPlayableOptionClickListener());

        closedOptionWidget.setText(getString(R.string.overview_tennis_court_closed));
        closedOptionWidget.setChecked((widget != null && widget.status == AllUnitedCourtStatus.CLOSED) || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.CLOSED));
        closedOptionWidget.setOnClickListener(new OnClosedOptionClickListener());

        otherOptionWidget.setText(getString(R.string.overview_tennis_court_other));
        otherOptionWidget.setChecked((widget != null && widget.status == AllUnitedCourtStatus.OTHER) || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OTHER));
        otherOptionWidget.setOnClickListener(new OnOtherOptionClickListener());

        nextDayOptionWidget.setText(getString(R.string.overview_tennis_court_next_day));
        // With widget and courtStatus both null, neither next day nor manually starts checked,
        // since each check needs a non-null source.
        nextDayOptionWidget.setChecked((widget != null && !widget.isOpenedManually) || (courtStatus != null && !courtStatus.isOpenedManually));
        nextDayOptionWidget.setOnClickListener(new OnNextDayOptionClickListener());

        manuallyOptionWidget.setText(getString(R.string.overview_tennis_court_manually));
        manuallyOptionWidget.setChecked((widget != null && widget.isOpenedManually) || (courtStatus != null && courtStatus.isOpenedManually));
        manuallyOptionWidget.setOnClickListener(new OnManuallyOptionClickListener());
    }

    private class OnSaveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unchanged settings close the sheet with no request; changes first go through a
            // confirmation sheet whose title names the chosen status.
            if (isChangesMade()) {
                String status;
                if (playableOptionWidget.getChecked()) {
                    status = getString(R.string.overview_tennis_court_playable);
                } else if (closedOptionWidget.getChecked()) {
                    status = getString(R.string.overview_tennis_court_closed);
                } else {
                    status = getString(R.string.overview_tennis_court_other);
                }

                GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());

                BottomSheetOption bottomSheetOption = new BottomSheetOption();
                bottomSheetOption.setIcon(getString(R.string.fa_save));
                bottomSheetOption.setLabel(getString(R.string.common_save));
                // The listener keeps the sheet so it can dismiss it before sending.
                bottomSheetOption.setOnClickListener(new OnConfirmSaveOptionClickListener(genericBottomSheet));

                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
                bottomSheetOptions.add(bottomSheetOption);

                genericBottomSheet.setTitle(getString(R.string.overview_tennis_court_status_change_question, status));
                genericBottomSheet.setTitleFont(Typeface.DEFAULT);
                genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
                genericBottomSheet.show();
            } else {
                dismiss();
            }
        }
    }

    private final class OnConfirmSaveOptionClickListener implements View.OnClickListener {
        private final Dialog dialog;

        private OnConfirmSaveOptionClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            // Disabling both buttons stops the sheet from being cancelled or saved again while the
            // PATCH is in flight; the response or failure callback then dismisses it.
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);

            AppAllUnitedCourtStatusInput appAllUnitedCourtStatusInput = new AppAllUnitedCourtStatusInput();
            if (playableOptionWidget.getChecked()) {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.OPEN;
            } else if (closedOptionWidget.getChecked()) {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.CLOSED;
            } else {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.OTHER;
            }

            // Only the manual flag is sent; next day is its opposite and has no field of its own.
            appAllUnitedCourtStatusInput.isOpenedManually = manuallyOptionWidget.getChecked();

            VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new OnSaveConfirmedListener(getContext());
            new VolleyFeedLoader(listener, getContext()).patchAllUnitedCourtStatus(appAllUnitedCourtStatusInput);
        }
    }

    private final class OnSaveConfirmedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        private OnSaveConfirmedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            dismiss();

            UtilAnalytics.logEvent(AllUnitedTennisCourtSettingsFragment.this.getContext(), "Tennis Status Changed");

            // Flags both module types through the shared DataController so other screens can pick
            // up the changed status.
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);

            // The sheet also closes on failure, after the base listener has handled the error, so
            // the disabled toolbar is not left on screen.
            dismiss();
        }
    }

    /**
     * The three status listeners act as a radio group: each checks its own option, clears the
     * other two, then calls madeChanges().
     */
    private class OnPlayableOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(true);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnClosedOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(true);
            otherOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnOtherOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(true);
            madeChanges();
        }
    }

    /**
     * Next day and manually form a second two-option group with the same pattern.
     */
    private class OnNextDayOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            nextDayOptionWidget.setChecked(true);
            manuallyOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnManuallyOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            nextDayOptionWidget.setChecked(false);
            manuallyOptionWidget.setChecked(true);
            madeChanges();
        }
    }
}
