/*
 * Requests the own membership's events once per created view and lists them as rows. Success and
 * failure both end in showEvents, failure with no arguments. showEvents clears the container, adds
 * one row per usable event, hides the loading view, and shows the no-results text when no row was
 * added.
 */
package nl.alvinor.socie.module.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The upcoming events the current membership is registered for, in date order.
 */
public class MyEventsFragment extends Fragment {
    private static final String TAG = "MyEventsFragment";

    public MyEventsFragment() {
        super(R.layout.my_events_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.events_my_events));
        ((TextView) view.findViewById(R.id.no_results_text_view)).setText(R.string.account_no_events);

        // Sent on every onViewCreated; rows follow the order in which the array arrives.
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Event[]>(getContext()) {
            @Override
            public void onResponse(Event... events) {
                showEvents(events);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // No arguments give an empty varargs array, so a failure shows the no-events text.
                showEvents();
            }
        }, getContext()).getMyEvents();
    }

    private void showEvents(Event... events) {
        View view = getView();
        // A response after the view is destroyed is ignored.
        if (view == null) {
            return;
        }
        ViewGroup itemsViewGroup = view.findViewById(R.id.items_view_group);
        itemsViewGroup.removeAllViews();
        int count = 0;
        // A null array is treated as an empty one.
        for (Event event : events != null ? events : new Event[0]) {
            // Events without a begin date are skipped and not counted, since the avatar text is
            // built from that date.
            if (event == null || event.getBeginDate() == null) {
                continue;
            }
            View row = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item_view, itemsViewGroup, false);
            WidgetAvatar avatar = row.findViewById(R.id.avatar_view);
            avatar.setBorderRadiusPercentage(0.25f);
            avatar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryBlue));
            // The placeholder is the begin date formatted with the pattern "d".
            avatar.setPlaceholderText(event.getBeginDateTime().toString("d"));
            String imageUrl = EventHelper.getPrimaryImageUrl(getContext(), event);
            // An event without an image URL keeps the placeholder text.
            if (!TextUtils.isEmpty(imageUrl)) {
                avatar.setImageURI(imageUrl);
            }
            ((TextView) row.findViewById(R.id.title_text_view)).setText(event.title);
            ((TextView) row.findViewById(R.id.description_text_view)).setText(EventHelper.getDisplayDateTime(getContext(), event, null));
            itemsViewGroup.addView(row);
            count++;
        }
        view.findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        // count includes only rows actually added, so a list where every event was skipped still
        // shows the no-events text.
        view.findViewById(R.id.no_results_text_view).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
