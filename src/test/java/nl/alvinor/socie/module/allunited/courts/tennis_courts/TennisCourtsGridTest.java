/*
 * Checks the tennis court grid under Robolectric, against a fixed day open from 08:00 to 22:00.
 * The adapter must turn that day into 49 time items followed by group headers, locations, slot
 * items and one closing item, and must add a "closed" slot to each location that has slots. The
 * tests also cover collapsing a group and the layout manager stopping scrolls at the content
 * edges. The courts and location helpers build the input so that expected view types and row
 * numbers can be written as literal arrays, and PlainAdapter supplies 12 bare 50 px tall views for
 * the scrolling test.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourts;

/** The court grid's rules: TennisCourtsAdapter rows and filling, TennisCourtsLayoutManager clamping. */
@RunWith(RobolectricTestRunner.class)
public class TennisCourtsGridTest {
    /**
     * Midnight of a fixed day; every slot and window time is taken from it with withHourOfDay, so
     * the assertions compare instants with isEqual.
     */
    private static final DateTime DAY = new DateTime(2024, 5, 6, 0, 0);
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsAreTimesThenGroupsLocationsAndTheirSlots() {
        TennisCourtsAdapter adapter = new TennisCourtsAdapter(context, "ALLUNITED_COURTS_RESERVATIONS", false);
        adapter.setTennisCourts(context, courts(location("Court 1", "Outdoor", 8, 12), location("Court 2", "Outdoor"), location("Padel 1", "Padel", 9, 10)));

        // All 49 leading positions are time items on row 0; position 47 is asserted to hold 23:30,
        // which fits half-hour steps from midnight (47 × 30 min = 1410 min).
        for (int position = 0; position < 49; position++) {
            assertEquals(TennisCourtsAdapter.TIME_VIEW_TYPE, adapter.getItemViewType(position));
            assertEquals(0, adapter.getItemRowNumber(position));
        }
        assertEquals(new LocalTime(23, 30), adapter.getItem(47));
        // Outdoor header, Court 1, its slot plus the closed slot, Court 2 (no slots), Padel header, Padel 1, 2 slots, indicator.
        int[] types = {2, 3, 4, 4, 3, 2, 3, 4, 4, 5};
        // Court 1 takes row 2 and its slots share row 3. Court 2 has null slots and takes only row
        // 4, so the Padel header lands on row 5. The closing item (type 5) reports row 0.
        int[] rows = {1, 2, 3, 3, 4, 5, 6, 7, 7, 0};
        // 49 time items plus the 10 grid items above gives 59.
        assertEquals(49 + types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("type of item " + i, types[i], adapter.getItemViewType(49 + i));
            assertEquals("row of item " + i, rows[i], adapter.getItemRowNumber(49 + i));
        }
    }

    @Test
    public void closedSlotFillsTheDayOnce() {
        TennisCourtsAdapter adapter = new TennisCourtsAdapter(context, null, false);
        TennisCourts courts = courts(location("Court 1", "Outdoor", 8, 12, 12, 22));
        adapter.setTennisCourts(context, courts);
        // The adapter's changes show up in the caller's own slot list, so a second call on the
        // same object checks that it does not append a second closed slot.
        adapter.setTennisCourts(context, courts);

        // With free slots 8–12 and 12–22 the closed slot is third and runs from 22:00 to the next
        // midnight.
        TennisCourtSlot closed = courts.locations.get(0).slots.get(2);
        assertEquals(3, courts.locations.get(0).slots.size());
        assertEquals("closed", closed.type);
        assertTrue(closed.beginDate.isEqual(DAY.withHourOfDay(22)));
        assertTrue(closed.endDate.isEqual(DAY.plusDays(1)));
    }

    @Test
    public void collapsedGroupKeepsOnlyItsHeader() {
        TennisCourtsAdapter adapter = new TennisCourtsAdapter(context, null, false);
        // Collapse state is set before any data and is keyed by group name; passing true collapses
        // the group, as the isGroupCollapsed assertion shows.
        adapter.setGroupVisibility("Outdoor", true);
        adapter.setTennisCourts(context, courts(location("Court 1", "Outdoor", 8, 12), location("Padel 1", "Padel", 9, 10)));

        assertTrue(adapter.isGroupCollapsed("Outdoor"));
        // The collapsed Outdoor group keeps only its header at 49, so the Padel header follows
        // directly at 50, then Padel 1, its two slots and the closing item.
        int[] types = {2, 2, 3, 4, 4, 5};
        assertEquals(49 + types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(49 + i));
        }
        assertEquals("Outdoor", ((LocationGroup) adapter.getItem(49)).groupName);

        adapter.setGroupVisibility("Outdoor", false);
        // The state survives the next setTennisCourts call; once the group is expanded, Court 1 is
        // back at 50, right after its header.
        adapter.setTennisCourts(context, courts(location("Court 1", "Outdoor", 8, 12)));
        assertFalse(adapter.isGroupCollapsed("Outdoor"));
        assertEquals(TennisCourtsAdapter.LOCATION_VIEW_TYPE, adapter.getItemViewType(50));
    }

    @Test
    public void scrollingStopsAtTheEdges() {
        // 4 rows of 3 items, 150 x 50 px each: 450 x 200 px of content in a 300 x 120 px list.
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recyclerView = new RecyclerView(activity);
        TennisCourtsLayoutManager layoutManager = new TennisCourtsLayoutManager();
        // Every item is 150 px wide and position / 3 gives the row, so child 4 sits in row 1,
        // column 1, at left 150 and top 50.
        layoutManager.setWidthLookUp(position -> 150);
        layoutManager.setRowLookUp(position -> position / 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PlainAdapter(12));
        FrameLayout root = new FrameLayout(activity);
        root.addView(recyclerView, new FrameLayout.LayoutParams(300, 120));
        activity.setContentView(root);
        // Runs the pending layout pass; all 12 children are laid out even though only part of the
        // content fits in 300 × 120.
        ShadowLooper.idleMainLooper();

        // Item 0's offsets measure the total scroll: its left and top go negative by the distance
        // scrolled.
        View first = recyclerView.getChildAt(0);
        assertEquals(12, recyclerView.getChildCount());
        assertEquals(0, first.getLeft());
        assertEquals(150, recyclerView.getChildAt(4).getLeft());
        assertEquals(50, recyclerView.getChildAt(4).getTop());

        // 100 and 30 are within the limits, so the whole distance is applied.
        recyclerView.scrollBy(100, 30);
        assertEquals(-100, first.getLeft());
        assertEquals(-30, first.getTop());

        // Clamped to the content minus the viewport: 450 − 300 = 150 across and 200 − 120 = 80
        // down.
        recyclerView.scrollBy(1000, 1000);
        assertEquals(-150, first.getLeft());
        assertEquals(-80, first.getTop());

        // A large backward scroll stops at the origin, so no scroll goes before the first item.
        recyclerView.scrollBy(-5000, -5000);
        assertEquals(0, first.getLeft());
        assertEquals(0, first.getTop());
    }

    /**
     * The whole grid window is 08:00–22:00 of DAY; the locations are put in a resizable ArrayList.
     */
    private static TennisCourts courts(TennisCourtLocation... locations) {
        TennisCourts courts = new TennisCourts();
        courts.beginDate = DAY.withHourOfDay(8);
        courts.endDate = DAY.withHourOfDay(22);
        courts.locations = new ArrayList<>(Arrays.asList(locations));
        return courts;
    }

    /** A location with free slots between the given hours, pairwise (none given: slots null). */
    private static TennisCourtLocation location(String name, String group, int... hours) {
        TennisCourtLocation location = new TennisCourtLocation();
        location.name = name;
        location.groupName = group;
        if (hours.length > 0) {
            location.slots = new ArrayList<>();
            for (int i = 0; i + 1 < hours.length; i += 2) {
                TennisCourtSlot slot = new TennisCourtSlot();
                slot.beginDate = DAY.withHourOfDay(hours[i]);
                slot.endDate = DAY.withHourOfDay(hours[i + 1]);
                slot.type = "free";
                location.slots.add(slot);
            }
        }
        return location;
    }

    /**
     * Fixed item count with no binding; the layout manager gets each item's width from its lookup.
     */
    private static final class PlainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        PlainAdapter(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // A 50 px minimum height gives each row its 50 px height in the scrolling test.
            view.setMinimumHeight(50);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
