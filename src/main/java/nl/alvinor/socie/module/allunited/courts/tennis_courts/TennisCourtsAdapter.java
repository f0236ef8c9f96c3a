/*
 * Flattens a TennisCourts result into one mixed item list for a RecyclerView. The list holds 49
 * half-hour time labels, then for each location group a header and, unless the group is collapsed,
 * each location followed by its slots, then a single time-indicator marker. A parallel list gives
 * each item a row number, read through getItemRowNumber, so that all labels share row 0 and all
 * slots of one location share one row. View types come from each item's class, and slot keys are
 * matched by case-insensitive md5slotkey to find or refresh a slot's position. Collapsed group
 * names are loaded per membership from shared preferences and only change the list when
 * setTennisCourts rebuilds it.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class TennisCourtsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Spacing of the time labels: with 30, the label loop in setTennisCourts yields 1440 / 30 + 1
     * = 49 labels.
     */
    private static final int MINUTES_PER_STEP = 30;
    static final int TIME_VIEW_TYPE = 1;
    static final int LOCATION_GROUP_VIEW_TYPE = 2;
    static final int LOCATION_VIEW_TYPE = 3;
    static final int SLOT_VIEW_TYPE = 4;
    static final int TIME_INDICATOR_VIEW_TYPE = 5;
    private final boolean isCreatingReservation;
    /**
     * Mixed items: LocalTime labels, LocationGroup headers, TennisCourtLocation rows,
     * TennisCourtSlot cells and one trailing Integer marker.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Parallel to items, but one entry shorter, because the trailing marker gets no row number.
     */
    private final List<Integer> itemRowNumbers = new ArrayList<>();
    /**
     * Groups are matched by name, not by code, both here and in the stored preference set.
     */
    private final Collection<String> collapsedGroupNames = new HashSet<>();
    private final String moduleType;

    /**
     * Creates the adapter and restores the collapsed groups of the current membership.
     *
     * @param isCreatingReservation Whether the slots are shown while creating a reservation
     */
    public TennisCourtsAdapter(@NonNull final Context context, final String moduleType, final boolean isCreatingReservation) {

        // The preference key is suffixed with the membership id, so each membership keeps its own
        // collapsed groups; with no membership, every group starts expanded.
        Membership currentMembership = DataController.getInstance().getMeMembership();
        if (currentMembership != null) {
            collapsedGroupNames.addAll(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + currentMembership.get_id(), new HashSet<String>()));
        }
        this.moduleType = moduleType;
        this.isCreatingReservation = isCreatingReservation;

    }

    /**
     * Rebuilds both lists from scratch in a fixed order (labels, padded slots, groups), then
     * notifies a full data change.
     */
    public void setTennisCourts(@NonNull final Context context, final TennisCourts tennisCourts) {

        items.clear();
        itemRowNumbers.clear();
        int rowNumber = 0;
        final LocalTime midnight = new LocalTime(0, 0);
        // The bound is inclusive, so minutes run 0, 30 … 1440; the last plusMinutes(1440) wraps to
        // 00:00 because LocalTime has no date, and rowNumber stays 0 for every label.
        for (int minutes = 0; minutes <= (60 * 24); minutes += MINUTES_PER_STEP) {
            items.add(midnight.plusMinutes(minutes));
            itemRowNumbers.add(rowNumber);
        }

        // Runs before grouping because it appends closing slots to the same location.slots lists
        // that are added as items below.
        fillDaySlots(tennisCourts);

        // LinkedHashMap keeps groups in the order their first location appears, and locations
        // sharing a groupName are joined even when not adjacent.
        final Map<String, List<TennisCourtLocation>> locationsPerGroup = new LinkedHashMap<>();
        if (tennisCourts != null && tennisCourts.locations != null) {

            for (TennisCourtLocation location : tennisCourts.locations) {

                if (location != null) {

                    if (!locationsPerGroup.containsKey(location.groupName)) {
                        locationsPerGroup.put(location.groupName, new ArrayList<>());
                    }
                    List<TennisCourtLocation> locations = locationsPerGroup.get(location.groupName);
                    if (locations != null) {
                        locations.add(location);
                    }

                }

            }

        }

        // Groups start at row 1, directly after the labels' row 0.
        rowNumber++;
        for (Map.Entry<String, List<TennisCourtLocation>> locationsForGroup : locationsPerGroup.entrySet()) {

            final List<TennisCourtLocation> locations = locationsForGroup.getValue();
            if (locations.isEmpty()) {
                continue;
            }

            // Header code, name and image are taken from the group's first location only.
            final String groupCode = locations.get(0).groupCode;
            final String groupName = locations.get(0).groupName;
            final String imageUrl = locations.get(0).imageUrl;
            final LocationGroup group = new LocationGroup(groupCode, groupName, imageUrl);
            items.add(group);
            itemRowNumbers.add(rowNumber++);

            // A collapsed group keeps its header row but adds no rows for its locations.
            if (collapsedGroupNames.contains(groupName)) {
                continue;
            }

            // Example trace: header at row 1, location at row 2, all its slots at row 3, next
            // location at row 4; a location with null slots takes one row, so the next location
            // follows directly.
            for (TennisCourtLocation location : locations) {

                items.add(location);
                itemRowNumbers.add(rowNumber++);

                if (location.slots == null) {
                    continue;
                }

                for (TennisCourtSlot slot : location.slots) {
                    items.add(slot);
                    itemRowNumbers.add(rowNumber);
                }
                rowNumber++;

            }

        }

        // The boxed value 5 acts as the marker; since it has no row entry, getItemRowNumber
        // returns 0 for it.
        items.add(TIME_INDICATOR_VIEW_TYPE);

        notifyDataSetChanged();

    }

    /**
     * Refreshes the [Tennis Court Slot][TennisCourtSlot] that holds the given [Slot Key][TennisCourtSlotKey].
     *
     * @param slotKey The [Slot Key][TennisCourtSlotKey] that has changed.
     */
    public void updateSlotKey(@Nullable final TennisCourtSlotKey slotKey) {

        if (slotKey == null) {
            return;
        }
        // Linear scan that refreshes only the first slot holding a matching key; if the argument's
        // md5slotkey is null, equalsIgnoreCase returns false and nothing is refreshed.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof TennisCourtSlot)) {
                continue;
            }

            final TennisCourtSlot slot = (TennisCourtSlot) item;
            if (slot.slotKeys == null) {
                continue;
            }
            for (TennisCourtSlotKey key : slot.slotKeys) {
                if (key == null || key.md5slotkey == null) {
                    continue;
                }

                if (key.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public boolean isGroupCollapsed(@NonNull final String groupName) {
        return collapsedGroupNames.contains(groupName);
    }

    /**
     * Indicates whether the given group should be visible or whether it should be hidden.
     */
    public void setGroupVisibility(@NonNull final String groupName, boolean isHidden) {
        // Only edits the in-memory set: items are not rebuilt and nothing is written to
        // preferences here, so the list changes only on the next setTennisCourts.
        if (isHidden) {
            collapsedGroupNames.add(groupName);
        } else {
            collapsedGroupNames.remove(groupName);
        }
    }

    /**
     * Returns the adapter item on the given position.
     *
     * @param position The position of the item.
     * @return The adapter item.
     */
    @Nullable
    public Object getItem(final int position) {

        // Positions at or past the end give null instead of throwing.
        if (position < items.size()) {
            return items.get(position);
        }

        return null;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        final Context context = parent.getContext();
        if (viewType == TIME_VIEW_TYPE) {
            return new TimeViewHolder(new TimeView(context));
        }

        if (viewType == LOCATION_GROUP_VIEW_TYPE) {
            return new LocationGroupViewHolder(new LocationGroupView(context));
        }

        if (viewType == LOCATION_VIEW_TYPE) {
            return new LocationViewHolder(new LocationView(context));
        }

        if (viewType == TIME_INDICATOR_VIEW_TYPE) {
            return new TimeIndicatorViewHolder(new TimeIndicatorView(context));
        }

        // Any unmatched view type, SLOT_VIEW_TYPE included, falls through to a slot view; the
        // reservation flag and module type are set only at creation, not on bind.
        final SlotView slotView = new SlotView(context);
        slotView.setIsCreatingReservation(isCreatingReservation);
        slotView.setModuleType(moduleType);
        return new SlotViewHolder(slotView);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final Object item = items.get(position);
        // Holder and item types are checked as a pair, so a mismatched pair binds nothing.
        if (holder instanceof TimeViewHolder && item instanceof LocalTime) {

            final LocalTime time = (LocalTime) item;
            // Hides the label of every 00:00 item except position 0, which in practice is the
            // wrapped 1440-minute label at position 48.
            final boolean isTimeShown = (position == 0 || (time.getHourOfDay() > 0 || time.getMinuteOfHour() > 0));

            final TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
            if (isTimeShown) {
                timeViewHolder.timeView.setTime(time);
            } else {
                timeViewHolder.timeView.setTime(null);
            }

        } else if (holder instanceof LocationGroupViewHolder && item instanceof LocationGroup) {

            final LocationGroup group = (LocationGroup) item;
            final LocationGroupViewHolder locationGroupViewHolder = (LocationGroupViewHolder) holder;
            locationGroupViewHolder.locationGroupView.setLocationGroup(group);
            locationGroupViewHolder.locationGroupView.setIsCollapsed(collapsedGroupNames.contains(group.groupName));

        } else if (holder instanceof LocationViewHolder && item instanceof TennisCourtLocation) {

            final TennisCourtLocation location = (TennisCourtLocation) item;
            final LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
            locationViewHolder.locationView.setLocation(location);

        } else if (holder instanceof SlotViewHolder && item instanceof TennisCourtSlot) {

            final TennisCourtSlot slot = (TennisCourtSlot) items.get(position);
            final SlotViewHolder slotViewHolder = (SlotViewHolder) holder;
            slotViewHolder.slotView.setTennisCourtSlot(slot);

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {

        final Object item = items.get(position);
        // Class checks run first; the Integer marker is matched by equals against boxed 5, and
        // anything else, slots included, maps to SLOT_VIEW_TYPE.
        if (item instanceof LocalTime) {
            return TIME_VIEW_TYPE;
        } else if (item instanceof LocationGroup) {
            return LOCATION_GROUP_VIEW_TYPE;
        } else if (item instanceof TennisCourtLocation) {
            return LOCATION_VIEW_TYPE;
        }

        if (item.equals(TIME_INDICATOR_VIEW_TYPE)) {
            return TIME_INDICATOR_VIEW_TYPE;
        }

        return SLOT_VIEW_TYPE;

    }

    /**
     * Falls back to 0 for positions past the row list, such as the trailing marker.
     */
    public int getItemRowNumber(final int position) {
        if (position < itemRowNumbers.size()) {
            final Integer row = itemRowNumbers.get(position);
            if (row != null) {
                return row;
            }
        }
        return 0;
    }

    /**
     * Pads each location's day with a "closed" slot from its last slot's end up to the next
     * midnight. For example, slots from 08:00 to 22:00 gain a slot from 22:00 to 00:00 of the
     * following day. The day comes from the first slot's begin in that DateTime's zone, and
     * isEqual compares instants. The input list is changed in place, so it must allow add; a
     * second run on the same object finds the last slot ending at midnight and adds nothing.
     */
    private static void fillDaySlots(final TennisCourts tennisCourts) {
        if (tennisCourts == null || tennisCourts.locations == null) {
            return;
        }

        for (TennisCourtLocation location : tennisCourts.locations) {

            if (location == null || location.slots == null || location.slots.isEmpty()) {
                continue;
            }

            final TennisCourtSlot firstSlot = location.slots.get(0);
            final TennisCourtSlot lastSlot = location.slots.get(location.slots.size() - 1);
            if (firstSlot == null || firstSlot.beginDate == null || lastSlot == null || lastSlot.endDate == null) {
                continue;
            }

            final DateTime beginOfDay = firstSlot.beginDate.withTimeAtStartOfDay();
            final DateTime endOfDay = beginOfDay.plusDays(1);
            if (lastSlot.endDate.isEqual(endOfDay)) {
                continue;
            }

            TennisCourtSlot daySlot = new TennisCourtSlot();
            daySlot.beginDate = lastSlot.endDate;
            daySlot.endDate = endOfDay;
            daySlot.type = "closed";
            location.slots.add(daySlot);

        }

    }

    @Nullable
    private Integer getGroupPosition(@NonNull final LocationGroup group) {

        int position = 0;
        while (position < items.size()) {

            // Compares by identity, so only the exact LocationGroup instance stored in items is
            // found; an absent group yields null.
            if (items.get(position) == group) {
                return position;
            }

            position++;

        }

        return null;

    }

    /**
     * Counts every non-header item after the given header up to the next header or the end of the
     * list. For example, header 49, location 50, slots 51 to 53 and next header 54 give {50, 4}.
     * Returns null when the group is absent or nothing follows it.
     */
    @Nullable
    private int[] getGroupChildRange(@NonNull final LocationGroup group) {

        int start = -1;
        int length = 0;

        boolean isChild = false;
        int position = 0;
        while (position < items.size()) {

            final Object item = items.get(position);

            if (item instanceof LocationGroup) {

                final LocationGroup locationGroup = (LocationGroup) item;
                if (locationGroup == group) {
                    isChild = true;
                } else if (isChild) {
                    break;
                }

            } else if (isChild) {
                if (start == -1) {
                    start = position;
                }
                length++;
            }

            position++;

        }

        if (start < 0 || length <= 0) {
            return null;
        }

        return new int[]{start, length};

    }

    @Nullable
    public Integer getPosition(@Nullable final TennisCourtSlotKey slotKey) {

        if (slotKey == null) {
            return null;
        }

        int position = 0;
        while (position < items.size()) {

            final Object item = items.get(position);
            if (!(item instanceof TennisCourtSlot)) {
                position++;
                continue;
            }

            final TennisCourtSlot slot = (TennisCourtSlot) item;
            if (slot.slotKeys == null) {
                position++;
                continue;
            }

            for (TennisCourtSlotKey key : slot.slotKeys) {
                if (key == null || key.md5slotkey == null) {
                    continue;
                }

                if (key.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
                    return position;
                }
            }

            position++;

        }

        return null;

    }

    /**
     * Each holder keeps its typed view so onBindViewHolder can reach it without casting itemView.
     */
    private static final class TimeViewHolder extends RecyclerView.ViewHolder {

        private final TimeView timeView;

        private TimeViewHolder(@NonNull final TimeView timeView) {
            super(timeView);
            this.timeView = timeView;
        }

    }

    private static final class LocationGroupViewHolder extends RecyclerView.ViewHolder {

        private final LocationGroupView locationGroupView;

        private LocationGroupViewHolder(@NonNull final LocationGroupView locationGroupView) {
            super(locationGroupView);
            this.locationGroupView = locationGroupView;
        }

    }

    private static final class LocationViewHolder extends RecyclerView.ViewHolder {

        private final LocationView locationView;

        private LocationViewHolder(@NonNull final LocationView locationView) {
            super(locationView);
            this.locationView = locationView;
        }

    }

    private static final class SlotViewHolder extends RecyclerView.ViewHolder {

        private final SlotView slotView;

        private SlotViewHolder(@NonNull final SlotView slotView) {
            super(slotView);
            this.slotView = slotView;
        }

    }

    private static final class TimeIndicatorViewHolder extends RecyclerView.ViewHolder {

        private final TimeIndicatorView timeIndicatorView;

        private TimeIndicatorViewHolder(@NonNull final TimeIndicatorView timeIndicatorView) {
            super(timeIndicatorView);
            this.timeIndicatorView = timeIndicatorView;
        }

    }

}
