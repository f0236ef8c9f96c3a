/*
 * Builds a month calendar in code: a header row of short weekday names, then rows of seven equal
 * cells. Blank views go before day 1 and after the last day, so every row has seven children. Each
 * day gets a WidgetMonthPickerDay, kept in dayWidgets in day order. Subclasses reach those widgets
 * by index from loadEvents, which onStart calls once the view exists. A click moves the selection
 * background and forwards the date.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;

/**
 * A month as a grid of day widgets, Monday first. The month comes from the "month" argument
 * (millis of any moment in it). Subclasses fill the days in loadEvents, which runs on every start.
 * A day click goes to the parent fragment when it is an OnDayClickListener.
 */
public abstract class FragmentMonth extends Fragment {
    private static final String TAG = "FragmentMonth";

    /**
     * The index is the day number minus one. The list is cleared and refilled on each
     * onCreateView, so a rebuilt view does not keep stale widgets.
     */
    private final List<WidgetMonthPickerDay> dayWidgets = new ArrayList<>();
    private boolean highlightSelectedDays = true;
    /**
     * The only widget with the selection colour; its background is cleared when another day is
     * clicked.
     */
    private WidgetMonthPickerDay selectedDay;

    public interface OnDayClickListener {
        void onDayClick(DateTime day);
    }

    public void setHighlightSelectedDays(boolean highlightSelectedDays) {
        this.highlightSelectedDays = highlightSelectedDays;
    }

    /** The first moment of the shown month. */
    public DateTime getMonth() {
        // Without arguments or a "month" key the current month is shown. Example: millis in 15
        // March at 14:30 give 1 March at 00:00.
        long millis = getArguments() != null ? getArguments().getLong("month", System.currentTimeMillis()) : System.currentTimeMillis();
        return new DateTime(millis).withDayOfMonth(1).withTimeAtStartOfDay();
    }

    /** The widget of a day, by zero-based index (0 is day 1). */
    public WidgetMonthPickerDay getDayWidget(int index) {
        // Uses ArrayList.get, so an index outside 0..days-1, or a call before onCreateView, throws
        // IndexOutOfBoundsException.
        return dayWidgets.get(index);
    }

    protected abstract void loadEvents();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        dayWidgets.clear();

        DateTime month = getMonth();
        LinearLayout week = addWeek(grid);
        for (int weekday = 1; weekday <= 7; weekday++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextColor(getResources().getColor(R.color.txtSecondary));
            // Joda numbers Monday 1 to Sunday 7, so the labels run Monday to Sunday in the default
            // locale's short form.
            label.setText(month.withDayOfWeek(weekday).dayOfWeek().getAsShortText());
            week.addView(label, cell());
        }

        week = addWeek(grid);
        // Blanks fill the weekdays before day 1: a month starting on Wednesday (3) gets two.
        for (int empty = 1; empty < month.getDayOfWeek(); empty++) {
            week.addView(new View(getContext()), cell());
        }
        // The length of this month, e.g. 29 for February in a leap year.
        int days = month.dayOfMonth().getMaximumValue();
        for (int dayNumber = 1; dayNumber <= days; dayNumber++) {
            DateTime day = month.withDayOfMonth(dayNumber);
            // Starts a new row once the current one holds seven cells.
            if (week.getChildCount() == 7) {
                week = addWeek(grid);
            }
            WidgetMonthPickerDay dayWidget = new WidgetMonthPickerDay(getContext());
            dayWidget.setDay(dayNumber);
            dayWidget.setOnClickListener(v -> onDayClick(dayWidget, day));
            dayWidgets.add(dayWidget);
            week.addView(dayWidget, cell());
        }
        // Pads the last row so its cells get the same width as those above.
        while (week.getChildCount() < 7) {
            week.addView(new View(getContext()), cell());
        }
        return grid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the day widgets exist when subclasses fill them.
        loadEvents();
    }

    private void onDayClick(WidgetMonthPickerDay dayWidget, DateTime day) {
        if (highlightSelectedDays) {
            if (selectedDay != null) {
                selectedDay.setBackground(null);
            }
            dayWidget.setBackgroundColor(getResources().getColor(R.color.month_day_selected));
            selectedDay = dayWidget;
        }
        if (getParentFragment() instanceof OnDayClickListener) {
            ((OnDayClickListener) getParentFragment()).onDayClick(day);
        }
    }

    private LinearLayout addWeek(LinearLayout grid) {
        LinearLayout week = new LinearLayout(getContext());
        grid.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return week;
    }

    private static LinearLayout.LayoutParams cell() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }
}
