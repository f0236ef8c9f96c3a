/*
 * Shows a page's media albums in a two-column grid, with pull-to-refresh and an empty state.
 * Loading runs as a chain. loadAlbums requests the albums, OnAlbumsLoadedListener passes them to
 * loadFeeds, and OnFeedsLoadedListener gives albums and feeds to the adapter together, then
 * updates the empty view and stops the refresh spinner. The module and page ids travel in the
 * arguments bundle and are read back in onViewCreated before any setup or loading. When the window
 * regains focus and DataController reports this page id as queued for update, loadAlbums and
 * loadFeeds run again.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public final class PageFragment extends Fragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private View emptyContainer;
	private View createAlbumTextView;

	private String moduleId;
	private String pageId;

	private AlbumAdapter adapter;

	public PageFragment() {
		super(R.layout.page_fragment);
	}

	/**
	 * The ids go into the arguments bundle, not fields. The system recreates fragments with the
	 * no-argument constructor and restores their arguments, so the ids survive that.
	 */
	public PageFragment(final String moduleId, final String pageId) {
		this();
		final Bundle arguments = new Bundle();
		arguments.putString("module_id", moduleId);
		arguments.putString("page_id", pageId);
		setArguments(arguments);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		recyclerView = view.findViewById(R.id.recycler_view);
		emptyContainer = view.findViewById(R.id.empty_container);
		createAlbumTextView = view.findViewById(R.id.create_album_text_view);

		// These must be set before setupRecyclerView and loadAlbums, which both use them.
		moduleId = requireArguments().getString("module_id");
		pageId = requireArguments().getString("page_id");

		setupSwipeRefreshLayout();
		setupRecyclerView();
		loadAlbums();

		ViewHelper.addWindowFocusReloadObserver(view, () -> {
			final DataController dataController = DataController.getInstance();
			// A reload happens only when removeObjectIdToUpdate returns true for this page's id,
			// so a focus change alone does not refetch.
			if (dataController.removeObjectIdToUpdate(pageId)) {
				loadAlbums();
				loadFeeds();
			}
		});
	}

	private void setupSwipeRefreshLayout() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts only the album request. The spinner is cleared in
				// OnFeedsLoadedListener once the chained feed request answers.
				loadAlbums();
			}
		});
	}

	private void setupRecyclerView() {
		// The grid has two spans per row. AlbumsSpanSizeLookup decides whether an item takes one
		// or both.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
		gridLayoutManager.setSpanSizeLookup(new AlbumsSpanSizeLookup());
		recyclerView.setLayoutManager(gridLayoutManager);

		adapter = new AlbumAdapter(moduleId);
		recyclerView.setAdapter(adapter);

		final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
		final RecyclerView.ItemDecoration itemDecoration = new SocieDividerDecoration(spacing) {
			@Override
			protected boolean isSpacingVisible(final int itemPosition, final int itemViewType) {
				return true;
			}
		};
		recyclerView.addItemDecoration(itemDecoration);
	}

	private void loadAlbums() {
		final OnAlbumsLoadedListener onAlbumsLoadedListener = new OnAlbumsLoadedListener();
		new VolleyFeedLoader(onAlbumsLoadedListener, getContext()).getMediaAlbums(moduleId, pageId);
	}

	private void loadFeeds(final MediaAlbum... albums) {
		// The albums are carried in the listener so the feed response can be handed to the adapter
		// together with them.
		final OnFeedsLoadedListener onFeedsLoadedListener = new OnFeedsLoadedListener(albums);
		new VolleyFeedLoader(onFeedsLoadedListener, getContext()).getPageFeeds(moduleId, pageId);
	}

	private void updateEmptyContainer() {
		// With no items, the empty view shows. The create-album link appears only for album
		// moderators, and its click opens NewAlbumFragment for this module and page.
		if (adapter.getItemCount() == 0) {
			emptyContainer.setVisibility(View.VISIBLE);
			if (MediaAlbumHelper.isAlbumModerator()) {
				createAlbumTextView.setVisibility(View.VISIBLE);
				createAlbumTextView.setOnClickListener(new OnCreateAlbumClickListener());
			} else {
				createAlbumTextView.setVisibility(View.GONE);
			}
		} else {
			emptyContainer.setVisibility(View.GONE);
		}
	}

	private final class OnAlbumsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum[]> {

		private OnAlbumsLoadedListener() {
			super(getContext());
		}

		@Override
		public void onResponse(final MediaAlbum... albums) {
			loadFeeds(albums);
		}
	}

	private final class OnFeedsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> {

		private final MediaAlbum[] albums;

		private OnFeedsLoadedListener(final MediaAlbum... albums) {
			super(getContext());
			this.albums = albums;
		}

		@Override
		public void onResponse(final Feed... feeds) {
			// Both lists reach the adapter in one call, and only after that does the item count
			// used by updateEmptyContainer reflect the new data.
			adapter.setAlbumsAndFeeds(getContext(), Arrays.asList(albums), Arrays.asList(feeds));
			updateEmptyContainer();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private class OnCreateAlbumClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			final NewAlbumFragment newAlbumFragment = NewAlbumFragment.newInstance(moduleId, pageId);
			// Shown as a child dialog so it belongs to this fragment's lifecycle.
			newAlbumFragment.show(getChildFragmentManager(), "NEW_ALBUM");
		}
	}

	private class AlbumsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

		@Override
		public int getSpanSize(final int position) {
			// Small albums take one of the two spans, so two fit in a row; every other
			// type spans the full width.
			return adapter.getItemViewType(position) == AlbumAdapter.SMALL_ALBUM_VIEW_TYPE ? 1 : 2;
		}
	}
}
