/*
 * Shows the moments of one module as a vertical feed, or only one moment when a moment id is
 * passed in. VolleyFeedLoader is handed this fragment, and its results come back through the
 * public methods: onMomentsLoaded replaces the list, onMomentsInserted appends a page,
 * onRequestFailed resets the loading state, and the added, edited and removed handlers change
 * single rows. The moments list is passed to the adapter at setup, and each change to it here is
 * followed by an adapter notification. The canLoadMore and isInserting flags let only one page
 * request be out at a time, and they stop paging once an empty page arrives.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class FragmentShareMoment extends Fragment {

    //views
    private RecyclerView recyclerShareMoment;
    private SwipeRefreshLayout swipeRefreshShareMoment;
    private LottieAnimationView animationLoading;

    //data
    private final List<Moment> moments = new ArrayList<>();
    private AdapterShareMoment adapterShareMoment;
    private String moduleId;
    /**
     * Null when the arguments lack it. A non-null moment id switches the screen to single-moment
     * mode, which loads that moment instead of the feed and turns off both paging and the
     * write-post listener.
     */
    private String momentId;
    private Notification notification;
    /**
     * False until the first full load succeeds, and false again after a page comes back empty;
     * only onMomentsLoaded sets it to true.
     */
    private boolean canLoadMore;
    /**
     * Set while a paging request is in flight so that repeated scroll events do not request the
     * same page twice; an inserted page, a failed request or a newly loaded first page clears it.
     */
    private boolean isInserting;
    private LoadingViewHelper loadingViewHelper;

    public static final int REQUEST_CODE = 1;
    /**
     * Values of the action_code extra read in onActivityResult; any positive code reloads the
     * moment that was returned.
     */
    public static final int ACTION_CODE_ADDED = 1;
    public static final int ACTION_CODE_EDITED = 2;
    /**
     * Page size for every feed request, and also the item view cache size.
     */
    private static final int ITEMS_PER_REQUEST = 10;
    /**
     * Paging starts once the last visible position is within this many rows of the end of the
     * moments list.
     */
    private static final int ITEMS_FROM_BOTTOM_TO_LOAD_MORE = 5;

    public FragmentShareMoment() {
        super(R.layout.fragment_share_moment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read first, because the toolbar, the loading view and the adapter
        // setup all use moduleId or notification. findViews must also run before
        // setupRecyclerView, which uses the list view it finds.
        readBundle(getArguments());
        findViews(view);
        initToolbar();
        setupLoadingView(view);
        setupRecyclerView();
        initWritePostView();
        loadContents();

        // When the window regains focus, the list reloads only if the data controller's
        // removeObjectIdToUpdate returns true for this module id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
                loadContents();
            }
        });

        UtilAnalytics.logScreen(getContext(), "Moments", null, null);
    }

    private void readBundle(Bundle extras) {
        // With no arguments, all three fields stay null, which leaves the screen in feed mode with
        // a null module id.
        if (extras != null) {
            moduleId = extras.getString("module_id");
            momentId = extras.getString("moment_id");
            notification = (Notification) extras.getSerializable("notification");
        }
    }

    private void findViews(View view) {
        swipeRefreshShareMoment = view.findViewById(R.id.swipe_refresh_share_moment);
        swipeRefreshShareMoment.setOnRefreshListener(this::loadContents);
        recyclerShareMoment = view.findViewById(R.id.view_moments);
        animationLoading = view.findViewById(R.id.animation_loading);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        // A module that the data controller does not have gets a toolbar without the module name.
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }

        // Both menu icons take the foreground colour that ColorHelper derives from the primary
        // colour.
        int iconColor = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));

        TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchDrawable.setColor(iconColor);

        TextDrawable moreDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_h);
        moreDrawable.setColor(iconColor);

        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        searchMenuItem.setIcon(searchDrawable);
        // Search opens a separate screen that gets the same module id.
        searchMenuItem.setOnMenuItemClickListener(item -> {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", moduleId);
            NavigationHelper.navigate(getContext(), R.id.search_moments_fragment, bundle);
            return true;
        });

        MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);
        moreMenuItem.setIcon(moreDrawable);
        moreMenuItem.setOnMenuItemClickListener(item -> {
            showMoreMenu();
            return true;
        });
    }

    private void setupLoadingView(View view) {

        Module module = DataController.getInstance().getModule(moduleId);

        loadingViewHelper = new LoadingViewHelper();
        // The module may be null here; it is passed on as it is.
        loadingViewHelper.init(getContext(), view, module);
    }

    private void setupRecyclerView() {

        adapterShareMoment = new AdapterShareMoment(moments);
        adapterShareMoment.setNotification(notification);

        RecyclerView.LayoutManager layoutManager = new VerticalLayoutManager(getContext());

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        RecyclerView.ItemDecoration dividerItemDecoration = new SocieDividerDecoration(spacing);

        // This must be called before the adapter is attached, because RecyclerView rejects a
        // change to stable ids once the adapter has observers.
        adapterShareMoment.setHasStableIds(true);
        recyclerShareMoment.setLayoutManager(layoutManager);
        recyclerShareMoment.setAdapter(adapterShareMoment);
        recyclerShareMoment.addItemDecoration(dividerItemDecoration);
        recyclerShareMoment.setItemViewCacheSize(ITEMS_PER_REQUEST);
        recyclerShareMoment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // This fires on every scroll step, so insertMoments relies on isInserting to drop
                // repeats. Example: with 10 moments, a last visible position of 5 or more (5 >= 10
                // - 5) asks for the next page, starting at index 10.
                if (layoutManager instanceof LinearLayoutManager &&
                        ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= moments.size() - ITEMS_FROM_BOTTOM_TO_LOAD_MORE) {
                    onScrollReachedBottom();
                }
            }
        });

        // Advertisement rows are enabled only for modules that AdvertisementHelper reports as
        // having one.
        if (AdvertisementHelper.hasAdvertisement(moduleId)) {
            adapterShareMoment.setAdvertisementModuleId(moduleId);
        }
    }

    private void initWritePostView() {
        // Writing a new post from the list is offered only in feed mode.
        if (momentId == null) {
            adapterShareMoment.setOnWritePostClickListener((hideKeyboard) -> AddMomentBottomSheet.newInstance(moduleId, hideKeyboard).show(getChildFragmentManager(), "ADD_MOMENT"));
        }
    }

    private void loadContents() {
        if (momentId != null) {
            loadMoment();
        } else {
            loadMoments();
        }
    }

    private void loadMoments() {
        // Always asks for the first page at offset 0 with the final flag false, whereas paging
        // passes true, so a reload restarts from the top.
        new VolleyFeedLoader(this, getContext()).getMoments(moduleId, ITEMS_PER_REQUEST, 0, false);
    }

    /**
     * Replaces the whole list, ends the refresh spinner and allows paging again; a page still in
     * flight for the old list is dropped when it arrives.
     */
    public void onMomentsLoaded(Moment[] momentsArray) {
        // Clearing before adding keeps a reload from duplicating rows that were already on screen.
        moments.clear();
        moments.addAll(Arrays.asList(momentsArray));
        // An empty result shows the no-posts prompt; any other result hides the loading view.
        updateLoadingViewHelper();

        adapterShareMoment.notifyDataSetChanged();
        swipeRefreshShareMoment.setRefreshing(false);
        canLoadMore = true;
        isInserting = false;
        animationLoading.setVisibility(View.GONE);
    }

    private void onScrollReachedBottom() {
        // The current size is the offset, so with 20 moments the next request starts at index 20.
        insertMoments(moments.size());
    }

    private void insertMoments(int startIndex) {
        // Skipped while a page is pending, after an empty page, before the first full load, or in
        // single-moment mode.
        if (!isInserting && canLoadMore && momentId == null) {
            new VolleyFeedLoader(this, getContext()).getMoments(moduleId, ITEMS_PER_REQUEST, startIndex, true);
            isInserting = true;
        }
    }

    public void onMomentsInserted(Moment[] momentsArray) {
        // A page asked for before the list was loaded anew belongs to the old list.
        if (!isInserting) {
            return;
        }
        int previousSize = moments.size();
        moments.addAll(Arrays.asList(momentsArray));
        // Only the appended range is announced, so rows that are already bound are not redrawn.
        adapterShareMoment.notifyItemRangeInserted(previousSize, momentsArray.length);
        isInserting = false;

        // An empty page is taken as the end of the feed, and paging stays off until the next full
        // load.
        if (momentsArray.length == 0) {
            canLoadMore = false;
        }
    }

    /**
     * Ends the refresh spinner and the loading animation and lets paging ask again. An error is
     * shown only when nothing is on screen; moments already shown stay as they are. A 404 gets the
     * not-found text.
     */
    public void onRequestFailed(int errorCode) {
        isInserting = false;
        swipeRefreshShareMoment.setRefreshing(false);
        animationLoading.setVisibility(View.GONE);
        if (moments.isEmpty()) {
            loadingViewHelper.noResults();

            if (errorCode == 404) {
                loadingViewHelper.setText(R.string.common_not_found);
            } else {
                loadingViewHelper.setText(R.string.common_status_failed);
            }
        }
    }

    public void loadMoment() {
        // Requests the moment named in the arguments with request code 0.
        loadMoment(momentId, 0);
    }

    private void loadMoment(String momentId, int requestCode) {
        new VolleyFeedLoader(this, getContext()).getMoment(moduleId, momentId, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // requestCode is not checked. Any result with a positive action_code reloads the
            // moment id it names, and the action code is passed on as the loader's request code.
            int actionCode = data.getIntExtra("action_code", 0);

            if (actionCode > 0) {
                String momentId = data.getStringExtra("moment_id");
                loadMoment(momentId, actionCode);
            }
        }
    }

    public void onMomentRemoved(String momentId) {
        // The toast and the analytics event run even when the id is not in the list.
        Toast.makeText(getContext(), R.string.moments_post_removed, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(getContext(), "Moment Removed");

        int index = getMomentIndexForMomentId(momentId);
        if (index >= 0) {
            moments.remove(index);

            // A removal that leaves the list empty gets a full rebind instead of a single-row
            // removal.
            if (moments.size() > 0) {
                adapterShareMoment.notifyItemRemoved(index);
            } else {
                adapterShareMoment.notifyDataSetChanged();
            }

            updateLoadingViewHelper();
        }
    }

    public void onAddedMomentLoaded(Moment moment) {
        // New moments go on top, and the list scrolls there so the new post is in view.
        moments.add(0, moment);
        adapterShareMoment.notifyItemInserted(0);
        recyclerShareMoment.scrollToPosition(0);
        updateLoadingViewHelper();
    }

    public void onEditedMomentLoaded(Moment moment) {
        // An edit for a moment that is no longer in the list is ignored.
        int index = getMomentIndexForMomentId(moment.get_id());
        if (index >= 0) {
            moments.set(index, moment);
            adapterShareMoment.notifyItemChanged(index);
        }
    }

    private int getMomentIndexForMomentId(String momentId) {
        // A linear scan that returns the first match, or -1. A null momentId never matches,
        // because equals is called on the stored id.
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).get_id().equals(momentId)) {
                return i;
            }
        }

        return -1;
    }

    private void updateLoadingViewHelper() {
        // An empty list shows the no-posts text with a button that opens the add-moment sheet;
        // otherwise the loading view is hidden.
        if (moments.isEmpty()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.moments_no_posts);
            loadingViewHelper.setButton1WithListener(R.string.moments_new_post, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddMomentBottomSheet.newInstance(moduleId).show(getChildFragmentManager(), "ADD_MOMENT");
                }
            });
        } else {
            loadingViewHelper.hide();
        }
    }

    private void showMoreMenu() {
        // Builds a sheet with two options, each of which dismisses the sheet before it acts.
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption createOption = new BottomSheetOption();
        createOption.setIcon(requireContext(), R.string.fa_plus);
        createOption.setLabel(requireContext(), R.string.moments_write_post);
        createOption.setOnClickListener(v -> {
            bottomSheet.dismiss();

            AddMomentBottomSheet.newInstance(moduleId).show(getChildFragmentManager(), "ADD_MOMENT");
        });

        BottomSheetOption notificationsOption = new BottomSheetOption();
        notificationsOption.setIcon(requireContext(), R.string.fa_bell);
        notificationsOption.setLabel(requireContext(), R.string.common_notifications_settings);
        notificationsOption.setOnClickListener(v -> {
            bottomSheet.dismiss();

            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(createOption);
        options.add(notificationsOption);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }
}
