/*
 * Shows one module's volunteer shifts by month. A category radio group and the month arrows
 * rebuild a child month picker. A day picked there, through onDayClick, lists that day's shifts
 * below. Each day load fetches the whole month's shifts and keeps those beginning on that day. A
 * tapped shift opens BottomSheetRegisterShift with the action its state allows, and closing the
 * sheet rebuilds the month and reloads the day.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.events.FragmentMonth;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Root of the shifts module: a category choice, a month picker with coloured days, and the shifts
 * of the picked day. Tapping a shift opens BottomSheetRegisterShift with the action it allows;
 * when the sheet closes, the month and the day are loaded again.
 */
public class FragmentShifts extends Fragment implements FragmentMonth.OnDayClickListener {
    private static final String TAG = "FragmentShifts";

    /**
     * One holder is handed to every picker, so setting value here is seen by a picker that reads
     * it later.
     */
    private final ShiftsCategory.Wrapper category = new ShiftsCategory.Wrapper(ShiftsCategory.ALL);
    private String moduleId;
    /**
     * The first day of the current month at midnight; changeMonth keeps it on day one.
     */
    private DateTime month = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
    /**
     * Null until a day is clicked and again after a month change; while null, no shifts are
     * listed.
     */
    private DateTime day;
    private TextView monthTextView;
    private LinearLayout shiftsLayout;

    public FragmentShifts() {
        super(R.layout.fragment_shifts);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment has no arguments; module_id is used for every
        // request.
        Bundle arguments = requireArguments();
        moduleId = arguments.getString("module_id");
        Module module = (Module) arguments.getSerializable("module");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, module != null ? module.getName() : "");

        monthTextView = view.findViewById(R.id.month_text_view);
        shiftsLayout = view.findViewById(R.id.shifts_layout);
        RadioGroup categories = view.findViewById(R.id.shifts_category_group);
        categories.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the my or open buttons falls back to ALL.
            category.value = checkedId == R.id.shifts_category_my ? ShiftsCategory.MY
                    : checkedId == R.id.shifts_category_open ? ShiftsCategory.OPEN : ShiftsCategory.ALL;
            showMonth();
        });
        view.findViewById(R.id.previous_month_button).setOnClickListener(v -> changeMonth(-1));
        view.findViewById(R.id.next_month_button).setOnClickListener(v -> changeMonth(1));
        showMonth();
        UtilAnalytics.logScreen(getContext(), "AllUnited Shifts");
    }

    private void changeMonth(int months) {
        month = month.plusMonths(months);
        // The picked day belongs to the old month, so it is dropped and the list emptied.
        day = null;
        showMonth();
    }

    /** A new picker for the month and category, then the picked day's shifts. */
    private void showMonth() {
        monthTextView.setText(DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.getDefault()).print(month));
        // commitNow swaps the picker synchronously, before loadDay runs.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.month_container, FragmentMonthPickerShifts.newInstance(moduleId, month.getMillis(), category))
                .commitNow();
        // The picked day survives a category change or a closed sheet, so its shifts are fetched
        // again.
        loadDay();
    }

    @Override
    public void onDayClick(DateTime day) {
        this.day = day;
        loadDay();
    }

    private void loadDay() {
        // Cleared at once so old shifts do not stay visible while the request runs or when no day
        // is picked.
        shiftsLayout.removeAllViews();
        if (day == null) {
            return;
        }
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedShift[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedShift... shifts) {
                showShifts(shifts);
            }
        }, getContext()).getAllUnitedShifts(moduleId, month);
    }

    private void showShifts(AllUnitedShift[] shifts) {
        // The answer can arrive after the fragment is detached, or after a month change cleared
        // the day; then nothing is drawn.
        if (getContext() == null || day == null) {
            return;
        }
        // Cleared again because two requests can be running, and each answer redraws the whole
        // list.
        shiftsLayout.removeAllViews();
        for (AllUnitedShift shift : shifts) {
            // Matched on the begin date alone, so a shift running past midnight is listed only
            // under its first day.
            if (shift.getBeginDateTime().toLocalDate().equals(day.toLocalDate())) {
                WidgetShiftHeader row = new WidgetShiftHeader(getContext());
                row.updateContents(shift);
                row.setOnClickListener(v -> openShift(shift));
                shiftsLayout.addView(row);
            }
        }
    }

    /**
     * Own shift: release it, or take it back once released. Else take over a released place, or
     * register for an open one. Nothing while registration is closed.
     */
    private void openShift(AllUnitedShift shift) {
        if (!shift.isRegistrationOpen) {
            return;
        }
        AllUnitedShiftVolunteer mine = ShiftHelper.getShiftVolunteerForMembership(shift, DataController.getInstance().getMeMembership());
        AllUnitedShiftVolunteer released = null;
        for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
            // Only the first released place is kept, as the one to take over.
            if (volunteer.isReleased() && released == null) {
                released = volunteer;
            }
        }
        BottomSheetRegisterShift sheet;
        // Own entry first: a released own entry is taken back with TAKE_OVER on that same entry.
        // Next comes someone else's released place, then an open place. A full shift with none of
        // these opens nothing.
        if (mine != null) {
            sheet = mine.isReleased()
                    ? new BottomSheetRegisterShift(requireContext(), moduleId, shift, BottomSheetRegisterShift.Action.TAKE_OVER, mine)
                    : new BottomSheetRegisterShift(requireContext(), moduleId, shift, BottomSheetRegisterShift.Action.RELEASE);
        } else if (released != null) {
            sheet = new BottomSheetRegisterShift(requireContext(), moduleId, shift, BottomSheetRegisterShift.Action.TAKE_OVER, released);
        } else if (shift.getCountOpen() > 0) {
            sheet = new BottomSheetRegisterShift(requireContext(), moduleId, shift, BottomSheetRegisterShift.Action.REGISTER);
        } else {
            return;
        }
        sheet.setOnDismissListener(dialog -> {
            // The sheet can outlive the fragment, and rebuilding needs its views, so this runs
            // only while the fragment is added.
            if (isAdded()) {
                showMonth();
            }
        });
        sheet.show();
    }
}
