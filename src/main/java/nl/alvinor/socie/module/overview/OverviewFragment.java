/*
 * Loads the overview module's widget list from the server and turns each entry into a view,
 * stacking the views in a vertical LinearLayout in the order received. Loading runs when the view
 * is created, on swipe-to-refresh, and when the window regains focus while DataController reports
 * this module's id as flagged for update. Each response clears the layout and rebuilds its views,
 * so a reload replaces the list instead of adding to it. The court widget starts a second request
 * of its own and fills itself in when that request answers.
 */
package nl.alvinor.socie.module.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupsWidget;
import nl.alvinor.socie.module.social_media.FeedWidget;

/**
 * Root of the overview module (arguments "module_id", "module"): the widgets the server lists for
 * it, in its order, each opening its item. Types without a widget here are left out.
 */
public class OverviewFragment extends Fragment {
    private static final String TAG = "OverviewFragment";

    private LinearLayout widgetsViewGroup;
    private SwipeRefreshLayout swipeRefreshLayout;

    public OverviewFragment() {
        // Passing the layout id lets Fragment inflate overview_fragment itself, so no onCreateView
        // is needed.
        super(R.layout.overview_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module may be absent; the toolbar title is then left unset.
        Module module = (Module) requireArguments().getSerializable("module");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        int backgroundColor = ColorHelper.getPrimaryColor(requireContext());
        toolbar.setBackgroundColor(backgroundColor);
        // The title color is derived from the background, so the text stays readable on whatever
        // primary color is configured.
        toolbar.setTitleTextColor(ColorHelper.getForegroundColor(requireContext(), backgroundColor));
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        widgetsViewGroup = view.findViewById(R.id.widgets_view_group);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::loadWidgets);

        // Changes elsewhere (court status, moments, comments) flag the overview modules.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // The reload runs only when removeObjectIdToUpdate returns true, so regaining focus
            // alone costs no request.
            if (DataController.getInstance().removeObjectIdToUpdate(requireArguments().getString("module_id"))) {
                loadWidgets();
            }
        });
        loadWidgets();
    }

    private void loadWidgets() {
        VolleyFeedLoader.SocieVolleyFeedListener<VolleyFeedLoader.OverviewWidget[]> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<VolleyFeedLoader.OverviewWidget[]>(getContext()) {
                    @Override
                    public void onResponse(VolleyFeedLoader.OverviewWidget[] widgets) {
                        // The response can arrive after the view is destroyed, and the views held
                        // in the fields must not be touched then.
                        if (getView() != null) {
                            // Stops the spinner started by a pull; this has no effect when the
                            // load came from somewhere else.
                            swipeRefreshLayout.setRefreshing(false);
                            showWidgets(widgets);
                        }
                    }
                };
        new VolleyFeedLoader(listener, getContext()).getOverviewWidgets(requireArguments().getString("module_id"));
    }

    private void showWidgets(VolleyFeedLoader.OverviewWidget[] widgets) {
        widgetsViewGroup.removeAllViews();
        for (VolleyFeedLoader.OverviewWidget widget : widgets) {
            View view = createWidget(widget);
            // Unknown types and entries that lack their payload come back as null and are skipped.
            if (view != null) {
                widgetsViewGroup.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /** The view of one widget, or null for a type this screen does not show. */
    private View createWidget(VolleyFeedLoader.OverviewWidget widget) {
        // Each type also needs its matching payload field; type NEWS with a null news field, for
        // example, falls through to null.
        if ("DOCUMENT".equals(widget.type) && widget.document != null) {
            DocumentWidget documentWidget = new DocumentWidget(requireContext());
            documentWidget.setCanComment(moduleCanComment(widget.document.module_id));
            documentWidget.setDocument(widget.document);
            return documentWidget;
        } else if ("NEWS".equals(widget.type) && widget.news != null) {
            NewsItemWidget newsItemWidget = new NewsItemWidget(requireContext());
            Module newsModule = DataController.getInstance().getModule(widget.news.module_id);
            // If the news module is not known locally, the row keeps its defaults: the date is
            // shown and the comment count is not.
            if (newsModule != null) {
                newsItemWidget.setPublishDateHidden(newsModule.getPreferences().isPublishDateHidden());
                newsItemWidget.setCanComment(newsModule.getPreferences().canComment());
            }
            newsItemWidget.setArticle(widget.news);
            return newsItemWidget;
        } else if ("ALLUNITED_TENNIS_COURT".equals(widget.type)) {
            AllUnitedTennisCourtWidget courtWidget = new AllUnitedTennisCourtWidget(requireContext());
            // The widget is returned empty right away; setCourtStatus fills it in when the status
            // request answers, which may be after the widget has been removed.
            VolleyFeedLoader.SocieVolleyFeedListener<AppAllUnitedCourtStatus> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AppAllUnitedCourtStatus>(getContext()) {
                @Override
                public void onResponse(AppAllUnitedCourtStatus courtStatus) {
                    courtWidget.setCourtStatus(courtStatus);
                }
            };
            new VolleyFeedLoader(listener, getContext()).getAllUnitedCourtStatus();
            return courtWidget;
        } else if ("ADVERTISEMENT".equals(widget.type) && widget.advertisement != null) {
            // Inflated against the parent for layout params but not attached, because showWidgets
            // adds it itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_advertisement, widgetsViewGroup, false);
            int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
            view.setPadding(padding, padding, padding, padding);
            AdvertisementHelper.initAdvertisement(getContext(), view, widget.advertisement.module_id);
            return view;
        } else if ("PRIMARY_GROUPS".equals(widget.type) && widget.primaryGroups != null) {
            PrimaryGroupsWidget groupsWidget = new PrimaryGroupsWidget(requireContext());
            groupsWidget.setWidget(widget.primaryGroups);
            return groupsWidget;
        } else if ("FEED".equals(widget.type) && widget.feed != null) {
            FeedWidget feedWidget = new FeedWidget(requireContext());
            feedWidget.setFeed(widget.feed);
            return feedWidget;
        }
        return null;
    }

    /**
     * False when the module is not known locally, so documents from an unknown module show no
     * comment count.
     */
    private static boolean moduleCanComment(String moduleId) {
        Module module = DataController.getInstance().getModule(moduleId);
        return module != null && module.getPreferences().canComment();
    }
}
