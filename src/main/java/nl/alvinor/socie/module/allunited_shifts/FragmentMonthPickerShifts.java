/*
 * Shows a month calendar in which each day is marked with colours for the shifts that fall on it,
 * filtered by the selected shift category. The module id travels in the fragment arguments and is
 * read in onViewCreated, while the category is assigned directly on the instance in newInstance.
 * loadEvents requests the month's shifts, and onShiftsLoaded builds one colour set per day from
 * the shifts that pass the filter, hands each set to its day widget and removes the click listener
 * of days without colours.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.events.FragmentMonth;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;

public class FragmentMonthPickerShifts extends FragmentMonth {
    private String moduleId;

    private ShiftsCategory.Wrapper selectedCategory;

    public static FragmentMonthPickerShifts newInstance(String moduleId, long targetMonth, ShiftsCategory.Wrapper selectedCategory) {
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        args.putLong("month", targetMonth);

        FragmentMonthPickerShifts fragment = new FragmentMonthPickerShifts();
        fragment.setArguments(args);

        // Days are marked only by shift colours, not by a selection highlight.
        fragment.setHighlightSelectedDays(false);

        fragment.selectedCategory = selectedCategory;

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            moduleId = args.getString("moduleId");
        }
    }

    @Override
    protected void loadEvents() {
        VolleyFeedLoader.VolleyFeedListener listener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]>() {
            @Override
            public void onResponse(AllUnitedShift[] shifts) {
                onShiftsLoaded(shifts);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };

        // Needs moduleId, which is only set once onViewCreated has read the arguments.
        new VolleyFeedLoader(listener, getContext()).getAllUnitedShifts(moduleId, getMonth());
    }

    private void onShiftsLoaded(AllUnitedShift[] shifts) {
        Context context = getContext();

        // getContext returns null once the fragment is detached, for instance when the response
        // arrives after leaving the screen, so the result is dropped.
        if (context == null) {
            return;
        }

        int numberOfDays = getMonth().dayOfMonth().getMaximumValue();
        // One set per day, indexed from 0; a set keeps each colour once, so three open shifts on
        // one day give a single green mark.
        ArrayList<HashSet<Integer>> shiftColorsPerDay = new ArrayList<>();

        for (int dayNumber = 0; dayNumber < numberOfDays; dayNumber++) {
            shiftColorsPerDay.add(new HashSet<>());
        }

        boolean isCategoryAllSelected = selectedCategory.value == ShiftsCategory.ALL;
        Membership meMembership = DataController.getInstance().getMeMembership();

        for (AllUnitedShift shift : shifts) {
            // Day numbers start at 1 and the list at 0, so a shift on the 12th goes to index 11.
            int dayOfMonth = shift.getBeginDateTime().getDayOfMonth() - 1;

            boolean isVolunteerForShift = ShiftHelper.getShiftVolunteerForMembership(shift, meMembership) != null;
            boolean isMyShiftsCategorySelectedAndIsVolunteer = selectedCategory.value == ShiftsCategory.MY && isVolunteerForShift;
            // OPEN keeps only shifts that start in the future, still have open places, have
            // registration open and do not already include the user.
            boolean isOpenShiftsCategorySelectedAndHaveSpotsOpen = selectedCategory.value == ShiftsCategory.OPEN &&
                                                                   shift.getBeginDateTime().isAfterNow() &&
                                                                   shift.getCountOpen() > 0 &&
                                                                   !isVolunteerForShift &&
                                                                   shift.isRegistrationOpen;

            // ALL keeps every shift; MY and OPEN keep only shifts meeting their conditions above.
            if (!isCategoryAllSelected &&
                !isMyShiftsCategorySelectedAndIsVolunteer &&
                !isOpenShiftsCategorySelectedAndHaveSpotsOpen) {
                continue;
            }

            boolean isAVolunteerReleased = false;

            for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
                if (volunteer.isReleased()) {
                    isAVolunteerReleased = true;
                    break;
                }
            }

            // Colour priority: a released volunteer with open registration gives yellow, otherwise
            // open spots with open registration give green, anything else grey; a shift with
            // closed registration is always grey.
            if (isAVolunteerReleased && shift.isRegistrationOpen) {
                shiftColorsPerDay.get(dayOfMonth).add(context.getResources().getColor(R.color.btnPrimaryYellow));
            }
            else if (ShiftHelper.getOpenSpots(shift) > 0 && shift.isRegistrationOpen) {
                shiftColorsPerDay.get(dayOfMonth).add(context.getResources().getColor(R.color.btnPrimaryGreen));
            }
            else {
                shiftColorsPerDay.get(dayOfMonth).add(context.getResources().getColor(R.color.txtSecondary));
            }
        }

        for (int dayNumber = 0; dayNumber < numberOfDays; dayNumber++) {
            WidgetMonthPickerDay dayWidget = getDayWidget(dayNumber);
            Set<Integer> colors = shiftColorsPerDay.get(dayNumber);

            dayWidget.setColors(colors);

            // Days with no matching shifts get no click listener, so tapping them does nothing.
            if (colors.size() == 0) {
                dayWidget.setOnClickListener(null);
            }
        }
    }
}
