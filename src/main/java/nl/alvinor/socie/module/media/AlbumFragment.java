/*
 * Shows one media album as a spanned photo grid under a toolbar whose background fades in as the
 * grid scrolls, and lets the user follow, upload to, edit, remove, report or open the album
 * externally. The album comes from the serialized argument or from DataController by id, and
 * loadAlbum then refetches it; that response starts the photo, follower and menu refreshes in
 * turn. Async callbacks share the fields album, followerId, photosUploadedCount and
 * scrollToBottomAfterLoadingPhotos. Uploads go from addPhotos through MediaPickerHelper and
 * onActivityResult into onMediaFilesPicked, which converts each Uri on its own thread and uploads
 * the bytes. Toolbar and bottom navigation styling is applied or undone as the fragment gains or
 * loses primary navigation status.
 */
package nl.alvinor.socie.module.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpanSize;
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A fragment for viewing a single album.
 */
public class AlbumFragment extends Fragment {

    /**
     * Argument key for a serialized MediaAlbum; without it, onViewCreated reads the separate
     * module_id, page_id and album_id string arguments instead.
     */
    private static final String ALBUM_EXTRA_NAME = "album";
    /**
     * Number of off-screen item views the grid keeps ready for reuse.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 20;
    /**
     * Upper bound of the alpha passed to ColorHelper.applyAlpha for the toolbar background, below
     * the 255 maximum of an 8-bit alpha channel.
     */
    private static final int MAX_ALPHA = 242;
    /**
     * Scroll distance at which the toolbar alpha reaches MAX_ALPHA; alpha grows linearly from 0 up
     * to this point.
     */
    private static final int MAX_ALPHA_Y_SCROLL_POSITION = 200;

    private String albumId;
    private MediaAlbum album;
    private RecyclerView photosRecyclerView;
    private AlbumPhotosAdapter albumPhotosAdapter;
    private Toolbar toolbar;
    /**
     * Last toolbar background colour computed by the scroll listener; setupToolbar passes it to
     * ToolbarHelper.init, so redoing setup keeps the fade level the user has scrolled to.
     */
    private int toolbarBackgroundColor = 0;
    /**
     * Successful uploads in the current batch; reset by onMediaFilesPicked and compared against
     * the batch size to detect completion.
     */
    private int photosUploadedCount;
    /**
     * Raised once the last upload of a batch succeeds; read and cleared by the photos response in
     * loadPhotos, so only the first reload after an upload scrolls.
     */
    private boolean scrollToBottomAfterLoadingPhotos;
    /**
     * Non-null means following; set from the followers response or from the enable response,
     * cleared on disable, and passed to deleteFollower.
     */
    private String followerId; // use this to determine the follow state
    private String moduleId;
    private String pageId;

    /**
     * Create a new (blank) instance of {@link AlbumFragment}, to be configured as needed.
     */
    public AlbumFragment() {
        // The Fragment constructor inflates this layout, so no onCreateView override is needed.
        super(R.layout.album_fragment);
    }

    /**
     * Perform any final initialization, configure UI elements, etc.
     *
     * @param view               the root content {@link View}
     * @param savedInstanceState if non-null, this is the previous state
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either path sets moduleId, pageId and albumId, which every request below uses; album
        // itself is refreshed later by loadAlbum.
        if (requireArguments().containsKey(ALBUM_EXTRA_NAME)) {
            album = (MediaAlbum) requireArguments().getSerializable(ALBUM_EXTRA_NAME);
            moduleId = album.module_id;
            pageId = album.getPage_id();
            albumId = album.get_id();
        } else {
            moduleId = requireArguments().getString("module_id");
            pageId = requireArguments().getString("page_id");
            albumId = requireArguments().getString("album_id");
            album = DataController.getInstance().getPageMediaAlbum(albumId);
        }

        // Created before setupPhotosRecyclerView runs, because that method attaches this adapter
        // to the grid.
        albumPhotosAdapter = new AlbumPhotosAdapter(moduleId);
        albumPhotosAdapter.setAlbum(album);
        albumPhotosAdapter.setOnAddPhotosClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotos();
            }
        });

        // Both views must be found before the setup calls below, which all use them.
        toolbar = requireView().findViewById(R.id.toolbar);
        photosRecyclerView = requireView().findViewById(R.id.photos_recycler_view);

        setupToolbar();
        setupScrollView();
        setupPhotosRecyclerView();

        // Applies the primary-state colours at creation; onPrimaryNavigationFragmentChanged
        // switches them later.
        updateBottomNavigationColor(true);
        // Refetches the album from the server even when it came from the arguments; the response
        // then triggers loading photos and followers.
        loadAlbum();

        UtilAnalytics.logScreen(this.getContext(), "Media Album", "album_id", albumId);

        // Runs when the window regains focus; the album reloads only if removeObjectIdToUpdate
        // reports that albumId was flagged, for example by the upload handler in
        // onMediaFilesPicked.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(albumId)) {
                loadAlbum();
            }
        });
    }

    /**
     * Update the menu for the Album, depending on whether the user (or device) is currently
     * following this album or not.
     *
     * @see #enableNotifications()
     * @see #disableNotifications()
     */
    private void updateMenu() {
        // A null menu leaves everything unchanged; the item lookups below assume the menu defines
        // all four ids.
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            boolean isFollowing = followerId != null;

            menu.findItem(R.id.notifications_off_item).setVisible(!isFollowing);
            menu.findItem(R.id.notifications_on_item).setVisible(isFollowing);
            // Runs after the follow-state lines, so for a null album, a null type or any type
            // other than SOCIE both notification items end up hidden whatever followerId holds.
            if (album == null || album.getType() == null || !album.getType().equalsIgnoreCase("SOCIE")) {
                menu.findItem(R.id.notifications_off_item).setVisible(false);
                menu.findItem(R.id.notifications_on_item).setVisible(false);
            }
            // Add photos is shown only once an album is present and its canAddPhotos flag is set.
            menu.findItem(R.id.add_photos_item).setVisible(album != null && album.canAddPhotos);
        }
    }

    /**
     * Enable notifications for this album.
     *
     * @see #disableNotifications()
     * @see #updateMenu()
     */
    private void enableNotifications() {
        // The returned id is stored so that disableNotifications can later delete this exact
        // follower record.
        VolleyFeedLoader.SocieVolleyFeedListener<KeyId> listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
            @Override
            public void onResponse(KeyId keyId) {
                followerId = keyId.get_id();
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_receive_notifications));
                UtilAnalytics.logEvent(getContext(), "Album Follow");
            }
        };

        // Subscribes this module to PHOTO notifications, keyed by album_id with this album's id.
        NotificationHelper.enableNotifications(getContext(), moduleId, "PHOTO", "album_id", albumId, listener);
    }

    /**
     * Disable notifications for this album.
     *
     * @see #enableNotifications()
     * @see #updateMenu()
     */
    private void disableNotifications() {
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void response) {
                followerId = null;
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.pregnancy_calendar_stop_notifications));
                UtilAnalytics.logEvent(getContext(), "Album Unfollow");
            }
        };
        // Deletes the follower record whose id came from loadFollowers or enableNotifications; on
        // success the menu switches back to the off item.
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.deleteFollower(followerId);
    }

    /**
     * Setup a scroll listener that fades the toolbar in and out.
     */
    private void setupScrollView() {
        // Resolved once; every scroll event derives the toolbar colour from this same base colour.
        int primaryTextColor = ContextCompat.getColor(getContext(), R.color.txtPrimary);

        photosRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // RecyclerView reports only deltas, so the listener keeps its own running offset from
            // the point it was added.
            private int scrollY;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                // Clamped so that negative deltas can never push the offset, and therefore the
                // alpha, below zero.
                scrollY = Math.max(0, scrollY);
                // Linear mapping, e.g. scrollY 100 gives 242 * 100 / 200 = 121; scrollY 300 gives
                // 363, which the next line caps at 242.
                int alpha = MAX_ALPHA * scrollY / MAX_ALPHA_Y_SCROLL_POSITION;
                alpha = Math.min(MAX_ALPHA, alpha);
                // Stored in the field as well, so that setupToolbar can restore the same colour.
                toolbarBackgroundColor = ColorHelper.applyAlpha(primaryTextColor, alpha);
                toolbar.setBackgroundColor(toolbarBackgroundColor);
            }
        });
    }

    /**
     * Setup the toolbar with the relevant navigation functionality.
     */
    private void setupToolbar() {
        Window window = requireActivity().getWindow();
        // Passes the current fade colour, which is 0 before any scrolling.
        ToolbarHelper.init(toolbar, toolbarBackgroundColor);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled item returns true; any other id returns false so the click is not
                // consumed.
                if (item.getItemId() == R.id.notifications_off_item) {
                    enableNotifications();
                    return true;
                } else if (item.getItemId() == R.id.notifications_on_item) {
                    disableNotifications();
                    return true;
                } else if (item.getItemId() == R.id.add_photos_item) {
                    addPhotos();
                    return true;
                } else if (item.getItemId() == R.id.sub_menu_item) {
                    showSubMenu();
                    return true;
                }
                return false;
            }
        });

        // Root window insets need API 23; the lookup is posted so it runs after the toolbar is
        // attached and insets are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.post(() -> {
                WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
                if (rootWindowInsets != null) {
                    int topMargin = rootWindowInsets.getSystemWindowInsetTop();
                    // Top padding equal to the status bar inset keeps toolbar content below the
                    // status bar, since the layout below draws content behind it.
                    toolbar.setPadding(0, topMargin, 0, 0);
                }
            });
        }

        // These flags let the layout extend under the status bar; resetToolbar clears them again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Transparent status bar, content is drawn behind it
            ToolbarHelper.paintStatusBar(getActivity(), 0);
        }

        // Syncs menu visibility with the current album and follow state each time the toolbar is
        // set up.
        updateMenu();
    }

    /**
     * Restore the system UI flags and the status bar color.
     */
    private void resetToolbar() {
        // Clearing the flags to 0 undoes the fullscreen layout that setupToolbar applied.
        Window window = requireActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(0);

        int primaryDarkColor = ColorHelper.getPrimaryColor(getContext());
        ToolbarHelper.paintStatusBar(getActivity(), primaryDarkColor);
    }

    /**
     * The getView check skips work when no view exists yet or any longer; otherwise toolbar and
     * bottom navigation styling follow the primary status.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                setupToolbar();
            } else {
                resetToolbar();
            }
            updateBottomNavigationColor(isPrimaryNavigationFragment);
        }
    }

    /**
     * Configure the grid layout for the images within the album.
     */
    private void setupPhotosRecyclerView() {
        // Six-column spanned grid; the span lookup below gives each adapter position its tile
        // size.
        SocieSpannedGridLayoutManager layoutManager = new SocieSpannedGridLayoutManager(photosRecyclerView, 6);
        // Tells the layout manager that item order does not change.
        layoutManager.setItemOrderIsStable(true);

        Function1<Integer, SpanSize> spanSizeFunction = new Function1<Integer, SpanSize>() {
            @NonNull
            @Override
            public SpanSize invoke(Integer position) {
                // Position 0 gets a SpanSize of 6 by 6, the full grid width.
                if (position == 0) {
                    return new SpanSize(6, 6);
                }
                // After position 0 the sizes repeat every 7 items: e.g. position 4 gives relIndex
                // 3 and a 4 by 4 tile, position 8 gives relIndex 0 and 2 by 2, and positions 6 and
                // 7 (relIndex 5 and 6) fall through to 3 by 3.
                int relIndex = (position - 1) % 7;
                if (relIndex == 0 || relIndex == 1) {
                    return new SpanSize(2, 2);
                } else if (relIndex == 2 || relIndex == 4) {
                    return new SpanSize(2, 3);
                } else if (relIndex == 3) {
                    return new SpanSize(4, 4);
                }
                return new SpanSize(3, 3);
            }
        };
        layoutManager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(spanSizeFunction));

        photosRecyclerView.setLayoutManager(layoutManager);

        AlbumDividerDecoration dividerDecoration = new AlbumDividerDecoration(requireContext());
        photosRecyclerView.addItemDecoration(dividerDecoration);
        photosRecyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        // Enables the view drawing cache at high quality for the grid.
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        photosRecyclerView.setAdapter(albumPhotosAdapter);
    }

    /**
     * Load the photos in the current album.
     */
    private void loadPhotos() {
        // Does nothing when no album is known yet; loadAlbum calls this again once the album
        // arrives.
        if (album != null) {
            // Albums with an albumId load their items through getMediaAlbumItems with the feed id;
            // all others load page album photos sorted by the album's sortBy.
            if (album.getAlbumId() != null) {
                VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]> mediaItemListener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]>(getContext()) {
                    @Override
                    public void onResponse(MediaItem... response) {
                        List<MediaItem> items = Arrays.asList(response);
                        albumPhotosAdapter.setItems(items);
                    }
                };
                VolleyFeedLoader loader = new VolleyFeedLoader(mediaItemListener, getContext());
                loader.getMediaAlbumItems(moduleId, pageId, album.getAlbumId(), album.getFeed_id());
            } else {
                VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]> albumPhotosResponseListener = new VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]>(getContext()) {
                    @Override
                    public void onResponse(AlbumPhotosResponse... response) {
                        List<AlbumPhotosResponse> photos = Arrays.asList(response);
                        // The album is set again before the items, so the adapter uses the album
                        // current at response time.
                        albumPhotosAdapter.setAlbum(album);
                        albumPhotosAdapter.setItems(photos);
                        if (scrollToBottomAfterLoadingPhotos) {
                            // Posted with a 100 ms delay rather than run directly, letting the
                            // newly set items be laid out before the scroll starts.
                            photosRecyclerView.postDelayed(new ScrollToNewRunnable(), 100);
                            scrollToBottomAfterLoadingPhotos = false;
                        }
                    }
                };

                VolleyFeedLoader loader = new VolleyFeedLoader(albumPhotosResponseListener, getContext());
                loader.getPageAlbumPhotos(moduleId, pageId, albumId, album.getSortBy());
            }
        }
    }

    private void loadFollowers() {
        // Followers are only fetched for SOCIE albums, the only type whose notification items
        // updateMenu can show.
        if (album != null && "SOCIE".equalsIgnoreCase(album.getType())) {
            OnFollowersLoadedListener listener = new OnFollowersLoadedListener();
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.getFollowers("album_id", albumId);
        }
    }

    /**
     * Let the user pick media to add to this album.
     *
     * @see #onMediaFilesPicked(Collection)
     */
    public void addPhotos() {
        // The picked files arrive later through onActivityResult, and permission results through
        // onRequestPermissionsResult below.
        MediaPickerHelper.show(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results and request code to MediaPickerHelper together with this
        // fragment.
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Callback for when media files have been selected via {@link #addPhotos()}.
     *
     * @see MediaPickerHelper.Callback#onResult(List)
     */
    private void onMediaFilesPicked(Collection<Uri> uriList) {
        // The overlay stays visible until the batch finishes or a step fails.
        final View loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_container);
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        // This listener does nothing, so taps on the overlay do not reach the views beneath it.
        loadingAnimationContainer.setOnClickListener(new OnLoadingAnimationClickListener());

        // Reset per batch; uriList.size() is the target count for completion.
        photosUploadedCount = 0;

        // Starts at "1 / n", since the text shows photosUploadedCount + 1.
        updateLoadingText(uriList.size());
        for (final Uri imageUri : uriList) {
            final VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                @Override
                public void onResponse(String response) {
                    // Completion is found by counting successes. E.g. with 3 picked files, the
                    // first success makes the count 1 and shows "2 / 3", the second shows "3 / 3",
                    // and the third reaches 3 and runs the finishing steps.
                    photosUploadedCount++;
                    if (photosUploadedCount == uriList.size()) {
                        // Set before loadAlbum so that the photos response it triggers scrolls to
                        // the new items.
                        scrollToBottomAfterLoadingPhotos = true;
                        loadAlbum();
                        loadingAnimationContainer.setVisibility(View.GONE);

                        UtilAnalytics.logEvent(getContext(), "Media Item Added", "album_id", albumId);

                        // Use the uploaded image as cover if the album has none yet
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        String imageId = jsonObject.get("_id").getAsString();

                        // The cover is set only when the album has no image yet; the local album
                        // is updated first so that menu and adapter see it at once.
                        if (album.getImage_id() == null) {
                            album.setImage_id(imageId);
                            VolleyFeedLoader loader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                            loader.updateMediaAlbumCover(moduleId, album.getPage_id(), albumId, imageId);
                        }

                        // Subscribe to the newly added image
                        VolleyFeedLoader loader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                        // Follows COMMENT notifications for the new photo, keyed by photo_id.
                        loader.setFollower(moduleId, "COMMENT", "photo_id", imageId);

                        // Flags the MEDIA and OVERVIEW module types and the module and page ids in
                        // DataController so that screens checking these flags reload.
                        DataController.getInstance().setModuleTypeToUpdate("MEDIA");
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                        DataController.getInstance().setObjectIdToUpdate(moduleId);
                        DataController.getInstance().setObjectIdToUpdate(pageId);
                    } else {
                        // Not the last upload yet: shows the index of the next upload.
                        updateLoadingText(uriList.size());
                    }
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage error) {
                    // The base listener handles the error first, then the overlay is hidden.
                    super.onRequestFailed(statusCode, error);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... bytes) {
                    String filename = FileHelper.getFileName(getContext(), imageUri);
                    // The extension is whatever follows the last dot, e.g. "photo.jpg" gives
                    // "jpg"; a name with no dot gives lastIndexOf -1, so the whole name is used.
                    String filenameExtension = filename.substring(filename.lastIndexOf('.') + 1);

                    VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                    loader.uploadPhoto(bytes, "albums", filenameExtension, albumId);
                }

                @Override
                public void onFail() {
                    // Skips the UI update when the fragment is no longer attached to an activity.
                    if (getActivity() == null) return;
                    // Posted to the UI thread because the overlay and toast must be changed there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    });
                }
            };

            // Each Uri is converted to bytes on its own new thread, so picking n files starts n
            // threads at once.
            FileHelper.BitmapUriToBytesRunnable bitmapUriToBytesRunnable = new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, bytesListener);
            Thread thread = new Thread(bitmapUriToBytesRunnable);
            thread.start();
        }
    }

    /**
     * Shows the 1-based index of the upload in progress against the total, e.g. "2 / 5" after one
     * success out of five, inside the uploading message.
     */
    private void updateLoadingText(int total) {
        TextView loadingTextView = requireView().findViewById(R.id.loading_text);
        String fraction = getString(
            R.string.common_separate_slash,
            String.valueOf(photosUploadedCount + 1),
            String.valueOf(total)
        );
        String loadingMessage = getString(R.string.common_separate_round_brackets, getString(R.string.media_uploading), fraction);
        loadingTextView.setText(loadingMessage);
    }

    /**
     * All options are built first; only those matching the album type are added to the sheet
     * below.
     */
    private void showSubMenu() {
        final GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(getContext());

        BottomSheetOption remove = new BottomSheetOption();
        remove.setIcon(getString(R.string.fa_trash_alt));
        remove.setLabel(getString(R.string.common_remove));
        // Opens the confirmation sheet, then closes this menu.
        remove.setOnClickListener(new OnRemoveClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                bottomSheet.dismiss();
            }
        });
        remove.setIconTextColor(getResources().getColor(R.color.txtRed));
        remove.setLabelTextColor(getResources().getColor(R.color.txtRed));
        remove.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        BottomSheetOption edit = new BottomSheetOption();
        edit.setIcon(getString(R.string.fa_edit));
        edit.setLabel(getString(R.string.common_edit));
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is shown through the child fragment manager under the tag
                // EDIT_ALBUM.
                EditAlbumFragment.newInstance(album).show(getChildFragmentManager(), "EDIT_ALBUM");
                bottomSheet.dismiss();
            }
        });

        BottomSheetOption report = new BottomSheetOption();
        report.setIcon(getString(R.string.fa_flag));
        report.setLabel(getString(R.string.common_report));
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket screen receives the album as a generic idKey / idValue pair together
                // with module and page ids.
                Intent intent = new Intent(getContext(), ActTicket.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("page_id", album.getPage_id());
                intent.putExtra("idKey", "album_id");
                intent.putExtra("idValue", albumId);
                startActivity(intent);
            }
        });

        BottomSheetOption openInFlickr = new BottomSheetOption();
        openInFlickr.setIcon(getString(R.string.fa_flickr));
        openInFlickr.setLabel(getString(R.string.media_view_flickr));
        openInFlickr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "Media Album External Flickr Opened", "albumId", albumId);
            }
        });
        // This icon comes from the brands icon font, unlike the other options.
        openInFlickr.setIconFont(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_brands));

        BottomSheetOption openInBrowser = new BottomSheetOption();
        openInBrowser.setIcon(getString(R.string.fa_external_link_alt));
        openInBrowser.setLabel(getString(R.string.media_view_browser));
        openInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "Media Album External Opened", "albumId", albumId);
            }
        });

        List<BottomSheetOption> options = new ArrayList<>();
        // FLICKR and ALLUNITED albums only get an external link; SOCIE albums get report, plus
        // remove and edit for moderators. A null or other type leaves the sheet empty.
        if (album.getType() != null) {
            if (album.getType().equalsIgnoreCase("FLICKR")) {
                options.add(openInFlickr);
            } else if (album.getType().equalsIgnoreCase("ALLUNITED")) {
                options.add(openInBrowser);
            } else if (album.getType().equalsIgnoreCase("SOCIE")) {
                if (MediaAlbumHelper.isAlbumModerator()) {
                    options.add(remove);
                    options.add(edit);
                }
                options.add(report);
            }
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Load the current album and its photos.
     *
     * @see #loadPhotos()
     */
    private void loadAlbum() {
        // Without an albumId only the photos are loaded, using whatever album is already held.
        if (albumId != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum> albumMediaAlbumListener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum>(getContext()) {
                @Override
                public void onResponse(MediaAlbum response) {
                    // The fresh album replaces the field before the calls below, since each of
                    // them reads it.
                    album = response;
                    loadPhotos();
                    loadFollowers();
                    updateMenu();

                    albumPhotosAdapter.setAlbum(album);
                }
            };
            VolleyFeedLoader loader = new VolleyFeedLoader(albumMediaAlbumListener, getContext());
            loader.getMediaAlbum(moduleId, pageId, albumId);
        } else {
            loadPhotos();
        }
    }

    /**
     * Does nothing unless the host is MainActivity.
     */
    private void updateBottomNavigationColor(boolean isPrimaryNavigationFragment) {
        if (getActivity() instanceof MainActivity) {
            int backgroundIconColor, navigationIconColor;

            // As primary, a dark bar with blue icons; otherwise a white bar with the primary
            // colour, falling back to blue when the primary colour is not dark.
            if (isPrimaryNavigationFragment) {
                backgroundIconColor = ContextCompat.getColor(requireContext(), R.color.bgDark);
                navigationIconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
            } else {
                backgroundIconColor = ContextCompat.getColor(requireContext(), R.color.white);
                navigationIconColor = ColorHelper.getPrimaryColor(getContext());

                if (!ColorHelper.isDarkColor(navigationIconColor)) {
                    navigationIconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
                }
            }

            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.setBottomNavigationBackgroundColor(backgroundIconColor);
            mainActivity.setBottomNavigationSelectedIconColor(navigationIconColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored; MediaPickerHelper interprets the request code and
        // returns the chosen Uris.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, new MediaPickerHelper.Callback() {
                @Override
                public void onResult(List<Uri> uriList) {
                    onMediaFilesPicked(uriList);
                }
            });
        }
    }

    private static class OnLoadingAnimationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Intentionally empty: swallows clicks on the loading overlay
        }
    }

    /**
     * Treats the first returned follower as this user's subscription, but only while the current
     * membership has push enabled; otherwise followerId is cleared and the menu shows the off
     * item.
     */
    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private OnFollowersLoadedListener() {
            super(AlbumFragment.this.getContext());
        }

        @Override
        public void onResponse(Follower... response) {
            Membership membership = DataController.getInstance().getMeMembership();
            if (response != null && response.length > 0 && membership != null && membership.getPreferences() != null && membership.getPreferences().isPushEnabled()) {
                followerId = response[0].get_id();
            } else {
                followerId = null;
            }
            updateMenu();
        }
    }

    /**
     * On successful deletion, flags the same DataController updates as an upload does and then
     * navigates up, away from the removed album.
     */
    private final class OnAlbumDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnAlbumDeletedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_removed), getString(R.string.fa_check));
            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setObjectIdToUpdate(moduleId);
            DataController.getInstance().setObjectIdToUpdate(pageId);
            UtilAnalytics.logEvent(getContext(), "Media Album Removed");
            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * For the NEW sort the newest items are at the top, so it scrolls to position 0; for any other
     * sort it scrolls to getItemCount, toward the end.
     */
    private final class ScrollToNewRunnable implements Runnable {
        @Override
        public void run() {
            if ("NEW".equalsIgnoreCase(album.getSortBy())) {
                photosRecyclerView.smoothScrollToPosition(0);
            } else {
                photosRecyclerView.smoothScrollToPosition(albumPhotosAdapter.getItemCount());
            }
        }
    }

    /**
     * Opens a second sheet with a single red remove option, so that deletion needs an explicit
     * confirmation.
     */
    private class OnRemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(requireContext());
            bottomSheet.setTitle(R.string.media_remove_album_confirm);

            BottomSheetOption removeConfirm = new BottomSheetOption();
            removeConfirm.setIcon(getString(R.string.fa_trash_alt));
            removeConfirm.setLabel(getString(R.string.common_remove));
            removeConfirm.setOnClickListener(new OnRemoveConfirmedClickListener(bottomSheet));
            removeConfirm.setIconTextColor(getResources().getColor(R.color.txtRed));
            removeConfirm.setLabelTextColor(getResources().getColor(R.color.txtRed));
            removeConfirm.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

            List<BottomSheetOption> options = new ArrayList<>();
            options.add(removeConfirm);
            bottomSheet.setBottomSheetOptions(options);
            bottomSheet.show();
        }
    }

    /**
     * Closes the confirmation sheet before sending the delete request for the album.
     */
    private final class OnRemoveConfirmedClickListener implements View.OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnRemoveConfirmedClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();
            OnAlbumDeletedListener deletedListener = new OnAlbumDeletedListener(getContext());
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(deletedListener, getContext());
            feedLoader.deleteMediaAlbum(moduleId, album.getPage_id(), albumId);
        }
    }
}
